/*
 * Scans each listed log file for native crash dumps and hands one ExceptionRecord per dump to the
 * listener given to configure, which must be called before run. run reads a file line by line, and
 * when a DEBUG line carries a header flag it calls readTrace. readTrace consumes the dump and
 * leaves headerLine and linesRead set for run to read next. run then classifies the crash by the
 * process named in headerLine, fills in the time and pid, and adds linesRead to its own line
 * count.
 */
package com.mediatek.qaat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Scans log files for native crash dumps and reports each crash found.
 */
public class NativeExceptionParser implements LogParser {
	private List[] fileLists = null;
	private ParseListener callback;
	private static final String HEAD_LINE_FLAG = "debuggerd: tmb file path:";
	private static final String HEAD_LINE_FLAG_NEW = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***";
	// Lines shorter than this cannot hold a crash header
	static private int minLength = HEAD_LINE_FLAG.length() + 20;
	/**
	 * Set by readTrace and read by run right after it returns; stays null when no line of the dump
	 * holds "pid:", ", tid:" and " >>> ".
	 */
	private String headerLine = null;
	/**
	 * Counts lines consumed by readTrace since the last record, so run can add them to its own
	 * count.
	 */
	private int linesRead = 0;

	public final void configure(ParseListener l, List... lists) {
		fileLists = lists;
		callback = l;
	}

	// Collects the DEBUG lines of the dump and remembers the line naming the crashed process.
	private String readTrace(String firstLine, BufferedReader br) throws IOException {
		StringBuilder sb = new StringBuilder();
		String line = null;
		sb.append(firstLine).append("\r\n");
		boolean started = false;
		headerLine = null;

		do {
			linesRead++;
			line = br.readLine();
			if (line != null && !line.isEmpty()) {
				if (line.contains("DEBUG")) {
					sb.append(line).append("\r\n");
				} else if (started == true && linesRead > 200) {
					break;
				}
				// Only the dump's first line matching all three markers becomes headerLine.
				if (started == false && line.contains("pid:") && line.contains(", tid:") && line.contains(" >>> ")) {
					headerLine = line;
					started = true;
				}
			}
		} while (line != null);

		return sb.toString();
	}

	@Override
	public void run() {
		AppLog.info("NativeExceptionParser", "Start......");
		for (List list : fileLists) {
			for (File file : (List<File>) list) {
				linesRead = 0;
				BufferedReader br = null;
				int lines = 0;
				try {
					InputStreamReader fr = new InputStreamReader(new FileInputStream(file), "UTF-8");
					br = new BufferedReader(fr);
				} catch (FileNotFoundException e) {
					AppLog.error("NativeExceptionParser", "parse file error FileNotFoundException: " + e.getMessage());
				} catch (UnsupportedEncodingException e) {
					AppLog.error("NativeExceptionParser", "parse file error UnsupportedEncodingException: " + e.getMessage());
				}

				// A file that could not be opened is skipped
				if (br != null) {
					while (true) {
						try {
							String line = br.readLine();
							// Counts every line read, so lines is the 1-based number of the line
							// just read.
							lines++;
							if (line == null) {
								break;
							}

							if (line.length() < minLength) {
								continue;
							}

							// A native crash dump starts with a DEBUG line carrying one of the header flags
							if ((line.contains(HEAD_LINE_FLAG) || line.contains(HEAD_LINE_FLAG_NEW)) && line.contains("DEBUG")) {
								String trace = readTrace(line, br);
								ExceptionRecord record = new ExceptionRecord();

								// The checks run in order, so a header naming both system_server
								// and zygote is reported as a system server crash.
								if (headerLine != null && headerLine.contains("system_server")) {
									AppLog.info("NativeExceptionParser", "find a system server crash caused by Native Exception");
									record.setType(16);
									record.setProblemType("Native Exception");
								} else if (headerLine != null && headerLine.contains("surfaceflinger")) {
									AppLog.info("NativeExceptionParser", "find a surfaceflinger crash caused by Native Exceptin");
									record.setType(16);
									record.setProblemType("SurfaceFlinger Crash");
								} else if (headerLine != null && headerLine.contains("zygote")) {
									AppLog.info("NativeExceptionParser", "find a zygote crash caused by Native Exception");
									record.setType(16);
									record.setProblemType("Zygote Crash");
								} else {
									AppLog.info("NativeExceptionParser", "find a native exception");
									record.setType(2);
								}
								File logFile = file;
								record.setFilePath(logFile.getAbsolutePath());
								record.setTrace(trace);
								record.setLineNumber(lines);

								// Matches a prefix such as "02-23 10:44:25.031 " and takes the
								// first TIME_LENGTH characters, trimmed, as the time.
								if (line.matches("^\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d.+")) {
									record.setTime(line.substring(0, RecordWriter.TIME_LENGTH).trim());
								}
								if (headerLine != null) {
									// Take the pid between "pid:" and ", tid:" in the header line
									int startPid = headerLine.indexOf("pid:");
									int endPid = headerLine.indexOf(", tid:");
									// Requires at least one character between the two markers. For
									// "pid: 123, tid:", startPid is 0 and endPid is 8, and
									// substring(4, 8) trims to "123".
									if (startPid!= -1 && endPid != -1  && startPid <= endPid - 5) {
										record.setPid(headerLine.substring(startPid + 4, endPid).trim());
									}
								}

								this.callback.onRecord(record);
								// Skips the lines readTrace consumed, so the next record's line
								// number matches its place in the file.
								lines += this.linesRead;
								this.linesRead = 0;
							}
						} catch (Exception e) {
							AppLog.error("NativeExceptionParser", "parse file error Exception: " + e.getMessage());
							break;
						}
					}

					try {
						br.close();
					} catch (IOException e) {
						AppLog.error("NativeExceptionParser", "parse file can not close file: " + e.getMessage());
					}
				}
				
				// Pauses 50 ms after every file, including one that could not be opened.
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		AppLog.info("NativeExceptionParser", "End......");
	}

	public static void main(String[] args) {
		String line = "02-23 10:44:25.031 E/ActivityManager(  192): 19% TOTAL: 1.8% user + 17% kernel + 0.1% iowait";

		// Takes the text between the last "+ " and the last "%", so this line prints 0.1.
		int i = line.lastIndexOf("+ ");
		int j = line.lastIndexOf("%");
		String ss = line.substring(i + 2, j);
		double d = Double.parseDouble(ss);
		System.out.println(d);

	}

}
