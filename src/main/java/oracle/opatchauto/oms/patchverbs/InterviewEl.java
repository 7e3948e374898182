/*
 * Describes one interview variable the user may be prompted for: its key, question text, default
 * value, and whether the answer is required and should be masked. All string fields start empty,
 * so toString and clone work on a freshly built instance.
 */
package oracle.opatchauto.oms.patchverbs;

public class InterviewEl extends AutomationElement implements Cloneable {

	private String key ="";
	private boolean mask=false;
	private String defaultValue="";
	private String question="";
	private boolean isRequired=false;
	
	public void setMaskValue(boolean val){
		this.mask=val;
	}
	
	public void setQuestionValue(String question){
		this.question=question;
	}
	
	public void setKeyValue(String key){
		this.key=key;
	}
	
	public void setDefaultValue(String def){
		this.defaultValue=def;
	}
	
	public void setRequiredValue(boolean required){
		this.isRequired=required;
	}
	
	public boolean getMaskValue(){
		return this.mask;
	}
	
	public String getQuestionValue(){
		return this.question;
	}
	
	public String getKeyValue(){
		return this.key;
	}
	
	public String getDefaultValue(){
		return this.defaultValue;
	}
	
	public boolean getRequiredValue(){
		return this.isRequired;
	}
	
	@Override
	public String toString(){
		// Prints all five fields in a fixed order: question, mask, key, default value, required.
		StringBuffer buff=new StringBuffer("");
		buff.append("[Interview Element: ");
		buff.append("Question -> "+this.getQuestionValue()+",");
		buff.append("Mask -> "+this.getMaskValue()+",");
		buff.append("Key -> "+this.getKeyValue()+",");
		buff.append("Default Value -> "+this.getDefaultValue()+",");
		buff.append("Required -> "+this.getRequiredValue()+"]");
		return buff.toString();
	}

	@Override
	public Object clone(){
	// super.clone already copies every field; the explicit assignments repeat that, and the new
	// String calls give the copy distinct default and question string objects.
	InterviewEl myInter = (InterviewEl)super.clone();
	myInter.defaultValue=new String(this.defaultValue);
	myInter.isRequired=this.isRequired;
	myInter.mask=this.mask;
	myInter.key=this.key;
	myInter.question=new String(this.question);
	return myInter;
	}	
}
