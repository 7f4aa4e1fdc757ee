/*
 * Collects issues found in device logs into four maps keyed by issue type (critical, common,
 * special and team). It also keeps staging lists for trace records, aee db entries, trace files,
 * version infos and extra analysis text, and renders all of it as a CRLF-terminated text report.
 * Producers feed it through the add methods. mergeIssues then folds the separately staged
 * allIssues list into the critical map, pairing entries with System Server Crash and Java
 * Exception issues by pid. determineVersion settles one VersionInfo, and writeReport, which calls
 * neither, prints header, summaries, tips, file list, extra info and full issue list in a fixed
 * order.
 */
package com.mediatek.qaat;

import com.mediatek.logeigen.entity.EserviceLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Only addIssue, addToIssueMap, findIssue and addExtraInfo are synchronized; the other adders and
 * all rendering methods read and write the lists without taking the lock.
 */
public final class LogAnalysisReport {
	/**
	 * Each of the four maps ties an issue type string to a List of IssueReport in insertion order.
	 * Lists created through addToIssueMap always hold at least one issue. HashMap iteration gives
	 * the report sections no fixed type order.
	 */
	private Map criticalIssues = new HashMap();
	private Map commonIssues = new HashMap();
	private Map specialIssues = new HashMap();
	private Map teamIssues = new HashMap();
	/**
	 * Staging list filled by addIssue and kept apart from the maps until mergeIssues moves what is
	 * left of it into criticalIssues.
	 */
	private List allIssues = new ArrayList();
	/**
	 * TraceEntry items searched by name and time in findRecordFor.
	 */
	private List records = new ArrayList();
	/**
	 * Holds File objects; setTraceFiles replaces the reference outright, and buildFileList
	 * tolerates null here.
	 */
	private List traceFiles = new ArrayList();
	private List aeeDbFiles = new ArrayList();
	/**
	 * Every VersionInfo seen; determineVersion reduces them to version and versionMismatch.
	 */
	private List versionInfos = new ArrayList();
	private VersionInfo version = null;
	/**
	 * Set only by determineVersion when the collected versions differ, and never cleared
	 * afterwards; buildVersionHeader lets it override version.
	 */
	private boolean versionMismatch = false;

	/**
	 * AnalysisReport objects printed through their toString in printExtraInfo.
	 */
	private List extraInfos = new ArrayList();

	public void addAeeDbFile(LogEntry file) {
		this.aeeDbFiles.add(file);
	}

	public void addRecord(TraceEntry r) {
		this.records.add(r);
	}

	public void addVersionInfo(VersionInfo v) {
		this.versionInfos.add(v);
	}

	public void setTraceFiles(List traceFiles) {
		this.traceFiles = traceFiles;
	}

	/**
	 * Returns the live map rather than a copy, so changes by the caller show up in the rendered
	 * report.
	 */
	public Map getCriticalIssues() {
		return this.criticalIssues;
	}

	public Map getCommonIssues() {
		return this.commonIssues;
	}

	public Map getSpecialIssues() {
		return this.specialIssues;
	}

	public Map getTeamIssues() {
		return this.teamIssues;
	}

	public List getAeeDbFiles() {
		return this.aeeDbFiles;
	}

	/**
	 * Skips an issue whose non-null pid already appears in allIssues, while an issue with a null
	 * pid is always added. The duplicate check is a linear scan of the staged list.
	 */
	public synchronized void addIssue(IssueReport issue) {
		boolean isExist = false;
		for (Iterator iterator = this.allIssues.iterator(); iterator.hasNext();) {
			IssueReport i = (IssueReport) iterator.next();
			if ((issue.getPid() != null) && (issue.getPid().equals(i.getPid()))) {
				isExist = true;
				break;
			}
		}

		if (!(isExist))
			this.allIssues.add(issue);
	}

	// merge issues.
	public void mergeIssues() {
		// Snapshot of the System Server Crash list before merging. Whether it is null here
		// decides, at the end, if leftovers are appended to it or filed under their own types.
		List innerList = (List) this.criticalIssues.get("System Server Crash");
		IssueReport relation;

		if ((innerList != null) && (!(innerList.isEmpty())) && (!(this.allIssues.isEmpty()))) {
			// For each system server crash, the staged issue sharing its pid is dropped from
			// allIssues so the same failure is not listed twice. A crash authored SurfaceFlinger
			// Crash or Zygote Crash with no pid match instead removes the first staged issue
			// authored Init Kill(Zygote Kill/Exit).
			for (Iterator iterator = innerList.iterator(); iterator.hasNext();) {
				IssueReport u = (IssueReport) iterator.next();
				relation = null;
				for (IssueReport i : (List<IssueReport>) this.allIssues) {
					if ((i != null) && (i.getPid() != null) && (i.getPid().equals(u.getPid()))) {
						relation = i;
						break;
					}
				}

				if ((relation == null)
						&& ((u.getAuthor().equals("SurfaceFlinger Crash")) || (u.getAuthor().equals("Zygote Crash")))) {
					for (IssueReport i : (List<IssueReport>) this.allIssues) {
						if ((i != null) && (i.getAuthor().equals("Init Kill(Zygote Kill/Exit)"))) {
							relation = i;
							break;
						}
					}

				}

				if (relation != null) {
					this.allIssues.remove(relation);
				}

			}

		}

		// JE cause
		List javaExceptions = (List) this.commonIssues.get("Java Exception");

		// Each pass removes one staged issue and one Java Exception sharing a pid. It relabels the
		// exception as a System Server Crash authored Java Exception and files it as critical.
		// Looping stops once no pair is found or either list is empty. Removal happens after the
		// scans so neither list changes while it is being iterated.
		while ((javaExceptions != null) && (!(this.allIssues.isEmpty()))
				&& (!(javaExceptions.isEmpty()))) {

			IssueReport aboutInJE = null;
			IssueReport jeunit = null;
			// The inner break leaves only the exception scan, so the outer loop keeps going. The
			// last staged issue with a match wins, paired with the first exception sharing its
			// pid. Example: staged pids 10 and 20 with exceptions for both pick pid 20 in the
			// first pass and pid 10 in the second.
			for (IssueReport i : (List<IssueReport>) this.allIssues) {
				for (IssueReport j : (List<IssueReport>) javaExceptions) {
					if ((j.getPid() != null) && (j.getPid().equals(i.getPid()))) {
						aboutInJE = i;
						jeunit = j;
						break;
					}
				}

			}

			if ((aboutInJE != null) && (jeunit != null)) {
				this.allIssues.remove(aboutInJE);
				javaExceptions.remove(jeunit);
				jeunit.setType("System Server Crash");
				jeunit.setAuthor("Java Exception");
				Logger.logD("AnalysisResult", "Update a normal JE to System Server Crash");
				addCriticalIssue(jeunit);
			} else {
				break;
			}
		}

		// Whatever staged issues remain become critical. If there was no System Server Crash list
		// at the start, each goes under its own type through addCriticalIssue. Otherwise all of
		// them are appended to that existing crash list whatever their type, so they count in its
		// total and appear in its Caused By line.
		if (!(this.allIssues.isEmpty())) {
			if (innerList == null) {
				for (IssueReport issue : (List<IssueReport>) this.allIssues) {
					addCriticalIssue(issue);
				}

			} else {
				innerList.addAll(this.allIssues);
			}

		}

	}

	/**
	 * Appends to the list for the issue's type, creating a one-item list on first use. It locks
	 * the report, the same lock addIssue and findIssue use.
	 */
	private synchronized void addToIssueMap(Map issueMap, IssueReport issue) {
		String type = issue.getType();
		if (issueMap.get(type) == null) {
			List list = new ArrayList();
			list.add(issue);
			issueMap.put(type, list);
		} else {
			List list = (List) issueMap.get(type);
			list.add(issue);
		}
	}

	/**
	 * Category 3 selects critical, 2 common, 1 special, and any other value team, matching
	 * addIssueToCategory. The third argument is compared only with getPid. Returns the first issue
	 * with an equal non-null pid, or null when the type has no list or nothing matches.
	 */
	public synchronized IssueReport findIssue(String type, int category, String pid_or_logfile) {
		Map issueMap = null;
		if (category == 3)
			issueMap = this.criticalIssues;
		else if (category == 2)
			issueMap = this.commonIssues;
		else if (category == 1)
			issueMap = this.specialIssues;
		else
			issueMap = this.teamIssues;

		IssueReport issue = null;

		List list = (List) issueMap.get(type);
		if (list != null) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				IssueReport i = (IssueReport) iterator.next();
				if ((i.getPid() != null) && (i.getPid().equals(pid_or_logfile))) {
					issue = i;
					break;
				}
			}
		}

		return issue;
	}

	/**
	 * Not synchronized itself; the lock is taken inside addToIssueMap.
	 */
	private void addCriticalIssue(IssueReport issue) {
		addToIssueMap(criticalIssues, issue);
	}

	/**
	 * Uses the same numbering as findIssue, so any value other than 3, 2 or 1 files the issue as a
	 * team issue.
	 */
	public void addIssueToCategory(IssueReport issue, int category) {
		if (category == 3) {
			addCriticalIssue(issue);
		} else if (category == 2) {
			addToIssueMap(commonIssues, issue);
		} else if (category == 1) {
			addToIssueMap(specialIssues, issue);
		} else
			addToIssueMap(teamIssues, issue);
	}

	public synchronized void addExtraInfo(AnalysisReport report) {
		this.extraInfos.add(report);
	}

	/**
	 * Drops kernel panic/exception issues whose log file ends in a boot log name chosen by
	 * version. With the Android version string equal to MT6573, the main_log.boot ones go.
	 * Otherwise, when an SDK version string exists and its int value is 14 or more, the
	 * kernel_log.boot ones go. With no version nothing is removed.
	 */
	private void cleanKernelExceptions() {
		List innerList = (List) this.criticalIssues.get("Kernel Panic/Exception");
		// Matches are gathered first and removed with removeAll afterwards, because calling remove
		// on innerList during its own iteration would throw ConcurrentModificationException.
		List toRemoved = new ArrayList();

		if ((this.version != null) && ("MT6573".equals(this.version.getAndroidVersion()))) {
			if (innerList != null) {
				for (Iterator iterator = innerList.iterator(); iterator.hasNext();) {
					IssueReport issue = (IssueReport) iterator.next();
					if ((issue.getLogFile() != null)
							&& (issue.getLogFile().endsWith("main_log.boot"))) {
						toRemoved.add(issue);
						Logger.logD("AnalysisResult", "Clean a kernel exception in "
								+ issue.getLogFile());
					}
				}

			}

		} else if ((this.version != null) && (this.version.getSdkVersion() != null)) {
			int version = this.version.getSdkVersionInt();
			if ((innerList != null) && (version >= 14)) {
				for (Iterator iterator = innerList.iterator(); iterator.hasNext();) {
					IssueReport issue = (IssueReport) iterator.next();
					if ((issue.getLogFile() != null)
							&& (issue.getLogFile().endsWith("kernel_log.boot"))) {
						toRemoved.add(issue);
						Logger.logD("AnalysisResult", "Clean a kernel exception in "
								+ issue.getLogFile());
					}
				}

			}

		}

		// toRemoved can be non-empty only when innerList was non-null, so the removeAll call
		// cannot hit a null list.
		if (!(toRemoved.isEmpty()))
			innerList.removeAll(toRemoved);
	}

	/**
	 * With two or more entries, every one must equal the first by VersionInfo.equals. Any
	 * difference leaves version null and sets versionMismatch. A single entry is taken as is, and
	 * an empty list leaves version null. Example: three equal infos give the first; two differing
	 * ones give null plus the mismatch flag.
	 */
	public void determineVersion() {
		VersionInfo m = null;
		if (this.versionInfos.size() > 1) {
			boolean versionEqual = true;
			VersionInfo vInfo = (VersionInfo) this.versionInfos.get(0);
			for (Iterator iterator = this.versionInfos.iterator(); iterator.hasNext();) {
				VersionInfo v = (VersionInfo) iterator.next();
				if (!(vInfo.equals(v))) {
					versionEqual = false;
					break;
				}
			}

			if (versionEqual)
				m = vInfo;
			else
				this.versionMismatch = true;
		} else if (!(this.versionInfos.isEmpty())) {
			m = (VersionInfo) this.versionInfos.get(0);
		}

		this.version = m;
	}

	public VersionInfo getVersion() {
		return this.version;
	}

	/**
	 * The mismatch warning takes precedence over a known version, and a null version without
	 * mismatch yields the no-version warning. Every line ends in CRLF, as throughout the report.
	 */
	public String buildVersionHeader() {
		StringBuilder sb = new StringBuilder();

		if (this.versionMismatch)
			sb.append("Warning: these logs are not same version\r\n");
		else if (this.version != null) {
			sb.append("Version:").append(this.version.getAndroidVersion())
					.append("/").append(this.version.getMediatekBranch()).append("/")
					.append(this.version.getPlatformVersion()).append("/")
					.append(this.version.getBuildType()).append("\r\n");
			sb.append("Modem: ").append(this.version.getModemVersion()).append("\r\n");
		} else {
			sb.append("Warning: these is no version file\r\n");
		}
		return sb.toString();
	}

	/**
	 * Kernel exceptions and other types print only counts. System Server Crash also lists each
	 * issue's author after Caused By, separated by spaces and followed by a trailing space.
	 */
	private void appendCriticalIssues(StringBuilder sb) {
		sb.append("************************** critical issues *********************************\r\n");

		for (Iterator iterator = this.criticalIssues.keySet().iterator(); iterator.hasNext();) {
			String type = (String) iterator.next();
			List list = (List) this.criticalIssues.get(type);
			if ("Kernel Panic/Exception".equals(type))
				sb.append("Kernel Exception: ").append(list.size()).append("\r\n");
			else if ("System Server Crash".equals(type)) {
				sb.append("System Server Exception: ").append(list.size()).append("  Caused By: ");
				for (Iterator issueIterator = list.iterator(); issueIterator.hasNext();) {
					IssueReport ir = (IssueReport) issueIterator.next();
					sb.append(ir.getAuthor()).append(" ");
				}

				sb.append("\r\n");
			} else {
				sb.append(type).append(": ").append(list.size()).append("\r\n");
			}
		}
	}

	private void appendCommonIssues(StringBuilder sb) {
		sb.append("*************************** common issues **********************************\r\n");

		for (Iterator iterator = this.commonIssues.keySet().iterator(); iterator.hasNext();) {
			String type = (String) iterator.next();
			List list = (List) this.commonIssues.get(type);

			// ANR prints its count, then reports scores above 50.0 as serious IO waits. Example:
			// scores 72.5, 60.0 and 30.0 give ANR: 3, a tab, then [ 2 ANR are Serious IO
			// WAIT(72.5%,60.0%) ]. A single such score uses is instead of are, and none just ends
			// the line.
			if ("ANR".equals(type)) {
				sb.append("ANR: ").append(list.size());
				List anrIOVal = new ArrayList();
				for (Iterator issueIterator = list.iterator(); issueIterator.hasNext();) {
					IssueReport ir = (IssueReport) issueIterator.next();
					if (ir.getScore() > 50.0D)
						anrIOVal.add(Double.valueOf(ir.getScore()));
				}
				if (!(anrIOVal.isEmpty())) {
					int size = anrIOVal.size();
					if (size == 1) {
						sb.append("\t[ ").append(size).append(" ANR is Serious IO WAIT(")
								.append(anrIOVal.get(0)).append("%) ]").append("\r\n");
					} else {
						sb.append("\t[ ").append(size).append(" ANR are Serious IO WAIT(");
						// All but the last score carry a trailing comma; the last one closes the
						// bracket.
						for (int i = 0; i < size - 1; i++) {
							sb.append(anrIOVal.get(i) + "%,");
						}
						sb.append(anrIOVal.get(size - 1) + "%) ]")
								.append("\r\n");
					}

				} else {
					sb.append("\r\n");
				}
			} else {
				sb.append(type).append(": ").append(list.size()).append("\r\n");
			}

		}
	}

	/**
	 * SurfaceFlinger Hang and Serverthread Hang lines show no count. Serious Low Memory switches
	 * to the more-than wording once 12 or more are recorded. Types not named here get their count
	 * plus a first-time note.
	 */
	private void appendSpecialWarnings(StringBuilder sb) {
		sb.append("****************************** Special Warning *****************************\r\n");

		for (Iterator iterator = this.specialIssues.keySet().iterator(); iterator.hasNext();) {
			String type = (String) iterator.next();
			List list = (List) this.specialIssues.get(type);
			if ("PROC Buffer Overflow".equals(type))
				sb.append("PROC Buffer Overflow: ").append(list.size())
						.append("  (Just record the first time in one file, maybe it leak memory corruption !)")
						.append("\r\n");
			else if ("SurfaceFlinger Hang".equals(type)) {
				sb.append("SurfaceFlinger Maybe Hang.(Find more 5 times or hang more 10s)\r\n");
			} else if ("Serverthread Hang more 15s".equals(type)) {
				sb.append("SystemServer ServerThread Hang more than 15s.(Just record the first time.)\r\n");
			} else if ("File Descriptor Leaks".equals(type))
				sb.append("File Descriptor Leaks: ").append(list.size()).append("\r\n");
			else if ("Serious Low Memory".equals(type)) {
				if (list.size() >= 12)
					sb.append("Serious Low Memory(one log only record one item) are more than: ")
							.append(list.size()).append("\r\n");
				else
					sb.append("Serious Low Memory(one log only record one item): ")
							.append(list.size()).append("\r\n");
			} else if ("Division Zero Exception in Kernel(NOT KE)".equals(type))
				sb.append(type).append(": ").append(list.size()).append("\r\n");
			else if ("RT throttling".equals(type))
				sb.append(type).append(": ").append(list.size())
						.append("  (Just affect Performance or Phone Hang(HWT).)").append("\r\n");
			else
				sb.append(type).append(": ").append(list.size())
						.append("  (Just record the first time in one log file.)").append("\r\n");
		}
	}

	private void appendTeamFeatures(StringBuilder sb) {
		sb.append("****************************** Team Feature *******************************\r\n");

		for (Iterator iterator = this.teamIssues.keySet().iterator(); iterator.hasNext();) {
			String type = (String) iterator.next();
			List list = (List) this.teamIssues.get(type);
			sb.append(type).append(": ").append(list.size()).append("\r\n");
		}

	}

	/**
	 * When all four maps are empty, only the no-issue line is returned. Otherwise a leading blank
	 * line comes first, then each non-empty section in the fixed order critical, common, special,
	 * team, each closed by a blank line.
	 */
	public String buildIssueSummary() {
		StringBuilder sb = new StringBuilder();
		if ((this.criticalIssues.isEmpty()) && (this.commonIssues.isEmpty())
				&& (this.specialIssues.isEmpty()) && (this.teamIssues.isEmpty())) {
			sb.append("QAAT can not find issues from log.\r\n");
			return sb.toString();
		}

		sb.append("\r\n");

		if (!(this.criticalIssues.isEmpty())) {
			appendCriticalIssues(sb);
			sb.append("\r\n");
		}

		if (!(this.commonIssues.isEmpty())) {
			appendCommonIssues(sb);
			sb.append("\r\n");
		}

		if (!(this.specialIssues.isEmpty())) {
			appendSpecialWarnings(sb);
			sb.append("\r\n");
		}

		if (!(this.teamIssues.isEmpty())) {
			appendTeamFeatures(sb);
			sb.append("\r\n");
		}

		return sb.toString();
	}

	/**
	 * The vmlinux path shown depends on the SDK version: below 14, below 18, or else a product obj
	 * path. A null version falls through to that last path.
	 */
	public String buildSymbolTips() {
		StringBuilder sb = new StringBuilder();
		List innerList = (List) this.criticalIssues.get("Kernel Panic/Exception");
		if ((innerList != null) && (!(innerList.isEmpty()))) {
			if ((this.version != null) && (this.version.getSdkVersionInt() < 14))
				sb.append(
						"Tips: There are Kernel Exception in log, You MUST save the vmlinux")
						.append(LogUtils.highlightHtml("<alps/kernel/vmlinux>")).append("\r\n");
			else if ((this.version != null) && (this.version.getSdkVersionInt() < 18))
				sb.append(
						"Tips: There are Kernel Exception in log, You MUST save the vmlinux")
						.append(LogUtils.highlightHtml("<alps/kernel/out/vmlinux>")).append("\r\n");
			else {
				sb.append("Tips: There are Kernel Exception in log, You MUST save the vmlinux")
						.append(
								LogUtils.highlightHtml("<alps/out/target/product/{project}/obj/KERNEL_OBJ/vmlinux>"))
						.append("\r\n");
			}
			sb.append("      Your vmlinux version MUST be same as the kernel in phone\r\n");
		}

		List niList = (List) this.commonIssues.get("Native Exception");
		List systemCrashList = (List) this.criticalIssues.get("System Server Crash");
		// Native symbols are asked for when there is any common Native Exception, or a system
		// server crash authored Native Exception or SurfaceFlinger Crash.
		boolean hasSCNative = false;
		if ((systemCrashList != null) && (!(systemCrashList.isEmpty()))) {
			for (Iterator iterator = systemCrashList.iterator(); iterator.hasNext();) {
				IssueReport unit = (IssueReport) iterator.next();
				if ((unit.getAuthor() != null)
						&& ((unit.getAuthor().equals("Native Exception")) || (unit.getAuthor()
								.equals("SurfaceFlinger Crash")))) {
					hasSCNative = true;
				}
			}
		}

		if (((niList != null) && (!(niList.isEmpty()))) || (hasSCNative)) {
			sb.append("Tips: There are Native Exception in log, You MUST save the symbols")
					.append(LogUtils.highlightHtml("<alps/out/target/product/{project}/symbols>"))
					.append("\r\n");
			sb.append("         Your symbols version MUST be same as the source of phone\r\n");
		}

		// A blank line always ends this block, even when no tip applies.
		sb.append("\r\n");

		return sb.toString();
	}

	private void printSymbolTips(PrintStream out) {
		out.print(buildSymbolTips());
	}

	/**
	 * Emits the tip only when a SurfaceFlinger Hang list exists and is non-empty;
	 * buildServerThreadTips applies the same test to Serverthread Hang more 15s.
	 */
	public String buildSurfaceFlingerTips() {
		StringBuilder sb = new StringBuilder();
		if ((this.specialIssues.get("SurfaceFlinger Hang") != null)
				&& (!(((List) this.specialIssues.get("SurfaceFlinger Hang")).isEmpty()))) {
			sb.append("Tips: There are SurfaceFlinger Hang in log, You MUST pull ").append(
					LogUtils.highlightHtml("/data/anr")).append(" from phone");
			sb.append("\r\n\r\n");
		}

		return sb.toString();
	}

	public String buildServerThreadTips() {
		StringBuilder sb = new StringBuilder();
		if ((this.specialIssues.get("Serverthread Hang more 15s") != null)
				&& (!(((List) this.specialIssues.get("Serverthread Hang more 15s")).isEmpty()))) {
			sb.append(
					"Tips: There are SystemServer-ServerThread Hang in log, You MUST pull ").append(
					LogUtils.highlightHtml("/data/anr")).append(" from phone\r\n");
			sb.append(
					"         If phone is hang, and not reboot, please save the phone scene!!!\r\n");
			sb.append("\r\n");
		}

		return sb.toString();
	}

	/**
	 * Applies only for SDK versions 16 through 20; a null version gives an empty string.
	 */
	public String buildFdLeakTips() {
		StringBuilder sb = new StringBuilder();
		if ((this.specialIssues.get("File Descriptor Leaks") != null)
				&& (!(((List) this.specialIssues.get("File Descriptor Leaks")).isEmpty()))
				&& (this.version != null) && (this.version.getSdkVersionInt() >= 16)
				&& (this.version.getSdkVersionInt() < 21)) {
			sb.append("Tips: There are Fd leaks in Log, you can check kernel log[key: ").append(
					LogUtils.highlightHtml("FS_TAG")).append(
					"] to find the fd list of anomalous process\r\n");
		}
		return sb.toString();
	}

	public String buildFileList() {
		StringBuilder sb = new StringBuilder();

		// When at least one of the two kinds exists, each kind is either listed or warned about on
		// its own. With neither, one combined tip names both pull locations.
		if (((this.aeeDbFiles != null) && (!(this.aeeDbFiles.isEmpty())))
				|| ((this.traceFiles != null) && (!(this.traceFiles.isEmpty())))) {
			if ((this.aeeDbFiles != null) && (!(this.aeeDbFiles.isEmpty()))) {
				sb.append("Find ").append(this.aeeDbFiles.size()).append(" aee db/decoded-directory")
						.append("\r\n");
				int index = 0;
				for (Iterator iterator = this.aeeDbFiles.iterator(); iterator.hasNext();)

				{
					LogEntry e = (LogEntry) iterator.next();
					// An entry whose file is null or missing shows its decoded directory path
					// instead. Its tag, if present, is appended as is without a line break.
					if ((e.getFile() != null) && (e.getFile().exists()))
						sb.append(e + ": " + LogUtils.toDisplayString(e.getFile().getAbsolutePath()))
								.append("\r\n");
					else {
						sb.append(
								e
										+ ": "
										+ LogUtils.toDisplayString(e
												.getDecDir().getAbsolutePath())).append("\r\n");
					}
					if (e.getTag() != null)
						sb.append(e.getTag());

					// index counts entries already written, so the loop stops after the 21st
					// entry.
					if (++index > 20)
						break;
				}

				if (this.aeeDbFiles.size() > 20)
					sb.append(".....\r\n");
			} else {
				sb.append("Warning: No any aee db file !!!\r\n");
				sb.append(
						"Please pull aee db file: /data/aee_exp or /sdcard/mtklog/aee_exp\r\n");
			}

			if ((this.traceFiles != null) && (!(this.traceFiles.isEmpty()))) {
				sb.append("Find trace file: \r\n");
				for (File f : (List<File>) this.traceFiles) {
					sb.append("\t").append(LogUtils.toDisplayString(f.getAbsolutePath())).append("\r\n");
				}

			} else {
				sb.append("Warning: No any trace file !!!\r\n");
				sb.append("Please pull trace info: /data/anr\r\n");
			}

		} else {
			sb.append("Tips: No aee db file or trace file!!!\r\n");
			sb.append("Please pull aee db file: /data/aee_exp or /sdcard/mtklog/aee_exp\r\n");
			sb.append("Please pull trace info: /data/anr\r\n");
		}

		sb.append("\r\n");

		return sb.toString();
	}

	private void printFileList(PrintStream out) {
		out.print(buildFileList());
	}

	/**
	 * Collects records whose name matches the issue's process, ignoring case. One match is
	 * returned directly and none gives null. With several, the match nearest in time by
	 * LogUtils.timeDifference wins, and ties keep the earlier one. Entries lacking a time are
	 * skipped, as are distances not below the starting bound, so the first match remains the
	 * default. Example: distances 40, 15 and 15 return the second.
	 */
	public TraceEntry findRecordFor(IssueReport issue) {
		List times = new ArrayList();
		for (TraceEntry r : (List<TraceEntry>) this.records) {
			if ((issue.getProcess() != null)
					&& (issue.getProcess().equalsIgnoreCase(r.getName())))
				times.add(r);
		}

		if (!(times.isEmpty())) {
			if (times.size() == 1)
				return ((TraceEntry) times.get(0));

			TraceEntry other = (TraceEntry) times.get(0);
			long tmp = 268435455L;

			for (Iterator iterator = times.iterator(); iterator.hasNext();) {
				TraceEntry t = (TraceEntry) iterator.next();
				if ((issue.getTime() != null) && (t.getTime() != null)) {
					long distance = LogUtils.timeDifference(issue.getTime(), t.getTime());
					if (tmp > distance) {
						tmp = distance;
						other = t;
					}
				}
			}

			return other;
		}

		return null;
	}

	private void printExtraInfo(PrintStream out) {
		StringBuilder sb = new StringBuilder();
		for (AnalysisReport a : (List<AnalysisReport>) this.extraInfos) {
			sb.append(a).append("\r\n");
		}

		out.print(sb.toString());
	}

	/**
	 * Prints every issue's toString, grouped in the order critical, common, special, team.
	 */
	private void printIssues(PrintStream out) {
		StringBuilder sb = new StringBuilder();

		if (!(this.criticalIssues.isEmpty())) {
			for (Iterator iterator = this.criticalIssues.keySet().iterator(); iterator.hasNext();) {
				String type = (String) iterator.next();
				List list = (List) this.criticalIssues.get(type);
				for (Iterator issueIterator = list.iterator(); issueIterator.hasNext();) {
					IssueReport issue = (IssueReport) issueIterator.next();
					sb.append(issue).append("\r\n");
				}
			}

		}

		if (!(this.commonIssues.isEmpty())) {
			// modem exceptions are listed before the other common issues
			if (this.commonIssues.get("Modem Exception") != null) {
				List list = (List) this.commonIssues.get("Modem Exception");
				for (IssueReport issue : (List<IssueReport>) list) {
					sb.append(issue).append("\r\n");
				}
			}
			for (Iterator iterator = this.commonIssues.keySet().iterator(); iterator.hasNext();) {
				String type = (String) iterator.next();
				List list = (List) this.commonIssues.get(type);
				if (!("Modem Exception".equals(type))) {
					for (IssueReport issue : (List<IssueReport>) list) {
						sb.append(issue).append("\r\n");
					}
				}

			}

		}

		if (!(this.specialIssues.isEmpty())) {
			for (Iterator iterator = this.specialIssues.keySet().iterator(); iterator.hasNext();) {
				String type = (String) iterator.next();
				List list = (List) this.specialIssues.get(type);
				for (Iterator issueIterator = list.iterator(); issueIterator.hasNext();) {
					IssueReport issue = (IssueReport) issueIterator.next();
					sb.append(issue).append("\r\n");
				}
			}

		}

		if (!(this.teamIssues.isEmpty())) {
			for (Iterator iterator = this.teamIssues.keySet().iterator(); iterator.hasNext();) {
				String type = (String) iterator.next();
				List list = (List) this.teamIssues.get(type);
				for (Iterator issueIterator = list.iterator(); issueIterator.hasNext();) {
					IssueReport issue = (IssueReport) issueIterator.next();
					sb.append(issue).append("\r\n");
				}
			}
		}

		out.print(sb.toString());
	}

	/**
	 * Only when all four maps are empty, emits a fixed block of advice lines, each passed through
	 * LogUtils.reencodeGbk, followed by two plain lines naming guide documents.
	 */
	public String buildNoIssueAdvice() {
		StringBuilder sb = new StringBuilder();
		if ((this.criticalIssues.isEmpty()) && (this.commonIssues.isEmpty())
				&& (this.specialIssues.isEmpty()) && (this.teamIssues.isEmpty())) {
			sb.append(LogUtils.reencodeGbk("[温馨提醒 - 关于死机与重启的问题处理]")).append(
					"\r\n");
			sb.append(
					LogUtils.reencodeGbk("1. 请自开机起全程录制Mobile log与UART4 log信息,片段或事后的log无益于问题的排查")).append(
					"\r\n");
			sb.append(
					LogUtils.reencodeGbk("2. 请参考客户文档步骤完整提交sdcard/mtklog, data/aee_exp, data/anr文件夹")).append(
					"\r\n");
			sb.append(
					LogUtils.reencodeGbk("3. 相关客户文档请访问:http://dcc.acme.example ")).append(
					"\r\n");
			sb.append(
					LogUtils.reencodeGbk("4. 相关FAQ, eCourse, 请访问http://online.acme.example"))
					.append("\r\n");
			sb.append("GAT: GAT_User_Guide(Customer).docx\r\n");
			sb.append("LOG SOP: Acme Logging SOP.pptx\r\n");
		}

		return sb.toString();
	}

	/**
	 * Within each critical type, up to four issues that have similar logs each get a line. The
	 * line holds the type, the author after Caused By when present, and the eservice ids of at
	 * most eight similar logs, each followed by a comma. Example: 10 similar logs print eight ids
	 * and end with ... instead of a plain line break.
	 */
	private void printSimilarityList(PrintStream out) {
		StringBuilder sb = new StringBuilder();
		boolean needPrint = false;
		if (!(this.criticalIssues.isEmpty())) {
			for (Iterator iterator = this.criticalIssues.keySet().iterator(); iterator.hasNext();) {
				String type = (String) iterator.next();
				List list = (List) this.criticalIssues.get(type);
				int count = 0;
				for (Iterator issueIterator = list.iterator(); issueIterator.hasNext();) {
					IssueReport issue = (IssueReport) issueIterator.next();
					if ((issue.getSimilarLogs() != null) && (!(issue.getSimilarLogs().isEmpty()))
							&& (count < 4)) {
						count++;
						needPrint = true;

						if (issue.getAuthor() != null)
							sb.append(issue.getType()).append(" Caused By ")
									.append(issue.getAuthor()).append(":");
						else {
							sb.append(issue.getType()).append(":");
						}

						for (int i = 0; (i < issue.getSimilarLogs().size()) && (i < 8); ++i) {
							sb.append(
									((EserviceLog) issue.getSimilarLogs().get(i)).getEservice()
											.getEserviceId()).append(",");
						}

						if (issue.getSimilarLogs().size() > 8)
							sb.append(" ...\r\n");
						else
							sb.append("\r\n");
					}
				}
			}
		}

		// The Similarity CR header is printed only when at least one line was built, and the first
		// line follows it directly.
		if (needPrint) {
			out.print("Similarity CR:");
			out.print(sb.toString());
		}
	}

	/**
	 * Callers must run mergeIssues and determineVersion beforehand; this method calls neither,
	 * while cleanKernelExceptions, the header and the tips all read version.
	 */
	public void writeReport(RunArgs args) {
		PrintStream ps = null;
		try {
			File logFile = null;
			// Unless forceOutputDir is set, the output file goes into the parent of the log
			// directory or log file, if that path exists. Otherwise the output file name is used
			// as given. A FileNotFoundException prints its trace and ends the process with status
			// 1.
			if (args.getLogDir() != null) {
				logFile = new File(args.getLogDir());
				if ((!(args.isForceOutputDir())) && (logFile != null) && (logFile.exists())) {
					ps = new PrintStream(new File(logFile.getParentFile(), args.getOutputFile()));
				} else
					ps = new PrintStream(new File(args.getOutputFile()));
			} else if (args.getLogFileName() != null) {
				logFile = new File(args.getLogFileName());
				if ((!(args.isForceOutputDir())) && (logFile != null) && (logFile.exists())) {
					ps = new PrintStream(new File(logFile.getParentFile(), args.getOutputFile()));
				} else {
					ps = new PrintStream(new File(args.getOutputFile()));
				}
			} else {
				ps = new PrintStream(new File(args.getOutputFile()));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}

		// The log path is resolved again for the title line; with neither a directory nor a file
		// name, the process exits with status 0.
		File logFile = null;
		if (args.getLogDir() != null)
			logFile = new File(args.getLogDir());
		else if (args.getLogFileName() != null)
			logFile = new File(args.getLogFileName());
		else {
			System.out.println("Error: please give log info.");
			System.exit(0);
		}

		ps.println("After QAAT[00.75] analysis:" + LogUtils.toDisplayString(logFile.getAbsolutePath()));

		ps.print(buildVersionHeader());

		// Runs before the summary and the issue list, so dropped kernel exceptions are neither
		// counted nor printed.
		cleanKernelExceptions();

		// This sequence fixes the report layout, with the advice last; the advice appears only
		// when nothing was found.
		printSimilarityList(ps);
		ps.print(buildIssueSummary());
		printSymbolTips(ps);
		ps.print(buildSurfaceFlingerTips());
		ps.print(buildServerThreadTips());
		ps.print(buildFdLeakTips());
		printFileList(ps);

		printExtraInfo(ps);
		printIssues(ps);
		ps.print(buildNoIssueAdvice());

		// close flushes the PrintStream to the output file.
		ps.close();
	}
}
