/*
 * Starts the eigen stub server on a free port, points the tool at it through LogEigen.properties
 * in the working directory, and runs the tool in sequence over the same logs. The order matters:
 * the first run registers signatures under ALPS00000001, the second finds them similar and
 * registers its own, and the third, without -e, lists both ids. After the stub is destroyed, a
 * last run checks that exceptions are still counted but no eigen lines appear.
 */
package com.mediatek.qaat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Log signatures of two Java exceptions looked up and registered by the command line through the
 * real client, the stand-in server of stubs/log-eigen serving it.
 */
public class LogEigenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Puts "-d logs" before the extra arguments and returns the report, which each run writes over
     * in place.
     */
    private String run(String... args) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "-d";
        all[1] = "logs";
        System.arraycopy(args, 0, all, 2, args.length);
        Runs.main(tmp.getRoot(), all);
        return Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
    }

    @Test
    public void registersAndFindsTheSignatures() throws Exception {
        // freePort only holds the port briefly and releases it, so the stub can bind it
        // afterwards.
        int port = Runs.freePort();
        Runs.copyLogs("eigen", new File(tmp.getRoot(), "logs"));
        Runs.write(new File(tmp.getRoot(), "LogEigen.properties"), "server_ip=127.0.0.1", "socket_port=" + port);
        Process stub = Runs.startStub("-cp", "target/classes", "stubs/log-eigen/EigenServer.java", String.valueOf(port));
        try {
            // Nothing is registered yet, so the first id finds no similar CR.
            assertFalse(run("-e", "ALPS00000001").contains("Similar CR:"));
            String second = run("-e", "ALPS00000002");
            assertTrue(second, second.contains("Eigen:1 Similar CR:ALPS00000001\r\nTime: 01-02 10:01:00.000"));
            assertTrue(second, second.contains("Eigen:2 Similar CR:ALPS00000001\r\nTime: 01-02 10:02:00.000"));
            String third = run();
            // A second matching id is printed on its own CRLF line, indented under the first.
            assertTrue(third, third.contains("Eigen:1 Similar CR:ALPS00000001\r\n              ALPS00000002\r\n"));
            assertTrue(third, third.contains("Eigen:2 Similar CR:ALPS00000001\r\n              ALPS00000002\r\n"));
            // This reads the program's console output, not the report, because a malformed id is
            // rejected there.
            String refused = Runs.main(tmp.getRoot(), "-d", "logs", "-e", "ALPS123");
            assertTrue(refused, refused.contains("Eservice id is a abnormal id:ALPS123"));
        } finally {
            stub.destroy();
        }
        // Runs after destroy, so nothing answers on the port anymore.
        String offline = run();
        assertTrue(offline, offline.contains("Java Exception: 2"));
        assertFalse(offline, offline.contains("Eigen:"));
    }
}
