/*
 * Contract for an analyzer that matches log entries, processes them and exposes its state.
 */
package com.mediatek.qaat;

public interface Analyzer {
	void process();
	LogEntry getEntry();
	String getName();
	boolean isComplete();
	boolean isReady();
	boolean matches(LogEntry entry, String comment);
}
