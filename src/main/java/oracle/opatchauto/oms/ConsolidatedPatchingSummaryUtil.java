/*
 * Builds a text table with one row per sub-patch of each system patch, then one per one-off, and
 * prints it through OLogger with a dashed rule under the header. All rows are built first and
 * formatted afterwards, because each column's width depends on every row.
 */
package oracle.opatchauto.oms;

import java.util.ArrayList;
import java.util.List;

import oracle.opatchauto.oms.invoperation.OMSInstalledComponent;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.syspatchrep.OHRep;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;

/**
 * Prints the relationships of the input patches with the OMS sub-systems
 * (installed components): one row per sub-patch and one-off, with whether it
 * is applicable and why not.
 */
public class ConsolidatedPatchingSummaryUtil
{
    /**
     * Seven columns; getRow also returns seven cells, so the widths array, indexed by header
     * position, covers every row.
     */
    private static final String[] HEADER = { "#", "System patch", "Sub-patch", "OMS sub-system", "Oracle home", "Applicable", "Reason" };

    /**
     * Prints the table of the patch(es)-OMS sub-system relationships.
     *
     * @param sysPatches
     * @param oneoffs
     */
    public static void printCompatibilityTable(SystemPatch[] sysPatches, SubPatch[] oneoffs)
    {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(HEADER);
        for (SystemPatch sysPatch : sysPatches)
        {
            for (SubPatch subPatch : sysPatch.getSubPatchList())
            {
                rows.add(getRow(sysPatch.getSysPatchID(), subPatch));
            }
        }
        for (SubPatch oneoff : oneoffs)
        {
            rows.add(getRow("(one-off)", oneoff));
        }

        // A column is as wide as its longest cell, header included; e.g. the header "Reason" (6)
        // and reasons of 0 and 14 characters give a width of 14.
        int[] widths = new int[HEADER.length];
        for (String[] row : rows)
        {
            for (int i = 0; i < row.length; i++)
            {
                widths[i] = Math.max(widths[i], row[i].length());
            }
        }

        StringBuffer buff = new StringBuffer("");
        buff.append("Patch(es) and OMS sub-system(s):\n");
        for (int r = 0; r < rows.size(); r++)
        {
            appendRow(buff, rows.get(r), widths);
            if (r == 0)
            {
                // The rule row can only be built after the widths are known; each cell is a run of
                // dashes exactly as wide as its column.
                String[] line = new String[HEADER.length];
                for (int i = 0; i < line.length; i++)
                {
                    line[i] = OPatchOMSEnv.getSpaceString(widths[i]).replace(' ', '-');
                }
                appendRow(buff, line, widths);
            }
        }
        OLogger.println(buff.toString());
    }

    private static String[] getRow(String sysPatchID, SubPatch subPatch)
    {
        OMSInstalledComponent comp = subPatch.getComponent();
        OHRep rep = subPatch.getOHRelationship();
        // A sub-patch with no matched component or Oracle home shows "-" in that column instead of
        // failing on null.
        String subSystem = (comp == null) ? "-" : comp.getCompName() + " " + comp.getCompInternalVersion();
        String oracleHome = (rep == null) ? "-" : rep.getExternalName();
        // Applicable sub-patches get an empty reason rather than their status text.
        String reason = subPatch.isApplicable() ? "" : subPatch.getApplicableStatusAsStr();
        return new String[] { String.valueOf(subPatch.getSerialCount()), sysPatchID, subPatch.getSubPatchID(),
                subSystem, oracleHome, subPatch.getApplicableStatus().toString(), reason };
    }

    private static void appendRow(StringBuffer buff, String[] row, int[] widths)
    {
        for (int i = 0; i < row.length; i++)
        {
            buff.append(row[i]);
            // Pads each cell to its column width plus a two-space gap; e.g. width 10 and cell
            // "abc" give 9 spaces. The last column is padded too, so lines end in spaces.
            buff.append(OPatchOMSEnv.getSpaceString(widths[i] - row[i].length() + 2));
        }
        buff.append("\n");
    }
}
