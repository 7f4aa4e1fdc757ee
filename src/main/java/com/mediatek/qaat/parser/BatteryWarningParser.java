/*
 * Reports the first battery problem in each file from battery_level lines. It reads level, voltage
 * and temperature from the bracketed fields and classifies them as low level, low voltage or high
 * temperature. It then adds one issue report at rank 1. The flag is cleared on each scanFile call,
 * and a line that fits no class leaves it unset, so later lines are still checked.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.Logger;
import com.mediatek.qaat.LogUtils;

import java.io.File;
import java.util.List;

public class BatteryWarningParser extends AbstractParser {

	private static int batteryMinLength = 14 + 12;
	private boolean lowBatteryReported = false;
	
	@Override
	public final void processFile(File file, int lineIndex, List<String> data) {
		int sizeInit = data.size();
		for (int i = 0; i < sizeInit; i++) {
			String line = data.get(i);
			if (line != null && line.length() >= batteryMinLength && !lowBatteryReported
					&& line.contains(Pattens.LOW_BATTERY)) {
				// The bracket holds "level,voltage,temperature", e.g. "[2,3700,300]" gives type 1.
				// At least three integer fields are needed; a line without them reports nothing.
				int start = line.indexOf("[")+1;
				int end = line.indexOf("]");
				String temp;
				int level=0,voltage=0,tempture=0;
				int type = 0;
				// start is 0 when there is no "[", so both checks require the brackets to be
				// found.
				if (start > 0 && end > 0) {
					temp = line.substring(start, end);
					String[] tempList = temp.split(",");
					try {
						level = Integer.parseInt(tempList[0]);
						voltage = Integer.parseInt(tempList[1]);
						tempture = Integer.parseInt(tempList[2]);
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						// Any parse failure zeroes all three values, which the check below treats
						// as having no data.
						level = voltage = tempture = 0;
					}
					// The tests run in order, so a line yields at most one type. For example,
					// [50,3400,300] gives 2 (voltage under 3450), [50,3800,600] gives 3
					// (temperature over 580), and [50,3800,300] gives 0 and no report.
					if (level!=0 || voltage != 0 || tempture != 0) {
						if (level <= 2) {
							type = 1;
						}else if(voltage < 3450){
							type = 2;
						}else if(tempture > 580){
							type = 3;
						}
					}
				}
				final int report_start = type;
				final int line_start = lineIndex;
				final File file_start = file;
				final String summary_start = line;
				final String entyrline = line;
				if (report_start != 0) {
					
					{
					{
						IssueReport result = new IssueReport();
						// instantiate a new one
						result.setLogFile(file_start.getAbsolutePath());
						result.setCoreLog(summary_start);
						result.setStartRow(line_start);
						LogUtils.parseLogLine(entyrline, result);
						
					    if(report_start == 1) {
                            result.setType("Low Battery Level(<=2%)");
                            Logger.logD("EventLogWarningParser", "find a Low Battery(<=2%) case");
                        } else if (report_start == 2) {
						    result.setType("Low Battery Voltage(<=3.45V)");
                            Logger.logD("EventLogWarningParser", "find a Low Voltage(<3.45v) case");
						} else if (report_start == 3) {
						    result.setType("High Temperature(>=58'C)");
                            Logger.logD("EventLogWarningParser", "find a High Temperature(>=58'C) case");
						}
					    // The rank is fixed at 1 here instead of coming from the settings.
					    collector.addIssueToCategory(result, 1);
						lowBatteryReported = true;
					}

					}
				}
			}
			lineIndex++;
		}
	}
	
	@Override
	public final void scanFile(File file) {
		super.scanFile(file);
		lowBatteryReported = false;
	}
	
	private class Pattens {
		private final static String LOW_BATTERY = "battery_level:";
	}

}
