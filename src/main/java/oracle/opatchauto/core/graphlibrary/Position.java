/*
 * Contract for an element holding a replaceable key and an attribute table.
 */
package oracle.opatchauto.core.graphlibrary;

public interface Position {

	public Object getKey();

	public void setKey(Object key);

	public Attributes getAttributes();

	public boolean hasAttributes();

}
