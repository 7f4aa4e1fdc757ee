package com.mediatek.qaat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HTML result package (result UI type 2) and the qaat:// link handler, with the editor
 * stand-in of stubs/log-editor as the configured Notepad++.
 */
public class HtmlResultTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both replacements need the exact text <result-ui type="1"/> and path="" in the shipped
     * config. If either is missing, replace changes nothing and the tests run against the
     * unchanged config.
     */
    private void config() throws Exception {
        String editor = new File("stubs/log-editor/notepad-stub").getAbsolutePath();
        String config = Runs.read(Runs.SHIPPED_CONFIG)
                .replace("<result-ui type=\"1\"/>", "<result-ui type=\"2\"/>")
                .replace("path=\"\"", "path=\"" + editor + "\"");
        Runs.write(new File(tmp.getRoot(), "QAAT_CONFIG.xml"), config);
    }

    @Test
    public void writesTheResultPackage() throws Exception {
        config();
        Runs.copyLogs("android", new File(tmp.getRoot(), "logs"));
        // -o names the data file result.xml. No text report is written, and index.html refers to
        // analysis_result_data.xml.
        Runs.main(tmp.getRoot(), "-d", "logs", "-o", "result.xml");
        assertFalse(new File(tmp.getRoot(), "analysis_result.txt").exists());
        assertTrue(Runs.read(new File(tmp.getRoot(), "index.html")).contains("analysis_result_data.xml"));
        assertTrue(new File(tmp.getRoot(), "QAAT-Result/qaat.css").isFile());
        String data = Runs.read(new File(tmp.getRoot(), "result.xml"));
        assertTrue(data, data.contains("<result-summary>After QAAT[00.75] analysis:"));
        // HTML markup inside the data is stored escaped as entities.
        assertTrue(data, data.contains("&lt;QAAT_HTML_span style=\"background-color: yellow\"&gt;/data/anr&lt;/QAAT_HTML_span&gt;"));
        // (?s) lets the dot match line breaks, so matches can cover the whole multi-line document.
        assertTrue(data, data.matches("(?s).*<critical-issue [^>]*name=\"System Server Crash-1\".*"));
        assertTrue(data, data.matches("(?s).*<common-issue [^>]*log-file=\"[^\"]*main_log\"[^>]*start-row=\"1\"[^>]*type=\"ANR\".*"));
    }

    @Test
    public void opensTheLinkedLogAtItsRow() throws Exception {
        config();
        File log = Runs.write(new File(tmp.getRoot(), "logs/main_log"), "first", "second", "third");
        // The link is the file path followed by &line=2. The editor script logs path:line: text
        // for the line it is shown.
        String out = Runs.run(tmp.getRoot(), "com.mediatek.qaat.html.HtmlFunctionFactory",
                "qaat://LogLink:" + log.getPath() + "&line=2");
        File shown = Runs.waitFor(new File(tmp.getRoot(), "editor-stub.log"));
        // Exact equality: row 2 is "second", and the line ends in a single LF.
        assertTrue(out, Runs.read(shown).equals(log.getPath() + ":2: second\n"));
    }

    @Test
    public void opensNothingForABadLink() throws Exception {
        config();
        String out = Runs.run(tmp.getRoot(), "com.mediatek.qaat.html.HtmlFunctionFactory",
                "qaat://LogLink:" + new File(tmp.getRoot(), "missing").getPath() + "&line=2");
        // A link to a missing file reports "Can not found file:". A link without &line reports
        // "Can not find line arguments".
        assertTrue(out, out.contains("Can not found file:"));
        out = Runs.run(tmp.getRoot(), "com.mediatek.qaat.html.HtmlFunctionFactory", "qaat://LogLink:/x");
        assertTrue(out, out.contains("Can not find line arguments"));
        // The one-second pause gives a wrongly launched editor time to write its log before the
        // check. A launch slower than that would go unnoticed.
        Thread.sleep(1000);
        assertFalse(new File(tmp.getRoot(), "editor-stub.log").exists());
    }
}
