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
     * Same rule as IssueReport.compareByTime: case-insensitive text order, an entry with a time
     * sorts after one without, otherwise -1.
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
        return -1;
    }
}
