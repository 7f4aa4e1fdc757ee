/*
 * Scans lists of log lines for display-driver error patterns and turns them into issue reports
 * filed with the collector under the "Display Exception" category. processFile walks each list
 * line by line. A line shorter than 15 characters matches nothing, and each line feeds at most one
 * pattern branch. Some kinds are reported on their first hit, while others only set a flag, raise
 * a count and keep lines in a list. finish builds the reports for the flagged kinds from those
 * lists, counts and remembered files, fills in the core log of the read-ready-timeout report made
 * earlier, and then clears the shared state.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Counts, flags and lists live in fields and persist across processFile calls until start or
 * finish clears them, so hits from several files or batches merge into one report per kind.
 */
public class DisplayIssueParser extends AbstractParser
{
    // for display
    private int cmdqErrorCount = 0;
    /**
     * Number of lines visited by the last collectBlock or appendPending call. A caller that moves
     * past a block adds it to i and rowsInOriLog and then zeroes it. A leftover value would be
     * added onto the next block's skip, because collectBlock only increments it.
     */
    private int lineCounter = 0;
    /**
     * Counts every "RDMA0 underflow" line in the run; finish adds an extra note to the report when
     * it reaches 4.
     */
    private int rdmaUnderflowCount = 0;
    /**
     * Counts every "dsi wait not busy timeout" line, including the first; finish adds a note at 5
     * or more.
     */
    private int dsiBusyCount = 0;
    /**
     * Counts every "disp ovl status" line, including the first; finish adds a note at 5 or more.
     */
    private int ovlErrorCount = 0;
    /**
     * Counts every "reset ovl!" line; finish adds a note at 5 or more.
     */
    private int resetOvlCount = 0;
    /**
     * Number of "Job is late" lines whose count reached 50. processFile stops testing that pattern
     * once this passes 10, so at most 11 such lines are kept.
     */
    private int jobLateCount = 0;
    /**
     * Most recent "[ESD]ESD check begin" line. It is kept across lists while its index is zeroed
     * per list, so a begin line from an earlier list is never used to gather a block.
     */
    private String esdBeginLine = null;
    /**
     * Index just past that begin line, in the lines list it was read from; zeroed when another
     * list comes in.
     */
    private int esdBeginIndex = 0;
    /**
     * ESD core log text ending in CRLF. The first check-fail line may replace it with a gathered
     * block, and appendPending adds fail or disable lines after whatever is already there.
     */
    private String temStr = null;
    
    /**
     * Set on the first hit of each kind. The RDMA, ESD, read-ready, DSI busy, OVL, reset OVL and
     * job-late flags make finish build or fill a report. The fence and M4U flags only stop later
     * hits from making another report.
     */
    private boolean rdmaUnderflowFlage = false;
    private boolean esdCheckFailFlage = false;
    private boolean esdCheckDisableFlage = false;
    private boolean dsiBusyFlage = false;
    private boolean ovlErrorFlage = false;
    private boolean readReadyTimeoutFlage = false;
    private boolean resetOvlFlage = false;
    private boolean fenceTimeoutFlage = false;
    private boolean jobLateFlage = false;
    private boolean m4uFaultFlage = false;

    /**
     * Raw lists holding only strings, which finish casts to List<String> and joins with CRLF into
     * each core log.
     */
    private List rrTimeoutList = new ArrayList();
    private List dsiBusyList = new ArrayList();
    private List ovlErrorList = new ArrayList();
    private List resetOvlList = new ArrayList();
    private List rdmaUnderflowList = new ArrayList();
    private List jobLateList = new ArrayList();
    /**
     * File of the RDMA underflow hit, replaced on every hit, so finish names the file of the last
     * one and then nulls it.
     */
    private File fileTem = null;
    /**
     * File of the first ESD check-fail line in the run.
     */
    private File esdFileTem = null;
    /**
     * These hold the file of the first hit for DSI busy, OVL error and reset OVL, and of the last
     * qualifying job-late line. finish uses each as the report's log file and then nulls it.
     */
    private File dsiBusyFileTem = null;
    private File ovlErrorFileTem = null;
    private File resetOvlFileTem = null;
    private File jobLateFileTem = null;
    
    /**
     * Left empty; detection in this parser happens only in processFile, which receives lines
     * already read.
     */
    @Override
    public final void scanFile(File file) {
    }

    /**
     * Resets only the counters and flags listed here. The remaining counts, flags, lists and files
     * are cleared at the end of finish, and on a first run they rely on their field initialisers.
     */
    @Override
    public final void start() {
        this.cmdqErrorCount = 0;
        this.rdmaUnderflowCount = 0;
        this.esdBeginIndex = 0;
        this.esdBeginLine = null;
        this.temStr = null;
        this.esdCheckDisableFlage = false;
        this.rdmaUnderflowFlage = false;
        this.esdCheckFailFlage = false;
        this.dsiBusyFlage = false;
        this.readReadyTimeoutFlage = false;
    }

    /**
     * Builds the reports for the kinds flagged during processFile in a fixed order: RDMA, ESD,
     * read-ready fill-in, DSI busy, OVL error, reset OVL and job late. It then clears the run
     * state. Each new report is added to the collector before its title, cowork fields, analysis
     * and solution are set on the same object.
     */
    @Override
    public final void finish() {
        // ----------- cerate RDMA report -----------// 
        if (this.rdmaUnderflowFlage) {
            IssueReport rdmaUnderflowIssue = new IssueReport();
            rdmaUnderflowIssue.setType("Display Exception");
            
            StringBuilder coreLogSB = new StringBuilder();
            // Joins every underflow line in order, each ending in CRLF; three hits give three
            // lines.
            for (String tmp : (List<String>)rdmaUnderflowList) {
                coreLogSB.append(tmp).append("\r\n");
            }
            rdmaUnderflowIssue.setCoreLog(coreLogSB.toString());
            
            // Only set when a hit was seen, so it is cleared here to keep the next run from naming
            // this file.
            if (this.fileTem != null) {
                rdmaUnderflowIssue.setLogFile(fileTem.getAbsolutePath());
                this.fileTem = null;
            }
            collector.addIssueToCategory(rdmaUnderflowIssue, config.getRank());
            rdmaUnderflowIssue.setTitle("RDMA0_underflow");
            rdmaUnderflowIssue.setCoworkTeam("MSZ_WSD2_SE3_MA5");
            rdmaUnderflowIssue.setCoworkWindow(LogUtils.reencodeGbk("请参考 wiki: http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx"));
            
            // Text building is wrapped so that a failure while re-encoding is only logged. The
            // report stays filed, possibly without its analysis and solution.
            try {
                StringBuilder analysisSB = new StringBuilder();
                StringBuilder solutionSB = new StringBuilder();
                analysisSB.append(LogUtils.reencodeGbk("RDMA underflow有可能造成瞬间显示异常,闪屏,闪花屏,闪白线等现象")).append("\r\n");
                // The count covers the whole run, so four hits spread across several files still
                // add the note.
                if (rdmaUnderflowCount >= 4)
                    analysisSB.append(LogUtils.reencodeGbk("特别提醒:log中search出RDMA underflow大于4次")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("详细debug方法:请参考Debug SOP的RDMA0 underflow部分:http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/Display/Display%20driver%20debug%20document/K2%20Display%20Issue%20Analyze%20SOP_V0.3.docx")).append("\r\n");
                rdmaUnderflowIssue.setAnalysis(analysisSB.toString());
                rdmaUnderflowIssue.setSolution(solutionSB.toString());
            } catch (Exception e) {
                Logger.logE("Displayissuearser", "RDMAunderflowAnalysis:"+e.getMessage());
                e.printStackTrace();
            }
        }
        
        // ----------- cerate esd report -----------// 
        if (this.esdCheckFailFlage || this.esdCheckDisableFlage) {
            IssueReport esdRecoveryIssue = new IssueReport();
            esdRecoveryIssue.setType("Display Exception");
            // temStr is either the block gathered from the begin line or the fail and disable
            // lines appended one by one.
            esdRecoveryIssue.setCoreLog(this.temStr);
            
            if (this.esdFileTem != null) {
                esdRecoveryIssue.setLogFile(this.esdFileTem.getAbsolutePath());
                this.esdFileTem = null;
            }
            collector.addIssueToCategory(esdRecoveryIssue, config.getRank());
            esdRecoveryIssue.setTitle("esdcheckfail");
            esdRecoveryIssue.setCoworkTeam("MSZ_WSD2_SE3_MA5");
            esdRecoveryIssue.setCoworkWindow(LogUtils.reencodeGbk("请参考 wiki: http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx"));
            
            try {
                StringBuilder analysisSB = new StringBuilder();
                StringBuilder solutionSB = new StringBuilder();
                analysisSB.append(LogUtils.reencodeGbk("log中有esd check fail的case,有可能造成每2s黑屏一次的现象")).append("\r\n");
                // The disable flag comes from the "esd check still fail, disable esd check" line,
                // so the report and this note appear even when no fail line was seen.
                if (this.esdCheckDisableFlage)
                    analysisSB.append(LogUtils.reencodeGbk("特别提醒:log中发生5次连续esd check fail,请检查esd check流程!")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("esd check fail,请检查esd check流程!")).append("\r\n");
                esdRecoveryIssue.setAnalysis(analysisSB.toString());
                esdRecoveryIssue.setSolution(solutionSB.toString());
            } catch (Exception e) {
                Logger.logE("Displayissuearser", "esdcheckfailAnalysis:"+e.getMessage());
                e.printStackTrace();
            }
        }
        
        // ----------- update dsi read ready timeout report -----------// 
        if (this.readReadyTimeoutFlage) {
            // processFile already filed the read_ready_timeout report on the first hit without a
            // core log. Here every timeout line kept in the run fills it in.
            StringBuilder coreLogSB = new StringBuilder();
            for (String tmp : (List<String>)rrTimeoutList) {
                coreLogSB.append(tmp).append("\r\n");
            }
            Map reportMap = this.collector.getCommonIssues();
            List reportList = (List)reportMap.get("Display Exception");
            // Only the first report with that title is updated; the loop stops there.
            for (int i = 0; i < reportList.size(); i++) {
                if (((IssueReport)reportList.get(i)).getTitle().equals("read_ready_timeout")) {
                    ((IssueReport)reportList.get(i)).setCoreLog(coreLogSB.toString());
                    break;
                }
            }
        }
        
        // ----------- cerate dsi busy timeout report -----------// 
        if (this.dsiBusyFlage) {
            IssueReport DSIisBusyIssue = new IssueReport();
            DSIisBusyIssue.setType("Display Exception");
            
            // The first entry is the block gathered after the first hit; each later entry is a
            // single line.
            StringBuilder coreLogSB = new StringBuilder();
            for (String tmp : (List<String>)dsiBusyList) {
                coreLogSB.append(tmp).append("\r\n");
            }
            DSIisBusyIssue.setCoreLog(coreLogSB.toString());
            
            if (this.dsiBusyFileTem != null) {
                DSIisBusyIssue.setLogFile(this.dsiBusyFileTem.getAbsolutePath());
                this.dsiBusyFileTem = null;
            }
            
            this.collector.addIssueToCategory(DSIisBusyIssue, config.getRank());
            DSIisBusyIssue.setTitle("dsi_is_busy");
            DSIisBusyIssue.setCoworkTeam("MSZ_WSD2_SE3_MA5");
            DSIisBusyIssue.setCoworkWindow(LogUtils.reencodeGbk("请参考 wiki: http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx"));
            
            try {
                StringBuilder analysisSB = new StringBuilder();
                StringBuilder solutionSB = new StringBuilder();
                analysisSB.append(LogUtils.reencodeGbk("log中有DSI engine busy的case,请留意log中出现DSI engine busy的次数")).append("\r\n");
                // dsiBusyCount includes the first hit, so five hits, however far apart, add the
                // note.
                if (this.dsiBusyCount >= 5)
                    analysisSB.append(LogUtils.reencodeGbk("特别提醒:log中发生超过5次连续DSI engine busy,有可能DSI HW engine一直处于busy状态，会导致闪屏，花屏，定屏等显示问题!")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("请根据DSI dump寄存器的信息来检查DSI busy的原因")).append("\r\n");
                DSIisBusyIssue.setAnalysis(analysisSB.toString());
                DSIisBusyIssue.setSolution(solutionSB.toString());
            } catch (Exception e) {
                Logger.logE("Displayissuearser", "DSIisbusyAnalysis:"+e.getMessage());
                e.printStackTrace();
            }
        }
        
        // ----------- cerate ovl status error report -----------// 
        if (this.ovlErrorFlage) {
            IssueReport ovlStatusErrIssue = new IssueReport();
            ovlStatusErrIssue.setType("Display Exception");
            
            StringBuilder coreLogSB = new StringBuilder();
            // Same layout as the DSI list: a gathered block for the first hit, then one line per
            // later hit.
            for (String tmp : (List<String>)ovlErrorList) {
                coreLogSB.append(tmp).append("\r\n");
            }
            ovlStatusErrIssue.setCoreLog(coreLogSB.toString());
            
            if (this.ovlErrorFileTem != null) {
                ovlStatusErrIssue.setLogFile(this.ovlErrorFileTem.getAbsolutePath());
                this.ovlErrorFileTem = null;
            }
            
            this.collector.addIssueToCategory(ovlStatusErrIssue, config.getRank());
            ovlStatusErrIssue.setTitle("ovl_status_error");
            ovlStatusErrIssue.setCoworkTeam("MSZ_WSD2_SE3_MA5");
            ovlStatusErrIssue.setCoworkWindow(LogUtils.reencodeGbk("请参考 wiki: http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx"));
            
            try {
                StringBuilder analysisSB = new StringBuilder();
                StringBuilder solutionSB = new StringBuilder();
                analysisSB.append(LogUtils.reencodeGbk("log中有发生ovl status error的case,可能造成花屏,闪屏,切屏等现象.")).append("\r\n");
                analysisSB.append(LogUtils.reencodeGbk("直接原因:在两帧数据的porch区间,display engine config register不完整,并请留意log中发生ovl status error的次数")).append("\r\n");
                if (this.ovlErrorCount >= 5)
                    analysisSB.append(LogUtils.reencodeGbk("特别提醒:log中发生超过5次连续ovl status error,有可能会导致闪屏，花屏，定屏等显示问题!")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("1.请检查display driver log前后上下文,以及cmdq当前执行的instuction的个数来逐步排查原因")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("2.关于ovl status error的分析方法,请参考Debug SOP的ovl status err部分:http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/Display/Display%20driver%20debug%20document/K2%20Display%20Issue%20Analyze%20SOP_V0.3.docx")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("3.如果对于cmdq log有疑问,请参考cmdq wiki:http://wiki.corp.example/display/WCDOSS9ME7/Log+Analysis")).append("\r\n");
                ovlStatusErrIssue.setAnalysis(analysisSB.toString());
                ovlStatusErrIssue.setSolution(solutionSB.toString());
            } catch (Exception e) {
                Logger.logE("Displayissuearser", "ovlstatuserrAnalysis:"+e.getMessage());
                e.printStackTrace();
            }
        }
        
        // ----------- cerate reset ovl report -----------// 
        if (this.resetOvlFlage) {
            // Same shape as the OVL report, but built from reset-ovl lines kept one by one without
            // any gathered block.
            IssueReport RdmaUdfError2Issue = new IssueReport();
            RdmaUdfError2Issue.setType("Display Exception");
            
            StringBuilder coreLogSB = new StringBuilder();
            for (String tmp : (List<String>)resetOvlList) {
                coreLogSB.append(tmp).append("\r\n");
            }
            RdmaUdfError2Issue.setCoreLog(coreLogSB.toString());
            
            if (this.resetOvlFileTem != null) {
                RdmaUdfError2Issue.setLogFile(this.resetOvlFileTem.getAbsolutePath());
                this.resetOvlFileTem = null;
            }
            
            this.collector.addIssueToCategory(RdmaUdfError2Issue, config.getRank());
            RdmaUdfError2Issue.setTitle("rest_ovl");
            RdmaUdfError2Issue.setCoworkTeam("MSZ_WSD2_SE3_MA5");
            RdmaUdfError2Issue.setCoworkWindow(LogUtils.reencodeGbk("请参考 wiki: http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx"));
            
            try {
                StringBuilder analysisSB = new StringBuilder();
                StringBuilder solutionSB = new StringBuilder();
                analysisSB.append(LogUtils.reencodeGbk("log中有发生reset ovl的case,会直接造成闪屏的现象.")).append("\r\n");
                analysisSB.append(LogUtils.reencodeGbk("直接原因:RDMA engine发生的eof irq cnt与sof irq cnt之差大于3,造成ovl异常")).append("\r\n");
                if (this.resetOvlCount >= 5)
                    analysisSB.append(LogUtils.reencodeGbk("特别提醒:log中发生超过5次连续reset ovl,有可能会导致闪屏，花屏，定屏等显示问题!")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("1.请检查display driver log前后上下文,以及cmdq当前执行的instuction的个数来逐步排查原因")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("2.关于reset ovl的分析方法,请参考Debug SOP的ovl status err部分:http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/Display/Display%20driver%20debug%20document/K2%20Display%20Issue%20Analyze%20SOP_V0.3.docx")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("3.如果对于cmdq log有疑问,请参考cmdq wiki:http://wiki.corp.example/display/WCDOSS9ME7/Log+Analysis")).append("\r\n");
                RdmaUdfError2Issue.setAnalysis(analysisSB.toString());
                RdmaUdfError2Issue.setSolution(solutionSB.toString());
            } catch (Exception e) {
                Logger.logE("Displayissuearser", "RDMAunderflowAnalysis:"+e.getMessage());
                e.printStackTrace();
            }
        }
        
        // ----------- cerate HWC pending job -----------// 
        if (this.jobLateFlage) {
            IssueReport jobLateIssue = new IssueReport();
            jobLateIssue.setType("Display Exception");
            
            StringBuilder coreLogSB = new StringBuilder();
            // Each entry is a whole "Job is late" line whose count reached 50, with at most 11
            // entries.
            for (String tmp : (List<String>)jobLateList) {
                coreLogSB.append(tmp).append("\r\n");
            }
            jobLateIssue.setCoreLog(coreLogSB.toString());
            
            // jobLateFileTem is overwritten by every qualifying line, so this is the file of the
            // last one.
            if (this.jobLateFileTem != null) {
                jobLateIssue.setLogFile(this.jobLateFileTem.getAbsolutePath());
                this.jobLateFileTem = null;
            }
            
            this.collector.addIssueToCategory(jobLateIssue, config.getRank());
            jobLateIssue.setTitle("job_is_late");
            jobLateIssue.setCoworkTeam("MSZ_WSD2_SE3_MA5");
            jobLateIssue.setCoworkWindow(LogUtils.reencodeGbk("请参考 wiki: http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx"));
            
            try {
                StringBuilder analysisSB = new StringBuilder();
                StringBuilder solutionSB = new StringBuilder();
                analysisSB.append(LogUtils.reencodeGbk("HWComposer pending job大于50个,有可能造成唤醒系统慢,卡顿,系统hang住等问题")).append("\r\n");
                solutionSB.append(LogUtils.reencodeGbk("请找SF/HWC owner确认问题的root cause!")).append("\r\n");
                jobLateIssue.setAnalysis(analysisSB.toString());
                jobLateIssue.setSolution(solutionSB.toString());
            } catch (Exception e) {
                Logger.logE("Displayissuearser", "HWCPendingJobAnalysis:"+e.getMessage());
                e.printStackTrace();
            }
        }
        
        // The fence and M4U flags are cleared here, so one fence_timeout and one M4U_fault report
        // can be made per run.
        this.cmdqErrorCount = 0;
        this.rdmaUnderflowCount = 0;
        this.dsiBusyCount = 0;
        this.resetOvlCount = 0;
        this.esdBeginIndex = 0;
        this.ovlErrorCount = 0;
        this.jobLateCount = 0;
        this.esdBeginLine = null;
        this.temStr = null;
        this.rdmaUnderflowFlage = false;
        this.esdCheckFailFlage = false;
        this.esdCheckDisableFlage = false;
        this.dsiBusyFlage = false;
        this.readReadyTimeoutFlage = false;
        this.resetOvlFlage = false;
        this.ovlErrorFlage = false;
        this.fenceTimeoutFlage = false;
        this.jobLateFlage = false;
        this.m4uFaultFlage = false;
        // Emptying the lists lets the next run's core logs start from nothing.
        this.rrTimeoutList.clear();
        this.dsiBusyList.clear();
        this.ovlErrorList.clear();
        this.resetOvlList.clear();
        this.rdmaUnderflowList.clear();
        this.jobLateList.clear();
    }
    
    /* collect up to blockSize lines from startIndex, stopping after a line containing endString; visited lines are counted in lineCounter */
    private String collectBlock(String timeString, List<String> lines, int startIndex, int blockSize, String endString)
    {
        // The trigger line passed as timeString comes first, then the lines from startIndex. Every
        // visited line, blank or not, adds to lineCounter, while cnt caps the loop at blockSize.
        // Example: blockSize 100 with endString on the third line gives three lines appended and
        // lineCounter 3. With no match, 100 lines are visited, or fewer at the end of the list.
        StringBuilder tmpStr = new StringBuilder();
        tmpStr.append(timeString).append("\r\n");
        int cnt = 0;
        int index = startIndex;
        for (int i = index; i<lines.size(); i++) {
            this.lineCounter += 1;
            String nextLine = lines.get(i);
            // Null and empty lines are counted but not copied into the block.
            if (nextLine != null && !nextLine.isEmpty()) {
                tmpStr.append(nextLine).append("\r\n");
                // The line holding endString is appended and ends the loop before cnt counts it,
                // so lineCounter can be one more than cnt.
                if (endString != null && nextLine.contains(endString))
                    break;
            }
            cnt += 1;
            if(cnt >= blockSize)
                break;
        }
        return tmpStr.toString();
    }

    /* collect ESD log into future report temporary */
    private void appendPending(String line) {
        // Adds the line with CRLF to temStr, starting it when null. A blank line leaves temStr
        // unchanged but still adds one to lineCounter, which the ESD callers zero right after.
        StringBuilder tmpStr = new StringBuilder();
        this.lineCounter += 1;
        if ((line != null) && (!(line.isEmpty()))) {
            if (temStr != null)
                tmpStr.append(temStr).append(line).append("\r\n");
            else
                tmpStr.append(line).append("\r\n");
            temStr = tmpStr.toString();
        }
    }
    
    /**
     * The first argument becomes the report type, not its title; callers set the title afterwards.
     * The time is the trimmed text between the first '[' and the first ']', so "[ 523.107] x"
     * gives "523.107", and with no such pair the time stays unset. file must not be null, since
     * its absolute path is taken.
     */
    private static IssueReport createReport(String title, File file, String line, String blockLog, int startRow) {
        IssueReport issue = new IssueReport();
        issue.setType(title);
        issue.setLogFile(file.getAbsolutePath());
        issue.setCoreLog(blockLog);
        issue.setStartRow(startRow);
        int lb = line.indexOf('[');
        int rb = line.indexOf(']');
        if (lb != -1 && rb != -1 && lb < rb) {
            issue.setTime(line.substring(lb + 1, rb).trim());
        }
        return issue;
    }

    /**
     * Scans one list of lines that starts at row lineNo of the log file. i is the index of the
     * next line to read and rowsInOriLog the row of the current one; both grow by one per line and
     * by lineCounter when a gathered block is skipped. Example: lineNo 200 and a first CMDQ hit at
     * index 4 gathering 3 lines give the report row 204, and scanning resumes at index 8.
     */
    @Override
    public final void processFile(File file, int lineNo, List<String> lines) {
        int rowsInOriLog = lineNo;
        int i = 0;
        this.esdBeginIndex = 0;
        while (i < lines.size()) {
            // i already points past this line, so it is the start index for any block gathered
            // after it.
            String line = lines.get(i++);
            String tmpStr = null;
            IssueReport report = null;
            if (line != null && line.length() >= 15 && line.contains("[CMDQ] Begin of Error")) {
                // Only the first CMDQ error in the run gets a report and a gathered block of up to
                // 700 lines through "[CMDQ] End of Error"; later ones are only counted.
                if (this.cmdqErrorCount == 0) {
                    Logger.logD("Displayissuearser", "cmdq error");
                    tmpStr = collectBlock(line, lines, i, 700, "[CMDQ] End of Error");
                    report = createReport("Display Exception", file, line, tmpStr, rowsInOriLog);
                    this.collector.addIssueToCategory(report, config.getRank());
                    // Skipping the gathered lines keeps them from being matched again, and adding
                    // the same amount keeps the row count in step.
                    rowsInOriLog = rowsInOriLog + this.lineCounter;
                    i = i + this.lineCounter;
                    this.lineCounter = 0;
                    
                    report.setTitle("cmdq_error");
                    report.setCoworkTeam("MSZ_WSD2_SE3_MA5");
                    report.setCoworkWindow(LogUtils.reencodeGbk("请参考 wiki: http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx"));
                    
                    try {
                        StringBuilder analysisSB = new StringBuilder();
                        StringBuilder solutionSB = new StringBuilder();
                        analysisSB.append(LogUtils.reencodeGbk("1.cmdq error初步分析请参考:http://wiki.corp.example/display/WCDOSS9ME7/Log+Analysis")).append("\r\n");
                        analysisSB.append(LogUtils.reencodeGbk("2.如何找到出问题cmdq thread的number,请参考:http://wiki.corp.example/display/WSDOSS3ME16/CMDQ")).append("\r\n");
                        analysisSB.append(LogUtils.reencodeGbk("如果cmdq error和display有关系，并且[CMDQ] Begin of Error有连续出现多次，可能整个display driver会被卡住，造成卡顿，定屏等问题。")).append("\r\n\r\n");
                        solutionSB.append(LogUtils.reencodeGbk("如果cmdq error和display有关系，需要找display driver owner来review整个出问题前后的display driver上下文，并check cmdq error的root cause."));
                        report.setAnalysis(analysisSB.toString());
                        report.setSolution(solutionSB.toString());
                    } catch (Exception e) {
                        Logger.logE("Displayissuearser", "cmdqErrorAnalysis:"+e.getMessage());
                        e.printStackTrace();
                    }
                    
                }
                // The count is still 3 here on the fourth CMDQ error, because the increment comes
                // after. The note is appended to the first cmdq_error report found under Display
                // Exception.
                if (this.cmdqErrorCount == 3) {
                    Map reportMap = this.collector.getCommonIssues();
                    List reportList = (List)reportMap.get("Display Exception");
                    for (int j = 0; j < reportList.size(); j++) {
                        if (((IssueReport)reportList.get(j)).getTitle().equals("cmdq_error")) {
                                ((IssueReport)reportList.get(j)).appendAnalysis(LogUtils.reencodeGbk("特别提醒:log中cmdq error次数大于4次,可能display HW engine一直卡住,有可能造成SF hang/SWT issue"));
                            break;
                        }
                    }
                }
                this.cmdqErrorCount += 1;
            } 
            else if (line != null && line.length() >= 15 && line.contains("RDMA0 underflow")) {
                Logger.logD("Displayissuearser", "RDMA_UNDERFLOW");
                this.fileTem = file;
                this.rdmaUnderflowList.add(line);
                // Zeroes any count left over.
                this.lineCounter = 0;
                this.rdmaUnderflowFlage = true;
                this.rdmaUnderflowCount += 1;
            } 
            else if (line != null && line.length() >= 15 && (line.contains("[ESD]ESD check begin") || line.contains("[ESD]esd check fail, will do esd recovery"))) {
                    // A begin line is only remembered; a block is gathered from it when a fail
                    // line follows.
                    if (line.contains("[ESD]ESD check begin")) {
                        this.esdBeginLine = line;
                        this.esdBeginIndex = i;
                    }
                    else if (line.contains("[ESD]esd check fail, will do esd recovery")) {
                        // Only the first fail line in the run gathers text; later ones just keep
                        // the flag set.
                        if (!esdCheckFailFlage) {
                            Logger.logD("Displayissuearser", "esd check fail");
                            this.esdFileTem = file;
                            // esdBeginIndex is i after the begin line was read, so it is at least
                            // 1 when a begin line was seen in this list. A value of 0 means none
                            // was seen here, and then only the fail line itself is kept.
                            if (this.esdBeginLine != null && this.esdBeginIndex != 0) {
                                // Replaces temStr with up to 100 lines from after the begin line
                                // through "[ESD]ESD check end". The block may include this fail
                                // line and lines already scanned.
                                this.temStr = collectBlock(this.esdBeginLine, lines, this.esdBeginIndex, 100, "[ESD]ESD check end");
                            }
                            else {
                                appendPending(line);
                            }
                        }
                        this.esdCheckFailFlage = true;
                        // The ESD lines do not move i, so they must not move a later block.
                        this.lineCounter = 0;
                    }
            } 
            else if (line != null && line.length() >= 15 && line.contains("esd check still fail, disable esd check")) {
                Logger.logD("Displayissuearser", "esd check fail,and disable esd check");
                // Each disable line is added to temStr after any block or fail line already there.
                appendPending(line);
                this.lineCounter = 0;
                this.esdCheckDisableFlage = true;
            } 
            else if (line != null && line.length() >= 15 && line.contains("dsi wait read ready timeout")) {
                // The report is filed on the first timeout with no core log; finish fills that in
                // from rrTimeoutList.
                if (!this.readReadyTimeoutFlage) {
                    Logger.logD("Displayissuearser", "dsi wait read ready timeout");
                    report = new IssueReport();
                    report.setType("Display Exception");
                    report.setTitle("read_ready_timeout");
                    report.setLogFile(file.getAbsolutePath());
                    report.setStartRow(rowsInOriLog);
                    report.setCoworkTeam("MSZ_WSD2_SE3_MA5");
                    report.setCoworkWindow(LogUtils.reencodeGbk("请参考 wiki: http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx"));
                    // The time is taken the same way as in createReport, from the first bracket
                    // pair.
                    int lb = line.indexOf('[');
                    int rb = line.indexOf(']');
                    if (lb != -1 && rb != -1 && lb < rb) {
                        report.setTime(line.substring(lb + 1, rb).trim());
                    }
                    this.collector.addIssueToCategory(report, config.getRank());
                    
                    try {
                        StringBuilder analysisSB = new StringBuilder();
                        StringBuilder solutionSB = new StringBuilder();
                        analysisSB.append(LogUtils.reencodeGbk("log中有read lcm register fail,请检查fail的原因!")).append("\r\n");
                        solutionSB.append(LogUtils.reencodeGbk("请找display driver同仁确认root cause")).append("\r\n");
                        report.setAnalysis(analysisSB.toString());
                        report.setSolution(solutionSB.toString());
                    } catch (Exception e) {
                        Logger.logE("Displayissuearser", "readreadytimeout Analysis:"+e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Every timeout line, the first included, is kept for the core log.
                this.rrTimeoutList.add(line);
                this.readReadyTimeoutFlage = true;
            } 
            else if (line != null && line.length() >= 15 && line.contains("dsi wait not busy timeout")) {
                this.dsiBusyCount += 1;
                // The first hit gathers up to 100 lines through a line containing "DSI+0160" as
                // one list entry and skips past them. Later hits add only their own line.
                if (!this.dsiBusyFlage) {
                    Logger.logD("Displayissuearser", "dsi engine is busy timeout");
                    this.dsiBusyFileTem = file;
                    tmpStr = collectBlock(line, lines, i, 100, "DSI+0160");
                    this.dsiBusyList.add(tmpStr);
                    rowsInOriLog = rowsInOriLog + this.lineCounter;
                    i = i + this.lineCounter;
                    this.lineCounter = 0;
                    this.dsiBusyFlage = true;
                }
                else {
                    this.dsiBusyList.add(line);
                }
            } 
            else if (line != null && line.length() >= 15 && line.contains("disp ovl status")) {
                this.ovlErrorCount += 1;
                // The first hit gathers up to 700 lines through "TASK command buffer TRANSLATED
                // END" as one entry and skips them. Later hits add only their own line.
                if (!this.ovlErrorFlage) {
                    Logger.logD("Displayissuearser", "disp ovl stauts err");
                    this.ovlErrorFileTem = file;
                    tmpStr = collectBlock(line, lines, i, 700, "TASK command buffer TRANSLATED END");
                    this.ovlErrorList.add(tmpStr);
                    rowsInOriLog = rowsInOriLog + this.lineCounter;
                    i = i + this.lineCounter;
                    this.lineCounter = 0;
                    this.ovlErrorFlage = true;
                }
                else {
                    this.ovlErrorList.add(line);
                }
            } 
            else if (line != null && line.length() >= 15 && line.contains("reset ovl!")) {
                // Every reset-ovl line is kept, but only the first records the file and sets the
                // flag; no block is gathered or skipped.
                this.resetOvlCount += 1;
                if (!this.resetOvlFlage) {
                    this.resetOvlFileTem = file;
                    this.resetOvlFlage = true;
                }
                this.resetOvlList.add(line);
            } 
            else if (!this.fenceTimeoutFlage && line != null && line.length() >= 15 && line.contains("Frame didn't finished")) {
                // The count runs from after the last "(try = " up to the ')' after it; 7 is the
                // length of "(try = ". Example: "(try = 12)" gives "12", which passes the
                // threshold of 10. Text between that is not a plain integer counts as 0.
                int index1 = line.lastIndexOf("(try = ");
                int index2 = line.indexOf(")", index1);
                // Without both markers the line is dropped. The row is counted here because
                // continue skips the increment at the bottom of the loop.
                if (index1 >= 0 && index2>=0)
                    tmpStr = line.substring(index1+7, index2);
                else {
                    rowsInOriLog++;
                    continue;
                }
                if (tmpStr != null) {
                    int fenceTimeoutCnt;
                    try {
                        fenceTimeoutCnt = Integer.parseInt(tmpStr);
                    } catch (NumberFormatException e) {
                        fenceTimeoutCnt = 0;
                    }
                    // The first line with a count of 10 or more files one fence_timeout report
                    // with up to 5 following lines, stopping early at "[CMDQ] End of Error". The
                    // flag then keeps later such lines out of this branch, so they fall through to
                    // the later tests.
                    if (fenceTimeoutCnt >= 10) {
                        Logger.logD("Displayissuearser", "fence timeout");
                        tmpStr = collectBlock(line, lines, i, 5, "[CMDQ] End of Error");
                        report = createReport("Display Exception", file, line, tmpStr, rowsInOriLog);
                        this.collector.addIssueToCategory(report, config.getRank());
                        rowsInOriLog = rowsInOriLog + this.lineCounter;
                        i = i + this.lineCounter;
                        this.lineCounter = 0;
                        
                        report.setTitle("fence_timeout");
                        report.setCoworkTeam("MSZ_WSD2_SE3_MA5");
                        report.setCoworkWindow(LogUtils.reencodeGbk("请找SF/HWC owner确认fence_timeout问题"));
                        this.fenceTimeoutFlage = true;
                        
                        try {
                            StringBuilder analysisSB = new StringBuilder();
                            StringBuilder solutionSB = new StringBuilder();
                            analysisSB.append(LogUtils.reencodeGbk("main log中有发生连续10次的fencetimeout(等同一个fence),有可能造成长时间卡顿,Surfaceflinger hang/SWT等问题!")).append("\r\n");
                            analysisSB.append(LogUtils.reencodeGbk("请找GPU/display owner确认fencetimeout的原因!")).append("\r\n");
                            solutionSB.append(LogUtils.reencodeGbk("1.如果是GPU发生fencetimeout,请找GPU cowork window")).append("\r\n");
                            solutionSB.append(LogUtils.reencodeGbk("2.如果是display driver发生fencetimeout,请先参考文档中关于fencetimeout的部分:http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/Display/Display%20driver%20debug%20document/K2%20Display%20Issue%20Analyze%20SOP_V0.3.docx")).append("\r\n");
                            report.setAnalysis(analysisSB.toString());
                            report.setSolution(solutionSB.toString());
                        } catch (Exception e) {
                            Logger.logE("Displayissuearser", "cmdqErrorAnalysis:"+e.getMessage());
                            e.printStackTrace();
                        }
                        
                    }
                }
            } 
            else if (this.jobLateCount <= 10 && line != null && line.length() >= 15 && line.contains("Job is late")) {
                // 12 is the length of "Job is late(", so the count is the text from there to the
                // last ')' in the line. Example: "Job is late(57)" gives "57", which reaches the
                // threshold of 50.
                int index1 = line.lastIndexOf("Job is late(");
                int index2 = line.lastIndexOf(")");
                // The bound keeps index2 from lying before the start of the number. An empty count
                // fails to parse and counts as 0.
                if (index1 >= 0 && index2 >= index1 + 12)
                    tmpStr = line.substring(index1+12, index2);
                else {
                    // Same row bookkeeping as in the fence branch before continue.
                    rowsInOriLog++;
                    continue;
                }
                if (tmpStr != null) {
                    int JobLateCnt;
                    try {
                        JobLateCnt = Integer.parseInt(tmpStr);
                    } catch (NumberFormatException e) {
                        JobLateCnt = 0;
                    }
                    if (JobLateCnt >= 50) {
                        Logger.logD("Displayissuearser", "HWC pending job");
                        this.jobLateFileTem = file;
                        // Only the line is kept, with no block. Once jobLateCount passes 10, the
                        // branch condition fails and later "Job is late" lines go on to the M4U
                        // test.
                        this.jobLateList.add(line);
                        this.lineCounter = 0;
                        this.jobLateFlage = true;
                        this.jobLateCount += 1;
                    }
                }
            } 
            else if (!this.m4uFaultFlage && line != null && line.length() >= 15 && (line.contains("M4Ufault") || line.contains("F_INT_TRANSLATION_FAULT"))) {
                Logger.logD("Displayissuearser", "M4U translation fault");
                // The M4U block has no end marker, so it is always the next 6 lines, or fewer at
                // the end of the list, all skipped afterwards.
                tmpStr = collectBlock(line, lines, i, 6, null);
                report = createReport("Display Exception", file, line, tmpStr, rowsInOriLog);
                this.collector.addIssueToCategory(report, config.getRank());
                rowsInOriLog = rowsInOriLog + this.lineCounter;
                i = i + this.lineCounter;
                this.lineCounter = 0;
                
                report.setTitle("M4U_fault");
                report.setCoworkTeam("MSZ_WSD2_SE3_MA5");
                report.setCoworkWindow(LogUtils.reencodeGbk("请参考 wiki: http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx"));
                // Only the first M4U fault line in a run is reported; later ones fall through this
                // branch.
                this.m4uFaultFlage = true;
                try {
                    StringBuilder analysisSB = new StringBuilder();
                    StringBuilder solutionSB = new StringBuilder();
                    analysisSB.append(LogUtils.reencodeGbk("1.log中有发生m4u translation fault,可能会造成各种显示异常问题。")).append("\r\n");
                    analysisSB.append(LogUtils.reencodeGbk("2.需要根据port的值检查是那个engine出问题,并将CR dispatch给相应module的owner")).append("\r\n");
                    analysisSB.append(LogUtils.reencodeGbk("如果M4U translation fault和display engine有关系，请直接上Display team sharepoint主页找各平台chip owner:http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/default.aspx")).append("\r\n\r\n");
                    solutionSB.append(LogUtils.reencodeGbk("M4U translation fault SOP,请参考:http://teams.corp.example/WCP/MSZ_WCP_SW/MA5/Display/1.Training%20and%20Study%20material/M4U/m4u%20introduction%20for%20ACS.pptx"));
                    report.setAnalysis(analysisSB.toString());
                    report.setSolution(solutionSB.toString());
                } catch (Exception e) {
                    Logger.logE("Displayissuearser", "m4ufaultAnalysis:"+e.getMessage());
                    e.printStackTrace();
                }
            }
            // Counts the current line; block skips have already added the lines they passed over.
            rowsInOriLog++;
        }
    }

}
