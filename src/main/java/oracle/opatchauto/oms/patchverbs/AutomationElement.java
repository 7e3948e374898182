/*
 * Base for parsed automation elements, holding only a flag that marks an element as coming from
 * the pre-patch phase, plus shallow cloning through Object.clone.
 */
package oracle.opatchauto.oms.patchverbs;

public class AutomationElement implements Cloneable{
	private boolean preAction=false;
	protected AutomationElement(){
		
	}
	
	@Override
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public boolean isPreAction() {
		return preAction;
	}

	public void setPreAction(boolean in) {
		preAction = in;
	}
}
