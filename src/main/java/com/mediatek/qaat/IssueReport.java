/*
 * Holds everything known about one detected log issue and renders it as a text report. Callers
 * fill fields through setters, in any order, and then call toString. toString returns a block of
 * CRLF-terminated lines: a 120-column starred header, optional owner and cowork lines, similar
 * records and patches, then time and source location, and finally the core log with description,
 * analysis and solution sections. Global settings from RunArgs decide whether owner and cowork
 * lines appear and which eService record is left out of the similar list. When a LogEigen is
 * attached, its analysis and solution replace the report's own, and reports sort by their time
 * text.
 */
package com.mediatek.qaat;

import com.mediatek.logeigen.entity.EigenType;
import com.mediatek.logeigen.entity.EserviceLog;
import com.mediatek.logeigen.entity.LogEigen;
import com.mediatek.logeigen.entity.LogPatch;

import java.util.Iterator;
import java.util.List;

public final class IssueReport
implements Comparable<IssueReport> {
    private String author;
    /**
     * Used as the header title, and compared with "ANR" to decide whether the Trace line is
     * printed. When no author is set it must be non-null for toString, because appendHeader reads
     * its length.
     */
    private String type;
    private String title;
    private LogEntry report;
    private String logFile;
    /**
     * Printed beside the log file name, and only when logFile is set.
     */
    private int startRow;
    /**
     * toString passes this through LogUtils.reencodeGbk, which throws on null, so it must be set
     * before the report is rendered.
     */
    private String coreLog;
    private TraceEntry trace; // for ANR
    /**
     * Log time text, such as the 18-character prefix stored by LogUtils.parseLogLine; it is
     * compared as text for ordering.
     */
    private String time;
    private String pid;
    /**
     * When set, the report prints it in place of the PID.
     */
    private String process;
    private String owner;
    private String ownerTeam;
    private String logWarning;
    /**
     * Grows through appendAnalysis or is replaced by setAnalysis. It is printed only when the
     * attached LogEigen carries no analysis of its own.
     */
    private String analysis;
    /**
     * Printed only when the attached LogEigen carries no solution of its own.
     */
    private String solution;
    private String coworkTeam;
    private String coworkWindow;
    private String keyInfo;
    private LogEigen logEigen;
    /**
     * Raw list. toString casts every element it reaches to EserviceLog, so an element of another
     * type fails there with ClassCastException.
     */
    private List similarLogs;
    private double score;
    private EigenType eigenType;
    private boolean marked;
    private String source;

    public final String getAuthor() {
        return this.author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getLogFile() {
        return this.logFile;
    }

    public final void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public final int getStartRow() {
        return this.startRow;
    }

    public final void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public final String getCoreLog() {
        return this.coreLog;
    }

    public final void setCoreLog(String coreLog) {
        this.coreLog = coreLog;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final String getPid() {
        return this.pid;
    }

    public final void setPid(String pid) {
        this.pid = pid;
    }

    public final String getProcess() {
        return this.process;
    }

    public final void setProcess(String process) {
        this.process = process;
    }

    public final double getScore() {
        return this.score;
    }

    public final void setScore(double score) {
        this.score = score;
    }

    public final LogEntry getReport() {
        return this.report;
    }

    public final void setReport(LogEntry report) {
        this.report = report;
    }

    public final void setTrace(TraceEntry trace) {
        this.trace = trace;
    }

    public final void setLogWarning(String logWarning) {
        this.logWarning = logWarning;
    }

    /**
     * Compares time text case-insensitively. This follows time order only while both values share
     * the same zero-padded, fixed-width layout with no year. If only this report has a time, it
     * ranks after the other; whenever this time is null, the result is -1.
     */
    public final int compareByTime(IssueReport issueReport) {
        if (this.time != null && issueReport.time != null) {
            return this.time.compareToIgnoreCase(issueReport.time);
        }
        if (this.time != null) {
            return 1;
        }
        return -1;
    }

    /**
     * Centres the title, with " by author" added when an author is given, in a 120-character line
     * padded with stars; an odd star goes after the title. For an 11-character title, starsBefore
     * is (120 - 11) / 2 = 54 and starsAfter is 120 - 54 - 11 = 55. A title of 120 characters or
     * more makes both counts zero or negative, so no stars are written.
     */
    private static void appendHeader(String title, String author, StringBuilder stringBuilder) {
        if (author != null) {
            title = title + " by " + author;
        }
        int starsBefore = (120 - title.length()) / 2;
        int starsAfter = 120 - starsBefore - title.length();
        for (int i = 0; i < starsBefore; ++i) {
            stringBuilder.append('*');
        }
        stringBuilder.append(title);
        for (int i = 0; i < starsAfter; ++i) {
            stringBuilder.append('*');
        }
        stringBuilder.append("\r\n");
    }

    public final void setOwner(String owner) {
        this.owner = owner;
    }

    public final void setOwnerTeam(String ownerTeam) {
        this.ownerTeam = ownerTeam;
    }

    public final void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public final void setSolution(String solution) {
        this.solution = solution;
    }

    public final void setCoworkTeam(String coworkTeam) {
        this.coworkTeam = coworkTeam;
    }

    public final void setCoworkWindow(String coworkWindow) {
        this.coworkWindow = coworkWindow;
    }

    public final void setLogEigen(LogEigen logEigen) {
        this.logEigen = logEigen;
    }

    public final String getKeyInfo() {
        return this.keyInfo;
    }

    public final void setKeyInfo(String keyInfo) {
        // Key info is capped at MAX_KEY_INFO_LENGTH characters; null is stored as is.
        if (keyInfo != null && keyInfo.length() > LogEigen.MAX_KEY_INFO_LENGTH) {
            this.keyInfo = keyInfo.substring(0, LogEigen.MAX_KEY_INFO_LENGTH);
        } else {
            this.keyInfo = keyInfo;
        }
    }

    public final boolean isMarked() {
        return this.marked;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    public final EigenType getEigenType() {
        return this.eigenType;
    }

    public final void setEigenType(EigenType eigenType) {
        this.eigenType = eigenType;
    }

    public final List getSimilarLogs() {
        return this.similarLogs;
    }

    public final void setSimilarLogs(List similarLogs) {
        this.similarLogs = similarLogs;
    }

    public final String getSource() {
        return this.source;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    /**
     * Treats a missing analysis as empty and ends each added piece with CRLF. Appending "a" and
     * then "b" to null gives "a\r\nb\r\n".
     */
    public final void appendAnalysis(String analysis) {
        this.analysis = (this.analysis == null ? "" : this.analysis) + analysis + "\r\n";
    }

    /**
     * Builds the report section by section in a fixed order. Sections whose data is missing are
     * left out, except the Time line, which prints "null" when no time is set.
     */
    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        IssueReport.appendHeader(this.type, this.author, stringBuilder);
        // The owner line, and likewise the cowork line below, appears only when RunArgs asks for
        // cowork info and at least one value of the pair is set; each line ends with CRLF.
        if (RunArgs.getInstance().isNeedPrintCoworkInfo() && (this.ownerTeam != null || this.owner != null)) {
            if (this.ownerTeam != null) {
                stringBuilder.append("Owner Team: ").append(this.ownerTeam).append("\t");
            }
            if (this.owner != null) {
                stringBuilder.append("Owner: ").append(this.owner).append("\t");
            }
            stringBuilder.append("\r\n");
        }
        if (RunArgs.getInstance().isNeedPrintCoworkInfo() && (this.coworkTeam != null || this.coworkWindow != null)) {
            if (this.coworkTeam != null) {
                stringBuilder.append("Cowork Team: ").append(this.coworkTeam).append("\t");
            }
            if (this.coworkWindow != null) {
                stringBuilder.append("Cowork Window: ").append(this.coworkWindow);
            }
            stringBuilder.append("\r\n");
        }
        // Lists similar records, skipping the one whose eService id equals the RunArgs eService
        // id; index counts only the records actually listed. The first record shares the line with
        // the "Similar CR:" label and the next seven are indented with spaces. The ninth listed
        // record stops the loop with an "and more" line. A record that was both checked and hit
        // gets " 100% Hit!!!" appended.
        if (this.similarLogs != null && !this.similarLogs.isEmpty()) {
            int index = 0;
            if (this.logEigen != null) {
                // The Eigen id is printed only inside this block, so a report without similar
                // records shows no Eigen id.
                stringBuilder.append("Eigen:" + logEigen.getId()).append(" ");
            }
            stringBuilder.append("Similar CR:");
            Iterator iterator = this.similarLogs.iterator();
            while (iterator.hasNext()) {
                EserviceLog eserviceLog = (EserviceLog) iterator.next();
                // skip the log that belongs to the eService currently being analysed
                if (!(RunArgs.getInstance().getEserviceId() != null && RunArgs.getInstance().getEserviceId().equals(eserviceLog.getEservice().getEserviceId()))) {
                    if (index == 0) {
                        if (eserviceLog.isChecked() && eserviceLog.isHit()) {
                            stringBuilder.append(eserviceLog.getEservice().toSimpleString()).append(" 100% Hit!!!\r\n");
                        } else {
                            stringBuilder.append(eserviceLog.getEservice().toSimpleString()).append("\r\n");
                        }
                    } else if (index < 8) {
                        if (eserviceLog.isChecked() && eserviceLog.isHit()) {
                            stringBuilder.append("              " + eserviceLog.getEservice().toSimpleString()).append(" 100% Hit!!!\r\n");
                        } else {
                            stringBuilder.append("              " + eserviceLog.getEservice().toSimpleString()).append("\r\n");
                        }
                    } else {
                        // The remaining count is the whole list size minus 8; with 12 records it
                        // prints "and more 4 CRs".
                        stringBuilder.append("              and more " + (this.similarLogs.size() - 8) + " CRs ...\r\n");
                        break;
                    }
                    ++index;
                }
            }
        }
        // The first patch shares the line with the "Patch:" label, and each patch ends with CRLF.
        if (this.logEigen != null && this.logEigen.getPatchList() != null && !this.logEigen.getPatchList().isEmpty()) {
            stringBuilder.append("Patch:");
            for (LogPatch logPatch : (List<LogPatch>) this.logEigen.getPatchList()) {
                stringBuilder.append(logPatch.toSimpleString()).append("\r\n");
            }
        }
        // A known process replaces the PID on this line.
        stringBuilder.append("Time: " + this.time + "\t\t");
        if (this.process != null) {
            stringBuilder.append("Process: " + this.process).append("\r\n");
        } else {
            stringBuilder.append("PID: " + this.pid).append("\r\n");
        }
        // Printed only for type "ANR" with a trace set. The trace text must be non-null, because
        // toDisplayString calls replace on it.
        if ("ANR".equals(this.type) && this.trace != null) {
            stringBuilder.append("Trace: " + LogUtils.toDisplayString(this.trace.getTrace()) + " row:" + this.trace.getRow()).append("\r\n");
        }
        if (this.logFile != null) {
            stringBuilder.append("LogFile: " + LogUtils.toDisplayString(this.logFile) + "\t\tStart Row: " + this.startRow).append("\r\n");
        }
        if (this.logWarning != null) {
            stringBuilder.append("LogWarning: " + this.logWarning).append("\r\n");
        }
        stringBuilder.append("-----------------------------------------------Core LOG --------------------------------------------------------\r\n");
        stringBuilder.append(LogUtils.reencodeGbk(this.coreLog)).append("\r\n");
        // The description comes only from the LogEigen; the report has no description of its own.
        if (this.logEigen != null && this.logEigen.getDescription() != null) {
            stringBuilder.append("----------------------------------------------- Description-------------------------------------------------------\r\n");
            stringBuilder.append(this.logEigen.getDescription()).append("\r\n");
        }
        // The section is printed when either source has text, and the LogEigen's text wins. While
        // the eigen carries an analysis, setAnalysis and appendAnalysis have no visible effect.
        if (this.analysis != null || this.logEigen != null && this.logEigen.getAnalysis() != null) {
            stringBuilder.append("----------------------------------------------- Analysis --------------------------------------------------------\r\n");
            if (this.logEigen != null && this.logEigen.getAnalysis() != null) {
                stringBuilder.append(this.logEigen.getAnalysis()).append("\r\n");
            } else {
                stringBuilder.append(this.analysis).append("\r\n");
            }
        }
        // Same precedence as for the analysis: the LogEigen's solution is shown in place of the
        // report's own.
        if (this.solution != null || this.logEigen != null && this.logEigen.getSolution() != null) {
            stringBuilder.append("----------------------------------------------- Solution --------------------------------------------------------\r\n");
            if (this.logEigen != null && this.logEigen.getSolution() != null) {
                stringBuilder.append(this.logEigen.getSolution()).append("\r\n");
            } else {
                stringBuilder.append(this.solution).append("\r\n");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The natural order is compareByTime, so sorting a list of reports orders them by their time
     * text.
     */
    @Override
    public final int compareTo(IssueReport issueReport) {
        return this.compareByTime(issueReport);
    }
}
