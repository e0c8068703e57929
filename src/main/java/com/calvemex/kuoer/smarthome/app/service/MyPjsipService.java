package com.calvemex.kuoer.smarthome.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 与网关通信的SIP服务：登录SIP账号，向当前网关发送命令
 */
public class MyPjsipService extends Service {

	public static PjApp app;
	public static PjAccount account;
	public static PjBuddy buddy;

	/**
	 * 登录SIP账号
	 */
	public static void pjsipLogin(String uid, String pwd, String address) {
		app = new PjApp();
		account = new PjAccount(uid, pwd, address);
		Log.e("will", "pjsip login " + uid + "@" + address);
	}

	/**
	 * 向当前网关发送文本消息
	 */
	public static void pjsipSendMsg(String msg) {
		if (account == null || buddy == null) {
			Log.e("will", "pjsip no gateway, drop: " + msg);
			return;
		}
		Log.e("will", "pjsip send to " + buddy.uri + ": " + msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static class PjApp {
		public void deinit() {
			account = null;
			buddy = null;
			app = null;
		}
	}

	public static class PjAccount {
		final String uid;
		final String pwd;
		final String address;

		PjAccount(String uid, String pwd, String address) {
			this.uid = uid;
			this.pwd = pwd;
			this.address = address;
		}

		public void delBuddy(PjBuddy b) {
			if (buddy == b) {
				buddy = null;
			}
		}
	}

	public static class PjBuddy {
		final String uri;

		PjBuddy(String uri) {
			this.uri = uri;
		}
	}
}
