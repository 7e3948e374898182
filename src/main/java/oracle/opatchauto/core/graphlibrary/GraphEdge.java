package oracle.opatchauto.core.graphlibrary;

/**
 * A GraphEdge connects two vertices.
 *
 */
public class GraphEdge extends SimplePosition implements Edge {

    private Vertex _v0; // the start/end vertex
    private Vertex _v1; // the end/start vertex
    /**
     * The three-argument constructor leaves this false. The flag only changes toString.
     */
    private boolean _directed; // is this edge directed

    /**
     * Constructor
     *
     * @param v0 The Vertex
     * @param v1 The Vertex
     * @param key reference associated to the edge
     */
    public GraphEdge(Vertex v0, Vertex v1, Object key) {
        super(key);
        _v0 = v0;
        _v1 = v1;
    }

    /**
     * Constructor
     *
     * @param v0 The Vertex
     * @param v1 The Vertex
     * @param key reference associated to the edge
     * @param directed flag if this is directed (true=directed, false=not
     * directed)
     */
    public GraphEdge(Vertex v0, Vertex v1, Object key, boolean directed) {
        this(v0, v1, key);
        _directed = directed;
    }

    /**
     * One endpoint of this edge
     *
     * @return Vertex The endpoint of this edge
     */
    public Vertex getV0() {
        return _v0;
    }

    /**
     * The other endpoint of this edge
     *
     * @return Vertex The other endpoint of this edge
     */
    public Vertex getV1() {
        return _v1;
    }

    /**
     * Get the other endpoint of this edge
     *
     * @param v The endpoint of this edge
     * @return Vertex The vertex lying opposite the current endpoint
     */
    public Vertex getMate(Vertex v) {
        // The endpoints are compared by identity. A self-loop returns the vertex itself, and a
        // vertex that is not an endpoint gets null.
        return (v == _v0) ? _v1 : ((v == _v1) ? _v0 : null);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(_v0).append(" -- ");
        if (_directed) {
            sb.append('>');
        }
        sb.append(_v1);
        return sb.toString();
    }

    /**
     * Equality compares endpoint keys in order plus the edge key, and ignores the direction flag.
     * So an edge a-b does not equal b-a, and removal by endpoints must pass them in insertion
     * order.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GraphEdge) {
            GraphEdge edge = (GraphEdge) obj;
            if (edge.getV0().getKey().equals(_v0.getKey())
                    && edge.getV1().getKey().equals(_v1.getKey())
                    && edge.getKey().equals(getKey())) {
                return true;
            }
        }
        return false;
    }

}
