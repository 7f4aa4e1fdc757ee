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
 * Scans log files for uncaught Java exceptions and reports each crash found.
 */
public class JavaExceptionParser implements LogParser {
	/**
	 * Stays null until configure() runs, so calling run() before that throws NullPointerException.
	 */
	private List[] fileLists = null;
	private ParseListener callback;

	private static final String HEAD_LINE = "exiting with uncaught exception";
	private static final String SYSTEM_EXCEPTION = "FATAL EXCEPTION IN SYSTEM PROCESS";

	// Lines shorter than this cannot hold a crash header
	static private int minLength = HEAD_LINE.length() + 32;
	
	private int linesRead = 0;

	public final void configure(ParseListener l, List... lists) {
		fileLists = lists;
		callback = l;
	}

	// Collects the lines following the header, at most 101 of them, until the AndroidRuntime trace ends.
	private String readTrace(String firstLine, BufferedReader br) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append(firstLine).append("\r\n");
		boolean started = false;

		final int MAXLINES = 100;
		int linesDisplayed = 0;
		String line;
		do {
			// Every line consumed here is counted, so run() can keep its line number in step with
			// the reader. The line that ends the trace is put back and uncounted, for run() to
			// read again as it may start the next crash.
			linesRead ++;
			br.mark(65536);
			line = br.readLine();
			// A continue in a do-while still tests the loop condition, so blank lines count toward
			// the limit and a null line ends the loop.
			if (line == null || line.isEmpty()) {
				continue;
			}
			// Lines before "FATAL EXCEPTION" are kept whatever their tag. Only after it does a
			// line without AndroidRuntime end the trace.
			if (started == false && line.contains("FATAL EXCEPTION")) {
				started = true;
			}
			// Stop at the first line of the crash that is not from AndroidRuntime
			if (started == true && !line.contains("AndroidRuntime")) {
				br.reset();
				linesRead --;
				break;
			}
			sb.append(line).append("\r\n");
		}while (++linesDisplayed <= MAXLINES && line != null);

		return sb.toString();
	}

	@Override
	public void run() {
		AppLog.info("JavaExceptionParser", "Start......");
		for (List list : fileLists) {
			for (File file : (List<File>) list) {
				// Counters restart for each file.
				linesRead = 0;
				BufferedReader br = null;
				int lines = 0;
				try {
					InputStreamReader fr = new InputStreamReader(new FileInputStream(file), "UTF-8");
					br = new BufferedReader(fr);
				} catch (FileNotFoundException e) {
					AppLog.error("JavaExceptionParser", "parse file error FileNotFoundException: " + e.getMessage());
				} catch (UnsupportedEncodingException e) {
					AppLog.error("JavaExceptionParser", "parse file error UnsupportedEncodingException: " + e.getMessage());
				}

				// A file that could not be opened is skipped
				if (br != null) {
					while (true) {
						try {
							String line = br.readLine();
							lines ++;
							if (line == null) {
								break;
							}

							if (line.length() < minLength) {
								continue;
							}

							if (line.contains(HEAD_LINE)) {
								String trace = readTrace(line, br);
								ExceptionRecord record = new ExceptionRecord();
								if ((trace != null) && (trace.contains(SYSTEM_EXCEPTION))) {
									if (trace.contains("FATAL EXCEPTION IN SYSTEM PROCESS: main")) {
										// On the main thread only a crash in
										// com.android.server.SystemServer.main
										// counts as a system crash
										if (trace.contains("com.android.server.SystemServer.main")) {
											System.out.println("JavaExceptionParser: find a system server crash caused by java exception");
											record.setType(16);
											record.setProblemType("Java Exception");
										} else {
											System.out.println("JavaExceptionParser: find a java exception");
											record.setType(1);
										}
									} else {
										// Any other thread of the system process counts as a
										// system server crash.
										System.out.println("JavaExceptionParser: find a system server crash caused by java exception");
										record.setType(16);
										record.setProblemType("Java Exception");
									}
								} else {
									System.out.println("JavaExceptionParser: find a java exception");
									record.setType(1);
								}
								File logFile = file;
								record.setFilePath(logFile.getAbsolutePath());
								record.setTrace(trace);
								// This is the 1-based number of the header line in the file.
								record.setLineNumber(lines);

								RecordWriter.fillFromHeader(line, record);
								this.callback.onRecord(record);
								// Move the count past the lines readTrace consumed.
								lines += this.linesRead;
								this.linesRead = 0;
							}
						} catch (Exception e) {
							// Any failure here, including one thrown by the listener, abandons the
							// rest of this file.
							AppLog.error("JavaExceptionParser", "parse file error Exception: " + e.getMessage());
							break;
						}
					}

					try {
						br.close();
					} catch (IOException e) {
						AppLog.error("JavaExceptionParser", "parse file can not close file: " + e.getMessage());
					}
				}
				
				try {
					// Runs after every file, whether it opened or not. An interrupt is only
					// printed, and scanning goes on with the next file.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
						
		AppLog.info("JavaExceptionParser", "End......");
	}

	public static void main(String[] args) {
	}

}
