/*
 * Holds one shared instance: getInstance returns null until createInstance has run, and later
 * createInstance calls keep the first.
 */
package com.mediatek.qaat;

/**
 * 解析器解析结果存放类.
 */
public final class DataRegistry {
	private static DataRegistry instance;

	public static synchronized DataRegistry getInstance() {
		return instance;
	}

	public static synchronized void createInstance() {
		if (instance == null) {
			instance = new DataRegistry();
		}
	}

	private DataRegistry() {
	}

	public synchronized void reset() {
	}
}
