/*
 * Finds native crash dumps in log lines and turns each one into an issue report keyed by the
 * frames of its first backtrace. processFile spots the start of a dump, resets crashHeader and
 * backtraceFrames, and calls collectCrashLog, which fills both while it gathers the dump.
 * buildException then reads crashHeader to classify the crash and take its pid. processFile adds
 * the report only when no issue of that kind and pid is already recorded. skipCount carries the
 * number of lines that collectCrashLog visited back to processFile, which skips those lines and
 * resets the count.
 */
package com.mediatek.qaat.parser;

import com.mediatek.logeigen.entity.EigenTypeDefaultSet;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogEigenManager;
import com.mediatek.qaat.LogEntry;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.util.List;

public class NativeExceptionParser extends AbstractParser {
    /**
     * Lines shorter than 45 characters are skipped without being checked.
     */
    private static int minLogLength = 25 + 20;
    /**
     * Set by collectCrashLog for the current dump and read by buildException and processFile;
     * processFile resets both this and backtraceFrames before each dump.
     */
    private String crashHeader = null;
    private StringBuilder backtraceFrames = new StringBuilder();
    private int skipCount = 0;

    /**
     * Returns initLine plus each later line containing "DEBUG" or "AEE", each ended by CRLF. Other
     * lines are left out, and they end the scan when they contain " F libc ", or when a header has
     * been found and more than 200 lines have been visited. With no header found, or while lines
     * keep matching DEBUG or AEE, no line limit applies and the scan can run to the end of the
     * list. Each visited line, empty ones included, adds one to skipCount.
     */
    private String collectCrashLog(final String initLine, final List<String> lines,
            final int rowIndex) {
        StringBuilder crashLog = new StringBuilder();
        crashLog.append(initLine).append("\r\n");
        boolean setCrashHeader = false;
        int addLineCounter = 0;
        final int maxLines = 200;
        final String prefixHeader = "pid:";
        final String founded = ", tid:";
        final String backtraceIdentifier = " >>> ";
        int currentIndex = rowIndex;

        while (currentIndex < lines.size()) {
            ++skipCount;
            final String reportLine = lines.get(currentIndex);

            if (null == reportLine || reportLine.isEmpty()) {
                ++currentIndex;

                continue;
            }

            if (reportLine.contains("DEBUG") || reportLine.contains("AEE")) {
                if (reportLine.contains("backtrace:")
                        || reportLine.contains("Backtrace:")) {
                    ++addLineCounter;
                }

                crashLog.append(reportLine).append("\r\n");

                // Only frames of the first backtrace become the key info
                if (addLineCounter == 1) {
                    // A frame line holds " pc " and is not a register line with " cpsr " or "
                    // pstate "; the frame is the text after the first double space past " pc ", so
                    // "#00 pc 0001f3c0  /system/lib/libfoo.so" yields "/system/lib/libfoo.so". A
                    // line with no such double space adds nothing.
                    final String tombStart = " pc ";

                    if (reportLine.contains(tombStart)
                            && !reportLine.contains(" cpsr ")
                            && !reportLine.contains(" pstate ")) {
                        int startIndex =
                                reportLine.indexOf(tombStart);

                        if (startIndex > 0) {
                            final String terminal = "  ";
                            int endIndex =
                                    reportLine.indexOf(terminal,
                                            startIndex + tombStart.length());

                            if (endIndex > 0) {
                                backtraceFrames
                                        .append(reportLine.substring(endIndex
                                                + terminal.length()))
                                        .append("\r\n");
                            }
                        }
                    }
                }
            } else {
                final String debuggerdStartLine = " F libc ";

                if (setCrashHeader && skipCount > maxLines
                        || reportLine.contains(debuggerdStartLine)) {
                    break;
                }
            }

            // The header is the first line of any kind holding "pid:", ", tid:" and " >>> ";
            // finding it also arms the 200-line limit above.
            if (setCrashHeader == false && reportLine.contains(prefixHeader)
                    && reportLine.contains(founded)
                    && reportLine.contains(backtraceIdentifier)) {
                crashHeader = reportLine;
                setCrashHeader = true;
            }

            ++currentIndex;
        }

        return crashLog.toString();
    }

    private IssueReport buildException(final File file,
            final String initLine,
            final String extraLines, final int rowIndex) {
        final String defaultType = "Native Exception";
        final String system_server =
                "system_server";
        final String surfaceflinger = "surfaceflinger";
        final String zygote = "zygote";
        IssueReport report = new IssueReport();

        // Process names are checked in the order system_server, surfaceflinger, zygote; all three
        // share the System Server Crash type and differ only by author, which processFile uses to
        // pick the eigen type.
        if (crashHeader != null && crashHeader.contains(system_server)) {
            Logger.logD("NativeExceptionParser",
                    "find a system server crash caused by Native Exception");
            report.setType("System Server Crash");
            report.setAuthor("Native Exception");
        } else if (crashHeader != null && crashHeader.contains(surfaceflinger)) {
            Logger.logD("NativeExceptionParser",
                    "find a surfaceflinger crash caused by Native Exceptin");
            report.setType("System Server Crash");
            report.setAuthor("SurfaceFlinger Crash");
        } else if (crashHeader != null && crashHeader.contains(zygote)) {
            Logger.logD("NativeExceptionParser",
                    "find a zygote crash caused by Native Exception");
            report.setType("System Server Crash");
            report.setAuthor("Zygote Crash");
        } else {
            Logger.logD("NativeExceptionParser", "find a native exception");
            report.setType(defaultType);
        }

        report.setLogFile(file.getAbsolutePath());
        report.setCoreLog(extraLines);
        report.setStartRow(rowIndex);

        final String timePattern =
                "^\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d.+";

        // Only a line starting with a month-day and millisecond time stamp, such as "01-02
        // 03:04:05.678 ...", gets a time, made of its first LogUtils.TIME_PREFIX_LENGTH characters
        // trimmed.
        if (initLine.matches(timePattern)) {
            report.setTime(initLine.substring(0,
                    LogUtils.TIME_PREFIX_LENGTH).trim());
        }

        if (crashHeader != null) {
            int headIndex = crashHeader.indexOf("pid:");
            int tailIndex = crashHeader.indexOf(", tid:");

            // The pid lies between "pid:" and ", tid:"; requiring at least five characters from
            // the start of "pid:" to ", tid:" leaves at least one character to trim: "pid: 123,
            // tid: 124" gives "123".
            if (headIndex != -1 && tailIndex != -1 && headIndex <= tailIndex - 5) {
                report.setPid(crashHeader.substring(headIndex + 4,
                        tailIndex).trim());
            }
        }

        // Link the matching native db entry of the same process
        if (report.getPid() != null) {
            String pid = report.getPid();
            List<LogEntry> dbEntries = collector.getAeeDbFiles();
            LogEntry dbEntryFound = null;

            // Takes the first db entry with the same pid and the native exception type; with no
            // match the report stays unlinked.
            for (LogEntry dbEntry : dbEntries) {
                if (dbEntry.getPid() != null && dbEntry.getPid().equals(pid) && "Native (NE)".equals(dbEntry
                        .getType())) {
                    dbEntryFound = dbEntry;
                    break;
                }
            }

            if (dbEntryFound != null) {
                report.setReport(dbEntryFound);
            }
        }

        report.setCoworkTeam("MSZ_WSD2_SE2_SS2/MSHC_WSD2_SE5_SS6");
        report.setCoworkWindow("Kim West/Lee Grant");

        return report;
    }

    /**
     * inputIndex already points past the start line when collectCrashLog begins, so collection
     * starts at the next line; adding skipCount afterwards resumes after the last visited line,
     * while rowIndex stays seekIndex plus the list index.
     */
    @Override
    public final void processFile(final File file, final int seekIndex,
            final List<String> lines) {
        final String debugline = "DEBUG";
        int rowIndex = seekIndex;
        int inputIndex = 0;

        while (inputIndex < lines.size()) {
            final String interLine = lines.get(inputIndex);
            ++inputIndex;

            if (null == interLine || interLine.length() < minLogLength) {
                ++rowIndex;

                continue;
            }

            final String nativeExceptionTitle = "debuggerd: tmb file path:";
            final String aeeNatviePrefix = "AEE";
            final String splitter = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***";
            boolean isCrashLog = false;

            // A dump starts at a DEBUG line holding the tombstone path title or the star
            // separator, or at an AEE line holding the separator.
            if ((interLine.contains(debugline)
                    && (interLine.contains(nativeExceptionTitle) || interLine.contains(splitter)))
                    || (interLine.contains(aeeNatviePrefix) && interLine.contains(splitter))) {
                isCrashLog = true;
            }

            if (isCrashLog) {
                // Reset before collecting so that the header and frames of an earlier dump do not
                // carry into this one.
                crashHeader = null;
                backtraceFrames = new StringBuilder();
                final String report =
                        collectCrashLog(interLine, lines, inputIndex);
                IssueReport issue =
                        buildException(file, interLine, report, rowIndex);
                // exists becomes true only when this call added the issue, that is, when no issue
                // of the same type, chain order and pid was found; a duplicate is dropped and
                // never submitted.
                boolean exists = false;

                if ("System Server Crash".equals(issue.getType())) {
                    final int chainOrder = 3;

                    if (collector.findIssue("System Server Crash",
                            chainOrder, issue.getPid()) == null) {
                        collector.addIssueToCategory(issue, chainOrder);
                        exists = true;
                    }
                } else {
                    final int chainOrder = 2;

                    if (collector.findIssue("Native Exception",
                            chainOrder, issue.getPid()) == null) {
                        collector.addIssueToCategory(issue, chainOrder);
                        exists = true;
                    }
                }

                // Only a newly added issue with at least one frame is submitted, with its eigen
                // type chosen from the type and author that buildException set.
                if (backtraceFrames.length() > 0 && exists) {
                    issue.setMarked(false);

                    if ("System Server Crash".equals(issue.getType())) {
                        if ("Native Exception".equals(issue.getAuthor())) {
                            issue.setEigenType(EigenTypeDefaultSet.SYSTEM_SERVER_NE_TYPE);
                        } else if ("Zygote Crash".equals(issue.getAuthor())) {
                            issue.setEigenType(EigenTypeDefaultSet.ZYGOTE_NE_TYPE);
                        } else if ("SurfaceFlinger Crash".equals(issue.getAuthor())) {
                            issue.setEigenType(EigenTypeDefaultSet.SURFACE_FLINGER_NE_TYPE);
                        }
                    } else {
                        issue.setEigenType(EigenTypeDefaultSet.NATIVE_EXCEPTION_TYPE);
                    }

                    issue.setKeyInfo(backtraceFrames.toString());
                    issue.setSource("main_log|crash_log|aee_db");
                    LogEigenManager.getInstance().submit(issue, this);
                }

                // Skips the lines that collectCrashLog visited, then resets the counter, because
                // it is a field that each pass adds to.
                rowIndex += skipCount;
                inputIndex += skipCount;
                skipCount = 0;
            }

            ++rowIndex;
        }
    }
}
