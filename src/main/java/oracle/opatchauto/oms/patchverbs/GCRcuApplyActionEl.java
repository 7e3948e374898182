/*
 * Holds an RCU apply action's reference and optional plugin home, both starting as empty strings.
 */
package oracle.opatchauto.oms.patchverbs;

public class GCRcuApplyActionEl extends GCAutomationElement {
	
	protected String rcuReference="";
	protected String pluginHome="";

	public String getRcuReference() {
		return rcuReference;
	}

	public void setRcuReference(String value) {
		this.rcuReference = value;
	}
	
	public String getPluginHome() {
		return pluginHome;
	}

	public void setPluginHome(String value) {
		this.pluginHome = value;
	}
	
	@Override
	public String toString(){
		StringBuffer buff=new StringBuffer("");
		buff.append("[OMS RCU Apply Action: " +
				" RCU Reference= "+this.rcuReference+"");		
			
		// An empty plugin home, which is what remains when the loader found none, is omitted from
		// the text.
		if(!pluginHome.equals(""))
			buff.append(", Plugin Home = "+this.pluginHome+"");			
		
		buff.append("]");		
		return buff.toString();
	}

}
