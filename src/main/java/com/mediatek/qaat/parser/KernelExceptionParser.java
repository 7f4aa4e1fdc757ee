/*
 * Scans the lines of one kernel or main log for kernel crashes and hardware-watchdog hangs, and
 * files an IssueReport for each one in category 3 of the inherited collector. processFile walks
 * the list row by row. On a match it calls a collect helper to gather the lines that follow, then
 * a build helper to turn the matched line and the gathered text into a report. The helpers report
 * how many rows they read through the shared consumedLines field. processFile adds that count to
 * its index and to startRow, then resets it to zero, so gathered lines are not scanned again.
 * Which markers are searched for depends on the log file's name.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.util.List;

public class KernelExceptionParser extends AbstractParser {

	/**
	 * Count of rows read by the last collect call, shared with processFile. collectTraceLines and
	 * collectAeeLines only add to it, so the caller must set it back to zero after each use or the
	 * next skip would be too large.
	 */
	private int consumedLines = 0;
	/**
	 * Lines shorter than this (35 characters) are never checked for any marker.
	 */
	private static int minLineLength = 20 + 15;
	
	/**
	 * Gathers the matched line plus the rows from currentline on, until a non-empty row holds an
	 * end-of-trace, panic-end or watchdog-reset marker, and keeps that marker row. Empty rows are
	 * dropped but still counted. The 200-row limit is tested only on non-empty rows, so reading
	 * stops at the first non-empty row once more than 200 have been read.
	 */
	private String collectTraceLines(String firstline, List<String> rawList, int currentline) {
		StringBuilder builder = new StringBuilder();
		builder.append(firstline).append("\r\n");
		int noOfLines = 0;
		for (int i = currentline; i < rawList.size(); i++) {
			consumedLines += 1;
			String logcontent = rawList.get(i);
			noOfLines += 1;
			if (logcontent == null || logcontent.isEmpty())
				continue;
			builder.append(logcontent).append("\r\n");

			if (logcontent.contains("---[ end trace")             /*kernel_log.boot*/
					|| logcontent.contains("[---- Panic Log End ----]")
					|| logcontent.contains("wdt_arch_reset called")
					|| noOfLines > 200
					)
				break;
		}
		return builder.toString();
	}

	// keeps only the AEE lines that follow the first line
	private String collectAeeLines(String firstline, List<String> rawList, int currentline) {
		StringBuilder builder = new StringBuilder();
		builder.append(firstline).append("\r\n");
		int noOfLines = 0;
		for (int i = currentline; i < rawList.size(); i++) {
			consumedLines += 1;
			String logcontent = rawList.get(i);
			noOfLines += 1;
			if (logcontent == null || logcontent.isEmpty())
				continue;
			if (logcontent.contains("AEE"))
				builder.append(logcontent).append("\r\n");

			// A stop row is kept only if it also contains "AEE". So the caller's later test for
			// the Fatal banner in the result is met, for example, when the matched first line was
			// the banner itself.
			if (logcontent.contains("Encrypting ")
					|| logcontent.contains("$** *** *** *** *** *** *** *** Fatal *** *** *** *** *** *** *** **$")
					|| logcontent.contains("wdt_arch_reset called")
					|| noOfLines > 200
					)
				break;
		}
		return builder.toString();
	}
	
	/**
	 * Copies exactly the next `lines` rows after the matched line, counting empty rows but leaving
	 * them out of the text, and it resets consumedLines first. With lines = 8 and currentline =
	 * 50, rows 50 to 57 are read and consumedLines ends at 8, or lower near the end of the list.
	 */
	private String collectFixedLines(String firstline, List<String> rawList, int currentline, int lines) {
		StringBuilder builder = new StringBuilder();
		builder.append(firstline).append("\r\n");
		int noOfLines = 0;
		this.consumedLines = 0;
		for (int i = currentline; i < rawList.size(); i++) {
			
			String logcontent = rawList.get(i);
		    if (logcontent != null && !logcontent.isEmpty()) {
		        builder.append(logcontent).append("\r\n");
		    }
			this.consumedLines += 1;
			noOfLines += 1;
			if (noOfLines >= lines)
				break;
		
		}
		return builder.toString();
	}

	/**
	 * startRow is the file row of rawList's first entry. It advances by one per scanned line, plus
	 * consumedLines after each collection. A hang match ends the scan of the whole file after its
	 * single report, while panic matches let the scan continue past the gathered lines.
	 */
	@Override
	public final void processFile(File logfile, int startRow, List<String> rawList) {

		boolean isKernelBootLog = logfile.getName().endsWith("kernel_log.boot");
		boolean isMainBootLog = logfile.getName().endsWith("main_log.boot") || logfile.getName().endsWith("main_log.otherboot");
		// A name that matches both a boot-log ending and a last_kmsg prefix counts as a boot log,
		// never as last_kmsg.
		boolean isLastKmsgLog = !isKernelBootLog && !isMainBootLog && (logfile.getName().startsWith("last_kmsg") || logfile.getName().startsWith("SYS_KERNEL_LOG") || logfile.getName().startsWith("SYS_LAST_KMSG"));
		IssueReport issueReport;

		for (int i = 0; i < rawList.size(); i++) {
			String logcontent = rawList.get(i);
			// short lines are skipped, still counted as rows
			if (logcontent == null || logcontent.length() < minLineLength) {
				startRow += 1;
				continue;
			}

			// Both hang checks run before the panic checks on every line. The WDK check applies to
			// any file name, not only last_kmsg.
			if ((isLastKmsgLog && logcontent
					.contains("[Hang_Detect] we should triger\tHWT\t..."))) {
				Logger.logI("KernelExceptionParser",
						"find a hang detect ===> HWT in last_kmsg");
				// The 8 rows after the match become the core log. consumedLines is then reset and
				// the loop exits, so no later line of this file is checked.
				issueReport = buildHangReport(logfile, logcontent,
						collectFixedLines(logcontent, rawList, i + 1, 8),
						startRow, "Hang_Detect",
						"Android Hang Make HWT");
				collector.addIssueToCategory(issueReport, 3);
				this.consumedLines = 0;
				break;
			}

			if ((logcontent
					.contains("[WDK] Powerkey Tick fail,kick_status"))) {
				Logger.logI("KernelExceptionParser",
						"find a display hang detect ===> HWT in kernel log");
				issueReport = buildHangReport(logfile, logcontent,
						collectFixedLines(logcontent, rawList, i + 1, 8),
						startRow,
						"[WDK]",
						"Display Hang Make HWT");
				collector.addIssueToCategory(issueReport, 3);
				this.consumedLines = 0;
				break;
			}

			if (logcontent.contains("Internal error: Oops")) {
				Logger.logD("KernelExceptionParser", "find a kernel panic");
				issueReport = buildKernelPanicReport(
						logfile,
						logcontent,
						collectTraceLines(logcontent, rawList, i + 1),
						startRow);
				collector.addIssueToCategory(issueReport, 3);
				// Skips the gathered rows. If the Oops is at i = 10 and the trace ends at row 15,
				// consumedLines is 5, i becomes 15 and the loop's increment resumes at 16.
				// startRow moves by the same 5, plus the 1 added at the end of the loop.
				startRow += this.consumedLines;
				i += this.consumedLines;
				this.consumedLines = 0;
			} else if (isKernelBootLog
					&& logcontent.contains("[---- Panic Log ----]")) {
				Logger.logD("KernelExceptionParser",
						"find a kernel panic after reboot, reported by aee in kernel_log.boot");
				issueReport = buildKernelPanicReport(
						logfile,
						logcontent,
						collectTraceLines(logcontent, rawList, i + 1),
						startRow);
				collector.addIssueToCategory(issueReport, 3);
				startRow += this.consumedLines;
				i += this.consumedLines;
				this.consumedLines = 0;
			} else if (isMainBootLog
					&& (logcontent
							.contains("AEE Caught Exception: Kernel (KE)") || logcontent
							.contains("$** *** *** *** *** *** *** *** Fatal *** *** *** *** *** *** *** **$"))) {
				String traceinfo = collectAeeLines(logcontent, rawList,
						i + 1);
				// for kernel report
				if (traceinfo
						.contains("$** *** *** *** *** *** *** *** Fatal *** *** *** *** *** *** *** **$")) {
					// With the banner present, a report is filed only when the text mentions a
					// kernel exception, a hardware or thermal reboot, or HWT, all compared in
					// lower case. Any other AEE report is logged and dropped.
					if (!traceinfo.toLowerCase().contains("kernel (ke)")
							&& !traceinfo
									.toLowerCase()
									.contains("hardware reboot")
							&& !traceinfo.toLowerCase()
									.contains("thermal reboot")
							&& !traceinfo.toLowerCase().contains("hwt")) {
						Logger.logD(
								"KernelExceptionParser",
								"ignore Aee report other exception(NOT KE) in main_log.boot");
					} else {
						Logger.logD(
								"KernelExceptionParser",
								"find a kernel panic after reboot, report by aee in main_log.boot");
						issueReport = buildKernelPanicReport(logfile,
								logcontent, traceinfo, startRow);
						// Thermal reboot is tested first and wins. The hang_detect test is
						// case-sensitive, unlike the filter above, and it also changes the report
						// type.
						if (traceinfo.toLowerCase().contains(
								"thermal reboot")) {
							Logger.logD("KernelExceptionParser",
									"It's is thremal reboot.");
							issueReport
									.setCoworkTeam("MSZ_WSD2_SE2_SS2/MSHC_WSD2_SE5_SS6");
							issueReport
									.setCoworkWindow("Grace Hill/Ivy Lane");
						} else if (traceinfo.contains("hang_detect".toString())) {
							Logger.logD("KernelExceptionParser",
									"It's is android hang make HWT.");
							issueReport
									.setType("Android Hang Make HWT");
							issueReport
									.setCoworkTeam("MSZ_WSD2_SE2_SS2/MSHC_WSD2_SE5_SS6");
							issueReport
									.setCoworkWindow("Evan Fisher/Chris Dalton");
						}
						collector.addIssueToCategory(issueReport, 3);
					}
				} else {
					// Without the banner in the text, the first line must have been the KE
					// caught-exception line, so a report is always filed.
					Logger.logD(
							"KernelExceptionParser",
							"find a kernel panic after reboot, report by aee in main_log.boot");
					issueReport = buildKernelPanicReport(logfile, logcontent,
							traceinfo, startRow);
					collector.addIssueToCategory(issueReport, 3);
				}

				// Runs in every AEE branch, including a dropped report, so the gathered AEE rows
				// are skipped either way.
				startRow += this.consumedLines;
				i += this.consumedLines;
				this.consumedLines = 0;
			}
			startRow += 1;
		}

	}

	/**
	 * The time is the first bracketed text on the line and the pid is the second, read only when
	 * the Oops text appears after index 0 and the second bracket closes at or before it. For "[
	 * 12.345][T100] Internal error: Oops" the time is "12.345" and the pid is "T100". Panic Log
	 * and AEE lines lack the Oops text, so they get the time "last time" and no pid.
	 */
	private static IssueReport buildKernelPanicReport(File logfile,
			String firstline, String fullLog, int startRow) {
		IssueReport issueReport = new IssueReport();
		issueReport.setType("Kernel Panic/Exception");
		issueReport.setLogFile(logfile.getAbsolutePath());
		issueReport.setCoreLog(fullLog);
		issueReport.setStartRow(startRow);
		int pos = firstline.indexOf("Internal error: Oops");
		if (pos > 0) {
			int startpos = firstline.indexOf('[');
			int endpos = firstline.indexOf(']');
			if (startpos != -1 && endpos != -1 && startpos < endpos) {
				String time_str = firstline.substring(startpos + 1, endpos)
						.trim();
				issueReport.setTime(time_str);
				// Searching from the first ']' finds the next bracket pair. The endpos <= pos
				// check stops brackets after the Oops text from being read as a pid.
				startpos = firstline.indexOf('[', endpos);
				endpos = firstline.indexOf(']', startpos);
				if (startpos != -1 && endpos != -1 && startpos < endpos
						&& endpos <= pos) {
					String pid_str = firstline.substring(startpos + 1, endpos)
							.trim();
					issueReport.setPid(pid_str);
				}
			}
		} else {
			issueReport.setTime("last time");
		}
		issueReport.setCoworkTeam("MSZ_WSD2_SE2_SS2/MSHC_WSD2_SE5_SS6");
		issueReport.setCoworkWindow("Alex Morgan/Ben Carter" + "  Chris Dalton/Dana Ellis");
		return issueReport;
	}

	/**
	 * Reads the time from the first bracket pair before the tag. For "[ 55.1] [Hang_Detect] we
	 * should..." the prefix is "[ 55.1] " and the time is "55.1". A tag at index 0, or no tag at
	 * all, gives "last time". If no bracket pair comes before the tag, the time stays unset.
	 */
	private static IssueReport buildHangReport(File logfile, String firstline,
			String fullLog, int startRow, String tag, String type) {
		IssueReport issueReport = new IssueReport();
		issueReport.setType(type);
		issueReport.setLogFile(logfile.getAbsolutePath());
		issueReport.setCoreLog(fullLog);
		issueReport.setStartRow(startRow);

		// parse time
		int pos = firstline.indexOf(tag);
		if (pos > 0) {
			String sub_str = firstline.substring(0, pos);
			int startpos = sub_str.indexOf('[');
			int endpos = sub_str.indexOf(']');
			if (startpos != -1 && endpos != -1 && startpos < endpos) {
				String time_str = sub_str.substring(startpos + 1, endpos)
						.trim();
				issueReport.setTime(time_str);
			}

		} else {
			issueReport.setTime("last time");
		}

		// set task owner
		issueReport.setCoworkTeam("MSZ_WSD2_SE2_SS2/MSHC_WSD2_SE5_SS6");
		issueReport.setCoworkWindow("Evan Fisher/Chris Dalton");

		return issueReport;
	}
}
