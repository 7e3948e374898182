/*
 * Holds one patch handled by the opatch tool, along with the apply and rollback automation actions
 * read for it and the paths of the XML files they came from. The generator in this package creates
 * it through one of the protected constructors. It then fills in the OPatchPatch object, the
 * action arrays and the XML locations through the protected setters. The pre and post getters
 * split a stored action array by each action's isPreAction flag and return a fresh array on every
 * call. The "all" getters return the stored array itself.
 */
package oracle.opatchauto.oms.patchsdk;

import java.util.ArrayList;
import java.util.List;

import model.patchmodel.GenericSingletonPatch;

import oracle.opatch.opatchsdk.OPatchPatch;

public class OPatchSingletonPatch extends GenericSingletonPatch implements ApplyAutomation, RollbackAutomation
{
    /**
     * Stays null after the location-only constructor until setPatchObject is called, as the
     * generator does right after reading the patch.
     */
    private OPatchPatch patchObject;

    /**
     * @return the patchObject
     */
    public OPatchPatch getPatchObject()
    {
        return patchObject;
    }

    /**
     * @param patchObject the patchObject to set
     */
    protected void setPatchObject(OPatchPatch

    patchObject)
    {
        this.patchObject = patchObject;
    }
    
    //OPatchAutomation 
    private OPatchAutomationAction[] applyAutomationActions = new OPatchAutomationAction[0];
    private OPatchAutomationAction[] rollbackAutomationActions = new OPatchAutomationAction[0];
    /**
     * Path of the XML the apply actions were parsed from; remains null when no apply automation
     * file was located.
     */
    private String applyAutomationXMLLocation;
    private String rollbackAutomationXMLLocation;
    /*
     * Default for OPatch..
     */
    protected OPatchSingletonPatch (String patchLocation)
    {
        // Only the location and tool are set here; patch ID and OPatchPatch object must be
        // supplied afterwards by the caller.
        this.setPatchLocation(patchLocation); 
        this.setPatchTool("opatch");
    }
    
    /*
     * Default for OPatch..
     */
    protected OPatchSingletonPatch (OPatchPatch patch)
    { 
        // This constructor sets no patch location, so getPatchLocation reflects whatever the
        // parent class defaults to.
        this.setPatchObject(patch);
        this.setPatchTool("opatch");
    }
    
    protected void setApplyAutomationActions (OPatchAutomationAction[] applyAutomationActions)
    {
        this.applyAutomationActions = applyAutomationActions;
    }
    
    protected void setRollbackAutomationActions (OPatchAutomationAction[] rollbackAutomationActions)
    {
        this.rollbackAutomationActions = rollbackAutomationActions;
    }

    /*
     * (non-Javadoc)
     * @see oracle.opatchauto.oms.patchsdk.RollbackAutomation#getPreRollbackAutomationActions()
     */
	@Override
    public OPatchAutomationAction[] getPreRollbackAutomationActions ()
    {
            List <OPatchAutomationAction> preRollbackAutomationActionList = new ArrayList<OPatchAutomationAction>();
            // Keeps source order: for actions [A pre, B post, C pre] the result is [A, C].
            for (int i=0; i<this.rollbackAutomationActions.length; i++)
            {
                if (this.rollbackAutomationActions[i].isPreAction())
                {
                    preRollbackAutomationActionList.add(rollbackAutomationActions[i]);
                }
            }
            
            // Sizing the array to the list size lets toArray fill this array rather than allocate
            // another.
            OPatchAutomationAction [] preRollbackAutomationActions = new OPatchAutomationAction[preRollbackAutomationActionList.size()];
            
            preRollbackAutomationActionList.toArray(preRollbackAutomationActions);
            
            return preRollbackAutomationActions;
    }

    /*
     * (non-Javadoc)
     * @see oracle.opatchauto.oms.patchsdk.RollbackAutomation#getPostRollbackAutomationActions()
     */
	@Override
    public OPatchAutomationAction[] getPostRollbackAutomationActions ()
    {
            List <OPatchAutomationAction> postRollbackAutomationActionList = new ArrayList<OPatchAutomationAction>();
            for (int i=0; i<this.rollbackAutomationActions.length; i++)
            {
                // Exact complement of the pre filter, so every stored action lands in exactly one
                // of the pre or post results.
                if (!this.rollbackAutomationActions[i].isPreAction())
                {
                    postRollbackAutomationActionList.add(rollbackAutomationActions[i]);
                }
            }
            
            OPatchAutomationAction [] postRollbackAutomationActions = new OPatchAutomationAction[postRollbackAutomationActionList.size()];
            
            postRollbackAutomationActionList.toArray(postRollbackAutomationActions);
            
            return postRollbackAutomationActions;
    }

    /*
     * (non-Javadoc)
     * @see oracle.opatchauto.oms.patchsdk.RollbackAutomation#getAllRollbackAutomationActions()
     */
	@Override
    public OPatchAutomationAction[] getAllRollbackAutomationActions ()
    {
        // Returns the stored array, not a copy, so writes into it by a caller change this patch's
        // actions.
        return rollbackAutomationActions;
    }


    /**
     * Same filtering as the rollback variant, applied to the apply actions; for [A post, B pre] it
     * returns [B].
     */
    public OPatchAutomationAction[] getPreApplyAutomationActions ()
    {
            List <OPatchAutomationAction> preApplyAutomationActionList = new ArrayList<OPatchAutomationAction>();
            for (int i=0; i<this.applyAutomationActions.length; i++)
            {
                if (this.applyAutomationActions[i].isPreAction())
                {
                    preApplyAutomationActionList.add(applyAutomationActions[i]);
                }
            }
            
            OPatchAutomationAction [] preApplyAutomationActions = new OPatchAutomationAction[preApplyAutomationActionList.size()];
            
            preApplyAutomationActionList.toArray(preApplyAutomationActions);
            
            return preApplyAutomationActions;
    }


    public OPatchAutomationAction[] getPostApplyAutomationActions ()
    {
            List <OPatchAutomationAction> postApplyAutomationActionList = new ArrayList<OPatchAutomationAction>();
            for (int i=0; i<this.applyAutomationActions.length; i++)
            {
                if (!this.applyAutomationActions[i].isPreAction())
                {
                    postApplyAutomationActionList.add(applyAutomationActions[i]);
                }
            }
            
            OPatchAutomationAction [] postApplyAutomationActions = new OPatchAutomationAction[postApplyAutomationActionList.size()];
            
            postApplyAutomationActionList.toArray(postApplyAutomationActions);
            
            return postApplyAutomationActions;
    }


    public OPatchAutomationAction[] getAllApplyAutomationActions ()
    {
        return applyAutomationActions;
    }


    /*
     * (non-Javadoc)
     * @see oracle.opatchauto.oms.patchsdk.RollbackAutomation#getRollbackAutomationXMLLoc()
     */
	@Override
    public String getRollbackAutomationXMLLoc ()
    {
        // Null unless the generator found a rollback_automation.xml (or a rollback entry in the
        // map input).
        return this.rollbackAutomationXMLLocation;
    }


    public String getApplyAutomationXMLLoc ()
    {
        return this.applyAutomationXMLLocation;
    }

    protected void setApplyAutomationXMLLoc (String applyAutomationXMLLoc)
    {
        this.applyAutomationXMLLocation = applyAutomationXMLLoc;
    }

    protected void setRollbackAutomationXMLLoc (String rollbackAutomationXMLLoc)
    {
        this.rollbackAutomationXMLLocation = rollbackAutomationXMLLoc;
    }
}
