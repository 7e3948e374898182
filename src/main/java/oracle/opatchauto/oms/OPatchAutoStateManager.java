package oracle.opatchauto.oms;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Keeps the steady states (phases) of a session and the current one, and
 * turns the error code set by a failing phase into the error message and
 * recommendation that the log handlers print.
 */
public abstract class OPatchAutoStateManager
{
    // States by their order; order 0 is the default state.
    protected Map<Integer, OPatchAutoState> stateMap = new TreeMap<Integer, OPatchAutoState>();

    // Order of the current state
    protected int currentStatePtr = 0;

    // Error message of the last error code set in the current state
    protected String errorMsg = null;

    protected String patchLoc;

    protected String sessionName;

    // While disabled the session is reported in its default state.
    private boolean enabled = true;

    /**
     * Constructor
     *
     * @param patchLoc
     * @param sessionName
     */
    protected OPatchAutoStateManager(String patchLoc, String sessionName)
    {
        this.patchLoc = patchLoc;
        this.sessionName = sessionName;
    }

    /**
     * Adds a state to the states of the session.
     *
     * @param state
     */
    protected void insertStateEntry(OPatchAutoState state)
    {
        stateMap.put(state.getStateOrder(), state);
    }

    /**
     * Sets the error code of the current state and its error message.
     */
    public abstract void setErrorCode(int errorCode);

    /**
     * Sets the error code of the current state and its error message, formatted with the given arguments.
     */
    public abstract void setErrorCode(int errorCode, Object[] objects);

    /**
     * Returns the error code of the current state.
     *
     * @return int
     */
    public int getErrorCode()
    {
        return stateMap.get(currentStatePtr).getCurrentErrorCode();
    }

    /**
     * Makes the state of the given name the current state.
     *
     * @param stateName
     */
    public void setCurrentState(String stateName)
    {
        for (OPatchAutoState state : stateMap.values())
        {
            if (state.getStateName().equals(stateName))
            {
                currentStatePtr = state.getStateOrder();
                errorMsg = null;
                OLogger.debug("OPatchAutoStateManager::setCurrentState(): " + stateName);
                return;
            }
        }
    }

    /**
     * Returns the current state; the default state while disabled.
     *
     * @return OPatchAutoState
     */
    public OPatchAutoState getCurrentState()
    {
        if (!enabled)
        {
            return stateMap.get(0);
        }
        return stateMap.get(currentStatePtr);
    }

    /**
     * Returns the error message of the current state followed by its
     * recommendation, or null in the default state when no error is set.
     *
     * @return String
     */
    public String getErrorMessage()
    {
        OPatchAutoState state = getCurrentState();
        String message = errorMsg;
        if (message == null)
        {
            if (state.getStateOrder() == 0)
            {
                return null;
            }
            message = getBundleString("oracle.opatchauto.oms.OMSErrorCodeErrorMsgRes", state.getCurrentErrorCode());
        }
        String recommendation = getBundleString("oracle.opatchauto.oms.OMSErrorCodeRecommendMsgRes", state.getCurrentErrorCode());
        if (recommendation == null)
        {
            recommendation = getBundleString("oracle.opatchauto.oms.OMSErrorCodeRecommendMsgRes", state.getRecommendCode());
        }
        StringBuffer buff = new StringBuffer("");
        if (message != null)
        {
            buff.append(message);
        }
        if (recommendation != null)
        {
            buff.append("\nRecommendation: ");
            buff.append(recommendation);
        }
        return buff.toString();
    }

    /**
     * Prints the mandatory states that take part in this run.
     *
     * @param oracleHome
     * @param patches
     * @param printOnConsole true to print on the console too, false for the log only
     */
    public void printMandatoryStates(String oracleHome, OPatchPatch[] patches, boolean printOnConsole)
    {
        String header = "Phases of this " + OPatchOMSEnv.getPatcher() + " session:";
        if (printOnConsole)
        {
            OLogger.println(header);
        }
        else
        {
            OLogger.printlnOnLog(header);
        }
        for (OPatchAutoState state : stateMap.values())
        {
            state.setPresent(patches);
            if (!state.isMandatory() || !state.isPresent())
            {
                continue;
            }
            String line = "  " + state.getStateName() + ": " + state.getStateAssociatedMessage(oracleHome, patches);
            if (printOnConsole)
            {
                OLogger.log(state.getLevel(), line);
            }
            else
            {
                OLogger.printlnOnLog(state.getLevel(), line);
            }
        }
    }

    /**
     * Stops reporting the current state (e.g. while OPatch runs).
     */
    public void disable()
    {
        enabled = false;
    }

    /**
     * Reports the current state again.
     */
    public void enable()
    {
        enabled = true;
    }

    private static String getBundleString(String bundleName, int code)
    {
        try
        {
            ResourceBundle rb = ResourceBundle.getBundle(bundleName, Locale.getDefault());
            return rb.getString(code + "");
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }
}
