package oracle.opatchauto.oms.opatchomslogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import oracle.opatchauto.oms.OMSResID;
import oracle.opatchauto.oms.OPatchOMSEnv;

/**
 * The logger of OMSPatcher, built on java.util.logging.
 *
 * Messages go to the console through MyConsoleHandler (formatted by ConsoleFormatter) and to the
 * disk log file through a handler formatted by FileFormatter. While a disk log file is open, the
 * standard streams are redirected as well: in command-line mode System.out and System.err become
 * CmdLinePrintStream objects that write to the console and to the log file; in SDK mode System.out
 * becomes a SDKPrintStream that writes the output of the logging thread into the log file only.
 *
 * The disk log file is opened by initJavaLogger() and closed by closeDiskLogFile(); both, like the
 * other non-public methods, are reached through OLoggerACL.invokeOLogger().
 */
public class OLogger
{
    public static final Level INFO = Level.INFO;
    public static final Level FINE = Level.FINE;

    // Message bundle for the ids of oracle.opatchauto.oms.OMSResID
    private static final String MESSAGE_BUNDLE = "oracle.opatchauto.oms.OMSRes";
    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd'_'HH-mm-ssa";

    private static final Logger logger = Logger.getLogger(OLogger.class.getName());
    private static final MyConsoleHandler consoleHandler = new MyConsoleHandler();
    private static final MyRootConsoleHandler rootConsoleHandler = new MyRootConsoleHandler();
    private static Handler diskLogHandler = null;
    private static String logFileLocation = "";

    // The console streams, as they were before the standard streams were redirected to the log file
    private static PrintStream consoleOut = System.out;
    private static PrintStream consoleErr = System.err;
    private static CmdLinePrintStream cmdLineOut = null;
    private static CmdLinePrintStream cmdLineErr = null;
    private static SDKPrintStream sdkOut = null;
    private static PrintStream sdkLogStream = null;

    private static Level consoleLevel = Level.INFO;
    private static boolean opatchCmdLineMode = true;
    private static boolean debug = false;
    private static boolean consoleOutputDisabled = false;
    private static String timeString = "";

    // The main thread (the one that loads OLogger); the threads it starts, directly or not, inherit
    // the mark of its family; other threads may be managed by a parent thread
    private static final Thread firstThread = Thread.currentThread();
    private static final InheritableThreadLocal<Boolean> firstThreadFamily = new InheritableThreadLocal<Boolean>();
    private static final Map<Thread, Thread> parentThreads =
        Collections.synchronizedMap(new WeakHashMap<Thread, Thread>());

    static
    {
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        consoleHandler.setFormatter(new ConsoleFormatter());
        consoleHandler.setLevel(consoleLevel);
        logger.addHandler(consoleHandler);

        // Records of other loggers are printed on the console in the same format
        Logger rootLogger = Logger.getLogger("");
        Handler[] rootHandlers = rootLogger.getHandlers();
        for (int index = 0; index < rootHandlers.length; index++)
        {
            rootLogger.removeHandler(rootHandlers[index]);
        }
        rootConsoleHandler.setFormatter(new ConsoleFormatter());
        rootLogger.addHandler(rootConsoleHandler);

        firstThreadFamily.set(Boolean.TRUE);
        followConsole();
        setTimeString();
    }

    /**
     * Prints a message on the console and in the log file.
     * @param message the message
     */
    public static void println(String message)
    {
        log(Level.INFO, message);
    }

    /**
     * Prints a prompt on the console without line feed, and the prompt in the log file.
     * @param message the prompt
     */
    public static void print(String message)
    {
        followConsole();
        if (consoleHandler.getLevel().intValue() <= Level.INFO.intValue())
        {
            consoleOut.print(message);
            consoleOut.flush();
        }
        printlnOnLog(message);
    }

    /**
     * Prints a message on the console only.
     * @param message the message
     */
    public static void printlnOnConsole(String message)
    {
        followConsole();
        consoleHandler.publish(new LogRecord(Level.INFO, message));
    }

    /**
     * Writes a message in the log file only.
     * @param message the message
     */
    public static void printlnOnLog(String message)
    {
        printlnOnLog(Level.INFO, message);
    }

    /**
     * Writes a message of the given level in the log file only.
     * @param level the level
     * @param message the message
     */
    public static void printlnOnLog(Level level, String message)
    {
        if (diskLogHandler != null)
        {
            diskLogHandler.publish(new LogRecord(level, message));
        }
    }

    /**
     * Writes a message in the log file, and on the console as well in debug mode.
     * @param message the message
     */
    public static void printlnOnLogAndVerbose(String message)
    {
        printlnOnLog(message);
        if (debug)
        {
            printlnOnConsole(message);
        }
    }

    /**
     * Writes a message of the given level in the log file only (used by the SDK flow, which has no console).
     * @param level the level
     * @param message the message
     */
    public static void justlog(Level level, String message)
    {
        printlnOnLog(level, message);
    }

    /**
     * Logs a message of the given level on the console and in the log file, as their levels allow.
     * @param level the level
     * @param message the message
     */
    public static void log(Level level, String message)
    {
        followConsole();
        logger.log(level, message);
    }

    /**
     * Logs a debug message: in the log file when its level allows FINE, on the console in debug mode.
     * @param message the message, a String or a StringBuffer
     */
    public static void debug(Object message)
    {
        log(Level.FINE, String.valueOf(message));
    }

    /**
     * Logs an error message.
     * @param message the message
     */
    public static void error(String message)
    {
        log(Level.SEVERE, message);
    }

    /**
     * Logs a warning message.
     * @param message the message
     */
    public static void warn(String message)
    {
        log(Level.WARNING, message);
    }

    /**
     * Logs the warning message of an OMSResID id.
     * @param key the message id
     * @param args the message arguments
     */
    public static void warn(String key, Object[] args)
    {
        warn(getString(key, args));
    }

    /**
     * Writes the stack trace of a throwable in the log file, and on the console as well in debug mode.
     * @param t the throwable
     */
    public static void printStackTrace(Throwable t)
    {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        printlnOnLogAndVerbose(trace.toString());
    }

    /**
     * Writes a message in the log file on behalf of a thread, e.g. a node thread writing into the log
     * of the main thread that started it.
     * @param t the thread whose log the message belongs to
     * @param level the int value of the level
     * @param message the message
     */
    public static void writeLog(Thread t, int level, String message)
    {
        LogRecord record = new LogRecord(Level.parse(String.valueOf(level)), message);
        record.setLongThreadID(t.getId());
        if (diskLogHandler != null)
        {
            diskLogHandler.publish(record);
        }
    }

    /**
     * Returns the message of an OMSResID id.
     * @param key the message id
     * @return the message
     */
    public static String getString(String key)
    {
        return getString(key, null);
    }

    /**
     * Returns the message of an OMSResID id with its {n} placeholders filled.
     * @param key the message id
     * @param args the message arguments, may be null
     * @return the message
     */
    public static String getString(String key, Object[] args)
    {
        String message = ResourceBundle.getBundle(MESSAGE_BUNDLE).getString(key);
        return MessageFormat.format(message, (args == null) ? new Object[0] : args);
    }

    /**
     * Stops the console output: the messages and the standard output go to the log file only.
     */
    public static void disableConsoleOutput()
    {
        consoleOutputDisabled = true;
        consoleHandler.setLevel(Level.OFF);
        if (cmdLineOut != null)
        {
            cmdLineOut.setConsoleOut(null);
        }
    }

    /**
     * Stops the console output.
     * @param includeErrorStream true to stop the standard error output on the console as well
     */
    public static void disableConsoleOutput(boolean includeErrorStream)
    {
        disableConsoleOutput();
        if (includeErrorStream && cmdLineErr != null)
        {
            cmdLineErr.setConsoleOut(null);
        }
    }

    /**
     * Resumes the console output.
     */
    public static void enableConsoleOutput()
    {
        consoleOutputDisabled = false;
        consoleHandler.setLevel(consoleLevel);
        if (cmdLineOut != null)
        {
            cmdLineOut.setConsoleOut(consoleOut);
        }
    }

    /**
     * Resumes the console output.
     * @param includeErrorStream true to resume the standard error output on the console as well
     */
    public static void enableConsoleOutput(boolean includeErrorStream)
    {
        enableConsoleOutput();
        if (includeErrorStream && cmdLineErr != null)
        {
            cmdLineErr.setConsoleOut(consoleErr);
        }
    }

    public static boolean isConsoleOutputDisabled()
    {
        return consoleOutputDisabled;
    }

    /**
     * Returns the name of the console level of the logging session ("OFF" in the SDK).
     * @return the level name
     */
    public static String getConsoleLevelName()
    {
        return consoleLevel.getName();
    }

    /**
     * Sets the command-line mode (the default) or the SDK mode, in which the standard output of the
     * logging thread goes to the log file only. It applies to the log files opened afterwards.
     * @param mode true for the command-line mode
     */
    public static void setOPatchCmdLineMode(boolean mode)
    {
        opatchCmdLineMode = mode;
    }

    /**
     * Returns the current time formatted for file and directory names.
     * @return the time stamp
     */
    public static String getFormatTimeStamp()
    {
        return new SimpleDateFormat(TIME_STAMP_FORMAT).format(new Date());
    }

    public static long getThreadID()
    {
        return Thread.currentThread().getId();
    }

    /**
     * Returns the location of the disk log file last opened, or "" if none.
     * @return the log file location
     */
    public static String getLogFileLocation()
    {
        return logFileLocation;
    }

    /**
     * Checks if the current thread writes directly on the console: the main thread, a thread started by
     * it (directly or not), or a thread managed by it. Other threads buffer their console output.
     * @return true if the console output of the current thread is not buffered
     */
    public static boolean isFirstThread()
    {
        if (Boolean.TRUE.equals(firstThreadFamily.get()))
        {
            return true;
        }
        Thread parent = parentThreads.get(Thread.currentThread());
        while (parent != null && parent != firstThread)
        {
            parent = parentThreads.get(parent);
        }
        return (parent == firstThread);
    }

    /**
     * Returns the name of a log file of the OMS patching steps:
     * [log directory of the home]/[cooked patch directory]/[log file name]_[keyword].log
     * The directory is created if needed.
     */
    static String getOutputFileNameForOMS(String oracleHome, String cookedPatchDir, String logFileName, String keyWord)
    {
        StringBuffer logFile = new StringBuffer(OPatchOMSEnv.getLogFileLocation(oracleHome));
        logFile.append(File.separator).append(cookedPatchDir);

        File logDir = new File(logFile.toString());
        if (!logDir.exists())
        {
            logDir.mkdirs();
        }

        logFile.append(File.separator).append(logFileName).append("_").append(keyWord).append(".log");
        return logFile.toString();
    }

    /**
     * Sets debug mode: the debug messages and the stack traces are printed on the console too.
     */
    static void setDebug(boolean debugMode)
    {
        debug = debugMode;
        consoleLevel = debugMode ? Level.ALL : Level.INFO;
        if (!consoleOutputDisabled)
        {
            consoleHandler.setLevel(consoleLevel);
        }
    }

    /**
     * Sets the time string of the logging session to the current time; it names the log file when
     * initJavaLogger() gets no time stamp.
     */
    static void setTimeString()
    {
        timeString = getFormatTimeStamp();
    }

    /**
     * Makes the console output of the current thread managed by its parent thread (e.g. a thread
     * reading the output of a process started by the main thread).
     */
    static void managedByParentThread(Thread parent)
    {
        if (parent != Thread.currentThread())
        {
            parentThreads.put(Thread.currentThread(), parent);
        }
    }

    /**
     * Opens the disk log file, closing the one open before.
     *
     * @param oracleHome the Oracle home, whose log directory holds the log file
     * @param timeStamp the time stamp in the log file name ("" for the time string of the session)
     * @param keyword the sub-directory of the log file in the log directory of the home, or the log file
     *        itself if fileNameSpecified
     * @param consoleLevelName the console level, e.g. "INFO" or "OFF"
     * @param fileLevelName the log file level, e.g. "INFO" or "ALL"
     * @param printLogFileLocation whether to print the log file location
     * @param fileNameSpecified true to (re)open the log file given as keyword, appending to it
     * @throws IOException if the log file can't be opened
     */
    static void initJavaLogger(String oracleHome, String timeStamp, String keyword, String consoleLevelName,
            String fileLevelName, boolean printLogFileLocation, boolean fileNameSpecified) throws IOException
    {
        closeDiskLogFile();

        String fileName = keyword;
        if (!fileNameSpecified)
        {
            StringBuffer logDir = new StringBuffer(OPatchOMSEnv.getLogFileLocation(oracleHome));
            if (keyword != null && !keyword.equals(""))
            {
                logDir.append(File.separator).append(keyword);
            }
            new File(logDir.toString()).mkdirs();

            String stamp = (timeStamp == null || timeStamp.equals("")) ? timeString : timeStamp;
            fileName = logDir.toString() + File.separator + OPatchOMSEnv.getPatcher().toLowerCase() + "_" + stamp + ".log";
        }

        consoleLevel = debug ? Level.ALL : Level.parse(consoleLevelName);
        consoleHandler.setLevel(consoleOutputDisabled ? Level.OFF : consoleLevel);
        rootConsoleHandler.setLevel(Level.parse(consoleLevelName));

        StreamHandler fileHandler = new StreamHandler(new FileOutputStream(fileName, true), new FileFormatter())
        {
            @Override
            public synchronized void publish(LogRecord record)
            {
                super.publish(record);
                flush();
            }
        };
        fileHandler.setLevel(Level.parse(fileLevelName));
        logger.addHandler(fileHandler);
        diskLogHandler = fileHandler;
        logFileLocation = fileName;

        followConsole();
        if (opatchCmdLineMode)
        {
            cmdLineOut = new CmdLinePrintStream(consoleOut, consoleErr, fileName);
            cmdLineErr = new CmdLinePrintStream(consoleErr, null, fileName);
            if (consoleOutputDisabled)
            {
                cmdLineOut.setConsoleOut(null);
            }
            System.setOut(cmdLineOut);
            System.setErr(cmdLineErr);
        }
        else
        {
            sdkLogStream = new PrintStream(new FileOutputStream(fileName, true), true);
            sdkOut = new SDKPrintStream(sdkLogStream);
            System.setOut(sdkOut);
        }

        if (printLogFileLocation)
        {
            println(getString(OMSResID.S_COMPLETE_LOG_REFERENCE, new Object[] { fileName }));
        }
    }

    /**
     * Closes the disk log file and gives the standard streams back to the console. The console output
     * the current thread has buffered is printed.
     */
    static void closeDiskLogFile()
    {
        consoleHandler.flushToStdOutput();

        if (diskLogHandler != null)
        {
            logger.removeHandler(diskLogHandler);
            diskLogHandler.close();
            diskLogHandler = null;
        }

        if (cmdLineOut != null)
        {
            if (System.out == cmdLineOut)
            {
                System.setOut(consoleOut);
            }
            if (System.err == cmdLineErr)
            {
                System.setErr(consoleErr);
            }
            // detach the console, so that only the log file is closed
            cmdLineOut.setConsoleOut(null);
            cmdLineOut.setConsoleErr(null);
            cmdLineOut.close();
            cmdLineErr.setConsoleOut(null);
            cmdLineErr.close();
            cmdLineOut = null;
            cmdLineErr = null;
        }

        if (sdkLogStream != null)
        {
            if (System.out == sdkOut)
            {
                System.setOut(consoleOut);
            }
            sdkLogStream.close();
            sdkLogStream = null;
            sdkOut = null;
        }
    }

    /**
     * The console is the current standard output and error, unless they are the streams redirected
     * to the log file.
     */
    private static void followConsole()
    {
        if (System.out != cmdLineOut && System.out != sdkOut)
        {
            consoleOut = System.out;
        }
        if (System.err != cmdLineErr)
        {
            consoleErr = System.err;
        }
        MyConsoleHandler.myConsoleOutStream = consoleOut;
        MyConsoleHandler.myConsoleErrStream = consoleErr;
    }
}
