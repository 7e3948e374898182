/*
 * Lists the active patches of the Oracle home as a four-column table, one row per patch and
 * affected component. The OPatch context supplies the patches. The OUI inventory, read separately,
 * only adds each component's type, so a failure to read it is logged and the types may show as NA.
 * -all and an unreadable OPatch inventory end the session with an exit code through
 * ExitOPatchautoException.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.cmdlineparser.CmdLineParser;
import oracle.opatchauto.oms.invoperation.OMSInstalledComponent;
import oracle.opatchauto.oms.invoperation.OMSInventorySession;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * The "lspatches" session: lists the patches installed in the OMS Oracle home with the component
 * each one patches and the system patch it belongs to, where it has one.
 */
public class OMSLsPatchesSession extends OMSPatchingSession implements Help
{
    /**
     * Left-aligned widths of 45, 15 and 15, with the last column unpadded; longer values are not
     * cut and push later columns right.
     */
    private static final String ROW_FORMAT = "%-45s %-15s %-15s %s";

    protected OMSLsPatchesSession(String sessionName, boolean readOnly)
    {
        super(sessionName, readOnly);
    }

    /**
     * @param oracleHomePath the OMS Oracle home
     * @param all true when "-all" (the patches of every Oracle home) was asked for, which is not supported
     */
    protected void process(String oracleHomePath, boolean all)
    throws RuntimeException, Error
    {
        OLogger.debug("OMSLsPatchesSession::process()");
        if (all)
        {
            StringBuffer buff = new StringBuffer(OLogger.getString(OMSResID.S_LSPATCHES_ALL_NOT_SUPPORTED));
            buff.append("\n").append(OLogger.getString(OMSResID.S_PRINT_LSPATCHES_RECOMMENDATION_FOR_HOME));
            // Exits with the command-line error code before any inventory is read.
            throw new ExitOPatchautoException(CmdLineParser.CMD_LINE_ERROR_EXIT_CODE, buff.toString());
        }

        OPatchPatch[] patches = null;
        try
        {
            OPatchContext oc = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());
            OPatchOMSEnv.setOPatchContext(oc);
            patches = oc.getInstalledActivePatches();
        }
        catch (OPatchException e)
        {
            // The OPatch message goes to the log only; the user sees the generic inventory-read
            // message, with its own exit code.
            OLogger.printlnOnLog(e.getMessage());
            throw new ExitOPatchautoException(OMSErrorCodeResID.S_OMS_PATCH_OUI_INVENTORY_READ_ERROR,
                                              OLogger.getString(OMSResID.S_NO_INVENTORY_LSINV));
        }

        // With no active patches, a notice is printed and no table.
        if (patches.length == 0)
        {
            OLogger.println(OLogger.getString(OMSResID.S_NO_PATCH_IN_HOME));
            return;
        }

        // component name/version -> component type, from the OUI inventory of the home
        HashMap<String, String> compTypes = new HashMap<String, String>();
        OMSInventorySession invSession = new OMSInventorySession(oracleHomePath);
        try
        {
            invSession.lockAndReadInventory();
        }
        catch (Exception e)
        {
            OLogger.printStackTrace(e);
        }
        // Guards the case where the read above left no Oracle homes; the map then stays empty and
        // every type prints as NA.
        if (invSession.getOracleHomes() != null)
        {
            for (OMSInstalledComponent comp : invSession.getAllComponents(oracleHomePath))
            {
                // The key is name/version, e.g. name X with version 13.5 gives "X/13.5"; top-level
                // components count as Core, all others as Plugin.
                compTypes.put(comp.getCompName() + "/" + comp.getCompInternalVersion(),
                              comp.isTopLevel() ? "Core" : "Plugin");
            }
        }

        StringBuffer buff = new StringBuffer("\n");
        buff.append(String.format(ROW_FORMAT, "Component Name/Version", "Component Type", "System Patch", "Sub-Patch"));
        buff.append("\n");
        buff.append(String.format(ROW_FORMAT, "----------------------", "--------------", "------------", "---------"));
        buff.append("\n");
        for (OPatchPatch patch : patches)
        {
            String eSysPatchID = patch.getESysPatchID();
            // A patch outside any system patch shows NA in the System Patch column.
            if (eSysPatchID == null || eSysPatchID.equals(""))
                eSysPatchID = "NA";
            // A patch affecting several components gets one row for each; a patch affecting none
            // gets no row.
            for (OPatchComponent comp : patch.getComponentsAffected())
            {
                String compKey = comp.getName() + "/" + comp.getVersion();
                // The lookup key is built the same way from the OPatch component, so it matches
                // only when name and version agree exactly with the inventory.
                String compType = compTypes.containsKey(compKey) ? compTypes.get(compKey) : "NA";
                buff.append(String.format(ROW_FORMAT, compKey, compType, eSysPatchID, patch.getPatchId()));
                buff.append("\n");
            }
        }
        OLogger.println(buff.toString());
    }

    @Override
    public boolean helpPresent()
    {
        return true;
    }

    @Override
    public void displayHelp()
    {
        StringBuffer helpM = new StringBuffer("\n");
        String helpFile = "oms_lspatches_help.txt";

        try
        {
            // The resource is resolved relative to this class's package; if it is missing, the
            // stream is null, the reader fails and the catch prints the not-found message.
            InputStream inputStream = this.getClass().getResourceAsStream(helpFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String thisLine = null;
            while ((thisLine = reader.readLine()) != null)
            {
                helpM.append(thisLine);
                helpM.append("\n");
            }
            // The help goes to the log at INFO level rather than through println.
            OLogger.log(OLogger.INFO, helpM.toString());
            reader.close();
            inputStream.close();
        }
        catch (Exception e)
        {
            String msg = OLogger.getString(OMSResID.S_HELP_FILE_NOT_FOUND, new Object[] { helpFile });
            OLogger.println(msg);
        }
    }
}
