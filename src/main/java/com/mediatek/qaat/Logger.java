package com.mediatek.qaat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A logger class used for unify the output format, and simple output to a file.
 * 
 */
public final class Logger
{

    /**
     * Info and debug lines go to stdout and errors to stderr. Each line is also copied to the log
     * file when that file could be opened.
     */
    private static PrintStream ps_info = System.out;
    private static PrintStream ps_error = System.err;

    /**
     * Uses hyphens instead of colons in the time, because the same format names the log file and
     * Windows forbids colons in file names.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    private static PrintStream logFile;

    static
    {
        try
        {
            Date time = new Date();
            // The millisecond remainder (0 to 999) separates files created in the same second. If
            // C:/QAAT does not exist, the stream cannot be opened, logFile stays null and logging
            // goes to the console only.
            logFile = new PrintStream("C:/QAAT/QAAT-log-" + dateFormat.format(time) + "-" + (time.getTime() % 1000) + ".txt");
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Output the normal infomation, only when both Main.DEBUG and
     * Main.verbose are set.
     * 
     * @param tag
     *            The identifier of the info.
     * @param msg
     *            The message to print
     */
    public static void logI(String tag, String msg)
    {
        if (Main.DEBUG && Main.verbose)
        {
            Date time = new Date();
            ps_info.println(dateFormat.format(time) + " " + tag + ": " + msg);
            if (logFile != null)
            {
                logFile.println(dateFormat.format(time) + " " + tag + ": " + msg);
            }
        }
    }

    /**
     * Output the debug infomation, only when Main.DEBUG is set.
     * 
     * @param tag
     *            The identifier of the debug.
     * @param msg
     *            The debug message to print
     */
    public static void logD(String tag, String msg)
    {
        if (Main.DEBUG)
        {
            Date time = new Date();
            ps_info.println(dateFormat.format(time) + " " + tag + ": " + msg);
            if (logFile != null)
            {
                logFile.println(dateFormat.format(time) + " " + tag + ": " + msg);
            }
        }
    }

    /**
     * Output the error message, it is always displayed.
     * 
     * @param tag
     *            The identifer of the error.
     * @param msg
     *            The error infomation to display.
     */
    public static void logE(String tag, String msg)
    {
        Date time = new Date();
        ps_error.println(dateFormat.format(time) + " " + tag + ": " + msg);
        if (logFile != null)
        {
            logFile.println(dateFormat.format(time) + " " + tag + ": " + msg);
        }
    }

    /**
     * Output the the exception stack information when an exception occurs.
     * 
     * @param tag
     *            The identifer of the error.
     * @param msg
     *            The error infomation to display.
     * @param e
     *            The exception whose stack trace is printed.
     */
    public static void logException(String tag, String msg, Throwable e)
    {
        Date time = new Date();
        ps_error.println(dateFormat.format(time) + " " + tag + ": " + msg);
        e.printStackTrace(ps_error);

        if (logFile != null)
        {
            logFile.println(dateFormat.format(time) + " " + tag + ": " + msg);
            e.printStackTrace(logFile);
        }
    }

    /**
     * Deletes files in C:/QAAT whose name contains "QAAT-log-" and that were last modified more
     * than 5 days ago (432,000,000 ms). A failed delete is ignored.
     */
    public static void deleteOldLogs()
    {
        File dir = new File("C:/QAAT/");
        if (!dir.exists() || !dir.isDirectory())
        {
            return;
        }

        for (File file : dir.listFiles())
        {
            if (file.getName().contains("QAAT-log-"))
            {
                // 5 days
                if (new Date().getTime() - file.lastModified() > (1000L * 3600 * 24 * 5))
                {
                    file.delete();
                }
            }
        }
    }
    
}
