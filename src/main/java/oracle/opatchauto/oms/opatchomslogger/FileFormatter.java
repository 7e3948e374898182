/*
 * Formats log records for a file as a bracketed date and time header, padding from getSpaceString,
 * then the message. During a running phase, SEVERE records first get the phase name and the
 * current error message.
 */
package oracle.opatchauto.oms.opatchomslogger;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;

public class FileFormatter extends Formatter
{
    private String whiteSpace = "";
    @Override
    public String format(LogRecord record) {
        StringBuffer buff = new StringBuffer("");

        // A null or empty message yields an empty string, so nothing, not even a header, is
        // written for that record.
        if ( ( null != record.getMessage() ) && ( !record.getMessage().equals("") ) ) {
            Date date = new Date();
            date.setTime(record.getMillis());
            Object[] args = new Object[1];
            args[0] = date;
            MessageFormat formatter = new MessageFormat("{0,date} {0,time}");
            StringBuffer timeBuff = new StringBuffer();
            formatter.format(args, timeBuff, null);
            String headerString = "[" + timeBuff.toString() + "]";
            // The same getSpaceString(29) text is reused after the phase error prefix and after
            // each newline in the message, so continuation lines start alike.
            this.whiteSpace = OPatchOMSEnv.getSpaceString(29);
            buff.append(headerString + OPatchOMSEnv.getSpaceString(29 - headerString.length()));
            
            // State order 0 or a user-requested exit suppresses the phase prefix, and only records
            // whose level equals SEVERE get it.
            if(OPatchAutoStateManagerFactory.getInstance().getCurrentState().getStateOrder()!=0 && ((record.getLevel().intValue())==Level.SEVERE.intValue()) && !OPatchOMSEnv.isExitWithUserReq()){
                buff.append("[ Error during " + OPatchAutoStateManagerFactory.getInstance().getCurrentState().getStateName() + " phase ] Detail: ");
                buff.append(this.whiteSpace);
                
                String omsErrorMessage = OPatchAutoStateManagerFactory.getInstance().getErrorMessage();                
                if(omsErrorMessage!=null){                   
                    buff.append(omsErrorMessage);
                    buff.append("\n"); 
                }                   
            }
                 
            // Trimming drops leading and trailing whitespace, so no empty padded line ends the
            // entry; "a\nb" becomes "a\n" plus padding plus "b\n".
            String tmpMsg = "" + record.getMessage().trim();
            buff.append(tmpMsg.replaceAll("\n", "\n" + this.whiteSpace) + "\n");
        }
        return buff.toString();
    }

    @Override
    public String getHead(Handler h) {
        return "";
    }

    @Override
    public String getTail(Handler h) {
        return "";
    }
}
