package oracle.oplan.oms.driver.jmx.oms;

/**
 * Throw this exception if the connection to the database is broken.
 */
public class GCDomainRepositoryDownException extends RuntimeException {

    /**
     * Reference: {@link Exception#Exception(Throwable)}
     * @param t
     */
    public GCDomainRepositoryDownException(Throwable t) {
        // Unchecked, so it passes up without throws clauses. This form keeps the cause and takes
        // its message from it.
        super(t);
    }

    /**
     * Reference: {@link Exception#Exception(String,Throwable)}
     * @param msg
     * @param t
     */
    public GCDomainRepositoryDownException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * Reference: {@link Exception#Exception(String)}
     * @param msg
     */
    public GCDomainRepositoryDownException(String msg) {
        super(msg);
    }

    /**
     * Reference: {@link Exception#Exception()}
     */
    public GCDomainRepositoryDownException() {
    }
}
