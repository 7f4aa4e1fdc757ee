/*
 * Holds one log record built from a comma-separated line, which the callers in this code read from
 * a ZZ_INTERNAL file, plus the file and decoded directory it came from. parse fills type, pid,
 * process name and location by field position, toString gives a short summary, and isSameLog
 * compares two records by directory or raw line.
 */
package com.mediatek.qaat;

import java.io.File;

/**
 * The entry of log.
 */
public final class LogEntry {
    private String type;
    private String processName;
    private String location;
    private File decDir;
    private String tag;
    private File file;
    private String rawLine;
    private String pid;

    /**
     * Parse line as a entry of log
     * 
     * @param line
     *            the line of assert type
     */
    public static void parse(final String line, final LogEntry entry) {
        if (line != null) {
            final String[] info = line.split(",");
            entry.type = info[0];
            if (info.length >= 10) {
                if (info.length > 10 && !"1".equals(info[info.length - 1])) {
                    entry.location = info[info.length - 3];
                } else {
                    entry.location = info[info.length - 2];
                }

                entry.pid = info[1];

                if (info.length > 11) {
                    entry.processName = "Unknown-Process";
                } else if (info.length == 11) {
                    entry.processName = info[info.length - 4];
                } else {
                    entry.processName = info[info.length - 3];
                }
                entry.location = LogUtils.parseTimestamp(entry.location);
            }
        }
        entry.rawLine = line;
    }

    @Override
    public final String toString() {
        // A record never parsed, or parsed from a null line, has no type and prints as a
        // placeholder.
        if (this.type == null) {
            return "*******";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(this.type);
        if (this.processName != null && !this.processName.trim().isEmpty()) {
            builder.append(" in ").append(this.processName);
        }
        if (this.location != null && !this.location.trim().isEmpty()) {
            builder.append(" at ").append(this.location);
        }
        return builder.toString();
    }

    public final String getType() {
        return this.type;
    }

    public final File getFile() {
        return this.file;
    }

    public final void setFile(final File file) {
        this.file = file;
    }

    public final String getPid() {
        return this.pid;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    public final File getDecDir() {
        return this.decDir;
    }

    public final void setDecDir(File decDir) {
        this.decDir = decDir;
    }

    public static boolean isSameLog(final LogEntry log1, final LogEntry log2) {
        if (log1 == log2) {
            return true;
        }
        if (log2 == null) {
            return false;
        }
        // Two records match if they share a non-null decDir or the same non-null raw line; a null
        // second record never matches unless the first is the same reference.
        return (log1.decDir != null && log1.decDir.equals(log2.decDir))
                || (log1.rawLine != null && log1.rawLine.equals(log2.rawLine));
    }
}
