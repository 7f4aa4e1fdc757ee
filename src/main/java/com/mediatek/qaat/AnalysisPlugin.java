/*
 * Contract for a log-analysis plugin: LogScanner loads one per enabled setting, calls initialize
 * with the shared report, start before scanning begins, and finish afterwards.
 */
package com.mediatek.qaat;

import com.mediatek.logeigen.entity.LogEigen;
import com.mediatek.qaat.config.ExecutionSettings;

import java.io.File;
import java.util.List;

public interface AnalysisPlugin {
    void initialize(LogAnalysisReport report, ExecutionSettings settings);

    void start();

    void scanFile(File file);

    void processFile(File file, int lineNumber, List<String> lines);

    void finish();

    boolean isFinished();

    LogEigen buildEigen(IssueReport issueReport);
}
