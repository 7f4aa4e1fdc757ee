/*
 * Scans kernel log lines for four patterns and turns each hit into an IssueReport. The patterns
 * are an oom-killer invocation, RT throttling, a CPU failing to come online, and a signal
 * delivered to system_server. processFile walks the lines; on a hit it calls buildContext to
 * gather the following lines and createResult to fill time and pid from the head line, then hands
 * the report to the collector and, in some cases, to LogEigenManager. buildContext counts the
 * lines it reads in the shared consumedLines field, which processFile adds to its index and then
 * resets to 0. Three flags let the first three kinds be reported once each until scanFile clears
 * them.
 */
package com.mediatek.qaat.parser;

import com.mediatek.logeigen.entity.EigenTypeDefaultSet;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogEigenManager;
import com.mediatek.qaat.Logger;
import com.mediatek.qaat.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Extends AbstractParser to process kernel warning, these issues do not cause
 * NE, but may cause function issues.
 */
public class KernelWarningParser extends AbstractParser {
    // minimum length of a line that is checked
    private static int minLineLength = 18 + 12;
    /**
     * Two-character signal codes that produce no report when sent to system_server. sStr is always
     * a two-character slice, so single-digit codes carry a trailing space, e.g. "3 " for signal 3
     * as opposed to "13".
     */
    private static String[] ignoredSignals = {
            "3 ", "4 ", "6 ", "7 ", "8 ", "10", "11", "12", "13", "16", "17", "18", "19", "23",
            "30"
    };

    // the line which has been executed lines
    private int consumedLines = 0;

    // OOM may report more than 1 time
    private boolean oomReported = false;

    // RT_thread may report more than 1 time
    private boolean rtThrottleReported = false;

    // cpu online timeout parser may report more than 1 time
    private boolean cpuOnlineReported = false;

    /**
     * Delegates to the base scan, then clears the three once-only flags after super.scanFile
     * returns, so the next file scanned can again report an OOM, an RT throttling and a CPU online
     * timeout.
     */
    @Override
    public final void scanFile(File theFile) {
        super.scanFile(theFile);
        oomReported = false;
        rtThrottleReported = false;
        cpuOnlineReported = false;
    }

    /**
     * Builds a report with type, absolute log path, core log and start row. It takes the time from
     * the first bracketed field of logHead and the pid from the next bracketed field. For "<6>[
     * 120.5][77:kswapd0] ..." the time becomes "120.5" and the pid "77:kswapd0". When either pair
     * of brackets is missing or out of order, that value is left unset.
     */
    private static IssueReport createResult(String exception, File logFile, String logHead, String coreLog,
            int startRow) {
        IssueReport result = new IssueReport();
        result.setType(exception);
        result.setLogFile(logFile.getAbsolutePath());
        result.setCoreLog(coreLog);
        result.setStartRow(startRow);
        int p1 = logHead.indexOf('[');
        int p2 = logHead.indexOf(']');
        if (p1 != -1 && p2 != -1 && p1 < p2) {
            result.setTime(logHead.substring(p1 + 1, p2).trim());
            // The search for the second '[' starts at p2, so it can only match a bracket that
            // follows the first ']'.
            int p3 = logHead.indexOf('[', p2);
            int p4 = logHead.indexOf(']', p3);
            if (p3 != -1 && p4 != -1 && p3 < p4) {
                result.setPid(logHead.substring(p3 + 1, p4).trim());
            }
        }
        return result;
    }

    /**
     * build the core log, stop if it meet a line contains <tt>endMark</tt>.
     * this method will add <tt>consumedLines</tt>
     * @param logHeader the log head line, it will be put on head of builder
     * @param contentLines rest lines
     * @param beginIndex the begin index, it would get line[beginIndex]
     * @param maxLineNum the max line number to append
     * @param endMark the end mark, it will be append to builder. Null means
     *            append at most <tt>maxLineNum</tt>lines.
     * @return concat string
     */
    private String buildContext(String logHeader, List<String> contentLines, int beginIndex, int maxLineNum, String endMark) {
        // The header always comes first, even when no line is read after it.
        StringBuilder builder = new StringBuilder();
        builder.append(logHeader).append("\r\n");

        // count includes empty and null lines, which are read but not appended, so blank lines
        // still use up the maxLineNum budget.
        int count = 0;
        for (int i = beginIndex; i < contentLines.size(); i++) {
            // Every line visited is counted, including the line holding endMark and the line at
            // which the count limit stops the loop. processFile relies on this total to skip past
            // the gathered block.
            consumedLines++;
            String line = contentLines.get(i);
            if (line != null && !line.isEmpty()) {
                builder.append(line).append("\r\n");

                // The line containing endMark is appended before the loop stops, so the marker
                // line always ends the context when it is found.
                if (endMark != null && line.contains(endMark)) {
                    break;
                }
            }
            ++count;
            // The check runs after the increment, so up to maxLineNum + 1 lines are read. With
            // maxLineNum 5 and no endMark, lines beginIndex to beginIndex+5 are consumed and
            // consumedLines rises by 6.
            if (count > maxLineNum) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Visits lines from index 0, with lineNo tracking the file row that matches each index. The
     * if/else chain lets each line match at most one pattern, checked in the order OOM, RT
     * throttling, CPU online, then system_server signal. The first three branches stop matching
     * once their flag is set.
     */
    @Override
    public final void processFile(File file, int rowNo, List<String> contentLines) {
        // After a hit, index is advanced by consumedLines and the loop's ++index then moves past
        // the gathered block. For a hit at index 10 with 20 consumed lines, scanning resumes at
        // index 31.
        for (int index = 0, lineNo = rowNo; index < contentLines.size(); ++index, ++lineNo) {
            String line = contentLines.get(index);
            // skip null lines
            if (line == null) {
                continue;
            }
            // check OOM
            if (!oomReported && line.length() >= minLineLength && line.contains("invoked oom-killer")) {
                Logger.logI("Kernel-Warning Parser", "Find a Out of memory case.");
                // Collects up to about 300 following lines, stopping at the line that names the
                // killed process, so the whole dump is parsed from one string.
                String coreLog = buildContext(line, contentLines, index + 1, 300, "Out of memory: Kill process");
                IssueReport result = createResult("Kernel OOM", file, line, coreLog, lineNo);
                // start analysis kernel OOM
                try {
                    // Any parse failure in this block, whether a missing label, a bad number or an
                    // index out of range, jumps to the catch. The report is still added to the
                    // collector below, but without analysis or solution text.
                    String log = result.getCoreLog();
                    // parse memory, zone, buddy and process data from the OOM dump
                    int from = 0;
                    MemoryUsage usage = new MemoryUsage();
                    // A DMA zone is assumed until the search for "DMA free:" fails. Its presence
                    // selects which zone drives the totals and the per-thread kernel stack size.
                    boolean hasDMA = true;
                    MemoryZoneUsage dmaz = new MemoryZoneUsage();
                    MemoryZoneUsage normalz = new MemoryZoneUsage();
                    MemoryZoneUsage highz = new MemoryZoneUsage();
                    MemoryZoneUsage movablez = new MemoryZoneUsage();
                    // Buddy counts per zone hold 11 slots, one per block-size order in the
                    // buddyinfo line.
                    int[] dmaInfo = new int[11];
                    int[] normalInfo = new int[11];
                    int[] highInfo = new int[11];
                    int[] movableInfo = new int[11];
                    List<Span> processInfo = new ArrayList<Span>();
                    // read memory usage information
                    for (int i = 0; i < MemoryUsage.PARA_LIST.length; i++) {
                        for (int j = 0; j < MemoryUsage.PARA_LIST[i].length; j++) {
                            int tag = -1;
                            // Labels from MemoryUsage.PARA_LIST are searched in order, each after
                            // the end of the previous value, so the dump must list them in that
                            // order.
                            tag = log.indexOf(MemoryUsage.PARA_LIST[i][j], from + 1);
                            // After the first value, a label that is not the first in its group
                            // must start within 10 characters of the previous value's end. Labels
                            // are thus matched on the same run of text and never far ahead in the
                            // log.
                            if (tag == -1 || !(from == 0 || tag <= from + 10 || j == 0)) {
                                // not such info
                                throw new RuntimeException("Can not find Memory Data:" + MemoryUsage.PARA_LIST[i][j]);
                            }
                            // Skips the label and one separator character, so tag points at the
                            // first digit of the value.
                            tag += MemoryUsage.PARA_LIST[i][j].length() + 1;
                            int end1 = log.indexOf(" ", tag);
                            int end2 = log.indexOf("\r\n", tag);
                            // The value ends at whichever comes first, a space or a line break.
                            from = end1 < end2 ? end1 : end2;
                            long data = Long.parseLong(log.substring(tag, from));
                            MemoryUsage.setFieldValue(usage, MemoryUsage.PARA_LIST[i][j], data);
                        }
                    }
                    // read every zone's usage information
                    int index1 = log.indexOf("DMA free:", from + 1);
                    // index2 serves as the search cursor for zone labels and, after each value,
                    // marks where that value ended.
                    int index2 = 0;
                    // position after the last parsed buddyinfo
                    int buddyIndex;
                    if (index1 == -1) {
                        hasDMA = false;
                    }
                    // Without DMA, the Normal zone and optional HighMem zone are parsed, then
                    // their buddy counts.
                    if (!hasDMA) {
                        index2 = log.indexOf("Normal free:", from + 1);
                        // Labels from MemoryZoneUsage.PARA_LIST are read in order, each searched
                        // after the previous value, starting at the "Normal free:" line.
                        for (int i = 0; i < MemoryZoneUsage.PARA_LIST.length; i++) {
                            int pos = log.indexOf(MemoryZoneUsage.PARA_LIST[i], index2 + 1);
                            if (pos == -1) {
                                throw new RuntimeException("Can not find Memory Data:" + MemoryZoneUsage.PARA_LIST[i]);
                            } else {
                                index1 = pos + MemoryZoneUsage.PARA_LIST[i].length() + 1;
                                int end = log.indexOf(" ", index1);
                                // For every label but the last, the two characters before the
                                // space are dropped, so a token like "1234kB" yields 1234. The
                                // last label is taken up to the space as it stands.
                                index2 = i < MemoryZoneUsage.PARA_LIST.length - 1 ? end - 2 : end;
                                MemoryZoneUsage.setFieldValue(normalz, MemoryZoneUsage.PARA_LIST[i],
                                        Long.parseLong(log.substring(index1, index2)));
                            }
                        }
                        // A HighMem zone counts only if its "free:" line appears after the last
                        // Normal value read.
                        int index3 = log.indexOf("HighMem free:", index1);
                        if (index3 > 0) {
                            // there has highMem
                            for (int i = 0; i < MemoryZoneUsage.PARA_LIST.length; i++) {
                                int index4 = log.indexOf(MemoryZoneUsage.PARA_LIST[i], index2 + 1);
                                if (index4 == -1) {
                                    throw new RuntimeException("Can not find Memory Data:"
                                        + MemoryZoneUsage.PARA_LIST[i]);
                                } else {
                                    index1 = index4 + MemoryZoneUsage.PARA_LIST[i].length() + 1;
                                    int end = log.indexOf(" ", index1);
                                    index2 = i < MemoryZoneUsage.PARA_LIST.length - 1 ? end - 2 : end;
                                    MemoryZoneUsage.setFieldValue(highz, MemoryZoneUsage.PARA_LIST[i],
                                        Long.parseLong(log.substring(index1, index2)));
                                }
                            }
                        } else {
                            // A null highz marks that no HighMem zone exists; the totals and buddy
                            // reading below test for this.
                            highz = null;
                        }
                        // zone buddyinfo data
                        int index4 = log.indexOf("Normal: ", index1);
                        if (index4 == -1) {
                            throw new RuntimeException("Can not find normal buddyinfo");
                        }
                        // buddyIndex is moved just past "Normal: " and then steps through entries
                        // shaped like "count*size".
                        buddyIndex = index4 + "Normal: ".length();
                        for (int i = 0; i < 11; i++) {
                            int index5 = log.indexOf("*", buddyIndex);
                            // When a space comes before the next '*', the cursor jumps past it so
                            // the number starts right before the '*'. From "Normal: 12*4kB 5*8kB"
                            // the loop reads 12, then 5.
                            if (log.indexOf(" ", buddyIndex) < index5) {
                                buddyIndex = log.indexOf(" ", buddyIndex) + 1;
                            }
                            normalInfo[i] = Integer.parseInt(log.substring(buddyIndex, index5));
                            // Moves to the character after the space following the '*', which is
                            // the start of the next entry.
                            buddyIndex = log.indexOf(" ", index5) + 1;
                        }
                        if (highz != null) {
                            // The search starts at the beginning of the log, so the first
                            // "HighMem: " text in the dump is used.
                            int index5 = log.indexOf("HighMem: ");
                            if (index5 == -1) {
                                throw new RuntimeException("Can not find highmem buddyinfo");
                            }
                            buddyIndex = index5 + "HighMem: ".length();
                            for (int i = 0; i < 11; i++) {
                                int index6 = log.indexOf("*", buddyIndex);
                                if (log.indexOf(" ", buddyIndex) < index6) {
                                    buddyIndex = log.indexOf(" ", buddyIndex) + 1;
                                }
                                highInfo[i] = Integer.parseInt(log.substring(buddyIndex, index6));
                                buddyIndex = log.indexOf(" ", index6) + 1;
                            }
                        }
                    } else {
                        // there has DMA Zone
                        index2 = index1;
                        // With DMA present, the DMA zone is parsed first, then the optional Normal
                        // and Movable zones, then the buddy counts.
                        for (int i = 0; i < MemoryZoneUsage.PARA_LIST.length; i++) {
                            int index3 = log.indexOf(MemoryZoneUsage.PARA_LIST[i], index2 + 1);
                            if (index3 == -1) {
                                // not such info
                                throw new RuntimeException("Can not find Memory Data:" + MemoryZoneUsage.PARA_LIST[i]);
                            } else {
                                index1 = index3 + MemoryZoneUsage.PARA_LIST[i].length() + 1;
                                int end = log.indexOf(" ", index1);
                                index2 = i < MemoryZoneUsage.PARA_LIST.length - 1 ? end - 2 : end;
                                MemoryZoneUsage.setFieldValue(dmaz, MemoryZoneUsage.PARA_LIST[i],
                                        Long.parseLong(log.substring(index1, index2)));
                            }
                        }
                        // has normal?
                        int index3 = log.indexOf("Normal free:", index1);
                        // A Normal zone is parsed only if its "free:" line comes after the DMA
                        // values; otherwise normalz becomes null.
                        if (index3 > 0) {
                            for (int i = 0; i < MemoryZoneUsage.PARA_LIST.length; i++) {
                                int index4 = log.indexOf(MemoryZoneUsage.PARA_LIST[i], index2 + 1);
                                if (index4 == -1) {
                                    throw new RuntimeException("Can not find Memory Data:"
                                        + MemoryZoneUsage.PARA_LIST[i]);
                                } else {
                                    index1 = index4 + MemoryZoneUsage.PARA_LIST[i].length() + 1;
                                    int end = log.indexOf(" ", index1);
                                    index2 = i < MemoryZoneUsage.PARA_LIST.length - 1 ? end - 2 : end;
                                    MemoryZoneUsage.setFieldValue(normalz, MemoryZoneUsage.PARA_LIST[i],
                                        Long.parseLong(log.substring(index1, index2)));
                                }
                            }
                        } else {
                            normalz = null;
                        }
                        // has movable?
                        int index4 = log.indexOf("Movable free:", index1);
                        // The Movable zone is treated the same way, searched after the last value
                        // read; otherwise movablez becomes null.
                        if (index4 > 0) {
                            for (int i = 0; i < MemoryZoneUsage.PARA_LIST.length; i++) {
                                int index5 = log.indexOf(MemoryZoneUsage.PARA_LIST[i], index2 + 1);
                                if (index5 == -1) {
                                    throw new RuntimeException("Can not find Memory Data:"
                                        + MemoryZoneUsage.PARA_LIST[i]);
                                } else {
                                    index1 = index5 + MemoryZoneUsage.PARA_LIST[i].length() + 1;
                                    int end = log.indexOf(" ", index1);
                                    index2 = i < MemoryZoneUsage.PARA_LIST.length - 1 ? end - 2 : end;
                                    MemoryZoneUsage.setFieldValue(movablez, MemoryZoneUsage.PARA_LIST[i],
                                        Long.parseLong(log.substring(index1, index2)));
                                }
                            }
                        } else {
                            movablez = null;
                        }
                        // zone buddyinfo data
                        int index5 = log.indexOf("DMA: ", index1);
                        if (index5 == -1) {
                            throw new RuntimeException("Can not find DMA buddyinfo");
                        }
                        buddyIndex = index5 + "DMA: ".length();
                        // Only the first 9 slots of dmaInfo are filled; the remaining two keep 0.
                        for (int i = 0; i < 9; i++) {
                            int index6 = log.indexOf("*", buddyIndex);
                            if (log.indexOf(" ", buddyIndex) < index6) {
                                buddyIndex = log.indexOf(" ", buddyIndex) + 1;
                            }
                            dmaInfo[i] = Integer.parseInt(log.substring(buddyIndex, index6));
                            buddyIndex = log.indexOf(" ", index6) + 1;
                        }
                        if (normalz != null) {
                            // Searched from the start of the log, like the other per-zone buddy
                            // lines after the first.
                            int index6 = log.indexOf("Normal: ");
                            if (index6 == -1) {
                                throw new RuntimeException("Can not find normal buddyinfo");
                            }
                            buddyIndex = index6 + "Normal: ".length();
                            for (int i = 0; i < 11; i++) {
                                int index7 = log.indexOf("*", buddyIndex);
                                if (log.indexOf(" ", buddyIndex) < index7) {
                                    buddyIndex = log.indexOf(" ", buddyIndex) + 1;
                                }
                                normalInfo[i] = Integer.parseInt(log.substring(buddyIndex, index7));
                                buddyIndex = log.indexOf(" ", index7) + 1;
                            }
                        }
                        if (movablez != null) {
                            int index6 = log.indexOf("Movable: ");
                            if (index6 == -1) {
                                throw new RuntimeException("Can not find movable buddyinfo");
                            }
                            buddyIndex = index6 + "Movable: ".length();
                            for (int i = 0; i < 11; i++) {
                                int index7 = log.indexOf("*", buddyIndex);
                                if (log.indexOf(" ", buddyIndex) < index7) {
                                    buddyIndex = log.indexOf(" ", buddyIndex) + 1;
                                }
                                movableInfo[i] = Integer.parseInt(log.substring(buddyIndex, index7));
                                buddyIndex = log.indexOf(" ", index7) + 1;
                            }
                        }
                    }
                    // read every process memory occupation information
                    index1 = log.indexOf("[ pid ]   uid  tgid total_vm", buddyIndex);
                    // The per-process table is optional. Without its header, processInfo stays
                    // empty and only the memory-wide checks run.
                    if (index1 != -1) {
                        from = index1;
                        boolean isHasRSSInfo = false;
                        // The header layout decides which columns are read from each row.
                        if (log.indexOf("[ pid ]   uid  tgid total_vm      rss cpu oom_adj oom_score_adj name", from) != -1) {
                            isHasRSSInfo = true;
                        }
                        Scanner in = new Scanner(log.substring(from));
                        // Skips the header line itself.
                        in.nextLine();
                        // get process information, line by line
                        while (true) {
                            String temp = in.nextLine();
                            // A table row must contain "][" and none of ',', ';' or '=', which
                            // keeps other dump lines with brackets out.
                            if (temp != null && temp.contains("][")) {
                                if (!temp.contains(",")
                                        && !temp.contains(";")
                                        && !temp.contains("=")) {
                                    String[] ts = temp.split("\\s+");
                                    // Rows with 8 or fewer whitespace-separated fields are
                                    // skipped, so every index used below lies within the array.
                                    if (ts.length > 8) {
                                        Span procMemUsage = new Span();
                                        // Columns are counted from the end because the name is
                                        // last. The name, oom_score_adj and rss are read in both
                                        // layouts; swap entries and page tables only in the other
                                        // layout. Page counts are multiplied by 4 and then handled
                                        // as KB in the checks below.
                                        if (isHasRSSInfo) {
                                            procMemUsage.setName(ts[ts.length - 1]);
                                            procMemUsage.setOomScoreAdj(Integer.parseInt(ts[ts.length - 2]));
                                            procMemUsage.setRss(Long.parseLong(ts[ts.length - 5]) * 4);
                                        } else {
                                            procMemUsage.setName(ts[ts.length - 1]);
                                            procMemUsage.setOomScoreAdj(Integer.parseInt(ts[ts.length - 2]));
                                            procMemUsage.setSwapEntries(Long.parseLong(ts[ts.length - 3]) * 4);
                                            procMemUsage.setPageTables(Long.parseLong(ts[ts.length - 4]) * 4);
                                            procMemUsage.setRss(Long.parseLong(ts[ts.length - 5]) * 4);
                                        }
                                        processInfo.add(procMemUsage);
                                    }
                                }
                            }
                            // The loop ends when the Scanner has no further line; the log ends
                            // with a line break appended by buildContext.
                            if (temp == null || !in.hasNextLine()) {
                                break;
                            }
                        }
                        in.close();
                    }

                    // now analysis this issue
                    StringBuilder analysisbr = new StringBuilder();
                    StringBuilder solutionbr = new StringBuilder();
                    // The zone whose present and free values drive the totals: DMA when it exists,
                    // else Normal.
                    MemoryZoneUsage zone = hasDMA ? dmaz : normalz;
                    long kernelTotal = 0;
                    long kernelStack = 0;
                    long slabTotal = 0;
                    // Kernel totals sum the zones that were found, skipping the ones set to null
                    // above.
                    if (!hasDMA) {
                        kernelTotal = normalz.getKernelMemoryTotal()
                            + (highz == null ? 0 : highz.getKernelMemoryTotal());
                        kernelStack = normalz.getKernelStack();
                        slabTotal = normalz.getSlabTotal();
                    } else {
                        kernelTotal = dmaz.getKernelMemoryTotal()
                            + (normalz == null ? 0 : normalz.getKernelMemoryTotal())
                            + (movablez == null ? 0 : movablez.getKernelMemoryTotal());
                        kernelStack = dmaz.getKernelStack() + (normalz == null ? 0 : normalz.getKernelStack());
                        slabTotal = dmaz.getSlabTotal() + (normalz == null ? 0 : normalz.getSlabTotal());
                    }
                    // user memory = mapped + active anon + inactive anon
                    long userTotal = usage.getMapped() + usage.getActiveAnon() + usage.getInactiveAnon();

                    // total memory
                    long totalMem = zone.getPresent();
                    // totalMem and freeMem add the HighMem values to those of the chosen zone
                    // whenever a HighMem zone exists.
                    if (null != highz) {
                        totalMem += highz.getPresent();
                    }
                    long freeMem = zone.getFree();
                    if (null != highz) {
                        freeMem += highz.getFree();
                    }
                    // Kernel stack size per thread in KB, used to convert total kernel stack into
                    // a thread count.
                    long presentSize = 8; // 8KB kernel stack per thread
                    if (hasDMA) {
                        presentSize = 16; // 16KB kernel stack per thread
                    }
                    /*Begin Check -------------------------------------------------*/
                    StringBuilder keyInfosb = new StringBuilder();
                    // All thresholds compare KB values, so 300 * 1024 is 300 MB.
                    if (kernelTotal > 300 * 1024) {
                        analysisbr.append("Kernel Memory may Leaks with:").append(
                            "Kernel Stack:" + zone.getKernelStack()).append("KB; ").append(
                            "slab_reclaimable:" + zone.getSlabReclaimable()).append("KB; ")
                            .append("slab_unreclaimable:" + zone.getSlabUnreclaimable()).append("KB;")
                            .append("pagetables:" + zone.getPagetables()).append("KB;\r\n");
                    }
                    if (slabTotal > 300 * 1024) {
                        analysisbr.append("Kernel slab may memory leaks.\r\n");
                        solutionbr.append("Please check proc/slabinfo and /proc/mtk_memcfg/slabtrace, or open CONFIG_DEBUG_KMEMLEAK in Kernel\r\n");
                        keyInfosb.append("slab;");
                    }
                    // more kernel stack than 4096 threads would use
                    if (kernelStack > 4096 * presentSize) {
                        // The reported thread count is kernelStack / presentSize. With 16 KB per
                        // thread, a threshold of 65536 KB and a kernelStack of 80000 KB, it prints
                        // 5000 threads.
                        analysisbr.append("Maybe thread leaks or kernel stack can not release, more than ").append(
                            (kernelStack / presentSize)).append(" threads\r\n");
                        solutionbr.append("Please check ps -t information, or SYS_PROCESSES_AND_THREADS in AEE DB to find which process/thread leaks.\r\n");
                        keyInfosb.append("kernel_stack;");
                    }
                    // per-process memory and process count checks
                    Map<String, Integer> processName = new HashMap<String, Integer>();
                    // Each process over 250 MB is reported, and every name is counted to find
                    // processes that appear many times.
                    for (Span ms : processInfo) {
                        // The test adds rss, swap entries and page tables, while the printed size
                        // adds only rss and swap entries.
                        if (ms.getRss() + ms.getSwapEntries() + ms.getPageTables() > 250 * 1024) {
                            // process memory occupation check case grows
                            // than 250MB
                            analysisbr.append("Process:" + ms.getName() + " :")
                                .append(ms.getRss() + ms.getSwapEntries())
                                .append("KB memory leaks with oom_score_adj " + ms.getOomScoreAdj()).append("\r\n");
                            solutionbr.append("Please check " + ms.getName() + " memory leaks\r\n");
                            keyInfosb.append(ms.getName()).append(";");
                        }
                        // Counts table rows per process name; a name seen more than 10 times is
                        // reported as a process leak below.
                        if (processName.containsKey(ms.getName())) {
                            processName.put(ms.getName(), processName.get(ms.getName()) + 1);
                        } else {
                            processName.put(ms.getName(), 1);
                        }
                    }
                    Iterator<String> iterator = processName.keySet().iterator();
                    while (iterator.hasNext()) {
                        String name = iterator.next();
                        if (processName.get(name) > 10) {
                            solutionbr.append("Process:").append(name + " are process leaks, more than ")
                                .append(processName.get(name)).append(" units, check its uid and who forks these processes.\r\n");
                            keyInfosb.append(name).append(" process;");
                        }
                    }

                    // Memory Leaks maybe from Other modules
                    if (usage.getUnevictable() > 120 * 1024) {
                        // Flags unevictable memory above 120 MB.
                        analysisbr.append("unevictable cache: ").append(usage.getUnevictable()).append("KB is more than 120M\r\n");
                        solutionbr.append("Please check where is used mapping_set_unevictable API\r\n");
                        keyInfosb.append("unevictable;");
                    }
                    // used memory > (kernel memory + user memory) * 1.5
                    if (totalMem - freeMem - usage.getUnevictable() > (kernelTotal + userTotal) * 3 / 2) {
                        // Used memory, less unevictable memory, is compared with 1.5 times kernel
                        // plus user memory. With totalMem 1,000,000 KB, free 50,000 KB,
                        // unevictable 0 and kernel plus user 600,000 KB, 950,000 exceeds 900,000,
                        // so the case is flagged.
                        analysisbr.append("Other memory leaks, such as usage alloc_pages, get_free_pages\r\n");
                        solutionbr.append("Please check GPU/ION/M4U memory usage.\r\n");
                        keyInfosb.append("GPU/ION/M4U;");
                    }
                    // zone has much free memory but OOM happens
                    if (zone.getFree() > zone.getPresent() / 8) {
                        // Flags fragmentation when the chosen zone still has more than one eighth
                        // of its pages free, e.g. 20,000 free of 128,000 present.
                        analysisbr.append("Memory fragmentation, and has not large contiguous blocks of memory in DMA(64)/Normal(32) Zone!!!\r\n");
                        solutionbr.append("Please check:\r\n");
                        solutionbr.append(" 1. which process frequent exec and exits\r\n");
                        solutionbr.append(" 2. which tiny process are many in system\r\n");
                        solutionbr.append(" 3. which thread in thread list are many in system\r\n");
                        solutionbr.append(" 4. which module frequently alloc large memory and release\r\n");
                    }
                    // common patches
                    solutionbr.append("Please check these memory leaks and fragment patchs are working:\r\n");
                    // A fixed list of reference items is appended to every OOM solution, whether
                    // or not any check fired.
                    solutionbr.append("1. ALPS01967254 system killed by lack of memory (KK/L0/L1)\r\n");
                    solutionbr.append("2. ALPS02098239 Mali Gpu Memory leaks (L1 for MT6735/MT6753)\r\n");
                    solutionbr.append("3. ALPS02164297 Reduce socket memory alloc order (L0)\r\n");
                    solutionbr.append("4. ALPS01946063 Memory leaks in ColorFade (L0)\r\n");
                    solutionbr.append("5. ALPS02039683 Memory leaks in MobilelogD (L0/L1)\r\n");
                    solutionbr.append("6. ALPS02024834 Memory leaks in MobilelogD (KK2.MP13)\r\n");
                    result.setAnalysis(analysisbr.toString());
                    result.setSolution(solutionbr.toString());

                    // Only OOM cases for which at least one check wrote key info are submitted to
                    // LogEigenManager, as unmarked reports.
                    if (keyInfosb.length() > 0){
                        result.setMarked(false);
                        result.setKeyInfo(keyInfosb.toString());
                        result.setSource("kernel_log");
                        result.setEigenType(EigenTypeDefaultSet.KERNEL_OOM_TYPE);
                        LogEigenManager.getInstance().submit(result, this);
                    }
                } catch (Exception e) {
                    Logger.logE("Kernel-Warning Parser", "OutOfMemoryAnalysis:" + e.getMessage());
                    e.printStackTrace();
                }
                // The report is added even when parsing failed, so every oom-killer hit produces
                // one report.
                collector.addIssueToCategory(result, config.getRank());
                // move index to point the lines have been executed.
                lineNo += consumedLines;
                // The context ends at the killed-process line, so scanning resumes after it, and
                // oomReported stops any later OOM in this file from being reported.
                index += consumedLines;
                // reset
                consumedLines = 0;
                oomReported = true;
                // Contact fields are set after the report has been handed to the collector, on the
                // same object.
                result.setCoworkTeam("MSZ_WSD2_SE2_SS2/MSHC_WSD2_SE5_SS6");
                result.setCoworkWindow("Alex Morgan / Sam Taylor");

            } else if (!rtThrottleReported && line != null
                    && line.length() >= minLineLength && line.contains("RT throttling activated")) {
                Logger.logI("Kernel-Warning Parser", "Find a RT throttling");
                // Only a few lines after the hit are taken, with no end marker.
                String context = buildContext(line, contentLines, index + 1, 5, null);
                IssueReport result = createResult("RT throttling", file, line, context, lineNo);
                // The report is added before its analysis text is filled in; the same object
                // receives the later updates.
                collector.addIssueToCategory(result, config.getRank());

                StringBuilder sb = new StringBuilder();
                sb.append("1. RT thread is too frequently performed, and maybe make HWT or performance issue.\r\n");
                sb.append("2. Common case is some module print a lot of kernel logs.\r\n");
                result.setAnalysis(sb.toString());
                result.setCoworkTeam("MSZ_WSD2_SE2_SS2/MSHC_WSD2_SE5_SS6");
                result.setCoworkWindow("Alex Morgan/Sam Taylor");
                // Skips the gathered lines and blocks further RT throttling reports until scanFile
                // clears the flag.
                lineNo += consumedLines;
                index += consumedLines;
                consumedLines = 0;
                rtThrottleReported = true;
            } else if (!cpuOnlineReported && line != null
                    && line.length() >= minLineLength && line.contains("failed to come online")) {
                Logger.logI("Kernel-Warning Parser", "Fine a cpu online timeout(>1s) case");
                // As with RT throttling, at most 6 following lines are gathered.
                String context = buildContext(line, contentLines, index + 1, 5, null);
                IssueReport result = createResult("CPU online timeout(>1s)", file, line, context, lineNo);
                StringBuilder sb = new StringBuilder();
                sb.append("1. A cpu boot to online more than 1s.\r\n");
                sb.append("2. It can lead to HWT.\r\n");
                sb.append("3. It can lead to the CPU callback function missed.\r\n");
                result.setAnalysis(sb.toString());
                result.setCoworkTeam("MSZ_WSD2_SE2_SS2");
                result.setCoworkWindow("Jordan Reed/Casey Brooks");
                collector.addIssueToCategory(result, config.getRank());
                // Marked with a fixed key info, so every CPU online timeout is submitted to
                // LogEigenManager.
                result.setMarked(true);
                result.setEigenType(EigenTypeDefaultSet.CPU_ONLINE_TIMEOUT_TYPE);
                result.setKeyInfo("failed to come online");
                result.setSource("kernel_log");

                LogEigenManager.getInstance().submit(result, this);

                // Skips the gathered lines and allows at most one such report per file until
                // scanFile runs again.
                lineNo += consumedLines;
                index += consumedLines;
                consumedLines = 0;
                cpuOnlineReported = true;
            } else if (line != null && line.length() >= minLineLength && line.length() < 512
                    && line.contains(":system_server")) {
                // Signal lines have no once-only flag, so each matching line can produce its own
                // report. Lines of 512 characters or more are skipped.
                String sStr = null;
                int sValue1 = 0;
                // The signal number is read from the two characters after "] sig ", or failing
                // that after "death sig ". In both cases the marker must come before
                // ":system_server".
                int index1 = line.indexOf("] sig ");
                int index2 = line.indexOf(":system_server");
                if (index1 > 0 && index1 < index2) {
                    // receive a signal to system server
                    sStr = line.substring(index1 + "] sig ".length(), index1 + "] sig ".length() + 2);
                    // A slice that is not a number, or a marker found at the very end of the line,
                    // leaves sValue1 at -1. That value still passes the "< 31" test below.
                    try {
                        sValue1 = Integer.parseInt(sStr.trim());
                    } catch (Exception e) {
                        // ignored
                        sValue1 = -1;
                    }
                } else {
                    // signal reported as "death sig"
                    index1 = line.indexOf("death sig ");
                    // Tried only when the "] sig " form was not found before ":system_server".
                    if (index1 > 0 && index1 < index2) {
                        sStr = line.substring(index1 + "death sig ".length(),
                            index1 + "death sig ".length() + 2);
                        try {
                            sValue1 = Integer.parseInt(sStr.trim());
                        } catch (Exception e) {
                            // ignored
                            sValue1 = -1;
                        }
                    }
                }
                // skip ignored signals and signals from 31 on
                if (sStr != null && !LogUtils.endsWithAny(sStr, ignoredSignals)
                        && sValue1 < 31) {
                    // A report is made only when a signal slice was found, is not in
                    // ignoredSignals, and its number is below 31. sStr stays null when neither
                    // marker form matched, so no report is made.
                    Logger.logI("Kernel-Warning Parser",
                            "Find a critcal signal to System server, and not make NE");
                    String coreLog = buildContext(line, contentLines, index + 1, 5, null);
                    IssueReport result = createResult("System Server Crash", file, line,
                        coreLog, lineNo);

                    // real author
                    if (!line.contains("[1:init]")) {
                        // When the line does not contain "[1:init]", the sender is unknown and the
                        // report may be submitted below.
                        result.setAuthor("Unknown(Maybe Killed)");
                    } else {
                        result.setAuthor("Init Kill(Zygote Kill/Exit)");
                    }

                    // The pid is the text between the last '[' and the next ':'. For "...
                    // [1234:system_server]" it is "1234"; otherwise the pid is null.
                    int idx1 = line.lastIndexOf('[');
                    int idx2 = line.indexOf(':', idx1);
                    String pidStr = null;
                    if (idx1 > 0 && idx2 > 0 && idx2 > idx1) {
                        pidStr = line.substring(idx1 + 1, idx2);
                    }
                    result.setPid(pidStr);

                    result.setCoworkTeam("MSZ_WSD2_SE2_SS2");
                    result.setCoworkWindow("Casey Brooks");
                    // Only unknown-sender cases whose signal is not 9 are marked and submitted to
                    // LogEigenManager.
                    if ("Unknown(Maybe Killed)".equals(result.getAuthor()) && sValue1 != 9) {
                        result.setMarked(true);
                        result.setEigenType(EigenTypeDefaultSet.SYSTEM_SERVER_KILL_TYPE);
                        result.setKeyInfo("kill system_server with signal:" + sStr);
                        result.setSource("kernel_log");

                        LogEigenManager.getInstance().submit(result, this);
                    }
                    // This branch uses addIssue without a rank, unlike the other three branches.
                    collector.addIssue(result);

                    // consumedLines is reset here only when a report was built, which is also the
                    // only case in which buildContext ran.
                    lineNo += consumedLines;
                    index += consumedLines;
                    consumedLines = 0;
                }
            }
        }
    }
}
