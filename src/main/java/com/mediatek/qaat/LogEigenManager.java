/*
 * Forwards issue reports to a log-eigen server in the background through one shared manager.
 * initialize builds it once, connecting the client and testing the server; submit filters each
 * report and queues a LogEigenTask on a single worker; stop drains that queue. The three maps hold
 * lookup results that later tasks reuse.
 */
package com.mediatek.qaat;

import com.mediatek.logeigen.LogEigenException;
import com.mediatek.logeigen.client.Config;
import com.mediatek.logeigen.client.LogEigenClient;
import com.mediatek.logeigen.client.LogEigenClientImpl;
import com.mediatek.logeigen.entity.LogEigen;

import com.mediatek.qaat.config.ConfigFeatureManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class LogEigenManager
{
    private static LogEigenManager instance = null;

    public static String TAG = "LogEigenClientEngineer";

    private ExecutorService executor;
    private Config config;


    public synchronized static LogEigenManager getInstance()
    {
        // Returns null until initialize has run.
        return instance;
    }

    public synchronized static void initialize(RunArgs args)
    {
        // Only the first call builds the manager; arguments passed to later calls are ignored.
        if (instance == null)
            instance = new LogEigenManager(args);

    }
    LogEigenClient client;
    int maxSameKeyCount = 2;
    final RunArgs runArgs;
    VersionInfo buildInfo;
    private boolean serverConnected;
    Map<String, Integer> nameCounts = new HashMap<String, Integer>(4);
    /**
     * Key info to matched eigen; a null value records a key that was queried without a match.
     */
    Map<String, LogEigen> keyToEigen = new HashMap<String, LogEigen>(4);
    Map<LogEigen, List> eigenToEservices = new HashMap<LogEigen, List>(4);

    private LogEigenManager()
    {
        this.runArgs = null;
    }

    private LogEigenManager(RunArgs runArgs)
    {
        this.client = new LogEigenClientImpl();
        this.config = ConfigFeatureManager.getInstance().getLogEigenConfig();
        this.client.init(this.config.getServerIp(), this.config.getSocketPort());
        try
        {
            // A failed test or exception leaves the manager usable but inert, since submit checks
            // this flag.
            this.serverConnected = this.client.serverConnectTest(this.config.getServerIp(),
                    this.config.getSocketPort(), Config.VERSION, this.config.getToolName());
        }
        catch (LogEigenException e)
        {
            Logger.logI(TAG, "access server fail:" + e.getMessage());
            this.serverConnected = false;
        }
        // One worker runs the tasks in submission order, so the maps above are updated by one task
        // at a time.
        this.executor = Executors.newSingleThreadExecutor();
        this.runArgs = runArgs;
    }

    public final void setBuildInfo(VersionInfo info)
    {
        this.buildInfo = info;
    }

    public synchronized final void submit(IssueReport report, AnalysisPlugin creator)
    {
        if ((report.getKeyInfo() == null) || (report.getKeyInfo().isEmpty())
                || (report.getEigenType() == null) || (!this.serverConnected))
        {
            Logger.logE(TAG, "The key info of log eigen is empty");
            return;
        }
        // Accepts only ids made of ALPS followed by exactly eight digits; a null id passes and the
        // report is still queued.
        if ((runArgs.getEserviceId() != null) && (!runArgs.getEserviceId().matches("^ALPS\\d{8}")))
        {
            Logger.logE(TAG, "Eservice id is a abnormal id:" + runArgs.getEserviceId());
            return;
        }

        LogEigenTask task = new LogEigenTask(this, report, creator);
        this.executor.submit(task);
    }

    public final void stop()
    {
        this.executor.shutdown();
        try
        {
            // Waits at most eight seconds for queued tasks to finish.
            this.executor.awaitTermination(8L, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            Logger.logI(TAG, e.getMessage());
        }
    }
}
