/*
 * Reports whether external storage is mounted, by comparing Environment's state string with
 * MEDIA_MOUNTED.
 */
package com.calvemex.kuoer.smarthome.util;

import android.os.Environment;

public class SdCardUtil {

	public static boolean existSdcard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
