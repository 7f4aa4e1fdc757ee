/*
 * Scans log lines for a SurfaceFlinger watchdog hang and for file-descriptor exhaustion. On a
 * match it gathers the line and the lines after it into a summary, files an issue report and skips
 * over the gathered lines. Between scanFile calls at most one hang is reported, and short stops
 * are ignored for their first five hits. FD leaks are filed once per pid at the configured rank.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.util.List;

public class AndroidWarningParser extends AbstractParser {

	/**
	 * The minimum lengths reject short lines before the substring searches run.
	 */
	private static int fdMinLength = 8 + 12;
	private static int hangMinLength = 28 + 12;
	private boolean hangReported = false;
	private int hangCount = 0;
	private int consumedLines = 0;

	/**
	 * process lines of a block
	 * 
	 * @param start
	 *            entry line
	 * @param data
	 *            lines need process
	 * @param offset
	 *            offset, next line number after start line
	 * @param count
	 *            line count want to process
	 * @return collected block text
	 */
	private String collectLines(String start, List<String> data, int offset, int count) {
		StringBuilder sb = new StringBuilder();
		sb.append(start).append("\r\n");
		consumedLines = 0;
		int size = data.size();
		// j counts every line, empty or not, and the check after ++j lets one extra line through.
		// For example, count 5 reads up to 6 lines, and consumedLines ends at 6 unless the list
		// runs out first.
		for (int i = offset, j = 0; i < size; i++) {
			String line = data.get(i);
			if (line != null && !line.isEmpty()) {
				sb.append(line).append("\r\n");
			}
			consumedLines++;
			if (++j > count)// end loop until pass N line
				break;
		}
		return sb.toString();
	}

	private static IssueReport newResult(File file, String startLine, String summary, int line) {
		IssueReport result = new IssueReport();
		result.setLogFile(file.getAbsolutePath());
		result.setCoreLog(summary);
		result.setStartRow(line);
		LogUtils.parseLogLine(startLine, result);
		return result;
	}

	@Override
	public final void processFile(File file, int lineIndex, List<String> data) {
		int size = data.size();
		for (int i = 0; i < size; i++) {
			String line = data.get(i);
			// The single-pass do-while lets break skip the FD check once a hang has used this
			// line.
			do{
				if (line != null && line.length() >= hangMinLength && !hangReported
						&& line.contains(PatternsSF.HANG) && isSfHang(line)) {
					Logger.logD("AndroidWarningParser", "find SurfaceFlinger maybe hang");
					String summary = collectLines(line, data, i + 1, 5);
					IssueReport result = newResult(file, line, summary, lineIndex);
					result.setType("SurfaceFlinger Hang");
					result.setCoworkTeam("MSZ_WSD2_SE3_MA5");
					result.setCoworkWindow("Alex Rivers");
					collector.addIssueToCategory(result, config.getRank());
					// Moving both counters past the block means the loop's i++ and the lineIndex++
					// below land on the first line after it.
					lineIndex += consumedLines;
					i += consumedLines;
					consumedLines = 0;
					hangReported = true;
					break;
				}
				if (line != null && line.length() >= fdMinLength
						&& (line.contains(PatternsFD.WARNING) || line.contains(PatternsFD.WARNING_2)
								|| line.contains(PatternsFD.WARNING_3) || line.contains(PatternsFD.WARNING_4))) {
					Logger.logD("AndroidWarningParser", "find FD Leaks");
					String summary = collectLines(line, data, i + 1, 8);
					IssueReport result = newResult(file, line, summary, lineIndex);
					result.setType("File Descriptor Leaks");
					result.setCoworkTeam("MSZ_WSD2_SE2_SS2");
					result.setCoworkWindow("Morgan Hale");
					// Only the first leak for a pid at this rank is filed, but a repeat block is
					// still skipped over below.
					if (collector.findIssue("File Descriptor Leaks", config.getRank(),result.getPid())==null) {
						StringBuilder solution = new StringBuilder();
						solution.append("File Description of process is leaks 'Too many open files'").append("\r\n");
						solution.append("Please check FAQ:")
								.append(LogUtils.faqUrl("FAQ14892")).append("\r\n");
						result.setSolution(solution.toString());
						collector.addIssueToCategory(result, config.getRank());
					}
					lineIndex += consumedLines;
					i += consumedLines;
					consumedLines = 0;
				}
			}while(false);
			lineIndex++;
		}
	}

	private boolean isSfHang(String line) {
		// A hang line with no StopTime field, or with the field at position 0, counts as a hang.
		int start = line.indexOf("StopTime: ");
		if (start <= 0) {
			return true;
		}
		int end = line.indexOf(" ns", start);
		if (end <= start) {
			return false;
		}
		// The number sits between the 10-character prefix and " ns". For example, "StopTime:
		// 3000000000 ns" is 3 s: during the first five such lines this only bumps hangCount and
		// returns false, while the sixth short stop, or any stop over 10 s, returns true.
		long ns = Long.parseLong(line.substring(start + 10, end));
		// short stop within the first five hits, not report
		if (ns <= 10000000000L && hangCount < 5) {
			hangCount++;
			return false;
		}
		return true;
	}

	@Override
	public final void scanFile(File file) {
		super.scanFile(file);
		// These resets give each file its own single hang report and its own five skipped short
		// stops.
		hangReported = false;
		hangCount = 0;
	}
	
	private class PatternsFD {
		private final static String WARNING = "Too many open files";
		private final static String WARNING_2 = "errno=24";
		private final static String WARNING_3 = "error -24";
		private final static String WARNING_4 = "err=-24";
	}
	
	private class PatternsSF {
		private final static String HANG = "[SF-WD] detect SF maybe hang";
	}
	
}
