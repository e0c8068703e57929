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
 * 三路开关界面：每一路一个开关
 */
public class ThreeSwitchActivity extends Activity {

	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;

	// 第一、二、三路的动作 id 与开关控件一一对应
	private static final String[] ACTION_IDS = {"026b01d5-2b81-11e6-920c-005056b543f6", "3d524b6c-2b81-11e6-920c-005056b543f6", "59c6fb42-2b81-11e6-920c-005056b543f6"};
	private final int[] switchIds = {R.id.iv_one_threeSwitch, R.id.iv_two_threeSwitch, R.id.iv_three_threeSwitch};

	private DeviceBean deviceBean;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private CtrlBean[] ctrlBeans = new CtrlBean[ACTION_IDS.length];
	private ImageView[] ivSwitches = new ImageView[ACTION_IDS.length];
	private boolean[] states = new boolean[ACTION_IDS.length];
	private WaitingDialog waitingDialog;
	private ThreeSwitchReceiver receiver;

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
									Toast.makeText(ThreeSwitchActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
								}
							} else if (msgBean.getValue().equals("255")) {
								Toast.makeText(ThreeSwitchActivity.this, R.string.control_time_out, Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_three_switch);
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		receiver = new ThreeSwitchReceiver();
		waitingDialog = WaitingDialog.getInstance(this);
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		for (int i = 0; i < ACTION_IDS.length; i++) {
			ctrlBeans[i] = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", ACTION_IDS[i]);
		}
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
		((TextView) findViewById(R.id.tv_location_threeSwitch)).setText(deviceBean.getLocation());
		for (int i = 0; i < ACTION_IDS.length; i++) {
			final int channel = i;
			ivSwitches[i] = (ImageView) findViewById(switchIds[i]);
			ivSwitches[i].setImageResource(R.drawable.switch_close);
			// 状态只随上报改变；发送后 3 秒内不能再点
			ivSwitches[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (ctrlBeans[channel] != null) {
						v.setClickable(false);
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								v.setClickable(true);
							}
						}, 3000);
						JSONObject message = JsonUtils.getInstance(ThreeSwitchActivity.this).controlToJson(ctrlBeans[channel].getId(), states[channel] ? "0" : "1", Utils.getCurrentTime("yyyy/MM/dd"));
						SipUtil.getSipUtilInstance().sendTextMessage(message);
					}
				}
			});
		}
		findViewById(R.id.ll_timing_threeSwitch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThreeSwitchActivity.this, TimingControlActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
		findViewById(R.id.ll_logcat_threeSwitch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThreeSwitchActivity.this, OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
	}

	/**
	 * "0" 关、"1" 开
	 */
	private void showState(String actionId, String value) {
		for (int i = 0; i < ACTION_IDS.length; i++) {
			if (ACTION_IDS[i].equals(actionId) && (value.equals("0") || value.equals("1"))) {
				states[i] = value.equals("1");
				ivSwitches[i].setImageResource(states[i] ? R.drawable.switch_open : R.drawable.switch_close);
			}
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
						Toast.makeText(ThreeSwitchActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(PULL_DATA_SUCCESS);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(ThreeSwitchActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	class ThreeSwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = Message.obtain();
			message.what = HANDLE_MSG;
			message.obj = intent.getSerializableExtra(Constants.EXTRA_MSG);
			handler.sendMessage(message);
		}
	}
}
