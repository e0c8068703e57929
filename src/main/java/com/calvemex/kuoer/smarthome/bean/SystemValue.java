/*
 * Process-wide static fields: deviceName starts null and isReset starts false.
 */
package com.calvemex.kuoer.smarthome.bean;

// 摄像头相关的全局值
public class SystemValue {

	public static String deviceName;
	public static boolean isReset;
}
