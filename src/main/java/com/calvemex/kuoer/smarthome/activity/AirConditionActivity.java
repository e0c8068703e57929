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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.ZWAVE;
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
 * 空调界面：开关、模式、设定温度、风速（红外空调控制器 AirConditionControlActivity 沿用本界面）
 */
public class AirConditionActivity extends Activity {

	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;

	private static final String ACTION_MODE = "26e4607b-0848-11e6-920c-005056b543f6";
	private static final String ACTION_SET_POINT = "1b036c3a-085e-11e6-920c-005056b543f6";
	private static final String ACTION_WIND = "20050d96-085e-11e6-920c-005056b543f6";
	private static final String ACTION_TEMPERATURE = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
	// 设定温度范围
	private static final int MIN_SET_POINT = 16;
	private static final int MAX_SET_POINT = 30;

	// 模式按钮与模式值一一对应
	private final int[] modeIds = {R.id.rb_heat_airCondition, R.id.rb_cool_airCondition, R.id.rb_fan_airCondition, R.id.rb_auto_airCondition};
	private final int[] modeValues = {ZWAVE.AIR_HEAT, ZWAVE.AIR_REFRIGERATION, ZWAVE.AIR_FAN, ZWAVE.AIR_AUTO};
	// 风速按钮与风速值一一对应
	private final int[] windIds = {R.id.rb_low_airCondition, R.id.rb_medium_airCondition, R.id.rb_high_airCondition};
	private final int[] windValues = {ZWAVE.AIR_FAN_LOW, ZWAVE.AIR_FAN_MEDIUM, ZWAVE.AIR_FAN_HIGH};

	protected DeviceBean deviceBean;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private CtrlBean ctrlMode, ctrlSetPoint, ctrlWind;
	private WaitingDialog waitingDialog;
	private AirConditionReceiver receiver;

	private ImageView ivSwitch;
	private TextView tvSetPoint, tvTemperature;
	private RadioGroup rgMode, rgWind;

	// 当前模式（-1 未知），开机时恢复上次的模式
	private int mode = -1;
	private int lastMode = ZWAVE.AIR_AUTO;
	private int setPoint = 26;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case PULL_DATA_SUCCESS:
				case PULL_DATA_FAILURE:
					waitingDialog.cancel();
					break;
				case HANDLE_MSG:
					MsgBean msgBean = (MsgBean) msg.obj;
					if (msgBean != null) {
						CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
						if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
							if (msgBean.getType() == 9) {
								if (msgBean.getValue().equals("1")) {
									Toast.makeText(AirConditionActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
								}
							} else if (msgBean.getValue().equals("255")) {
								Toast.makeText(AirConditionActivity.this, R.string.control_time_out, Toast.LENGTH_SHORT).show();
							} else {
								showState(ctrlBean.getAction_id(), msgBean.getValue());
							}
						}
					}
					break;
				case UPDATE_DEVICE_STATE:
					MsgBean msgBeanUpdate = (MsgBean) msg.obj;
					CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
					if (ctrlBean != null) {
						showState(ctrlBean.getAction_id(), msgBeanUpdate.getValue());
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		receiver = new AirConditionReceiver();
		waitingDialog = WaitingDialog.getInstance(this);
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		ctrlMode = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", ACTION_MODE);
		ctrlSetPoint = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", ACTION_SET_POINT);
		ctrlWind = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", ACTION_WIND);
		initNavigation();
		initView();
		waitingDialog.show();
		pullDeviceData();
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

	/**
	 * 布局（红外空调控制器换成带“配置IR码”的布局）
	 */
	protected int getLayoutId() {
		return R.layout.activity_air_condition;
	}

	private void initNavigation() {
		LinearLayout llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_location_airCondition)).setText(deviceBean.getLocation());
		tvTemperature = (TextView) findViewById(R.id.tv_temperature_airCondition);
		tvSetPoint = (TextView) findViewById(R.id.tv_setPoint_airCondition);
		tvSetPoint.setText(setPoint + "℃");
		rgMode = (RadioGroup) findViewById(R.id.rg_mode_airCondition);
		rgWind = (RadioGroup) findViewById(R.id.rg_wind_airCondition);

		// 开关：关机时发上次的模式，开机时发关机
		ivSwitch = (ImageView) findViewById(R.id.iv_switch_airCondition);
		ivSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCtrCode(ctrlMode, mode > ZWAVE.AIR_SHUTDOWN ? ZWAVE.AIR_SHUTDOWN : lastMode);
			}
		});
		for (int i = 0; i < modeIds.length; i++) {
			final int value = modeValues[i];
			findViewById(modeIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendCtrCode(ctrlMode, value);
				}
			});
		}
		for (int i = 0; i < windIds.length; i++) {
			final int value = windValues[i];
			findViewById(windIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendCtrCode(ctrlWind, value);
				}
			});
		}
		findViewById(R.id.btn_minus_airCondition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSetPoint(setPoint - 1);
			}
		});
		findViewById(R.id.btn_plus_airCondition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSetPoint(setPoint + 1);
			}
		});

		// 定时（红外空调控制器的布局没有这一项）
		View llTiming = findViewById(R.id.ll_timing_airCondition);
		if (llTiming != null) {
			llTiming.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AirConditionActivity.this, TimingControlActivity.class);
					intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
					startActivity(intent);
				}
			});
		}
		findViewById(R.id.ll_logcat_airCondition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AirConditionActivity.this, OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
	}

	/**
	 * 设定温度加减，超出范围不发送
	 */
	private void changeSetPoint(int value) {
		if (value >= MIN_SET_POINT && value <= MAX_SET_POINT) {
			setPoint = value;
			tvSetPoint.setText(setPoint + "℃");
			sendCtrCode(ctrlSetPoint, setPoint);
		}
	}

	/**
	 * 按动作显示设备上报或拉取到的值
	 */
	private void showState(String actionId, String value) {
		switch (actionId) {
			case ACTION_MODE:
				mode = Integer.parseInt(value);
				if (mode > ZWAVE.AIR_SHUTDOWN) {
					lastMode = mode;
				}
				ivSwitch.setImageResource(mode > ZWAVE.AIR_SHUTDOWN ? R.drawable.switch_open : R.drawable.switch_close);
				check(rgMode, modeIds, modeValues, mode);
				break;
			case ACTION_WIND:
				check(rgWind, windIds, windValues, Integer.parseInt(value));
				break;
			case ACTION_SET_POINT:
				setPoint = Integer.parseInt(value);
				tvSetPoint.setText(setPoint + "℃");
				break;
			case ACTION_TEMPERATURE:
				tvTemperature.setText(value + "℃");
				break;
		}
	}

	private void check(RadioGroup group, int[] ids, int[] values, int value) {
		group.clearCheck();
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				group.check(ids[i]);
			}
		}
	}

	private void sendCtrCode(CtrlBean ctrlBean, int value) {
		if (ctrlBean != null) {
			JSONObject jsonObject = JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(), value + "", Utils.getCurrentTime("yyyy/MM/dd"));
			SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
		}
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
		params.put("deviceid", deviceBean.getDeviceId());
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
						Toast.makeText(AirConditionActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(PULL_DATA_SUCCESS);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(AirConditionActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	class AirConditionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = Message.obtain();
			message.what = HANDLE_MSG;
			message.obj = intent.getSerializableExtra(Constants.EXTRA_MSG);
			handler.sendMessage(message);
		}
	}
}
