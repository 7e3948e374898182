package oracle.opatchauto.core.graphlibrary;

/**
 * getAttribute returns null both for a missing key and for a key mapped to null. A caller that
 * needs to tell them apart has to look at getKeys.
 */
public interface Attributes {

    /**
     * <p>
     * Checks and returns the value with the specified key.<br/>
     * Returns null if the value does not exist.</p>
     *
     * @param key The identifier for the value
     * @return Object The value associated to the key
     */
    Object getAttribute(Object key);

    /**
     * <p>
     * Checks and returns the value with the specified key.<br/>
     * Returns defaultValue if the value does not exist.</p>
     *
     * @param key The identifier for the value
     * @param defaultValue The default value
     * @return Object The value associated to the key
     */
    Object getAttribute(Object key, Object defaultValue);

    /**
     * <p>
     * Sets the value with the specified key.<br/>
     * The value will be replaced if it already exists. Otherwise a new value
     * will be created.</p>
     *
     * @param key The identifier for the value
     * @param value The corresponding value
     */
    void setAttribute(Object key, Object value);

    /**
     * <p>
     * Removes a value with the specified key.<br/>
     * Returns null if the value does not exist.</p>
     *
     * @param key The identifier for the value to be removed
     * @return Object The value associated to the key which is removed
     */
    Object removeAttribute(Object key);

    /**
     * <p>
     * Returns the size of the value map</p>
     *
     * @return int Number of values
     */
    int getSize();

    /**
     * <p>
     * Returns all keys used in the map</p>
     *
     * @return Object[] Array of keys
     */
    Object[] getKeys();

    /**
     * <p>
     * Returns all values used in the map</p>
     *
     * @return Object[] Array of values
     */
    Object[] getValues();

}
