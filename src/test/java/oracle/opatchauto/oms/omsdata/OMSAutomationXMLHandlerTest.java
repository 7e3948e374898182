/*
 * Checks the RCU actions of OMSAutomationXMLHandler. generateRcuApply and generateRcuRollback must
 * keep the type after set on their inputs. The private isDeltaAutomationAction, reached by
 * reflection, must keep the rollback_files.sql line that runs sql/core.sql. The rollbackFiles
 * helper sets the static OPatchOMSEnv state (home, session type, rollback delta report), writes
 * rollback_files.sql and optionally checkSQL.txt into the backup folder of 34000001, runs the
 * filter on an OMS_RCUROLLBACK entity and reads the file back. Because that state is static, each
 * call overwrites what an earlier test set.
 */
package oracle.opatchauto.oms.omsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Readme;
import oracle.opatch.system.automation.jaxb.UserMessage;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StandInHome;
import oracle.opatchauto.oms.omsdata.jaxb.AutomationData;
import oracle.opatchauto.oms.omsdata.jaxb.AutomationTagValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OMSAutomationXMLHandler's RCU actions: the actions it generates, and the filter of the repository SQL a rollback of
 * the stand-in home's patch 34000001 runs.
 */
public class OMSAutomationXMLHandlerTest
{
    /**
     * Each test gets its own home, so backups of 34000001 written by one test are not seen by
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rcuActionsAfterTheDeploymentWithTheirOwnReadmeKeepTheirType()
    {
        RcuApply apply = new RcuApply();
        apply.setReadme(readme());
        apply.setType("after");
        RcuRollback rollback = new RcuRollback();
        rollback.setReadme(readme());
        rollback.setType("after");
        AutomationData.DataEntity entity = new AutomationData.DataEntity();
        // The entity's data is a SQL path carrying the %ORACLE_HOME% token; both generators
        // receive this same entity.
        entity.setData("%ORACLE_HOME%/sysman/admin/emdrep/sql/core/latest/patch/35000001_apply.sql");

        // The type read from each generated element must equal the one set on its input, not a
        // default.
        assertEquals("after", OMSAutomationXMLHandler.generateRcuApply(apply, entity).getValue().getType());
        assertEquals("after", OMSAutomationXMLHandler.generateRcuRollback(rollback, entity).getValue().getType());
    }

    @Test
    public void homePathWithADollarSignKeepsTheSqlItRollsBack() throws Exception
    {
        // The $ of em$1 ends up in every path under the home; if such a path were used as a
        // regular expression replacement, $1 would be read as a group reference.
        File home = StandInHome.omsHome(new File(tmp.newFolder("em$1"), "oms")).getCanonicalFile();

        // No plug-in home and no checkSQL.txt, so only the rollback delta decides which lines
        // stay.
        String sql = rollbackFiles(home, null, null);

        // The line must stay because sql/core.sql of the home is in the rollback delta of
        // 34000001; passing sql as the message shows the whole filtered file on failure.
        assertTrue(sql, sql.contains("@&ORACLE_HOME/sql/core.sql"));
    }

    @Test
    public void pluginPatchKeepsTheCoreHomeSqlItsBackupHolds() throws Exception
    {
        File home = StandInHome.omsHome(new File(tmp.newFolder("plugin"), "oms")).getCanonicalFile();
        // The plug-in home is given with the %ORACLE_HOME% token, as an extra property of the
        // entity carries it.
        String pluginHome = "%ORACLE_HOME%/oracle.sysman.db.oms.plugin/13.5.1.0.0/em.plugin.common.symbol/"
                + "oracle.sysman.db.oms.plugin_13.5.1.0.0";
        // The backup copy lies under files/ in the OPatch storage folder of the cooked id of
        // 34000001, below the same plug-in path and ending in sql/core.sql.
        File backup = new File(OPatchOMSEnv.getOPatchPatchStorageDirectoryPath(home.getPath(),
                OMSSessionHelper.getCookedPatchID(home.getPath(), "34000001")), "files/oracle.sysman.db.oms.plugin/"
                + "13.5.1.0.0/em.plugin.common.symbol/oracle.sysman.db.oms.plugin_13.5.1.0.0/sql/core.sql");
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), "select 1 from dual;\n".getBytes("UTF-8"));

        // checkSQL.txt lists the very line that rollback_files.sql runs.
        String sql = rollbackFiles(home, pluginHome, "@&ORACLE_HOME/sql/core.sql\n");

        // Even with a plug-in home and a backup of its core.sql, the line run against the home
        // must survive the filter.
        assertTrue(sql, sql.contains("@&ORACLE_HOME/sql/core.sql"));
    }

    /**
     * Filters the rollback_files.sql of 34000001, whose rollback restores sql/core.sql of the home, for an RCU
     * rollback entity (of the plug-in home, when given, with checkSQL.txt, when given); returns the filtered file.
     */
    private static String rollbackFiles(File home, String pluginHome, String checkSql) throws Exception
    {
        // OPatchOMSEnv is static: the home and the rollback session type must be set before the
        // filter runs.
        OPatchOMSEnv.setOracleHome(home.getPath());
        OPatchOMSEnv.setSessionType("rollback");
        final Map<String, Set> delta = new HashMap<String, Set>();
        // The delta maps the patch id to a set holding one path, the home's sql/core.sql.
        delta.put("34000001", Collections.singleton(new File(home, "sql/core.sql").getPath()));
        // Only getNRollbackDeltaFiles returns data; the others return null, so the test relies on
        // the filter reading only the rollback delta in a rollback session.
        OPatchOMSEnv.setNApplyNRollbackReport(new IAnalysisReport()
        {
            public HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> getPrereqResults() { return null; }
            public List<OPatchPatch> getNApplyPatches() { return null; }
            public List<OPatchPatch> getNRollbackPatches() { return null; }
            public Map<String, Set> getNApplyDeltaFiles() { return null; }
            public Map<String, Set> getNRollbackDeltaFiles() { return delta; }
        });
        // The backup folder is derived from the home and the cooked id of 34000001; mkdirs creates
        // it when it is missing.
        File storage = new File(OPatchOMSEnv.getPatchBackupDirectoryPath(home.getPath(),
                OMSSessionHelper.getCookedPatchID(home.getPath(), "34000001")));
        storage.mkdirs();
        File rollbackFiles = new File(storage, "rollback_files.sql");
        // The file defines ORACLE_HOME and then runs sql/core.sql through it; the filter rewrites
        // this file in place, which is why it is read back at the end.
        Files.write(rollbackFiles.toPath(), "DEFINE ORACLE_HOME=x\n@&ORACLE_HOME/sql/core.sql\n".getBytes("UTF-8"));
        if (checkSql != null)
            Files.write(new File(storage, "checkSQL.txt").toPath(), checkSql.getBytes("UTF-8"));
        AutomationData.DataEntity entity = new AutomationData.DataEntity();
        entity.setAutomationTag(AutomationTagValue.OMS_RCUROLLBACK);
        // The plug-in home travels as the extra property plugin_home of the entity.
        if (pluginHome != null)
        {
            AutomationData.DataEntity.ExtraProperty property = new AutomationData.DataEntity.ExtraProperty();
            property.setPropertyKey("plugin_home");
            property.setPropertyValue(pluginHome);
            entity.getExtraProperty().add(property);
        }

        // The filter is private, so setAccessible is needed; invoke gets null as receiver because
        // the method is static, and its result is ignored since only the rewritten file is
        // checked.
        Method filter = OMSAutomationXMLHandler.class.getDeclaredMethod("isDeltaAutomationAction",
                AutomationData.DataEntity.class, String.class);
        filter.setAccessible(true);
        // The second argument is the patch folder under inventory/oneoffs of the home.
        filter.invoke(null, entity, new File(home, "inventory/oneoffs/34000001").getPath());
        return new String(Files.readAllBytes(rollbackFiles.toPath()), "UTF-8");
    }

    /**
     * A readme whose title and message carry only the keys Rcu-Title and Rcu-Message; each
     * generator gets its own instance.
     */
    private static Readme readme()
    {
        UserMessage title = new UserMessage();
        title.setPropertyKey("Rcu-Title");
        UserMessage message = new UserMessage();
        message.setPropertyKey("Rcu-Message");
        Readme readme = new Readme();
        readme.setTitle(title);
        readme.setMessage(message);
        return readme;
    }
}
