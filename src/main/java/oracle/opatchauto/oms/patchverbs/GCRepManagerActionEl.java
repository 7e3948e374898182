/*
 * Holds the action string of an OMS repository manager step, which toString embeds as given for
 * logging.
 */
package oracle.opatchauto.oms.patchverbs;

public class GCRepManagerActionEl extends GCAutomationElement {
	
	protected String action;

	public String getAction() {
		return action;
	}

	public void setAction(String value) {
		this.action = value;
	}
	
	@Override
	public String toString(){
		StringBuffer buff=new StringBuffer("");
		buff.append("[OMS RepManager Action: Action = "+action+"]");		
		return buff.toString();
	}		

}
