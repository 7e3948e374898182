/*
 * Adapts a plain Visitor to run after a vertex's children, passing its stop request through.
 */
package oracle.opatchauto.core.graphlibrary;

public class PostOrder extends PrePostVisitorAdapter {

	private Visitor _visitor;

	public PostOrder(Visitor visitor) {
		_visitor = visitor;
	}

	public void postVisit(Object o, Object filter) {
		_visitor.visit(o, filter);
	}

	public boolean isDone() {
		return _visitor.isDone();
	}

}
