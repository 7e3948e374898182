/*
 * Collects parsed automation elements into one list per element kind, filled through the typed add
 * methods, and serves them back either merged in a fixed kind order or per kind by an element-name
 * string from StringConstants. The interview readers share one pattern: fetch the interview
 * elements by name, keep only InterviewEl instances, and turn them into key arrays or a
 * key-to-default Properties map. Those readers log any failure's stack trace through OLogger and
 * then rethrow it as a RuntimeException. The file name appears in the toString header and is
 * exposed through its accessors.
 */
package oracle.opatchauto.oms.patchverbs;

import java.util.ArrayList;
import java.util.Properties;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class ParserObject
{
	/**
	 * Each list holds one element kind in insertion order. Both constructors create every list
	 * empty, so no method here has to test a list for null. The lists are raw, so the typed add
	 * methods are what keep each list to one element type.
	 */
	protected ArrayList interviewElements = null;
	protected ArrayList cmdActionElements = null;
	protected ArrayList omsLifeCycleActionElements = null;
	protected ArrayList omsRcuApplyActionElements = null;
	protected ArrayList omsRcuRollbackActionElements = null;
	protected ArrayList omsRegisterActionElements = null;
	protected ArrayList omsDeRegisterActionElements = null;
        protected ArrayList omsRepManagerElements = null;
	/**
	 * Printed in the toString header; the no-argument constructor sets it to automation.xml.
	 */
	private String fileName = "";
		
	public ParserObject()
	{
		interviewElements = new ArrayList();
		cmdActionElements = new ArrayList();
		omsLifeCycleActionElements = new ArrayList();
		omsRcuApplyActionElements = new ArrayList();
		omsRcuRollbackActionElements = new ArrayList();
		omsRegisterActionElements = new ArrayList();
		omsDeRegisterActionElements = new ArrayList();
        omsRepManagerElements = new ArrayList();
		fileName = StringConstants.AUTOMATION_XML;
	}	
	
	/**
	 * Sets up the same empty lists as the no-argument constructor, but stores the given name as
	 * is, including null.
	 */
	public ParserObject(String fName)
	{
		interviewElements = new ArrayList();
		cmdActionElements = new ArrayList();
		omsLifeCycleActionElements = new ArrayList();
		omsRcuApplyActionElements = new ArrayList();
		omsRcuRollbackActionElements = new ArrayList();
		omsRegisterActionElements = new ArrayList();
		omsDeRegisterActionElements = new ArrayList();
        omsRepManagerElements = new ArrayList();
		this.fileName = fName;
	}
		
	/**
	 * Duplicates and null are appended as given; the other add methods behave the same way.
	 */
	public void addInterviewElement(InterviewEl element) 
	{
		interviewElements.add(element);
	}

	public void addCommandActionElement(CommandActionEl element) 
	{
		cmdActionElements.add(element);
	}

	public void addOMSLifeCycleActionElement(GCLifecycleActionEl element) 
	{
		omsLifeCycleActionElements.add(element);
	}

	public void addOMSRcuApplyActionElement(GCRcuApplyActionEl element) 
	{
		omsRcuApplyActionElements.add(element);
	}

	public void addOMSRcuRollbackActionElement(GCRcuRollbackActionEl element) 
	{
		omsRcuRollbackActionElements.add(element);
	}

	public void addOMSRegisterActionElement(GCRegisterActionEl element) 
	{
		omsRegisterActionElements.add(element);
	}

	public void addOMSDeRegisterActionElement(GCDeRegisterActionEl element) 
	{
		omsDeRegisterActionElements.add(element);
	}
    
    public void addOMSRepManagerActionElement(GCRepManagerActionEl element) 
    {
        omsRepManagerElements.add(element);
    }
	
	/**
	 * Concatenates the lists into one array in this fixed order: interview, command, OMS
	 * lifecycle, Rcu apply, Rcu rollback, register, deregister, rep manager. Within a kind,
	 * insertion order is kept. The size checks only skip empty lists, so the result would be the
	 * same without them. With nothing added, the result is an empty array, not null.
	 */
	public AutomationElement[] getListOfElements()
	throws Exception
	{
		ArrayList elems = new ArrayList();
		AutomationElement[] allElements = new AutomationElement[0];

		if ( interviewElements.size() > 0 ) 
			elems.addAll(interviewElements);
	
		if ( cmdActionElements.size() > 0 )
			elems.addAll(cmdActionElements); 

		if ( omsLifeCycleActionElements.size() > 0 ) 
			elems.addAll(omsLifeCycleActionElements);

		if ( omsRcuApplyActionElements.size() > 0 ) 
			elems.addAll(omsRcuApplyActionElements);

		if ( omsRcuRollbackActionElements.size() > 0 ) 
			elems.addAll(omsRcuRollbackActionElements);

		if ( omsRegisterActionElements.size() > 0 ) 
			elems.addAll(omsRegisterActionElements);

		if ( omsDeRegisterActionElements.size() > 0 ) 
			elems.addAll(omsDeRegisterActionElements);
        
        if ( omsRepManagerElements.size() > 0 ) 
			elems.addAll(omsRepManagerElements);
	
		// Copying into an AutomationElement array requires every stored object to be an
		// AutomationElement. Otherwise toArray throws ArrayStoreException, which propagates to the
		// caller.
		allElements = (AutomationElement[]) elems.toArray(new AutomationElement[elems.size()]);
		return allElements;

	}

	/**
	 * Returns the key of each interview element in insertion order, duplicates included; with no
	 * interview elements it returns an empty array.
	 */
	public String[] getAllInterviewKeys( )
	throws RuntimeException
	{
		String[] allKeys = new String[0];
		ArrayList keys = new ArrayList();
		
		try {
			AutomationElement[] elements = getAutomationElementsByName(StringConstants.INTERVIEW_EL);
		
			if ( elements == null ) {
				return allKeys;
			}

			if ( elements.length == 0 ) {
				return allKeys;
			}
		
			for ( int i = 0; i < elements.length; i++ ) {
				// The instanceof test skips any entry that is not an InterviewEl rather than
				// failing on the cast.
				if ( elements[i] instanceof InterviewEl ) {
					InterviewEl interviewEl = (InterviewEl)elements[i];
					keys.add( interviewEl.getKeyValue() );
				}
			}		

		}
		catch (Exception e) {
			// Any exception, including one from getKeyValue, is logged and rethrown unchecked. The
			// message always names automation.xml, not the fileName field.
			OLogger.printStackTrace( e );
			throw new RuntimeException("Unable to get interview list (keys) from 'automation.xml' file.\n" + e.getMessage());
		}

		allKeys = new String[ keys.size() ];
		keys.toArray( allKeys );
		return allKeys;
	}

	/**
	 * Walks the interview elements like getAllInterviewKeys, but keeps only keys whose
	 * getRequiredValue is true. For three elements where only the second is required, the result
	 * holds just that one key.
	 */
	public String[] getRequiredInterviewKeys( )
	throws RuntimeException
	{
		String[] requiredKeys = new String[0];
		ArrayList keys = new ArrayList();
		
		try {
			AutomationElement[] elements = getAutomationElementsByName(StringConstants.INTERVIEW_EL);
		
			if ( elements == null ) {
				return requiredKeys;
			}

			if ( elements.length == 0 ) {
				return requiredKeys;
			}
		
			for ( int i = 0; i < elements.length; i++ ) {
				if ( elements[i] instanceof InterviewEl ) {
					InterviewEl interviewEl = (InterviewEl)elements[i];
					if ( interviewEl.getRequiredValue() ) {
						keys.add( interviewEl.getKeyValue() );
					}
				}
			}		

		}
		catch (Exception e) {
			OLogger.printStackTrace( e );
			throw new RuntimeException("Unable to get interview list (keys) from 'automation.xml' file.\n" + e.getMessage());
		}

		requiredKeys = new String[ keys.size() ];
		keys.toArray( requiredKeys );
		return requiredKeys;
	}
		
	/**
	 * Unlike the key readers, this returns null rather than an empty result when there are no
	 * interview elements.
	 */
	public Properties getInterviewList()
	throws RuntimeException
	{
		AutomationElement[] elements = null;

		try {
			elements = getAutomationElementsByName(StringConstants.INTERVIEW_EL);
		
			if ( elements == null ) {
				return null;
			}

			if ( elements.length == 0 ) {
				return null;
			}


			Properties interviewList = new Properties();
			
			for ( int i = 0; i < elements.length; i++ ) {
				if ( elements[i] instanceof InterviewEl ) {
					InterviewEl interviewEl = (InterviewEl)elements[i];
					String key = interviewEl.getKeyValue();
					String value = interviewEl.getDefaultValue();
					// A repeated key overwrites the earlier entry, so A→x followed by A→y leaves
					// A=y. A null key or default makes Properties throw NullPointerException,
					// which the catch below turns into a RuntimeException.
					interviewList.setProperty(key, value);
				}
			}

			return interviewList;

		}
		catch (Exception e) {
			OLogger.printStackTrace( e );
			throw new RuntimeException("Unable to get interview list from 'automation.xml' file.\n" + e.getMessage());
		}
	}

	/**
	 * Maps an element-name constant to its list by exact, case-sensitive equals and returns a
	 * fresh array copy, so changing the array leaves the list unchanged. An unknown name, such as
	 * LIFECYCLE_ACTION_EL, matches none of the branches and yields an empty array. A null name
	 * throws NullPointerException from name.equals.
	 */
	public AutomationElement[] getAutomationElementsByName(String name)
	{
		AutomationElement[] elements = new AutomationElement[0];
		ArrayList elArr = new ArrayList();

		if ( name.equals( StringConstants.INTERVIEW_EL )) {
			elArr = interviewElements;
		}
		else if ( name.equals( StringConstants.COMMAND_ACTION_EL)) {
			elArr = cmdActionElements;
		}
		else if( name.equals( StringConstants.OMS_LIFECYCLE_EL)) {
			elArr = omsLifeCycleActionElements;
		}
		else if( name.equals( StringConstants.OMS_DEREGISTER_EL)) {
			elArr = omsDeRegisterActionElements;
		}
		else if( name.equals( StringConstants.OMS_REGISTER_EL)) {
			elArr = omsRegisterActionElements;
		}
		else if( name.equals( StringConstants.OMS_RCU_APPLY_EL)) {
			elArr = omsRcuApplyActionElements;
		}
		else if( name.equals( StringConstants.OMS_RCU_ROLLBACK_EL)) {
			elArr = omsRcuRollbackActionElements;
		}
                else if ( name.equals( StringConstants.OMS_REP_MANAGER_EL)) {
			elArr = omsRepManagerElements;
                }
		
		elements = new AutomationElement[ elArr.size() ];
		elArr.toArray( elements);

		return elements;

	}
	
	/**
	 * Writes each element's own toString on its own line, under a header naming fileName, in the
	 * merged order of getListOfElements. With no elements at all it returns an empty string,
	 * without the header.
	 */
	public String toString()
	{
		StringBuffer buff = new StringBuffer(" Automation elements of file : " + fileName + "\n");
		try {
		AutomationElement[] elements = getListOfElements();
		
		if ( elements == null )
			return "";
		else if ( elements.length == 0 )
			return "";
		
		// The type checks are separate ifs, so an element matching more than one of these types is
		// appended once per match, and an element matching none adds nothing.
		for ( int i = 0 ; i < elements.length; i++ ) {
			if ( elements[i] instanceof InterviewEl ) {
				InterviewEl interviewEl = (InterviewEl)elements[i];
				buff.append( interviewEl.toString() );
				buff.append("\n");
			}
			if ( elements[i] instanceof CommandActionEl ) {
				CommandActionEl commandActionEl = (CommandActionEl)elements[i];
				buff.append( commandActionEl.toString() );
				buff.append("\n");
			}
			if ( elements[i] instanceof GCRcuApplyActionEl) {
				GCRcuApplyActionEl rcuApplyEl = (GCRcuApplyActionEl)elements[i];
				buff.append(rcuApplyEl.toString());
				buff.append("\n");
			}
			if ( elements[i] instanceof GCRcuRollbackActionEl) {
				GCRcuRollbackActionEl rcuRollbackEl = (GCRcuRollbackActionEl)elements[i];
				buff.append(rcuRollbackEl.toString());
				buff.append("\n");
			}
			if ( elements[i] instanceof GCLifecycleActionEl) {
				GCLifecycleActionEl lifecycleEl = (GCLifecycleActionEl)elements[i];
				buff.append(lifecycleEl.toString());
				buff.append("\n");
			}
			if ( elements[i] instanceof GCRegisterActionEl) {
				GCRegisterActionEl registerEl = (GCRegisterActionEl)elements[i];
				buff.append(registerEl.toString());
				buff.append("\n");
			}
			if ( elements[i] instanceof GCDeRegisterActionEl) {
				GCDeRegisterActionEl deRegisterEl = (GCDeRegisterActionEl)elements[i];
				buff.append(deRegisterEl.toString());
				buff.append("\n");
			}
			if ( elements[i] instanceof GCRepManagerActionEl) {
				GCRepManagerActionEl repManagerEl = (GCRepManagerActionEl)elements[i];
				buff.append(repManagerEl.toString());
				buff.append("\n");
			}
		}
		}
		catch ( Exception e ) {
			// If getListOfElements fails, its message is appended after the header and the whole
			// text is returned instead of the exception being thrown.
			buff.append(e.getMessage());
		}
		return buff.toString();
	}

	public void setFileName( String fileName ) 
	{
			this.fileName = fileName;
	}
	
	public String getFileName() 
	{
			return this.fileName;
	}

} // class ParserObject
