/*
 * Builds .mmlts archives in memory record by record and checks what the tool extracts from them
 * before scanning. Each record is a 40-byte little-endian header followed by its UTF-8 payload. As
 * the tests expect it, type 1 goes to main_log, type 6 to kernel_log, type 64 to
 * MD1/version_info.txt, and type 72 data to MD1 files named by a preceding attr 1 record. The
 * archive sits in the log folder, and extraction writes into a NAME.DEC folder beside it and into
 * MD1/.
 */
package com.mediatek.qaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MmltsArchiveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String MAIN_1 = "01-02 10:00:01.200  1234  1234 D StrictMode: StrictMode policy violation; ~duration=120 ms\n";
    private static final String MAIN_2 = "01-02 10:00:01.203  1234  1234 D StrictMode: \tat android.app.ActivityThread.main(ActivityThread.java:5254)\n";
    private static final String KERNEL = "[  303.000001] (0)[99:foo]Division by zero in kernel.\n";

    /** One record: the 40-byte little-endian header, then the payload. */
    private static void record(ByteArrayOutputStream out, int magic, int type, int attr, String payload) {
        // The header length field counts payload bytes, not chars, so multibyte text stays
        // consistent.
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        ByteBuffer header = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        // Only the first 20 bytes are set: magic, a zero, payload length, type and attr; the other
        // 20 stay zero from allocate.
        header.putInt(magic).putInt(0).putInt(data.length).putInt(type).putInt(attr);
        // The header is always written as 40 bytes, whatever part of it was filled.
        out.write(header.array(), 0, 40);
        out.write(data, 0, data.length);
    }

    @Test
    public void extractsTheArchiveAndScansItsLogs() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The two type 1 records, with attr 1 here and 0 later, are appended in archive order into
        // one main_log, with the kernel and version records between them.
        record(out, 0xACDE1342, 1, 1, MAIN_1);
        record(out, 0xACDE1342, 6, 0, KERNEL);
        // The two version records are joined with no separator, so this payload's trailing space
        // gives "MOLY.LR12A V1".
        record(out, 0xACDE1342, 64, 0, "MOLY.LR12A ");
        record(out, 0xACDE1342, 1, 0, MAIN_2);
        record(out, 0xACDE1342, 64, 0, "V1");
        File logs = new File(tmp.getRoot(), "logs");
        logs.mkdirs();
        Files.write(new File(logs, "1_2.mmlts").toPath(), out.toByteArray());

        Runs.main(tmp.getRoot(), "-d", "logs");

        String report = Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
        assertTrue(report, report.contains("StrictMode Violation: 1"));
        assertTrue(report, report.contains("Division Zero Exception in Kernel(NOT KE): 1"));
        assertEquals(MAIN_1 + MAIN_2, Runs.read(new File(logs, "1_2.mmlts.DEC/main_log")));
        assertEquals(KERNEL, Runs.read(new File(logs, "1_2.mmlts.DEC/kernel_log")));
        assertEquals("MOLY.LR12A V1", Runs.read(new File(logs, "MD1/version_info.txt")));
    }

    @Test
    public void writesEachModemDbUnderItsName() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, 0xACDE1342, 73, 0, "unnamed");
        // An attr 1 record carries the file name for the type 72 data record that follows, which
        // has attr 0.
        record(out, 0xACDE1342, 72, 1, "a.db");
        record(out, 0xACDE1342, 72, 0, "DATA1");
        record(out, 0xACDE1342, 72, 1, "b.db");
        record(out, 0xACDE1342, 72, 0, "DATA2");
        File logs = new File(tmp.getRoot(), "logs");
        logs.mkdirs();
        Files.write(new File(logs, "a.mmlts").toPath(), out.toByteArray());

        Runs.main(tmp.getRoot(), "-d", "logs");

        assertEquals("DATA1", Runs.read(new File(logs, "MD1/a.db")));
        assertEquals("DATA2", Runs.read(new File(logs, "MD1/b.db")));
    }

    @Test
    public void stopsAtARecordWithAWrongMagic() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, 0xACDE1342, 1, 0, MAIN_1);
        // The wrong magic ends extraction here, so neither this record nor the valid kernel record
        // after it is written.
        record(out, 0x12345678, 1, 0, MAIN_2);
        record(out, 0xACDE1342, 6, 0, KERNEL);
        File logs = new File(tmp.getRoot(), "logs");
        logs.mkdirs();
        Files.write(new File(logs, "a.mmlts").toPath(), out.toByteArray());

        Runs.main(tmp.getRoot(), "-d", "logs");

        assertEquals(MAIN_1, Runs.read(new File(logs, "a.mmlts.DEC/main_log")));
        assertTrue(!new File(logs, "a.mmlts.DEC/kernel_log").exists());
    }
}
