/*
 * Runs one report's log-eigen lookup on the manager's worker thread. run first checks the
 * manager's key cache, then counts the report's eigen type name to cap server queries, and queries
 * the server only when the key is uncached and the cap allows. A matching eigen is attached to the
 * report with its similar logs and, when an eservice id is given, this eservice is linked to it;
 * with no match, a new eigen built by the plugin is uploaded with this eservice. Server errors are
 * logged rather than thrown.
 */
package com.mediatek.qaat;

import com.mediatek.logeigen.LogEigenException;
import com.mediatek.logeigen.entity.EserviceInfo;
import com.mediatek.logeigen.entity.EserviceLog;
import com.mediatek.logeigen.entity.LogEigen;

import java.util.Iterator;
import java.util.List;

final class LogEigenTask
        implements Runnable
{
    private LogEigenManager manager;
    private IssueReport request;

    private AnalysisPlugin eigenCreator;

    public LogEigenTask(LogEigenManager manager, IssueReport request, AnalysisPlugin creator)
    {
        this.manager = manager;
        this.request = request;
        this.eigenCreator = creator;
    }

    /**
     * Copies the eservice id, plus build details when setBuildInfo has supplied them; without
     * build info only the id is set.
     */
    private void fillEserviceInfo(EserviceInfo eserviceInfo)
    {
        eserviceInfo.setEserviceId(this.manager.runArgs.getEserviceId());

        if (this.manager.buildInfo != null)
        {
            eserviceInfo.setAndroidSdk(this.manager.buildInfo.getSdkVersionInt());
            eserviceInfo.setMediatekBranch(this.manager.buildInfo.getMediatekBranch());
            eserviceInfo.setMediatekPlatfrom(this.manager.buildInfo.getAndroidVersion());
            eserviceInfo.setModemVersion(this.manager.buildInfo.getModemVersion());
            eserviceInfo.setCustomer(this.manager.buildInfo.getCustomer());
            eserviceInfo.setBuildType(this.manager.buildInfo.getBuildType());
        }
    }

    @Override
    public final void run()
    {
        boolean cached = false;
        // A key already in the map, even with a null value, counts as cached and is not queried
        // again.
        if (this.manager.keyToEigen.containsKey(this.request.getKeyInfo()))
        {
            if (this.manager.keyToEigen.get(this.request.getKeyInfo()) == null)
            {
                // Log lines cut the key to its first 64 characters; shorter keys are logged whole.
                Logger.logD(LogEigenManager.TAG,
                        this.request.getKeyInfo().substring(0, this.request.getKeyInfo().length() > 64 ? 64 : this.request.getKeyInfo().length()) + " is searched but not hit");
            }
            else
            {
                Logger.logD(LogEigenManager.TAG,
                        this.request.getKeyInfo().substring(0, this.request.getKeyInfo().length() > 64 ? 64 : this.request.getKeyInfo().length()) + " is searched and hit");

                LogEigen eigen = this.manager.keyToEigen.get(this.request.getKeyInfo());

                this.request.setLogEigen(eigen);
                // A cache hit gets the eigen and the eservice list recorded when that eigen was
                // first found.
                this.request.setSimilarLogs(this.manager.eigenToEservices.get(eigen));
            }
            cached = true;
        }

        // Limit the server queries per eigen type name.
        boolean shouldSearchServer = true;
        // The count grows for every report of a type, cached or not. With maxSameKeyCount 2, the
        // first two reports of a type name may query the server and the third and later ones may
        // not.
        if (this.manager.nameCounts.containsKey(this.request.getEigenType().getName()))
        {
            int count = this.manager.nameCounts.get(this.request.getEigenType().getName());
            if (count >= this.manager.maxSameKeyCount)
            {
                shouldSearchServer = false;
            }
            else
            {
                this.manager.nameCounts.put(this.request.getEigenType().getName(), count + 1);
                shouldSearchServer = true;
            }
        }
        else
        {
            this.manager.nameCounts.put(this.request.getEigenType().getName(), 1);
            shouldSearchServer = true;
        }
        // Skipped reports get only what the cache set above, which is nothing for a new key past
        // the cap.
        if ((!cached) && shouldSearchServer)
            try
            {
                LogEigen sameEigen = this.manager.client.queryLogEigen(this.request.getEigenType().getName(), this.request.getKeyInfo(), this.request.isMarked());
                if (sameEigen != null)
                {
                    Logger.logD(LogEigenManager.TAG, "find the old eigen:" + sameEigen.getId());

                    this.request.setLogEigen(sameEigen);

                    // Cached before the eservice check so later reports with this key skip the
                    // server.
                    this.manager.keyToEigen.put(this.request.getKeyInfo(), sameEigen);
                    List logs = this.manager.client.queryEserviceListByLogEigen(sameEigen);
                    this.manager.eigenToEservices.put(sameEigen, logs);
                    this.request.setSimilarLogs(logs);
                    // Linking happens only when this run has an eservice id.
                    if (this.manager.runArgs.getEserviceId() != null)
                    {
                        EserviceLog eserviceLog = null;
                        if (logs != null)
                        {
                            Iterator iterator = logs.iterator();
                            while (iterator.hasNext())
                            {
                                EserviceLog log = (EserviceLog) iterator.next();
                                // Looks for this run's eservice among those already linked to the
                                // eigen.
                                if (this.manager.runArgs.getEserviceId().equals(log.getEservice().getEserviceId()))
                                {
                                    eserviceLog = log;
                                    break;
                                }
                            }
                        }
                        if (eserviceLog == null)
                        {
                            Logger.logD(LogEigenManager.TAG, "add this eservice to log eigen:" + sameEigen.getId());

                            EserviceInfo eserviceInfo = new EserviceInfo();
                            fillEserviceInfo(eserviceInfo);
                            try
                            {
                                // Each add failure is only logged, so the log link is still
                                // attempted after a failed info add.
                                this.manager.client.addEserviceInfo(eserviceInfo);
                            }
                            catch (LogEigenException e)
                            {
                                Logger.logE(LogEigenManager.TAG, "add eservice info error:" + e.getMessage());
                            }

                            EserviceLog newLog = new EserviceLog();
                            newLog.setFirstCreate(false);
                            newLog.setEigen(sameEigen);
                            newLog.setEservice(eserviceInfo);
                            try
                            {
                                this.manager.client.addEserviceLog(newLog);
                            }
                            catch (LogEigenException e)
                            {
                                Logger.logE(LogEigenManager.TAG, "add eservice log error:" + e.getMessage());
                            }
                        }
                        else
                        {
                            Logger.logD(LogEigenManager.TAG, "this eservice has add to this log eigen.");

                            // Drops this eservice from the similar list so it holds only other
                            // eservices; if none remain, the eigen is treated as not hit and the
                            // key is cached as null.
                            logs.remove(eserviceLog);
                            if (logs.isEmpty())
                            {
                                this.request.setLogEigen(null);
                                this.manager.keyToEigen.put(this.request.getKeyInfo(), null);
                                this.manager.eigenToEservices.remove(sameEigen);
                            }
                        }
                    }
                }
                else
                {
                    Logger.logD(LogEigenManager.TAG, "find no old eigen:" + this.request.getKeyInfo().substring(0, this.request.getKeyInfo().length() > 64 ? 64 : this.request.getKeyInfo().length()));

                    // Caches the miss first, so the key is not queried again even if the upload
                    // below fails.
                    this.manager.keyToEigen.put(this.request.getKeyInfo(), null);
                    if (this.manager.runArgs.getEserviceId() != null)
                    {
                        EserviceInfo eservice = new EserviceInfo();
                        fillEserviceInfo(eservice);
                        // The plugin that produced the report builds the new eigen from it.
                        LogEigen eigen = eigenCreator.buildEigen(request);

                        System.out.println(eservice);
                        // A false result only logs and ends the task; the key stays cached as a
                        // miss.
                        if (!this.manager.client.addEserviceLogEigen(eservice, eigen, this.request.isMarked()))
                        {
                            Logger.logE(LogEigenManager.TAG, "addEserviceLogEigen fail.");
                            return;
                        }

                        Logger.logD(LogEigenManager.TAG, "add new log eigen:" + eigen.getEigenType().getName());
                    }
                    else
                    {
                        // Without an eservice id nothing is uploaded, so the miss is only logged.
                        Logger.logD(LogEigenManager.TAG, "no log eigen meet for:" + this.request.getKeyInfo().substring(0, this.request.getKeyInfo().length() > 64 ? 64 : this.request.getKeyInfo().length()));
                    }
                }
            }
            catch (Exception e)
            {
                // An exception from the query or upload steps is logged with its stack trace and
                // ends the task.
                Logger.logException(LogEigenManager.TAG, "query log eigen error:" + e.getMessage(), e);
            }
    }
}
