/*
 * Keeps key/value pairs in a flat Object[] of alternating keys and values while there are few, and
 * switches to a HashMap, or a TreeMap when a comparator is given, once the count reaches the
 * boundary. The _isArray flag tells every method which form _table holds, and _table is null while
 * empty. put converts to a map through grow, and remove converts back through shrink. In array
 * form keys are matched through isEqual, so a comparator decides equality there just as it orders
 * the TreeMap.
 */
package oracle.opatchauto.core.graphlibrary;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small key/value table kept in an array that grows into a map once the
 * boundary is reached.
 */
public class ArrayTable implements Cloneable {

    /**
     * Null when empty; an Object[] with keys at even indexes and each value in the next slot while
     * _isArray is true; a Map otherwise.
     */
    private Object _table; // can be either Object[] or HashMap/TreeMap
    /**
     * Pairs the array form holds before the next put turns it into a map; the constructors without
     * a boundary use 8.
     */
    private int _arrayBoundary;
    private boolean _isArray = true;
    /**
     * When non-null, it replaces equals for key matching in array form and makes grow build a
     * TreeMap.
     */
    private Comparator _comparator;

    public ArrayTable() {
        this(8);
    }

    /**
     * Constructor
     *
     * @param boundary the boundary for growing a HashMap
     */
    public ArrayTable(int boundary) {
        this(boundary, null);
    }

    /**
     * Constructor (default arrayBoundary = 8)
     *
     * @param c the comparator
     */
    public ArrayTable(Comparator c) {
        this(8, c);
    }

    /**
     * Constructor
     *
     * @param boundary the boundary for growing a HashMap
     * @param c the comparator
     */
    public ArrayTable(int boundary, Comparator c) {
        _arrayBoundary = boundary;
        _comparator = c;
    }

    /**
     * @param key
     * @param value
     */
    public void put(Object key, Object value) {
        // The first entry creates a two-slot array, so nothing is allocated until a put.
        if (_table == null) {
            _table = new Object[]{key, value};
        } else {
            int size = size();
            // Below the boundary the value is replaced in place or the array is copied two slots
            // longer; with boundary 8 the eighth distinct key gives 16 slots.
            if (size < _arrayBoundary) {
                if (containsKey(key)) {
                    Object[] tmp = (Object[]) _table;
                    for (int i = 0; i < tmp.length - 1; i += 2) {
                        if (isEqual(tmp[i], key)) {
                            tmp[i + 1] = value;
                            break;
                        }
                    }
                } else {
                    Object[] array = (Object[]) _table;
                    int i = array.length;
                    Object[] tmp = new Object[i + 2];
                    System.arraycopy(array, 0, tmp, 0, i);
                    tmp[i] = key;
                    tmp[i + 1] = value;
                    _table = tmp;
                }
            } else {
                // At size == boundary any put, even of a key already present, first converts the
                // array to a map; later puts go straight to the map.
                if (size == _arrayBoundary && _isArray) {
                    grow();
                }
                ((Map) _table).put(key, value);
            }
        }
    }

    public Object get(Object key) {
        int i;
        Object value = null;
        if (_table != null) {
            if (_isArray) {
                Object[] array = (Object[]) _table;
                for (i = 0; i < array.length - 1; i += 2) {
                    if (isEqual(array[i], key)) {
                        value = array[i + 1];
                        break;
                    }
                }
            } else {
                value = ((Map) _table).get(key);
            }
        }
        return value;
    }

    public int size() {
        if (_table == null) {
            return 0;
        }
        int size;
        if (_isArray) {
            // Two slots per pair, so 10 slots give 5.
            size = ((Object[]) _table).length >> 1;
        } else {
            size = ((Map) _table).size();
        }
        return size;
    }

    public boolean containsKey(Object key) {
        int i;
        boolean contains = false;
        if (_table != null) {
            if (_isArray) {
                Object[] array = (Object[]) _table;
                for (i = 0; i < array.length - 1; i += 2) {
                    if (isEqual(array[i], key)) {
                        contains = true;
                        break;
                    }
                }
            } else {
                contains = ((Map) _table).containsKey(key);
            }
        }
        return contains;
    }

    public Object remove(Object key) {
        Object value = null;
        if (key == null) {
            return null;
        }

        if (_table != null) {
            if (_isArray) {
                int i;
                int index = -1;
                Object[] array = (Object[]) _table;
                // The scan starts at the last key slot, length-2, and steps back one pair at a
                // time.
                for (i = array.length - 2; i >= 0; i -= 2) {
                    if (isEqual(array[i], key)) {
                        index = i;
                        value = array[i + 1];
                        break;
                    }
                }
                if (index != -1) { // remove the (key,value) pair
                    // Keeps the slots before index, then shifts the slots after the removed pair
                    // down; with 6 slots and index 2, slots 0-1 and 4-5 land at 0-3.
                    Object[] tmp = new Object[array.length - 2];
                    System.arraycopy(array, 0, tmp, 0, index);
                    if (index < tmp.length) {
                        System.arraycopy(array, index + 2, tmp, index, tmp.length - index);
                    }
                    // Removing the last pair restores the null empty state that put checks for.
                    _table = (tmp.length == 0) ? null : tmp;
                } // else, no change
            } else {
                value = ((Map) _table).remove(key);
            }
            // Only a map shrinks; with boundary 8 it becomes an array again when a removal leaves
            // 7 entries.
            if (size() == _arrayBoundary - 1 && !_isArray) {
                shrink();
            }
        }
        return value;
    }

    public void clear() {
        // Resetting _isArray makes the next put start from a fresh array.
        _table = null;
        _isArray = true;
    }

    public Object clone() {
        int i;
        // The copy is rebuilt through put with the same boundary and comparator, so it starts as
        // an array and grows on its own; keys and values are the same object references.
        ArrayTable newArrayTable = new ArrayTable(_arrayBoundary, _comparator);
        if (_table == null) {
            return newArrayTable;
        }
        if (_isArray) {
            Object[] array = (Object[]) _table;
            for (i = 0; i < array.length - 1; i += 2) {
                newArrayTable.put(array[i], array[i + 1]);
            }
        } else {
            Map tmp = (Map) _table;
            Iterator keys = tmp.keySet().iterator();
            while (keys.hasNext()) {
                Object o = keys.next();
                newArrayTable.put(o, tmp.get(o));
            }
        }
        return newArrayTable;
    }

    public Object[] getKeys(Object[] keys) {
        int i;
        int index;
        int counter;
        // An empty table gives null, not an empty array; a caller-supplied array needs at least
        // size() slots.
        if (_table == null) {
            return null;
        }
        if (_isArray) {
            Object[] array = (Object[]) _table;
            if (keys == null) {
                keys = new Object[array.length >> 1];
            }
            index = 0;
            for (i = 0; i < array.length - 1; i += 2) {
                keys[index++] = array[i];
            }
        } else {
            Map tmp = (Map) _table;
            counter = tmp.size();
            if (keys == null) {
                keys = new Object[counter];
            }
            // Map keys are written from the last slot backwards, so they come out in reverse of
            // the map's iteration order; getValues does the same.
            for (Iterator it = tmp.keySet().iterator(); it.hasNext();) {
                keys[--counter] = it.next();
            }
        }
        return keys;
    }

    public Object[] getValues(Object[] values) {
        int i;
        int index;
        int counter;
        if (_table == null) {
            return null;
        }
        if (_isArray) {
            Object[] array = (Object[]) _table;
            if (values == null) {
                values = new Object[array.length >> 1];
            }
            index = 0;
            for (i = 0; i < array.length - 1; i += 2) {
                values[index++] = array[i + 1];
            }
        } else {
            Map tmp = (Map) _table;
            counter = tmp.size();
            if (values == null) {
                values = new Object[counter];
            }
            for (Iterator it = tmp.values().iterator(); it.hasNext();) {
                values[--counter] = it.next();
            }
        }
        return values;
    }

    public String toString() {
        if (!_isArray) {
            return _table.toString();
        }

        StringBuffer sb = new StringBuffer();
        sb.append('{');
        Object[] keys = new Object[size()];
        getKeys(keys);
        for (int i = 0; i < keys.length; i++) {
            sb.append(keys[i]).append('=').append(get(keys[i])).append(' ');
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Grow array table to maps
     */
    private void grow() {
        int i;
        Object[] array = (Object[]) _table;
        Map tmp = null;
        if (_comparator == null) {
            // The HashMap is sized to the pair count; a TreeMap keeps lookups matching keys the
            // way isEqual did.
            tmp = new HashMap(array.length >> 1);
        } else {
            tmp = new TreeMap(_comparator);
        }
        for (i = 0; i < array.length; i += 2) {
            tmp.put(array[i], array[i + 1]);
        }
        _table = tmp;
        _isArray = false;
    }

    /**
     * Shrink maps to array table
     */
    private void shrink() {
        int j;
        Map tmp = (Map) _table;
        // Two slots per map entry, filled in the map's iteration order; the map is then cleared.
        Object[] array = new Object[tmp.size() << 1];
        Iterator keys;
        for (keys = tmp.keySet().iterator(), j = 0; keys.hasNext(); j += 2) {
            Object o = keys.next();
            array[j] = o;
            array[j + 1] = tmp.get(o);
        }
        tmp.clear();
        _table = array;
        _isArray = true;
    }

    /**
     * We may use a comparator
     *
     * @param o1
     * @param o2
     * @return boolean
     */
    private boolean isEqual(Object o1, Object o2) {
        // equals is called on the stored key; with a comparator, a compare result of zero counts
        // as a match.
        if (_comparator == null) {
            return o1.equals(o2);
        } else {
            return _comparator.compare(o1, o2) == 0; // use comparator
        }
    }

}
