package oracle.opatchauto.core.graphlibrary;

/**
 * The int constants give an edge's direction relative to a vertex: 0 for undirected, 1 entering, 2
 * leaving. In a directed edge, getV0 is the origin and getV1 the destination.
 */
public interface Edge extends Position {

    /**
     * 1 indicates Directed Graph and GraphEdge goes into the vertex only.
     */
    int IN = 1;

    /**
     * 2 indicates Directed Graph and GraphEdge goes out of the vertex only.
     */
    int OUT = 2;

    /**
     * 0 indicates Not-Directed Graph and GraphEdge goes both directions.
     */
    int UNDIR = 0;

    /**
     * Obtain one endpoint of this undirected edge, or the start vertex of this
     * directed edge
     *
     * @return Vertex
     */
    Vertex getV0();

    /**
     * Obtain one endpoint of this undirected edge, or the end vertex of this
     * directed edge
     *
     * @return Vertex
     */
    Vertex getV1();

    /**
     * Obtains the vertex lying at the other end of this directed/undirected
     * edge. Returns null if the specified vertex does not have a mate.
     *
     * @param vertex
     * @return Vertex
     */
    Vertex getMate(Vertex vertex);

}
