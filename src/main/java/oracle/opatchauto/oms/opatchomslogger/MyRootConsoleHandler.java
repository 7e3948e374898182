/*
 * Console log handler that formats each loggable record, setting a ConsoleFormatter on first use,
 * and writes SEVERE and higher to standard error and all else to standard output.
 */
package oracle.opatchauto.oms.opatchomslogger;

import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class MyRootConsoleHandler extends ConsoleHandler {

	/**
	 * Each thread gets its own handler, whose streams are System.out and System.err as they were
	 * when that thread first published a record.
	 */
	private static ThreadLocal threadHandler = new ThreadLocal() {
		protected MyRootConsoleHandler initialValue() {
			return new MyRootConsoleHandler();
		}
	};
	PrintStream myConsoleOutStream = null;
	PrintStream myConsoleErrStream = null;

	public MyRootConsoleHandler() {
		if (myConsoleOutStream == null) {
			this.myConsoleOutStream = System.out;
		}
		if (myConsoleErrStream == null) {
			this.myConsoleErrStream = System.err;
		}
	}

	public void publish(LogRecord record) {
		if (getFormatter() == null)
			setFormatter(new ConsoleFormatter());
		MyRootConsoleHandler consoleHandler = (MyRootConsoleHandler) threadHandler.get();
		try {
			if (!isLoggable(record)) {
				return;
			}

			String message = getFormatter().format(record);

			// Text is encoded with the platform default charset; formatting or write failures go
			// to the ErrorManager instead of propagating.
			if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
				consoleHandler.myConsoleErrStream.write(message.getBytes());
			} else {
				consoleHandler.myConsoleOutStream.write(message.getBytes());
			}
		} catch (Exception exception) {
			reportError(null, exception, ErrorManager.FORMAT_FAILURE);
		}
	}

	/**
	 * close and flush do nothing, so the System streams stay open after the handler closes.
	 */
	public void close() throws SecurityException {
	}

	public void flush() {
	}
}
