/*
 * Keeps one SIP session with the current gateway in static state shared by the whole app.
 * pjsipLogin tears down any earlier endpoint, creates an endpoint, transport and account, then
 * rebuilds the buddy for the remembered gateway. setGateway swaps that buddy when another gateway
 * is chosen. Outgoing text goes through a single background thread in call order, and incoming
 * messages are parsed by toBroadcast and broadcast from the main thread.
 */
package com.calvemex.kuoer.smarthome.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.application.CustomApplication;
import com.calvemex.kuoer.smarthome.bean.MsgBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与网关通信的SIP服务：登录用户的SIP账号，向当前网关的账号发送命令，
 * 把网关发来的每条消息转成界面注册的广播（MsgBean 放在 Constants.EXTRA_MSG）
 */
public class MyPjsipService extends Service {

	private static final String TAG = "MyPjsipService";
	/** 网关消息 type 对应的广播 */
	private static final SparseArray<String> ACTIONS = new SparseArray<>();

	static {
		// Keys are the type field of gateway messages; a type with no entry here, such as 6, is
		// dropped by toBroadcast.
		ACTIONS.put(1, "smarthome.intent.action.BASIC_SET_ACK");
		ACTIONS.put(2, "smarthome.intent.action.ROBOT");
		ACTIONS.put(3, "smarthome.intent.action.LINKAGE");
		ACTIONS.put(4, "smarthome.intent.action.TIMING");
		ACTIONS.put(5, "smarthome.intent.action.AUTO_REPORT");
		ACTIONS.put(7, "smarthome.intent.action.INCLUSION");
		ACTIONS.put(8, "smarthome.intent.action.EXCLUSION");
		ACTIONS.put(9, "smarthome.intent.action.DEVICE_STATE");
		ACTIONS.put(10, "smarthome.intent.action.DELETE_GATEWAY");
		ACTIONS.put(11, "smarthome.intent.action.DELETE_DEVICE");
		ACTIONS.put(16, "smarthome.intent.action.CHANGE_WIFI");
	}

	public static PjApp app;
	public static PjAccount account;
	public static PjBuddy buddy;
	/** 当前网关的SIP账号 */
	private static String gatewayAccount;
	/**
	 * A single thread delivers messages in the order pjsipSendMsg was called, and callers do not
	 * wait on the network.
	 */
	private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

	/**
	 * 登录SIP账号，并连上当前网关
	 */
	public static synchronized void pjsipLogin(String uid, String pwd, String address) {
		if (app != null) {
			app.deinit();
		}
		app = new PjApp();
		try {
			app.endpoint.libCreate();
			app.endpoint.transportCreate();
			account = new PjAccount();
			account.create(app.endpoint, uid, address, pwd);
		} catch (IOException e) {
			Log.e(TAG, "pjsip login failed", e);
			app.deinit();
			return;
		}
		// Rebuilds the buddy for a gateway chosen earlier, possibly before login, when account was
		// still null.
		setGateway(gatewayAccount);
	}

	/**
	 * 选择要通信的网关（CustomApplication.setGatewayBean 调用）
	 */
	public static synchronized void setGateway(String sipAccount) {
		// The account is stored even when no buddy can be made yet, so a later login picks it up;
		// null or empty clears the buddy.
		gatewayAccount = sipAccount;
		if (buddy != null) {
			buddy.delete();
		}
		buddy = null;
		if (account != null && !TextUtils.isEmpty(sipAccount)) {
			buddy = new PjBuddy();
			buddy.create(account, sipAccount);
		}
	}

	/**
	 * 向当前网关发送文本消息
	 */
	public static void pjsipSendMsg(final String msg) {
		// Read once into a local so a concurrent setGateway cannot swap it between the null check
		// and the send; the queued task keeps this buddy even if it is replaced before the task
		// runs.
		final PjBuddy to = buddy;
		if (to == null) {
			Log.e(TAG, "no gateway, not sent: " + msg);
			return;
		}
		SENDER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					to.sendInstantMessage(msg);
				} catch (IOException e) {
					Log.e(TAG, "send failed", e);
				}
			}
		});
	}

	/**
	 * 网关消息 → MsgBean；type 不需要广播时返回 null
	 */
	static Intent toBroadcast(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		int type = json.optInt("type");
		String action = ACTIONS.get(type);
		if (action == null) {
			return null;
		}
		JSONObject msg = json.optJSONObject("msg");
		if (msg == null) {
			msg = json;
		}
		MsgBean bean = new MsgBean();
		bean.setType(type);
		String id = msg.optString("ctrlid");
		// The id is chosen by type: timing (4) prefers timingid, linkage (3) prefers linkageid,
		// delete-device (11) falls back to deviceid when ctrlid is empty, and every other case
		// uses ctrlid, or empty text when it is absent.
		if (type == 4 && msg.has("timingid")) {
			id = msg.optString("timingid");
		} else if (type == 3 && msg.has("linkageid")) {
			id = msg.optString("linkageid");
		} else if (type == 11 && id.isEmpty()) {
			id = msg.optString("deviceid");
		}
		bean.setCtrlId(id);
		bean.setValue(msg.optString("value"));
		String time = msg.optString("inittime", msg.optString("time"));
		// inittime wins over time. A date and a time separated by a space yield only the part
		// after the first space, and text without a space is kept whole.
		bean.setInitTime(time.contains(" ") ? time.split(" ")[1] : time);
		Intent intent = new Intent(action);
		intent.putExtra(Constants.EXTRA_MSG, bean);
		return intent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static class PjApp {
		final Endpoint endpoint = new Endpoint();

		public void deinit() {
			endpoint.libDestroy();
			Constants.ONLINE = 0;
			account = null;
			buddy = null;
			app = null;
		}
	}

	public static class PjAccount extends Account {

		public void delBuddy(PjBuddy b) {
			if (b != null) {
				b.delete();
			}
			if (buddy == b) {
				buddy = null;
				gatewayAccount = null;
			}
		}

		@Override
		public void onRegState(OnRegStateParam prm) {
			// Only SIP code 200 counts as online; any other registration code marks the app
			// offline.
			Constants.ONLINE = prm.getCode() == 200 ? 1 : 0;
		}

		@Override
		public void onInstantMessage(OnInstantMessageParam prm) {
			try {
				final Intent intent = toBroadcast(prm.getMsgBody());
				if (intent != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							CustomApplication.getContext().sendBroadcast(intent);
						}
					});
				}
			} catch (JSONException e) {
				Log.e(TAG, "bad gateway message: " + prm.getMsgBody());
			}
		}
	}

	public static class PjBuddy extends Buddy {
	}
}
