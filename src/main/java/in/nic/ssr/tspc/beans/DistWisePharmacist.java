/*
 * Immutable-style holder for one district-wise pharmacist row: the constructor stores ten string
 * values and getters expose registration, name, category, dates, mobile number and status. Only
 * the name can be replaced after construction.
 */
package in.nic.ssr.tspc.beans;

public class DistWisePharmacist {

    /**
     * Every value, dates included, is kept as a String; sno, distId and distname are set by the
     * constructor but have no getter, so they cannot be read back through this class.
     */
    private String sno, distId, regno, name, orgCategory, dor, renupto, mobno, status, distname;

    public DistWisePharmacist(String sno, String distId, String regno, String name, String orgCategory, String dor, String renupto, String mobno, String status, String distname) {
        this.sno = sno;
        this.distId = distId;
        this.regno = regno;
        this.name = name;
        this.orgCategory = orgCategory;
        this.dor = dor;
        this.renupto = renupto;
        this.mobno = mobno;
        this.status = status;
        this.distname=distname;
    }

    public String getRegno() {
        return regno;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getOrgCategory() {
        return orgCategory;
    }
    public String getDor() {
        return dor;
    }
    public String getRenupto() {
        return renupto;
    }
    public String getMobno() {
        return mobno;
    }
    public String getStatus() {
        return status;
    }

}
