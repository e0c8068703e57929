/*
 * Shows the live brightness, temperature and motion readings of the device passed in through the
 * launching intent. On creation it posts a detail request to the server and shows a waiting
 * dialog, and each reading in the reply becomes an UPDATE_DEVICE_STATE message. While the screen
 * is started, a broadcast receiver turns pushed reports into HANDLE_MSG messages. Both routes end
 * in the main-thread handler, which resolves the message's ctrl id to a control record in the
 * local database, maps its action id to a sensor slot and updates that slot's text and time.
 * PULL_DATA_SUCCESS or PULL_DATA_FAILURE closes the dialog.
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
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriangleDetailActivity extends Activity {
	/**
	 * Handler codes: HANDLE_MSG carries a pushed MsgBean, UPDATE_DEVICE_STATE carries one pulled
	 * from the server, and the two PULL codes only close the waiting dialog.
	 */
	private static final int UPDATE_DEVICE_STATE = 107;
	private static final int HANDLE_MSG = 106;
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	private LinearLayout llBack, llLogcat;
	private TextView tvTitle, tvLight, tvTemper, tvMove, tvLightUpdateTime, 
						tvTemperUpdateTime, tvMoveUpdateTime, tvLocation;
	private WaitingDialog waitingDialog;
	/**
	 * Read from the intent extra in onCreate; its device id filters pushed reports and is sent in
	 * the detail request.
	 */
	private DeviceBean deviceBean;
	/**
	 * Created in initData and used by the handler to resolve a message's ctrl id to a CtrlBean, so
	 * it must exist before any message is handled.
	 */
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	/**
	 * Built during field initialisation on the main thread, so messages from the HTTP callback and
	 * the receiver are all processed on the UI thread, where the views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_MSG:
				MsgBean msgBean = (MsgBean) msg.obj;
				if (msgBean != null) {
					// An unknown ctrl id yields no control record, and the report is dropped
					// without notice.
					CtrlBean ctrl = DBManager.getDBManager().selectData(ctrlSQLiteHelp, 
							"id", msgBean.getCtrlId());
					if (ctrl != null) {
						// Reports arrive for every device, so any whose control belongs to another
						// device id is ignored.
						if (!ctrl.getDevice_id().equals(deviceBean.getDeviceId())) {
							break;
						}
						// Type 9 messages update no reading: value "1" only shows the offline
						// toast, and any other value does nothing.
						if (msgBean.getType() == 9) {
							if (msgBean.getValue().equals("1")) {
								Toast.makeText(TriangleDetailActivity.this, R.string.device_is_offline,
										Toast.LENGTH_SHORT).show();
							}
						}else {
							// Slot index: 0 is brightness, 1 is temperature and 2 is motion, per
							// the action ids below; any other action leaves -1, which falls to
							// default and leaves the views untouched.
							int i = -1;
							switch (ctrl.getAction_id()) {
							case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a": // temperature
								i = 1;
								break;
							case "b6899590-a7b3-11e5-b360-b8975ab8b52a": // motion
								i = 2;
								break;
							case "bc39ae07-a7b3-11e5-b360-b8975ab8b52a": // brightness
								i = 0;
								break;
							}
							switch (i) {
							case 0:
								// Brightness falls into four levels: up to 300, 301 to 600, 601 to
								// 900, and above 900; for example, 650 passes the second test and
								// shows level 3.
								int light = Integer.parseInt(msgBean.getValue());
								if (light <=300) {
									tvLight.setText(R.string.device_light_level1);
								}else if (light > 300 && light <= 600) {
									tvLight.setText(R.string.device_light_level2);
								}else if (light > 600 && light <= 900) {
									tvLight.setText(R.string.device_light_level3);
								}else {
									tvLight.setText(R.string.device_light_level4);
								}
								tvLightUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
								tvLightUpdateTime.setText(msgBean.getInitTime());
								break;
							case 1:
								// The value is not parsed here, so any string is shown as is with
								// a Celsius sign appended.
								tvTemper.setText(msgBean.getValue()+"℃");
								tvTemperUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
								tvTemperUpdateTime.setText(msgBean.getInitTime());
								break;
							case 2:
								// Only "0" and "1" change the motion text; any other value keeps
								// the previous text but still updates the time.
								if (msgBean.getValue().equals("0")) {
									tvMove.setText(R.string.device_no_person);
								}else if (msgBean.getValue().equals("1")) {
									tvMove.setText(R.string.device_has_person);
								}
								tvMoveUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
								tvMoveUpdateTime.setText(msgBean.getInitTime());
								break;
							default:
								break;
							}
						}						
					}
				}
				break;
			case PULL_DATA_FAILURE:
				// Both outcomes close the dialog opened in initData; success only means the body
				// parsed as JSON, not that the server accepted the request.
				waitingDialog.cancel();
				break;
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case UPDATE_DEVICE_STATE:
				if (msg != null) {
					MsgBean infoMsg = (MsgBean) msg.obj;
					if (infoMsg != null) {
						// Pulled readings go through the same action mapping as pushed ones, but
						// without the device-id check or the type 9 case, because the request
						// already named this device id.
						CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
								"id", infoMsg.getCtrlId());
						if (ctrlBean != null) {
							int i = -1;
							switch (ctrlBean.getAction_id()) {
							case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a": // temperature
								i = 1;
								break;
							case "b6899590-a7b3-11e5-b360-b8975ab8b52a": // motion
								i = 2;
								break;
							case "bc39ae07-a7b3-11e5-b360-b8975ab8b52a": // brightness
								i = 0;
								break;
							}
							switch (i) {
							case 0:
								int light = Integer.parseInt(infoMsg.getValue());
								if (light <=300) {
									tvLight.setText(R.string.device_light_level1);
								}else if (light > 300 && light <= 600) {
									tvLight.setText(R.string.device_light_level2);
								}else if (light > 600 && light <= 900) {
									tvLight.setText(R.string.device_light_level3);
								}else {
									tvLight.setText(R.string.device_light_level4);
								}
								tvLightUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
								tvLightUpdateTime.setText(infoMsg.getInitTime());
								break;
							case 1:
								tvTemper.setText(infoMsg.getValue()+"℃");
								tvTemperUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
								tvTemperUpdateTime.setText(infoMsg.getInitTime());
								break;
							case 2:
								if (infoMsg.getValue().equals("0")) {
									tvMove.setText(R.string.device_no_person);
								}else if (infoMsg.getValue().equals("1")) {
									tvMove.setText(R.string.device_has_person);
								}
								tvMoveUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
								tvMoveUpdateTime.setText(infoMsg.getInitTime());
								break;
							default:
								break;
							}
						}
					}
				}
				break;
			}
		}
	};
	private TriangleDetailReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_triangle_detail_new);
		// Must be present, because initNavigation, initView and the request all dereference it.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
		receiver = new TriangleDetailReceiver();
		// Created before initData shows it and before the handler can cancel it.
		waitingDialog = WaitingDialog.getInstance(TriangleDetailActivity.this);
		initNavigation();
		initView();
		// Views are looked up before initData starts the request, so every handler update finds
		// its view set.
		initData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smarthome.intent.action.AUTO_REPORT");
		filter.addAction("smarthome.intent.action.DEVICE_STATE");
		// Only broadcasts sent by holders of Constants.BROADCAST_PERMISSION reach the receiver.
		// Registering here and unregistering in onStop pairs each start with one stop, so pushed
		// reports are handled only while the screen is visible.
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}
	
	private void initNavigation() {
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(deviceBean.getName());
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		tvMove = (TextView) findViewById(R.id.tv_move_triangleDetail);
		tvMoveUpdateTime = (TextView) findViewById(R.id.tv_move_updateTime_triangleDetail);
		tvMoveUpdateTime.setVisibility(View.VISIBLE);
		tvLight = (TextView) findViewById(R.id.tv_light_triangleDetail);
		tvLightUpdateTime = (TextView) findViewById(R.id.tv_light_updateTime_triangleDetail);
		tvLightUpdateTime.setVisibility(View.VISIBLE);
		tvTemper = (TextView) findViewById(R.id.tv_temperature_triangleDetail);
		tvTemperUpdateTime = (TextView) findViewById(R.id.tv_temperature_updateTime_triangleDetail);
		tvTemperUpdateTime.setVisibility(View.VISIBLE);
		tvLocation = (TextView) findViewById(R.id.tv_triangle_location);
		tvLocation.setText(deviceBean.getLocation());
		llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_triangleDetail);
		llLogcat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the operation log for the same device bean.
				Intent intent = new Intent(TriangleDetailActivity.this, OperationLogActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		// Created before the request is sent, so it exists by the time any reply is handled.
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		waitingDialog.show();
		pullDeviceData();
	}
	
	private void pullDeviceData() {
		// The body is sent as JSON through the streamer, with user id, access token and gateway id
		// taken from global constants.
		String url = Constants.HOST + Constants.DEVICE_DETAIL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// No elapsed-time field is added to the streamed JSON body.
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
					// Result code 2003 means success with an info array of readings; any other
					// code shows the server's msg as a toast.
					int result = object.optInt("result");
					String msg = object.optString("msg");
					if (result == 2003) {
						JSONArray array = object.optJSONArray("info");
						for (int i = 0; i < array.length(); i++) {
							JSONObject infoObject = array.optJSONObject(i);
							String inittime = infoObject.optString("inittime");
							String value = infoObject.optString("value");	
							String ctrlId = infoObject.optString("ctrlid");
							MsgBean msgBean = new MsgBean();
							// Keeps the part after the first space, so "A 12:05:33" gives
							// "12:05:33"; a string without a space is used whole.
							String[] initParts = inittime.split(" ");
							msgBean.setInitTime(initParts.length > 1 ? initParts[1] : initParts[0]);
							msgBean.setValue(value);
							msgBean.setCtrlId(ctrlId);
							Message message = Message.obtain();
							message.what = UPDATE_DEVICE_STATE;
							message.obj = msgBean;
							// Each reading gets its own UPDATE_DEVICE_STATE message, queued ahead
							// of the PULL_DATA_SUCCESS sent after the loop, so every view is set
							// before the dialog closes.
							handler.sendMessage(message);
						}
					}else {
						Toast.makeText(TriangleDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network errors and non-2xx replies both end here with the timeout toast.
				Toast.makeText(TriangleDetailActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}
	
	class TriangleDetailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The bean is forwarded even if missing, and the handler skips a null bean.
			MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
			Message msg = Message.obtain();
			msg.what = HANDLE_MSG;
			msg.obj = msgBean;
			handler.sendMessage(msg);
		}
	}
}
