package com.mediatek.qaat.parser;

/**
 * A plain holder. No order between the three offsets is enforced, and no flag values are checked.
 */
public final class Span
{
    private long startOffset;
    private long endOffset;
    private long lastOffset;
    private int flags;
    private String name;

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

    public final void setName(String name)
    {
        this.name = name;
    }
}
