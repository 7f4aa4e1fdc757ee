/*
 * Holds the options for one analysis run as plain mutable fields with getters and setters: four
 * check switches, input and output paths, a thread count, two lists and a verbose flag. No setter
 * validates its value, so a null path, a zero or negative thread count or a null list is stored
 * exactly as given and later read back unchanged. The accessors are final, so a subclass cannot
 * override them. The only value computed rather than stored is the number of check switches that
 * are on.
 */
package com.mediatek.qaat.config;

import java.util.List;

public final class ExecutionSettings extends Feature {
    private boolean enableCrashCheck;
    private boolean enableAnrCheck;
    private boolean enableTombstoneCheck;
    private boolean enableBinderCheck;
    private String outputPath;
    private String inputPath;
    private int threadCount;
    /**
     * Raw lists: no element type is checked, and each setter keeps the caller's list reference
     * itself rather than a copy.
     */
    private List featureList;
    private List issueList;
    private boolean verbose;

    public final boolean getEnableCrashCheck() {
        return this.enableCrashCheck;
    }

    public final void setEnableCrashCheck(boolean enable) {
        this.enableCrashCheck = enable;
    }

    public final boolean getEnableAnrCheck() {
        return this.enableAnrCheck;
    }

    public final void setEnableAnrCheck(boolean enable) {
        this.enableAnrCheck = enable;
    }

    public final boolean getEnableTombstoneCheck() {
        return this.enableTombstoneCheck;
    }

    public final void setEnableTombstoneCheck(boolean enable) {
        this.enableTombstoneCheck = enable;
    }

    public final boolean getEnableBinderCheck() {
        return this.enableBinderCheck;
    }

    public final void setEnableBinderCheck(boolean enable) {
        this.enableBinderCheck = enable;
    }

    public final String getOutputPath() {
        return this.outputPath;
    }

    public final void setOutputPath(String path) {
        this.outputPath = path;
    }

    public final String getInputPath() {
        return this.inputPath;
    }

    public final void setInputPath(String path) {
        this.inputPath = path;
    }

    public final int getThreadCount() {
        return this.threadCount;
    }

    public final void setThreadCount(int count) {
        this.threadCount = count;
    }

    public final List getIssueList() {
        return this.issueList;
    }

    public final void setIssueList(List list) {
        this.issueList = list;
    }

    public final List getFeatureList() {
        return this.featureList;
    }

    public final void setFeatureList(List list) {
        this.featureList = list;
    }

    public final boolean getVerbose() {
        return this.verbose;
    }

    public final void setVerbose(boolean value) {
        this.verbose = value;
    }

    /**
     * Adds one for each of the four switches that is on, so the result ranges from 0 to 4; e.g.
     * crash and ANR on with tombstone and binder off gives 2. The order of the tests does not
     * change the sum.
     */
    public final int countEnabledChecks() {
        int count = 0;
        if (this.enableTombstoneCheck) {
            count += 1;
        }

        if (this.enableCrashCheck) {
            count += 1;
        }

        if (this.enableBinderCheck) {
            count += 1;
        }

        if (this.enableAnrCheck) {
            count += 1;
        }

        return count;
    }
}
