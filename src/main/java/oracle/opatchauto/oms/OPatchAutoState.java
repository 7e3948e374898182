package oracle.opatchauto.oms;

import java.util.logging.Level;

import oracle.opatch.opatchsdk.OPatchPatch;

/**
 * A steady state (phase) of an OMSPatcher session. Each state carries the
 * error and recommendation codes (OMSErrorCodeResID) reported when the
 * session fails while it is the current state.
 */
public abstract class OPatchAutoState
{
    // Position of the state among the phases; 0 is the default state.
    private int stateOrder;

    // Recommendation code of the state (OMSErrorCodeRecommendMsgRes)
    private int recommendCode;

    private String stateName;

    // Level the state is reported at
    private Level level;

    // Whether the state is listed among the mandatory phases of a session
    private boolean mandatory;

    // Error code of the state (OMSErrorCodeErrorMsgRes), or the one set by the last failure in it
    private int currentErrorCode;

    // Whether the state takes part in the current run (see setPresent)
    protected boolean present = true;

    /**
     * Constructor
     *
     * @param stateOrder
     * @param errorCode
     * @param recommendCode
     * @param stateName
     * @param level
     * @param mandatory
     */
    public OPatchAutoState(int stateOrder, int errorCode, int recommendCode, String stateName, Level level, boolean mandatory)
    {
        this.stateOrder = stateOrder;
        this.recommendCode = recommendCode;
        this.stateName = stateName;
        this.level = level;
        this.mandatory = mandatory;
        this.currentErrorCode = errorCode;
    }

    /**
     * Returns the message describing what the state does for the given
     * Oracle home and patches.
     */
    protected abstract String getStateAssociatedMessage(String oracleHome, OPatchPatch[] patchObject);

    /**
     * Decides whether the state takes part in the current run. By default
     * every state does.
     *
     * @param po
     */
    public void setPresent(OPatchPatch[] po)
    {
        present = true;
    }

    public boolean isPresent()
    {
        return present;
    }

    public int getStateOrder()
    {
        return stateOrder;
    }

    public String getStateName()
    {
        return stateName;
    }

    public int getRecommendCode()
    {
        return recommendCode;
    }

    public Level getLevel()
    {
        return level;
    }

    public boolean isMandatory()
    {
        return mandatory;
    }

    public int getCurrentErrorCode()
    {
        return currentErrorCode;
    }

    public void setCurrentErrorCode(int errorCode)
    {
        this.currentErrorCode = errorCode;
    }
}
