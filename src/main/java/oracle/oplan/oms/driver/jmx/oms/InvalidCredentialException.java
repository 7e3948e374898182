package oracle.oplan.oms.driver.jmx.oms;

/**
 * Throw this exception if the credential provided is invalid, i.e.
 * the program is unable to log on to the JMX resource with the
 * identification provided as part of credential
 */
public class InvalidCredentialException extends RuntimeException {

    /**
     * Reference: {@link Exception#Exception(Throwable)}
     * @param t
     */
    public InvalidCredentialException(Throwable t) {
        // Unchecked like the other driver exceptions, so callers need no throws clause. This form
        // keeps the cause and takes its message from the cause.
        super(t);
    }

    /**
     * Reference: {@link Exception#Exception(String,Throwable)}
     * @param msg
     * @param t
     */
    public InvalidCredentialException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * Reference: {@link Exception#Exception(String)}
     * @param msg
     */
    public InvalidCredentialException(String msg) {
        super(msg);
    }

    /**
     * Reference: {@link Exception#Exception()}
     */
    public InvalidCredentialException() {
    }
}
