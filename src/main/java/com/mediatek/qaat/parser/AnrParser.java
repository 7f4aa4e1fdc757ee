/*
 * Finds ANR entries logged by ActivityManager or ANRManager and files one issue report for each.
 * collectLines gathers the following lines from those tags, counts the lines it consumes and reads
 * an iowait percentage from the CPU summary. processFile then adds the time, the process name and
 * a trace found by the collector, and skips the consumed lines.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.util.List;

public class AnrParser extends AbstractParser {

	private static int anrMinLength = 9 + 20;
	private static int timestampLength = 18;
	/**
	 * This count builds up inside collectLines and is cleared only in processFile after use.
	 */
	private int consumedLines = 0;
	private double iowaitPercent = 0;

	/**
	 * process lines of a block
	 * 
	 * @param start
	 *            entry line
	 * @param data
	 *            lines need process
	 * @param offset
	 *            offset, next line number after start line
	 * @return ANR summary
	 */
	private String collectLines(String start, List<String> data, int offset) {
		StringBuilder sb = new StringBuilder();
		sb.append(start).append("\r\n");
		iowaitPercent = 0;
		boolean metPercents = false;
		int size = data.size();
		// Empty lines are consumed but not added. The first non-empty line from another tag ends
		// the block and is itself counted in consumedLines.
		for (int i = offset; i < size; i++) {
			consumedLines++;
			String line = data.get(i);
			if (line != null && !line.isEmpty()) {
				if (line.contains("ActivityManager") || line.contains("ANRManager")) {
					sb.append(line).append("\r\n");
					if (!metPercents && line.contains("% TOTAL: ")) {
						metPercents = true;
						if (line.contains("% iowait")) {
							// Only the first "% TOTAL: " line is read. For example, in "... 30%
							// TOTAL: 10% user + 5% kernel + 12% iowait", end points at "% iowait",
							// start2 at the "+ " before "12", and end2 equals end. So "12" parses
							// as 12.0.
							int end = line.lastIndexOf("% iowait");
							int start2 = line.lastIndexOf("+ ", end);
							int end2 = line.lastIndexOf("%",end);
							if (start2 > 0 && end2 > 0 && start2 < end2) {
								String percentStr = line.substring(start2 + 2, end2);
								try {
									iowaitPercent = Double.parseDouble(percentStr);
									Logger.logD("AnrParser", "This ANR is Serious IO WAIT " + iowaitPercent + "%");
								} catch (Exception e) {
									Logger.logD("AnrParser", "ignore abnormal iowait: "+percentStr);
								}
							}
						}
					}	
				}else {
					break;
				}
			}
		}
		return sb.toString();
	}

	@Override
	public final void processFile(File file, int lineIndex, List<String> data) {
		int size = data.size();
		for (int i = 0; i < size; i++) {
			String line = data.get(i);
			do{
				// find an entry of ANR
				if (line != null && line.length() >= anrMinLength
						&& (line.contains("ActivityManager") || line.contains("ANRManager"))
						&& line.contains(": ANR in ")) {
					Logger.logD("AnrParser", "find a ANR");
				} else {
					break;
				}
				// process sub-lines of ANR
				String summary = collectLines(line, data, i + 1);
				IssueReport result = new IssueReport();
				result.setType("ANR");
				result.setLogFile(file.getAbsolutePath());
				result.setCoreLog(summary);
				// The iowait percentage becomes the score and is then cleared for the next entry.
				result.setScore(iowaitPercent);
				iowaitPercent = 0;
				result.setStartRow(lineIndex);
				if (line.matches("\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d.+")) {
					// The first 18 characters hold the "MM-dd HH:mm:ss.SSS" stamp matched above.
					result.setTime(line.substring(0, timestampLength).trim());
				}
				// process name follows ": ANR in " and ends before " ("
				int nameStart = line.indexOf(": ANR in ") + 9;
				int nameEnd = line.indexOf(" (", nameStart);
				// nameStart is 8 when the marker is missing and 9 when it is at index 0, so > 9
				// requires the marker further in. For example, "ActivityManager: ANR in com.app
				// (pid 1)" gives "com.app".
				if (nameStart > 9) {
					if (nameEnd > 0) {
						result.setProcess(line.substring(nameStart, nameEnd).trim());
					} else {
						result.setProcess(line.substring(nameStart).trim());
					}
				}
				result.setTrace(collector.findRecordFor(result));
				result.setCoworkWindow("Jordan Blake/Casey Lund");
				result.setCoworkTeam("MSZ_WSD2_SE2_SS3");
				collector.addIssueToCategory(result, config.getRank());
				i += consumedLines;
				lineIndex += consumedLines;
				consumedLines = 0;
			}while(false);
			lineIndex++;
		}
	}

}
