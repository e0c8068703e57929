/*
 * Static helpers: shared image display options and the current local time formatted as text.
 */
package com.calvemex.kuoer.smarthome.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** 头像显示参数 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * 当前时间，按给定格式
	 */
	public static String getCurrentTime(String pattern) {
		// A new formatter is built on each call, so no instance is shared between threads; an
		// invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/**
	 * 当前时间：yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return getCurrentTime("yyyy-MM-dd HH:mm:ss");
	}
}
