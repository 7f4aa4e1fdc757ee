/*
 * Runs the tool once over the copied kernel fixture logs in a temporary folder, then checks single
 * issue blocks of the one text report. The report is built in run() and held as a static string
 * that every test reads except aKillWithNoPidBesideAJavaException, which makes its own log folder
 * and report. Blocks are cut out by Runs.block, which fails the test and prints the whole report
 * when a title is missing.
 */
package com.mediatek.qaat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The kernel-log parsers, run once by the command line on src/test/resources/kernel, whose
 * booted/ folder holds a bootprof of a finished boot and whose main_log, scanned first by the
 * same thread, ends with a brief-format display line.
 */
public class KernelLogParsersTest {
    /**
     * The folder is class-wide because run() is static and the report it writes must outlive each
     * single test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Text of analysis_result.txt, set once by run() before any test runs.
     */
    private static String report;

    @BeforeClass
    public static void run() throws Exception {
        Runs.copyLogs("kernel", new File(tmp.getRoot(), "logs"));
        // Main runs in its own JVM with tmp as its working directory, so "-d logs" resolves
        // against tmp and the report lands at tmp's root.
        Runs.main(tmp.getRoot(), "-d", "logs");
        report = Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
    }

    private static String block(String title) {
        return Runs.block(report, title);
    }

    @Test
    public void kernelOopsWithItsTrace() {
        String ke = block("Kernel Panic/Exception");
        assertTrue(ke, ke.contains("Time: 101.000000\t\tPID: 345:sh"));
        // Report lines end in CRLF, so the CRLF pins the row to exactly 2 and keeps 20 or 21 from
        // matching.
        assertTrue(ke, ke.contains("Start Row: 2\r\n"));
        assertTrue(ke, ke.contains("---[ end trace 1234567890abcdef ]---"));
    }

    @Test
    public void powerkeyHwtRowCountsShortLines() {
        String hwt = block("Display Hang Make HWT");
        assertTrue(hwt, hwt.contains("Start Row: 58\r\n"));
    }

    @Test
    public void kernelOomWithItsMemoryAnalysis() {
        String oom = block("Kernel OOM");
        assertTrue(oom, oom.contains("Process:com.big.app :280000KB memory leaks with oom_score_adj 0"));
        assertTrue(oom, oom.contains("Please check com.big.app memory leaks"));
    }

    @Test
    public void rtThrottlingAndCpuOnline() {
        assertTrue(report, report.contains("RT throttling: 1"));
        assertTrue(block("CPU online timeout(>1s)").contains("Start Row: 28\r\n"));
    }

    @Test
    public void signalToSystemServerIsFiledByTheMerge() {
        String kill = block("System Server Crash by Init Kill(Zygote Kill/Exit)");
        assertTrue(kill, kill.contains("PID: 1500"));
        assertTrue(kill, kill.contains("Start Row: 35\r\n"));
    }

    @Test
    public void aKillWithNoPidBesideAJavaException() throws Exception {
        File logs = new File(tmp.getRoot(), "nopid/logs");
        // Uses a folder of its own so the shared report is left as it is; the test only needs the
        // Java exception from main_log to be counted once beside this system_server kill line.
        Runs.write(new File(logs, "kernel_log"), "[  302.000000] (2)[1:init] sig 15 to 1500:system_server from [init]");
        Runs.write(new File(logs, "main_log"),
                "01-02 10:01:00.000  2222  2222 E AndroidRuntime: FATAL EXCEPTION: main",
                "01-02 10:01:00.001  2222  2222 E AndroidRuntime: Process: com.example.crash, PID: 2222",
                "01-02 10:01:00.002  2222  2222 E AndroidRuntime: java.lang.NullPointerException: boom");
        // logs.getParentFile() is tmp/nopid, the working directory, so this report is written
        // there and not over the shared one.
        Runs.main(logs.getParentFile(), "-d", "logs");
        String report = Runs.read(new File(logs.getParentFile(), "analysis_result.txt"));
        assertTrue(report, report.contains("Java Exception: 1"));
    }

    @Test
    public void divisionByZero() {
        assertTrue(block("Division Zero Exception in Kernel(NOT KE)").contains("Time: 303.000001"));
    }

    @Test
    public void fdLeakCountsWholeNumbers() {
        String fd = block("File Descriptor Leaks");
        // The trailing CRLF makes the count exactly 300, so a count printed with a fraction such
        // as 300.0 would fail.
        assertTrue(fd, fd.contains("File:socket is opened, count: 300\r\n"));
        assertTrue(fd, fd.contains("MessageQueue/Looper/HandlerThread Leaks:120"));
    }

    @Test
    public void displayIssuesIncludingAnM4uFaultAfterEsd() {
        assertTrue(report, report.contains("Display Exception: 5"));
        assertTrue(report, report.contains("W/HWComposer(  345): Frame didn't finished (try = 12)\r\n"));
        assertTrue(report, report.contains("DISP/RDMA0 underflow! cnt=1"));
        assertTrue(report, report.contains("Time: 311.100000"));
    }

    @Test
    public void bootFailureOnlyWhereTheBootDidNotFinish() {
        String boot = block("Bootup Fail by BootUp fail:Kernel");
        // Paths are relative to the working directory, so the top-level logs/kernel_log is the one
        // reported, from row 7.
        assertTrue(boot, boot.contains("logs/kernel_log\t\tStart Row: 7"));
        // booted/ holds a bootprof of a finished boot, so no entry may name a path under it.
        assertFalse(boot, boot.contains("booted"));
        assertTrue(report, report.contains("Bootup Fail: 1"));
    }
}
