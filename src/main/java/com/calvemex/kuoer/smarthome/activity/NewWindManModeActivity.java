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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新风手动模式：手动选择风量（静音 / 标准 / 强力）。
 * 不带设备进入，取网关下第一个新风设备（类型 27）。
 */
public class NewWindManModeActivity extends Activity {

	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;

	private static final String ACTION_WIND = "20050d96-085e-11e6-920c-005056b543f6";
	private static final int DEVICE_TYPE_FRESH_AIR = 27;

	// 风量按钮与风量值（静音 4、标准 5、强力 6）一一对应
	private final int[] windIds = {R.id.rb_quiet_newWindManMode, R.id.rb_standard_newWindManMode, R.id.rb_strong_newWindManMode};
	private final int[] windValues = {4, 5, 6};

	private String deviceId;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private CtrlBean ctrlWind;
	private RadioGroup rgWind;
	private TextView tvLocation;
	private NewWindManModeReceiver receiver;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgBean msgBean = (MsgBean) msg.obj;
			if (msgBean == null || deviceId == null) {
				return;
			}
			CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
			if (ctrlBean == null || !ctrlBean.getDevice_id().equals(deviceId)) {
				return;
			}
			if (msg.what == HANDLE_MSG && msgBean.getType() == 9) {
				if (msgBean.getValue().equals("1")) {
					Toast.makeText(NewWindManModeActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
				}
			} else if (msgBean.getValue().equals("255")) {
				Toast.makeText(NewWindManModeActivity.this, R.string.control_time_out, Toast.LENGTH_SHORT).show();
			} else if (ctrlBean.getAction_id().equals(ACTION_WIND)) {
				int value = Integer.parseInt(msgBean.getValue());
				rgWind.clearCheck();
				for (int i = 0; i < windValues.length; i++) {
					if (windValues[i] == value) {
						rgWind.check(windIds[i]);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_wind_man_mode);
		receiver = new NewWindManModeReceiver();
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		initNavigation();
		initView();
		pullFreshAirDevice();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
		filter.addAction("smarthome.intent.action.AUTO_REPORT");
		filter.addAction("smarthome.intent.action.DEVICE_STATE");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	private void initNavigation() {
		LinearLayout llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.h6_new_wind_man_mode);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		tvLocation = (TextView) findViewById(R.id.tv_location_newWindManMode);
		rgWind = (RadioGroup) findViewById(R.id.rg_wind_newWindManMode);
		for (int i = 0; i < windIds.length; i++) {
			final int value = windValues[i];
			findViewById(windIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ctrlWind != null) {
						JSONObject message = JsonUtils.getInstance(NewWindManModeActivity.this).controlToJson(ctrlWind.getId(), value + "", Utils.getCurrentTime("yyyy/MM/dd"));
						SipUtil.getSipUtilInstance().sendTextMessage(message);
					}
				}
			});
		}
	}

	/**
	 * 取网关下第一个新风设备，再拉取它的当前状态
	 */
	private void pullFreshAirDevice() {
		String url = Constants.HOST + Constants.API_APP_DEICE_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("devicetype", DEVICE_TYPE_FRESH_AIR);
		params.put("start", 0);
		params.put("pageCount", 0);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					JSONArray info = object.optJSONArray("info");
					if (object.optInt("code") == 200 && object.optInt("result") == 2003 && info != null) {
						for (int i = 0; i < info.length() && deviceId == null; i++) {
							JSONObject item = info.optJSONObject(i);
							if (item.optInt("devicetype") == DEVICE_TYPE_FRESH_AIR) {
								deviceId = item.optString("deviceid");
								tvLocation.setText(item.optString("name") + "." + item.optString("location"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (deviceId != null) {
					ctrlWind = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceId, "action_id", ACTION_WIND);
					pullDeviceData();
				} else {
					Toast.makeText(NewWindManModeActivity.this, R.string.h6_new_wind_no_device, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(NewWindManModeActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 拉取设备当前状态
	 */
	private void pullDeviceData() {
		String url = Constants.HOST + Constants.DEVICE_DETAIL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("deviceid", deviceId);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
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
						Toast.makeText(NewWindManModeActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(NewWindManModeActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	class NewWindManModeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = Message.obtain();
			message.what = HANDLE_MSG;
			message.obj = intent.getSerializableExtra(Constants.EXTRA_MSG);
			handler.sendMessage(message);
		}
	}
}
