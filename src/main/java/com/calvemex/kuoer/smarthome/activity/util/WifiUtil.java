/*
 * Lazily built, process-wide singleton over the system Wi-Fi and connectivity services, created
 * from the application context so no activity is held.
 */
package com.calvemex.kuoer.smarthome.activity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 手机 Wi-Fi 状态
 */
public class WifiUtil {

	private static WifiUtil instance;
	private final WifiManager wifiManager;
	private final ConnectivityManager connectivityManager;

	private WifiUtil(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized WifiUtil getInstance(Context context) {
		if (instance == null) {
			instance = new WifiUtil(context.getApplicationContext());
		}
		return instance;
	}

	/** 本机 Wi-Fi 网卡的 MAC 地址 */
	public String getMac() {
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public boolean isWifiConnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists, is connected and is of Wi-Fi type; mobile data
		// or no network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
