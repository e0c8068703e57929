/*
 * Normalizes camera UIDs; for example "ab-12 cd" loses the dash and space and becomes "AB12CD".
 */
package com.calvemex.kuoer.smarthome.activity.util;

/**
 * 字符串处理
 */
public class StringUtil {

	/** 整理摄像头 UID：去掉空白和分隔符 "-"，转成大写；没有时返回 "" */
	public static String spit(String uid) {
		if (uid == null) {
			return "";
		}
		return uid.replaceAll("[\\s-]", "").toUpperCase();
	}
}
