/*
 * Holds one command from an automation file: a script path, its parameters as an array, and
 * whether it runs as root. The loader builds it through the public constructor, and clone gives
 * the copy its own parameter array.
 */
package oracle.opatchauto.oms.patchverbs;

import java.util.List;

public class CommandActionEl extends AutomationElement implements Cloneable{

	private boolean runAsRoot=false;
	private String scriptPath="";
	
	private String[] listOfParams=new String[0]; 
	
	private CommandActionEl(){	
	}
	
	public CommandActionEl(String runRootStr,String completeScriptPath,List parameters){
		// Any letter case of "root" selects root; every other value leaves runAsRoot false.
		if(runRootStr.equalsIgnoreCase("root"))
			runAsRoot=true;
		scriptPath=completeScriptPath;
		// A null or empty list keeps the zero-length default array, so this constructor never
		// leaves the parameters null.
		if(parameters !=null && parameters.size() != 0){
			listOfParams=new String[parameters.size()];
			parameters.toArray(listOfParams);
		}
	}
	
	public void setRunAsRoot(){
		runAsRoot=true;
	}
	
	public void setRunAsNonRootUser(){
		runAsRoot=false;
	}
	
	public void setScriptPath(String scriptPath){
		this.scriptPath=scriptPath;
	}
	
	public void setListOfParams(String[] listOfParams){
		this.listOfParams=listOfParams;
	}
	
	public boolean isRunAsRoot(){
		return runAsRoot;
	}
	
	public String getCompleteScriptPath(){
		return scriptPath;
	}
	
	public String[] getListOfParameters(){
		return listOfParams;
	}
	
	@Override
	public String toString(){
		StringBuffer buff=new StringBuffer("");
		buff.append("[Command Action Element: ");
		buff.append("Run As Root -> "+this.isRunAsRoot()+",");
		buff.append("Script -> "+this.getCompleteScriptPath()+",");
		StringBuffer params=new StringBuffer();
		// Joins parameters with single spaces and no trailing space, so {"-a","x"} prints as "-a
		// x".
		for(int i=0;i<listOfParams.length;i++){
			params.append(this.listOfParams[i]);
			if(i != listOfParams.length-1) params.append(" ");
		}
		buff.append("List of parameters -> \""+params.toString()+"\"]");		
		return buff.toString();
	}
	
	@Override
	public Object clone(){
	// the copy gets its own array of the source's parameters
	String[] sourceParams=this.listOfParams;
	CommandActionEl copy = (CommandActionEl)super.clone();
	copy.scriptPath=this.scriptPath;
	copy.runAsRoot=this.runAsRoot;
	// A null array, which only setListOfParams can introduce, becomes an empty array in the copy.
	if(sourceParams==null){
		copy.listOfParams=new String[0];
	}else{
		copy.listOfParams=new String[sourceParams.length];
		for(int i=0;i<copy.listOfParams.length;i++){
			copy.listOfParams[i]=sourceParams[i];
		}
	}
	return copy;
	}
	
}
