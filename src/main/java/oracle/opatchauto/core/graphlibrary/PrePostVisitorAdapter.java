/*
 * No-op PrePostVisitor that never stops; subclasses override only the callbacks they need.
 */
package oracle.opatchauto.core.graphlibrary;

public class PrePostVisitorAdapter implements PrePostVisitor {

	public void preVisit(Object o, Object filter) {
	}

	public void inVisit(Object o, Object filter) {
	}

	public void postVisit(Object o, Object filter) {
	}

	public boolean isDone() {
		return false;
	}

}
