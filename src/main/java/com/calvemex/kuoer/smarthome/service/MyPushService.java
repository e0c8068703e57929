/*
 * An empty Service that does no work of its own; onBind returns null, so nothing can bind to it
 * and it can only be started.
 */
package com.calvemex.kuoer.smarthome.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送SDK使用的服务
 */
public class MyPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
