/*
 * Replaces .mmlts archives in a caller's file list with the files extracted from them. run moves
 * matching entries out of the list, extracts each on its own pooled thread, then waits for every
 * result in turn and appends it to the same list, modifying that list in place.
 */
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

    private List files;
    private List mmltsFiles = new ArrayList();

    public MultiLogExtracter(List files)
    {
        this.files = files;
    }

    public final void run()
    {
        for (Iterator iterator = files.iterator(); iterator.hasNext();)
        {
            File f = (File) iterator.next();
            // Only regular files whose name ends in .mmlts are picked; directories are left in
            // place.
            if (f.isFile() && f.getName().endsWith(".mmlts"))
                mmltsFiles.add(f);
        }

        // Removed before extraction, so an archive whose extraction fails is dropped from the list
        // rather than kept.
        files.removeAll(mmltsFiles);

        ExecutorService executor = Executors.newCachedThreadPool();
        List futures = new ArrayList();

        for (Iterator iterator = mmltsFiles.iterator(); iterator.hasNext();)
        {
            File file = (File) iterator.next();
            futures.add(executor.submit(new MmltsExtractor(file)));
        }

        for (Iterator iterator = futures.iterator(); iterator.hasNext();)
        {
            Future future = (Future) iterator.next();
            try
            {
                // Blocks until that archive is done; results are appended in submission order
                // after the remaining files.
                files.addAll((Collection) future.get());
            } catch (InterruptedException e)
            {
                Logger.logE("MultiLogExtracter", "InterruptedException:" + e.getMessage());
                e.printStackTrace();
            } catch (ExecutionException e)
            {
                Logger.logE("MultiLogExtracter", "ExecutionException:" + e.getMessage());
                e.printStackTrace();
            }
        }
        executor.shutdown();
    }
}
