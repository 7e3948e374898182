/*
 * Registers OMS-specific tree icons and display labels per model class in maps inherited from
 * SystemInstance2UI. Both maps are filled once, in the constructor.
 */
package oracle.oplan.oms.ui;

import model.common.Host;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.PluginHome;

import oracle.oplan.sdk.ui.SystemInstance2UI;

public class OMSSystemInstance2UI extends SystemInstance2UI {
    public OMSSystemInstance2UI() {
        super();
        // Both fills run after super(), so the inherited maps already exist when entries are
        // added.
        initIconMap();
        initDisplayStringMap();
    }

	private void initIconMap() {
		PREFIX = "/oracle/oplan/oms/ui/icons/tree";
		// OMSHome and PluginHome share one icon.
		this.iconMap.put(OMSHome.class, "oracleHome_qualifier.png");
		this.iconMap.put(PluginHome.class, "oracleHome_qualifier.png");
        this.iconMap.put(OMS.class, "oms_qualifier.png");
		this.iconMap.put(DB.class, "database_qualifier.png");
		this.iconMap.put(Host.class, "host_qualifier.png");
    }
	
    private void initDisplayStringMap(){
        // Only OMS and Host get labels; the other classes with icons get none here.
        displayStringmap.put(OMS.class,"OMS");
        displayStringmap.put(Host.class, "Host");
    }
}
