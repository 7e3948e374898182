/*
 * Builds small graphs by hand and checks three things: cycle detection on a directed graph, that a
 * transpose keeps isolated vertices and reverses edges, and that cloning an attribute table keeps
 * its key comparator.
 */
package oracle.opatchauto.core.graphlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The graph library: the cyclic check, the transposed graph and the copy of an attribute table.
 */
public class GraphLibraryTest
{
    @Test
    public void isCyclicOnlyWhenTheGraphHasACycle()
    {
        AdjacencyListGraph g = new AdjacencyListGraph(true);
        Vertex a = g.insertVertex("a");
        Vertex b = g.insertVertex("b");
        Vertex c = g.insertVertex("c");
        // a→b→c is a plain chain, so there is no cycle yet; the edge c→b added below closes the
        // loop b→c→b.
        g.insertDirectedEdge(a, b, "a-b");
        g.insertDirectedEdge(b, c, "b-c");
        assertFalse(g.isCyclic());

        g.insertDirectedEdge(c, b, "c-b");
        assertTrue(g.isCyclic());
    }

    @Test
    public void transposeKeepsVerticesWithoutEdges()
    {
        AdjacencyListGraph g = new AdjacencyListGraph(true);
        Vertex a = g.insertVertex("a");
        Vertex b = g.insertVertex("b");
        g.insertVertex("alone");
        g.insertDirectedEdge(a, b, "a-b");

        Graph t = GraphHelper.transpose(g);

        assertEquals(3, t.getNumberOfVertices());
        assertTrue(t.getVertex("alone") != null);
        // The only edge a→b is reversed, so b's sole outgoing neighbour in the transpose is a.
        assertEquals("a", ((Vertex) t.getOutgoingVertices(t.getVertex("b")).next()).getKey());
    }

    @Test
    public void cloneLooksKeysUpWithTheComparatorOfTheTable()
    {
        ArrayTable table = new ArrayTable(String.CASE_INSENSITIVE_ORDER);
        table.put("Key", "value");

        ArrayTable copy = (ArrayTable) table.clone();

        // "KEY" finds the entry stored as "Key" only if the copy still compares keys
        // case-insensitively.
        assertEquals("value", copy.get("KEY"));
    }
}
