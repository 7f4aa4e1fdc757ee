/*
 * Runs the command-line entry point in a temporary folder on copied logs. Before each run, two
 * zipped dbg files are built from resource directories. Some tests then run stubs/aee/layout.sh
 * and put stubs/aee on PATH before reading analysis_result.txt. The tests cover decoding with
 * analysis, a decoder started beside the tool in a folder whose name has a space, runs with -a
 * false or -p false, a single given file, runs without the layout, and the OfflineSST link handler
 * on a decoded db.
 */
package com.mediatek.qaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Aee dbs (src/test/resources/aee: two dbs to decode, zipped as the aee_extract stand-in reads
 * them, and a decoded one) and a CTS result, with the stand-ins of stubs/aee laid out.
 */
public class AeeDbTest {
    /**
     * Each test gets a fresh folder, and JUnit builds a new instance per test, so env starts empty
     * each time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Environment variables passed to every child process: APPDATA always, and PATH only after
     * layOut.
     */
    private final Map<String, String> env = new HashMap<String, String>();

    private File logs() throws Exception {
        File logs = Runs.copyLogs("aee/logs", new File(tmp.getRoot(), "logs"));
        // Every file of resources aee/dbs/db.NN becomes a flat entry, by name, in
        // logs/aee_exp/db.NN.dbg. The entries follow the order listFiles gives.
        for (String db : new String[] { "db.00", "db.01" }) {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(logs, "aee_exp/" + db + ".dbg")));
            for (File f : new File("src/test/resources/aee/dbs", db).listFiles()) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
            zip.close();
        }
        // Anything the program writes under APPDATA lands in the temporary folder.
        env.put("APPDATA", new File(tmp.getRoot(), "appdata").getPath());
        return logs;
    }

    private void layOut() throws Exception {
        // The script runs with the temporary root as its working directory and the same env.
        Runs.exec(tmp.getRoot(), env, "sh", new File("stubs/aee/layout.sh").getAbsolutePath());
        // PATH is replaced, not extended. Its empty first entry means the current directory to a
        // POSIX shell, followed by stubs/aee.
        env.put("PATH", ":" + new File("stubs/aee").getAbsolutePath());
    }

    private String run(String... args) throws Exception {
        // The report is always read from analysis_result.txt in the temporary root.
        Runs.run(tmp.getRoot(), env, "com.mediatek.qaat.Main", args);
        return Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
    }

    @Test
    public void decodesAnalysesAndScansTheDbs() throws Exception {
        logs();
        layOut();
        String report = run("-d", "logs", "-w", "true");
        // Three: the two zipped dbs plus the decoded db.02.dbg.DEC directory copied with the logs.
        // Report lines end in CRLF.
        assertTrue(report, report.contains("Find 3 aee db/decoded-directory\r\n"));
        // The number of split parts minus one is the number of occurrences, so one occurrence
        // gives 2 parts and a count of 1. This works as a count only because the phrase is never
        // at the very end, where split would drop the trailing empty part.
        assertEquals(report, 1, report.split("ANR in com.example.app at 2017-01-02 10:00:05: ").length - 1);
        // The ANR must be tied to db.01.dbg, not to db.00.dbg.
        assertTrue(report, report.contains("ANR in com.example.app at 2017-01-02 10:00:05: " + new File(tmp.getRoot(), "logs/aee_exp/db.01.dbg").getPath()
                + "\r\n*************************** ANR DB analysis powered by AST"));
        assertTrue(report, report.contains("Native (NE) in /system/bin/nativeapp at 2017-01-02 10:03:00: " + new File(tmp.getRoot(), "logs/aee_exp/db.00.dbg").getPath()
                + "\r\n*************************************** KE/NE DB analysis powered by SpOfflineDebugSuite"));
        assertTrue(report, report.contains("Dump file: PROCESS_COREDUMP, 20 bytes"));
        assertTrue(report, report.contains("SWT in system_server at 2017-01-02 10:05:00: " + new File(tmp.getRoot(), "logs/aee_exp/db.02.dbg.DEC").getPath()
                + "\r\n*************************** SWT DB analysis powered by AST"));
        assertTrue(report, report.contains("下一步分析方向建议:\r\nResult Link:"));
        assertTrue(report, report.contains("CTS analysis powered by CtsAnalyzer"));
        assertTrue(report, report.contains("logs/cts/test_result.xml: passed 2, failed 1\r\n  FAIL CtsAppTestCases android.app.cts.ActivityTest#testFinish"));
        assertTrue(report, report.contains("java.lang.NullPointerException: from the db"));
    }

    @Test(timeout = 120000)
    public void usesAChattyDecoderBesideTheToolInAFolderWithASpace() throws Exception {
        logs();
        File tool = new File(tmp.getRoot(), "qaat tool");
        tool.mkdirs();
        Path classes = new File("target/classes").toPath();
        // Files.walk visits each directory before its contents, so every directory is copied, that
        // is created, before files are copied into it. The root itself maps to tool/classes.
        for (Path p : (Iterable<Path>) Files.walk(classes)::iterator) {
            Files.copy(p, tool.toPath().resolve("classes").resolve(classes.relativize(p).toString()));
        }
        // The script writes 300000 zero bytes to standard output before exec'ing the real
        // extractor, whose path is single-quoted. A caller that never drains that output could
        // block on a full pipe, and the timeout turns such a hang into a failure.
        Runs.write(new File(tool, "aee_extract"), "#!/bin/sh", "head -c 300000 /dev/zero",
                "exec '" + new File("stubs/aee/aee_extract").getAbsolutePath() + "' \"$1\"")
                .setExecutable(true);
        // layOut is not called, so PATH does not get stubs/aee. aee_extract sits only beside the
        // copied classes, inside the folder whose name has a space.
        Runs.exec(tmp.getRoot(), env, new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", new File(tool, "classes").getPath(), "com.mediatek.qaat.Main", "-d", "logs", "-w", "true");
        String report = Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
        assertTrue(report, report.contains("java.lang.NullPointerException: from the db"));
    }

    @Test
    public void decodesNothingWithoutDecodingAndAnalysesNothingWithoutPlugins() throws Exception {
        File logs = logs();
        layOut();
        // With -a false, no db.00.dbg.DEC appears and no decoded text is reported. The second run,
        // with -p false, works on the same logs: decoding happens (ZZ_INTERNAL exists), but no
        // analysis line appears.
        String report = run("-d", "logs", "-w", "true", "-a", "false");
        assertFalse(new File(logs, "aee_exp/db.00.dbg.DEC").exists());
        assertFalse(report, report.contains("from the db"));
        report = run("-d", "logs", "-w", "true", "-p", "false");
        assertTrue(new File(logs, "aee_exp/db.00.dbg.DEC/ZZ_INTERNAL").exists());
        assertFalse(report, report.contains("powered by"));
    }

    @Test
    public void analysesAGivenCtsFile() throws Exception {
        File logs = logs();
        layOut();
        // With -f, the report is written beside the given file, in logs/cts, not in the temporary
        // root.
        Runs.run(tmp.getRoot(), env, "com.mediatek.qaat.Main", "-f", "logs/cts/test_result.xml");
        String report = Runs.read(new File(logs, "cts/analysis_result.txt"));
        assertTrue(report, report.contains("test_result.xml: passed 2, failed 1"));
    }

    @Test
    public void finishesWithoutTheStandIns() throws Exception {
        // Without layOut, PATH is unset: the dbs are still counted, but no analysis runs.
        logs();
        String report = run("-d", "logs", "-w", "true");
        assertTrue(report, report.contains("Find 3 aee db/decoded-directory"));
        assertFalse(report, report.contains("powered by"));
    }

    @Test
    public void offlineSstLinkStartsTheDispatcher() throws Exception {
        // db.02.dbg.DEC comes from the copied logs, not from the zips built above.
        File db = new File(logs(), "aee_exp/db.02.dbg.DEC");
        layOut();
        // The shipped config is copied into the working directory, where the link handler reads
        // it.
        Runs.write(new File(tmp.getRoot(), "QAAT_CONFIG.xml"),
                Runs.read(Runs.SHIPPED_CONFIG));
        Runs.run(tmp.getRoot(), env, "com.mediatek.qaat.html.HtmlFunctionFactory",
                "qaat://OfflineSST:" + new File(tmp.getRoot(), "logs/main_log") + "&line=1&mtk_aee_db=" + db.getPath());
        // The report is written inside the db directory and is polled for, since the handler may
        // return before writing it.
        File result = Runs.waitFor(new File(db, "分析报告.txt"));
        assertTrue(Runs.read(result), Runs.read(result).contains("Exception: Exception Class: SWT"));
    }
}
