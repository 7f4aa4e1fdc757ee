/*
 * Drives ConfigFeatureManager in a child JVM through this class's own main. Each run loads the
 * QAAT_CONFIG.xml of its working directory and applies the changes given, and the next run sees
 * only what was saved. main prints the loadConfig result and each change call's result. It then
 * prints each scanner feature's id, enabled flag, dependencies and dependents, then the result UI
 * and editor settings. Tests compare those lines and the saved XML, and one checks that the
 * command line follows the saved result UI type.
 */
package com.mediatek.qaat.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mediatek.qaat.Runs;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConfigFeatureManager as the config window and the command line call it, each run in its own
 * JVM in a working directory, as the programs run.
 */
public class ConfigFeatureManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads the working directory's config, makes the window's calls given as arguments
     * ("feature TYPE ID true|false", "ui TYPE", "editor NAME PATH"), builds the analysis rows as the
     * window does, then prints the state.
     */
    public static void main(String[] args) throws Exception {
        // The singleton lives only in this child JVM, so every test run starts from the file.
        ConfigFeatureManager m = ConfigFeatureManager.getInstance();
        System.out.println("loaded=" + m.loadConfig());
        // "ui" takes one value and the other commands take two, so the index steps by 2 or 3; any
        // word other than feature or ui is handled as editor.
        for (int i = 0; i < args.length; i += args[i].equals("ui") ? 2 : 3) {
            if (args[i].equals("feature")) {
                // The feature argument is TYPE:ID; "1:5" gives type 1 and id 5.
                String[] f = args[i + 1].split(":");
                System.out.println(m.setFeatureEnabled(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Boolean.parseBoolean(args[i + 2])));
            } else if (args[i].equals("ui")) {
                System.out.println(m.setResultUiType(Integer.parseInt(args[i + 1])));
            } else {
                System.out.println(m.setLogEditorTool(args[i + 1], args[i + 2]));
            }
        }
        for (Feature f : m.getAnalysisFeatures()) {
            // The rows are thrown away; building them only makes main end with an exception if row
            // building fails.
            new FeatureItem(2, f, null);
        }
        for (Feature f : m.getScannerFeatures()) {
            StringBuilder sb = new StringBuilder("feature " + f.getId() + " " + f.isEnabled() + " on");
            for (Feature d : f.getDependencies()) {
                sb.append(" ").append(d.getId());
            }
            sb.append(" by");
            for (Feature d : f.getDependents()) {
                sb.append(" ").append(d.getId());
            }
            System.out.println(sb);
        }
        // Printed last, so this line shows main got through every earlier step.
        System.out.println("ui=" + m.getConfigStore().getResultUiType() + " html=" + m.isHtmlResultUi()
                + " tool=" + m.getConfigStore().getTool() + " path=" + m.getConfigStore().getToolPath());
    }

    private String manager(String... args) throws Exception {
        // Runs this class's main with tmp as the working directory, where the config file is
        // looked up.
        return Runs.run(tmp.getRoot(), "com.mediatek.qaat.config.ConfigFeatureManagerTest", args);
    }

    private static String shipped() throws Exception {
        return Runs.read(Runs.SHIPPED_CONFIG);
    }

    @Test
    public void savesEachChangeAndTheProgramsReadItBack() throws Exception {
        Runs.write(new File(tmp.getRoot(), "QAAT_CONFIG.xml"), shipped());
        String editor = new File("stubs/log-editor/notepad-stub").getAbsolutePath();
        String out = manager("feature", "1:1", "false", "ui", "2", "editor", "UltraEdit", editor);
        // Loading succeeded and each of the three change calls printed true.
        assertTrue(out, out.contains("loaded=true\ntrue\ntrue\ntrue\n"));
        String saved = Runs.read(new File(tmp.getRoot(), "QAAT_CONFIG.xml"));
        assertTrue(saved, saved.contains("<result-ui type=\"2\"/>"));
        assertTrue(saved, saved.contains("<log-editor path=\"" + editor + "\" tool=\"UltraEdit\"/>"));

        out = manager();
        // A fresh JVM that changes nothing still sees feature 1 disabled, so the change was read
        // back from the saved file.
        assertTrue(out, out.contains("feature 1 false on by\n"));
        assertTrue(out, out.contains("ui=2 html=true tool=UltraEdit path=" + editor));

        Runs.write(new File(tmp.getRoot(), "logs/main_log"),
                "01-02 10:00:01.200  1234  1234 D StrictMode: StrictMode policy violation; ~duration=120 ms");
        Runs.main(tmp.getRoot(), "-d", "logs");
        // With result UI type 2 saved, the command line writes
        // QAAT-Result/analysis_result_data.xml and no analysis_result.txt.
        assertFalse(new File(tmp.getRoot(), "analysis_result.txt").exists());
        String data = Runs.read(new File(tmp.getRoot(), "QAAT-Result/analysis_result_data.xml"));
        assertTrue(data, data.contains("QAAT can not find issues from log."));
    }

    @Test
    public void linksDependenciesOfTheSameList() throws Exception {
        // Feature 2 depends on 4 and 5, and feature 4 on 5; the ids in dependsOn are separated by
        // spaces.
        Runs.write(new File(tmp.getRoot(), "QAAT_CONFIG.xml"), shipped()
                .replace("<feature id=\"2\" ", "<feature id=\"2\" dependsOn=\"4 5\" ")
                .replace("<feature id=\"4\" ", "<feature id=\"4\" dependsOn=\"5\" "));
        // Disabling feature 5 leaves features 2 and 4 enabled, as the printed state shows.
        manager("feature", "1:5", "false");
        String out = manager();
        assertTrue(out, out.contains("feature 2 true on 4 5 by\n"));
        assertTrue(out, out.contains("feature 4 true on 5 by 2\n"));
        // Dependents are the reverse links: 5 is needed by both 2 and 4.
        assertTrue(out, out.contains("feature 5 false on by 2 4\n"));
    }

    @Test
    public void buildsTheRowOfAnAnalysisFeatureOthersDependOn() throws Exception {
        // Feature 2 depends on feature 1 in the analysis list, which main turns into rows.
        Runs.write(new File(tmp.getRoot(), "QAAT_CONFIG.xml"), shipped().replace("<analysis-features/>",
                "<analysis-features><feature id=\"1\" name=\"A\" enabled=\"true\"/>"
                + "<feature id=\"2\" name=\"B\" enabled=\"true\" dependsOn=\"1\"/></analysis-features>"));
        String out = manager();
        // This line is printed only after row building, so finding it means no exception was
        // thrown; 1 is the value loaded from the unchanged config.
        assertTrue(out, out.contains("ui=1"));
    }
}
