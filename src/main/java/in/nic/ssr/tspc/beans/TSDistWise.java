/*
 * Holds one state-level row of counts split by qualification columns (dpharm, bpharm, pharmd, qc,
 * qp) plus an entry count, all stored as strings from the constructor.
 */
package in.nic.ssr.tspc.beans;

public class TSDistWise {
    /**
     * Counts are Strings, so callers must parse them before any arithmetic; sno and stateId are
     * stored but have no getter.
     */
    private String sno,   stateId,  statename,  dpharm, bpharm,  pharmd,  qc,   qp,   entrycount;

    public TSDistWise(String sno, String stateId, String statename, String dpharm, String bpharm, String pharmd, String qc, String qp, String entrycount) {
        this.sno = sno;
        this.stateId = stateId;
        this.statename = statename;
        this.dpharm = dpharm;
        this.bpharm = bpharm;
        this.pharmd = pharmd;
        this.qc = qc;
        this.qp = qp;
        this.entrycount = entrycount;
    }

    public String getStatename() {
        return statename;
    }

    public String getDpharm() {
        return dpharm;
    }

    public String getBpharm() {
        return bpharm;
    }

    public String getPharmd() {
        return pharmd;
    }

    public String getQc() {
        return qc;
    }

    public String getQp() {
        return qp;
    }

    public String getEntrycount() {
        return entrycount;
    }
}
