/*
 * Controls one curtain device passed in as EXTRA_DEVICE_BEAN. On create it posts a device-detail
 * request, and the control values it returns become Messages for one handler. Broadcasts received
 * between onStart and onStop also become Messages for that handler. The handler moves the seek bar
 * to the reported position, stops the WhewView animation, or shows offline or timeout toasts.
 * Commands (close 0, pause -1, open 100, or the seek-bar position) go through sendCtrCode as SIP
 * text messages for the control row found in the local database. The three buttons make themselves
 * unclickable for three seconds through a shared Timer.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.calvemex.kuoer.smarthome.widget.WhewView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 窗帘设备详情页面
 */
public class CurtainDetailActivity extends Activity {
	
	/**
	 * Codes for the handler: both pull results close the waiting dialog, HANDLE_MSG carries a
	 * broadcast MsgBean and UPDATE_DEVICE_STATE carries one entry from the pulled detail.
	 */
	private static final int UPDATE_DEVICE_STATE=107;
	private static final int PULL_DATA_SUCCESS=1;
	private static final int PULL_DATA_FAILURE=2;
	private static final int DIALOG_DISMISS=1;
	private static final int HANDLE_MSG =106;
	private TextView tvLocation;
	private LinearLayout llTimingControl;
	private LinearLayout llLogcat;
	private SoundPool sp;
	private int music;
	private TextView tvTitle;
	private LinearLayout llBack;
	private WhewView wv_XiuXiu;
	private Button btnFullClose;
	private Button btnPause;
	private Button btnFullOpen;
	private DiscreteSeekBar seekBar;
	private DeviceBean deviceBean;
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private CtrlBean ctrlBean;
	private Timer mTimer;
	private TimerTask mTask;
	private WaitingDialog waitingDialog;
	private CurtainDetailReceiver receiver;
	
	/**
	 * A Handler built without a Looper binds to the thread that creates it, here the main thread,
	 * so the HTTP callback and the receiver can both update views through it.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			case HANDLE_MSG:
				MsgBean msgBean = (MsgBean) msg.obj;
				if(msgBean!=null){
					// A type 9 message with value "1" only shows the offline toast; other values
					// of that type are ignored.
					if(msgBean.getType()==9){
						if(msgBean.getValue().equals("1")){
							Toast.makeText(CurtainDetailActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
						}
					}else{
						
						// Other types are resolved through their ctrl id to a stored CtrlBean, and
						// only rows whose device id matches this curtain are handled, so replies
						// for other devices are ignored.
						CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"id", msgBean.getCtrlId());
						if(ctrlBean!=null&&ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
							// Any matching reply ends the progress animation that sendCtrCode
							// started.
							wv_XiuXiu.stop();
							switch (ctrlBean.getAction_id()) {
							case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
								// For the position action, "255" means the control timed out; any
								// other value is parsed as progress, so "40" moves the bar to 40.
								if(msgBean.getValue().equals("255")){
									Toast.makeText(CurtainDetailActivity.this, R.string.control_time_out, Toast.LENGTH_SHORT).show();
								}else{
									int value = Integer.parseInt(msgBean.getValue());
									seekBar.setProgress(value);
								}
								break;
							}
						}
					}
				}
				break;
			case UPDATE_DEVICE_STATE:
				MsgBean msgBeanUpdate = (MsgBean) msg.obj;
				if(msgBeanUpdate!=null){
					// Pulled entries are not filtered by device id and not checked for 255; every
					// row with the position action id sets the progress directly.
					CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"id",msgBeanUpdate.getCtrlId());
					if(ctrlBean!=null){
						switch (ctrlBean.getAction_id()) {
						case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
							int value = Integer.parseInt(msgBeanUpdate.getValue());
							seekBar.setProgress(value);
							break;
						}
					}
				}
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_detail_new);
		// The device bean must be in the intent, because initNavigation, initView and
		// pullDeviceData all read from it.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		// The receiver is registered in onStart and unregistered in onStop, so broadcasts only
		// arrive while the screen is visible.
		receiver = new CurtainDetailReceiver();
		mTimer=new Timer();
		// The dialog must exist before initData calls pullDeviceData, which shows it.
		waitingDialog = WaitingDialog.getInstance(this);
		initNavigation();
		initView();
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("smarthome.intent.action.BASIC_SET_ACK");
		intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
		intentFilter.addAction("smarthome.intent.action.DEVICE_STATE");
		// Passing the permission means only senders that hold BROADCAST_PERMISSION reach this
		// receiver.
		registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
	}
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化标题
	 */
	private void initNavigation() {
		llBack=(LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle=(TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);
		tvLocation = (TextView) findViewById(R.id.tv_curtain_location);
		tvLocation.setText(deviceBean.getLocation());
		btnFullClose = (Button) findViewById(R.id.btn_full_close_curtain);
		btnFullClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnFullClose.setClickable(false);
				sendCtrCode(0);
				delayPost(btnFullClose);
			}
		});
		btnPause = (Button) findViewById(R.id.btn_pause_curtain);
		btnPause.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnPause.setClickable(false);
				sendCtrCode(-1);
				delayPost(btnPause);
			}
		});
		btnFullOpen = (Button) findViewById(R.id.btn_full_open_curtain);
		btnFullOpen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnFullOpen.setClickable(false);
				sendCtrCode(100);
				delayPost(btnFullOpen);
			}
		});
		seekBar = (DiscreteSeekBar) findViewById(R.id.discreteSeekBar_curtainDetail);
		seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
				sendCtrCode(seekBar.getProgress());
			}

			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

			}

			public void onProgressChanged(DiscreteSeekBar seekBar, int value,
					boolean fromUser) {
			}
		});
		llTimingControl=(LinearLayout) findViewById(R.id.ll_timing_curtainDetail);
		llTimingControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CurtainDetailActivity.this,TimingControlActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
		llLogcat=(LinearLayout) findViewById(R.id.ll_logcat_curtainDetail);
		llLogcat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CurtainDetailActivity.this,OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {

		//拉取设备状态信息
		pullDeviceData();
		
		// These are set after the request has started; this works because its reply reaches the
		// handler later, on the main thread. ctrlBean is this device's position-action row, and
		// while it is null sendCtrCode sends nothing.
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
	}

	/**
	 * 拉取设备属性信息
	 */
	private void pullDeviceData() {
		waitingDialog.show();
		String url = Constants.HOST + Constants.DEVICE_DETAIL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		// The parameters are sent as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("deviceid", deviceBean.getDeviceId());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				try {
					JSONObject jsonObjectResult = new JSONObject(response);
					int result = jsonObjectResult.optInt("result");
					String msg = jsonObjectResult.optString("msg");
					// Result 2003 counts as success, and each info entry becomes its own
					// UPDATE_DEVICE_STATE message. Any other code shows the server's msg text.
					// Both paths then send PULL_DATA_SUCCESS; only a JSONException or a network
					// failure sends PULL_DATA_FAILURE.
					if(result==2003){
						JSONArray jsonArray = jsonObjectResult.optJSONArray("info");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectCtrlDevice = jsonArray.optJSONObject(i);
							MsgBean msgBean=new MsgBean();
							msgBean.setValue(jsonObjectCtrlDevice.optString("value"));
							msgBean.setCtrlId(jsonObjectCtrlDevice.optString("ctrlid"));
							Message message = Message.obtain();
							message.what=UPDATE_DEVICE_STATE;
							message.obj=msgBean;
							handler.sendMessage(message);
						}
					}else{
						Toast.makeText(CurtainDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(CurtainDetailActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	class CurtainDetailReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The bean is forwarded whatever the broadcast action was; the handler skips a null
			// bean.
			MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
			Message message = Message.obtain();
			message.what=HANDLE_MSG;
			message.obj=msgBean;
			handler.sendMessage(message);
		}
	}
	/**
	 * 发送控制信号
	 * @param value
	 */
	private void sendCtrCode(int value) {
		if(ctrlBean!=null){
			// The value goes out as a decimal string, for example "-1" for pause. The time
			// argument is formatted as year, month and day only.
			JSONObject jsonObject = JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(), value+"", Utils.getCurrentTime("yyyy/MM/dd"));
			SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
			// The animation starts only when a command was actually sent, and it stops when the
			// handler gets a reply for this device.
			wv_XiuXiu.start();
		}
	}
	/**
	 * 禁止按钮一段时间内重复被点击
	 * @param view
	 */
	private void delayPost(final View view) {
		// Each call replaces mTask, but the Timer keeps every scheduled task. It runs on the timer
		// thread, so view.post moves setClickable onto the UI thread.
		mTask=new TimerTask() {	
			@Override
			public void run() {
				view.post(new Runnable() {
					@Override
					public void run() {
						view.setClickable(true);
					}
				});
			}
		};
		// The button becomes clickable 3000 ms after the click; the seek bar has no such delay.
		mTimer.schedule(mTask, 3000);
	}

}
