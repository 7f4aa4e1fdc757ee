/*
 * Stand-in for QAATAnalysisAssist.jar (AST), the SWT/ANR db analyzer, an outside program.
 * "java -jar QAATAnalysisAssist.jar -t swt|anr -d <decoded db folder> -o <result file> [-e ...]"
 * writes the result from the folder's exception file __exp_main.txt: a title line, the exception
 * and its first lines, then the "下一步分析方向建议" (next steps) header, a blank line and the
 * full exception text.
 *
 * stubs/aee/layout.sh builds it into the jar where QAAT looks for it.
 */
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class AstAnalyzer {
    public static void main(String[] args) throws Exception {
        String type = null;
        File dir = null;
        File out = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-t")) {
                type = args[i + 1];
            } else if (args[i].equals("-d")) {
                dir = new File(args[i + 1]);
            } else if (args[i].equals("-o")) {
                out = new File(args[i + 1]);
            }
        }
        List<String> exp = Files.readAllLines(new File(dir, "__exp_main.txt").toPath(), StandardCharsets.UTF_8);
        try (PrintStream ps = new PrintStream(out, "UTF-8")) {
            ps.println("AST " + type.toUpperCase() + " analysis of " + dir.getPath());
            ps.println("Exception: " + (exp.isEmpty() ? "" : exp.get(0)));
            for (int i = 1; i < exp.size() && i <= 5; i++) {
                ps.println("  " + exp.get(i));
            }
            ps.println("下一步分析方向建议:");
            ps.println();
            for (String line : exp) {
                ps.println(line);
            }
        }
    }
}
