package oracle.opatchauto.oms.opatchomslogger;

import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;

/**
 * Writes to its own console streams, sending SEVERE and above to the error stream. Output from
 * threads other than the first is held per thread until flushToStdOutput.
 */
public class MyConsoleHandler extends ConsoleHandler {

	// msgThread is a ThreadLocal object used to store a message buffer per thread
	private static ThreadLocal msgThread = new ThreadLocal() {
		protected StringBuffer initialValue() {
			StringBuffer outBuff = new StringBuffer();
			return outBuff;
		}
	};

	// myConsoleOutStream is a PrintStream reference that is used by the console handler to write
	// the msg that has to be printed on the console output
	static PrintStream myConsoleOutStream = null;
	// myConsoleErrStream is a PrintStream reference that is used by the console handler to write
	// the msg that has to be printed on the console error
	static PrintStream myConsoleErrStream = null;

	/**
	 * Constructor.
	 */
	public MyConsoleHandler() {
		// Initialise the console streams.
		if (myConsoleOutStream == null) {
			// The streams are static and shared by every instance. They are created only by the
			// first construction and wrap System.out and System.err as they are at that moment.
			myConsoleOutStream = new PrintStream(System.out);
		}
		if (myConsoleErrStream == null) {
			myConsoleErrStream = new PrintStream(System.err);
		}
	}

	/**
	 * Method that handles any message to be published in the log console.
	 */
	@Override
	public void publish(LogRecord record) {
		// Set the formatter if it is not been done already.
		if (this.getFormatter() == null) {
			// Set lazily, so ConsoleFormatter is used unless another formatter was already
			// configured.
			setFormatter(new ConsoleFormatter());
		}
		// Check if the current thread is the main one.
		boolean isFirstThread = OLogger.isFirstThread();

		try {
			if (!isLoggable(record)) {
				return;
			}
			String message = getFormatter().format(record);

			// On the first thread these go to the error stream. Buffered ones from other threads
			// are later written to the output stream by flushToStdOutput.
			if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
				// While a phase is running and the exit was not requested by the user, emit
				// the phase error as a separate message before the record itself.
				if(OPatchAutoStateManagerFactory.getInstance().getCurrentState().getStateOrder()!=0 && !OPatchOMSEnv.isExitWithUserReq()){
				    // The phase header is emitted before the record itself.
				    String errorMsg = "[ Error during " + OPatchAutoStateManagerFactory.getInstance().getCurrentState().getStateName() + " Phase]. Detail: ";
				    
				    String omsErrorMessage = OPatchAutoStateManagerFactory.getInstance().getErrorMessage();
					
					if(omsErrorMessage!=null){ 				    
	                    errorMsg = errorMsg + omsErrorMessage + "\n";
					}
					if (isFirstThread) {
						myConsoleErrStream.write(errorMsg.getBytes());
					} else {
						((StringBuffer) MyConsoleHandler.msgThread.get())
								.append(errorMsg);
					}				
				}
				
				if (isFirstThread) {
					// The current thread is the main one.
					// The current message can be directly printed to the
					// execution console.
					myConsoleErrStream.write(message.getBytes());
				} else {
					// If the current thread is not the main one: the message
					// has to be stored in a buffer in order to re-organise the
					// flow for a clear display.
					((StringBuffer) MyConsoleHandler.msgThread.get())
							.append(message);
				}
			} else {
				if (isFirstThread) {
					// The current thread is the main one.
					// The current message can be directly printed to the
					// execution console.
					myConsoleOutStream.write(message.getBytes());
				} else {
					// If the current thread is not the main one: the message
					// has to be stored in a buffer in order to re-organise the
					// flow for a clear display.
					((StringBuffer) MyConsoleHandler.msgThread.get())
							.append(message);
				}
			}
		} catch (Exception exception) {
			// Failures go to the ErrorManager instead of being thrown into the code doing the
			// logging.
			reportError(null, exception, ErrorManager.FORMAT_FAILURE);
		}
	}

	/**
	 * close and flush do nothing, so the shared console streams are neither closed nor flushed
	 * through this handler.
	 */
	public void close() throws SecurityException {
	}

	public void flush() {
	}

	/**
	 * Method invoked in order to flush the text bufferised for a thread that
	 * must be appended to the main thread.
	 */
	public void flushToStdOutput() {
		// Fetch the message buffer from the ThreadLocal Storage (TLS).
		StringBuffer buff = (StringBuffer) msgThread.get();
		// Flushes only the calling thread's buffer, so it must run on the thread whose messages
		// are to be shown.
		try {
			// Extract the message in a string object.
			if (!buff.toString().equals("")) {
				// Locking the shared output stream keeps each thread's buffer from interleaving
				// with another thread's when written.
				synchronized (myConsoleOutStream) {
					// Display the string to be printed on the output console.
					myConsoleOutStream.write(buff.toString().getBytes());
					// Clear the buff in order to store new messages.
					buff.delete(0, buff.length());
				}
			}
		} catch (Exception e) {
			reportError(null, e, ErrorManager.FORMAT_FAILURE);
		}
	}
}
