/*
 * Asks the user for one value described by a graph vertex and stores it in OPatchOMSEnv as an
 * interview variable under the vertex's "key" attribute. The vertex supplies the key, the prompt
 * text and whether the input is secured. The prompt goes through
 * OPatchOMSSessionHelper.interviewUser with single-element arrays. A missing or empty answer sets
 * the interview error code and aborts with a RuntimeException.
 */
package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;

public class RepInterview extends OperationErrorHandler implements NodeExecuteVisitor
{
  public RepInterview()
  {
    super("Interview");
  }
  
  @Override
  public void visit(Object vertex, Object context)
  {
    if ((vertex instanceof GraphVertex))
    {
      GraphVertex gv = (GraphVertex)vertex;
      Attributes attr = gv.getAttributes();

      String interviewKey = (String)attr.getAttribute("key");
      String interviewPrompt = (String)attr.getAttribute("prompt");
      String secured = (String)attr.getAttribute("secured");
      String required = (String)attr.getAttribute("required");
      
      char[] omsRepPassword = new char[0];
      oracle.opatchauto.oms.opatchomslogger.OLogger.debug("[OPATCHAUTO-OMS] InterviewOperation try to read input from user for key \"" + interviewKey + "\"");
      String[] keys = { interviewKey };
      String[] desc = { interviewPrompt };
      // Secured input is requested hidden. visible is true only when the "secured" attribute is
      // exactly "false", so this attribute must be present.
      boolean[] visible = { secured.equals("false") };
      String[] defaultValue = { "" };
      boolean isSilent = OPatchOMSEnv.isSilent();
      String[] result = new String[0];
      try
      {
        // Silent mode is switched off so the prompt appears even in a silent run. The finally
        // block restores the saved setting whether or not the prompt fails.
        OPatchOMSEnv.setSilent(false);
        result = OPatchOMSSessionHelper.interviewUser(keys, desc, visible, defaultValue);
        if(result == null || result[0].equals(""))
        {
          OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_INTERVIEW_ERROR);
          throw new RuntimeException("Empty value of variable \"" + interviewKey + "\" entered.");
        }
      }
      finally
      {
        OPatchOMSEnv.setSilent(isSilent);
      }
      
      String value = "";
      // For secured input the debug log shows one asterisk per entered character, so a
      // five-character answer logs "*****". Otherwise value stays empty and the log shows "".
      if (secured.equals("true"))
        for (int i = 0; i < result[0].length(); i++)
        {
          value = value + "*";
        }
      oracle.opatchauto.oms.opatchomslogger.OLogger.debug("[OPATCHAUTO-OMS] Get value for key \"" + interviewKey + "\" as \"" + value + "\"");

      OPatchOMSEnv.addInterviewVariable(interviewKey, result[0]);
    }
  }
}
