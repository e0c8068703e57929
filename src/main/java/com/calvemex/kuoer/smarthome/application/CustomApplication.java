/*
 * Application object that stores itself for static access, saves the device's Android ID as the
 * device identifier, and sets up the image loader at startup. setGatewayBean switches the current
 * gateway in three places at once: the session constants, the SIP buddy in MyPjsipService, and the
 * control table pulled over HTTP.
 */
package com.calvemex.kuoer.smarthome.application;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;
import com.calvemex.kuoer.smarthome.bean.GatewayBean;
import com.calvemex.kuoer.smarthome.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序：保存当前网关和待处理的推送
 */
public class CustomApplication extends Application {

	/** 推送通知点击后待处理的数据 */
	public static Bundle bundle;
	/** 是否有待处理的推送 */
	public static boolean flag = false;

	private static CustomApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Constants.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		// Returns null until onCreate has run.
		return instance;
	}

	/**
	 * 选择当前网关（null 为清除）：之后的命令发往它，并从云端拉取它的控制表
	 */
	public static void setGatewayBean(GatewayBean bean) {
		if (bean != null) {
			Constants.GATEWAY_ID = bean.getGatewayId();
			Constants.GATEWAYACCOUNT = bean.getGatewayAccount();
			MyPjsipService.setGateway(bean.getGatewayAccount());
			HttpUtil.getInstant(instance).pullCtrlData();
		} else {
			Constants.GATEWAY_ID = null;
			Constants.GATEWAYACCOUNT = null;
			// Clearing also drops the security password, which selecting a gateway leaves
			// unchanged.
			Constants.SECURITYPWD = null;
			MyPjsipService.setGateway(null);
		}
	}
}
