package oracle.opatchauto.core.graphlibrary;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over no elements, handed out for vertices that have no
 * adjacency list (e.g. vertices without out-going edges).
 */
public class EmptyIterator implements Iterator
{
    // The single shared instance: the iterator has no state.
    private static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator()
    {
    }

    /**
     * Returns the shared empty iterator.
     *
     * @return Iterator
     */
    public static Iterator getInstance()
    {
        return INSTANCE;
    }

    public boolean hasNext()
    {
        return false;
    }

    public Object next()
    {
        throw new NoSuchElementException();
    }

    public void remove()
    {
        throw new IllegalStateException();
    }
}
