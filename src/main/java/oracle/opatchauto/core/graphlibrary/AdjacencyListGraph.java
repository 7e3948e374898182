package oracle.opatchauto.core.graphlibrary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Vertices are the keys of an identity map, so two vertices with equal keys stay distinct. A null
 * list means the vertex has no successors. Edges live in a separate list, and every change must
 * update both structures.
 */
public class AdjacencyListGraph extends AbstractGraph {
    private boolean _isDirected; // true if this graph is a directed graph

    // the adjacency map: each vertex maps to the list of its successors
    protected IdentityHashMap _adjacencyMap;

    // store the edges
    private LinkedList _edges;

    /**
     * Constructor. Set the graph to be directed or not.
     *
     * @param isDirected do we direct the graph
     */
    public AdjacencyListGraph(boolean isDirected) {
        _isDirected = isDirected;
        _adjacencyMap = new IdentityHashMap();
        _edges = new LinkedList();
    }

    /**
     * Insert a vertex into the graph
     *
     * @param key the element assigned to the vertex
     * @return Vertex the vertex inserted
     */
    public Vertex insertVertex(Object key) {

        Vertex v = null;
        // A GraphVertex passed as the key is inserted as is. Any other key is wrapped in a new
        // vertex on every call, so inserting the same plain key twice gives two vertices.
        if (key instanceof GraphVertex) {
            v = (GraphVertex) key;
        } else {
            v = new GraphVertex(key);
        }
        // Only absent vertices are added, so re-inserting a vertex keeps its successor list.
        if (!_adjacencyMap.containsKey(v)) {
            _adjacencyMap.put(v, null);
        }
        return v;
    }

    /**
     * Attach a new vertex to v0 through a new undirected edge. Not supported
     * in DAG. Returns null if v0 is not part of this graph.
     *
     * @param v0 the referred vertex
     * @param vertexKey the element associated to the attached (new) vertex
     * @param edgeKey the element associated to the new edge
     * @return Vertex the attached vertex
     */
    public Vertex attachVertex(Vertex v0, Object vertexKey, Object edgeKey) {

        if (isDirected()) {

            throw new UnsupportedOperationException("not supported in DAG");

        }

        if (!_adjacencyMap.containsKey(v0)) {

            return null;
        }

        LinkedList l = (LinkedList) _adjacencyMap.get(v0);
        if (l == null) {
            l = new LinkedList();
            _adjacencyMap.put(v0, l);
        }
        Vertex v1 = new GraphVertex(vertexKey);
        l.addLast(v1);
        // The new vertex gets v0 as its only neighbour, so the undirected adjacency is recorded in
        // both directions.
        l = new LinkedList();
        l.addLast(v0);
        _adjacencyMap.put(v1, l);

        Edge e = new GraphEdge(v0, v1, edgeKey);
        _edges.addLast(e);

        return v1;
    }

    /**
     * Force to attach a vertex as the successor of current vertex. Only work on
     * DAG.
     */
    @Override
    public Vertex attachVertexFrom(Vertex origin, Object vertexKey,
            Object edgeKey) {
        if (!isDirected()) {
            throw new UnsupportedOperationException("only supported in DAG");
        }
        // An origin not yet in the graph is added here, with the new vertex as its only successor.
        LinkedList l = (LinkedList) _adjacencyMap.get(origin);
        if (l == null) {
            l = new LinkedList();
            _adjacencyMap.put(origin, l);
        }
        GraphVertex dest = new GraphVertex(vertexKey);
        l.addLast(dest);
        _adjacencyMap.put(dest, null);

        Edge e = new GraphEdge(origin, dest, edgeKey, true);
        _edges.addLast(e);

        return dest;
    }

    /**
     * Force to attach a vertex as the predecessor of current vertex. Only work
     * on DAG.
     */
    @Override
    public Vertex attachVertexTo(Vertex dest, Object vertexKey, Object edgeKey) {
        if (!isDirected()) {
            throw new UnsupportedOperationException("only supported in DAG");
        }
        Vertex origin = new GraphVertex(vertexKey);
        LinkedList l = new LinkedList();
        l.addLast(dest);
        // The new origin's only successor is dest. The entry for dest is left unchanged.
        _adjacencyMap.put(origin, l);

        Edge e = new GraphEdge(origin, dest, edgeKey, true);
        _edges.addLast(e);

        return origin;
    }

    /**
     * Insert a (undirected) edge into the graph
     *
     * @param v0
     * @param v1
     * @param key the element associated with the edge
     * @return Edge the new edge
     */
    public Edge insertEdge(Vertex v0, Vertex v1, Object key) {
        if (isDirected()) {
            throw new UnsupportedOperationException("not supported in DAG");
        }
        // Each endpoint is appended to the other's list, and missing endpoints are added.
        // Repeating the call adds duplicate entries and a second edge.
        LinkedList l = (LinkedList) _adjacencyMap.get(v0);
        if (l == null) {
            l = new LinkedList();
            _adjacencyMap.put(v0, l);
        }
        l.addLast(v1);
        l = (LinkedList) _adjacencyMap.get(v1);
        if (l == null) {
            l = new LinkedList();
            _adjacencyMap.put(v1, l);
        }
        l.addLast(v0);

        // build the topology
        Edge e = new GraphEdge(v0, v1, key, false);
        _edges.addLast(e);

        return e;

    }

    /**
     * Insert a directed edge into the graph. Can be only used in DAG.
     *
     * @param origin
     * @param dest
     * @param key
     * @return Edge the new edge
     */
    public Edge insertDirectedEdge(Vertex origin, Vertex dest, Object key) {
        if (!isDirected()) {
            throw new UnsupportedOperationException("only supported in DAG");
        }

        LinkedList l = (LinkedList) _adjacencyMap.get(origin);
        if (l == null) {
            l = new LinkedList();
            _adjacencyMap.put(origin, l);
        }
        l.addLast(dest);

        // build the topology
        Edge e = null;
        // A GraphEdge passed as the key is stored itself. The adjacency list is still built from
        // origin and dest, so its endpoints should match them.
        if (key instanceof GraphEdge) {
            e = (GraphEdge) key;
        } else {
            e = new GraphEdge(origin, dest, key, true);
        }
        _edges.addLast(e);
        return e;
    }

    /**
     * Removes this vertex from the adjacency map.
     *
     * @return Object associated to the corresponding vertex removed
     */
    public Object removeVertex(Vertex v) {

        if (!_adjacencyMap.containsKey(v)) {
            return null;
        }

        // The vertex's own successor list goes with its map entry. The loop below clears every
        // reference to it from other lists and from the edge list.
        _adjacencyMap.remove(v);

        // rebuild edge topology
        LinkedList newList = new LinkedList();
        for (Iterator it = _edges.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            if (isDirected()) {
                if (e.getV1() == v) {
                    // The edge enters the removed vertex, so the vertex is dropped from the
                    // origin's successor list. Edges leaving it are simply not kept.
                    LinkedList l = (LinkedList) _adjacencyMap.get(e.getV0());
                    l.remove(v);
                } else if (e.getV0() != v) {
                    newList.addLast(e);
                }
            } else {
                // getMate returns null for edges that do not touch the removed vertex, and only
                // those edges are kept.
                Vertex m = e.getMate(v);
                if (m != null) {
                    LinkedList l = (LinkedList) _adjacencyMap.get(m);
                    l.remove(v);
                } else {
                    newList.addLast(e);
                }
            }
        }
        // The rebuilt list replaces the old one, without any edge that touched the removed vertex.
        _edges = null;
        _edges = newList;
        return v.getKey();
    }

    /**
     * Remove the specified edge. If this graph is undirected, the reverse
     * adjacency is removed as well.
     *
     * @param e the edge to be removed
     * @return Object the element corresponding to the edge
     */
    public Object removeEdge(Edge e) {

        // List removal uses GraphEdge.equals, so a different edge object with the same endpoint
        // keys and edge key matches. Only the first match and the first adjacency entry are
        // removed.
        if (!_edges.remove(e)) {
            return null;
        }

        LinkedList l;
        l = (LinkedList) _adjacencyMap.get(e.getV0());
        l.remove(e.getV1());

        if (!isDirected()) {
            l = (LinkedList) _adjacencyMap.get(e.getV1());
            l.remove(e.getV0());
        }

        return e.getKey();

    }

    /**
     * Remove the edge matching the given endpoints and key.
     *
     * @param origin the start vertex
     * @param dest the mate
     * @param key the element for the edge
     * @return Object the element corresponding to the removed edge
     */
    public Object removeEdge(Vertex origin, Vertex dest, Object key) {

        // This edge exists only to match by equals. The map lookups below use the passed origin
        // and dest, so these must be the vertex objects held in the graph.
        Edge e = new GraphEdge(origin, dest, key);
        if (!_edges.remove(e)) {
            return null;
        }

        LinkedList l;
        l = (LinkedList) _adjacencyMap.get(e.getV0());
        l.remove(e.getV1());

        if (!isDirected()) {
            l = (LinkedList) _adjacencyMap.get(e.getV1());
            l.remove(e.getV0());
        }

        return e.getKey();
    }

    /**
     * <p>
     * Obtain an iterator that iterates all in-coming edges of the specified
     * vertex.</p>
     * <p>
     * For the undirected graph, all edges touching the vertex are
     * returned.</p>
     *
     * @param v
     * @return Iterator
     */
    public Iterator getIncomingEdges(Vertex v) {
        // Each call scans the whole edge list and returns a fresh collection.
        Collection col = new ArrayList();
        Edge e;
        for (Iterator it = getEdges(); it.hasNext();) {
            e = (Edge) it.next();
            if (isDirected()) {
                if (e.getV1() == v) {
                    col.add(e);
                }
            } else if (e.getV0() == v || e.getV1() == v) {
                col.add(e);
            }
        }
        return col.iterator();
    }

    /**
     * <p>
     * Obtain an iterator that iterates all out-going edges of the specified
     * vertex.</p>
     * <p>
     * For the undirected graph, all edges touching the vertex are
     * returned.</p>
     *
     * @param v
     * @return Iterator
     */
    public Iterator getOutgoingEdges(Vertex v) {
        Collection col = new ArrayList();
        Edge e;
        for (Iterator it = getEdges(); it.hasNext();) {
            e = (Edge) it.next();
            if (isDirected()) {
                if (e.getV0() == v) {
                    col.add(e);
                }
            } else if (e.getV0() == v || e.getV1() == v) {
                col.add(e);
            }
        }
        return col.iterator();
    }

    /**
     * <p>
     * Obtain an iterator that iterates all in-coming vertices of this
     * vertex.</p>
     * <p>
     * For the undirected graph, the adjacent vertices are returned.</p>
     *
     * @param v
     * @return Iterator
     */
    public Iterator getIncomingVertices(Vertex v) {

        if (!isDirected()) {
            return getOutgoingVertices(v);
        }

        List col = new ArrayList();
        for (Iterator it = _edges.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            // One entry is added per edge, so parallel edges give repeated vertices.
            if (e.getV1() == v) {
                col.add(e.getV0());
            }
        }
        return col.iterator();
    }

    public List getIncomingVertexList(Vertex v) {

        if (!isDirected()) {
            return getOutgoingVertexList(v);
        }

        List col = new ArrayList();
        for (Iterator it = _edges.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            if (e.getV1() == v) {
                col.add(e.getV0());
            }
        }
        return col;
    }

    /**
     * <p>
     * Obtain an iterator that iterates all out-going vertices of this
     * vertex.</p>
     * <p>
     * For the undirected graph, the adjacent vertices are returned.</p>
     *
     * @param v
     * @return Iterator
     */
    public Iterator getOutgoingVertices(Vertex v) {
        LinkedList l = (LinkedList) _adjacencyMap.get(v);
        // The iterator walks the stored successor list itself, not a copy.
        return (l == null) ? EmptyIterator.getInstance() : l.iterator();
    }

    public List getOutgoingVertexList(Vertex v) {
        LinkedList l = (LinkedList) _adjacencyMap.get(v);
        // When a list exists, it is returned as stored, so changes to it change the graph.
        // Otherwise a fresh empty list is returned, and changes to it are lost.
        return (l == null) ? new LinkedList() : l;
    }

    /**
     * Return the total number of edges
     *
     * @return int total number of edges
     */
    public int getNumberOfEdges() {
        return _edges.size();
    }

    /**
     * Return the total number of vertices
     *
     * @return int total number of vertices
     */
    public int getNumberOfVertices() {
        // This count includes vertices that have no edges.
        return _adjacencyMap.size();
    }

    /**
     * Return the vertex with the key object
     */
    public Vertex getVertex(Object key) {
        for (Iterator it = getVertices(); it.hasNext();) {
            Vertex v = (Vertex) it.next();
            // This is a linear scan by equals. If several vertices share a key, the first in the
            // identity map's unspecified order is returned.
            if (v.getKey().equals(key)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Return the edge with the key object
     */
    public Edge getEdge(Object key) {
        for (Iterator it = getEdges(); it.hasNext();) {
            Edge e = (Edge) it.next();
            if (e.getKey().equals(key)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Obtain an iteration of all vertices
     *
     * @return Iterator
     */
    public Iterator getVertices() {
        // The iterator runs over the live key set.
        return _adjacencyMap.keySet().iterator();
    }

    /**
     * Return a vertexSet of this graph
     *
     * @return Set
     */
    public Set getVertexSet() {
        // This is the live key set of the map, not a copy.
        return _adjacencyMap.keySet();
    }

    /**
     * Obtain an iteration of all edges
     *
     * @return Iterator
     */
    public Iterator getEdges() {
        return _edges.iterator();
    }

    /**
     * True if this graph is directed
     *
     * @return boolean this graph is directed or not
     */
    public boolean isDirected() {
        return _isDirected;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (Iterator it = getVertices(); it.hasNext();) {
            Vertex v = (Vertex) it.next();
            LinkedList l = (LinkedList) _adjacencyMap.get(v);
            sb.append("\t").append(v).append(" = {");
            Iterator it2;
            // A vertex with no successors has a null list, which is printed as <NULL>.
            if (l == null) {
                sb.append("<NULL>");
            } else {
                for (it2 = l.iterator(); it2.hasNext();) {
                    sb.append(it2.next()).append(", ");
                }
            }
            sb.append("}\n");
        }
        return sb.toString();
    }
}
