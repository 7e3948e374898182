// Stand-in for the OPlan SDK's SystemInstance2UI: how a product plug-in shows the entities of its system
// configuration (icon resources under PREFIX and display strings, per entity class).
package oracle.oplan.sdk.ui;

import java.util.HashMap;
import java.util.Map;

public class SystemInstance2UI
{
    protected String PREFIX = "";

    protected Map<Class, String> iconMap = new HashMap<Class, String>();

    protected Map<Class, String> displayStringmap = new HashMap<Class, String>();

    public SystemInstance2UI()
    {
    }
}
