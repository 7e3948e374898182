package oracle.opatchauto.oms.invoperation;

/* This class will define all relevant information about each of the OMS installed components, including:
 * if this component is a top level one, its component name,
 * its internal version, its short English name and lastly the description.
 */
public class OMSInstalledComponent implements Cloneable
{

    // Define a default constructor - OMSInstalledComponent::OMSInstalledComponent())
    // Without all the initialization parameters we should not initialize any private member.
    private OMSInstalledComponent()
    {
    }

    // Define an non-default constructor - OMSInstalledComponent::OMSInstalledComponent(a, b, c, d, e)
    // All the private members are assigned here.
    public OMSInstalledComponent(boolean isTopLevel,
                                 String compName,
                                 String compInternalVersion,
                                 String compEnglishName,
                                 String description)
    {
        this.isTopLevel = isTopLevel;
        this.compName = compName;
        this.compInternalVersion = compInternalVersion;
        this.compEnglishName = compEnglishName;
        this.description = description;

    }

    // Override the hashCode() -- OMSInstalledComponent::hashCode()
    // The hash is built from the component name and the internal version.
    public int hashCode()
    {
        // A null name or version adds 1 instead of throwing; with both null the hash is 31*1 + 1 =
        // 32.
        int result = (compName!=null)? compName.hashCode():1;
        int result2 = (compInternalVersion!=null)? compInternalVersion.hashCode():1;
        // This must stay in step with equals: both use only the internal name and version.
        return 31*result + result2;
    }

    // Override equals() function using the component name and internal version to determine whether two inventory components are equal or not
    // OMSInstalledComponet::equals()
    public boolean equals(Object object)
    {
        OMSInstalledComponent inComingComp = (OMSInstalledComponent) object;

        // Two components are equal only when the internal name and the version string both match;
        // the English name, description and top-level flag are ignored.
        String curCompName = this.getCompName();
        String curCompVersion = this.getCompInternalVersion();

        String incomingCompName = inComingComp.getCompName();
        String incomingCompVersion = inComingComp.getCompInternalVersion();

        if (curCompName.equals(incomingCompName) && curCompVersion.equals(incomingCompVersion))
        {
            return true;
        }

        return false;
    }

    public boolean isTopLevel()
    {
        return this.isTopLevel;
    }

    public String getCompName()
    {
        return this.compName;
    }

    public String getCompInternalVersion()
    {
        return this.compInternalVersion;
    }

    public String getCompEnglishName()
    {
        return this.compEnglishName;
    }

    public String getDescription()
    {
        return this.description;
    }

    /**
     * The shallow copy is enough because the fields are immutable Strings and a boolean.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer("");
        // Non-top-level components print as an empty string, so listings show only top-level ones.
        if(isTopLevel)
        {
            buff.append("[Comp name = " + compName + ", Comp version = " + compInternalVersion + ", ");
            buff.append("Description = " + description + ", English Name = " + compEnglishName + "]");
        }

        return buff.toString();
    }

    private boolean isTopLevel;
    private String compName;
    private String compInternalVersion;
    private String compEnglishName;
    private String description;

}
