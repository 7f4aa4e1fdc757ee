package com.mediatek.qaat.parser;

import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.util.List;

public class DivisionZeroParser extends AbstractParser {

	/**
	 * 26 is the length of "Division by zero in kernel".
	 */
	private static int divisionZeroMinLength = 26 + 12;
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
	 *
	 * @return collected block text
	 */
	private String collectLines(String start, List<String> data, int offset, int count) {
		StringBuilder message = new StringBuilder();
		message.append(start).append("\r\n");
		consumedLines = 0;
		int i = offset, j = 0, size = data.size();
		for (; i < size; i++) {
			String currentLine = data.get(i);
			if (currentLine != null && !currentLine.isEmpty()) {
				message.append(currentLine).append("\r\n");
			}
			consumedLines++;
			// Empty lines are counted but not appended, and count + 1 lines are consumed: with 20,
			// up to 21 lines.
			if (++j > count)// end loop until pass N line
				break;
		}
		return message.toString();
	}

	@Override
	public final void processFile(File file, int lineIndex, List<String> data) {
		int size = data.size();
		for (int i = 0; i < size; i++, lineIndex++) {
			String line = data.get(i);
				if (line != null && line.length() >= divisionZeroMinLength
						&& line.contains(Patterns.DIVISION_ZERO)) {
					Logger.logD("DivisionZeroParser", "Find a Division Zero Exception in Kernel.");
				} else {
					continue;
				}
				// process sub-lines of the kernel warning
				String summary = collectLines(line, data, i + 1, 20);
				IssueReport result = new IssueReport();
				result.setLogFile(file.getAbsolutePath());
				result.setCoreLog(summary);
				result.setStartRow(lineIndex);
				// kernel timestamp is enclosed in brackets
				int start = line.indexOf('[');
				int end = line.indexOf(']');
				if (start != -1 && end != -1 && start < end) {
					result.setTime(line.substring(start + 1, end).trim());
				}
				result.setType("Division Zero Exception in Kernel(NOT KE)");
				result.setCoworkWindow("Riley Stone");
				result.setCoworkTeam("MSZ_WSD2_SE2_SS2");
				StringBuilder analysis = new StringBuilder();
				analysis.append("1. It doesn't make KE, but maybe lead to some logic error, or lead to other issues.\r\n");
				analysis.append("2. Please check the kernel backtrace, and find the feature owner to fix.\r\n");
				result.setAnalysis(analysis.toString());
				collector.addIssueToCategory(result, config.getRank());
				// Skip the block so its lines are not matched again; the loop's lineIndex++ covers
				// the entry line.
				i += consumedLines;
				lineIndex += consumedLines;
				consumedLines = 0;
		}
	}

	private class Patterns {
		private final static String DIVISION_ZERO = "Division by zero in kernel";
	}
	
}
