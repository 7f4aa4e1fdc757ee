/*
 * Sorts the key files of a log collection by name and extracts what each holds into a
 * LogAnalysisReport. configure must be called first, since run walks fileGroups and writes every
 * result to resultSink. Files whose lowercase name contains one of the first two trace paths are
 * scanned for "----- pid" blocks that become TraceEntry records. Names ending in a property
 * keyword are read as key-value lines into a VersionInfo, and names ending in the first binary
 * suffix become LogEntry records, filled from a ZZ_INTERNAL file when one is readable.
 * readInternalInfo repeats that ZZ_INTERNAL lookup for callers that already hold a LogEntry.
 */
package com.mediatek.qaat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public final class KeyDataFileDetector {
	/**
	 * Raw lists, each expected to hold File objects; run casts every element to File.
	 */
	private List[] fileGroups;
	private LogAnalysisReport resultSink;

	/**
	 * Parse the trace file.
	 */
	private boolean parseTraceFile(final File file) {
		// 1-based number of the last line read, so it counts both a pid header and the command
		// line consumed after it.
		int row = 0;
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
		} catch (FileNotFoundException e) {
			Logger.logE("KeyDataFileDetector",
					"parse file error FileNotFoundException: " + e.getMessage());
			return false;
		} catch (UnsupportedEncodingException e) {
			Logger.logE(
					"KeyDataFileDetector",
					"parse file error UnsupportedEncodingException: "
							+ e.getMessage());
			return false;
		}

		try {
			String line;
			// The body runs once more after readLine returns null; the null check below skips that
			// pass and the while condition then ends the loop.
			do {
				line = reader.readLine();
				row++;
				TraceEntry trace = null;
				if (line != null && !line.isEmpty() && !line.trim().isEmpty()) {
					if (line.contains("----- pid ")) {
						// The line right after a pid header is read as that header's command line.
						String cmdLine = reader.readLine();
						row++;
						String tracePath = file.getAbsolutePath();
						// row now points at the command line, so one less gives the header's own
						// line number, which becomes the entry's row.
						int traceSeq = row - 1;
						TraceEntry entry = new TraceEntry();
						boolean success = true;
						// Since the line contains the marker, pidEnd is at least 10, and the check
						// below needs " at " after it; for example "----- pid 42 at T -----"
						// yields the time "T", taken from between " at " and the closing " -----".
						int pidEnd = line.indexOf("----- pid ") + 10;
						int atIndex = line.indexOf(" at ");
						if (pidEnd > 0 && atIndex > 0 && pidEnd < atIndex) {
							int timeEnd = line.indexOf(" -----", atIndex + 4);
							if (timeEnd > 0) {
								String timeStr = line.substring(atIndex + 4, timeEnd).trim();
								entry.setTime(timeStr);
							} else {
								Logger.logE("KeyDataFileDetector",
										"CreateTraceInfo Error " + line);
								success = false;
							}
						} else {
							Logger.logE("KeyDataFileDetector",
									"CreateTraceInfo Error " + line);
							success = false;
						}
						if (success) {
							// indexOf returns -1 when "Cmd line: " is absent, giving 9, so the >=
							// 10 test rejects it; otherwise everything after the label, trimmed,
							// becomes the name.
							int cmdIndex = cmdLine.indexOf("Cmd line: ") + 10;
							if (cmdIndex >= 10) {
								entry.setName(cmdLine.substring(cmdIndex).trim());
							} else {
								Logger.logE("KeyDataFileDetector",
										"CreateTraceInfo Error " + cmdLine);
								success = false;
							}
						}
						if (success) {
							entry.setRow(traceSeq);
							entry.setTrace(tracePath);
							trace = entry;
						}
						// Only headers whose time and command line both parsed reach the report;
						// bad ones are logged and skipped, and the scan goes on.
						if (trace != null) {
							this.resultSink.addRecord(trace);
						}
					}
				}
			} while (line != null);
		} catch (Exception e) {
			Logger.logE("KeyDataFileDetector",
					"parse file error Exception: " + e.getMessage());
		}

		try {
			reader.close();
		} catch (IOException e) {
			Logger.logE("KeyDataFileDetector",
					"parse file can not close file: " + e.getMessage());
		}

		// false is returned only when the file cannot be opened; errors after opening still give
		// true.
		return true;
	}

	/**
	 * Read the ZZ_INTERNAL information.
	 */
	public static void readInternalInfo(LogEntry entry, File decDir) {
		BufferedReader reader = null;
		File internalFile = null;
		if (decDir == null && entry.getFile() != null) {
			String decDirPath = entry.getFile().getAbsolutePath() + ".DEC";
			decDir = new File(decDirPath);
		} else if (decDir == null && entry.getFile() == null) {
			Logger.logE("KeyDataFileDetector", "Error dir and db file are all null.");
			return;
		}
		if (decDir.exists() && decDir.isDirectory()) {
			entry.setDecDir(decDir);
			internalFile = new File(decDir, "ZZ_INTERNAL");
		}
		if (internalFile == null || !internalFile.canRead()) {
			return;
		}
		try {
			String line;
			reader = new BufferedReader(new FileReader(internalFile));
			line = reader.readLine();
			LogEntry.parse(line, entry);
			reader.close();
		} catch (FileNotFoundException e) {
			Logger.logE("KeyDataFileDetector",
					"parse file error FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			Logger.logE("KeyDataFileDetector",
					"parse file error:" + e.getMessage());
		}
	}

	/**
	 * Each file is handled by the first rule it meets, in order: trace name, property suffix,
	 * first binary suffix; anything else is only logged at debug level. Open and read errors in
	 * one file are logged and the loop moves on to the next file.
	 */
	public final void run() {
		Logger.logD("KeyDataFileDetector", "Start......");
		for (List list : this.fileGroups) {
			for (File keyDataFile : (List<File>) list) {
				boolean isTraceFile = false;
				// The loop below reads indexes 0 and 1, so RunArgs.tracePaths needs at least two
				// entries.
				String[] traceArray = RunArgs.tracePaths;
				int i = 0;
				// only the first two trace names are checked
				while (i < 2) {
					String tracePath = traceArray[i];
					// The name is lowercased before the containment test, so only lowercase
					// characters in a trace path can match.
					if (keyDataFile.getName().toLowerCase().contains(tracePath)) {
						isTraceFile = true;
						break;
					}
					i++;
				}

				if (isTraceFile) {
					this.parseTraceFile(keyDataFile);
				} else if (LogUtils.endsWithAny(keyDataFile.getName().toLowerCase(),
						RunArgs.propertyKeywords)) {
					File propFile = keyDataFile;
					BufferedReader reader = null;
					String line = null;
					String value = null;
					VersionInfo versionInfo = new VersionInfo();
					try {

						reader = new BufferedReader(new InputStreamReader(
								new FileInputStream(propFile), "UTF-8"));
					} catch (FileNotFoundException e) {
						Logger.logE("KeyDataFileDetector",
								"parse file error FileNotFoundException: "
										+ e.getMessage());
						continue;
					} catch (UnsupportedEncodingException e) {
						Logger.logE(
								"KeyDataFileDetector",
								"parse file error UnsupportedEncodingException: "
										+ e.getMessage());
						continue;
					}

					do {
						try {
							line = reader.readLine();
							if (line == null || line.isEmpty()
									|| line.trim().isEmpty()) {
								// continue jumps to the while test, which ends the loop on null
								// and otherwise reads the next line.
								continue;
							}

							line = line.trim();
							if (line.startsWith("#")) {
								continue;
							}

							// keys are matched from the second character of the line
							if (line.startsWith("ro.build.type", 1)) {
								value = LogUtils.extractBracketed(line);
								versionInfo.setBuildType(value);
							} else if (line.startsWith("ro.mediatek.version.branch",
									1)) {
								value = LogUtils.extractBracketed(line);
								versionInfo.setMediatekBranch(value);
							} else if (line
									.startsWith("ro.mediatek.version.release", 1)) {
								value = LogUtils.extractBracketed(line);
								versionInfo.setPlatformVersion(value);
							} else if (line.startsWith("gsm.version.baseband", 1)) {
								value = LogUtils.extractBracketed(line);
								versionInfo.setModemVersion(value);
							} else if (line.startsWith("ro.mediatek.platform", 1)) {
								value = LogUtils.extractBracketed(line);
								versionInfo.setAndroidVersion(value);
							} else if (line.startsWith("ro.build.version.sdk", 1)) {
								value = LogUtils.extractBracketed(line);
								versionInfo.setSdkVersion(value);
							} else if (line
									.startsWith("ro.product.manufacturer", 1)) {
								value = LogUtils.extractBracketed(line);
								versionInfo.setCustomer(value);
							}
						} catch (Exception e) {
							Logger.logE("KeyDataFileDetector",
									"parse file error Exception: "
											+ e.getMessage());
							break;
						}
					} while (line != null);

					// A VersionInfo is reported only if build type, platform version, Android
					// version or SDK version was found; a file with just branch, modem or customer
					// values adds nothing.
					if (versionInfo.getBuildType() != null
							|| versionInfo.getPlatformVersion() != null
							|| versionInfo.getAndroidVersion() != null
							|| versionInfo.getSdkVersion() != null) {
						this.resultSink.addVersionInfo(versionInfo);
					}

					try {
						reader.close();
						continue;
					} catch (IOException e) {
						Logger.logE(
								"KeyDataFileDetector",
								"parse file can not close file: "
										+ e.getMessage());
					}
				} else {
					String[] binarySuffixes = RunArgs.binarySuffixes;
					boolean isDbFile = false;
					// Only index 0 of RunArgs.binarySuffixes is tested, so just the first suffix
					// marks a db file.
					for (int suffixIndex = 0; suffixIndex <= 0; suffixIndex++) {
						String suffix = binarySuffixes[suffixIndex];
						if (keyDataFile.getName().toLowerCase().endsWith(suffix)) {
							isDbFile = true;
							break;
						}
					}

					if (isDbFile) {
						File dbFile = keyDataFile;
						LogEntry logEntry = new LogEntry();
						File decDir = null;
						File internalFile = null;
						logEntry.setFile(dbFile);
						// internalFile starts as ZZ_INTERNAL beside the db file and is replaced by
						// the one inside "<db path>.DEC" when that directory exists, which is also
						// recorded on the entry; a path with no parent skips both.
						decDir = dbFile.getParentFile();
						if (decDir != null) {
							internalFile = new File(decDir, "ZZ_INTERNAL");
							String decPath = dbFile.getAbsolutePath() + ".DEC";
							decDir = new File(decPath);
							if (decDir.exists() && decDir.isDirectory()) {
								internalFile = new File(decDir, "ZZ_INTERNAL");
								logEntry.setDecDir(decDir);
							}
						}

						if (internalFile != null && internalFile.canRead()) {
							BufferedReader br = null;
							String line = null;

							try {
								br = new BufferedReader(new FileReader(internalFile));
								line = br.readLine();
								LogEntry.parse(line, logEntry);
								br.close();
							} catch (FileNotFoundException e) {
								Logger.logE("KeyDataFileDetector",
										"parse file error FileNotFoundException: "
												+ e.getMessage());
							} catch (IOException e) {
								Logger.logE("KeyDataFileDetector",
										"parse file error:" + e.getMessage());
							}
						}

						// The entry is reported even when no ZZ_INTERNAL was readable, carrying
						// then only its file and possibly its decDir.
						this.resultSink.addAeeDbFile(logEntry);
					} else {
						Logger.logD("KeyDataFileDetector", "Error KeyData"
								+ keyDataFile.getName());
					}
				}
			}
		}

		Logger.logD("KeyDataFileDetector", "End......");
	}

	/**
	 * Set the fileGroup to search for.
	 */
	public final void configure(LogAnalysisReport resultSink,
			List... theFileGroup) {
		// Must be called before run; the varargs array itself is stored, each element a List of
		// File.
		this.resultSink = resultSink;
		this.fileGroups = theFileGroup;
	}
}
