// Stand-in for the OPlan execution API's User: the OS user a step runs as.
package oracle.oplan.sdk.exec.api;

public class User
{
    private String value;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
