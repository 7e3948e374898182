/*
 * Builds a system instance of one primary OMS on localhost, with its home, WebLogic server and
 * repository DB. It asks OPlan for the execution plan of the sample system patch 35000000 through
 * OMSOPlanIntgFactory. Apply must give three phases: stop oms, an empty PATCH phase, then
 * repository update, metadata register and start. Rollback mirrors it, with deregister before the
 * repository rollback. OMSOPlanEnv and OPatchOMSEnv hold static settings, so plan sets them before
 * each call; the other tests check OMSVariableResolver's replacement of %ORACLE_HOME% and
 * %PATCH_LOCATION% and OMSApplicabilityTarget's list of target types.
 */
package oracle.oplan.oms.intg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import model.SystemInstance;
import model.db_crs.DB;
import model.fafmw.WLServer;
import model.oms.EMplatform;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.PatchPackage;

import oracle.opatch.system.automation.jaxb.Operation;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StandInHome;
import oracle.oplan.oms.oplan.OMSOPlanEnv;
import oracle.oplan.oms.oplan.OMSVariableResolver;
import oracle.oplan.oms.patch.OMSApplicabilityTarget;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.oplan.OPlanInternalException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The OMS plug-in turns the sample system patch's automation into the
 * execution plan of a one-OMS site.
 */
public class OMSOPlanIntgFactoryTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Absolute path of the home made by the last call to plan; the tests build the expected emctl
     * path from it.
     */
    private String home;

    /**
     * Makes a new home and patch copy on each call, then returns the plan for the given operation.
     */
    private ExecutionPlan plan(Operation operation) throws Exception
    {
        home = StandInHome.omsHome(tmp.newFolder("oms_home")).getAbsolutePath();
        File patchDir = StandInHome.copy("patches/35000000", tmp.newFolder("35000000"));

        OMSHome omsHome = new OMSHome();
        omsHome.setPath(home);
        WLServer server = new WLServer();
        server.setListenAddress("localhost");
        EMplatform platform = new EMplatform();
        platform.setWLServer(server);
        DB db = new DB();
        db.setConnectionString("(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=localhost)(PORT=1521))(CONNECT_DATA=(SID=emrep)))");
        OMS oms = new OMS();
        oms.setOMSHome(omsHome);
        oms.setEMplatform(platform);
        oms.setDB(db);
        OMSSystem site = new OMSSystem();
        // The OMS is the site's only primary OMS, and the site is the instance's only entity.
        site.getPrimaryOMSs().add(oms);
        SystemInstance si = new SystemInstance();
        si.getEntities().add(site);

        EngineeredSystemPatch patch = new EngineeredSystemPatch();
        patch.setPatchID("35000000");
        patch.setPatchLocation(patchDir.getAbsolutePath());
        // OracleHome and BundlePatchLocation are the values %ORACLE_HOME% and %PATCH_LOCATION%
        // resolve to.
        OMSOPlanEnv.setProperty("OracleHome", home);
        OMSOPlanEnv.setProperty("BundlePatchLocation", patchDir.getAbsolutePath());
        // Any operation other than APPLY sets the rollback session name.
        OPatchOMSEnv.setSessionName(operation == Operation.APPLY ? "apply" : "rollback");

        return OPlan.getInstance().createExecutionPlan(new OMSOPlanIntgFactory(), si,
                Arrays.<PatchPackage>asList(patch), operation);
    }

    /** The command lines of a phase, each prefixed by the host it runs on. */
    private static List<String> commands(ExecutionPhase phase)
    {
        // Each command of every step becomes one line, e.g. "localhost: <home>/bin/emctl stop
        // oms"; steps without commands add nothing.
        List<String> lines = new ArrayList<String>();
        for (ExecutionStep step : phase.getExecutionStep())
        {
            for (ExecutionStep.Command command : step.getCommand())
            {
                lines.add(step.getHost().getHostName() + ": " + command.getValue());
            }
        }
        return lines;
    }

    @Test
    public void applyPlanStopsRegistersUpdatesRepositoryAndStarts() throws Exception
    {
        ExecutionPlan plan = plan(Operation.APPLY);
        // File.separator keeps the expected path right on each platform, e.g. <home>/bin/emctl
        // followed by a space on Unix.
        String emctl = "localhost: " + home + File.separator + "bin" + File.separator + "emctl ";

        assertEquals(Arrays.asList(emctl + "stop oms"), commands(plan.getExecutionPhase().get(0)));
        assertEquals(ExecutionPhase.PhaseType.PATCH, plan.getExecutionPhase().get(1).getPhaseType());
        // The PATCH phase has no steps of its own in this plan.
        assertEquals(0, plan.getExecutionPhase().get(1).getExecutionStep().size());
        List<String> post = commands(plan.getExecutionPhase().get(2));
        assertEquals(3, post.size());
        // Only the prefix is checked, since the patch home that follows depends on the temporary
        // folder.
        assertTrue(post.get(0), post.get(0).startsWith(emctl + "applypatch repos -patchHome "));
        assertEquals(emctl + "register oms metadata -service pagehierarchy -core", post.get(1));
        assertEquals(emctl + "start oms", post.get(2));
    }

    @Test
    public void rollbackPlanDeregistersAndRollsBackRepository() throws Exception
    {
        ExecutionPlan plan = plan(Operation.ROLLBACK);
        String emctl = "localhost: " + home + File.separator + "bin" + File.separator + "emctl ";

        assertEquals(Arrays.asList(emctl + "stop oms"), commands(plan.getExecutionPhase().get(0)));
        List<String> post = commands(plan.getExecutionPhase().get(2));
        assertEquals(3, post.size());
        // Rollback reverses the order: deregister comes before the repository rollback.
        assertEquals(emctl + "deregister oms metadata -service pagehierarchy -core", post.get(0));
        assertTrue(post.get(1), post.get(1).startsWith(emctl + "rollbackpatch repos -patchHome "));
        assertEquals(emctl + "start oms", post.get(2));
    }

    @Test
    public void globalVariableWithoutOracleHomePropertyFails()
    {
        // Empty properties replace whatever an earlier test set, so OracleHome is unset and
        // resolving %ORACLE_HOME% must throw with the exact message below.
        OMSOPlanEnv.setProperties(new Properties());
        try
        {
            OMSVariableResolver.replaceGlobalGCContextProperties("%ORACLE_HOME%/sysman/metadata");
            fail("resolved %ORACLE_HOME% without the OracleHome property");
        }
        catch (OPlanInternalException e)
        {
            assertEquals("Unable to resolve property OracleHome", e.getMessage());
        }
    }

    @Test
    public void globalVariablesResolveInTextOfSeveralLines()
    {
        OMSOPlanEnv.setProperty("OracleHome", "/u01/oms");
        OMSOPlanEnv.setProperty("BundlePatchLocation", "/u01/stage/35000000");
        // Trace: %ORACLE_HOME% becomes /u01/oms and %PATCH_LOCATION% becomes /u01/stage/35000000,
        // each on its own line; the newlines and the other text stay as they are.
        assertEquals("register\n/u01/oms/sysman/metadata\n/u01/stage/35000000/files\nend",
                OMSVariableResolver.replaceGlobalGCContextProperties("register\n%ORACLE_HOME%/sysman/metadata\n%PATCH_LOCATION%/files\nend"));
    }

    @Test
    public void applicableTargetsSkipUnknownTargetTypes() throws Exception
    {
        // host is skipped as an unknown type, so three inputs yield two entries, both oms.
        assertEquals(Arrays.asList("oms", "oms"), new OMSApplicabilityTarget()
                .makeOPlanRecognizedApplicableTargetsList(Arrays.asList("oms", "host", "oracle_oms")));
    }
}
