// Stand-in for the OPlan SDK's graph of a configuration: vertices (kept in insertion order) and undirected
// edges between them, as adjacency lists.
package oracle.oplan.sdk.graphlib;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class AdjacencyListGraph<V>
{
    private final List<V> vertices = new ArrayList<V>();

    private final Map<V, List<V>> adjacency = new IdentityHashMap<V, List<V>>();

    public void insertVertex(V vertex)
    {
        if (!adjacency.containsKey(vertex))
        {
            adjacency.put(vertex, new ArrayList<V>());
            vertices.add(vertex);
        }
    }

    public void insertEdge(V from, V to)
    {
        insertVertex(from);
        insertVertex(to);
        adjacency.get(from).add(to);
        adjacency.get(to).add(from);
    }

    public List<V> vertices()
    {
        return vertices;
    }

    public List<V> adjacentVertices(V vertex)
    {
        List<V> adjacent = adjacency.get(vertex);
        return adjacent == null ? new ArrayList<V>() : adjacent;
    }
}
