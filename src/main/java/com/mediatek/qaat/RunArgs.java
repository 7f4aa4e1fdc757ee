package com.mediatek.qaat;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Scanner;

import com.mediatek.qaat.config.ConfigFeatureManager;

/**
 * A bean contain the variable for args and relative default value
 * 
 *
 */
public final class RunArgs
{

    // The instance of RunArgs used by the others.
    private final static RunArgs instance = new RunArgs();

    public final static String[] keepNames = new String[] { "lk", "mdlog", "tcpdump", "qaat", "core.", "src", "bin", "analysis_result", "process_coredump", "sys_coredump", "sys_mini_dump", "sys_mini_rdump",
            "vmlinux", "bt_log", "qaat-result", "index.html", "atf_log", "sys_dynamic_debug", "sys_ftrace", "swt_jbt_traces", "btlog",
            "gpsdbglog", "netlog", "anr_swt_analysis_result", "bootprof", "mblog_history", "projectconfig.mk", "sys_cpuhvfs_repo",
            "interrupt_num_name_maps", "dumpsys_", "process_", "sys_package_settings", "sys_mmprofile", "sys_ged_info", "bsp_log" };

    public final static String[] excludedSuffixes = new String[] { ".class", ".bin", ".java", ".jar", ".exe", ".so", ".obj", ".png", ".jpg",
            ".gif", ".avi", ".mp3", ".mp4", ".dump", ".dbg", ".zip", ".rar", ".gz", ".tar.gz", ".7z", ".img", ".h", ".c", ".cpp",
            ".cc", ".xml", ".elf", ".lst" };

    public final static String[] binarySuffixes = new String[] { ".dbg" };

    public final static String[] tracePaths = new String[] { "trace", "/data/anr" };

    public final static String[] propertyKeywords = new String[] { "versions", "properties", "SYS_PROPERTIES" };


    public final static String[] testResultFiles = new String[] { "test_result.xml" };

    // The log directory, the current directory by default.
    private String logDir = ".";

    // The log file name.
    private String logFileName = null;

    // Whether to force the output directory.
    private boolean forceOutputDir;

    // The output file store the result.
    private String outputFile;

    // Whether to decode the aee db, true by default.
    private boolean decodeAeeDb;

    // Whether to wait for the end of aee db decoding.
    private boolean waitDecodeDbEnd;

    // Whether run by the robot account.
    private boolean robot;

    // Whether to print the co-work team information.
    private boolean needPrintCoworkInfo;

    // Whether plugins are supported.
    private boolean supportPlugin = false;

    // The eservice id
    private String eserviceId;

    /**
     * The instance is built when the class loads. That runs the constructor once, which may read
     * or rewrite C:/QAAT/user_team_info.txt and call fetchDepartment.
     */
    public final static RunArgs getInstance()
    {
        return instance;
    }

    /**
     * Sets defaults from the config and the OS user name. Accounts starting with "srv_eservice"
     * run as robot. "mtk" or "MTK" followed by five digits looks up the team, and a team
     * containing "WSD2" turns on cowork printing.
     */
    private RunArgs()
    {
        if (!ConfigFeatureManager.getInstance().isHtmlResultUi())
        {
            outputFile = "analysis_result.txt";
        }
        else
        {
            outputFile = "QAAT-Result/analysis_result_data.xml";
        }
        supportPlugin = true;
        // Check user and team information
        try
        {
            File f = new File("C:/QAAT/user_team_info.txt");
            String user = System.getProperty("user.name");
            boolean userInfoExist = false;

            // Decide robot mode and co-work info from the user name.
            if (user.toLowerCase().startsWith("srv_eservice"))
            {
                // Run as a robot
                robot = true;
                // Robot runs always print cowork info and wait for db decoding to finish.
                needPrintCoworkInfo = true;
                // Wait for the whole decode db process.
                waitDecodeDbEnd = true;
            }
            else if (user.matches("mtk\\d{5}") || user.matches("MTK\\d{5}"))
            {
                // Use the cached user info if the file is less than 30 days old.
                if (f.exists() && (f.lastModified() > (new Date().getTime() - 1000L * 3600 * 24 * 30)))
                {
                    // The cached file lasts 30 days, which is 2,592,000,000 ms; the long literal
                    // keeps that product from overflowing int. The cache applies only when its
                    // first line equals the current user; otherwise the team is fetched again.
                    Scanner sc = new Scanner(f);
                    // The first line is the user name
                    if (sc.hasNextLine() && sc.nextLine().equals(user))
                    {
                        // The second line is the user team
                        if (sc.hasNextLine() && sc.nextLine().contains("WSD2"))
                            needPrintCoworkInfo = true;
                        else
                            needPrintCoworkInfo = false;
                        userInfoExist = true;
                    }
                    sc.close();
                }

                // Look up the user's team and cache it in the file.
                if (!userInfoExist)
                {
                    Logger.logI("RunArgs", "Need update the team of owner");
                    // substring(3) drops the "mtk"/"MTK" prefix and leaves the five digits.
                    String team = LogUtils.fetchDepartment(user.substring(3));
                    // Rewrites the cache as two lines: the user name, then the team or the text
                    // "null".
                    PrintStream ps = new PrintStream("C:/QAAT/user_team_info.txt");
                    ps.println(user);
                    if (team != null && team.contains("WSD2"))
                    {
                        needPrintCoworkInfo = true;
                        ps.println(team);
                    }
                    else
                    {
                        needPrintCoworkInfo = false;
                        ps.println((team != null ? team : "null"));
                    }
                    ps.close();
                }
            }
        } catch (IOException e)
        {
            // Any IO failure keeps cowork printing as set so far. decodeAeeDb below is still set
            // to true.
            Logger.logE("RunArgs", "Check team information error: " + e.getMessage());
        }

        // decode AEE DB by default.
        decodeAeeDb = true;
    }

    public final String getLogDir()
    {
        return logDir;
    }

    public final void setLogDir(String logDir)
    {
        this.logDir = logDir;
    }

    public final String getLogFileName()
    {
        return logFileName;
    }

    public final void setLogFileName(String logFileName)
    {
        this.logFileName = logFileName;
    }

    public final String getOutputFile()
    {
        return outputFile;
    }

    public final void setOutputFile(String outputFile)
    {
        this.outputFile = outputFile;
    }

    public final boolean isNeedPrintCoworkInfo()
    {
        return needPrintCoworkInfo;
    }

    public final boolean isForceOutputDir()
    {
        return forceOutputDir;
    }

    public final void setForceOutputDir(boolean forceOutputDir)
    {
        this.forceOutputDir = forceOutputDir;
    }

    public final boolean isWaitDecodeDbEnd()
    {
        return waitDecodeDbEnd;
    }

    public final void setWaitDecodeDbEnd(boolean waitDecodeDbEnd)
    {
        this.waitDecodeDbEnd = waitDecodeDbEnd;
    }

    public final boolean isSupportPlugin()
    {
        return supportPlugin;
    }

    public final void setSupportPlugin(boolean supportPlugin)
    {
        this.supportPlugin = supportPlugin;
    }

    public final boolean isDecodeAeeDb()
    {
        return decodeAeeDb;
    }

    public final void setDecodeAeeDb(boolean decodeAeeDb)
    {
        this.decodeAeeDb = decodeAeeDb;
    }

    public final String getEserviceId()
    {
        return eserviceId;
    }

    public final void setEserviceId(String eserviceId)
    {
        this.eserviceId = eserviceId;
    }

    /**
     * logDir wins over logFileName. logDir defaults to ".", and Main clears it when a file is
     * given with -f.
     */
    public final String getLogDirPath()
    {
        File f = null;
        if (logDir != null)
        {
            f = new File(logDir);
        }
        else if (logFileName != null)
        {
            f = new File(logFileName);
        }
        else
        {
            // If user does not specify the log archive, use current directory
            // as the target.
            f = new File(".");
        }
        return LogUtils.toDisplayString(f.getAbsolutePath());
    }

    /**
     * Returns null when neither path is set or the path does not exist. It is also null for a
     * relative name with no parent, such as ".", because File.getParentFile does not resolve it.
     */
    public final File getLogParentDir()
    {
        File logDirOrFile = null;
        if (logDir != null)
        {
            logDirOrFile = new File(logDir);
        }
        else if (logFileName != null)
        {
            logDirOrFile = new File(logFileName);
        }
        if (logDirOrFile != null && logDirOrFile.exists())
        {
            return logDirOrFile.getParentFile();
        }
        else
        {
            return null;
        }
    }

    @Override
    public final String toString()
    {
        return "RunArgs [logDir=" + logDir + ", logFileName=" + logFileName + ", forceOutputDir=" + forceOutputDir + ", outputFile=" + outputFile + ", decodeAeeDb=" + decodeAeeDb + ", waitDecodeDbEnd=" + waitDecodeDbEnd + ", robot=" + robot + ", needPrintCoworkInfo=" + needPrintCoworkInfo + ", supportPlugin=" + supportPlugin + ", eserviceId=" + eserviceId + "]";
    }

}
