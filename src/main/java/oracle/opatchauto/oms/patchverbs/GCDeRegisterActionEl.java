/*
 * Describes one OMS deregister action read from an automation file: a service plus either a single
 * register or a register list, and an optional plugin ID. Empty strings mark absent values.
 */
package oracle.opatchauto.oms.patchverbs;

public class GCDeRegisterActionEl extends GCAutomationElement {
	
	
	protected String register="";
	protected String registerList="";
	protected String pluginId="";
	protected String service="";	

	public String getRegister() {
		return register;
	}

	public void setRegister(String value) {
		this.register = value;
	}
	
	public String getRegisterList() {
		return registerList;
	}

	public void setRegisterList(String value) {
		this.registerList = value;
	}
	
	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String value) {
		this.pluginId = value;
	}

	public String getService() {
		return service;
	}

	public void setService(String value) {
		this.service = value;
	}
	
	@Override
	public String toString(){
		StringBuffer buff=new StringBuffer("");
		buff.append("[OMS DeRegister Action: " +
				" Service= "+this.service+"");
		
		// A non-empty register wins, and the register list is printed only when register is empty,
		// even if both were set.
		if(!register.equals(""))
			buff.append(", Register = "+this.register+"");
		else
			buff.append(", Register List = "+this.registerList+"");
			
		// The plugin ID part is left out entirely when it is empty.
		if(!pluginId.equals(""))
			buff.append(", Plugin ID = "+this.pluginId+"");			
		
		buff.append("]");		
		return buff.toString();
	}

}
