/*
 * Scans a block of log lines for two crash signatures and turns each hit into a "System Server
 * Crash" report handed to the inherited collector. A watchdog kill line becomes a "Watchdog
 * Reboot" report whose core log holds that line and the lines after it; it is filed in category 3
 * unless one with the same pid is already there. A zygote exit line becomes an "Unknown(Maybe
 * Killed)" report whose pid is the text in parentheses and whose core log also holds the line
 * before it.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.util.List;

public class SystemServerCrashParser extends AbstractParser
{
    /**
     * Lines shorter than this are skipped before any match test and are not kept as lastLine
     * either.
     */
    private static int minLineLength = 43;
    private int extraLines = 0;

    public SystemServerCrashParser()
    {
    }

    @Override
    public final void processFile(File file, int offsteLine, List<String> lines)
    {
        // count becomes each report's start row: it starts at offsteLine and advances with i.
        int count = offsteLine;
        String lastLine = null;
        for(int i = 0; i < lines.size(); i++, count++)
        {
            String s = lines.get(i);
            if(s == null || s.length() < minLineLength)
                continue;
            String owner = null;

            if(s.contains("WATCHDOG KILLING SYSTEM PROCESS"))
            {
                Logger.logD("SystemServerCrashParser", "find a system server crach caused by WATCHDOG TIMEOUT");
                // Ten extra lines means the core log gets the matched line plus up to eleven
                // following lines, or fewer near the end of the list.
                int curExtraLines = 10;
                IssueReport issue = createReport(file, s, createCoreLogString(s, lines, i + 1, curExtraLines), count, "Watchdog Reboot");
                issue.setCoworkTeam("MSZ_WSD2_SE2_SS2/MSHC_WSD2_SE5_SS6");
                issue.setCoworkWindow("Alex Doe/Sam Roe");
                if(collector.findIssue("System Server Crash", 3, issue.getPid()) == null)
                    collector.addIssueToCategory(issue, 3);
                // The lines copied into the core log are still scanned, so count keeps pace
                // with i.
            }
            else if(s.contains("Exit zygote because system server"))
            {
                int index = s.indexOf("Exit zygote because system server (");
                if(index != -1)
                {
                    // 35 is the length of "Exit zygote because system server (", so index lands on
                    // the first character inside the parentheses. 41 is ')', so "...system server
                    // (1234) ..." gives owner "1234".
                    index += 35;
                    int endIndex = s.indexOf(41, index);
                    if(endIndex != -1)
                        owner = s.substring(index, endIndex);
                }
                // A line that holds the phrase without the parenthesised form gets no report.
                if(owner != null)
                {
                    IssueReport issue = createReport(file, s, createCoreLogString(s, lastLine), count, "Unknown(Maybe Killed)");
                    issue.setPid(owner);
                    // This goes to the pending list that mergeIssues settles, without the pid check
                    // used for watchdog reports.
                    collector.addIssue(issue);
                }
            }
            lastLine = s;
        }

    }

    // Collects the matched line plus up to maxExtraLines + 1 following lines; extraLines counts the lines visited.
    private String createCoreLogString(String line, List<String> lines, int startIndex, int maxExtraLines)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(line).append("\r\n");
        int taken = 0;
        // extraLines is reset on each call. Null or empty lines still count toward the limit but
        // add nothing to the text.
        extraLines = 0;
        for(int j = startIndex; j < lines.size(); j++)
        {
            String next = lines.get(j);
            if(next != null && !next.isEmpty())
                builder.append(next).append("\r\n");
            extraLines++;
            if(++taken > maxExtraLines)
                break;
        }
        return builder.toString();
    }

    private static String createCoreLogString(String line, String previousLine)
    {
        StringBuilder builder = new StringBuilder();
        if(previousLine != null)
            builder.append(previousLine).append("\r\n");
        builder.append(line).append("\r\n");
        return builder.toString();
    }

    /**
     * The owner parameter becomes the report's author, not its pid.
     */
    private static IssueReport createReport(File logFile, String s, String coreLog, int lineNumber, String owner)
    {
        IssueReport issue = new IssueReport();
        issue.setType("System Server Crash");
        issue.setAuthor(owner);
        issue.setLogFile(logFile.getAbsolutePath());
        issue.setCoreLog(coreLog);
        issue.setStartRow(lineNumber);
        LogUtils.parseLogLine(s, issue);
        return issue;
    }

}
