/*
 * Checks whether a directory holds a readable OPatch patch and builds an OPatchSingletonPatch from
 * it. A patch counts as valid when constructing an OPatchPatch from the location throws nothing.
 * generate repeats that construction, copies the patch ID and object onto the new patch, then
 * looks under etc/config for apply automation, preferring apply_automation.xml over
 * automation.xml, and for rollback_automation.xml. Each found file is parsed by
 * LoadAutomationElements, and retrieveAutomationActions turns every recognised element into an
 * OPatchAutomationAction through the matching OPatchAutoActionACL factory. The public Map-based
 * entry points do not build patches.
 */
package oracle.opatchauto.oms.patchsdk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import model.patchmodel.PatchPackage;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.patchverbs.AutomationElement;
import oracle.opatchauto.oms.patchverbs.CommandActionEl;
import oracle.opatchauto.oms.patchverbs.GCDeRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCLifecycleActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuApplyActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuRollbackActionEl;
import oracle.opatchauto.oms.patchverbs.GCRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCRepManagerActionEl;
import oracle.opatchauto.oms.patchverbs.LoadAutomationElements;
import oracle.opatchauto.oms.patchverbs.ParserObject;
import oracle.osysmodel.patchsdk.PatchPackageException;
import oracle.osysmodel.patchsdk.PatchValidatorAndGenerator;

public class OPatchSingletonPatchValidatorAndGenerator implements PatchValidatorAndGenerator
{

    /**
     * Any exception from the OPatchPatch constructor, checked or runtime, makes the location
     * invalid; the constructed object is discarded.
     */
    public boolean isPatchValid(String patchLocation)
    {
        try
        {
            new OPatchPatch(patchLocation);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
	
	/**
	 * Map input is never treated as valid.
	 */
	public boolean isPatchValid(Map map) {
		return false;
	}

    /**
     * Returns null instead of throwing on any failure, including the RuntimeException raised when
     * an automation XML cannot be parsed.
     */
    public PatchPackage generate(String patchLocation)
    {
        // Built before the try block because the location constructor sets the patch location that
        // the automation lookup reads later.
        OPatchSingletonPatch patch = new OPatchSingletonPatch(patchLocation);
        try
        {
            OPatchPatch po = new OPatchPatch(patchLocation);
            patch.setPatchID(po.getPatchId());
            patch.setPatchObject(po);
            constructSingletonPatchAutomationMetadata(patch);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            patch = null;
        }
        return patch;
    }
	
	/**
	 * Always throws, so stream or map input cannot produce a patch through this class.
	 */
	public PatchPackage generate (Map map) throws PatchPackageException {
		throw new PatchPackageException ("PatchPackage object generation not supported through streams.");
	}

    /**
     * Returns upper-case "OPATCH", while the patch objects built here store lower-case "opatch" as
     * their tool.
     */
    public String getPatchTool()
    {
        return "OPATCH";
    }
    
    /**
     * For a location /p/1 on a '/' system the first candidate is
     * /p/1/etc/config/apply_automation.xml.
     */
    private void constructSingletonPatchAutomationMetadata  (OPatchSingletonPatch patch)
    {
        try
        {
        // Apply automation file lookup
            StringBuffer applyAutomationXMLLoc = new StringBuffer(patch.getPatchLocation());
            applyAutomationXMLLoc.append(java.io.File.separator);
            applyAutomationXMLLoc.append("etc");
            applyAutomationXMLLoc.append(java.io.File.separator);
            applyAutomationXMLLoc.append("config");
            applyAutomationXMLLoc.append(java.io.File.separator);
            applyAutomationXMLLoc.append("apply_automation.xml");
            File applyAutomationXML = new File(applyAutomationXMLLoc.toString());
            
            // automation.xml is tried only when apply_automation.xml is missing, so
            // apply_automation.xml wins if both exist.
            if (!applyAutomationXML.exists())
            {
                applyAutomationXMLLoc = new StringBuffer(patch.getPatchLocation());
                applyAutomationXMLLoc.append(java.io.File.separator);
                applyAutomationXMLLoc.append("etc");
                applyAutomationXMLLoc.append(java.io.File.separator);
                applyAutomationXMLLoc.append("config");
                applyAutomationXMLLoc.append(java.io.File.separator);
                applyAutomationXMLLoc.append("automation.xml");
                applyAutomationXML = new File(applyAutomationXMLLoc.toString());
            }
            
            // If neither file exists, the apply actions stay the empty default array and the apply
            // XML location stays null.
            if (applyAutomationXML.exists())
            {
                patch.setApplyAutomationXMLLoc(applyAutomationXML.getAbsolutePath());
                patch.setApplyAutomationActions(retrieveAutomationActions(LoadAutomationElements.loadAutomationFile(applyAutomationXML)));
            }
            
            // Rollback automation file lookup
            StringBuffer rollbackAutomationXMLLoc = new StringBuffer(patch.getPatchLocation());
            rollbackAutomationXMLLoc.append(java.io.File.separator);
            rollbackAutomationXMLLoc.append("etc");
            rollbackAutomationXMLLoc.append(java.io.File.separator);
            rollbackAutomationXMLLoc.append("config");
            rollbackAutomationXMLLoc.append(java.io.File.separator);
            rollbackAutomationXMLLoc.append("rollback_automation.xml");
            File rollbackAutomationXML = new File(rollbackAutomationXMLLoc.toString());
            // Rollback has no fallback name; without rollback_automation.xml the rollback actions
            // stay empty.
            if (rollbackAutomationXML.exists())
            {
                patch.setRollbackAutomationXMLLoc(rollbackAutomationXML.getAbsolutePath());
                patch.setRollbackAutomationActions(retrieveAutomationActions(LoadAutomationElements.loadAutomationFile(rollbackAutomationXML)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String msg = "Not able to get automation elements of the patch.";
            throw new RuntimeException(msg);
        }
    }
    
    /**
     * Maps parsed elements to actions in their original order and skips elements of any type not
     * tested below; a null parser yields an empty array.
     */
    private OPatchAutomationAction[] retrieveAutomationActions (ParserObject parser)
    {
        ArrayList automationMetadata = new ArrayList();
        // Default returned when the parser is null.
        OPatchAutomationAction [] autoActions = new OPatchAutomationAction[0];
        try 
        {
            if (null != parser)
            {
                AutomationElement[] elements = parser.getListOfElements();
                for (int i=0; i<elements.length; i++)
                {
                    if(elements[i] instanceof CommandActionEl)
                    {
                        CommandActionEl cael = (CommandActionEl) elements[i];
                        // Each factory call receives this generator as well as the parsed element.
                        OPatchCommandAction oca = OPatchAutoActionACL.getCommandActionInstance(this, cael);
                        automationMetadata.add(oca);
                    }
                    else if(elements[i] instanceof GCDeRegisterActionEl)
                    {
                        GCDeRegisterActionEl odgael = (GCDeRegisterActionEl) elements[i];
                        OPatchAutomationAction deRegister = OPatchAutoActionACL.getOMSDeRegisterActionInstance(this, odgael);
                        automationMetadata.add(deRegister);
                    }
                    else if(elements[i] instanceof GCLifecycleActionEl)
                    {
                        GCLifecycleActionEl olael = (GCLifecycleActionEl) elements[i];
                        OPatchAutomationAction lifecycle = OPatchAutoActionACL.getOMSLifecycleActionInstance(this, olael);
                        automationMetadata.add(lifecycle);
                    }
                    else if(elements[i] instanceof GCRcuApplyActionEl)
                    {
                        GCRcuApplyActionEl oraael = (GCRcuApplyActionEl) elements[i];
                        OPatchAutomationAction rcuApply = OPatchAutoActionACL.getOMSRcuApplyActionInstance(this, oraael);
                        automationMetadata.add(rcuApply);
                    }
                    else if(elements[i] instanceof GCRcuRollbackActionEl)
                    {
                        GCRcuRollbackActionEl orrbael = (GCRcuRollbackActionEl) elements[i];
                        OPatchAutomationAction rcuRollback  = OPatchAutoActionACL.getOMSRcuRollbackActionInstance(this, orrbael);
                        automationMetadata.add(rcuRollback);
                    }
                    else if (elements[i] instanceof GCRegisterActionEl)
                    {
                        GCRegisterActionEl orael = (GCRegisterActionEl) elements[i];
                        OPatchAutomationAction register = OPatchAutoActionACL.getOMSRegisterActionInstance(this, orael);
                        automationMetadata.add(register);
                    }
                    else if (elements[i] instanceof GCRepManagerActionEl)
                     {
                         GCRepManagerActionEl ormael = (GCRepManagerActionEl) elements[i];
                         OPatchAutomationAction repManager = OPatchAutoActionACL.getOMSRepManagerActionInstance(this, ormael);
                         automationMetadata.add(repManager);
                     }
                }
                // Sized to the collected count so toArray fills this typed array; the raw list
                // needs a typed target to yield OPatchAutomationAction elements.
                autoActions = new OPatchAutomationAction [automationMetadata.size()];
                automationMetadata.toArray(autoActions);
            }
            return autoActions;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String msg = "Not able to get automation elements of the patch.";
            throw new RuntimeException(msg);
        }
    }
    
    /**
     * Map variant of the lookup: the outer map must hold a map under each of the three constants,
     * or get returns null and size throws, which ends in the RuntimeException below. Of each inner
     * map only the first entry is used, its key taken as the patch location and its value as the
     * file bytes.
     */
    private void constructSingletonPatchAutomationMetadata (OPatchSingletonPatch patch, Map map)
    {
        try
        {
            Map apply_auto_map =  (Map) map.get(OPatchAutoZipStringConstants.APPLYAUTO_ETC);
            Map auto_map = (Map) map.get(OPatchAutoZipStringConstants.AUTO_ETC);
            Map rollback_auto_map = (Map) map.get(OPatchAutoZipStringConstants.ROLLBACKAUTO_ETC);
            // On a '/' system this is "/etc/config/".
            String etcConfig = File.separator + "etc" + File.separator + "config" + File.separator;
        
            // As with files, apply_automation content takes precedence and automation content is
            // read only when the apply map is empty.
            if(apply_auto_map.size() !=0 )
            {
                byte[] apply_auto = (byte[]) apply_auto_map.values().toArray()[0];
                // The location is only composed from the key and the file name; nothing checks
                // that such a file exists on disk.
                patch.setApplyAutomationXMLLoc(apply_auto_map.keySet().toArray()[0] + etcConfig + "apply_automation.xml"); 
                ByteArrayInputStream bais = new ByteArrayInputStream(apply_auto);
                patch.setApplyAutomationActions(retrieveAutomationActions(LoadAutomationElements.loadAutomationFileStream(bais)));
            }
            else if (auto_map.size() !=0)
            {
                byte[] auto = (byte[]) auto_map.values().toArray()[0];
                patch.setApplyAutomationXMLLoc(auto_map.keySet().toArray()[0] + etcConfig + "automation.xml"); 
                ByteArrayInputStream bais = new ByteArrayInputStream(auto);
                patch.setApplyAutomationActions(retrieveAutomationActions(LoadAutomationElements.loadAutomationFileStream(bais)));
            }
        
            // Rollback is handled independently of the apply branch, so both can be set from one
            // map.
            if(rollback_auto_map.size() !=0)
            {
                byte[] rollback_auto = (byte[]) rollback_auto_map.values().toArray()[0];
                patch.setRollbackAutomationXMLLoc(rollback_auto_map.keySet().toArray()[0] + etcConfig + "rollback_automation.xml"); 
                ByteArrayInputStream bais = new ByteArrayInputStream(rollback_auto);
                patch.setRollbackAutomationActions(retrieveAutomationActions(LoadAutomationElements.loadAutomationFileStream(bais)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String msg = "Not able to get automation elements of the patch.";
            throw new RuntimeException(msg);
        }
    }

}
