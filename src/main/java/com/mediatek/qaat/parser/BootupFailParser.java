/*
 * Detects boot failures by matching log lines against signature strings from the BootUpFail.txt
 * resource, grouped as preloader, lk, kernel and android. scanFile first reads the bootprof file
 * beside each log and skips directories whose boot reached the end of the boot animation.
 * Otherwise it chooses the signature groups from the kind of log file. processFile tests each
 * long-enough line; a match files a Bootup Fail report, submits it for an eigen record and ends
 * the scan of that file after the current line.
 */
package com.mediatek.qaat.parser;

import com.mediatek.logeigen.entity.EigenTypeDefaultSet;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogAnalysisReport;
import com.mediatek.qaat.LogEigenManager;
import com.mediatek.qaat.Logger;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.config.ExecutionSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BootupFailParser extends AbstractParser {

	/**
	 * This field is static, so the shortest signature length is shared by every instance; it
	 * starts at 128 and only shrinks.
	 */
	private static int minLineLength = 128;
	private static int typeUnknown = 0, typeKernel = 1, typeAndroid = 2;

	private List<String> preloaderLines = new ArrayList<String>();
	private List<String> lkLines = new ArrayList<String>();
	private List<String> kernelLines = new ArrayList<String>();
	private List<String> androidLines = new ArrayList<String>();
	
	/**
	 * Parent directories already judged complete or failed are cached here, so their bootprof is
	 * not read again. Directories without a bootprof are never cached.
	 */
	private List<String> bootCompleteDirs = new ArrayList<String>();
	private List<String> failedDirs = new ArrayList<String>();
	private int consumedLines = 0;
	private int type = -1;
	private boolean scanEnabled = false;
	
	
	private boolean checkBootComplete(File file) {
		String parent = file.getParentFile().getAbsolutePath();
		for (String path:bootCompleteDirs) {
			if (path!= null && path.equals(parent)) {
				return true;
			}
		}
		for (String path:failedDirs) {
			if (path!= null && path.equals(parent)) {
				return false;
			}
		}
		
		// With no bootprof file the boot counts as not complete, so the logs are scanned.
		boolean isBootComplete = false;
		File bootprofFile = new File(file.getParentFile(), "bootprof");
		if (bootprofFile.exists()) {
			BufferedReader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(bootprofFile),"UTF-8"));	
			} catch (FileNotFoundException e1) {
				Logger.logE("BootupFailParser", "parse file error FileNotFoundException: "+e1.getMessage());
				return false;
			} catch (UnsupportedEncodingException e1) {
				Logger.logE("BootupFailParser", "parse file error UnsupportedEncodingException: "+e1.getMessage());
				return false;
			}
			String temp;
			// Reading stops at the end-of-animation marker or at end of file. A read error also
			// stops the loop, and the directory is then cached as failed.
			do {
				try {
					temp = reader.readLine();
					if (temp!=null && temp.contains("BOOT_Animation:END")) {
						Logger.logI("BootupFailParser", "find "+parent+" Boot complete.");
						bootCompleteDirs.add(bootprofFile.getParentFile().getAbsolutePath());
						isBootComplete = true;
						break;
					}
				} catch (Exception e) {
					Logger.logE("BootupFailParser", "parse file error Exception: "+e.getMessage());
					break;
				}
			} while (temp != null);
			try {
				if (!isBootComplete) {
					failedDirs.add(bootprofFile.getParent());
				}
				reader.close();
			} catch (IOException e) {
				Logger.logE("BootupFailParser", "parse file can not close file: "+e.getMessage());
				return false;
			}
		}
		return isBootComplete;
	}

	private void reportBootFail(List<String> signatureList, String typeString, File file, String line, List<String> data, int index, int line_index) {

		for (String sig:signatureList) {
			// Every signature in the list is tried, so one line can match several and produce
			// several reports.
			if (line.contains(sig)) {
				final int LINE_NUM = 10;
				// Collection starts at the line after the match and takes up to 11 non-empty
				// lines; it also sets consumedLines.
				String summary = collectLines(line, data, index, LINE_NUM);
				final String typeString_start = typeString;
				final int line_index_start = line_index;
				final String summary_start = summary;
				final String entyrline = line;
				final File file_start = file;
				final BootupFailParser parser_start = this; // make this parser
				// can be collect
				{
					IssueReport result = new IssueReport();
					// instantiate a new one
					result.setType("Bootup Fail");
					result.setAuthor(typeString_start);
					result.setLogFile(file_start.getAbsolutePath());
					result.setCoreLog(summary_start);
					result.setStartRow(line_index_start);

					LogUtils.parseLogLine(entyrline, result);
					result.setCoworkTeam(config.getCoworkTeam());
					result.setCoworkWindow(config.getCoworkWindow());
					
					// Only one Bootup Fail per pid at rank 3 goes to the collector, but the report
					// is still submitted below in every case.
					if (collector.findIssue("Bootup Fail", 3,result.getPid())==null) {
						collector.addIssueToCategory(result, 3);
					}
					
					// Clearing this ends processFile after the current line, but the remaining
					// signatures and groups for this line are still tried.
					scanEnabled = false;				

					result.setMarked(true);
					// buildEigen in AbstractParser reads the eigen type, source and key info set
					// here, and this parser is handed to submit. The key info is the group label
					// plus the matched signature.
					result.setEigenType(EigenTypeDefaultSet.BOOTUP_FAIL_TYPE);
				    result.setSource("kernel_log|main_log|uart_log");
				    result.setKeyInfo(typeString_start+":"+sig);
				    
					LogEigenManager.getInstance().submit(result,parser_start);
				}
			}
		}
	}

	@Override
	public final void initialize(LogAnalysisReport c,ExecutionSettings config) {
		super.initialize(c,config);
		
		// The resource is looked up next to this class. Lines before any section header fall into
		// case 0 and are dropped, and "#" comment lines and blank lines are skipped.
		InputStream in = getClass().getResourceAsStream("BootUpFail.txt");
		Scanner scanner = new Scanner(in);
		int temp = 0;
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			if (line != null && !line.trim().startsWith("#") && !line.trim().isEmpty()) {
				line = line.trim();
				if (line.equals("preloader type")) {
					temp = 1;
					continue;
				}
				if (line.equals("lk type")) {
					temp = 3;
					continue;
				}
				if (line.equals("kernel type")) {
					temp = 5;
					continue;
				}
				if (line.equals("android type")) {
					temp = 7;
					continue;
				}
				// Each shorter signature lowers the minimum, and log lines below it cannot contain
				// any signature, so processFile skips them.
				minLineLength = minLineLength < line.length() ? minLineLength : line.length();
				switch (temp) {
				case 0:
					break;
				case 1:
					preloaderLines.add(line);
					break;
				case 3:
					lkLines.add(line);
					break;
				case 5:
					kernelLines.add(line);
					break;
				case 7:
					androidLines.add(line);
					break;
				default:
					break;
				}
			}
		}
		scanner.close();
	
	}

	@Override
	public final void scanFile(File file) {
		// A completed boot disables scanning and returns before the kind of log is chosen.
		scanEnabled = !checkBootComplete(file);
		if (!scanEnabled) {
			return;
		}
		
		// Kernel logs check only the kernel signatures, main logs only the android ones, and any
		// other file all four groups.
		if (LogUtils.isKernelLog(file.getName())) {
			type = typeKernel;
		}else if (LogUtils.isMainLog(file.getName())) {
			type = typeAndroid;
		}else {
			type = typeUnknown;
		}
		super.scanFile(file);
	}
	
	@Override
	public final void processFile(File file, int lineIndex, List<String> data) {
		if (!scanEnabled) {
			return;
		}
		int sizeInit = data.size();
		for (int i = 0; i < sizeInit; i++) {
			String line = data.get(i);
			if (type == typeUnknown && line != null && line.length() >= minLineLength) {
				reportBootFail(preloaderLines, "BootUp fail:Preloader", file, line, data, i+1,lineIndex);
				reportBootFail(lkLines, "BootUp fail:Little Kernel", file, line, data, i+1,lineIndex);
				reportBootFail(kernelLines, "BootUp fail:Kernel", file, line, data, i+1,lineIndex);
				reportBootFail(androidLines, "BootUp fail:Android", file, line, data, i+1, lineIndex);
			}else if(type == typeKernel && line != null && line.length() >= minLineLength){
				reportBootFail(kernelLines, "BootUp fail:Kernel", file, line, data, i+1, lineIndex);
			}else if(type == typeAndroid && line != null && line.length() >= minLineLength) {
				reportBootFail(androidLines, "BootUp fail:Android", file, line, data, i+1, lineIndex);
			}
			// This steps past the current line and any lines that the last collectLines call
			// consumed; with no match consumedLines is 0. When several signatures match, only the
			// count from the last call applies.
			lineIndex++;
			i += consumedLines;
			lineIndex += consumedLines;
			consumedLines = 0;
			
			if (!scanEnabled) {
				break;
			}
		}
	}
	
	/**
	 * process lines of a block
	 * @param offset
	 *            offset, next line number after start line
	 * @param count
	 *            non-empty line count want to process
	 * 
	 * @return collected block text
	 */
	private String collectLines(String start, List<String> data, int offset, int count) {
		StringBuilder sb = new StringBuilder();
		sb.append(start).append("\r\n");
		consumedLines = 0;
		int size = data.size();
		// j counts only non-empty lines, so count 10 collects up to 11 of them after the start
		// line, while consumedLines also counts the blank lines passed.
		for (int i = offset, j = 0; i < size; i++) {
			String line = data.get(i);
			if (line != null && !line.isEmpty()) {
					sb.append(line).append("\r\n");
					j++;
			}
			consumedLines++;
			if (j > count)// end loop until pass N line
				break;
		}

		return sb.toString();
	}
	
}
