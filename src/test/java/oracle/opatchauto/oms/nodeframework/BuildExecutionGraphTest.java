/*
 * Builds by hand a system model with one primary OMS whose admin server listens on localhost, and
 * a rollback plan with a single pre-patch step. It then calls BuildExecutionGraph.buildGraph and
 * searches the resulting graph for the vertex that holds that step. The step names no host, and
 * the test expects the vertex's actOnHost to be the OMS listen address.
 */
package oracle.opatchauto.oms.nodeframework;

import static org.junit.Assert.assertEquals;

import java.util.Iterator;

import model.SystemInstance;
import model.db_crs.DB;
import model.fafmw.WLServer;
import model.oms.EMplatform;
import model.oms.OMS;
import model.oms.OMSSystem;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.oplan.sdk.exec.api.ExecutionPhase;
import oracle.oplan.sdk.exec.api.ExecutionPlan;
import oracle.oplan.sdk.exec.api.ExecutionStep;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BuildExecutionGraph's graph of a rollback plan on the site's one OMS.
 */
public class BuildExecutionGraphTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stepWithoutHostRunsOnTheOMSHost() throws Exception
    {
        WLServer server = new WLServer();
        // This listen address is the value the step's vertex is expected to carry.
        server.setListenAddress("localhost");
        EMplatform platform = new EMplatform();
        platform.setWLServer(server);
        OMS oms = new OMS();
        oms.setEMplatform(platform);
        oms.setDB(new DB());
        OMSSystem omsSystem = new OMSSystem();
        omsSystem.getPrimaryOMSs().add(oms);
        SystemInstance instance = new SystemInstance();
        instance.getEntities().add(omsSystem);

        ExecutionPhase phase = new ExecutionPhase(ExecutionPhase.PhaseType.PRE_PATCH);
        // The step is given no host of its own.
        ExecutionStep step = new ExecutionStep(new OmsRepManager());
        phase.getExecutionStep().add(step);
        ExecutionPlan plan = new ExecutionPlan();
        plan.getExecutionPhase().add(phase);
        // The session type and patch ids are static OPatchOMSEnv state, set before the build.
        OPatchOMSEnv.setSessionType("rollback");
        OPatchOMSEnv.setUserSuppliedPatchIDs(new String[] { "35000001" });

        // The returned array holds the graph at index 0 and the vertex the search starts from at
        // index 1.
        Object[] graph = BuildExecutionGraph.buildGraph(new OPatchPatch[0], new String[0], tmp.getRoot().getPath(), plan, null, null,
                instance, true, true, false, false);

        assertEquals("localhost", find((AdjacencyListGraph) graph[0], (GraphVertex) graph[1], step).getAttributes()
                .getAttribute("actOnHost"));
    }

    /** The node at or below from that runs the step, or null. */
    private static GraphVertex find(AdjacencyListGraph alg, GraphVertex from, ExecutionStep step)
    {
        // Compares by identity: the vertex keeps the same ExecutionStep object under the
        // ExecutionStep attribute.
        if (from.getAttributes().getAttribute("ExecutionStep") == step)
            return from;
        // Searches depth-first through outgoing vertices and returns the first match; this relies
        // on no cycle being reachable from from.
        for (Iterator<?> it = alg.getOutgoingVertices(from); it.hasNext();)
        {
            GraphVertex found = find(alg, (GraphVertex) it.next(), step);
            if (found != null)
                return found;
        }
        // Returns null when no vertex in this subtree holds the step.
        return null;
    }
}
