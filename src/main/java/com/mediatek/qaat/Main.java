/*
 * Entry point: loads the feature configuration, falling back to built-in defaults when loading
 * returns false or throws, then fills the shared RunArgs from the command line. Rejected arguments
 * print the usage text and exit. Otherwise it clears old logs, builds a LogScanner and runs the
 * analysis only if init succeeds.
 */
package com.mediatek.qaat;

import com.mediatek.qaat.config.ConfigFeatureManager;

public class Main {
    /**
     * Both flags are set together, to the same value, by the -i option.
     */
    public static boolean DEBUG = true;
    public static boolean verbose = true;

    /**
     * Returns false to request the usage text, and true with null args, keeping the defaults.
     * Options are read in pairs, so the loop stops one short of the end: a trailing lone argument
     * is never examined, and a single non-help argument is accepted as is. Any unknown option ends
     * parsing with false.
     */
    private static boolean parseArgs(final String[] args, final RunArgs ra) {
        if (args == null) {
            return true;
        }
        if (args.length == 1 && ("-h".equals(args[0]) || "-help".equals(args[0]))) {
            return false;
        }

        for (int i = 0; i < args.length - 1; i++) {
            if ("-d".equals(args[i])) {
                ra.setLogDir(args[i + 1]);
                i++;
                continue;
            }
            if ("-f".equals(args[i])) {
                ra.setLogFileName(args[i + 1]);
                // Because -f clears the log directory, order matters: a later -d sets the
                // directory again.
                ra.setLogDir(null);
                i++;
                continue;
            }
            if ("-o".equals(args[i])) {
                ra.setOutputFile(args[i + 1]);
                ra.setForceOutputDir(true);
                i++;
                continue;
            }
            if ("-w".equals(args[i])) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
                // value switches the option off.
                ra.setWaitDecodeDbEnd(Boolean.parseBoolean(args[i + 1]));
                i++;
                continue;
            }
            if ("-p".equals(args[i])) {
                ra.setSupportPlugin(Boolean.parseBoolean(args[i + 1]));
                i++;
                continue;
            }
            if ("-i".equals(args[i])) {
                DEBUG = verbose = Boolean.parseBoolean(args[i + 1]);
                i++;
                continue;
            }
            if ("-a".equals(args[i])) {
                ra.setDecodeAeeDb(Boolean.parseBoolean(args[i + 1]));
                i++;
                continue;
            }

            if ("-e".equals(args[i])) {
                // An -e value not starting with "ALPS" falls through to the false return,
                // rejecting the whole command line.
                if (args[i + 1].startsWith("ALPS")) {
                    ra.setEserviceId(args[i + 1]);
                    i++;
                    continue;
                }
            }

            return false;
        }

        return true;
    }

    public static void main(String[] args) {
        Logger.logI("Main", "Read Config feature");
        try{
            if(!ConfigFeatureManager.getInstance().loadConfig()){
                Logger.logE("Main", "Read Config Fail, use hardcode config");
                ConfigFeatureManager.getInstance().setDefaultConfig();
            }
        }catch(Exception e){
            e.printStackTrace();
            Logger.logE("Main", "Read Config Fail:"+e.getMessage()+", use hardcode config");
            ConfigFeatureManager.getInstance().setDefaultConfig();
        }
        Logger.logI("Main", "Read the run args");
        final RunArgs runArgs = RunArgs.getInstance();
        // Usage is shown for -h, -help or any rejected option, and the process then exits with
        // status 0.
        if (!parseArgs(args, runArgs)) {
            System.out
                .println("Quick analysis android issues tools, Writed by tooldev <tooldev@mail.example> V 0064");
            System.out.println("-d logdir         the dir of log, maybe mtklog");
            System.out.println("-f file           the log file");
            System.out.println("-o outputfile     the filename of analysis, default is analysis_result.txt or HTML UI");
            System.out.println("-a true/false     decode aee db or not? default is true");
            System.out.println("-w true/false     wait aee db decoded end than scan ? default is false");
            System.out.println("-p true/false     support plugin for analysis aee db? default is true");
            System.out.println("-i true/false     show information log for debug ? default is true");
            System.out.println("-e eserviceId     the eserviceid, only need for CqWebCenter");
            System.exit(0);
        }

        Logger.deleteOldLogs();

        Logger.logD("Main", runArgs.toString());

        Logger.logI("Main", "Create the Scanner Engineer");
        final LogScanner scanner = new LogScanner(runArgs);
        Logger.logI("Main", "Init the Scanner Engineer");
        // When init fails, analysis is skipped and only the closing log line follows.
        if (scanner.init()) {
            Logger.logI("Main", "Run the Scanner Engineer");
            scanner.runAnalysis();
        }

        Logger.logI("Main", "ByeBye...");
    }
}
