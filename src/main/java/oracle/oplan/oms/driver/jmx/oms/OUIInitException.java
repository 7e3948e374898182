package oracle.oplan.oms.driver.jmx.oms;

/**
 * Throw this exception if the OUI API initialization failed
 */
public class OUIInitException extends RuntimeException {

    /**
     * Reference: {@link Exception#Exception(Throwable)}
     * @param t
     */
    public OUIInitException(Throwable t) {
        // Unchecked. This form keeps the cause, and the message becomes the cause's toString()
        // value.
        super(t);
    }

    /**
     * Reference: {@link Exception#Exception(String,Throwable)}
     * @param msg
     * @param t
     */
    public OUIInitException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * Reference: {@link Exception#Exception(String)}
     * @param msg
     */
    public OUIInitException(String msg) {
        super(msg);
    }

    /**
     * Reference: {@link Exception#Exception()}
     */
    public OUIInitException() {
    }
}
