package com.mediatek.logeigen;

import com.mediatek.qaat.Logger;

/**
 * Log output of the eigen client, written through the tool's Logger.
 */
public final class LogUtil {
	public static void logD(String tag, String msg) {
		Logger.logD(tag, msg);
	}

	public static void logE(String tag, String msg) {
		Logger.logE(tag, msg);
	}
}
