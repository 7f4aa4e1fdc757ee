/*
 * Runs the tool over copied modem logs with the owner lookup URL set by a system property, once
 * with the owner stub server running and once with nothing on the port. Three modem exceptions are
 * expected either way. Owners from the lookup appear only while it answers; owners from the tables
 * appear in both runs. A separate test writes a one-line kernel log to check a dump-end line at
 * the very end of a file.
 */
package com.mediatek.qaat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Modem exceptions of src/test/resources/modem, the owner lookup served by the stand-in under
 * stubs/modem-owner.
 */
public class ModemExceptionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(int port) throws Exception {
        Runs.copyLogs("modem", new File(tmp.getRoot(), "logs"));
        // The mainClass slot of Runs.run carries the first -D option, so both properties come
        // before the class name and reach the child JVM as system properties.
        Runs.run(tmp.getRoot(), "-Duser.name=srv_eservice1",
                "-Dqaat.modem.owner.url=http://127.0.0.1:" + port + "/find_owner_moly.php",
                "com.mediatek.qaat.Main", "-d", "logs");
        return Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
    }

    @Test
    public void ownersFromTheLookupAndFromTheTables() throws Exception {
        int port = Runs.freePort();
        Process stub = Runs.startStub("stubs/modem-owner/OwnerServer.java", String.valueOf(port),
                "stubs/modem-owner/owners.tsv");
        String report;
        try {
            // The stub is destroyed even if the run throws.
            report = run(port);
        } finally {
            stub.destroy();
        }
        assertTrue(report, report.contains("Modem Exception: 3"));
        assertTrue(report, report.contains("Owner Team: MSZ_WSD2_SE4_SS1\tOwner: Kai Brandt\t\r\nTime: 600.000000"));
        assertTrue(report, report.contains("Owner Team: MSZ_ACS_ACS7_TE5\tOwner: Eli Ford\t\r\nTime: 610.000000"));
        assertTrue(report, report.contains("Cowork Window: Ivy Stone / Jay North\r\nTime: 620.000000"));
    }

    @Test
    public void aC2kDumpEndOnTheLastLine() throws Exception {
        // The dump-end line is the only line, so it is also the last one in the file.
        Runs.write(new File(tmp.getRoot(), "logs/kernel_log"),
                "[  630.000000] (0)[300:ccci_fsm][C2K MODEM]Exception data dump end");
        Runs.main(tmp.getRoot(), "-d", "logs");
        String report = Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
        assertTrue(report, report.contains("Modem Exception: 1"));
    }

    @Test
    public void reportsWithoutAnOwnerWhenTheLookupIsDown() throws Exception {
        // A port just released with no server on it, so the lookup fails.
        String report = run(Runs.freePort());
        assertTrue(report, report.contains("Modem Exception: 3"));
        assertFalse(report, report.contains("Kai Brandt"));
        // An owner taken from the tables is still reported while the lookup is down.
        assertTrue(report, report.contains("Owner: Eli Ford"));
    }
}
