/*
 * Thin wrapper that writes a message at debug level under the given tag.
 */
package com.calvemex.kuoer.smarthome.activity.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUitl {

	public static void println(String tag, String msg) {
		Log.d(tag, msg);
	}
}
