/*
 * Depth-first visitor that keeps the path from a start vertex and stops once a path vertex has an
 * edge back to start.
 */
package oracle.opatchauto.core.graphlibrary;

import java.util.Iterator;
import java.util.LinkedList;

public class LoopFinder extends PrePostVisitorAdapter {
	Vertex _start;
	LinkedList _vertices;
	Graph _g;
	boolean _isDone;

	public LoopFinder(Graph g, Vertex start, LinkedList vertices) {
		_g = g;
		_start = start;
		_vertices = vertices;
	}

	public void preVisit(Object o, Object filter) {
		_vertices.add(o);
		for (Iterator it = _g.getOutgoingVertices((Vertex)o); it.hasNext(); ) {
			Vertex to = (Vertex)it.next();
			if (_start == to) {
				_isDone = true;
				break;
			}
		}
	}

	/**
	 * Backtracking drops a vertex from the path; once a cycle is found, removals stop so the list
	 * keeps it.
	 */
	public void postVisit(Object o, Object filter) {
		if (!_isDone) {
			_vertices.remove(o);
		}
	}

	public boolean isDone() {
		return _isDone;
	}
}
