package com.mediatek.qaat;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the log files of one kind by their path, so a scan reads them in a fixed order.
 */
final class LogFileComparator implements Comparator<File> {
    @Override
    public final int compare(File file1, File file2) {
        return file1.getAbsolutePath().compareTo(file2.getAbsolutePath());
    }
}
