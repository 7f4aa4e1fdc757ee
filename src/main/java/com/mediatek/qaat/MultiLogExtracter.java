package com.mediatek.qaat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Check all the input files, the files with mmlts suffix are extracted in
 * parallel and replaced in the list by the extracted files.
 * 
 */
public final class MultiLogExtracter
{

    /**
     * The caller's list, changed in place by run.
     */
    private List files;
    private List mmltsFiles = new ArrayList();

    public MultiLogExtracter(List files)
    {
        this.files = files;
    }

    /**
     * After this returns, each .mmlts entry has been replaced by the files its extractor returned,
     * appended at the end of the list. An extractor that fails or is interrupted contributes
     * nothing, and its archive stays out of the list.
     */
    public final void run()
    {
        for (Iterator iterator = files.iterator(); iterator.hasNext();)
        {
            File f = (File) iterator.next();
            if (f.isFile() && f.getName().endsWith(".mmlts"))
                mmltsFiles.add(f);
        }

        // The archives are removed before extraction, so the list never holds both an archive and
        // its output.
        files.removeAll(mmltsFiles);

        // A cached pool starts threads as needed, so all archives are extracted at the same time.
        ExecutorService e = Executors.newCachedThreadPool();
        List f = new ArrayList();

        for (Iterator iterator = mmltsFiles.iterator(); iterator.hasNext();)
        {
            File file = (File) iterator.next();
            f.add(e.submit(new MmltsExtractor(file)));
        }

        // Results are collected in submission order, whichever extraction finishes first.
        for (Iterator iterator = f.iterator(); iterator.hasNext();)
        {
            Future future = (Future) iterator.next();
            try
            {
                files.addAll((Collection) future.get());
            } catch (InterruptedException e1)
            {
                Logger.logE("MultiLogExtracter", "InterruptedException:" + e1.getMessage());
                e1.printStackTrace();
            } catch (ExecutionException e1)
            {
                Logger.logE("MultiLogExtracter", "ExecutionException:" + e1.getMessage());
                e1.printStackTrace();
            }
        }
        e.shutdown();
    }
}
