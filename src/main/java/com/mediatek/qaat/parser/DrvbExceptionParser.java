/*
 * Scans a block of log lines for the first DRVB check marker, either "DRVB CHECK PROCESS DONE" or
 * "DRVB PROCESS STATUS =", and turns it into one issue report. The report's core log is the
 * trigger line plus up to six lines after it. It gets a fixed type and analysis text and cowork
 * fields from config. It is added to the collector at the configured rank and also submitted as a
 * signature to LogEigenManager. Nothing here resets the found flag, so after the first hit later
 * calls on the same instance skip the loop and only call markFinished again.
 */
package com.mediatek.qaat.parser;

import com.mediatek.logeigen.entity.EigenTypeDefaultSet;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogEigenManager;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DrvbExceptionParser extends AbstractParser {

    /**
     * Lines shorter than this are skipped before any marker test. The first marker is 23
     * characters, plus 12 gives 35, and the same minimum also applies to lines that carry only the
     * shorter status marker.
     */
    private static int minimal_length = "DRVB CHECK PROCESS DONE".length() + 12;
    private boolean found = false;
    private int consumedLines = 0;

    @Override
    public final void processFile(File file, int start, List<String> lines) {
        // row number of the current line
        int lineNum = start - 1;
        Iterator<String> it = lines.iterator();

        String line = null;
        // count is the 1-based position of the current line, which equals the list index of the
        // line after it, so the context loop below starts from it.
        int count = 0;
        while (it.hasNext() && !found) {
            line = it.next();
            ++lineNum;
            ++count;

            if (line == null || line.length() < minimal_length) {
                continue;
            }
            if (line.contains("DRVB CHECK PROCESS DONE")
                    || line.contains("DRVB PROCESS STATUS =")) {
                Logger.logD("DrvbExceptionParser", "Find a DRVB exception.");
                StringBuilder sb = new StringBuilder();
                sb.append(line).append("\r\n");
                consumedLines = 0;
                // Copies lines from index count through count + 5, so at most six. For example, a
                // trigger at index 9 gives count 10 and copies indexes 10 to 15. Null or empty
                // lines are counted but not copied.
                for (int i = count; i < lines.size(); i++) {
                    String str = lines.get(i);
                    if (str != null && !str.isEmpty()) {
                        sb.append(str).append("\r\n");
                    }
                    consumedLines++;
                    if (i >= 5 + count) {
                        break;
                    }
                }
                String coreLog = sb.toString();
                IssueReport report = new IssueReport();
                report.setLogFile(file.getAbsolutePath());
                report.setCoreLog(coreLog);
                // The start row is the absolute row of the trigger line, not of the first context
                // line.
                report.setStartRow(lineNum);
                LogUtils.parseLogLine(line, report);
                IssueReport r = report;
                r.setType("DRVB Check Exception");
                r.setCoworkWindow(config.getCoworkWindow());
                r.setCoworkTeam(config.getCoworkTeam());
                StringBuilder a = new StringBuilder();
                a.append("If DRVB exception happened, Random crash software ");
                a.append("stacks, Target will be crashed in undefined behaviors.");
                a.append("\r\n");
                a.append("Common Case 1: Phone IC (MT6xxx) is used to tablet.");
                a.append("\r\n");
                a.append("Common Case 2: MTK lib is used to other platform.").append("\r\n");
                a.append("Common case 3: Phone/Tablet is Over MTK Platform Spec.");
                a.append("\r\n");
                r.setAnalysis(a.toString());
                collector.addIssueToCategory(r, config.getRank());

                // submit signature
                r.setMarked(true);
                // Key info starts at the [DRVB] tag when the line has one, else at the marker
                // that matched, so the signature does not include the log prefix.
                if (line.indexOf("[DRVB]") != -1) {
                    r.setKeyInfo(line.substring(line.indexOf("[DRVB]")));
                } else if (line.contains("DRVB CHECK PROCESS DONE")) {
                    r.setKeyInfo(line.substring(line.indexOf("DRVB CHECK PROCESS DONE")));
                } else {
                    r.setKeyInfo(line.substring(line.indexOf("DRVB PROCESS STATUS =")));
                }
                r.setSource("main_log");
                r.setEigenType(EigenTypeDefaultSet.DRVB_EXCEPTION_TYPE);

                // Submission comes last, so the report already carries the key info, source and
                // eigen type set above.
                LogEigenManager.getInstance().submit(r, this);

                found = true;
                consumedLines = 0;
                break;
            }
        }
        // The parser is marked finished only after a marker was found; a block without one leaves
        // it open for later blocks.
        if (found) {
            markFinished();
        }
    }
}
