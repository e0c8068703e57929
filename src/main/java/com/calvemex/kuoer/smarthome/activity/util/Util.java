/*
 * Upper-cases a camera device id, e.g. abc123 becomes ABC123; the id must not be null.
 */
package com.calvemex.kuoer.smarthome.activity.util;

/**
 * 摄像头相关的小工具
 */
public class Util {

	/** 统一成大写，用作摄像头在存储卡上的目录名 */
	public static String toCase(String deviceId) {
		return deviceId.toUpperCase();
	}
}
