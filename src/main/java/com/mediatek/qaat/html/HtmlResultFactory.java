/*
 * Builds the HTML result package next to the analysed logs. It copies a bundled index.html and the
 * QAAT-Result resource folder into the log parent directory, then writes the analysis as an XML
 * data file. One shared instance is created by the first getInstance call, and later calls return
 * it and ignore their arguments. createResultPackage copies resources either from the jar or from
 * the class folder, depending on how the class was loaded. It then builds a DOM tree holding a
 * summary text and four issue groups and serialises it as indented UTF-8. A copy failure stops it
 * before any XML is written.
 */
package com.mediatek.qaat.html;

import com.mediatek.qaat.Logger;
import com.mediatek.qaat.RunArgs;
import com.mediatek.qaat.LogAnalysisReport;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HtmlResultFactory {
    /**
     * Shared instance; created and read only inside the synchronized getInstance.
     */
    private static HtmlResultFactory instance;

    private LogAnalysisReport analysis;

    /**
     * Supplies the log locations and the output file name, used both for the resource copy and for
     * the XML target.
     */
    private RunArgs paths;

    private HtmlResultFactory(LogAnalysisReport analysis, RunArgs paths) {
        super();
        this.analysis = analysis;
        this.paths = paths;
    }

    /**
     * Lazy creation under the class lock. The report and paths of the first call are kept, so a
     * later call with a different report still gets the first one.
     */
    public synchronized static HtmlResultFactory getInstance(LogAnalysisReport analysis,
            RunArgs paths) {
        if (instance == null) {
            instance = new HtmlResultFactory(analysis, paths);
        }
        return instance;
    }

    public final void createResultPackage() {
        /* 
         * First #1, Create Resource part by Copying resources.
         * First #2, Build analysis data
         * 
         * */
        // Step1. Create HTML viewer package
        try {
            // index.html is looked up relative to this class's package and written into the log
            // parent directory, replacing any existing file. copyStream closes both streams.
            InputStream is = getClass().getResourceAsStream("index.html");
            File output = paths.getLogParentDir();
            FileOutputStream fos = new FileOutputStream(new File(output, "index.html"));
            copyStream(is, fos);

            File dirTarget = new File(output, "QAAT-Result");
            // A jar connection means the resources are packed, so the matching entries are
            // extracted. Otherwise the folder is copied from disk.
            URL url = getClass().getResource("QAAT-Result");
            URLConnection conn = url.openConnection();
            if (conn instanceof JarURLConnection) { // running in jar package
                copyJarEntries(dirTarget, (JarURLConnection) conn);
            } else { // running in debug
                // Resolves the package directory on disk, which only works when classes are loaded
                // from plain folders.
                File resourceDir = new File(getClass().getResource(".").getPath(), "QAAT-Result");
                copyDirectory(resourceDir, dirTarget);
            }
        } catch (Exception e) {
            // Any failure while copying resources ends the method here. Files copied so far
            // remain, but no data file is written.
            Logger.logE("HtmlResultFactory",
                    "Create Html Result Pacakge Error:" + e.getMessage());
            e.printStackTrace();
            return;
        }

        // Step2. Create data XML
        try {
            // Step2.1 Create Gen info
            DocumentBuilderFactory docbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docb = docbf.newDocumentBuilder();
            Document doc = docb.newDocument();
            // Root element with a format version attribute; children appear in the output in the
            // order they are appended below.
            Element root = doc.createElement("analysis_result");
            root.setAttribute("version", "1.0");
            doc.appendChild(root);

            appendElement(root, "QAAT-version", null, "00.75");

            Element logInfo = doc.createElement("log-infomation");
            root.appendChild(logInfo);
            appendElement(logInfo, "log-path", null, paths.getLogDirPath());
            // Version details are optional; without them log-infomation holds only log-path.
            if (analysis.getVersion() != null) {
                appendElement(logInfo, "log-platform", null, analysis.getVersion().getAndroidVersion());
                appendElement(logInfo, "log-mediatek-version", null, analysis.getVersion().getPlatformVersion());
                appendElement(logInfo, "log-build-type", null, analysis.getVersion().getBuildType());
                appendElement(logInfo, "log-modem-version", null, analysis.getVersion()
                        .getModemVersion());
            }

            // Step2.2 Create Summary
            StringBuilder result = new StringBuilder();
            // The summary joins the report sections in a fixed order, and each builder supplies
            // its own text.
            result.append("After QAAT[00.75] analysis:"
                    + paths.getLogDirPath()).append("\r\n");
            result.append(analysis.buildVersionHeader());
            result.append(analysis.buildIssueSummary());
            result.append(analysis.buildSymbolTips());
            result.append(analysis.buildSurfaceFlingerTips());
            result.append(analysis.buildServerThreadTips());
            result.append(analysis.buildFdLeakTips());
            result.append(analysis.buildFileList());
            result.append(analysis.buildNoIssueAdvice());
            // Delete \r for HTML script
            String summaryText = result.toString().replace("\r", "");

            // Because carriage returns were stripped above, the summary keeps only '\n' breaks;
            // e.g. 'a\r\nb' becomes 'a\nb'.
            appendElement(root, "result-summary", null, summaryText);

            // Step2.3 Append Critical issues
            Element criticalIssue = doc.createElement("critical-issues");
            root.appendChild(criticalIssue);
            // Each group's wrapper element is added even when its map is empty, so all four
            // wrappers appear in the output in this order.
            appendIssues(analysis.getCriticalIssues(), "critical-issue", criticalIssue);

            // Step2.4 Append Common Issues
            Element commonIssue = doc.createElement("common-issues");
            root.appendChild(commonIssue);
            appendIssues(analysis.getCommonIssues(), "common-issue", commonIssue);

            // Step2.4 Append Special Warnings
            Element specialIssue = doc.createElement("special-warnings");
            root.appendChild(specialIssue);
            appendIssues(analysis.getSpecialIssues(), "special-warning", specialIssue);

            // Step2.5 Append Team Features
            Element teamFeature = doc.createElement("team-features");
            root.appendChild(teamFeature);
            appendIssues(analysis.getTeamIssues(), "team-feature", teamFeature);

            // Step 3. Output
            TransformerFactory tff = TransformerFactory.newInstance();
            try {
                Transformer tf = tff.newTransformer();
                tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                tf.setOutputProperty(OutputKeys.INDENT, "yes");
                // Setting the node to the root element makes the root and its subtree what gets
                // serialised.
                javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(
                        doc);
                source.setNode(root);
                StreamResult sfp = new StreamResult();

                // If the log directory exists, or failing that the log file, the output file name
                // is resolved against that path's parent. Otherwise it is resolved against the
                // working directory. E.g. log dir '/d/logs' and output file 'r.xml' give
                // '/d/r.xml'.
                File output = null;
                if (paths.getLogDir() != null) {
                    output = new File(paths.getLogDir());
                } else if (paths.getLogFileName() != null) {
                    output = new File(paths.getLogFileName());
                }
                File targetFile;
                if (output != null && output.exists()) {
                    targetFile = new File(output.getParentFile(), paths.getOutputFile());
                } else {
                    targetFile = new File(paths.getOutputFile());
                }

                // Missing parent folders are created first, so the FileOutputStream can open the
                // target.
                if (!targetFile.getAbsoluteFile().getParentFile().exists()) {
                    targetFile.getAbsoluteFile().getParentFile().mkdirs();
                }

                // try-with-resources closes the file even if the transform throws.
                try (FileOutputStream out = new FileOutputStream(targetFile)) {
                    sfp.setOutputStream(out);
                    tf.transform(source, sfp);
                }
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Logger.logE("HtmlResultFactory", "Create Html Result  DataError: " + e.getMessage());
            e.printStackTrace();
            return;
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 or 0, then closes both streams, so callers
     * must not reuse them. Returns the byte count; e.g. 10000 bytes take reads of 4096, 4096 and
     * 1808.
     */
    private static long copyStream(InputStream instr, OutputStream ostr) throws IOException {
        long count = 0;
        int bytesToRead = 4096;
        byte[] buffer = new byte[bytesToRead];

        int bytesRead;
        while ((bytesRead = instr.read(buffer)) > 0) {
            ostr.write(buffer, 0, bytesRead);
            count += bytesRead;
        }
        instr.close();
        ostr.close();
        return count;
    }

    /**
     * Copies a directory tree depth-first without recursion, using two stacks. The source and
     * target directories at the same stack position belong together, so they are always pushed and
     * popped as a pair. Files are copied at once; subdirectories are queued and created when
     * popped.
     */
    private static void copyDirectory(File oldDir, File newDir) throws IOException {
        Stack<File> sOldDir = new Stack<File>();
        Stack<File> sNewDir = new Stack<File>();

        sOldDir.push(oldDir);
        sNewDir.push(newDir);

        while (!sOldDir.isEmpty()) {
            File currentOldDir = sOldDir.pop();
            File currentNewDir = sNewDir.pop();

            // A source that is not a directory, including the first one, is skipped without error,
            // so a missing resource folder copies nothing.
            if (!currentOldDir.isDirectory()) {
                continue;
            }
            if (!currentOldDir.exists()) {
                continue;
            }

            // create new dir if not exist
            if (!currentNewDir.exists()) {
                // mkdir is enough for nested folders because each parent is created before any of
                // its children is popped.
                currentNewDir.mkdir();
            }

            // copy directory
            for (File file : currentOldDir.listFiles()) {
                // Existing target files with the same name are overwritten.
                if (file.isFile()) { // copy all file
                    FileInputStream fis;
                    fis = new FileInputStream(file);
                    FileOutputStream fos = new FileOutputStream(new File(currentNewDir, file.getName()));
                    copyStream(fis, fos);
                } else {
                    File newFile = new File(currentNewDir, file.getName());
                    sOldDir.push(file);
                    sNewDir.push(newFile);
                }
            }
        }
    }

    /**
     * Extracts each jar entry whose name starts with the resource's entry name and strips that
     * prefix, so paths end up relative to output. E.g. prefix 'x/QAAT-Result' and entry
     * 'x/QAAT-Result/js/a.js' give output/js/a.js. A directory entry is created only if absent,
     * and a failed mkdir stops extraction with false.
     */
    private static boolean copyJarEntries(File output, JarURLConnection jarConn) throws IOException {
        JarFile jar;

        jar = jarConn.getJarFile();
        for (Enumeration e = jar.entries(); e.hasMoreElements();) {
            JarEntry entry = (JarEntry) e.nextElement();
            // The name is compared as a plain string prefix, entry by entry, in the order the jar
            // lists its entries.
            if (entry.getName().startsWith(jarConn.getEntryName())) {
                String fileName = entry.getName().substring(jarConn.getEntryName().length());
                File f = new File(output, fileName);
                if (!entry.isDirectory()) {
                    InputStream ein = jar.getInputStream(entry);
                    OutputStream eout = new FileOutputStream(f);
                    copyStream(ein, eout);
                    ein.close();
                    eout.close();
                } else {
                    if (!f.exists()) {
                        boolean success = f.mkdir();
                        if (!success)
                            return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Creates the child in the parent's own document and appends it last. A null value leaves it
     * empty, and a null name adds no name attribute. E.g. (logInfo, 'log-path', null, '/d/logs')
     * adds <log-path>/d/logs</log-path>.
     */
    private static Element appendElement(Element parent, String tag, String name, String value) {
        Element newElement = parent.getOwnerDocument().createElement(tag);
        if (value != null) {
            newElement.setTextContent(value);
        }
        if (name != null) {
            newElement.setAttribute("name", name);
        }
        parent.appendChild(newElement);

        return newElement;
    }

    /**
     * Writes one issue as an element. Its text is the issue's toString with carriage returns
     * removed. Its attributes carry the log file, start row, time, pid, process, type and database
     * location.
     */
    private Element appendLogEntry(Element parent, IssueReport log, String tagname, String name) {
        // Attributions
        Element result = null;
        String content;
        content = log.toString();
        // Delete \r for HTML script
        content = content.replace("\r", "");

        appendElement(parent, tagname, name, content);
        // appendElement appended the new element last, so getLastChild returns it.
        result = (Element) parent.getLastChild();

        String text;
        if (log.getLogFile() != null) {
            text = LogUtils.toDisplayString(log.getLogFile());
            result.setAttribute("log-file", text);
        } else {
            result.setAttribute("log-file", null);
        }

        // The start row is stored as decimal text, e.g. 42 becomes '42'.
        text = String.valueOf(log.getStartRow());
        result.setAttribute("start-row", text);
        result.setAttribute("time", log.getTime());
        result.setAttribute("pid", log.getPid());
        result.setAttribute("process", log.getProcess());
        result.setAttribute("type", log.getType());
        try {
            if (log.getReport() != null) {
                // If the report file exists, the database path is its canonical path plus '.DEC'.
                // Otherwise the report's decode directory is used as an absolute path. If the
                // canonical path cannot be read, the error is printed and the element keeps only
                // the attributes already set.
                if (log.getReport().getFile() != null && log.getReport().getFile().exists()) {
                    result.setAttribute("aee-db",
                            log.getReport().getFile().getCanonicalPath() + ".DEC");
                } else {
                    result.setAttribute("aee-db", log.getReport().getDecDir().getAbsolutePath());
                }

            } else {
                result.setAttribute("aee-db", null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Walks each key's list in the map's iteration order and numbers its entries from 1. Each name
     * is the issue's own type plus the index; e.g. two issues of type 'JE' are named 'JE-1' and
     * 'JE-2', and the count restarts at 1 for the next key.
     */
    private void appendIssues(Map<String, List<IssueReport>> logs, String tagName, Element parent) {
        if (!logs.isEmpty()) {
            Iterator<String> types = logs.keySet().iterator();
            while (types.hasNext()) {
                String type = types.next();
                List<IssueReport> ts = logs.get(type);
                int i = 0;
                for (IssueReport issue : ts) {
                    i++;
                    appendLogEntry(parent, issue, tagName, issue.getType() + "-" + i);
                }
            }
        }
    }
}
