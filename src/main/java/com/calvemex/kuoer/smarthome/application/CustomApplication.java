package com.calvemex.kuoer.smarthome.application;

import android.app.Application;
import android.os.Bundle;

import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.GatewayBean;

/**
 * 应用程序：保存当前网关和待处理的推送
 */
public class CustomApplication extends Application {

	/** 推送通知点击后待处理的数据 */
	public static Bundle bundle;
	/** 是否有待处理的推送 */
	public static boolean flag = false;

	private static GatewayBean gatewayBean;

	/**
	 * 选择当前网关，null 为清除
	 */
	public static void setGatewayBean(GatewayBean bean) {
		gatewayBean = bean;
		if (bean != null) {
			Constants.GATEWAY_ID = bean.getGatewayId();
			Constants.GATEWAYACCOUNT = bean.getGatewayAccount();
		}
	}
}
