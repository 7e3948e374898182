package oracle.opatchauto.core.graphlibrary;

/**
 * Visitor pattern.
 * 
 * It visits a subject without knowing the subject's class information.
 * <br>
 * <br>
 * typical use with iterator:
 * <br>
 * <br>
 * for (Iterator it = tree.getPositions(); it.hasNext(); ) {
 * <br>
 *    Position p = it.next();
 * <br>
 *    visitor.visit(p, null);
 * <br>
 * }
 * <br>
 * <br>
 * typical use with source:
 * <br>
 * <br>
 * convert code like the following
 * <br>
 * <br>
 * for (i=0; i<n; i++) {
 * <br>
 *    doSomething(i);
 * <br>
 * }
 * <br>
 * <br>
 * to
 * <br>
 * <br>
 * AnonymousVisitor.visit(Object o, Object filter);
 * <br>
 * {
 * <br>
 *    doSomething((Integer)filter);
 * <br>
 * }
 * <br>
 * <br>
 * Visitor visitor = new AnonymousVisitor();
 * <br>
 * for (i=0; i<n; i++) {
 * <br>
 *    visitor.visit(null, i);
 * <br>
 * }
 */
public interface Visitor {

	/**
	 * @param o      position
	 * @param filter filter
	 */
	public void visit(java.lang.Object o, Object filter);

	/**
	 * @return true if the traversal has to stop.
	 */
	public boolean isDone();

}
