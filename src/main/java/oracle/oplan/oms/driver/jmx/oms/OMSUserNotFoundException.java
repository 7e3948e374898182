package oracle.oplan.oms.driver.jmx.oms;

/**
 * Unchecked, so it can be thrown through methods without a throws clause. All four constructors
 * just pass through to RuntimeException.
 */
public class OMSUserNotFoundException extends RuntimeException {

    /**
     * Reference: {@link Exception#Exception(Throwable)}
     * @param t
     */
    public OMSUserNotFoundException(Throwable t) {
        super(t);
    }

    /**
     * Reference: {@link Exception#Exception(String,Throwable)}
     * @param msg
     * @param t
     */
    public OMSUserNotFoundException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * Reference: {@link Exception#Exception(String)}
     * @param msg
     */
    public OMSUserNotFoundException(String msg) {
        super(msg);
    }

    /**
     * Reference: {@link Exception#Exception()}
     */
    public OMSUserNotFoundException() {
    }

    
}
