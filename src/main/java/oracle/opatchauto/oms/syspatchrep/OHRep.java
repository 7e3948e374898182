/*
 * Holds an Oracle home path and its external name, both set once by the public constructor and
 * never changed. SubPatch keeps its own clone, so each sub patch holds a separate instance.
 */
package oracle.opatchauto.oms.syspatchrep;

public class OHRep implements Cloneable {
    
    private String oracleHomePath;
    private String externalName;

    private OHRep() {
    }
    
    public OHRep(String oracleHomePath, String externalName){
        this.oracleHomePath = oracleHomePath;
        this.externalName = externalName;
    }
    
    public String getOracleHome(){
        return this.oracleHomePath;
    }
    
    public String getExternalName(){
        return this.externalName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies both String references; the two assignments below repeat
        // that, and Strings need no deeper copy.
        OHRep rep = (OHRep) super.clone();
        rep.oracleHomePath = oracleHomePath;
        rep.externalName = externalName;
        return rep;
    }
}
