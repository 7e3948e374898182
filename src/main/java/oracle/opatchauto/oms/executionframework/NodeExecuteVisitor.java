package oracle.opatchauto.oms.executionframework;

import oracle.opatchauto.core.graphlibrary.Visitor;

/**
 * GraphExecution stores error message and trace only on implementations that also extend
 * OperationErrorHandler. Others are queued on failure but skipped when errors are printed.
 */
public interface NodeExecuteVisitor extends Visitor
{

    /**
     * Sets true for done execution
     *
     * @param flag
     */
    public void setDone(boolean flag);

    /**
     * Gives true if visited or executed
     *
     * @return boolean
     */
    @Override
    public boolean isDone();

    /**
     * Returns error code of errors
     *
     * @return int
     */
    public int getErrorCode();

    /**
     * Returns exception if error occurs
     *
     * @return Exception
     */
    public Exception getExceptionTrace();

    /**
     * if execution is successful
     *
     * @return true if execution of this vertex is successful else false
     */
    public boolean isSuccess();

    /**
     * Gets the error message with which it fails
     *
     * @return String
     */
    public String getErrorMessage();
}
