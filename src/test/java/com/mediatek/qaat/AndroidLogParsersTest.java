/*
 * Runs the command line once, in @BeforeClass, on the copied android logs, and shares its report
 * through a static field. Each test cuts one titled block out of that report with Runs.block and
 * checks its PID, Start Row or text. Two tests instead write small logs into their own subfolders
 * and run Main with Runs.main, each producing a separate report.
 */
package com.mediatek.qaat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main-log and event-log parsers, run once by the command line (as the robot account, which
 * prints the owner and cowork lines) on src/test/resources/android.
 */
public class AndroidLogParsersTest {
    /**
     * The folder lives for the whole class. The drvb and bare subfolders keep the extra runs' logs
     * and reports apart from the shared ones at the root.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Written once before any test runs; the tests only read it.
     */
    private static String report;

    @BeforeClass
    public static void run() throws Exception {
        Runs.copyLogs("android", new File(tmp.getRoot(), "logs"));
        // The user.name property sets the account the run sees. The owner and cowork lines checked
        // below depend on it.
        Runs.run(tmp.getRoot(), "-Duser.name=srv_eservice1", "com.mediatek.qaat.Main", "-d", "logs");
        report = Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
    }

    private static String block(String title) {
        return Runs.block(report, title);
    }

    @Test
    public void anrLinksTheNearestTrace() {
        // The summary line holds the count, a tab, and the bracketed cause. The check at the end
        // of this test ensures the ANR is counted only once.
        assertTrue(report, report.contains("ANR: 1\t[ 1 ANR is Serious IO WAIT(62.0%) ]"));
        String anr = block("ANR");
        assertTrue(anr, anr.contains("Process: com.example.app\r\n"));
        // The ANR block points at row 6 of traces.txt, then starts the LogFile line on the next
        // CRLF line.
        assertTrue(anr, anr.contains("traces.txt row:6\r\nLogFile: "));
        assertTrue(anr, anr.contains("Cowork Window: Jordan Blake/Casey Lund"));
        assertFalse(report, report.contains("ANR: 2"));
    }

    @Test
    public void javaExceptionOfAnApp() {
        String je = block("Java Exception");
        assertTrue(je, je.contains("PID: 2222"));
        // Start Row is the 1-based row of the block's first line in its log file.
        assertTrue(je, je.contains("Start Row: 6"));
        assertTrue(je, je.contains("java.lang.NullPointerException: boom"));
    }

    @Test
    public void javaExceptionOfTheProcessZygoteExitsFor() {
        String crash = block("System Server Crash by Java Exception");
        assertTrue(crash, crash.contains("PID: 3333"));
        assertTrue(crash, crash.contains("IllegalStateException: bad state"));
    }

    @Test
    public void nativeCrashes() {
        String ne = block("Native Exception");
        assertTrue(ne, ne.contains("PID: 4444"));
        assertTrue(ne, ne.contains("Start Row: 16"));
        String crash = block("System Server Crash by Native Exception");
        assertTrue(crash, crash.contains("PID: 1500"));
        assertTrue(crash, crash.contains("Start Row: 22"));
    }

    @Test
    public void watchdogKillKeepsTheRowsAfterIt() {
        // The watchdog reboot at row 27 and the unknown exit at row 29 are both reported, so rows
        // after the watchdog kill are still scanned.
        assertTrue(block("System Server Crash by Watchdog Reboot").contains("Start Row: 27"));
        String exit = block("System Server Crash by Unknown(Maybe Killed)");
        assertTrue(exit, exit.contains("PID: 2000"));
        assertTrue(exit, exit.contains("Start Row: 29"));
    }

    @Test
    public void surfaceFlingerHangAndTooManyOpenFiles() {
        assertTrue(block("SurfaceFlinger Hang").contains("PID: 400"));
        String fd = block("File Descriptor Leaks");
        assertTrue(fd, fd.contains("PID: 6666"));
        assertTrue(fd, fd.contains("FAQ14892"));
    }

    @Test
    public void drvbFailureWithTheCoworkOfItsConfig() {
        String drvb = block("DRVB Check Exception");
        assertTrue(drvb, drvb.contains("Cowork Team: MSZ_WSD2_SE1_SS1\tCowork Window: Dana Wu"));
        assertTrue(drvb, drvb.contains("Common Case 1"));
    }

    @Test
    public void bareDrvbStatusLineKeepsTheScanGoing() throws Exception {
        File logs = new File(tmp.getRoot(), "drvb/logs");
        // main_log holds only a bare DRVB status line, and main_log.1 holds an ANR. Counting both
        // shows the scan goes on past that line to the other file.
        Runs.write(new File(logs, "main_log"), "01-02 10:06:00.000   100   100 E DRVB    : DRVB PROCESS STATUS = 3");
        Runs.write(new File(logs, "main_log.1"), "01-02 10:00:05.000  1000  1100 E ActivityManager: ANR in com.example.app (com.example.app/.MainActivity)");
        Runs.main(logs.getParentFile(), "-d", "logs");
        String report = Runs.read(new File(logs.getParentFile(), "analysis_result.txt"));
        assertTrue(report, report.contains("DRVB Check Exception: 1"));
        assertTrue(report, report.contains("ANR: 1"));
    }

    @Test
    public void javaExceptionWithABareTagLine() throws Exception {
        File logs = new File(tmp.getRoot(), "bare/logs");
        // The last line has the tag with nothing after the colon, and the exception must still be
        // counted once.
        Runs.write(new File(logs, "main_log"),
                "01-02 10:01:00.000  2222  2222 E AndroidRuntime: FATAL EXCEPTION: main",
                "01-02 10:01:00.001  2222  2222 E AndroidRuntime: Process: com.example.crash, PID: 2222",
                "01-02 10:01:00.002  2222  2222 E AndroidRuntime:");
        Runs.main(logs.getParentFile(), "-d", "logs");
        String report = Runs.read(new File(logs.getParentFile(), "analysis_result.txt"));
        assertTrue(report, report.contains("Java Exception: 1"));
    }

    @Test
    public void lowBatteryFromTheEventLog() {
        String battery = block("Low Battery Level(<=2%)");
        // The events_log file name and Start Row are separated by two tabs.
        assertTrue(battery, battery.contains("events_log\t\tStart Row: 2"));
    }

    @Test
    public void noSecurityReportsWithoutTheirLines() {
        // With no matching lines in the logs, these sections must be absent entirely, not present
        // with a count of zero.
        assertFalse(report, report.contains("SELinux Policy Exception"));
        assertFalse(report, report.contains("Security Attack Exception"));
    }

    @Test
    public void versionFromAnUpperCasePropertyFile() {
        // The version line is read from a property file with an upper-case name and ends in CRLF.
        assertTrue(report, report.contains("Version:MT6771/alps-mp-n0.mp1/alps-mp-n0.mp1-V1/userdebug\r\n"));
    }
}
