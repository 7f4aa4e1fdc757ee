/*
 * Stand-in for CtsAnalyzer.jar, the CTS result analyzer, an outside program.
 * "java -jar CtsAnalyzer.jar -d <log folder> [-e ...]" (the folder may come in quotes) summarises
 * every test_result.xml under the folder, the counts of passed and failed tests and the failed
 * tests, into cts_test_analysis_overview.txt in that folder.
 *
 * stubs/aee/layout.sh builds it into the jar where QAAT looks for it.
 */
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CtsAnalyzer {
    public static void main(String[] args) throws Exception {
        File dir = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-d")) {
                dir = new File(args[i + 1].replace("\"", ""));
            }
        }
        List<Path> results;
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            results = files.filter(p -> p.getFileName().toString().equals("test_result.xml")).sorted().collect(Collectors.toList());
        }
        try (PrintStream out = new PrintStream(new File(dir, "cts_test_analysis_overview.txt"), "UTF-8")) {
            out.println("CTS test analysis overview: " + results.size() + " test_result.xml");
            for (Path result : results) {
                NodeList tests = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(result.toFile())
                        .getElementsByTagName("Test");
                int passed = 0;
                List<String> failed = new ArrayList<>();
                for (int i = 0; i < tests.getLength(); i++) {
                    Element test = (Element) tests.item(i);
                    if ("pass".equals(test.getAttribute("result"))) {
                        passed++;
                    } else if ("fail".equals(test.getAttribute("result"))) {
                        Element testCase = (Element) test.getParentNode();
                        Element module = (Element) testCase.getParentNode();
                        failed.add(module.getAttribute("name") + " " + testCase.getAttribute("name") + "#" + test.getAttribute("name"));
                    }
                }
                out.println(result + ": passed " + passed + ", failed " + failed.size());
                for (String test : failed) {
                    out.println("  FAIL " + test);
                }
            }
        }
    }
}
