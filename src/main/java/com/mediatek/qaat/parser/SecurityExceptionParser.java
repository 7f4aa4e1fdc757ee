/*
 * Scans log lines for fixed marker strings linked to known rooting tools, matching activity names
 * in event logs and process-name fragments in other logs, and files one issue report for the first
 * hit. The report holds the hit line, up to sixteen following lines, a time and pid taken from the
 * hit line, and analysis text ending with the contents of a bundled patch list resource.
 * attackFound stays set after a hit, so every later processFile call on the same instance returns
 * without scanning.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

public class SecurityExceptionParser extends AbstractParser {
    /**
     * Lines read while building context; reset to zero after a report.
     */
    private int scannedLines = 0;
    private boolean attackFound = false;
    /**
     * Column 0 is the component name searched for in event logs, and column 1 is the label shown
     * in the report.
     */
    private static String[][] rootApps = {
        {"com.kingroot.kinguser/.activitys.RootProcessActivity", "KingRoot"},
        {"com.qitu.market/cn.qitu.ui.activity.MainActivity", "QituRoot"},
        {"com.qihoo.permmgr/com.qihoo.root.HomePageActivity",
             "Qihoo360 Root"}
    };

    /**
     * Column 0 is the substring searched for in non-event logs, and column 1 is the label. The
     * report drops a leading ':' of column 0, so ":abc" is shown as abc.
     */
    private static String[][] rootProcesses = {
        {":tewilovesyouyet", "tewilovesyouyet(Root/MemoryLeaks)"},
        {":n14PwfvAq8", "KingRoot/Qihoo360(Use krsdk)"},
        {":pl4y", "Qihoo360"},
        {":yumie64", "KingRoot/Qihoo360(Use krsdk)"},
        {":pvR_timewQ", "Qihoo360"},
        {":k64", "Qihoo360"},
        {":.qitu_root", "Qitu Root"},
        {"KR.RootThread", "KingRoot"},
        {":kroot-android.s", "KingRoot"}
    };

    /**
     * Returns firstRow followed by lines from currentIndex onward; null and empty lines are left
     * out but still counted. max starts at numRows and the loop stops once it drops below zero, so
     * numRows + 1 lines are read: with 15, up to 16 lines follow firstRow.
     */
    private String buildContext(String firstRow, List<String> lines,
            int currentIndex, int numRows, String lastLine) {
        StringBuilder result = new StringBuilder();
        result.append(firstRow).append("\r\n");
        int index = currentIndex;
        int max = numRows;
        while (index < lines.size()) {
            scannedLines++;
            String line = lines.get(index);
            if (line != null && !line.isEmpty()) {
                result.append(line).append("\r\n");
            }
            index++;
            if (--max < 0) {
                break;
            }
        }

        return result.toString();
    }

    @Override
    public final void processFile(File logFile, int startRow, List<String> lines) {
        String line;
        String[] matched = null;
        boolean eventLog = LogUtils.isEventLog(logFile.getName());
        int index = 0;
        while (index < lines.size() && !attackFound) {
            line = lines.get(index);
            index++;
            // Lines of 28 characters or fewer are skipped.
            if ((line == null) || (line.length() <= 28)) {
                continue;
            }
            // Event logs are matched against known root activities,
            // other logs against known root process names
            matched = null;
            if (eventLog) {
                for (String[] app : rootApps) {
                    if (line.contains(app[0])) {
                        matched = app;
                        break;
                    }
                }
            } else {
                for (String[] attack : rootProcesses) {
                    if (line.contains(attack[0])) {
                        matched = attack;
                        break;
                    }
                }
            }

            if (matched == null) {
                continue;
            }

            Logger.logD("SecurityExceptionParser",
                    "find a security attack:" + matched[0] + "/" + matched[1]);

            // index already points past the matched line, so the context starts on the next row
            // and the matched line is row startRow + index - 1.
            String coreLog = buildContext(line, lines, index, 15, null);
            IssueReport report = new IssueReport();
            report.setType("Security Attack Exception");
            report.setLogFile(logFile.getAbsolutePath());
            report.setCoreLog(coreLog);
            report.setStartRow(startRow + index - 1);

            // In non-event logs the first [..] holds the time and the next [..] after it the pid,
            // so '[ 100.5] [ 42] x' gives time 100.5 and pid 42; the pid is set only when that
            // second pair appears in order. Event log lines are parsed by LogUtils instead.
            if (!eventLog) {
                int start = line.indexOf('[');
                int end = line.indexOf(']');
                if ((start != -1) && (end != -1) && (start < end)) {
                    report.setTime(line.substring(start + 1, end).trim());
                    end = line.indexOf('[', end);
                    int nend = line.indexOf(']', end);
                    if ((end != -1) && (nend != -1) && (end < nend)) {
                        report.setPid(line.substring(end + 1, nend).trim());
                    }
                }
            } else {
                LogUtils.parseLogLine(line, report);
            }

            StringBuilder analysis = new StringBuilder();
            analysis.append("Security Attack/Root by: ").append(matched[0].startsWith(":")
                    ? matched[0].substring(1) : matched[0]).append("/").append(matched[1]).append("\r\n");

            analysis.append("It maybe lead to Kernel Panic(KE), System Server " +
                    "Crash, Phone Hang and more.\r\n");
            analysis.append("You MUST check the critical Google/Mediatek "
                    + "Security bugs are patched or not, I.E\r\n");
            // The patch list resource is read fresh for each report and copied line by line into
            // the analysis.
            InputStream cspl = this.getClass().
                    getResourceAsStream("CriticalSecurityPatchList.txt");
            Scanner scanner = new Scanner(cspl);
            while (scanner.hasNextLine()) {
                analysis.append(scanner.nextLine()).append("\r\n");
            }
            scanner.close();
            report.setAnalysis(analysis.toString());
            report.setCoworkWindow(config.getCoworkWindow());
            report.setCoworkTeam(config.getCoworkTeam());

            // Filed with the configured rank; the return ends this file, and attackFound ends any
            // later ones.
            collector.addIssueToCategory(report, config.getRank());
            scannedLines = 0;
            attackFound = true;
            return;
        }
    }
}
