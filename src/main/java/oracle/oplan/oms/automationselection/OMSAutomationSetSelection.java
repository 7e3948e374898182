/*
 * Finds the automation XML for the primary patch package and returns it as a list of URLs.
 * selectAutomationSetForPatches picks apply_automation.xml when the environment's operation is
 * APPLY and rollback_automation.xml otherwise. It then uses isBundle to pick the folder:
 * automation/ when the patch root holds bundle.xml, and etc/config/ otherwise. The list holds at
 * most one URL.
 */
package oracle.oplan.oms.automationselection;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.opatch.system.automation.jaxb.Operation;
import oracle.oplan.sdk.automationselection.AutomationSetSelection;
import oracle.oplan.sdk.oplan.OPlan;

public class OMSAutomationSetSelection extends AutomationSetSelection {

    private Logger logger = Logger.getLogger(OMSAutomationSetSelection.class.getName());

    /**
     * Looks only for a bundle.xml directly under the given directory. Any other layout, including
     * a missing directory, counts as not a bundle.
     */
    public boolean isBundle(File patch) {
        logger.entering(OMSAutomationSetSelection.class.getName(), "isBundle");
        File bundleXml = new File(patch, "bundle.xml");
        if (bundleXml.exists()) {
            logger.severe("The patch is a OMS onepatch.");
            return true;
        }

        logger.severe("The patch is a OMS one-off.");
        return false;
    }

    public List<URL> selectAutomationSetForPatches() {
        File patchRoot = new File(OPlan.getInstance().getOPlanEnv().getPatchesBag().getPrimaryPatchPackage().getPatchLocation());
        logger.config("Searching for automations for " + patchRoot.getAbsolutePath());

        List<URL> automationFiles = new ArrayList<URL>();
        // The path is built as root, separator, folder, separator, file. For example, root /p/123
        // with an apply on a one-off gives /p/123/etc/config/apply_automation.xml.
        StringBuffer automationBuff = new StringBuffer(patchRoot.getAbsolutePath());
        automationBuff.append(File.separator);
        String automationFileName = "";

        // Every operation other than APPLY, not only rollback, selects the rollback file.
        if (OPlan.getInstance().getOPlanEnv().getOperation().equals(Operation.APPLY)) {
            automationFileName = "apply_automation.xml";
        } else {
            automationFileName = "rollback_automation.xml";
        }

        if (isBundle(patchRoot)) {
            automationBuff.append("automation");
            automationBuff.append(File.separator);
        } else {
            automationBuff.append("etc");
            automationBuff.append(File.separator);
            automationBuff.append("config");
            automationBuff.append(File.separator);
        }

        automationBuff.append(automationFileName);
        String automationName = automationBuff.toString();

        File automationFile = new File(automationName);
        // A missing file is not an error; the caller simply gets an empty list.
        if (automationFile.exists()) {
            try {
                URL url = automationFile.toURL();
                automationFiles.add(url);
                logger.finest("Automation URL:" + url);
            } catch (Exception e) {
                // Conversion failures are rethrown unchecked, because the method declares no
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }

        return automationFiles;
    }

}
