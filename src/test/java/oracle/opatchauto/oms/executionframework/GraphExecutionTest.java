/*
 * Builds small directed graphs of GenericNode vertices by hand and drives three static entry
 * points of GraphExecution: running from a stack of start nodes, listing the leaf steps left to
 * the user, and restoring the nodes already executed. The successor edges are inserted in the
 * reverse of their link-number order, which shows that the order comes from the numbers and not
 * from insertion. The restore test relies on GraphExecution holding executed nodes between calls.
 */
package oracle.opatchauto.oms.executionframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.nodeframework.AttributeMap;
import oracle.opatchauto.oms.nodeframework.GenericEdge;
import oracle.opatchauto.oms.nodeframework.GenericNode;

import org.junit.Test;

/**
 * Execution of a graph of steps: the order of a node's successors, the steps left to the user and the restore
 * of failed nodes.
 */
public class GraphExecutionTest
{
    /**
     * Holds node keys in call order and is shared by every Step of one test; JUnit creates a new
     * test instance for each test, so the list starts empty.
     */
    private final List<String> visited = new ArrayList<String>();

    /** Records the nodes it runs; fails when asked to. */
    private class Step extends OperationErrorHandler implements NodeExecuteVisitor, NodeRestoreVisitor
    {
        /**
         * When true, visit records the node and then throws, so one Step can act as either a
         * failing execute visitor or a failing restore visitor.
         */
        private final boolean fail;

        Step(boolean fail)
        {
            super("step");
            this.fail = fail;
        }

        /**
         * Serves both execution and restore; recording happens before the throw, so a failing node
         * still appears in visited.
         */
        public void visit(Object node, Object thread)
        {
            visited.add((String) ((GenericNode) node).getKey());
            if (fail)
                throw new RuntimeException("step failed");
        }
    }

    private static GenericNode node(String key, NodeExecuteVisitor nev, NodeRestoreVisitor nrv)
    {
        return new GenericNode(key, AttributeMap.setEmpty(), nev, nrv);
    }

    /** A leaf step left to the user, for the host given (null: no host). */
    private static GenericNode leaf(String command, String host)
    {
        Attributes attr = AttributeMap.setEmpty();
        attr.setAttribute("leafNode", "true");
        attr.setAttribute("command", command);
        attr.setAttribute("user", "oracle");
        if (host != null)
            attr.setAttribute("actOnHost", host);
        // Keyed by its command so that a test can find it in the listing; it has no visitors
        // because the user runs it.
        return new GenericNode(command, attr, null, null);
    }

    /** The root with its successors, linked in reverse order of their dependency link numbers. */
    private static AdjacencyListGraph reversedLinks(GenericNode root, GenericNode first, GenericNode second)
    {
        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        alg.insertVertex(root);
        alg.insertVertex(first);
        alg.insertVertex(second);
        // second is linked first with number 2, then first with number 1, so insertion order is
        // the reverse of link order.
        alg.insertDirectedEdge(root, second, new GenericEdge(root, second, "e2", AttributeMap.setDependencyLinkNumber(2)));
        alg.insertDirectedEdge(root, first, new GenericEdge(root, first, "e1", AttributeMap.setDependencyLinkNumber(1)));
        return alg;
    }

    @Test
    public void successorsRunInTheOrderOfTheirDependencyLinks() throws Exception
    {
        GenericNode root = node("root", new Step(false), null);
        AdjacencyListGraph alg = reversedLinks(root, node("first", new Step(false), null),
                                               node("second", new Step(false), null));
        Stack<GenericNode> s = new Stack<GenericNode>();
        s.push(root);

        // Execution starts from the nodes on the stack; the returned queue holds the execute
        // visitors that failed.
        Queue<NodeExecuteVisitor> failed = GraphExecution.executeGraphByOrderingLinks(alg, s, true, null);

        assertTrue(failed.isEmpty());
        // root runs first, then its successors by link number, 1 before 2, despite the reversed
        // insertion.
        assertEquals("[root, first, second]", visited.toString());
    }

    @Test
    public void remainingStepsFollowTheOrderOfTheirDependencyLinks()
    {
        // Both leaf steps name the local host, so both belong to the listing for this host.
        String host = OPatchOMSEnv.getLocalHost();
        AdjacencyListGraph alg = reversedLinks(node("root", null, null), leaf("first_command", host),
                                               leaf("second_command", host));
        Stack<GenericNode> s = new Stack<GenericNode>();
        s.push((GenericNode) alg.getVertex("root"));

        String steps = GraphExecution.getRemainSteps(null, alg, s);

        // first_command (link 1) is listed before second_command (link 2).
        assertTrue(steps, steps.indexOf("first_command") < steps.indexOf("second_command"));
    }

    @Test
    public void remainingStepWithoutHostIsListedForAnyHost()
    {
        // Bit-only mode is static in OPatchOMSEnv, so it is saved, turned off for the test and
        // restored in finally, leaving other tests unaffected.
        boolean bitOnly = OPatchOMSEnv.isBitOnly();
        OPatchOMSEnv.setBitOnly(false);
        try
        {
            GenericNode root = node("root", null, null);
            GenericNode step = leaf("emctl_command", null);
            AdjacencyListGraph alg = new AdjacencyListGraph(true);
            alg.insertVertex(root);
            alg.insertVertex(step);
            // A single edge with link number 0 links the root to the step that has no host.
            alg.insertDirectedEdge(root, step, new GenericEdge(root, step, "e", AttributeMap.setDependencyLinkNumber(0)));
            Stack<GenericNode> s = new Stack<GenericNode>();
            s.push(root);

            String steps = GraphExecution.getRemainSteps(null, alg, s);

            // The expected listing has a header naming the user, then the command on the next
            // line.
            assertTrue(steps, steps.contains("Run below command(s) as user \"oracle\":\nemctl_command"));
        }
        finally
        {
            OPatchOMSEnv.setBitOnly(bitOnly);
        }
    }

    @Test
    public void failedRestoreIsReported() throws Exception
    {
        // The result is ignored; the test relies on this call leaving no nodes from earlier tests,
        // so that the checked restore covers root alone.
        GraphExecution.restoreExecutedNode();
        Step restore = new Step(true);
        // root fails both when it runs and when it is restored; the restore Step is kept so the
        // result can be compared by identity.
        GenericNode root = node("root", new Step(true), restore);
        AdjacencyListGraph alg = new AdjacencyListGraph(true);
        alg.insertVertex(root);
        Stack<GenericNode> s = new Stack<GenericNode>();
        s.push(root);
        // root is recorded once here, and its execution fails.
        GraphExecution.executeGraphByOrderingLinks(alg, s, true, null);

        Queue<NodeRestoreVisitor> failed = GraphExecution.restoreExecutedNode();

        // The first "root" comes from execution and the second from the restore.
        assertEquals("[root, root]", visited.toString());
        assertEquals(1, failed.size());
        // The failed queue holds the very restore visitor of root, not a copy.
        assertTrue(failed.peek() == restore);
        // The message of the exception thrown by the restore step is kept on that visitor's error
        // handler.
        assertEquals("step failed", restore.getErrorMessage());
    }
}
