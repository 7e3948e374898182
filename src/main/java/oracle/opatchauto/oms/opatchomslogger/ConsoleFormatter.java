package oracle.opatchauto.oms.opatchomslogger;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats the messages printed on the console: the message alone, ended by a line feed.
 * The console handlers add the phase error prefix to the SEVERE messages themselves.
 */
public class ConsoleFormatter extends Formatter
{
    @Override
    public String format(LogRecord record)
    {
        return formatMessage(record) + "\n";
    }
}
