// Stand-in for the OPatch SDK's OPatchTarget: analyses and runs multi-patch applies and rollbacks on the context's
// Oracle home. NApply copies each patch's payload into the home, keeping the files it replaces under
// <OH>/.patch_storage/<cookedId>/files/, and records the patch under <OH>/inventory/oneoffs/<id>/; NRollback puts the
// kept files back and removes the record. Each call writes its own log under <OH>/cfgtoollogs/opatch/.
package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class OPatchTarget
{
    /** The result of one prerequisite check: 0 passed, 1 failed, 2 could not be told. */
    public static class StatusCheck
    {
        private final OPatchPatchPrereq prereq;
        private final int statusCode;
        private final String details;

        StatusCheck(OPatchPatchPrereq prereq, int statusCode, String details)
        {
            this.prereq = prereq;
            this.statusCode = statusCode;
            this.details = details;
        }

        public int getStatusCode()
        {
            return statusCode;
        }

        public String toString()
        {
            String result = (statusCode == 0) ? "passed" : (statusCode == 1) ? "failed" : "not verified";
            return "Prerequisite check \"" + prereq + "\" " + result + ". " + details;
        }
    }

    /** What an NApplyReport/NRollbackReport found, run later by NApply/NRollback. */
    private static class AnalysisReport implements IAnalysisReport
    {
        private final OPatchTarget target;
        private final boolean apply;
        private final HashMap<OPatchPatchPrereq, StatusCheck> prereqResults =
                new LinkedHashMap<OPatchPatchPrereq, StatusCheck>();
        private final List<OPatchPatch> applyPatches = new ArrayList<OPatchPatch>();
        private final List<OPatchPatch> rollbackPatches = new ArrayList<OPatchPatch>();
        private final Map<String, Set> applyDeltaFiles = new HashMap<String, Set>();
        private final Map<String, Set> rollbackDeltaFiles = new HashMap<String, Set>();

        AnalysisReport(OPatchTarget target, boolean apply)
        {
            this.target = target;
            this.apply = apply;
        }

        public HashMap<OPatchPatchPrereq, StatusCheck> getPrereqResults()
        {
            return prereqResults;
        }

        public List<OPatchPatch> getNApplyPatches()
        {
            return applyPatches;
        }

        public List<OPatchPatch> getNRollbackPatches()
        {
            return rollbackPatches;
        }

        public Map<String, Set> getNApplyDeltaFiles()
        {
            return applyDeltaFiles;
        }

        public Map<String, Set> getNRollbackDeltaFiles()
        {
            return rollbackDeltaFiles;
        }
    }

    private static int sessionCount = 0;

    private final OPatchContext context;
    private String lastSessionLogFile = "";
    private PrintWriter log = null;

    public OPatchTarget(OPatchContext context)
    {
        this.context = context;
    }

    /** The log the last NApplyReport/NApply/NRollbackReport/NRollback call wrote, "" before any call. */
    public String getLastSessionLogFile()
    {
        return lastSessionLogFile;
    }

    public IAnalysisReport NApplyReport(OPatchPatch[] patches, OPatchNApplyOptions options) throws OPatchException
    {
        openLog("NApplyReport");
        try
        {
            AnalysisReport report = new AnalysisReport(this, true);
            List<String> noOperation = new ArrayList<String>();
            for (OPatchPatch patch : patches)
            {
                OPatchPatch installed = context.getInstalledActivePatch(patch.getPatchId());
                if (installed != null && installed.getCreationTime().equals(patch.getCreationTime()))
                {
                    noOperation.add(patch.getPatchId());
                    log("Patch " + patch.getPatchId() + " is installed already: nothing to do.");
                }
                else
                {
                    report.applyPatches.add(patch);
                    report.applyDeltaFiles.put(patch.getPatchId(), homeFiles(patch));
                    log("Patch " + patch.getPatchId() + " will be applied from " + patch.getPatchLocation());
                }
            }
            OPatchPatch[] toApply = report.applyPatches.toArray(new OPatchPatch[0]);
            for (OPatchPatch installed : context.getDeltaPatchesToRollBack(toApply, true))
            {
                report.rollbackPatches.add(installed);
                report.rollbackDeltaFiles.put(installed.getPatchId(), homeFiles(installed));
                log("Installed patch " + installed.getPatchId() + " will be rolled back: the patches to apply replace it.");
            }

            Set<String> present = new HashSet<String>();
            for (OPatchPatch installed : context.getInstalledActivePatches())
                present.add(installed.getPatchId());
            for (OPatchPatch patch : patches)
                present.add(patch.getPatchId());
            List<String> missing = new ArrayList<String>();
            for (OPatchPatch patch : patches)
                for (String prereqId : patch.getPrereqPatchIDs())
                    if (!present.contains(prereqId))
                        missing.add(patch.getPatchId() + " needs " + prereqId);
            putResult(report, OPatchPatchPrereq.CHECK_PREREQ_PATCHES, missing.isEmpty() ? 0 : 1,
                    missing.isEmpty() ? "The prerequisite patches are present." : "Prerequisite patches missing: " + missing);

            boolean all = patches.length > 0 && noOperation.size() == patches.length;
            boolean some = !noOperation.isEmpty() && !all;
            putResult(report, OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES, all ? 1 : 0,
                    all ? "There is nothing to apply: " + noOperation : "There are patches to apply.");
            putResult(report, OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES, some ? 1 : 0,
                    some ? "Nothing to do for " + noOperation : "Each patch has something to apply.");
            checkFiles(report);
            return report;
        }
        finally
        {
            closeLog();
        }
    }

    public void NApply(IAnalysisReport analysis) throws OPatchException
    {
        AnalysisReport report = ownReport(analysis, true);
        openLog("NApply");
        try
        {
            for (OPatchPatch installed : report.rollbackPatches)
                rollback(installed);
            for (OPatchPatch patch : report.applyPatches)
                apply(patch);
            log("NApply finished.");
        }
        catch (IOException e)
        {
            log("NApply failed: " + e);
            throw new OPatchException("NApply failed: " + e.getMessage(), e);
        }
        finally
        {
            closeLog();
        }
    }

    public IAnalysisReport NRollbackReport(OPatchPatch[] patches) throws OPatchException
    {
        openLog("NRollbackReport");
        try
        {
            AnalysisReport report = new AnalysisReport(this, false);
            for (OPatchPatch patch : patches)
            {
                OPatchPatch installed = context.getInstalledActivePatch(patch.getPatchId());
                if (installed == null)
                    throw new OPatchException("Patch " + patch.getPatchId() + " is not installed in the Oracle home "
                            + context.getOracleHome() + ".");
                report.rollbackPatches.add(installed);
                report.rollbackDeltaFiles.put(installed.getPatchId(), homeFiles(installed));
                log("Installed patch " + installed.getPatchId() + " will be rolled back.");
            }
            checkFiles(report);
            return report;
        }
        finally
        {
            closeLog();
        }
    }

    public void NRollback(IAnalysisReport analysis) throws OPatchException
    {
        AnalysisReport report = ownReport(analysis, false);
        openLog("NRollback");
        try
        {
            for (OPatchPatch installed : report.rollbackPatches)
                rollback(installed);
            log("NRollback finished.");
        }
        catch (IOException e)
        {
            log("NRollback failed: " + e);
            throw new OPatchException("NRollback failed: " + e.getMessage(), e);
        }
        finally
        {
            closeLog();
        }
    }

    // ---- the work on the home ----

    private void apply(OPatchPatch patch) throws IOException, OPatchException
    {
        File home = context.getOracleHome();
        File storage = storageDir(patch);
        deleteTree(storage);
        for (String file : patch.getFiles())
        {
            File payload = new File(new File(patch.getPatchLocation(), "files"), file);
            if (!payload.isFile())
                throw new OPatchException("Patch " + patch.getPatchId() + " lacks its payload file " + payload + ".");
            File target = new File(home, file);
            if (target.exists())
            {
                copy(target, new File(new File(storage, "files"), file));
                log("Backed up " + target);
            }
            copy(payload, target);
            log("Copied " + payload + " to " + target);
        }
        File record = new File(context.getOneOffsDir(), patch.getPatchId());
        deleteTree(record);
        copyTree(new File(patch.getPatchLocation(), "etc").toPath(), new File(record, "etc").toPath());
        log("Patch " + patch.getPatchId() + " applied and recorded in " + record);
    }

    private void rollback(OPatchPatch installed) throws IOException
    {
        File home = context.getOracleHome();
        File storage = storageDir(installed);
        for (String file : installed.getFiles())
        {
            File target = new File(home, file);
            File backup = new File(new File(storage, "files"), file);
            if (backup.isFile())
            {
                copy(backup, target);
                log("Restored " + target);
            }
            else
            {
                Files.deleteIfExists(target.toPath());
                log("Removed " + target);
            }
        }
        deleteTree(new File(context.getOneOffsDir(), installed.getPatchId()));
        deleteTree(storage);
        log("Patch " + installed.getPatchId() + " rolled back.");
    }

    /** Files the operation writes must be writable, and so must the folders that receive them. */
    private void checkFiles(AnalysisReport report)
    {
        List<String> locked = new ArrayList<String>();
        List<Set> deltas = new ArrayList<Set>(report.applyDeltaFiles.values());
        deltas.addAll(report.rollbackDeltaFiles.values());
        for (Set delta : deltas)
        {
            for (Object path : delta)
            {
                File f = new File((String) path);
                File dir = f.getParentFile();
                while (dir != null && !dir.exists())
                    dir = dir.getParentFile();
                if ((f.exists() && !f.canWrite()) || dir == null || !dir.canWrite())
                    locked.add(f.getPath());
            }
        }
        putResult(report, OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES, locked.isEmpty() ? 0 : 1,
                locked.isEmpty() ? "The files to change are free." : "These files can't be written: " + locked);
        boolean windows = System.getProperty("os.name", "").startsWith("Windows");
        putResult(report, OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME, windows ? 2 : 0,
                windows ? "The services running from the Oracle home can't be listed here."
                        : "There are no Windows services on this system.");
    }

    private void putResult(AnalysisReport report, OPatchPatchPrereq prereq, int code, String details)
    {
        StatusCheck status = new StatusCheck(prereq, code, details);
        report.prereqResults.put(prereq, status);
        log(status.toString());
    }

    private AnalysisReport ownReport(IAnalysisReport analysis, boolean apply) throws OPatchException
    {
        if (!(analysis instanceof AnalysisReport) || ((AnalysisReport) analysis).target != this
                || ((AnalysisReport) analysis).apply != apply)
            throw new OPatchException("The report was not made by " + (apply ? "NApplyReport" : "NRollbackReport")
                    + " of this target.");
        return (AnalysisReport) analysis;
    }

    private Set<String> homeFiles(OPatchPatch patch)
    {
        Set<String> files = new LinkedHashSet<String>();
        for (String file : patch.getFiles())
            files.add(new File(context.getOracleHome(), file).getAbsolutePath());
        return files;
    }

    private File storageDir(OPatchPatch patch)
    {
        return new File(new File(context.getOracleHome(), ".patch_storage"), patch.getCookedPatchID());
    }

    private void openLog(String operation) throws OPatchException
    {
        File dir = new File(new File(context.getOracleHome(), "cfgtoollogs"), "opatch");
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        try
        {
            Files.createDirectories(dir.toPath());
            File file;
            synchronized (OPatchTarget.class)
            {
                do
                {
                    file = new File(dir, "opatch" + stamp + "_" + (++sessionCount) + ".log");
                }
                while (file.exists());
            }
            log = new PrintWriter(new FileWriter(file), true);
            lastSessionLogFile = file.getPath();
        }
        catch (IOException e)
        {
            throw new OPatchException("Can't write the OPatch log in " + dir + ": " + e.getMessage(), e);
        }
        log(operation + " on Oracle home " + context.getOracleHome());
    }

    private void log(String line)
    {
        if (log != null)
            log.println(line);
    }

    private void closeLog()
    {
        if (log != null)
            log.close();
        log = null;
    }

    private static void copy(File from, File to) throws IOException
    {
        Files.createDirectories(to.getParentFile().toPath());
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }

    private static void copyTree(Path from, Path to) throws IOException
    {
        try (Stream<Path> paths = Files.walk(from))
        {
            for (Path p : (Iterable<Path>) paths::iterator)
            {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(t);
                else
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(File dir) throws IOException
    {
        if (!dir.exists())
            return;
        try (Stream<Path> paths = Files.walk(dir.toPath()))
        {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }
}
