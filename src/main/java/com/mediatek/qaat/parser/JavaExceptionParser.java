/*
 * Finds Java crash blocks in Android logs and turns each into an issue report, merging repeats
 * that share a pid. processFile walks every line. A trigger line collects the lines that follow it
 * into a core log, which is then classified as a system server crash or a Java exception. The
 * report gets key info from its AndroidRuntime messages and is then added, skipped or merged in
 * the collector. fillSolution adds analysis and solution text for known database and cursor
 * errors. Lines taken into a block are skipped by the outer loop, while the line that ends a block
 * is checked again as a possible trigger.
 */
package com.mediatek.qaat.parser;

import com.mediatek.logeigen.entity.EigenTypeDefaultSet;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogEigenManager;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.Logger;
import com.mediatek.qaat.VersionInfo;

import java.io.File;
import java.util.List;
import java.util.Scanner;

public class JavaExceptionParser extends AbstractParser {

    /**
     * 63 characters: the 31 of the legacy marker plus 32. Shorter lines are skipped before any
     * trigger test, whichever trigger they carry.
     */
    private static int minimal_length = "exiting with uncaught exception".length() + 32;
    private int consumedLines = 0;
    /**
     * Built by fillSolution the first time a closed CursorWindow error is seen, then reused for
     * later reports from this instance.
     */
    private String sqlHelpText = null;

    @Override
    public final void processFile(File file, int start, List<String> lines) {
        // row number of the current line
        int lineNum = start - 1;
        // index of the line after the current one
        int index = 0;

        String line = null;
        while (index < lines.size()) {
            line = lines.get(index);
            ++index;
            ++lineNum;

            if (line == null || line.length() < minimal_length) {
                continue;
            }
            // Because && binds tighter than ||, this reads as: legacy uncaught-exception text on
            // SDK 19 or lower, or FATAL EXCEPTION with AndroidRuntime, or SQLiteLog with
            // os_unix.c:. With no version info, only the last two forms can match.
            VersionInfo sysinfo = collector.getVersion();
            if (((sysinfo != null && sysinfo.getSdkVersionInt() <= 19 && line
                    .contains("exiting with uncaught exception")) || line
                    .contains("FATAL EXCEPTION") && line.contains("AndroidRuntime"))
                    || line.contains("SQLiteLog")
                    && line.contains("os_unix.c:")) {
                int count = 0;
                StringBuilder sb = new StringBuilder();
                sb.append(line).append("\r\n");
                consumedLines = 0;
                boolean newException = false;
                // A FATAL trigger starts in strict mode, where only AndroidRuntime lines are
                // gathered. Other triggers gather any non-empty lines until a FATAL EXCEPTION line
                // appears.
                if (line.contains("FATAL EXCEPTION")) {
                    newException = true;
                }
                // Examines at most 101 following lines, since count must exceed 25 * 4 = 100.
                // Empty lines are counted and consumed but not appended.
                for (int i = index; i < lines.size(); i++) {
                    consumedLines++;
                    String str = lines.get(i);
                    if (str != null && !str.isEmpty()) {
                        if (newException == false
                                && str.contains("FATAL EXCEPTION")) {
                            newException = true;
                        }
                        if (newException == true
                                && !str.contains("AndroidRuntime")) {
                            // Left unconsumed too, as it may be another trigger.
                            consumedLines--;
                            break;
                        }
                        // A FATAL EXCEPTION line ends the block and stays unconsumed, so the outer
                        // loop takes it as a new trigger. When the trigger was not FATAL, that
                        // first such line switches strict mode on above and is cut here at once,
                        // so it never joins the earlier block.
                        if (newException == true
                                && str.contains("FATAL EXCEPTION")) {
                            consumedLines--;
                            break;
                        }
                        sb.append(str).append("\r\n");
                    }
                    if (++count > 25 * 4) {
                        break;
                    }
                }
                String coreLog = sb.toString();
                IssueReport report = new IssueReport();
                // A system-process fatal on the main thread counts as a system server crash only
                // if the stack shows SystemServer.main; otherwise it is a plain Java exception. A
                // system-process fatal on any other thread is a system server crash, and
                // everything else is a Java exception.
                if (coreLog != null
                        && coreLog.contains("FATAL EXCEPTION IN SYSTEM PROCESS")) {
                    if (coreLog.contains("FATAL EXCEPTION IN SYSTEM PROCESS: main")) {
                        if (coreLog.contains("com.android.server.SystemServer.main")) {
                            Logger.logI("JavaExceptionParser", "find a system server crash caused by java exception");
                            report.setType("System Server Crash");
                            report.setAuthor("Java Exception");
                        } else {
                            Logger.logI("JavaExceptionParser", "find a java exception");
                            report.setType("Java Exception");
                        }
                    } else {
                        Logger.logI("JavaExceptionParser", "find a system server crash caused by java exception");
                        report.setType("System Server Crash");
                        report.setAuthor("Java Exception");
                    }
                } else {
                    Logger.logI("JavaExceptionParser", "find a java exception");
                    report.setType("Java Exception");
                }
                report.setLogFile(file.getAbsolutePath());
                report.setCoreLog(coreLog);
                report.setStartRow(lineNum);
                LogUtils.parseLogLine(line, report);
                IssueReport r = report;
                // default cowork team
                r.setCoworkTeam("MSZ_WSD2_SE2_SS3");
                r.setCoworkWindow("Alex Chen/Sam Lee");
                // Key info keeps only the message part of AndroidRuntime lines, so an SQLite block
                // without such lines gets empty key info.
                r.setKeyInfo(extractRuntimeMessages(coreLog));
                // System server crashes sit at rank 3, one per pid. If one already exists for this
                // pid, the new report is neither added nor given its eigen type.
                if ("System Server Crash".equals(r.getType())) {
                    if (collector.findIssue("System Server Crash", 3, r.getPid()) == null) {
                        fillSolution(r);
                        collector.addIssueToCategory(r, 3);
                        // submit signature
                        r.setEigenType(EigenTypeDefaultSet.SYSTEM_SERVER_JE_TYPE);
                    }
                } else {
                    // Java exceptions sit at rank 2, one per pid; a repeat is merged into the
                    // existing report instead of being added.
                    IssueReport old = collector.findIssue("Java Exception", 2, r.getPid());
                    r.setEigenType(EigenTypeDefaultSet.JAVA_EXCEPTION_TYPE);
                    if (old == null) {
                        fillSolution(r);
                        collector.addIssueToCategory(r, 2);
                    } else {
                        // A negative compareByTime puts the old log first and keeps the old
                        // position fields. Otherwise the new log goes first and old takes the new
                        // start row, file and time.
                        if (old.compareByTime(r) < 0) {
                            old.setCoreLog(filterLines(r.getPid(), old.getCoreLog(),
                                    r.getCoreLog()));
                        } else {
                            old.setCoreLog(filterLines(r.getPid(), r.getCoreLog(),
                                    old.getCoreLog()));
                            old.setStartRow(r.getStartRow());
                            old.setLogFile(r.getLogFile());
                            old.setTime(r.getTime());
                        }
                        // Recomputed because the merged core log may now contain a pattern that
                        // fillSolution matches.
                        fillSolution(old);
                    }// update content of report and log file and start row
                }
                // Submits only when key info holds "at ", which stack frame lines carry. The check
                // runs on r whether it was added, merged or skipped above.
                if (r.getKeyInfo() != null && r.getKeyInfo().contains("at ")) {
                    r.setSource("main_log|crash_log|aee_db");
                    r.setMarked(false);
                    LogEigenManager.getInstance().submit(r, this);
                }
                // Moves past the lines this block consumed so they are not tested again as
                // triggers; a line that ended the block was not counted and is examined next.
                lineNum += consumedLines;
                index += consumedLines;
                consumedLines = 0;
            }
        }
    }

    // method just for java exception
    private static String filterLines(String pid, String coreLog1, String coreLog2) {
        // Keeps only the lines that contain pid, first all from coreLog1 and then all from
        // coreLog2, each ending in CRLF. For example, with pid 1234, a line tagged ( 1234) is kept
        // and one tagged ( 999) is dropped.
        Scanner scanner = new Scanner(coreLog1);
        Scanner scanner2 = new Scanner(coreLog2);
        StringBuilder swr = new StringBuilder();
        String line = null;
        while (scanner.hasNextLine()) {
            line = scanner.nextLine();
            if (line != null && line.contains(pid)) {
                swr.append(line).append("\r\n");
            }
        }
        while (scanner2.hasNextLine()) {
            line = scanner2.nextLine();
            if (line != null && line.contains(pid)) {
                swr.append(line).append("\r\n");
            }
        }
        scanner.close();
        scanner2.close();
        return swr.toString();
    }

    /**
     * For each AndroidRuntime line, keeps the text after the first ": " that follows the tag. For
     * example, "E AndroidRuntime: FATAL EXCEPTION: main" gives "FATAL EXCEPTION: main". Without ":
     * ", a two-character separator after the tag is assumed; a line that ends first gives "".
     */
    private static String extractRuntimeMessages(String coreLog) {
        Scanner scanner = new Scanner(coreLog);
        StringBuilder swr = new StringBuilder();
        String line = null;
        while (scanner.hasNextLine()) {
            line = scanner.nextLine();
            String str = "AndroidRuntime";
            int start = line.indexOf(str);
            if (start >= 0) {
                // The search for ": " starts at the tag, so a colon in the timestamp before it is
                // not used.
                int end = line.indexOf(": ", start);
                if (end > 0) {
                    swr.append(line.substring(end + ": ".length())).append("\r\n");
                } else {
                    swr.append(line.substring(Math.min(start + str.length() + ": ".length(),
                            line.length()))).append("\r\n");
                }
            }
        }
        scanner.close();
        return swr.toString();
    }

    private void fillSolution(IssueReport report) {
        // Known exception texts are checked in a fixed order and only the first match applies, so
        // a log holding two of them gets the earlier branch's text. With no match, analysis,
        // solution and cowork fields are left as they were.
        boolean needSetWindow = false;
        if (report.getCoreLog()
                .contains("android.database.sqlite.SQLiteException: near")) {
            report.setAnalysis("SQL Syntax Error，please update the sql statements after near, and its code is in callstack.");
            report.setSolution("Please check and update the sql statements after near.");
            needSetWindow = true;
        } else if (report.getCoreLog()
                .contains("android.database.sqlite.SQLiteException: no such column:")) {
            report.setAnalysis("SQL Error. There is not such column in database table, please update the sql statements and its code is in callstack.");
            report.setSolution("Please check and update the sql statements");
            needSetWindow = true;
        } else if (report.getCoreLog()
                .contains("android.database.sqlite.SQLiteException: no such table:")) {
            report.setAnalysis("SQL Error. There is not such table in database, please update the sql statements and its code is in callstack.");
            report.setSolution("Please check and update the sql statements");
            needSetWindow = true;
        } else if (report.getCoreLog().contains("android.database.CursorWindowAllocationException: " +
                "Cursor window could not be created from binder")) {
            report.setAnalysis("Please search 'Could not create CursorWindow from Parcel due to " +
                    "error' in this log file near the exception, " +
                    "and check the error number." );
            StringBuilder sb = new StringBuilder();
            sb.append("if error = -12, it means that this process is memory leaks, "
                    + "and need check the memory usage.\r\n");
            sb.append("                you need catch the hprof as FAQ: " +
                    LogUtils.faqUrl("FAQ08893") + "\r\n");
            sb.append("if error = -2147483648, it means that the file description" +
                    "(fd) of cursor window is abnormal, please check the binder " +
                    "information.\r\n");
            sb.append("                       , the binder cowork window is MSZ_WSD2_SE2_SS3/"+
                    "Alex Chen");
            report.setSolution(sb.toString());
            needSetWindow = true;
        } else if (report.getCoreLog()
                .contains("android.database.sqlite.SQLiteDiskIOException: disk I/O error")
                || report.getCoreLog().
                contains("android.database.sqlite.SQLiteCantOpenDatabaseException")) {
            report.setAnalysis("Please search 'SQLiteLog:' in this log file near the exception, " +
                    "and check os_unix.c:xxxxx: (ERROR_NUMBER)." );
            StringBuilder sb = new StringBuilder();
            sb.append("if error = 2,  it means that the file of database does't exist, " +
                    "please check this file is removed or path is error"
                    + "\r\n");
            sb.append("if error = 5,  it means that File System I/O Error, need file system owner " +
                    "check.");
            sb.append("cowork teams is MSZ_WSD2_SE2_SS2 or MSHC_WSD2_SE5_SS6 \r\n");
            sb.append("if error = 24, it means that File Description of process is leaks " +
                    "'Too many open files'\r\n");
            sb.append("               please check FAQ:"
                    + LogUtils.faqUrl("FAQ14892") + "\r\n");
            sb.append("if error = 30, it means that the partition of database file is read only, ");
            sb.append("cowork teams is MSZ_WSD2_SE2_SS2 or MSHC_WSD2_SE5_SS6 \r\n");
            report.setSolution(sb.toString());
            needSetWindow = true;
        } else if (report.getCoreLog()
                .contains("java.lang.IllegalStateException: Cannot perform this operation because "
                        + "the transaction has already been marked successful.")) {
            report.setAnalysis("last begainTransaction() must match endTransaction()");
            report.setSolution("Add endTransaction() after begainTransaction()");
            needSetWindow = true;
        } else if (report.getCoreLog()
                .contains("android.database.StaleDataException: Attempting to access a closed " +
                        "CursorWindow")) {
            report.setAnalysis("Attempting to access a closed CursorWindow");
            StringBuilder sb = new StringBuilder();
            sb.append("First: Open the Debug_Cursor log\r\n");
            sb.append("Second: Update the close method in SqliteCursor.java\r\n");
            sb.append("  Log.v(TAG,\"Cursor close object =\" + this.hashCode()); ===> ");
            sb.append("  Log.v(TAG,\"Cursor close object =\" + this.hashCode(),"
                    + "new Exception(\"close\"));\r\n");
            sb.append("Third: repeat this case, and check the callback to find why the cursor "
                    + "is closed.\r\n");
            sb.append("\r\n<<<Now How to open database log???>>> \r\n");
            // The help text is the same for every report, so it is built once and cached.
            if (sqlHelpText == null) {
                StringBuilder sqlsb = new StringBuilder();
                sqlsb.append("First: Create a file named local.prop and its context is follow\r\n");
                sqlsb.append("log.tag.SQLiteStatements=VERBOSE" + "\n"
                        + "aplog.tag.SQLiteTime=VERBOSE" + "\n"
                        + "log.tag.SQLiteLog=VERBOSE" + "\n"
                        + "log.tag.SQLiteQueryBuilder=VERBOSE" + "\n"
                        + "log.tag.SQLiteDatabase=VERBOSE" + "\n"
                        + "log.tag.SQLiteConnection=VERBOSE" + "\n"
                        + "log.tag.Debug_Cursor=VERBOSE" + "\n");
                sqlsb.append("Second: Push this local.prop to /data, "
                        + "and chmod it to 750, as:\r\n");
                sqlsb.append("adb push local.prop /data/local.prop\r\n");
                sqlsb.append("adb shell chmod 750 /data/local.prop\r\n");
                sqlHelpText = sqlsb.toString();
            }
            sb.append(sqlHelpText);
            report.setSolution(sb.toString());
            needSetWindow = true;
        } else if (report.getCoreLog()
                .contains("android.database.sqlite.SQLiteDatabaseCorruptException: "
                        + "database disk image is malformed")) {
            report.setAnalysis("Database disk image is malformed.");
            StringBuilder sb = new StringBuilder();
            sb.append("Database disk image is malformed, "
                    + "maybe file system error, memory corruption or program attack."
                    + "\r\n");
            sb.append("More detail inforamtion: https://www.sqlite.org/howtocorrupt.html" + "\r\n");
            sb.append("DatabaseFramework will delete this malformed database next time. ");
            report.setSolution(sb.toString());
            needSetWindow = true;
        } else if (report.getCoreLog().contains("java.lang.IllegalArgumentException: " +
                "the bind value at index")) {
            report.setAnalysis("The SQL statement to database has some error");
            report.setSolution("Please cowork with database owner, to check SQL and database.");
            needSetWindow = true;
        } else if (report.getCoreLog().contains("android.database.sqlite.SQLiteFullException: " +
                "database or disk is full")) {
            report.setAnalysis("database or disk is full.");
            report.setSolution("find the partition of database, and check what takes up space.");
            needSetWindow = true;
        }
        // Only a matched database or cursor error replaces the default cowork fields set in
        // processFile.
        if (needSetWindow) {
            report.setCoworkTeam("MSZ_WSD2_SE3_MA3");
            report.setCoworkWindow("Jordan Park");
        }
    }
}
