/*
 * Implements Attributes over an ArrayTable created with the default boundary on the first
 * setAttribute, so until then no table exists and reads return null, the default, zero or an empty
 * array.
 */
package oracle.opatchauto.core.graphlibrary;

/**
 * The attributes class used fast in the context of a limited number of keys.
 * This class indeed is a wrapper of ArrayTable.
 */
public class ArrayTableAttributes implements Attributes {

    private ArrayTable _attributes;

    /**
     * Shared zero-length result for getKeys and getValues while no table has been created.
     */
    private static final Object[] EMPTY = new Object[0];

    public Object getAttribute(Object key) {
        return (_attributes == null) ? null : _attributes.get(key);
    }

    /**
     * A key stored with a null value also yields defaultValue.
     */
    public Object getAttribute(Object key, Object defaultValue) {
        if (_attributes == null) {
            return defaultValue;
        }
        Object o = _attributes.get(key);
        return (o == null) ? defaultValue : o;
    }

    public void setAttribute(Object key, Object value) {
        if (_attributes == null) {
            _attributes = new ArrayTable();
        }
        _attributes.put(key, value);
    }

    public Object removeAttribute(Object key) {
        return (_attributes == null) ? null : _attributes.remove(key);
    }

    public int getSize() {
        return (_attributes == null) ? 0 : _attributes.size();
    }

    /**
     * EMPTY is used only while no table exists; afterwards the table's own result is passed
     * through.
     */
    public Object[] getKeys() {
        return (_attributes == null) ? EMPTY : _attributes.getKeys(null);
    }

    public Object[] getValues() {
        return (_attributes == null) ? EMPTY : _attributes.getValues(null);
    }

    public String toString() {
        return (_attributes == null) ? "" : _attributes.toString();
    }

}
