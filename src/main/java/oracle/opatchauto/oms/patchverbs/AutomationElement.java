package oracle.opatchauto.oms.patchverbs;

public class AutomationElement implements Cloneable{
	private boolean preAction=false;
	protected AutomationElement(){
		
	}
	
	@Override
	public Object clone(){
		return this;
	}
	
	public boolean isPreAction() {
		return preAction;
	}

	public void setPreAction(boolean in) {
		preAction = in;
	}
}
