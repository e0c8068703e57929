/*
 * Base for screens that control a single device. onCreate sets the subclass layout, calls
 * initView, and shows a waiting dialog. If a device came in the intent, it then calls onDevice,
 * which fills in the title and location, wires the timing and log entries, and pulls current
 * values over HTTP. Pulled values and gateway broadcasts both pass through one Handler on the main
 * thread. The Handler looks up the control row by ctrlid in the local database to get an action
 * id, then calls showState or onReport. Commands go the other way: send finds the row by device
 * and action id and sends it as a SIP text message.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个设备控制界面的共同部分：按动作 id 发送控制、拉取设备当前状态（DEVICE_DETAIL）、
 * 接收网关的应答与上报（BASIC_SET_ACK / AUTO_REPORT / DEVICE_STATE）交给 showState，
 * 设备离线与控制超时的提示，定时和日志入口。
 * 子类在构造方法里给出布局和控件 id（0 表示没有），在 initView 里绑定自己的控件。
 */
public abstract class DeviceControlActivity extends Activity {

	private static final int PULL_DATA_DONE = 1;
	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;

	// 布局、固定标题（0 时标题为设备名）、位置、定时入口、日志入口
	protected int layoutId, titleId, locationId, timingId, logId;

	protected DeviceBean deviceBean;
	protected CtrlSQLiteHelp ctrlSQLiteHelp;
	protected WaitingDialog waitingDialog;
	private DeviceReceiver receiver = new DeviceReceiver();

	/**
	 * Runs on the main thread and handles three message kinds: PULL_DATA_DONE closes the dialog,
	 * UPDATE_DEVICE_STATE carries pulled values, and HANDLE_MSG carries broadcast reports.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == PULL_DATA_DONE) {
				waitingDialog.cancel();
				return;
			}
			MsgBean msgBean = (MsgBean) msg.obj;
			// Messages are dropped when they carry no bean, arrive before a device is known, or
			// name a ctrlid with no local row.
			CtrlBean ctrlBean = msgBean == null || deviceBean == null ? null
					: DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
			if (ctrlBean == null) {
				return;
			}
			// Pulled values were requested for this device, so they skip the device check.
			// Broadcasts are handled only when the row's device id matches this device.
			if (msg.what == UPDATE_DEVICE_STATE) {
				showState(ctrlBean.getAction_id(), msgBean.getValue());
			} else if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
				// Type 9 messages never reach onReport. Only the value "1" shows the offline
				// toast, and other values are ignored.
				if (msgBean.getType() == 9) {
					if (msgBean.getValue().equals("1")) {
						Toast.makeText(DeviceControlActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
					}
				} else {
					onReport(ctrlBean.getAction_id(), msgBean);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layoutId must already be set by the subclass constructor. initView runs before
		// deviceBean is read, so at that point the device is still null.
		setContentView(layoutId);
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		waitingDialog = WaitingDialog.getInstance(this);
		if (titleId != 0) {
			((TextView) findViewById(R.id.tv_activity_title)).setText(titleId);
		}
		findViewById(R.id.layout_navigation_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		// The dialog stays up until a PULL_DATA_DONE message arrives; pullDeviceData sends it when
		// its request ends, and pullDevice sends it when no device is found or the request fails.
		waitingDialog.show();
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		if (deviceBean != null) {
			onDevice();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered only between onStart and onStop, so reports that arrive while
		// the screen is stopped are not shown. Only senders holding BROADCAST_PERMISSION can reach
		// it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
		filter.addAction("smarthome.intent.action.AUTO_REPORT");
		filter.addAction("smarthome.intent.action.DEVICE_STATE");
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	/**
	 * 绑定本界面的控件
	 */
	protected abstract void initView();

	/**
	 * 显示设备上报或拉取到的某个动作的值
	 */
	protected abstract void showState(String actionId, String value);

	/**
	 * 本设备的应答或上报："255" 为控制超时
	 */
	protected void onReport(String actionId, MsgBean msgBean) {
		if (msgBean.getValue().equals("255")) {
			Toast.makeText(this, R.string.control_time_out, Toast.LENGTH_SHORT).show();
		} else {
			showState(actionId, msgBean.getValue());
		}
	}

	/**
	 * 设备确定后：标题、位置、定时和日志入口、拉取当前状态
	 */
	protected void onDevice() {
		if (titleId == 0) {
			((TextView) findViewById(R.id.tv_activity_title)).setText(deviceBean.getName());
		}
		((TextView) findViewById(locationId)).setText(deviceBean.getLocation());
		link(timingId, TimingControlActivity.class);
		link(logId, OperationLogActivity.class);
		// pullDeviceData reads deviceBean directly, so it relies on onDevice being called only
		// after a device is set.
		pullDeviceData();
	}

	/**
	 * 点击打开带本设备的界面
	 */
	protected void link(int id, final Class<? extends Activity> screen) {
		if (id != 0) {
			findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DeviceControlActivity.this, screen);
					intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 向本设备该动作的控制行发送值；没有控制行时不发送，返回 false
	 */
	protected boolean send(String actionId, int value) {
		CtrlBean ctrlBean = deviceBean == null ? null
				: DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", actionId);
		if (ctrlBean != null) {
			// The value goes out as a decimal string, together with the current date formatted as
			// yyyy/MM/dd.
			JSONObject message = JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(), value + "", Utils.getCurrentTime("yyyy/MM/dd"));
			SipUtil.getSipUtilInstance().sendTextMessage(message);
		}
		return ctrlBean != null;
	}

	/**
	 * 发送后 3 秒内不能再点
	 */
	protected void sendOnce(final View view, String actionId, int value) {
		if (send(actionId, value)) {
			// The view is locked for 3000 ms only when a row was found and the message sent; a
			// failed send leaves it clickable.
			view.setClickable(false);
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setClickable(true);
				}
			}, 3000);
		}
	}

	/**
	 * 一组按钮，每个发送对应的值
	 */
	protected void bindValues(int[] ids, final String actionId, int[] values) {
		// ids and values are indexed together, so values must be at least as long as ids. Each
		// listener captures its own final copy of the value.
		for (int i = 0; i < ids.length; i++) {
			final int value = values[i];
			findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send(actionId, value);
				}
			});
		}
	}

	/**
	 * 选中值对应的按钮，没有对应的按钮时都不选
	 */
	protected static void check(RadioGroup group, int[] ids, int[] values, int value) {
		// Clearing first means a value with no matching entry leaves nothing checked. If the same
		// value appears twice, the later button ends up checked.
		group.clearCheck();
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				group.check(ids[i]);
			}
		}
	}

	/**
	 * 没有传入设备时（首页入口），取网关下第一个该类型的设备
	 */
	protected void pullDevice(final int deviceType, final int noDeviceText) {
		DeviceTypeListActivity.pullDevices(deviceType, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					JSONArray info = object.optJSONArray("info");
					if (object.optInt("code") == 200 && object.optInt("result") == 2003 && info != null) {
						// Requires code 200, result 2003 and a non-null info array. The loop ends
						// at the first item of the wanted type because deviceBean then becomes
						// non-null. Result 1004 instead sets RESET and asks the user to log in
						// again.
						for (int i = 0; i < info.length() && deviceBean == null; i++) {
							if (info.optJSONObject(i).optInt("devicetype") == deviceType) {
								deviceBean = DeviceTypeListActivity.device(info.optJSONObject(i));
							}
						}
					} else if (object.optInt("result") == 1004) {
						Constants.RESET = 1;
						Toast.makeText(DeviceControlActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// When a device is found, onDevice starts pullDeviceData, which later sends
				// PULL_DATA_DONE itself, so that message is sent here only when no device was
				// found.
				if (deviceBean != null) {
					onDevice();
				} else {
					Toast.makeText(DeviceControlActivity.this, noDeviceText, Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(PULL_DATA_DONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(DeviceControlActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(PULL_DATA_DONE);
			}
		});
	}

	/**
	 * 拉取设备当前状态
	 */
	private void pullDeviceData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		// The parameters are sent as a JSON body. Setting the elapsed field to null leaves loopj's
		// elapsed-time entry out of that body.
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("deviceid", deviceBean.getDeviceId());
		client.post(Constants.HOST + Constants.DEVICE_DETAIL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					// Each item becomes a MsgBean holding only value and ctrlid. These messages
					// are queued before the PULL_DATA_DONE sent after the loop, and the same
					// handler runs them in order, so all values are shown before the dialog
					// closes.
					if (object.optInt("result") == 2003) {
						JSONArray info = object.optJSONArray("info");
						for (int i = 0; i < info.length(); i++) {
							JSONObject item = info.optJSONObject(i);
							MsgBean msgBean = new MsgBean();
							msgBean.setValue(item.optString("value"));
							msgBean.setCtrlId(item.optString("ctrlid"));
							Message message = Message.obtain();
							message.what = UPDATE_DEVICE_STATE;
							message.obj = msgBean;
							handler.sendMessage(message);
						}
					} else {
						Toast.makeText(DeviceControlActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(PULL_DATA_DONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(DeviceControlActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(PULL_DATA_DONE);
			}
		});
	}

	class DeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = Message.obtain();
			message.what = HANDLE_MSG;
			// All three broadcast actions take the same path; the handler tells them apart by the
			// MsgBean type, not by the intent action.
			message.obj = intent.getSerializableExtra(Constants.EXTRA_MSG);
			handler.sendMessage(message);
		}
	}
}
