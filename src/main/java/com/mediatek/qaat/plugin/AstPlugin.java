/*
 * Runs an external analysis jar on an SWT or ANR log entry and turns its text output into a report
 * string. matches must come first: it looks for the jar at a fixed path, stores the entry and the
 * extra arguments, and records the entry's decoded directory. isReady checks that directory and
 * the entry type. process launches the jar as a child Java process that writes into that
 * directory. getName waits for the child, polls for the output file and copies part of it into the
 * returned text.
 */
package com.mediatek.qaat.plugin;

import com.mediatek.qaat.Analyzer;
import com.mediatek.qaat.LogEntry;
import com.mediatek.qaat.LogUtils;
import com.mediatek.qaat.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class AstPlugin implements Analyzer {
    /**
     * db, dbPath and extraArgs are filled by matches, and a later matches call replaces them.
     * process holds the child started by process() and is null before that.
     */
    private LogEntry db;
    private String dbPath;
    private Process process;
    private String extraArgs;
    private String analyzerPath;


    @Override
    public final boolean matches(LogEntry db, String args) {
        String EXTRA_PATH = "C:\\ast\\QAATAnalysisAssist.jar";
        File m = new File(EXTRA_PATH);
        // The jar counts as found only when it both exists and is executable. Otherwise
        // analyzerPath is null and matches returns false.
        analyzerPath = (m.exists() && m.canExecute()) ? EXTRA_PATH : null;

        this.extraArgs = args;
        this.db = db;
        // dbPath is set only for an existing directory. Otherwise it keeps its earlier value,
        // which is null on a fresh instance, and isReady then returns false. The return value of
        // matches does not depend on dbPath.
        if ((db.getDecDir() != null) && (db.getDecDir().isDirectory())) {
            dbPath = db.getDecDir().getAbsolutePath();
        }
        
        return (analyzerPath != null);
    }

    @Override
    public final boolean isReady() {
        if (dbPath == null) {
            return false;
        }

        // Only a type of exactly "SWT" or "ANR" is accepted. The comparison is case-sensitive, and
        // a null type simply fails because the literal is the receiver.
        if (!("SWT".equals(db.getType()) || "ANR".equals(db.getType()))) {
            return false;
        }
        return true;
    }

    @Override
    public final void process() {
        Logger.logI("ASTPlugin", "Start AST with db:" + dbPath);
        File out;
        try {
            // The jar writes its result into the entry's own directory under a fixed name, the
            // same name that waitForResult and getName look for.
            out = new File(dbPath,"anr_swt_analysis_result.txt");

            if ("SWT".equals(db.getType())) { // SWT
                process = Runtime.getRuntime().exec(buildCommand("swt", out.getAbsolutePath()));
            } else if ("ANR".equals(db.getType())) { // ANR
                process = Runtime.getRuntime().exec(buildCommand("anr", out.getAbsolutePath()));

            } else {
                Logger.logE("ASTPlugin", "this aee db can not be analysis.");
            }

            // On a fresh instance, process is still null here when the type was neither SWT nor
            // ANR, so nothing more is done.
            if (process == null) {
                return;
            }

            // Both output pipes of the child are closed unread, so its console output is dropped.
            // The result comes back only through the output file.
            process.getInputStream().close();
            process.getErrorStream().close();

        } catch (Exception e) {
            Logger.logE("ASTPlugin", "AST Error:" + e.getMessage());
        }
    }

    private String[] buildCommand(String type, String outPath) {
        // For type "swt" with extraArgs "-v fast", the command is java -jar <jar> -t swt -d
        // <dbPath> -o <outPath> -e -v fast. StringTokenizer splits on whitespace only, so quotes
        // are not honoured, and an empty extraArgs still adds a lone -e.
        List<String> command = new ArrayList<String>();
        command.add("java");
        command.add("-jar");
        command.add(analyzerPath);
        command.add("-t");
        command.add(type);
        command.add("-d");
        command.add(dbPath);
        command.add("-o");
        command.add(outPath);
        if (extraArgs != null) {
            command.add("-e");
            StringTokenizer st = new StringTokenizer(extraArgs);
            while (st.hasMoreTokens()) {
                command.add(st.nextToken());
            }
        }
        return command.toArray(new String[command.size()]);
    }

    @Override
    public final boolean isComplete() {
        // Complete means the child was started and the entry still passes isReady. It does not
        // mean the child has exited.
        if (process == null) {
            return false;
        }

        return isReady();
    }


    
    // Polls for the result file, 30 times with 100 ms pauses.
    private boolean waitForResult(int timeout) {    
        int i = 0;
        
        // At most 30 checks with 100 ms sleeps, about 3 seconds in all. An interrupted sleep
        // prints its stack trace and the loop continues.
        for(i = 0; i<30;i++){                
            if(LogUtils.isReadableFile(dbPath, "anr_swt_analysis_result.txt")){
                break;
            }
            
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
              
        // A break leaves i below 30, so true means the file was seen. Using up every check leaves
        // i at 30 and gives false.
        return i < 30;
    }
    
    
    @Override
    public final String getName() {
        StringBuilder buffer = new StringBuilder();

        // waitFor blocks with no time limit until the child exits, so the file poll below starts
        // only after the jar is done.
        if (isComplete() && (process != null)) {
            
            try{
                process.waitFor();
            }catch(Exception e){
                Logger.logE("ASTPlugin", "Wait implement process error with:" + e.getMessage());
            }
        }
       
        // When the file appears, a banner line for the entry type leads the text. When it does
        // not, the child is destroyed and an empty string is returned.
        if( waitForResult(3000)){
            if ("SWT".equals(db.getType())) {
                buffer.append("*************************** SWT DB analysis powered by AST(developed by SF3/Jordan Lee)*******************************\r\n");
            }
            else if("ANR".equals(db.getType())) {
                buffer.append("*************************** ANR DB analysis powered by AST(developed by SF3/Jordan Lee)*******************************\r\n");
            }
            
           File out = new File(dbPath,"anr_swt_analysis_result.txt");
           // The readLine before the loop drops the file's first line. After that, at most 30
           // lines are copied: i counts each line, and the 31st stops the loop. Once a line
           // containing the marker text appears, the first blank line after it ends the copy, and
           // the marker line itself is kept.
           try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(out),"UTF-8"))) {
               String line = null;
               line = br.readLine();
               int i=0;
               boolean bMatchNextLine = false;
               while ((line = br.readLine())!=null) {
                   i++;
                   if(i>30) break;            
                   if(line.contains("下一步分析方向建议")){
                       bMatchNextLine = true;
                   }
                   if(bMatchNextLine && line.trim().isEmpty())    break;
                   buffer.append(line).append("\r\n");
               }

               // The link line is added only when reading succeeds. An exception skips it and
               // keeps whatever lines were already copied.
               buffer.append("Result Link: "+LogUtils.toDisplayString(out.getAbsolutePath())).append("\r\n\r\n");
           }catch(Exception e){
               Logger.logE("ASTPlugin", "Get Result Fail:" + e.getMessage());
           }                        
        }else{
            Logger.logE("ASTPlugin", "can not wait the analysis result.");
            if (process != null) {
                process.destroy();
            }
        }  

        return buffer.toString();
    }


    @Override
    public final LogEntry getEntry() {
        return db;
    }

}
