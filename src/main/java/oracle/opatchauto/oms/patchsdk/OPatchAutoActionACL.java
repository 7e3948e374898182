/*
 * Builds automation action objects from the automation elements read from a patch, with one static
 * factory per element kind that wraps the element in a command action or an OMS-specific action.
 * Every factory first passes its caller object to checkCaller, which accepts only instances of
 * classes declared directly in this package. On refusal it throws IllegalAccessException before
 * any action is constructed.
 */
package oracle.opatchauto.oms.patchsdk;

import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSDeRegisterAction;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSLifecycleAction;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSRcuApplyAction;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSRcuRollbackAction;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSRegisterAction;
import oracle.opatchauto.oms.patchsdk.omsaction.OPatchOMSRepManagerAction;
import oracle.opatchauto.oms.patchverbs.CommandActionEl;
import oracle.opatchauto.oms.patchverbs.GCDeRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCLifecycleActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuApplyActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuRollbackActionEl;
import oracle.opatchauto.oms.patchverbs.GCRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCRepManagerActionEl;

/**
 * Gives the patch validators and generators of this package access to the construction of automation actions
 * from the automation elements read from a patch.
 */
public class OPatchAutoActionACL
{
    /**
     * Takes the package from the runtime class name of the caller, cut at its last dot; for
     * example, oracle.opatchauto.oms.patchsdk.OPatchCompositePatchValidatorAndGenerator yields
     * oracle.opatchauto.oms.patchsdk and passes. A null caller fails at getClass with a
     * NullPointerException.
     */
    private static void checkCaller(Object caller) throws IllegalAccessException
    {
        String callerName = caller.getClass().getName();
        String packageName = "";
        // A class name without any dot (the default package) leaves packageName empty, so the
        // check below refuses it.
        if (callerName.lastIndexOf(".") != -1)
        {
            packageName = callerName.substring(0, callerName.lastIndexOf("."));
        }

        // The match is exact, so classes of subpackages such as
        // oracle.opatchauto.oms.patchsdk.omsaction are refused as well.
        if (!packageName.equals("oracle.opatchauto.oms.patchsdk"))
        {
            throw new IllegalAccessException("Permission denied. Access restricted for the class to create automation actions");
        }
    }

    /**
     * Unlike the other factories, this one is declared to return the concrete command action type
     * rather than the base action type.
     */
    public static OPatchCommandAction getCommandActionInstance(Object caller, CommandActionEl el)
            throws IllegalAccessException
    {
        // The check must run before the constructor so that no action object is built for a
        // refused caller.
        checkCaller(caller);
        return new OPatchCommandAction(el);
    }

    public static OPatchAutomationAction getOMSDeRegisterActionInstance(Object caller, GCDeRegisterActionEl el)
            throws IllegalAccessException
    {
        checkCaller(caller);
        return new OPatchOMSDeRegisterAction(el);
    }

    public static OPatchAutomationAction getOMSLifecycleActionInstance(Object caller, GCLifecycleActionEl el)
            throws IllegalAccessException
    {
        checkCaller(caller);
        return new OPatchOMSLifecycleAction(el);
    }

    public static OPatchAutomationAction getOMSRcuApplyActionInstance(Object caller, GCRcuApplyActionEl el)
            throws IllegalAccessException
    {
        checkCaller(caller);
        return new OPatchOMSRcuApplyAction(el);
    }

    public static OPatchAutomationAction getOMSRcuRollbackActionInstance(Object caller, GCRcuRollbackActionEl el)
            throws IllegalAccessException
    {
        checkCaller(caller);
        return new OPatchOMSRcuRollbackAction(el);
    }

    public static OPatchAutomationAction getOMSRegisterActionInstance(Object caller, GCRegisterActionEl el)
            throws IllegalAccessException
    {
        checkCaller(caller);
        return new OPatchOMSRegisterAction(el);
    }

    public static OPatchAutomationAction getOMSRepManagerActionInstance(Object caller, GCRepManagerActionEl el)
            throws IllegalAccessException
    {
        checkCaller(caller);
        return new OPatchOMSRepManagerAction(el);
    }
}
