/*
 * Checks the command line end to end: the -d, -f, -o and -h options, the exit status for missing
 * folders, the report for an empty folder, and how keyword blocks are cut from a small main_log.
 * Each test writes its inputs into a fresh temporary folder, runs Main in a separate JVM there and
 * reads back the report file. logDir() builds the shared input: one StrictMode violation with two
 * stack lines, between lines that must stay out of the report.
 */
package com.mediatek.qaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts the only expected violation block; one test swaps its 1234 for 77 to make a second,
     * distinct block.
     */
    private static final String VIOLATION = "01-02 10:00:01.200  1234  1234 D StrictMode: StrictMode policy violation; ~duration=120 ms";

    private File logDir() throws Exception {
        File logs = new File(tmp.getRoot(), "logs");
        // VIOLATION is row 2; the last StrictMode line lacks the violation keyword and must not be
        // pulled into the block.
        Runs.write(new File(logs, "main_log"),
                "01-02 10:00:00.100  1234  1250 I ActivityThread: Start proc com.example.app",
                VIOLATION,
                "01-02 10:00:01.201  1234  1234 D StrictMode: \tat java.io.FileInputStream.<init>(FileInputStream.java:146)",
                "01-02 10:00:01.203  1234  1234 D StrictMode: \tat android.app.ActivityThread.main(ActivityThread.java:5254)",
                "01-02 10:00:02.000  1234  1234 I StrictMode: policy is fine here");
        return logs;
    }

    @Test
    public void scansTheLogDirectory() throws Exception {
        logDir();
        Runs.main(tmp.getRoot(), "-d", "logs");
        String report = Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
        assertTrue(report, report.contains("StrictMode Violation: 1"));
        assertTrue(report, report.contains("StrictMode Violation by Keyword Scanner"));
        assertTrue(report, report.contains("Time: 01-02 10:00:01.200\t\tPID: 1234"));
        assertTrue(report, report.contains("main_log\t\tStart Row: 2"));
        assertTrue(report, report.contains(VIOLATION + "\r\n"));
        assertTrue(report, report.contains("ActivityThread.main(ActivityThread.java:5254)\r\n"));
        assertFalse(report, report.contains("policy is fine here"));
    }

    @Test
    public void scansTheGivenFile() throws Exception {
        File log = new File(logDir(), "main_log");
        // A decoy file outside the given one, with another PID; the count of 1 and PID 1234 show
        // that -f scans only the named file.
        Runs.write(new File(tmp.getRoot(), "main_log.1"), "01-02 10:00:01.200  99  99 D StrictMode: StrictMode policy violation; other");
        Runs.main(tmp.getRoot(), "-f", log.getPath());
        // With -f the report is written beside the scanned file, in logs/, not in the working
        // directory.
        String report = Runs.read(new File(log.getParentFile(), "analysis_result.txt"));
        assertTrue(report, report.contains("StrictMode Violation: 1"));
        assertTrue(report, report.contains("PID: 1234"));
    }

    @Test
    public void writesTheReportToTheOutputFile() throws Exception {
        logDir();
        Runs.main(tmp.getRoot(), "-d", "logs", "-o", "out.txt");
        assertTrue(Runs.read(new File(tmp.getRoot(), "out.txt")).contains("StrictMode Violation: 1"));
        // -o replaces the default report name rather than writing both files.
        assertFalse(new File(tmp.getRoot(), "analysis_result.txt").exists());
    }

    @Test
    public void failsWithoutTheLogFolderOrTheOutputFolder() throws Exception {
        logDir();
        // Both a missing log folder and an output path inside a missing folder make Main exit with
        // status 1.
        assertEquals(1, exitCode("-d", "missing"));
        assertEquals(1, exitCode("-d", "logs", "-o", "missing/out.txt"));
    }

    /**
     * Unlike Runs, this returns the exit status; output goes to out.log, so the child never writes
     * into a pipe that nobody reads.
     */
    private int exitCode(String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "com.mediatek.qaat.Main"));
        cmd.addAll(java.util.Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true)
                .redirectOutput(new File(tmp.getRoot(), "out.log")).start().waitFor();
    }

    @Test
    public void printsTheUsage() throws Exception {
        String out = Runs.main(tmp.getRoot(), "-h");
        assertTrue(out, out.contains("-d logdir         the dir of log, maybe mtklog"));
        assertTrue(out, out.contains("-e eserviceId"));
    }

    @Test
    public void reportsNoIssueForAnEmptyFolder() throws Exception {
        new File(tmp.getRoot(), "logs").mkdirs();
        Runs.main(tmp.getRoot(), "-d", "logs");
        String report = Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
        assertTrue(report, report.contains("QAAT can not find issues from log."));
        assertTrue(report, report.contains("[温馨提醒 - 关于死机与重启的问题处理]"));
    }

    @Test
    public void aBlockEndedByItsLengthDoesNotHideTheNextLine() throws Exception {
        // a config with blocks of one line and no end keyword that matches
        String config = Runs.read(Runs.SHIPPED_CONFIG)
                .replace("threadCount=\"20\"", "threadCount=\"1\"");
        // The copy in the working directory is the config this run loads, with one scanner thread
        // taking the whole file.
        Runs.write(new File(tmp.getRoot(), "QAAT_CONFIG.xml"), config);
        // Row 1 is the first violation, row 2 the filler and row 3 the second violation with PID
        // 77; if the first block swallowed rows 2 and 3, only one block would be reported.
        Runs.write(new File(tmp.getRoot(), "logs/main_log"), VIOLATION, "filler line", VIOLATION.replace("1234", "77"));
        Runs.main(tmp.getRoot(), "-d", "logs");
        String report = Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
        assertTrue(report, report.contains("StrictMode Violation: 2"));
        assertTrue(report, report.contains("Start Row: 3"));
        // Splitting on the title suffix gives one more piece than there are blocks, so 2 blocks
        // give 3 pieces.
        assertEquals(2, report.split("Keyword Scanner\\*").length - 1);
    }
}
