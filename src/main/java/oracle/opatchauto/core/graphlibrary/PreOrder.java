/*
 * Adapts a plain Visitor to run before a vertex's children, passing its stop request through.
 */
package oracle.opatchauto.core.graphlibrary;

public class PreOrder extends PrePostVisitorAdapter {

	private Visitor _visitor;

	public PreOrder(Visitor visitor) {
		_visitor = visitor;
	}

	public void preVisit(Object o, Object filter) {
		_visitor.visit(o, filter);
	}

	public boolean isDone() {
		return _visitor.isDone();
	}

}
