/*
 * Base for OMS-specific automation elements, adding a multi-action flag beside the inherited
 * pre-action flag; cloning stays the inherited shallow copy.
 */
package oracle.opatchauto.oms.patchverbs;

public class GCAutomationElement extends AutomationElement {
	
	public boolean multiAction=false;
	
	public boolean isMultiAction() {
		return multiAction;
	}

	public void setMultiAction(boolean multiAction) {
		this.multiAction = multiAction;
	}
	
	protected GCAutomationElement(){		
	}
	
	@Override
	public Object clone(){
		return super.clone();
	}	
	
	

}
