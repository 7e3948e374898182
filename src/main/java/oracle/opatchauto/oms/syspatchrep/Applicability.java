/*
 * Yes/No applicability flag for a sub patch; toString yields "Yes" or "No", which
 * SubPatch.toString prints.
 */
package oracle.opatchauto.oms.syspatchrep;

public enum Applicability {

    APPLICABLE("Yes"), NOT_APPLICABLE("No");
    private String strRep = "";
    Applicability(String strRep) {
        this.strRep = strRep;
    }
    
    public String toString() {
        return strRep;
    }
}
