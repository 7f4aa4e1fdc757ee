/*
 * Turns a custom-protocol link, passed as the first program argument, into the launch of an
 * external program. main loads the shared configuration, restores '#' characters, strips one
 * trailing slash and hands the URL to handleUrl. handleUrl accepts only the 'qaat' scheme and
 * dispatches on the command name before the first colon. LogLink opens a log file at a given line
 * in a text editor. OfflineSST waits for a decoded exception database directory to stop growing,
 * then starts a dispatcher program on it. Every failure is logged and the method returns; nothing
 * is reported back to the caller.
 */
package com.mediatek.qaat.html;

import com.mediatek.qaat.config.LogEditorConfig;
import com.mediatek.qaat.config.ConfigFeatureManager;
import com.mediatek.qaat.config.LogEditorTool;
import com.mediatek.qaat.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HtmlFunctionFactory {
    public static void main(String[] args) {
        HtmlFunctionFactory factory;
        String url;

        // With no argument the program does nothing and exits quietly.
        if (args != null && args.length > 0) {
            try {
                // A false result ends the run, but an exception only switches to the default
                // configuration. The two kinds of failure therefore behave differently.
                if (!ConfigFeatureManager.getInstance().loadConfig()) { // load
                    System.err.println("Read Config Fail exit.");
                    return;
                }
            } catch (Exception e) {
                System.err.println("Read Config Fail:" + e.getMessage() + ", use default config");
                ConfigFeatureManager.getInstance().setDefaultConfig();
            }
            factory = new HtmlFunctionFactory();
            // Every occurrence of the marker becomes '#' before parsing, so a '#' inside a path or
            // argument survives being passed as an argument.
            url = args[0].replace("_QAAT_23_", "#");
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            Logger.logI("HtmlFunctionFactory", "URL:" + url);
            factory.handleUrl(url);
        }
    }

    private void handleUrl(String url) {
        String protocol = null;
        String content = null;
        String cmdArgs;
        String cmd = null;

        cmdArgs = null;
        int index = url.indexOf("://");

        boolean isRight = false;
        // index > 0 requires a non-empty scheme. A URL without '://', or one starting with it,
        // leaves protocol null and ends in the protocol error.
        if (index > 0) {
            protocol = url.substring(0, index);
            content = url.substring(index + 3);
        }

        if (protocol != null && "qaat".compareToIgnoreCase(protocol) == 0) {
            isRight = true;
        }

        if (isRight) {
            // 为URL Protocol 
            index = content.indexOf(":");
            // The command name must be non-empty. Only the first colon splits, so a drive colon
            // later in the arguments stays in content; e.g. 'LogLink:C:/a.txt&line=3' gives
            // command 'LogLink' and arguments 'C:/a.txt&line=3'.
            if (index <= 0) {
                Logger.logE("HtmlFunctionFactory", "Error cmd format:" + content);
                return;
            }
            
            cmd = content.substring(0, index);
            content = content.substring(index + 1); 
 
            // 有效URL Protocol
            if ("LogLink".equals(cmd)) {
                // 是Open Log File功能
                cmdArgs = content;

                String[] commands;
                String path = null;
                String lineNum = null;
                // The text before the first '&line=' is the encoded path and the text after it is
                // the line number, kept as text. E.g. 'C%3A%2Flog.txt&line=42' yields path
                // 'C:/log.txt' and lineNum '42'.
                index = cmdArgs.indexOf("&line=");
                if (index > 0) {
                    path = cmdArgs.substring(0, index);
                    path = decode(path);
                    lineNum = cmdArgs.substring(index + "&line=".length());
                } else {
                    Logger.logE("HtmlFunctionFactory", "Can not find line arguments");
                }

                // Reached when '&line=' is missing or sits at the very start, since index 0 is
                // rejected as well.
                if (path == null || lineNum == null) {
                    Logger.logE("HtmlFunctionFactory", "Can not find path or line");
                    return;
                }

                File f = new File(path);
                // The target must be an existing, readable regular file; a directory is refused
                // here.
                if (!f.exists() || !f.isFile() || !f.canRead()) {
                    Logger.logE("HtmlFunctionFactory", "Can not found file:" + f.getAbsolutePath());
                    return;
                }

                // 可能的编辑器
                File notepadFile = null;
                File notepad64File = null;
                File ultraEditFile = null;
                File ultraEdit64File = null;

                // Fixed install locations, tried only when no tool is configured. For each editor
                // the 32-bit program folder is checked before the 64-bit one.
                String notepadPath = "C:/Program Files (x86)/Notepad++/notepad++.exe";
                String notepad64Path = "C:/Program Files/Notepad++/notepad++.exe";
                String ultraEditPath = "C:/Program Files (x86)/IDM Computer Solutions/UltraEdit/Uedit32.exe";
                String ultraEdit64Path = "C:/Program Files/IDM Computer Solutions/UltraEdit/Uedit32.exe";
                Runtime rt = Runtime.getRuntime();
                notepadFile = new File(notepadPath);
                notepad64File = new File(notepad64Path);
                ultraEditFile = new File(ultraEditPath);
                ultraEdit64File = new File(ultraEdit64Path);

                LogEditorConfig config = ConfigFeatureManager.getInstance().getConfigStore();
                // A configured tool plus tool path takes priority. Otherwise the first existing
                // executable among the four fixed paths wins, paired with its own LogEditorTool
                // command builder. If none matches, commands stays null and only an error is
                // logged.
                if (config.getTool() != null && config.getToolPath() != null) { // 优先使用配置的
                    commands = config.getTool().buildCommand(config.getToolPath(), path, lineNum);
                } else if (notepadFile.exists() && notepadFile.canExecute()) {
                    commands = LogEditorTool.Notepad_plus.buildCommand(notepadPath, path, lineNum);
                } else if (notepad64File.exists() && notepad64File.canExecute()) {
                    commands = LogEditorTool.Notepad_plus.buildCommand(notepad64Path, path, lineNum);
                } else if (ultraEditFile.exists() && ultraEditFile.canExecute()) {
                    commands = LogEditorTool.UltraEdit.buildCommand(ultraEditPath, path, lineNum);
                } else if (ultraEdit64File.exists() && ultraEdit64File.canExecute()) {
                    commands = LogEditorTool.UltraEdit.buildCommand(ultraEdit64Path, path, lineNum);
                } else {
                    commands = null;
                }

                if (commands != null) {
                    // The command array is echoed to standard output, one element per line, before
                    // launching.
                    for (String ins : commands) {
                        System.out.println(ins);
                    }
                    // exec starts the editor and returns without waiting for it; a launch failure
                    // is only printed.
                    try {
                        // execute the command
                        rt.exec(commands);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.logE("HtmlFunctionFactory", "Can not create Log Editor Command.");
                }
            } else if ("OfflineSST".equals(cmd)) {
                // 是SP Offline Debug Suite功能
                cmdArgs = content;

                String path = null;
                String aeeDB = null;
                // The path is split off before '&line=' as in LogLink. The database location comes
                // from everything after '&mtk_aee_db='.
                index = cmdArgs.indexOf("&line=");
                if (index > 0) {
                    path = cmdArgs.substring(0, index);
                    path = decode(path);
                } else {
                    Logger.logE("HtmlFunctionFactory", "Can not find line arguments");
                }
                // E.g. 'p&line=1&mtk_aee_db=D%3A%2Fdb.DEC' gives aeeDB 'D:/db.DEC' after decoding.
                index = cmdArgs.indexOf("&mtk_aee_db=");
                if (index > 0) {
                    aeeDB = cmdArgs.substring(index + "&mtk_aee_db=".length());
                    aeeDB = decode(aeeDB);
                }

                // A missing or blank database path stops here, before any waiting or launch.
                if (aeeDB == null || aeeDB.trim().length() <= 0) {
                    Logger.logE("HtmlFunctionFactory", "No native exception db found.");
                    return;
                }

                // 等待DB解码完成再加载DB
                waitForAeeDb(aeeDB);

                // Runs only after waitForAeeDb has returned, so the dispatcher gets a database
                // that has stopped changing. The executable is expected under the user's APPDATA
                // folder and must exist and be executable.
                String appDataPath = System.getenv("APPDATA");
                String dispatcherPath = appDataPath + "\\SpOfflineDebugSuite\\Dispatcher.exe";
                File file = new File(dispatcherPath);
                if (!file.exists() || !file.canExecute()) {
                    dispatcherPath = null;
                }

                if (dispatcherPath == null) {
                    Logger.logE("HtmlFunctionFactory", "Can not find OfflineSST Dispatcher.");
                    return;
                }

                try {
                    Logger.logI("HtmlFunctionFactory", "Start OfflineSST with db:" + aeeDB);
                    // The dispatcher receives the database path as its only argument, and the call
                    // does not wait for the dispatcher to finish.
                    Runtime.getRuntime().exec(new String[] { dispatcherPath, aeeDB });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.logE("HtmlFunctionFactory", "Error Command: " + cmd);
                return;
            }
        } else {
            Logger.logE("HtmlFunctionFactory", "Error URL Protocol: " + url);
        }
    }

    /**
     * Polls once a second and compares the size total from directorySize with the previous
     * reading. Any change keeps the wait going, and the first unchanged reading ends it. E.g.
     * readings 100, 250, 250 mean one change, then a match, so about two seconds pass. A directory
     * always costs at least one sleep. There is no limit on the number of polls. A path that is
     * not an existing directory returns false at once.
     */
    private boolean waitForAeeDb(String aeeDB) {
        File file = new File(aeeDB);
        if (file.exists() && file.isDirectory()) {
            long oldSize = directorySize(file);
            long newSize;
            boolean isWait;
            do {
                try {
                    // An interrupt is ignored and the loop just takes the next reading.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                newSize = directorySize(file);
                if (oldSize != newSize) {
                    isWait = true;
                    oldSize = newSize;
                    Logger.logE("HtmlFunctionFactory", "Wait aee db decode.....");
                } else {
                    isWait = false;
                    Logger.logE("HtmlFunctionFactory", "aee db decode done.");
                }
            } while (isWait);
            return true;
        } else {
            Logger.logE("HtmlFunctionFactory", "Path:" + aeeDB + " is not the aee db directory");
            return false;
        }
    }

    /** Undoes the browser's percent-encoding of a path; a '+' stays as it is. */
    private static String decode(String path) {
        try {
            // Turning '+' into '%2B' first makes URLDecoder give back '+' instead of a space; e.g.
            // 'a+b%20c' becomes 'a+b c'.
            return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset of every Java platform, so in practice this fallback is
            // not reached.
            return path;
        }
    }

    /**
     * Counts one level only: the lengths of the entries directly inside, plus the directory's own
     * length. Subdirectories add only what File.length reports for them, not their contents.
     */
    private static long directorySize(File f) {
        long size = 0;
        for (File file : f.listFiles()) {
            size += file.length();
        }
        size += f.length();
        return size;
    }
}
