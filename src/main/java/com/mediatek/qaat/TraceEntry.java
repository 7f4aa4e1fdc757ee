/*
 * Holds one stack trace found in a log: its time text, a name, the trace text and the row where it
 * starts. IssueReport prints the trace text and row on its Trace line for ANR reports, and
 * compareTo orders entries by time.
 */
package com.mediatek.qaat;

public final class TraceEntry
implements Comparable<TraceEntry> {
    private String time;
    private String name;
    private String trace;
    /**
     * Printed after "row:", beside the trace text.
     */
    private int row;

    public final String getTime() {
        return this.time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getTrace() {
        return this.trace;
    }

    public final void setTrace(String trace) {
        this.trace = trace;
    }

    public final int getRow() {
        return this.row;
    }

    public final void setRow(int row) {
        this.row = row;
    }

    /**
     * Case-insensitive text order, as IssueReport.compareByTime: an entry with a time sorts after
     * one without; two without are equal.
     */
    @Override
    public final int compareTo(TraceEntry traceEntry) {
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
