/*
 * Asks the user for one value described by the vertex attributes and stores it as an interview
 * variable in OPatchOMSEnv. visit builds single-element key, prompt, visibility and default arrays
 * for OPatchOMSSessionHelper.interviewUser. A null or empty answer sets the interview error code
 * on the state manager and throws. Nodes that are not GraphVertex instances are ignored.
 */
package oracle.opatchauto.oms.executionframework.generic;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.FmwHelper;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;

public class InterviewOperation extends OperationErrorHandler implements NodeExecuteVisitor {

    public InterviewOperation()
    {
        super("Interview");
    }

    @Override
    public void visit(Object nodeObject, Object threadObject) {

        if (nodeObject instanceof GraphVertex) {
            GraphVertex gv = (GraphVertex) nodeObject;
            Attributes attr = gv.getAttributes();
            String interviewKey = (String) attr.getAttribute("key");
            String interviewPrompt = (String) attr.getAttribute("prompt");
            String secured = (String) attr.getAttribute("secured");
            String required = (String) attr.getAttribute("required");
            OLogger.debug("[OPATCH-OMS] InterviewOperation try to read input from user for key \"" + interviewKey + "\"");

           String[] keys = new String[1];
           keys[0] = interviewKey;
           String[] descriptions = new String[1];
           descriptions[0] = interviewPrompt;
           boolean[] visible = new boolean[1];
           // secured must be present: exactly "false" makes the input visible, any other value
           // hides it, and null throws NullPointerException.
           visible[0] = secured.equals("false") ? true : false;
           String[] defaultValue = new String[1];
           // Only two keys get computed defaults: AdminServerURL takes the admin URL of GCDomain
           // and AdminConfigFile takes the default admin user name. All other keys are prompted
           // without a default.
           if ("AdminServerURL".equals(interviewKey)){
               defaultValue[0] = FmwHelper.getAdminURL("GCDomain");
           } else if("AdminConfigFile".equals(interviewKey)){
               defaultValue[0] = FmwHelper.getDefaultAdminServerUserName();
           }else{
               defaultValue[0] = null;
           }
           // The empty array is immediately replaced by the helper's result.
           String[] result = new String[0];
           result = OPatchOMSSessionHelper.interviewUser(keys, descriptions, visible, defaultValue);
           // The error code is recorded before throwing, so the state manager reports the
           // interview failure even though the exception only names the key.
           if(result == null || result[0].equals("")){
               OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_INTERVIEW_ERROR);
               throw new RuntimeException("Empty value of variable \"" + interviewKey + "\" entered.");
           }
           // secured values are logged masked; others are not logged at all
           String value = "";
           // Example: input "abc" with secured "true" is logged as "***"; with any other secured
           // value the logged value is the empty string.
           if(secured.equals("true")) {
                for(int i = 0; i < result[0].length(); i++){
                    value = value + "*";    
                }
           }
           OLogger.debug("[OPATCH-OMS] Get value for key \"" + interviewKey + "\" as \"" + value +"\"");
           // The stored value is the raw input, never the masked one.
           OPatchOMSEnv.addInterviewVariable(interviewKey, result[0]);

        }
    }
}
