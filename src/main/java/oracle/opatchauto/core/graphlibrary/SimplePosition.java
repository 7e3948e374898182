/*
 * Basic position that stores a key and builds its attribute table on first request.
 */
package oracle.opatchauto.core.graphlibrary;

public class SimplePosition implements Position {

	private Object _key;

	private Attributes _attrs;

	public SimplePosition() {
	}

	public SimplePosition(Object key) {
		_key = key;
	}

	public Object getKey() {
		return _key;
	}

	public void setKey(Object key) {
		_key = key;
	}

	/**
	 * The table is built lazily, so hasAttributes stays false until the first getAttributes call.
	 */
	public Attributes getAttributes() {
		if (_attrs == null) {
			_attrs = new ArrayTableAttributes();
		}
		return _attrs;
	}

	public boolean hasAttributes() {
		return (_attrs != null);
	}

}
