package oracle.opatchauto.core.graphlibrary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class GraphHelper {

	/**
	 * Attribute key for a vertex's visit state; every traversal here resets it on the vertices it
	 * covers, so two traversals must not run over the same graph at once.
	 */
	protected final static String COLOR_ATTR = "color";

	/**
	 * Visit states by index: 0 not reached yet, 1 reached but not finished, 2 finished. Traversals
	 * only enqueue or descend into vertices still in state 0.
	 */
	protected final static String[] VISIT_COLORS = {"W", "G", "B"};

	/**
	 * Attribute key for an int[1] counter, which lets the count be changed in place through the
	 * stored array.
	 */
	protected final static String IN_DEGREE = "inDegree";

	/**
	 * Breadth first traversal. By default, the traversal starts at the first position of the graph.
	 *
	 * @param g       the subject graph
	 * @param visitor the visitor that is called while traversing
	 * @param start   the start vertex, null to start from the first vertex in the graph
	 */
	public static void breadthFirstTraversal(Graph g, Visitor visitor, Vertex start) {
		// initialize
		for (Iterator it = g.getVertices(); it.hasNext(); ) {
			Vertex v = (Vertex) it.next();
			// With no start given, the first vertex the iterator yields becomes the start.
			if (start == null) {
				start = v;
			}
			v.getAttributes().setAttribute(COLOR_ATTR, VISIT_COLORS[0]);
		}

		// Only an empty graph with no start gets here.
		if (start == null) {
			return;
		}
		LinkedList queue = new LinkedList();
		int depth = 0;

		queue.addLast(start);
		// Marked when queued, not when dequeued, so a vertex reached along several edges is queued
		// only once.
		start.getAttributes().setAttribute(COLOR_ATTR, VISIT_COLORS[1]);
		// Only vertices reachable from start are visited. isDone is checked before each dequeue,
		// so the visitor can stop early.
		while (!queue.isEmpty() && !visitor.isDone()) {
			Vertex v = (Vertex) queue.removeFirst();
			visitor.visit(v, null);

			for (Iterator it = g.getOutgoingVertices(v); it.hasNext(); ) {
				Vertex to = (Vertex) it.next();
				String color = (String) to.getAttributes().getAttribute(COLOR_ATTR);
				if (VISIT_COLORS[0].equals(color)) {
					depth++;
					to.getAttributes().setAttribute(COLOR_ATTR, VISIT_COLORS[1]);
					queue.addLast(to);
				}
			}

			v.getAttributes().setAttribute(COLOR_ATTR, VISIT_COLORS[2]);
		}
	}

	/**
	 * Depth first traveral. By default, the traversal starts at the first position of the graph.
	 * If a position is unreachable from the first position, we choose another as the start point.
	 *
	 * @param g       the subject graph
	 * @param visitor the visitor that is called while traversing
	 * @param start   the start vertex, null to start from any vertex in the graph
	 */
	public static void depthFirstTraversal(Graph g, PrePostVisitor visitor, Vertex start) {
		// initialize
		for (Iterator it = g.getVertices(); it.hasNext(); ) {
			Vertex v = (Vertex) it.next();
			v.getAttributes().setAttribute(COLOR_ATTR, VISIT_COLORS[0]);
		}

		int time = 0;
		// With no start, each vertex still unreached after the earlier trees roots a new tree, so
		// every vertex is visited.
		if (start == null) {
			for (Iterator it = g.getVertices(); it.hasNext(); ) {
				Vertex v = (Vertex) it.next();
				Object color = v.getAttributes().getAttribute(COLOR_ATTR);
				if (VISIT_COLORS[0].equals(color)) {
					depthFirstTraversalVisit(g, visitor, v, time);
				}
			}
		} else {
			// With a start, only vertices reachable from it are visited.
			depthFirstTraversalVisit(g, visitor, start, time);
		}
	}

	/**
	 * @param g       graph
	 * @param visitor visitor
	 * @param v       start vertex
	 * @param time    current time
	 */
	private static void depthFirstTraversalVisit(Graph g, PrePostVisitor visitor, Vertex v, int time) {
		// Recursion depth grows with the length of the discovery path.
		if (visitor.isDone()) {
			return;
		}

		Attributes attrs = v.getAttributes();
		attrs.setAttribute(COLOR_ATTR, VISIT_COLORS[1]);
		visitor.preVisit(v, null);

		time++;
		for (Iterator it = g.getOutgoingVertices(v); it.hasNext(); ) {
			Vertex to = (Vertex) it.next();
			Object color = to.getAttributes().getAttribute(COLOR_ATTR);
			if (VISIT_COLORS[0].equals(color)) {
				depthFirstTraversalVisit(g, visitor, to, time);
			}
		}

		attrs.setAttribute(COLOR_ATTR, VISIT_COLORS[2]);
		time++;
		visitor.postVisit(v, null);
	}

	/**
	 * @param g     graph
	 * @param start start vertex
	 * @return vertices in topological order
	 */
	public static LinkedList getTopologicalSort(Graph g, Vertex start) {
		// A vertex finishes only after everything reachable from it, so prepending on finish puts
		// it ahead of them. For edges a->b->c, c, b and a finish in that order, giving [a, b, c].
		final LinkedList ts = new LinkedList();
		PrePostVisitorAdapter visitor = new PrePostVisitorAdapter() {
			@Override
			public void postVisit(Object o, Object filter) {
				ts.addFirst(o);
			}
		};

		/**
		 * this might be different from results calculated by indegrees if
		 * there are cycles in the graph.
		 * the results are the same if the subject graph are acyclic.
		 *
		 * Note: the result is correct if all of the following statements are true:
		 * 1. there is no cycle on the vertices in topological order.
		 * 2. the subject graph is usually ONLY a subset of a relative graph,
		 * thus, these topological order should be put to the before/after
		 * of the topological orders calculated for the whole graph.
		 */
		depthFirstTraversal(g, visitor, start);

		return ts;

	}

	/**
	 * topological order traversal.
	 * not thread safe.
	 * the method takes 2 passes over the whole graph:
	 * 1st pass: initialize the indegree of all the vertices in the graph;
	 * 2nd pass: do the traversal.
	 *
	 * @param g       the subject graph
	 * @param visitor the visitor that is called while traversing
	 */
	static void topologicalOrderTraversalIndegree(Graph g, Visitor visitor) {
		// initialize indegrees for Vertices
		for (Iterator it = g.getEdges(); it.hasNext(); ) {
			Edge edge = (Edge) it.next();
			Vertex to = edge.getV1();
			Attributes attrs = to.getAttributes();
			// Each edge adds one to the counter of its V1 end. A vertex seen for the first time
			// starts from a zero counter.
			int[] inDegree = (int[]) (attrs.getAttribute(IN_DEGREE, new int[] {0}));
			inDegree[0]++;
			attrs.setAttribute(IN_DEGREE, inDegree);
		}

		LinkedList queue = new LinkedList();
		for (Iterator it = g.getVertices(); it.hasNext(); ) {
			Vertex v = (Vertex) it.next();
			Attributes attrs = v.getAttributes();
			int[] inDegree = (int[]) (attrs.getAttribute(IN_DEGREE));
			// No counter means no incoming edge, so the vertex is a source and seeds the queue.
			if (inDegree == null || inDegree[0] == 0) {
				queue.addLast(v);
			}
		}

		// A vertex is queued only when its count reaches zero. Vertices on a cycle, and those
		// reachable only through one, are never visited.
		while (!queue.isEmpty() && !visitor.isDone()) {
			Vertex v = (Vertex) queue.removeFirst();
			visitor.visit(v, null);

			for (Iterator it = g.getOutgoingVertices(v); it.hasNext(); ) {
				Vertex to = (Vertex) it.next();
				Attributes attrs = to.getAttributes();
				int[] inDegree = (int[]) (attrs.getAttribute(IN_DEGREE));
				inDegree[0]--;
				attrs.setAttribute(IN_DEGREE, inDegree);
				if (inDegree[0] == 0) {
					queue.addLast(to);
				}
			}
		}
	}

	/**
	 * topological order traversal USING DFS.
	 * works correctly on directed acyclic graph.
	 * safe to call depthFirstTraversal() for unreachable vertices.
	 *
	 * @param g       the subject graph
	 * @param visitor the visitor that is called while traversing
	 */
	public static void topologicalOrderTraversalDFS(Graph g, Visitor visitor) {
		// A null start covers every vertex, including those unreachable from the first one.
		LinkedList ts = getTopologicalSort(g, null);
		for (Iterator it = ts.iterator(); it.hasNext(); ) {
			Vertex v = (Vertex) it.next();
			visitor.visit(v, null);
		}
	}

	/**
	 * @param in input graph; only support AdjacencyListGraph
	 * @return the transposed graph
	 */
	public static Graph transpose(final Graph in) {
		// An undirected graph is its own transpose, so the same instance comes back.
		if (!in.isDirected()) {
			return in;
		}
		if (in instanceof AdjacencyListGraph) {
			Graph out = new AdjacencyListGraph(true);
			HashMap vertexMap = new HashMap();
			for (Iterator it = in.getVertices(); it.hasNext(); ) {
				Vertex v = (Vertex) it.next();
				// Maps each input vertex to its copy in the output graph; the copy keeps the key.
				vertexMap.put(v, out.insertVertex(v.getKey()));
			}
			for (Iterator it = in.getEdges(); it.hasNext(); ) {
				Edge e = (Edge) it.next();
				Vertex v0 = (Vertex) vertexMap.get(e.getV0());
				// Edge ends that the vertex iteration did not yield still get a copy.
				if (v0 == null) {
					v0 = out.insertVertex(e.getV0().getKey());
					vertexMap.put(e.getV0(), v0);
				}

				Vertex v1 = (Vertex) vertexMap.get(e.getV1());
				if (v1 == null) {
					v1 = out.insertVertex(e.getV1().getKey());
					vertexMap.put(e.getV1(), v1);
				}

				// Reversed direction: the copy of V1 becomes the source. The edge key is kept.
				out.insertDirectedEdge(v1, v0, e.getKey());
			}
			vertexMap.clear();

			return out;
		} else {
			throw new UnsupportedOperationException("only support AdjacencyListGraph");
		}
	}

	/**
	 * get cyclic vertices from start vertex.
	 *
	 * @param g     graph
	 * @param start start vertex key
	 * @return list of vertices in cycle; empty if the start vertex is not in the graph
	 */
	public static LinkedList getCyclicVertices(Graph g, String start) {
		Vertex v = g.getVertex(start);
		if (v == null) {
			return new LinkedList();
		} else {
			return getCyclicVertices(g, v);
		}
	}

	/**
	 * Resets every visit state, then searches depth-first from start only. The result is one path
	 * from start back to itself, empty if none is found.
	 */
	public static LinkedList getCyclicVertices(Graph g, Vertex start) {
		for (Iterator it = g.getVertices(); it.hasNext(); ) {
			Vertex v = (Vertex) it.next();
			v.getAttributes().setAttribute(COLOR_ATTR, VISIT_COLORS[0]);
		}

		LinkedList ts = new LinkedList();
		LoopFinder visitor = new LoopFinder(g, start, ts);
		depthFirstTraversalVisit(g, visitor, start);
		return ts;
	}

	/**
	 * Finds ONLY ONE group of vertices in a graph.
	 *
	 * @param g graph
	 * @return list of vertices in one cycle; empty if no loop can be found
	 */
	public static LinkedList getCyclicVertices(final Graph g) {
		LinkedList cyclicVertices = new LinkedList();

		// Tries each vertex in turn as a start, resetting visit state before each try. Stops at
		// the first start that yields a cycle.
		for (Iterator it = g.getVertices(); it.hasNext(); ) {
			for (Iterator iter = g.getVertices(); iter.hasNext(); ) {
				Vertex v = (Vertex) iter.next();
				v.getAttributes().setAttribute(COLOR_ATTR, VISIT_COLORS[0]);
			}

			Vertex start = (Vertex) it.next();
			LoopFinder visitor = new LoopFinder(g, start, cyclicVertices);
			depthFirstTraversalVisit(g, visitor, start);

			if (cyclicVertices.size() > 0) {
				break;
			}
		}
		return cyclicVertices;
	}


	////////////////////////////////////////////////////////////////////////////
	/// private methods

	private static void depthFirstTraversalVisit(Graph g, PrePostVisitor visitor, Vertex v) {
		// Once isDone turns true no new vertex is entered, but open frames still finish and call
		// postVisit. LoopFinder relies on this to keep its path.
		if (visitor.isDone()) {
			return;
		}

		Attributes attrs = v.getAttributes();
		attrs.setAttribute(COLOR_ATTR, VISIT_COLORS[1]);
		visitor.preVisit(v, null);

		for (Iterator it = g.getOutgoingVertices(v); it.hasNext(); ) {
			Vertex to = (Vertex) it.next();
			Object color = to.getAttributes().getAttribute(COLOR_ATTR);
			if (VISIT_COLORS[0].equals(color)) {
				depthFirstTraversalVisit(g, visitor, to);
			}
		}

		attrs.setAttribute(COLOR_ATTR, VISIT_COLORS[2]);
		visitor.postVisit(v, null);
	}
}
