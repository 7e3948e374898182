/*
 * Tees output to a console stream and to a log file opened for append. The write and println
 * methods reach both targets, writeSecondary reaches only the file, and the printPrimary,
 * printlnPrimary and printlnError methods reach only the console. A null console or log target is
 * simply skipped, and the setters can swap console streams at any time.
 */
package oracle.opatchauto.oms.opatchomslogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class CmdLinePrintStream extends PrintStream
{
    PrintStream console_out;
    PrintStream console_error;
    PrintWriter log_stream;

    /**
     * The file is opened in append mode with an auto-flushing writer, so earlier log content is
     * kept; a path that cannot be opened fails here with an IOException.
     */
    public CmdLinePrintStream(PrintStream primary, PrintStream error, String fileLoc) throws IOException
    {
        super(primary);
        console_out = primary;
        console_error = error;
        log_stream = new PrintWriter(new FileOutputStream(fileLoc, true), true);
    }

    public void flush() {
        if( console_out!=null ) {
            console_out.flush();
        }
        if( log_stream!=null ) {
            log_stream.flush();
        }
    }

    /**
     * Closes the console and log targets; the error stream is left open.
     */
    public void close() {
        if ( console_out!=null ) {
            console_out.close();
        }
        if( log_stream!=null ) {
            log_stream.close();
        }
    }

    /**
     * Reports an error if either the console stream or the log writer has recorded one; a null
     * target counts as no error.
     */
    public boolean checkError() {
        boolean ce1 = false, ce2= false;
        if ( console_out!=null ) {
            ce1 = console_out.checkError();
        }
        if( log_stream!=null )  {
            ce2  = log_stream.checkError();
        }
        return ( ce1 || ce2 );
    }

    public void write(int b) {
        if( console_out!=null ) {
            console_out.write(b);
        }
        if( log_stream!=null) {
            log_stream.write(b);
        }
    }

    /**
     * The log copy decodes the bytes with the platform default charset before writing them as
     * text.
     */
    public void write(byte[] buf, int off, int len) {
        if( console_out!=null ) {
            console_out.write(buf, off, len);
        }
        if( log_stream!=null ) {
            log_stream.write(new String(buf, off, len));
        }
    }

    /**
     * The println overloads print to the console directly and then call this, so each line reaches
     * each target once.
     */
    public void writeSecondary(String str) {
        if( log_stream!=null ) {
            log_stream.write(str);
        }
    }

    public void printlnPrimary(String s) {
        if ( console_out!=null ) {
            console_out.println(s);
        }
    }

    /**
     * Unlike printlnPrimary, this flushes afterwards, so text without a trailing newline shows at
     * once.
     */
    public void printPrimary(String s){
        if ( console_out!=null ) {
            console_out.print(s);
        }
        flush();
    }

    public void printlnPrimary(Object s) {
        if( console_out!=null ) {
            console_out.println(s);
        }
    }

    /**
     * Falls back to the primary console when no error stream is set; nothing goes to the log file.
     */
    public void printlnError(String s) {
        if( console_error!=null ) {
            console_error.println(s);
        }
        else {
            printlnPrimary(s);
        }
    }

    public void printlnError(Object s) {
        if( console_error!=null ) {
            console_error.println(s);
        }
        else {
            printlnPrimary(s);
        }
    }

    /**
     * Each println overload prints to the console, appends the same text plus "\n" to the log,
     * then flushes both; println(42) writes "42\n" to the file.
     */
    public void println() {
        if ( console_out!=null ) {
            console_out.println();
        }
        writeSecondary("\n");
        flush();
    }

    public void println(boolean x) {
        if ( console_out!=null ) {
            console_out.println(x);
        }
        writeSecondary(x+"\n");
        flush();
    }

    public void println(char x) {
        if ( console_out!=null ) {
            console_out.println(x);
        }
        writeSecondary(x+"\n");
        flush();
    }

    public void println(int x) {
        if ( console_out!=null ) {
            console_out.println(x);
        }
        writeSecondary(x+"\n");
        flush();
    }

    public void println(long x) {
        if ( console_out!=null ) {
            console_out.println(x);
        }
        writeSecondary(x+"\n");
        flush();
    }

    public void println(float x) {
        if ( console_out!=null ) {
            console_out.println(x);
        }
        writeSecondary(x+"\n");
        flush();
    }

    public void println(double x) {
        if ( console_out!=null ) {
            console_out.println(x);
        }
        writeSecondary(x+"\n");
        flush();
    }

    public void println(char[] x) {
        if ( console_out!=null ) {
            console_out.println(x);
        }
        writeSecondary(String.valueOf(x)+"\n");
        flush();
    }

    public void println(String x) {
        if ( console_out!=null ) {
            console_out.println(x);
        }
        writeSecondary(x+"\n");
        flush();
    }

    public void println(Object x) {
        if ( console_out!=null ) {
            console_out.println(x);
        }
        writeSecondary(x+"\n");
        flush();
    }

    /**
     * Setting null stops console output while the log file keeps receiving text.
     */
    public void setConsoleOut(PrintStream ps) {
        this.console_out = ps;
    }

    public void setConsoleErr(PrintStream ps) {
        this.console_error = ps;
    }
}
