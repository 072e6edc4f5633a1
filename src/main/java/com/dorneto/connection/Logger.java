/*
 * Thin wrapper over Android Log with a fixed tag; the static logOn switch silences every instance
 * at once.
 */
package com.dorneto.connection;

import android.util.Log;

public class Logger {
	public static boolean logOn = true;
	public String target;

	public Logger(String tag) {
		target = tag;
	}

	public void e(String content) {
		if (logOn) {
			Log.e(target, content);
		}
	}

	public void d(String content) {
		if (logOn) {
			Log.d(target, content);
		}
	}
}
