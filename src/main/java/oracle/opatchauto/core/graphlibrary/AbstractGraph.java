package oracle.opatchauto.core.graphlibrary;

import java.util.Iterator;

/**
 * A visitor cannot assign a local variable, so each check counts into a one-element array that the
 * anonymous class captures.
 */
public abstract class AbstractGraph implements Graph {
    /**
     * Return true if this graph is connected
     *
     * @return boolean if graph is connected
     */
    @Override
    public boolean isConnected() {

        final int[] count = new int[1];

        Visitor visitor = new Visitor() {

            @Override
            public void visit(Object obj, Object info) {
                count[0]++;
            }

            @Override
            public boolean isDone() {
                return false;
            }
        };
        GraphHelper.breadthFirstTraversal(this, visitor, null);

        // The graph counts as connected only when the traversal reached as many vertices as the
        // graph holds.
        return (count[0] == getNumberOfVertices());
    }

    /**
     * Return true if the directed graph is strongly connected
     *
     * @return boolean if the dir graph is strongly connected
     * @throws UnsupportedOperationException if this graph is not a DAG
     */
    @Override
    public boolean isStronglyConnected() {

        if (!isDirected()) {
            throw new UnsupportedOperationException("only supported in DAG");
        }

        final int[] count = new int[1];

        Vertex start = null;
        for (Iterator it = getVertices(); it.hasNext();) {
            start = (Vertex) it.next();
            // The counter is shared by every start vertex, so it is reset before each traversal.
            count[0] = 0;
            // Trick: use a visitor adapter to handle the postVisit(...)
            PrePostVisitorAdapter visitor = new PrePostVisitorAdapter() {

                @Override
                public void postVisit(Object obj, Object info) {
                    count[0]++;
                }

            };
            GraphHelper.depthFirstTraversal(this, visitor, start);
            // Every vertex must reach all the others, so the first start vertex that falls short
            // ends the check.
            if (count[0] != getNumberOfVertices()) {
                return false;
            }
        }
        // With no vertices the loop never runs, so an empty graph reports true.
        return true;
    }

    /**
     * Return true if this graph is cyclic.
     *
     * @return boolean if the dir graph is cyclic
     * @throws UnsupportedOperationException if this graph is not a DAG
     */
    @Override
    public boolean isCyclic() {

        if (!isDirected()) {
            throw new UnsupportedOperationException("only supported in DAG");
        }
        final int[] count = new int[1];

        Visitor visitor = new Visitor() {

            @Override
            public void visit(Object obj, Object info) {
                count[0]++;
            }

            @Override
            public boolean isDone() {
                return false;
            }
        };
        // only vertices outside any cycle reach in-degree zero and are visited
        GraphHelper.topologicalOrderTraversalIndegree(this, visitor);
        // A shortfall in the visit count means at least one cycle stopped the traversal.
        return count[0] == getNumberOfVertices() ? false : true;
    }
}
