/*
 * Mutable value holder for a named span: start, end and last offsets, flags, and oomScoreAdj, rss,
 * swapEntries and pageTables values, each read and written through a plain getter and setter.
 * Setters store values as given with no range or ordering check, so nothing keeps endOffset at or
 * above startOffset.
 */
package com.mediatek.qaat.parser;

public final class Span
{
    /**
     * Numeric fields start at zero and name at null until their setters run.
     */
    private long startOffset;
    private long endOffset;
    private long lastOffset;
    private int flags;
    private String name;
    private int oomScoreAdj;
    private long rss;
    private long swapEntries;
    private long pageTables;

    public final long getStartOffset()
    {
        return startOffset;
    }

    public final void setStartOffset(long startOffset)
    {
        this.startOffset = startOffset;
    }

    public final long getEndOffset()
    {
        return endOffset;
    }

    public final void setEndOffset(long endOffset)
    {
        this.endOffset = endOffset;
    }

    public final long getLastOffset()
    {
        return lastOffset;
    }

    public final void setLastOffset(long lastOffset)
    {
        this.lastOffset = lastOffset;
    }

    public final int getFlags()
    {
        return flags;
    }

    public final void setFlags(int flags)
    {
        this.flags = flags;
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Stored as passed, null included.
     */
    public final void setName(String name)
    {
        this.name = name;
    }

    public final int getOomScoreAdj()
    {
        return oomScoreAdj;
    }

    public final void setOomScoreAdj(int oomScoreAdj)
    {
        this.oomScoreAdj = oomScoreAdj;
    }

    public final long getRss()
    {
        return rss;
    }

    public final void setRss(long rss)
    {
        this.rss = rss;
    }

    public final long getSwapEntries()
    {
        return swapEntries;
    }

    public final void setSwapEntries(long swapEntries)
    {
        this.swapEntries = swapEntries;
    }

    public final long getPageTables()
    {
        return pageTables;
    }

    public final void setPageTables(long pageTables)
    {
        this.pageTables = pageTables;
    }
}
