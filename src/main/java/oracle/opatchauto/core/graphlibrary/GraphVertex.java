/*
 * A vertex whose key and attribute table come from SimplePosition; it adds only a readable text
 * form.
 */
package oracle.opatchauto.core.graphlibrary;

public class GraphVertex extends SimplePosition implements Vertex {

	public GraphVertex(Object key) {
		super(key);
	}

	public String toString() {
		Object key = getKey();
		
		if (key == null)
			return "null";

		if (!key.getClass().isArray()) {
			return key.toString() + " " + getAttributes();
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			// Array keys print without attributes, each element followed by a comma, so key {a, b}
			// gives "(a, b, )".
			Object[] array = (Object[])key;
			for (int i=0;i<array.length;i++) {
				sb.append(array[i]).append(", ");
			}
			sb.append(')');
			return sb.toString();
		}
	}

}
