/*
 * Finds log files, aee db files, trace files and test results under a configured path, loads the
 * configured AnalysisPlugin classes, and runs them over the logs to build a report. init walks the
 * input, sorts files into typed lists and builds the plugin groups; runAnalysis must follow it.
 * runAnalysis can launch external decoders for aee dbs, then starts one scanner thread per
 * non-empty plugin group that has matching files. The groups mirror which checks a plugin enables,
 * so each thread only receives the log types its group needs. After the threads join, aee
 * analyzers and the CTS runner are collected, plugins are finished, issues are merged and the
 * report is written.
 */
package com.mediatek.qaat;

import com.mediatek.qaat.plugin.AstPlugin;
import com.mediatek.qaat.plugin.OfflineSstPlugin;
import com.mediatek.qaat.config.ConfigFeatureManager;
import com.mediatek.qaat.config.ExecutionSettings;
import com.mediatek.qaat.html.HtmlResultFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public final class LogScanner {

    /**
     * Every plugin loaded by initPlugins, in load order; start and finish are called on all of
     * them, whether or not a scanner group took them.
     */
    private List plugins;
    /**
     * Plugin groups keyed by which checks a setting enables, filled by initPlugins; each non-empty
     * group gets its own ScannerThread in runAnalysis.
     */
    private List mainLogPlugins;
    private List eventLogPlugins;
    private List radioLogPlugins;
    private List kernelLogPlugins;
    private List mainKernelPlugins;
    private List mainRadioPlugins;
    private List mainEventPlugins;
    private List kernelEventPlugins;
    private List allLogPlugins;
    /**
     * Per-type log lists filled by classifyLogs and kept sorted; several scanner threads read the
     * same lists at once, and otherLogFiles is handed to every group except the event-only one.
     */
    private List mainLogFiles;
    private List kernelLogFiles;
    private List eventLogFiles;
    private List radioLogFiles;
    private List otherLogFiles;
    /**
     * Filled by classifyFile; traceFiles, aeeDbFiles and extraFiles are handed to dataParser, and
     * traceFiles is also set on the report.
     */
    private List traceFiles;
    private List aeeDbFiles;
    /**
     * One slot per aee db visited during decoding, null when its ".DEC" directory already existed.
     */
    private List decryptProcesses;
    private List extraFiles;
    /**
     * Only its emptiness is read: it decides whether a CTS runner is created and whether init logs
     * that nothing was found.
     */
    private List ctsFiles;
    /**
     * Analyzers that matched an aee db entry, were ready, and already had process() called.
     */
    private List aeePlugins;
    /**
     * Holds CtsAnalyzerRunner instances only; runAnalysis casts each element to that type.
     */
    private List logPlugins;
    /**
     * Directories found by init that hold both __exp_main.txt and ZZ_INTERNAL; runAnalysis turns
     * each into an aee db entry unless one for the same log is already listed.
     */
    private List decodedAeeDbDirs;

    /**
     * Report shared with every plugin through initialize, with dataParser, and with the final
     * output step.
     */
    private final LogAnalysisReport logSet;
    private final RunArgs config;
    /**
     * Created at the end of initPlugins, so runAnalysis needs a prior init that reached
     * initPlugins.
     */
    private KeyDataFileDetector dataParser;

    public LogScanner(RunArgs configuration) {
        this.plugins = new ArrayList();
        this.mainLogPlugins = new ArrayList();
        this.eventLogPlugins = new ArrayList();
        this.radioLogPlugins = new ArrayList();
        this.kernelLogPlugins = new ArrayList();
        this.mainKernelPlugins = new ArrayList();
        this.mainRadioPlugins = new ArrayList();
        this.mainEventPlugins = new ArrayList();
        this.kernelEventPlugins = new ArrayList();
        this.allLogPlugins = new ArrayList();
        this.mainLogFiles = new ArrayList();
        this.kernelLogFiles = new ArrayList();
        this.eventLogFiles = new ArrayList();
        this.radioLogFiles = new ArrayList();
        this.otherLogFiles = new ArrayList();
        this.traceFiles = new ArrayList();
        this.aeeDbFiles = new ArrayList();
        this.decryptProcesses = new ArrayList();
        this.extraFiles = new ArrayList();
        this.ctsFiles = new ArrayList();
        this.aeePlugins = new ArrayList();
        this.logPlugins = new ArrayList();
        this.decodedAeeDbDirs = new ArrayList();

        this.config = configuration;
        this.logSet = new LogAnalysisReport();
        // Set up here, before runAnalysis hands build info to LogEigenManager.getInstance and
        // later stops it.
        LogEigenManager.initialize(this.config);
    }

    /**
     * retrieve all needed files
     * @return if successful
     */
    public final boolean init() {
        // Returns false when more than 16384 candidate log files are found or a plugin class fails
        // to load; a missing path, or neither a log dir nor a log file name configured, ends the
        // process with exit code 1.
        boolean result = true;
        List fileList = new ArrayList();
        Stack dirStack = new Stack();
        File logDir = null;
        if (config.getLogDir() != null) {
            logDir = new File(config.getLogDir());
        } else if (config.getLogFileName() != null) {
            logDir = new File(config.getLogFileName());
        } else {
            Logger.logE("ScannerEngineer", "Error: can not find log info");
            System.exit(1);
        }

        if (!logDir.exists()) {
            Logger.logE("ScannerEngineer", "Error: file or dir doesn't exist");
            System.exit(1);
        } else if (logDir.isFile()) {
            // Single file: it becomes a log candidate when its lower-cased name passes
            // isLogFileName and it is not ELF; classifyFile runs either way, so an aee db or CTS
            // file given alone is still picked up.
            String name = logDir.getName().toLowerCase();
            if (isLogFileName(name, true) && !LogUtils.isElfFile(logDir)) {
                fileList.add(logDir);
            }

            this.classifyFile(logDir);
        } else if (logDir.isDirectory()) {
            // Depth-first walk with an explicit stack; the root itself is also checked for the
            // decoded aee db markers.
            dirStack.add(logDir);
            while (!dirStack.isEmpty()) {
                File dir = (File) dirStack.pop();
                // A directory counts as a decoded aee db when both marker files in it are
                // readable; its children are still walked normally.
                if (LogUtils.isReadableFile(dir, "__exp_main.txt") && LogUtils.isReadableFile(dir, "ZZ_INTERNAL")) {
                    Logger.logI("ScannerEngineer", "Found decoded aee db:"
                            + dir.getAbsolutePath());
                    this.decodedAeeDbDirs.add(dir);
                }

                File[] files;
                if ((files = dir.listFiles()) != null && files.length != 0) {
                    for (int i = 0; i < files.length; ++i) {
                        File child = files[i];
                        String fileName = child.getName().toLowerCase();
                        // Every file is classified regardless of its name, so aee dbs, traces,
                        // property files and CTS results are collected even when the name fails
                        // the log filter.
                        if (child.isFile()) {
                            this.classifyFile(child);
                        }

                        boolean isNeeded;
                        if (child.isFile()) {
                            isNeeded = isLogFileName(fileName, true);
                            if (isNeeded) {
                                // Here isNeeded turns into the ELF test: only non-ELF files are
                                // kept, and an unreadable one is logged and skipped.
                                isNeeded = LogUtils.isElfFile(child);
                                if (!isNeeded) {
                                    if (child.canRead()) {
                                        fileList.add(child);
                                    } else {
                                        Logger.logE("ScannerEngineer", "No Permission, Can not read file "
                                                + child.getName());
                                    }
                                }
                            }
                        } else if (child.isDirectory()) {
                            // Directories are filtered by name only, without the suffix list; a
                            // rejected directory is not descended into.
                            isNeeded = isLogFileName(fileName, false);
                            if (isNeeded) {
                                dirStack.push(child);
                            }
                        }
                    }
                }
            }
        } else {
            Logger.logE("ScannerEngineer", "Error: " + logDir.getName() + " is not dir or file");
        }

        // Finding nothing is only logged; init still goes on and loads the plugins.
        if (fileList.isEmpty() && this.aeeDbFiles.isEmpty() && this.decodedAeeDbDirs.isEmpty()
                && this.ctsFiles.isEmpty()) {
            Logger.logE("ScannerEngineer", "NOT found ANY log/aee_db/aee decode dir/cts result !!!!!");
        }

        int maxFileLimits = 16384;
        // Example: 16385 candidates make init return false with no extraction, classification or
        // plugin loading; exactly 16384 proceeds.
        if (fileList != null && fileList.size() > maxFileLimits) {
            Logger.logE("ScannerEngineer", "there are too files to analysis, please check the dir is ok?");
            result = false;
        } else {
            // The extracter runs over the candidate list before classifyLogs sorts those same
            // files into per-type lists.
            MultiLogExtracter extracter = new MultiLogExtracter(fileList);
            extracter.run();
            this.classifyLogs(fileList);
            if (!this.initPlugins()) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Does nothing unless plugin support is enabled. For each aee db entry in the report,
     * OfflineSstPlugin and AstPlugin are tried independently, so one entry can gain both; an
     * analyzer is kept only if it matches the entry for the configured eservice id and is ready,
     * and process() is called before it is stored.
     */
    private void addAeePlugins() {
        if (this.config.isSupportPlugin()) {
            Iterator entryIterator = this.logSet.getAeeDbFiles().iterator();

            while (entryIterator.hasNext()) {
                LogEntry entry = (LogEntry) entryIterator.next();
                Analyzer analyzer;
                if ((analyzer = new OfflineSstPlugin()).matches(entry, this.config.getEserviceId()) && analyzer.isReady()) {
                    analyzer.process();
                    this.aeePlugins.add(analyzer);
                }

                if ((analyzer = new AstPlugin()).matches(entry, this.config.getEserviceId()) && analyzer.isReady()) {
                    analyzer.process();
                    this.aeePlugins.add(analyzer);
                }
            }

            // One runner covers all CTS files, and its report points at the configured log
            // directory, or at the folder of a single file given with -f.
            if (!this.ctsFiles.isEmpty()) {
                CtsAnalyzerRunner runner = new CtsAnalyzerRunner();
                AnalysisReport report = new AnalysisReport();
                report.setOwner("Sample Team Owner");
                report.setTitle("CTS");
                report.setToolName("CtsAnalyzer");
                report.setLogDir(this.config.getLogDir() != null ? new File(this.config.getLogDir())
                        : new File(this.config.getLogFileName()).getAbsoluteFile().getParentFile());
                // The runner is started and kept only when prepare succeeds and its jar is
                // available; otherwise CTS results are skipped without any error.
                if (runner.prepare(report, this.config.getEserviceId()) &&
                        runner.isJarAvailable()) {
                    runner.startAnalysis();
                    this.logPlugins.add(runner);
                }
            }

        }
    }

    /**
     * Reports whether every started decoder has exited: exitValue throws
     * IllegalThreadStateException for a process still running. Null slots count as done, and an
     * empty list yields true.
     */
    private boolean checkDecodeDone() {
        boolean ret = true;

        for (int i = 0; i < this.decryptProcesses.size(); ++i) {
            Process process = (Process) this.decryptProcesses.get(i);
            if (process != null) {
                try {
                    process.exitValue();
                } catch (IllegalThreadStateException exception) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Precondition: init has run through initPlugins, which creates dataParser. Steps run in a
     * fixed order: key data parsing, optional aee db decoding, merging decoded directories into
     * the aee db list, version detection, aee and CTS plugins, scanner threads, then result
     * collection and report output.
     */
    public final void runAnalysis() {
        this.dataParser.run();
        List entries = new ArrayList();
        List files = new ArrayList();
        Iterator iterator;
        // Decoding is attempted only when enabled and the report lists at least one aee db.
        if (this.config.isDecodeAeeDb() && this.logSet.getAeeDbFiles() != null && !this.logSet
                .getAeeDbFiles().isEmpty()) {
            iterator = this.logSet.getAeeDbFiles().iterator();

            File decodedAeePath;
            while (iterator.hasNext()) {
                LogEntry entry = (LogEntry) iterator.next();
                File dbFile = entry.getFile();
                String osName = System.getProperty("os.name").toLowerCase();
                boolean decodedExists = false;
                // Decoder output is looked for at the db's absolute path plus .DEC, e.g.
                // /logs/x.dbg gives /logs/x.dbg.DEC; an existing directory there skips decoding
                // for that db.
                decodedAeePath = new File(dbFile.getAbsolutePath() + ".DEC");
                if (decodedAeePath.exists() && decodedAeePath.isDirectory()) {
                    decodedExists = true;
                }

                if (!decodedExists) {
                    Logger.logD("ScannerEngineer", "Decryptor " + LogUtils
                            .toDisplayString(entry.getFile().getAbsolutePath()));
                    // Passed as an array, so ProcessBuilder keeps a db path containing spaces as one
                    // argument.
                    String[] cmd = new String[2];
                    // Location of the running jar or class directory; URI.getPath also decodes
                    // escapes such as %20, and its parent is where a bundled extractor is looked
                    // for.
                    String fileDir = URI.create(this.getClass().getProtectionDomain()
                            .getCodeSource().getLocation().toString()).getPath();
                    File location = (new File(fileDir)).getParentFile();
                    File aeeDecodeTool;
                    // prefer the extractor next to the jar, fall back to the one on the PATH
                    if (osName.contains("win")) {
                        aeeDecodeTool = new File(location, "aee_extract.exe");
                        if (aeeDecodeTool.exists() && aeeDecodeTool.canExecute()) {
                            cmd[0] = aeeDecodeTool.getAbsolutePath();
                        } else {
                            cmd[0] = "aee_extract.exe";
                        }
                    } else {
                        aeeDecodeTool = new File(location, "aee_extract");
                        if (aeeDecodeTool.exists() && aeeDecodeTool.canExecute()) {
                            cmd[0] = aeeDecodeTool.getAbsolutePath();
                        } else {
                            cmd[0] = "aee_extract";
                        }
                    }

                    // getPath keeps the db path as it was found, so a relative path is resolved by
                    // the child process against the working directory.
                    cmd[1] = entry.getFile().getPath();

                    try {
                        // Decoders are started without waiting, so all dbs decode in parallel.
                        // Only entries whose process started get post-processed below.
                        // Its output is discarded, so a decoder that prints much never blocks on a
                        // full pipe.
                        Process decryptProcess = new ProcessBuilder(cmd).redirectErrorStream(true)
                                .redirectOutput(new File(osName.contains("win") ? "NUL" : "/dev/null"))
                                .start();
                        this.decryptProcesses.add(decryptProcess);
                        entries.add(entry);
                    } catch (IOException ioException) {
                        // A decoder that fails to start adds no process slot and no entry, so that
                        // db is left out of the post-processing below.
                        Logger.logD("ScannerEngineer", "AEE Decryptor error:" + ioException
                                .getMessage());
                    }
                } else {
                    this.decryptProcesses.add((Process) null);
                }
            }

            // Without waiting, started decoders keep running in the background and none of their
            // output is classified in this run.
            if (this.config.isWaitDecodeDbEnd()) {
                iterator = this.decryptProcesses.iterator();

                while (iterator.hasNext()) {
                    Process decryptProcess = (Process) iterator.next();
                    if (decryptProcess != null) {
                        try {
                            // A failing or interrupted wait is logged and the loop goes on to the
                            // next process.
                            decryptProcess.waitFor();
                        } catch (Exception waitException) {
                            Logger.logE("ScannerEngineer", "Wait aee decoding error:" + waitException
                                    .getMessage());
                        }
                    }
                }

                iterator = entries.iterator();

                while (iterator.hasNext()) {
                    LogEntry entry = (LogEntry) iterator.next();
                    decodedAeePath = new File(entry.getFile().getAbsolutePath() + ".DEC");
                    if (decodedAeePath.exists() && decodedAeePath.isDirectory()) {
                        // Only the top level of the .DEC directory is read; each file is
                        // classified for aee, trace, property or CTS type, and files passing the
                        // name filter become log candidates.
                        File[] decodedFiles = decodedAeePath.listFiles();

                        for (int i = 0; i < decodedFiles.length; ++i) {
                            File decodedFile = decodedFiles[i];
                            String fileName = decodedFile.getName().toLowerCase();
                            if (isLogFileName(fileName, true)) {
                                files.add(decodedFile);
                            }

                            this.classifyFile(decodedFile);
                        }
                    }

                    // Called for every started entry, even when no .DEC directory appeared.
                    KeyDataFileDetector.readInternalInfo(entry, decodedAeePath);
                }

                // Decoded logs are appended to the per-type lists built in init, and every list is
                // sorted again.
                this.classifyLogs(files);
            }
        }

        // Directories found already decoded in init become entries; isSameLog skips any that
        // matches an entry already listed, so the same db is not added twice.
        iterator = this.decodedAeeDbDirs.iterator();

        while (iterator.hasNext()) {
            File decodedDir = (File) iterator.next();
            LogEntry decodedEntry = new LogEntry();
            KeyDataFileDetector.readInternalInfo(decodedEntry, decodedDir);
            boolean listed = false;
            Iterator entryIterator = this.logSet.getAeeDbFiles().iterator();

            while (entryIterator.hasNext()) {
                LogEntry entry = (LogEntry) entryIterator.next();
                if (LogEntry.isSameLog(decodedEntry, entry)) {
                    listed = true;
                    break;
                }
            }

            if (!listed) {
                this.logSet.getAeeDbFiles().add(decodedEntry);
            }
        }

        // determineVersion must run before its result is handed to LogEigenManager.
        this.logSet.setTraceFiles(this.traceFiles);
        this.logSet.determineVersion();
        LogEigenManager.getInstance().setBuildInfo(this.logSet.getVersion());
        // Runs after the decoded directories were added, so the aee analyzers also see those
        // entries.
        this.addAeePlugins();
        // Every plugin is started before any scanner thread begins.
        for (Iterator pluginIterator = this.plugins.iterator(); pluginIterator.hasNext();) {
            AnalysisPlugin plugin = (AnalysisPlugin) pluginIterator.next();
            plugin.start();
        }

        List threads = new ArrayList();
        ScannerThread scanner;
        Thread thread;
        // Each group gets one thread reading the shared, already sorted file lists. Example: with
        // no main logs but some other logs and a main-log plugin, the Main Log thread scans only
        // the other files.
        if ((!this.mainLogFiles.isEmpty() || !this.otherLogFiles.isEmpty()) && !this
                .mainLogPlugins.isEmpty()) {
            scanner = new ScannerThread("Main Log", this.mainLogPlugins, this.mainLogFiles, this.otherLogFiles);
            thread = new Thread(scanner);
            thread.start();
            threads.add(thread);
        }

        if ((!this.kernelLogFiles.isEmpty() || !this.otherLogFiles.isEmpty()) && !this
                .kernelLogPlugins.isEmpty()) {
            scanner = new ScannerThread("Kernel Log", this.kernelLogPlugins, this.kernelLogFiles, this.otherLogFiles);
            thread = new Thread(scanner);
            thread.start();
            threads.add(thread);
        }

        // Event-only plugins get no fallback to otherLogFiles, so they need at least one event
        // log.
        if (!this.eventLogFiles.isEmpty() && !this.eventLogPlugins.isEmpty()) {
            scanner = new ScannerThread("Event Log", this.eventLogPlugins, this.eventLogFiles);
            thread = new Thread(scanner);
            thread.start();
            threads.add(thread);
        }

        if ((!this.radioLogFiles.isEmpty() || !this.otherLogFiles.isEmpty()) && !this
                .radioLogPlugins.isEmpty()) {
            scanner = new ScannerThread("Radio Log", this.radioLogPlugins, this.radioLogFiles, this.otherLogFiles);
            thread = new Thread(scanner);
            thread.start();
            threads.add(thread);
        }

        if ((!this.mainLogFiles.isEmpty() || !this.radioLogFiles.isEmpty() || !this
                .otherLogFiles.isEmpty()) && !this.mainRadioPlugins.isEmpty()) {
            scanner = new ScannerThread("Main and Radio Log", this.mainRadioPlugins,
                    this.mainLogFiles, this.radioLogFiles, this.otherLogFiles);
            thread = new Thread(scanner);
            thread.start();
            threads.add(thread);
        }

        if ((!this.mainLogFiles.isEmpty() || !this.kernelLogFiles.isEmpty() || !this
                .otherLogFiles.isEmpty()) && !this.mainKernelPlugins.isEmpty()) {
            scanner = new ScannerThread("Main and Kernel Log", this.mainKernelPlugins,
                    this.mainLogFiles, this.kernelLogFiles, this.otherLogFiles);
            thread = new Thread(scanner);
            thread.start();
            threads.add(thread);
        }

        if ((!this.mainLogFiles.isEmpty() || !this.eventLogFiles.isEmpty() || !this
                .otherLogFiles.isEmpty()) && !this.mainEventPlugins.isEmpty()) {
            scanner = new ScannerThread("Main and Event Log", this.mainEventPlugins, this
                    .mainLogFiles, this.eventLogFiles, this.otherLogFiles);
            thread = new Thread(scanner);
            thread.start();
            threads.add(thread);
        }

        if ((!this.kernelLogFiles.isEmpty() || !this.eventLogFiles.isEmpty() || !this
                .otherLogFiles.isEmpty()) && !this.kernelEventPlugins.isEmpty()) {
            // File lists are passed event first, then kernel, then other.
            scanner = new ScannerThread("Kernel and Event Log", this.kernelEventPlugins, this
                    .eventLogFiles, this.kernelLogFiles, this.otherLogFiles);
            thread = new Thread(scanner);
            thread.start();
            threads.add(thread);
        }

        // The all-log group starts whenever it has plugins, even with every file list empty.
        if (!this.allLogPlugins.isEmpty()) {
            scanner = new ScannerThread("All Log", this.allLogPlugins, this
                    .mainLogFiles, this.kernelLogFiles, this.eventLogFiles, this.radioLogFiles,
                    this.otherLogFiles);
            thread = new Thread(scanner);
            thread.start();
            threads.add(thread);
        }

        Iterator threadIterator = threads.iterator();

        // All scanners must finish before aee, CTS and plugin results are collected; an
        // interrupted join is logged and the next thread is joined.
        while (threadIterator.hasNext()) {
            thread = (Thread) threadIterator.next();

            try {
                thread.join();
            } catch (InterruptedException interruptedException) {
                Logger.logE("ScannerEngineer", interruptedException.getMessage());
            }
        }

        if (!this.aeePlugins.isEmpty()) {
            Logger.logI("ScannerEngineer", "wait all aee plugin to finish");
            Iterator analyzerIterator = this.aeePlugins.iterator();

            while (analyzerIterator.hasNext()) {
                Analyzer analyzer;
                // A complete analyzer tags its aee db entry with its own name; an incomplete one
                // leaves the entry untouched.
                if ((analyzer = (Analyzer) analyzerIterator.next()).isComplete()) {
                    analyzer.getEntry().setTag(analyzer.getName());
                }
            }
        }

        // The decode check only picks which message is logged; nothing else depends on it.
        if (this.checkDecodeDone()) {
            Logger.logI("ScannerEngineer", "All db have be decoded, call parser callback.");
        } else {
            Logger.logI("ScannerEngineer", "All db have not be decoded, don't call parser " +
                    "callback.");
        }

        if (!this.logPlugins.isEmpty()) {
            Logger.logI("ScannerEngineer", "wait all log plugin to finish");
            Iterator runnerIterator = this.logPlugins.iterator();

            while (runnerIterator.hasNext()) {
                CtsAnalyzerRunner runner;
                // Results are taken only from a runner that reports it is still running.
                if ((runner = (CtsAnalyzerRunner) runnerIterator.next()).isRunning()) {
                    this.logSet.addExtraInfo(runner.collectResult());
                }
            }
        }

        Iterator finishIterator = this.plugins.iterator();

        // finish runs after every scanner, aee and CTS result is in, and before issues are merged.
        while (finishIterator.hasNext()) {
            AnalysisPlugin finishingPlugin = (AnalysisPlugin) finishIterator.next();
            finishingPlugin.finish();
        }

        this.logSet.mergeIssues();
        Logger.logI("ScannerEngineer", "Wait the log eigen thread exit.");
        // The eigen manager is stopped before the report is produced.
        LogEigenManager.getInstance().stop();
        // Either the HTML package or the plain report is written, never both.
        if (ConfigFeatureManager.getInstance().isHtmlResultUi()) {
            HtmlResultFactory.getInstance(this.logSet, this.config).createResultPackage();
        } else {
            this.logSet.writeReport(this.config);
        }

    }

    /**
     * Puts one file into at most one of aee db or trace, checked in that order against the
     * lower-cased name; only when neither matches is it tested as a property file and as a CTS
     * result, and both of those can apply.
     */
    private void classifyFile(File file) {
        String name = file.getName().toLowerCase();
        boolean unclassified = true;
        String[] aeeDbSuffixList = RunArgs.binarySuffixes;

        int index;
        String pattern;
        // Only the first entry of binarySuffixes is tested, so the array needs at least one entry.
        for (index = 0; index <= 0; ++index) {
            pattern = aeeDbSuffixList[index];
            if (name.toLowerCase().endsWith(pattern) && file.isFile() && file.canRead()) {
                this.aeeDbFiles.add(file);
                Logger.logD("ScannerEngineer", "Find a aee db File " + LogUtils
                        .toDisplayString(file.getAbsolutePath()));
                unclassified = false;
                break;
            }
        }

        if (unclassified) {
            String[] tracePathList = RunArgs.tracePaths;

            // The first two tracePaths entries are matched anywhere in the name, not just as a
            // suffix.
            for (index = 0; index < 2; ++index) {
                pattern = tracePathList[index];
                if (name.contains(pattern) && file.isFile() && file.canRead()) {
                    this.traceFiles.add(file);
                    Logger.logD("ScannerEngineer", "Find a trace File " + LogUtils
                            .toDisplayString(file.getAbsolutePath()));
                    unclassified = false;
                    break;
                }
            }
        }

        if (unclassified) {
            String[] propertyKeywordList = RunArgs.propertyKeywords;

            // No break here, so a name ending with more than one of the first three keywords is
            // added once per match; this step leaves unclassified set and needs no read
            // permission.
            for (index = 0; index < 3; ++index) {
                pattern = propertyKeywordList[index];
                if (name.endsWith(pattern) && file.isFile()) {
                    this.extraFiles.add(file);
                }
            }
        }

        if (unclassified) {
            String[] ctsFileSuffixList = RunArgs.testResultFiles;

            // Only the first testResultFiles suffix is checked.
            for (index = 0; index <= 0; ++index) {
                pattern = ctsFileSuffixList[index];
                if (name.endsWith(pattern) && file.isFile()) {
                    this.ctsFiles.add(file);
                }
            }
        }

    }

    private static boolean isLogFileName(String fileName, boolean filterBySuffix) {
        boolean isNeededLog = true;
        String[] keepNameList = RunArgs.keepNames;

        int index;
        String pattern;
        for (index = 0; index < 35; ++index) {
            pattern = keepNameList[index];
            if (fileName.startsWith(pattern)) {
                isNeededLog = false;
                break;
            }
        }

        if (isNeededLog) {
            keepNameList = RunArgs.keepNames;

            for (index = 0; index < 35; ++index) {
                pattern = keepNameList[index];
                if (fileName.contains("@" + pattern)) {
                    isNeededLog = false;
                    break;
                }
            }
        }

        if (isNeededLog && filterBySuffix) {
            String[] excludedSuffixList = RunArgs.excludedSuffixes;

            for (index = 0; index < 28; ++index) {
                pattern = excludedSuffixList[index];
                if (fileName.endsWith(pattern)) {
                    isNeededLog = false;
                    break;
                }
            }
        }

        return isNeededLog;
    }

    /**
     * Tests run main, event, kernel, radio in that order, so a name matching more than one lands
     * in the first; anything else goes to otherLogFiles. Lists accumulate across calls, and all
     * five are re-sorted with LogFileComparator each time.
     */
    private void classifyLogs(List files) {
        Iterator fileIterator = files.iterator();

        while (fileIterator.hasNext()) {
            File file = (File) fileIterator.next();
            if (LogUtils.isMainLog(file.getName())) {
                this.mainLogFiles.add(file);
            } else if (LogUtils.isEventLog(file.getName())) {
                this.eventLogFiles.add(file);
            } else if (LogUtils.isKernelLog(file.getName())) {
                this.kernelLogFiles.add(file);
            } else if (LogUtils.isRadioLog(file.getName())) {
                this.radioLogFiles.add(file);
            } else {
                this.otherLogFiles.add(file);
            }
        }

        LogFileComparator logFileComparator = new LogFileComparator();
        Collections.sort(this.mainLogFiles, logFileComparator);
        Collections.sort(this.eventLogFiles, logFileComparator);
        Collections.sort(this.kernelLogFiles, logFileComparator);
        Collections.sort(this.radioLogFiles, logFileComparator);
        Collections.sort(this.otherLogFiles, logFileComparator);
    }

    /**
     * Loads each enabled feature's class by name through its no-argument constructor, initializes
     * it with the shared report and its settings, and routes it by how many checks it enables. The
     * first failure stops loading the remaining features and makes the result false, but
     * dataParser is still created.
     */
    private boolean initPlugins() {
        boolean ret = true;
        Iterator featureIterator = ConfigFeatureManager.getInstance().getScannerFeatures().iterator();

        while (featureIterator.hasNext()) {
            ExecutionSettings setting;
            if ((setting = (ExecutionSettings) featureIterator.next()).isEnabled()) {
                AnalysisPlugin plugin = null;

                try {
                    Class pluginClass = Class.forName(setting.getClassName());
                    plugin = (AnalysisPlugin) pluginClass.newInstance();
                    plugin.initialize(this.logSet, setting);
                    this.plugins.add(plugin);
                    int checkCount;
                    // One check picks a single-type group: ANR to main, crash to kernel, Binder to
                    // radio, tombstone to event; if none of those four is set, the plugin stays in
                    // plugins only and is started and finished but never scanned.
                    if ((checkCount = setting.countEnabledChecks()) == 1) {
                        if (setting.getEnableAnrCheck()) {
                            this.mainLogPlugins.add(plugin);
                        } else if (setting.getEnableCrashCheck()) {
                            this.kernelLogPlugins.add(plugin);
                        } else if (setting.getEnableBinderCheck()) {
                            this.radioLogPlugins.add(plugin);
                        } else if (setting.getEnableTombstoneCheck()) {
                            this.eventLogPlugins.add(plugin);
                        }
                    } else if (checkCount == 2) {
                        if (setting.getEnableAnrCheck() && setting.getEnableCrashCheck()) {
                            this.mainKernelPlugins.add(plugin);
                        } else if (setting.getEnableAnrCheck() && setting.getEnableBinderCheck()) {
                            this.mainRadioPlugins.add(plugin);
                        } else if (setting.getEnableAnrCheck() && setting.getEnableTombstoneCheck()) {
                            this.mainEventPlugins.add(plugin);
                        } else if (setting.getEnableCrashCheck() && setting.getEnableTombstoneCheck()) {
                            this.kernelEventPlugins.add(plugin);
                        }
                    } else {
                        // Any other count, including zero, puts the plugin in allLogPlugins.
                        this.allLogPlugins.add(plugin);
                    }
                } catch (Exception exception) {
                    Logger.logE("ScannerEngineer", "Error:" + exception.getMessage());
                    Logger.logE("ScannerEngineer", "Can't init feature: " + setting.getName()
                            + " with class " + setting.getClassName());
                    ret = false;
                    break;
                }
            }
        }

        // The parser gets the file lists gathered by classifyFile during the walk.
        this.dataParser = new KeyDataFileDetector();
        this.dataParser.configure(this.logSet, this.traceFiles, this.aeeDbFiles, this.extraFiles);
        return ret;
    }
}
