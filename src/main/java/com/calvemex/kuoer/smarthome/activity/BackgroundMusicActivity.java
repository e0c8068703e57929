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
 * 背景音乐界面：开关、播放 / 暂停 / 停止、上一首 / 下一首、音量、静音、音源。
 * 从首页进入时不带设备，取网关下第一个背景音乐设备（类型 21）。
 */
public class BackgroundMusicActivity extends Activity {

	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	private static final int HANDLE_MSG = 106;
	private static final int UPDATE_DEVICE_STATE = 107;

	private static final String ACTION_MUSIC = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";
	private static final int DEVICE_TYPE_MUSIC = 21;

	// 音源按钮与音源值一一对应
	private final int[] sourceIds = {R.id.rb_all_bgMusic, R.id.rb_ram_bgMusic, R.id.rb_sdCard_bgMusic};
	private final int[] sourceValues = {ZWAVE.BG_MUSIC_ALL, ZWAVE.BG_MUSIC_RAM, ZWAVE.BG_MUSIC_SD_CARD};

	private DeviceBean deviceBean;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private CtrlBean ctrlMusic;
	private WaitingDialog waitingDialog;
	private BackgroundMusicReceiver receiver;

	private TextView tvTitle, tvLocation, tvState;
	private ImageView ivSwitch;
	private TextView tvPlay, tvMute;
	private RadioGroup rgSource;

	private boolean powerOn, playing, muted;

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
					if (msgBean != null && deviceBean != null) {
						CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
						if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
							if (msgBean.getType() == 9) {
								if (msgBean.getValue().equals("1")) {
									Toast.makeText(BackgroundMusicActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
								}
							} else if (ctrlBean.getAction_id().equals(ACTION_MUSIC)
									&& !(msgBean.getType() == 1 && msgBean.getValue().equals("255"))) {
								// 应答（type 1）里的 255 分不清开机还是超时，不处理，以随后的上报为准
								showState(Integer.parseInt(msgBean.getValue()));
							}
						}
					}
					break;
				case UPDATE_DEVICE_STATE:
					MsgBean msgBeanUpdate = (MsgBean) msg.obj;
					CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
					if (ctrlBean != null && ctrlBean.getAction_id().equals(ACTION_MUSIC)) {
						showState(Integer.parseInt(msgBeanUpdate.getValue()));
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_background_music);
		receiver = new BackgroundMusicReceiver();
		waitingDialog = WaitingDialog.getInstance(this);
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		initNavigation();
		initView();
		waitingDialog.show();
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		if (deviceBean != null) {
			initDevice();
		} else {
			pullMusicDevice();
		}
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
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.h6_bg_music_title);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		tvLocation = (TextView) findViewById(R.id.tv_location_bgMusic);
		tvState = (TextView) findViewById(R.id.tv_state_bgMusic);
		rgSource = (RadioGroup) findViewById(R.id.rg_source_bgMusic);
		ivSwitch = (ImageView) findViewById(R.id.iv_switch_bgMusic);
		ivSwitch.setImageResource(R.drawable.switch_close);
		ivSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCtrCode(powerOn ? ZWAVE.BG_MUSIC_SHUTDOWN : ZWAVE.BG_MUSIC_BOOT);
			}
		});
		tvPlay = (TextView) findViewById(R.id.btn_play_bgMusic);
		tvPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCtrCode(playing ? ZWAVE.BG_MUSIC_PAUSE : ZWAVE.BG_MUSIC_PLAY);
			}
		});
		tvMute = (TextView) findViewById(R.id.btn_mute_bgMusic);
		tvMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCtrCode(muted ? ZWAVE.BG_MUSIC_SOUND_OFF_CLOSE : ZWAVE.BG_MUSIC_SOUND_OFF_OPEN);
			}
		});
		bindButton(R.id.btn_stop_bgMusic, ZWAVE.BG_MUSIC_STOP);
		bindButton(R.id.btn_previous_bgMusic, ZWAVE.BG_MUSIC_PREVIOUS);
		bindButton(R.id.btn_next_bgMusic, ZWAVE.BG_MUSIC_NEXT);
		bindButton(R.id.btn_soundDecrease_bgMusic, ZWAVE.BG_MUSIC_SOUND_DECREASE);
		bindButton(R.id.btn_soundIncrease_bgMusic, ZWAVE.BG_MUSIC_SOUND_INCREASE);
		for (int i = 0; i < sourceIds.length; i++) {
			bindButton(sourceIds[i], sourceValues[i]);
		}
	}

	private void bindButton(int id, final int value) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCtrCode(value);
			}
		});
	}

	/**
	 * 设备确定后：标题、控制 id、定时和日志入口、拉取当前状态
	 */
	private void initDevice() {
		tvTitle.setText(deviceBean.getName());
		tvLocation.setText(deviceBean.getLocation());
		ctrlMusic = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", ACTION_MUSIC);
		findViewById(R.id.ll_timing_bgMusic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BackgroundMusicActivity.this, TimingControlActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
		findViewById(R.id.ll_logcat_bgMusic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BackgroundMusicActivity.this, OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
		pullDeviceData();
	}

	/**
	 * 显示背景音乐上报的值：255 开机、0 关机、1 播放、2 暂停、3 停止、8/9 静音关/开、11~13 音源
	 */
	private void showState(int value) {
		switch (value) {
			case ZWAVE.BG_MUSIC_BOOT:
				powerOn = true;
				tvState.setText(R.string.h6_bg_music_boot);
				break;
			case ZWAVE.BG_MUSIC_SHUTDOWN:
				powerOn = false;
				playing = false;
				tvState.setText(R.string.h6_bg_music_shutdown);
				break;
			case ZWAVE.BG_MUSIC_PLAY:
				powerOn = true;
				playing = true;
				tvState.setText(R.string.h6_bg_music_play);
				break;
			case ZWAVE.BG_MUSIC_PAUSE:
				powerOn = true;
				playing = false;
				tvState.setText(R.string.h6_bg_music_pause);
				break;
			case ZWAVE.BG_MUSIC_STOP:
				powerOn = true;
				playing = false;
				tvState.setText(R.string.h6_bg_music_stop);
				break;
			case ZWAVE.BG_MUSIC_SOUND_OFF_CLOSE:
			case ZWAVE.BG_MUSIC_SOUND_OFF_OPEN:
				muted = value == ZWAVE.BG_MUSIC_SOUND_OFF_OPEN;
				tvMute.setText(muted ? R.string.h6_bg_music_sound_on : R.string.h6_bg_music_sound_off);
				break;
			case ZWAVE.BG_MUSIC_ALL:
			case ZWAVE.BG_MUSIC_RAM:
			case ZWAVE.BG_MUSIC_SD_CARD:
				rgSource.check(sourceIds[value - ZWAVE.BG_MUSIC_ALL]);
				break;
		}
		ivSwitch.setImageResource(powerOn ? R.drawable.switch_open : R.drawable.switch_close);
		tvPlay.setText(playing ? R.string.h6_bg_music_pause : R.string.h6_bg_music_play);
	}

	private void sendCtrCode(int value) {
		if (ctrlMusic != null) {
			JSONObject jsonObject = JsonUtils.getInstance(this).controlToJson(ctrlMusic.getId(), value + "", Utils.getCurrentTime("yyyy/MM/dd"));
			SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
		}
	}

	/**
	 * 没有传入设备时，取网关下第一个背景音乐设备
	 */
	private void pullMusicDevice() {
		String url = Constants.HOST + Constants.API_APP_DEICE_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("devicetype", DEVICE_TYPE_MUSIC);
		params.put("start", 0);
		params.put("pageCount", 0);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					JSONArray info = object.optJSONArray("info");
					if (object.optInt("code") == 200 && object.optInt("result") == 2003 && info != null) {
						for (int i = 0; i < info.length() && deviceBean == null; i++) {
							JSONObject item = info.optJSONObject(i);
							if (item.optInt("devicetype") == DEVICE_TYPE_MUSIC) {
								deviceBean = new DeviceBean();
								deviceBean.setDeviceId(item.optString("deviceid"));
								deviceBean.setDeviceType(DEVICE_TYPE_MUSIC);
								deviceBean.setName(item.optString("name"));
								deviceBean.setLocation(item.optString("location"));
								deviceBean.setActionId(item.optString("actionid"));
								deviceBean.setValue(item.optString("value"));
								deviceBean.setOnLine(item.optString("online"));
							}
						}
					} else if (object.optInt("result") == 1004) {
						Constants.RESET = 1;
						Toast.makeText(BackgroundMusicActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (deviceBean != null) {
					initDevice();
				} else {
					Toast.makeText(BackgroundMusicActivity.this, R.string.h6_bg_music_no_device, Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(BackgroundMusicActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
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
						Toast.makeText(BackgroundMusicActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(PULL_DATA_SUCCESS);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(BackgroundMusicActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	class BackgroundMusicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = Message.obtain();
			message.what = HANDLE_MSG;
			message.obj = intent.getSerializableExtra(Constants.EXTRA_MSG);
			handler.sendMessage(message);
		}
	}
}
