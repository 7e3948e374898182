/*
 * Carries the lifecycle action type string read from an OMS lifecycle action; toString embeds that
 * type unchanged for logging.
 */
package oracle.opatchauto.oms.patchverbs;

public class GCLifecycleActionEl extends GCAutomationElement {

	protected String actionType="";
	
	public void setLifeCycleActionType(String type){
		actionType=type;	
	}
	
	public String getLifeCycleActionType(){
		return actionType;
	}
	
	@Override
	public String toString(){
		StringBuffer buff=new StringBuffer("");
		buff.append("[OMS Lifecycle Action: ActionType = "+actionType+"]");		
		return buff.toString();
	}
}
