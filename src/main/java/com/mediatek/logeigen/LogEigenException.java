/*
 * Checked exception extending IOException, built either from a message or by wrapping another
 * throwable.
 */
package com.mediatek.logeigen;

import java.io.IOException;

public class LogEigenException extends IOException {
	
	private static final long serialVersionUID = 6076861847520270635L;
	public LogEigenException(String message) {
		super(message);
	}
	public LogEigenException(Throwable e) {
		super(e);
	}
}
