/*
 * Holds one pharmacist record with registration number, name, father's name, category,
 * registration date, status and renewal-validity date, all as strings. Values are fixed by the
 * constructor except the name, which has a setter.
 */
package in.nic.ssr.tspc.beans;

public class PharmaName {

    private String sno, regno, name, orgcategory, dor, pharmacistStatus, ren_valid_to, father_name;

    /**
     * Returns the pharmacistStatus field; the accessor names with underscores do not match the
     * field names, so search by getter when tracing callers.
     */
    public String getPharmacist_Status() {
        return pharmacistStatus;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getRen_valid_to() {
        return ren_valid_to;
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

    public String getOrgcategory() {
        return orgcategory;
    }

    public String getDor() {

        return dor;
    }


    /**
     * Assignments run in a different order from the parameters, but each parameter goes to its
     * same-named field; sno has no getter.
     */
    public PharmaName(String sno, String regno, String name, String orgcategory, String dor, String pharmacistStatus, String ren_valid_to, String father_name) {
        this.regno = regno;
        this.name = name;
        this.orgcategory = orgcategory;
        this.dor = dor;
        this.sno = sno;
        this.pharmacistStatus = pharmacistStatus;
        this.ren_valid_to = ren_valid_to;
        this.father_name = father_name;
    }
}
