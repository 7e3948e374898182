package oracle.opatchauto.oms.patchsdk;

/**
 * Base of the automation actions of a patch (generic command actions and the OMS specific actions),
 * as read from its apply or rollback automation XML
 */
public abstract class OPatchAutomationAction implements Cloneable
{
    protected OPatchAutomationAction()
    {
    }

    /**
     * Whether the action runs before the patch is applied or rolled back (pre) or after it (post)
     * @return true for a pre action
     */
    public abstract boolean isPreAction();

    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }
}
