/*
 * Runs an external dispatcher program on a log entry's decoded directory when that directory holds
 * one of four dump files, and collects the program's text report. matches finds the executable
 * under the APPDATA folder and stores the entry, its directory and the extra arguments. isReady
 * checks for a readable dump file, process starts the dispatcher, and getName waits for it, polls
 * for the report file and returns its text. All state lives in instance fields set by matches and
 * process, so matches must run first.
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

public final class OfflineSstPlugin implements Analyzer {
    private LogEntry db;
    private String dbPath;
    private Process process;
    private String extraArgs;
    private String dispatcherPath;


    @Override
    public final boolean matches(LogEntry db, String args) {
        String applicationData = System.getenv("APPDATA");
        applicationData = applicationData + "\\SpOfflineDebugSuite\\Dispatcher.exe";
        
        File m = new File(applicationData);        
        // An unset APPDATA is concatenated as the text "null", so the path points into a "null"
        // folder. The dispatcher counts as found only if that path exists and is executable;
        // otherwise matches returns false.
        dispatcherPath = (m.exists() && m.canExecute()) ? applicationData : null;

        this.db = db;
        this.extraArgs = args;
        // dbPath is set only for an existing directory. Otherwise, on a fresh instance, isReady
        // and isComplete both return false.
        if ((db.getDecDir() != null) && (db.getDecDir().isDirectory())) {
            dbPath = db.getDecDir().getAbsolutePath();
        }
        
        return (dispatcherPath != null);
    }

    @Override
    public final boolean isReady() {
        if (dbPath == null) {
            return false;
        }

        // The empty branch means the entry passes when any one of the four dump files is readable
        // in dbPath. With none of them, the entry is not ready.
        if(LogUtils.isReadableFile(dbPath, "SYS_MINI_RDUMP") 
           || LogUtils.isReadableFile(dbPath, "SYS_MINI_DUMP")
           || LogUtils.isReadableFile(dbPath, "SYS_COREDUMP")
           || LogUtils.isReadableFile(dbPath, "PROCESS_COREDUMP")
           ){            
        }else{
            return false;
        }
        
        return true;
    }

    @Override
    public final boolean isComplete() {
        if (dbPath == null)
            return false;
        if (process == null)
            return false;

        // This is the same dump-file test as isReady, applied after a child has been started. It
        // does not wait for the child to exit.
        if(LogUtils.isReadableFile(dbPath, "SYS_MINI_RDUMP") 
                || LogUtils.isReadableFile(dbPath, "SYS_MINI_DUMP")
                || LogUtils.isReadableFile(dbPath, "SYS_COREDUMP")
                || LogUtils.isReadableFile(dbPath, "PROCESS_COREDUMP")
                ){            
        }else{
            return false;
        }
       
        return true;
    }
    
    // Polls for the report file, 30 times with 100 ms pauses.
    private boolean waitForResult(int timeout) {    
        int i = 0;
        
        // Up to 30 checks 100 ms apart, about 3 seconds in all, for the report file the dispatcher
        // writes into dbPath.
        for(i = 0; i<30;i++){                
            if(LogUtils.isReadableFile(dbPath, "分析报告.txt")){
                break;
            }
            
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
              
        // True only when the loop broke early on finding the file.
        return i < 30;
    }

    @Override
    public final String getName() {
        StringBuilder buffer = new StringBuilder();

        if (isComplete() && (process != null)) {
            
            try{
                // Blocks with no time limit until the dispatcher exits. An interrupt or any other
                // error is logged, and the file poll still runs.
                process.waitFor();
            }catch(Exception e){
                Logger.logE("OfflineSSTPlugin", "Wait implement process error with:" + e.getMessage());
            }
        }
        
        // Collect results
       if( waitForResult(3000)){
           
           
           buffer.append("*************************************** KE/NE DB analysis powered by SpOfflineDebugSuite *******************************\r\n");

          File out = new File(dbPath,"分析报告.txt");
          // No charset is given, so the report is decoded with the platform default charset. The
          // first line is read and dropped, then every remaining line is copied with CRLF endings
          // and no line limit, and a blank line closes the section.
          try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(out)))) {
              String line = null;

              line = br.readLine();
              while ((line = br.readLine())!=null) {       
                  buffer.append(line).append("\r\n");
              }
              
              buffer.append("\r\n");
          }catch(Exception e){
              Logger.logE("OfflineSSTPlugin", "Get Result Fail:" + e.getMessage());
          }
        }else{
           // A missing report destroys a started child, and if no child was started only a log
           // line is written. In both cases the banner is not added and the result is empty.
           if (process != null) {
               process.destroy();
           }else{
               Logger.logE("OfflineSSTPlugin", "process can not run.");
           }
       }
        
        return buffer.toString();
    }

    @Override
    public final LogEntry getEntry() {
        return db;
    }

    @Override
    public final void process() {
        Logger.logI("OfflineSSTPlugin", "Start OfflineSST with db:" + dbPath);

        try {
            // The command is the dispatcher path, -ext with the fixed value 11323, then the
            // directory. When extraArgs is non-null, -e and each whitespace-separated token
            // follow, so "a b" adds -e a b.
            List<String> command = new ArrayList<String>();
            command.add(dispatcherPath);
            command.add("-ext");
            command.add("11323");
            command.add(dbPath);
            if (extraArgs != null) {
                command.add("-e");
                StringTokenizer st = new StringTokenizer(extraArgs);
                while (st.hasMoreTokens()) {
                    command.add(st.nextToken());
                }
            }
            process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));

            if (process == null)
                return;

            // The child's output pipes are closed unread, so only the report file carries its
            // result back.
            process.getInputStream().close();
            process.getErrorStream().close();

        } catch (Exception e) {
            // Any launch failure is only logged. process then stays as it was, null on a fresh
            // instance, and isComplete returns false.
            Logger.logE("OfflineSSTPlugin", "OfflineSST Error:" + e.getMessage());
        }
    }
}
