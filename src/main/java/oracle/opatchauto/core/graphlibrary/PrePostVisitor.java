package oracle.opatchauto.core.graphlibrary;

/**
 * Callbacks for a depth-first traversal. The traversals poll isDone before entering each vertex,
 * and true stops new vertices from being entered.
 */
public interface PrePostVisitor {

	/**
	 * called before the children of the subject have been visited.
	 * 
	 * @param o
	 * @param filter
	 */
	public void preVisit(Object o, Object filter);

	/**
	 * called in between the children of the subject.
	 */
	public void inVisit(Object o, Object filter);

	/**
	 * called after the children of the subject have been visited.
	 * 
	 * @param o
	 * @param filter
	 */
	public void postVisit(Object o, Object filter);

	/**
	 * @return true if need to stop traversing, false otherwise.
	 */
	public boolean isDone();

}
