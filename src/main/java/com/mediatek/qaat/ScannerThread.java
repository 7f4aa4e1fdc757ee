/*
 * Runs a set of analysis plugins over log files on one thread. For each file, in the order the
 * lists were given, every plugin first gets scanFile. The file is then read as UTF-8 and its lines
 * are handed, in chunks of up to 16384, to each plugin that is not yet finished. After each file,
 * the scan ends early if all plugins report finished. The line buffer is one list, reused for
 * every chunk and cleared after each hand-off, so a plugin must copy any lines it keeps.
 */
package com.mediatek.qaat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class ScannerThread
implements Runnable {
    private List<File>[] fileLists;
    private List<AnalysisPlugin> processors;
    private List<String> lineBuffer = new ArrayList<String>(16384);
    private String name;

    public ScannerThread(String name, List<AnalysisPlugin> processors, List<File>... fileLists) {
        this.name = name;
        this.fileLists = fileLists;
        this.processors = processors;
    }

    /**
     * If the file cannot be opened, this method returns without calling processFile, although run
     * has already called scanFile for it.
     */
    private void parseFile(File file) {
        int lineCount = 0;
        // The 1-based row of the first buffered line. After a full chunk of rows 1 to 16384,
        // lineCount is 16384, so the next chunk starts at row 16385.
        int chunkStartRow = 1;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        }
        catch (FileNotFoundException e) {
            Logger.logE("ScannerThread", "parse file error FileNotFoundException: " + e.getMessage());
            return;
        }
        catch (UnsupportedEncodingException e) {
            Logger.logE("ScannerThread", "parse file error UnsupportedEncodingException: " + e.getMessage());
            return;
        }
        this.lineBuffer.clear();
        String line;
        do {
            try {
                line = reader.readLine();
                ++lineCount;
                if (line != null) {
                    this.lineBuffer.add(line);
                    // hand each full chunk of lines to the processors that still need input
                    if (this.lineBuffer.size() >= 16384) {
                        for (AnalysisPlugin processor : this.processors) {
                            if (!processor.isFinished()) {
                                processor.processFile(file, chunkStartRow, this.lineBuffer);
                            }
                        }
                        this.lineBuffer.clear();
                        chunkStartRow = lineCount + 1;
                    }
                }
            }
            catch (Exception e) {
                // Any failure, whether from reading or from a plugin, stops reading this file;
                // lines still buffered go to the final flush below.
                Logger.logE("ScannerThread", "parse file error Exception: " + e.getMessage());
                break;
            }
        } while (line != null);
        // Flushes the final partial chunk. An empty file, or one whose line count is an exact
        // multiple of 16384, sends nothing here.
        if (this.lineBuffer.size() > 0) {
            for (AnalysisPlugin processor : this.processors) {
                if (!processor.isFinished()) {
                    processor.processFile(file, chunkStartRow, this.lineBuffer);
                }
            }
        }
        try {
            reader.close();
        }
        catch (IOException e) {
            Logger.logE("ScannerThread", "parse file can not close file: " + e.getMessage());
        }
    }

    @Override
    public final void run() {
        Logger.logD("ScannerThread", this.name + " Scanner Start......");
        boolean allFinished = false;
        for (List<File> fileList : this.fileLists) {
            for (File file : fileList) {
                for (AnalysisPlugin processor : this.processors) {
                    processor.scanFile(file);
                }
                this.parseFile(file);
                // stop scanning once every processor is finished
                allFinished = true;
                // Recomputed after each file, and a true allFinished breaks both loops. An empty
                // processor list sets it at the first file.
                for (AnalysisPlugin processor : this.processors) {
                    if (!processor.isFinished()) {
                        allFinished = false;
                        break;
                    }
                }
                if (allFinished) {
                    break;
                }
            }
            if (allFinished) {
                break;
            }
        }
        Logger.logD("ScannerThread", this.name + " Scanner End......");
    }
}
