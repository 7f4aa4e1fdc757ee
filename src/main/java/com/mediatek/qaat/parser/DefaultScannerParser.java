/*
 * A scanner driven by the settings. A line containing every string from the issue list starts a
 * block, which runs until a line containing every feature string or until the count from
 * getThreadCount is used up. Each block is filed as a report whose type comes from getOutputPath
 * and author from getInputPath, at the configured rank. start reads config, so initialize must run
 * first.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.Logger;
import com.mediatek.qaat.LogUtils;

import java.io.File;
import java.util.List;

public class DefaultScannerParser extends AbstractParser {

	private String name,TAG;
	private int unusedCount = 0;
	private int consumedLines = 0;
	private boolean keepEnabled = false;

	@Override
	public final void start() {
		super.start();
		name = config.getName();
		TAG = name;
		keepEnabled = config.getVerbose();
	}

	private String collectBlock(String start, List<String> data, int offset, int count) {
		consumedLines = 0;

		StringBuilder message = new StringBuilder();
		message.append(start).append("\r\n");

		int i = offset;
		int j = 0;
		int size = data.size();
		for (; i < size; i++) {
			String currentLine = data.get(i);
			
			// The count is checked before a line is added, so at most count following lines go in.
			// A line that matches the features closes the block and is kept in it.
			if (++j > count) {
				break;
			}
			if (currentLine != null && !currentLine.isEmpty()) {
				message.append(currentLine).append("\r\n");
				if (matchesAll(currentLine, config.getFeatureList())) {
					break;
				}
			}
		}
		// j is one past the block when the count ends it.
		consumedLines = Math.min(j, count);
		return message.toString();
	}
	
	/**
	 * An empty pattern list matches every line, so with an empty feature list a block ends at its
	 * first non-empty line.
	 */
	private static boolean matchesAll(String line, List<String> featureList) {
		int count = 0;
		for (String pattern : featureList) {
			if(line.contains(pattern)) {
				count++;
			}
		}
		return count == featureList.size();
	}

	@Override
	public final void processFile(File file, int lineIndex, List<String> data) {
		int size = data.size();
		for (int i = 0; i < size; i++, lineIndex++) {
			String line = data.get(i);
			if (matchesAll(line, config.getIssueList())) {
				Logger.logI(TAG, "Find a "+config.getOutputPath());
			}else {
				continue;
			}
			// process sub-lines of the matched issue
			String summary = collectBlock(line, data, i + 1, config.getThreadCount());
			IssueReport report = new IssueReport();
			report.setType(config.getOutputPath());
			report.setAuthor(config.getInputPath());
			report.setLogFile(file.getAbsolutePath());
			report.setCoreLog(summary);
			report.setStartRow(lineIndex);
			LogUtils.parseLogLine(line, report);
			collector.addIssueToCategory(report,config.getRank());
			// This skips the block lines. With count 3 and no feature hit, 3 lines are skipped; a
			// feature hit on the second line skips 2.
			i += consumedLines;
			lineIndex += consumedLines;
		}

	}

}
