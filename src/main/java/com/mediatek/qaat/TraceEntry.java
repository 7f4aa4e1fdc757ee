package com.mediatek.qaat;

/**
 * One trace record with its time and row, ordered by time text.
 */
public final class TraceEntry
implements Comparable {
    private String time;
    private String name;
    private String trace;
    private int row;

    public final String getTime() {
        return this.time;
    }

    public final void setTime(String string) {
        this.time = string;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String string) {
        this.name = string;
    }

    public final String getTrace() {
        return this.trace;
    }

    public final void setTrace(String string) {
        this.trace = string;
    }

    public final int getRow() {
        return this.row;
    }

    public final void setRow(int n) {
        this.row = n;
    }

    /**
     * Case-insensitive text order, as IssueReport.compareByTime: an entry with a time sorts after
     * one without; two without are equal.
     */
    @Override
    public final int compareTo(Object object) {
        TraceEntry traceEntry = (TraceEntry)object;
        if (this.time != null && traceEntry.time != null) {
            return this.time.compareToIgnoreCase(traceEntry.time);
        }
        if (this.time != null) {
            return 1;
        }
        if (traceEntry.time == null) {
            return 0;
        }
        return -1;
    }
}
