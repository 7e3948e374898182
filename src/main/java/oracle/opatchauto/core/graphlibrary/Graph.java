package oracle.opatchauto.core.graphlibrary;

import java.util.Iterator;

/**
 * A graph is either directed or undirected for its whole life, as isDirected reports. Here "DAG"
 * means any directed graph, and cycles are allowed, which is why isCyclic exists.
 * attachVertexFrom, attachVertexTo, insertDirectedEdge, isStronglyConnected and isCyclic need a
 * directed graph. attachVertex and insertEdge need an undirected one. On the wrong kind,
 * AbstractGraph and AdjacencyListGraph throw UnsupportedOperationException. In an undirected
 * graph, the incoming and outgoing queries both return every neighbour or touching edge. getVertex
 * and getEdge return the first key match, or null when nothing matches.
 */
public interface Graph {

    /**
     * Insert a vertex to the graph.
     *
     * @param key The element stored.
     * @return Vertex The vertex inserted
     */
    Vertex insertVertex(Object key);

    /**
     * Attach a vertex to the graph. The configuration of the original one is
     * kept. Depends on whether the graph is directed.
     *
     * @param v0 The current vertex
     * @param vertexKey The element stored
     * @param edgeKey The element associated by the edge
     * @return Vertex The vertex inserted
     */
    Vertex attachVertex(Vertex v0, Object vertexKey, Object edgeKey);

    /**
     * <p>
     * Attach a vertex to the graph so that new vertex is pointed by the current
     * one through a new edge. Can only be used in a DAG.</p>
     *
     * @param v The current vertex
     * @param vertexKey The element stored
     * @param edgeKey The element associated by the edge
     * @return Vertex The vertex inserted
     */
    Vertex attachVertexFrom(Vertex v, Object vertexKey, Object edgeKey);

    /**
     * <p>
     * Attach a vertex to the graph so that the current is pointed by the new
     * one through a new edge. Can only be used in a DAG.</p>
     *
     * @param v The current vertex
     * @param vertexKey The element stored
     * @param edgeKey The element associated by the edge
     * @return Vertex The vertex inserted
     */
    Vertex attachVertexTo(Vertex v, Object vertexKey, Object edgeKey);

    /**
     * Insert an (undirected) edge to the graph
     *
     * @param v0
     * @param v1
     * @param key The element associated to the new edge
     * @return Edge The new edge
     */
    Edge insertEdge(Vertex v0, Vertex v1, Object key);

    /**
     * <p>
     * Insert directed edge to the graph so that the v0 points v1. Can only be
     * used in a DAG.</p>
     *
     * @param v0
     * @param v1
     * @param key The element associated to the new edge
     * @return Edge The new edge
     */
    Edge insertDirectedEdge(Vertex v0, Vertex v1, Object key);

    /**
     * Remove a vertex from the graph
     *
     * @param v The vertex to be removed
     * @return Object The element corresponding to the vertex
     */
    Object removeVertex(Vertex v);

    /**
     * Remove an edge from the graph
     *
     * @param e The edge to be removed
     * @return Object The element corresponding to the edge
     */
    Object removeEdge(Edge e);

    /**
     * <p>
     * Obtain an iterator that iterates all in-coming edges of the specified
     * vertex</p>
     * <p>
     * This method should be only used for the directed graph. The iterator
     * returned by this method still contains the edges that go away from the
     * vertex</p>
     *
     * @param v
     * @return Iterator
     */
    Iterator getIncomingEdges(Vertex v);

    /**
     * <p>
     * Obtain an iterator that iterates all out-going edges of the specified
     * vertex</p>
     * <p>
     * This method should be only used for the directed graph. The iterator
     * returned by this method still contains the edges that go in the vertex</p>
     *
     * @param v
     * @return Iterator
     */
    Iterator getOutgoingEdges(Vertex v);

    /**
     * <p>
     * Obtain an iterator that iterates all in-coming vertices of this
     * vertex.</p>
     * <p>
     * This method should be only used for the directed graph. The iterator
     * returned by this method still contains the vertices that this vertex goes
     * away.</p>
     *
     * @param v
     * @return Iterator
     */
    public Iterator getIncomingVertices(Vertex v);

    /**
     * <p>
     * Obtain an iterator that iterates all out-going vertices of this
     * vertex.</p>
     * <p>
     * This method should be only used for the directed graph. The iterator
     * returned by this method still contains the vertices that go away this
     * vertex.</p>
     *
     * @param v
     * @return Iterator
     */
    public Iterator getOutgoingVertices(Vertex v);

    /**
     * Return the total number of edges
     *
     * @return int
     */
    public int getNumberOfEdges();

    /**
     * Return the total number of vertices
     *
     * @return int
     */
    public int getNumberOfVertices();

    /**
     * Obtain an iteration of all vertices
     *
     * @return Iterator
     */
    public Iterator getVertices();

    /**
     * Obtain an iteration of all edge
     *
     * @return Iterator
     */
    public Iterator getEdges();

    /**
     * Return the vertex with the key object
     *
     * @return Vertex
     */
    public Vertex getVertex(Object key);

    /**
     * Return the edge with the key object
     *
     * @return Edge
     */
    public Edge getEdge(Object key);

    /**
     * Return true if this graph is directed
     *
     * @return boolean
     */
    public boolean isDirected();

    /**
     * Return true if this graph is connected
     *
     * @return boolean
     */
    public boolean isConnected();

    /**
     * Return true if this directed graph is strongly connected.
     *
     * @return boolean
     */
    public boolean isStronglyConnected();

    /**
     * Return true if this graph is cyclic
     *
     * @return boolean
     */
    public boolean isCyclic();

}
