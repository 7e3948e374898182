// Stand-in for OPatch's command line main class (run by the stand-in <OH>/OPatch/opatch): napply of one patch and
// rollback of one installed patch through the OPatch SDK stand-in; exit code 0 on success, 1 on failure.
package oracle.opatch;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;

/**
 * opatch napply &lt;patch location&gt; [-silent] -oh &lt;home&gt; [-invPtrLoc &lt;file&gt;] |
 * opatch rollback -id &lt;patch id&gt; [-silent] -oh &lt;home&gt; [-invPtrLoc &lt;file&gt;]
 */
public class OPatch
{
    public static void main(String[] args)
    {
        String oh = null, invPtrLoc = null, id = null, location = null;
        // Flags other than -oh, -invPtrLoc and -id, such as -silent, are skipped, so the stub
        // never prompts, whereas real OPatch asks for confirmation unless -silent is given.
        for (int i = 1; i < args.length; i++)
        {
            if (args[i].equals("-oh"))
                oh = args[++i];
            else if (args[i].equals("-invPtrLoc"))
                invPtrLoc = args[++i];
            else if (args[i].equals("-id"))
                id = args[++i];
            else if (!args[i].startsWith("-"))
                location = args[i];
        }
        try
        {
            OPatchTarget target = new OPatchTarget(OPatchContext.getInstance(oh, invPtrLoc));
            if (args.length > 0 && args[0].equals("napply") && location != null)
            {
                IAnalysisReport report = target.NApplyReport(new OPatchPatch[] { new OPatchPatch(location) },
                        new OPatchNApplyOptions(false, false));
                for (OPatchPatchPrereq check : new OPatchPatchPrereq[] { OPatchPatchPrereq.CHECK_PREREQ_PATCHES,
                        OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES })
                {
                    if (report.getPrereqResults().get(check).getStatusCode() != 0)
                        throw new Exception("Prerequisite check " + check + " failed: " + report.getPrereqResults().get(check));
                }
                target.NApply(report);
            }
            else if (args.length > 0 && args[0].equals("rollback") && id != null)
            {
                OPatchPatch installed = OPatchContext.getInstance(oh, invPtrLoc).getInstalledActivePatch(id);
                if (installed == null)
                    throw new Exception("Patch " + id + " is not installed in the Oracle home " + oh + ".");
                target.NRollback(target.NRollbackReport(new OPatchPatch[] { installed }));
            }
            else
            {
                throw new Exception("usage: opatch napply <patch location> | rollback -id <patch id>  -oh <home> [-silent]");
            }
            System.out.println("Log file: " + target.getLastSessionLogFile());
            System.out.println("OPatch succeeded.");
        }
        catch (Exception e)
        {
            System.out.println("OPatch failed: " + e.getMessage());
            // Every failure exits with 1, whereas real OPatch reports failures with a range of its
            // own nonzero exit codes.
            System.exit(1);
        }
    }
}
