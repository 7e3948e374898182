/*
 * Adapts a plain Visitor to run at the in-visit callback, passing its stop request through.
 */
package oracle.opatchauto.core.graphlibrary;

public class InOrder extends PrePostVisitorAdapter {

	private Visitor m_visitor;

	public InOrder(Visitor visitor) {
		m_visitor = visitor;
	}

	public void inVisit(Object o, Object filter) {
		m_visitor.visit(o, filter);
	}

	public boolean isDone() {
		return m_visitor.isDone();
	}

}
