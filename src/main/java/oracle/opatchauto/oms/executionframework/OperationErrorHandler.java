package oracle.opatchauto.oms.executionframework;

import java.io.PrintWriter;
import java.io.StringWriter;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Shared error state for graph visitors. Its public methods match NodeExecuteVisitor, so
 * subclasses implementing that interface inherit them. GraphExecution casts to this type after a
 * visitor throws.
 */
public class OperationErrorHandler
{
    public OperationErrorHandler(String operationName)
    {
        this.operationName     = operationName;
    }


    private boolean     isDone   = false;
    private String  errorMessage = "";
    private Exception   excep    = null;
    /**
     * Defaults to true and changes only through setSuccess. GraphExecution records failures
     * without touching it.
     */
    private boolean     isSuccess = true;
    private int         errorCode = 0;
    private GraphVertex gv        = null;
    private String      finalFailureMessage = "";
    private Attributes  outputAttributes;

    protected           String      operationName = "";

    /**
     * Gives true if visited or executed
     * @return boolean
     */
    public boolean isDone()
    {
        return isDone;
    }

    /**
     * Sets true for done execution
     * @param done
     * @return void
     */
    public void setDone(boolean done)
    {
        this.isDone = done;
    }

    /**
     * Returns error code of errors
     * @return int
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Stores the integer error code for enumerate the
     * error, if any
     *
     * @param errorCode
     * @return void
     */
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * Returns exception if error occurs
     * @return Exception
     */
    public Exception getExceptionTrace()
    {
        return excep;
    }

    /**
     * Stores the exception trace to diagnose the issue
     * @param excep
     * @return void
     */
    protected void setExceptionTrace(Exception excep)
    {
        // Protected, so GraphExecution in the same package can store the exception after a failed
        // visit.
        this.excep = excep;
    }

    /**
     * Stores the success flag for the Visitor operation
     * performed.
     *
     * @param in - true if successful else false
     * @return void
     */
    public void setSuccess(boolean in)
    {
        this.isSuccess = in;
    }

    /**
     * if execution is successful
     * @return true if execution of this vertex is successful else false
     */
    public boolean isSuccess()
    {
        return this.isSuccess;
    }

    /**
     * gets error message with which it fails
     * @return String
     */
    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    /**
     * Stores the error message with exception
     * @param errorMessage
     * @return void
     */
    public void setErrorMessage(String errorMessage)
    {
        // May become null, since GraphExecution passes e.getMessage() straight through.
        this.errorMessage = errorMessage;
    }

    /**
     * Stores the graph vertex to diagnose the issue
     * @param gv
     * @return void
     */
    public void setVertex(GraphVertex gv)
    {
        this.gv = gv;
    }

    /**
     * Returns the graph vertex
     * @return GraphVertex
     */
    public GraphVertex getVertex()
    {
        return gv;
    }

    /**
     * Stores output attributes for operation, if any
     * @param attr
     * @return void
     */
    public void setOutputAttributes(Attributes attr)
    {
        this.outputAttributes = attr;
    }

    /**
     * Output attributes for operation, if any
     * @return Attributes
     */
    public Attributes getOutputAttributes()
    {
        return outputAttributes;
    }

    /**
     * Stores formatted message per operation
     * for enlighting the operation status.
     *
     * @param in
     * @return void
     */
    public void setOperationFailureMesage(String in)
    {
        this.finalFailureMessage = in;
    }

    /**
     * Print formatted message per operation
     * for enlighting the operation status.
     *
     *
     * @return void
     */
    public void printOperationFailureMessage()
    {
        OLogger.println(finalFailureMessage);
    }

    /**
     * Get operation name related with this Instance
     *
     * @return String
     */
    public String getOperationName()
    {
        return this.operationName;
    }

    /**
     * Returns the string representation of object
     * @return String
     */
    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        // setVertex must be called first, otherwise gv is null and this throws
        // NullPointerException.
        buff.append("\nNode: " + gv.toString());
        buff.append("\nError code: " + errorCode + "");
        if(excep != null)
        {
            // Follows the cause chain to the innermost exception and reports that exception's
            // message.
            Throwable t = excep;
            while (t.getCause() != null)
            {
                t = t.getCause();
            }
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            sw.toString(); // stack trace as a string
            buff.append("\nException message: " + t.getMessage());
        }
        return buff.toString();
    }


}
