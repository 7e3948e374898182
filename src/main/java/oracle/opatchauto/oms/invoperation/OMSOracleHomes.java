package oracle.opatchauto.oms.invoperation;

// This class contains: 1. oracle home name, which provides an alias name
// for the oracle home path, 2. the oracle home path, the actual path, and
// 3. the components installed in that oracle home.
public class OMSOracleHomes
{
    // The default constructor which is declared as a private function, which avoids no-param constructor
    private OMSOracleHomes()
    {

    }

    // Holds all the ORACLE HOME information
    public OMSOracleHomes(String oracleHomePath, String oracleHomeName, OMSInstalledComponent[] omsInstalledComponents)
    {
        // Set the value for this oracle home path
        this.oracleHomePath = oracleHomePath;
        this.oracleHomeName = oracleHomeName;

        // Instead of simply assign the member variable to the incoming parameter, clone the component
        // and assign the members to it.
        OMSInstalledComponent[] copyComp = new OMSInstalledComponent[omsInstalledComponents.length];
        // Each component is cloned so this home holds its own objects; any exception leaves that
        // slot null.
        for(int i = 0; i< omsInstalledComponents.length; i++)
        {
            try
            {
                copyComp[i] = (OMSInstalledComponent)omsInstalledComponents[i].clone();
            }
            catch (Exception e)
            {
            }
        }

        this.omsInstalledComponents = copyComp;
    }

    public String getOracleHomeName()
    {
        return this.oracleHomeName;
    }

    public String getOracleHomePath()
    {
        return this.oracleHomePath;
    }

    /**
     * This returns the internal array itself, so a caller's changes to it are seen by this home.
     */
    public OMSInstalledComponent[] getAllComponents()
    {
        return this.omsInstalledComponents;
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer("");

        buff.append("[Oracle home name: " + oracleHomeName +",\n");
        buff.append("[Oracle home path: " + oracleHomePath + ",\n");

        // Components that are not top level add blank lines, because their toString is empty.
        for(int i =0; i< omsInstalledComponents.length; i++)
        {
            buff.append(omsInstalledComponents[i].toString() + "\n");
        }

        return buff.toString();
    }

    private OMSInstalledComponent[] omsInstalledComponents;
    private String oracleHomeName;
    private String oracleHomePath;

}
