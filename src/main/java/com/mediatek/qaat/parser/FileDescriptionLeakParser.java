/*
 * Detects a kernel report that a process went over RLIMIT_NOFILE and summarizes which files it
 * holds open. processFile finds the first trigger line and gathers the tagged lines that follow
 * it, up to one containing "totalFDs:". It takes time and pid from the trigger's first two
 * bracketed fields, then hands the report to countFds, which tallies descriptors per file name and
 * writes a solution text. The report is always added to the collector, but a signature is
 * submitted only when some file name is over 100. exceptionFound allows one report per file and is
 * cleared in scanFile.
 */
package com.mediatek.qaat.parser;

import com.mediatek.logeigen.entity.EigenTypeDefaultSet;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogEigenManager;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class FileDescriptionLeakParser extends AbstractParser {

    private int consumedLines = 0;
    private boolean exceptionFound = false;

    @Override
    public final void scanFile(File file) {
        super.scanFile(file);
        // Cleared after the base scan returns, so a report found in one file does not stop the
        // search on the next call.
        exceptionFound = false;
    }

    /**
     * The first core-log line is the trigger, so it is skipped. Each later line needs "fileName:"
     * at an index above 0 and a "Num:" after it; any other line is ignored.
     */
    private void countFds(IssueReport report) {
        Scanner scanner = new Scanner(report.getCoreLog());
        scanner.nextLine(); // skip first line

        Map<String, Integer> files = new HashMap<String, Integer>();
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            int start = line.indexOf("fileName:");
            if (start <= 0) {
                continue;
            }
            int end = line.indexOf("Num:", start);
            if (end <= 0) {
                continue;
            }
            // Drops the character just before "Num:" as a separator; the number runs to the end of
            // the line. If the number fails to parse, the name is still recorded with 0.
            String name = line.substring(start + "fileName:".length(), end - 1);
            int num = 0;
            try {
                num = Integer.parseInt(line.substring(end + "Num:".length()).trim());
            } catch (Exception e) {
                Logger.logE("FileDescriptionLeakParser", "Parse file number fail:" + line);
            }
            // Every socket and pipe entry collapses into one key each, so their counts add up. For
            // example, socket:[100] with Num: 3 and socket:[200] with Num: 4 give socket = 7.
            if (name.contains("socket:")) {
                name = "socket";
            }
            if (name.contains("pipe:")) {
                name = "pipe";
            }
            // A repeated name adds to its earlier count rather than replacing it.
            num = files.containsKey(name) ? num + files.get(name) : num;
            files.put(name, num);
        }
        scanner.close();

        List<String> leakKeys = new ArrayList<String>();
        StringBuilder writer = new StringBuilder();
        writer.append("File Description of process is leaks 'Too many open files'")
                .append("\r\n");
        // When both the eventfd and eventpoll counts are over 100, the smaller one is reported as
        // the handler-thread leak count. For example, 150 and 140 give 140.
        if (files.containsKey("anon_inode:[eventfd]")
                && files.get("anon_inode:[eventfd]") > 100
                && files.containsKey("anon_inode:[eventpoll]")
                && files.get("anon_inode:[eventpoll]") > 100) {
            int num = Math.min(files.get("anon_inode:[eventfd]"),
                    files.get("anon_inode:[eventpoll]"));

            writer.append("MessageQueue/Looper/HandlerThread Leaks:").append(num)
                    .append("\r\n");
        }
        // Names over 100 are written in HashMap iteration order, which is unspecified. The key
        // list is sorted before use, so the key info does not depend on that order.
        for (Map.Entry<String, Integer> entry : files.entrySet()) {
            if (entry.getValue() > 100) {
                leakKeys.add(entry.getKey());
                writer.append("File:").append(entry.getKey()).append(" is opened, count: ")
                        .append(entry.getValue()).append("\r\n");
            }
        }
        writer.append("Move Infomation, Please check FAQ:")
                .append(LogUtils.faqUrl("FAQ14892")).append("\r\n");
        report.setSolution(writer.toString());
        // Only a report with at least one name over 100 is marked and submitted; the solution text
        // is set in either case.
        if (!leakKeys.isEmpty()) {
            Collections.sort(leakKeys);
            report.setMarked(true);
            report.setEigenType(EigenTypeDefaultSet.FD_LEAK_TYPE);
            report.setKeyInfo(leakKeys.toString());
            report.setSource("kernel_log");
            LogEigenManager.getInstance().submit(report, this);
        }
    }

    @Override
    public final void processFile(File file, int start, List<String> lines) {
        // row number of the current line
        int lineNum = start - 1;
        // index of the line after the current one
        int index = 0;
        Iterator<String> it = lines.iterator();

        String line = null;
        // Stops at the first trigger, and exceptionFound also makes later calls for the same file
        // skip this loop.
        while (it.hasNext() && !exceptionFound) {
            line = it.next();
            ++lineNum;
            ++index;
            if (line != null && line.contains("fd over RLIMIT_NOFILE")) {
                Logger.logD("FileDescriptionLeakParser", "Find a fd leaks in kernel log.");
                StringBuilder sb = new StringBuilder();
                sb.append(line).append("\r\n");
                int count = 0;
                // Scans from the line after the trigger. It stops after a line containing
                // "totalFDs:", or after 1281 lines, since count must exceed 5 * 256 = 1280. Only
                // tagged lines are kept.
                for (int i = index; i < lines.size(); i++) {
                    consumedLines++;
                    String str = lines.get(i);
                    if (str != null
                            && !str.isEmpty()
                            && (str.contains("[FDLEAK]") || str
                            .contains("KERNEL_FD_FILE_NAME_TAG"))) {
                        sb.append(str).append("\r\n");
                    }
                    if (str.contains("totalFDs:") || ++count > 5 * 256) {
                        break;
                    }
                }
                String coreLog = sb.toString();
                IssueReport report = new IssueReport();
                report.setType("File Descriptor Leaks");
                report.setLogFile(file.getAbsolutePath());
                report.setCoreLog(coreLog);
                report.setStartRow(lineNum);
                // The first bracket pair gives the time and the next pair after it gives the pid.
                // For example, "[12.5][1234] fd over RLIMIT_NOFILE" gives time 12.5 and pid 1234.
                // Without a first pair, neither is set.
                int s = line.indexOf('[');
                int e = line.indexOf(']');
                if (s != -1 && e != -1 && s < e) {
                    report.setTime(line.substring(s + 1, e).trim());
                    s = line.indexOf('[', e);
                    e = line.indexOf(']', s);
                    if (s != -1 && e != -1 && s < e) {
                        report.setPid(line.substring(s + 1, e).trim());
                    }
                }
                // countFds runs before the report is added, so the collector receives it with its
                // solution already filled.
                countFds(report);
                collector.addIssueToCategory(report, config.getRank());
                exceptionFound = true;
                consumedLines = 0;
                break;
            }
        }
    }
}
