/*
 * Runs the last step of pairing a gateway. The phone joins the gateway's own access point,
 * broadcasts the home Wi-Fi name, password and user id to it over UDP, then rejoins its previous
 * network and asks the server whether the gateway is now listed for the user. Handler messages
 * move control between threads: a broadcast receiver reports joining the access point, a confirm
 * dialog starts a worker thread for the UDP exchange, and a 60-second countdown thread updates the
 * display, triggers server polls and finally shows failure. The UDP socket, the remaining seconds,
 * the stop flag and the dialog flag are shared between these threads and the main thread.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wifi.WifiAdmin;

public class BindGatewayResultActivity extends Activity {

	/**
	 * 图片动画实现绑定等待
	 */
	private Animation animation;
	/**
	 * 界面元素
	 */
	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private TextView txt_title;
	private TextView txt_deadline;
	private TextView txt_loading;
	private LinearLayout layout_loading;
	private LinearLayout layout_success;
	private LinearLayout layout_failure;
	private ImageView img_loading;
	private LinearLayout layout_head;
	private String wifiName;
	private String wifiPwd;
	private String currentWifi;
	private WifiAdmin wifiAdmin;
	private WifiManager wifiManager;
	private BindGatewayNetworkChange bindGatewayNetworkChange;
	private WifiInfo wifiInfo;
	/**
	 * 控制倒计时线程的状态
	 */
	private int DEADLINE_STOP = 0;
	/**
	 * Number of one-second ticks. The countdown runs i from 59 down to 0, so failure is shown
	 * about 60 seconds after the thread starts.
	 */
	private int COUNT = 60;
	private int sdkVersion = android.os.Build.VERSION.SDK_INT;
	private List<ScanResult> list = null;
	/**
	 * Counts addNetwork attempts in connectAP. It is capped at 3 and reset to 0 afterwards, so a
	 * later call starts fresh.
	 */
	private int connectTimes;
	/**
	 * Latest countdown value, written by the countdown thread. The UDP worker reads it to stop
	 * waiting once it reaches 0.
	 */
	private int remainTime;

	/**
	 * Set in onDestroy so the UDP receive loop exits when its next non-empty packet arrives.
	 */
	private boolean isDestroy = false;

	/**
	 * While this is false, each poll checkpoint queries the server.
	 */
	private boolean isPushReceived = false;

	/**
	 * Text after the first dash of the gateway's access point SSID; for example "KuoEr-A1B2" gives
	 * "A1B2". It stays empty when no such SSID is found and is matched against the server's
	 * gateway list.
	 */
	private String gatewayId = "";

	/**
	 * Holds the socket only while the UDP worker sends or receives. Closing it from the main
	 * thread makes the blocked receive throw, which ends the worker.
	 */
	private volatile DatagramSocket udpSocket;

	/**
	 * Stops repeated connection broadcasts from opening several dialogs. It is cleared when the
	 * dialog is cancelled or the UDP exchange fails, and stays set after a successful send.
	 */
	private volatile boolean isWifiDialogActive = false;


	/**
	 * Message codes posted to the handler by the countdown thread, the receiver and the UDP
	 * worker.
	 */
	private final static int CLEAR_CD = 0x65;
	private final static int NOTIFY_DEADLINE = 0x66;
	private final static int BIND_SUCCESS = 0x67;
	private final static int CONNECT_AP_SUCCESS = 0x68;
	private final static int SEND_AP_SUCCESS = 0x69;
	private final static int INITIATIVE_CONNECT_WEB = 0x6A;

	/**
	 * Created on the main thread during field initialisation, so every view change below runs
	 * there.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Countdown reached zero. Closing the socket ends a blocked receive in the UDP worker
			// before the failure panel is shown.
			case CLEAR_CD:
				closeUdpSocket();
				layout_head.setBackgroundColor(getResources().getColor(R.color.red));
				layout_loading.setVisibility(View.GONE);
				layout_failure.setVisibility(View.VISIBLE);
				break;
			case NOTIFY_DEADLINE:
				txt_deadline.setText(String.valueOf(msg.arg1));
				break;
			case BIND_SUCCESS:
				Constants.GATEWAY_ID = gatewayId;
				// Makes the countdown thread exit when it next wakes, so no CLEAR_CD follows a
				// success.
				DEADLINE_STOP = 1;
				img_loading.clearAnimation();
				layout_loading.clearAnimation();
				// Clears and hides each child of the loading panel so none keeps animating under
				// the success panel.
				for (int i = 0; i < layout_loading.getChildCount(); i++) {
					layout_loading.getChildAt(i).clearAnimation();
					layout_loading.getChildAt(i).setVisibility(View.GONE);
				}
				layout_loading.setVisibility(View.GONE);
				layout_head.setBackgroundColor(getResources().getColor(R.color.ok_green));
				layout_success.setVisibility(View.VISIBLE);
				break;
			case CONNECT_AP_SUCCESS:
				Log.e("will", "connect ap success");
				// Connection broadcasts can repeat for the same network; only the first one opens
				// the dialog.
				if (!isWifiDialogActive) {
					isWifiDialogActive = true;
					showWifiDialog();
				}
				break;
			case SEND_AP_SUCCESS:
				// The gateway has answered, so the phone returns to the home network, where it can
				// reach the server for polling.
				connectPreWifi2();
				break;
			case INITIATIVE_CONNECT_WEB:
				if (!isPushReceived) {
					initiativePullData();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each step prepares a display message for value i, sleeps one second, then sends it. The
	 * display therefore shows 59 after the first second and 0 at 60 seconds.
	 */
	private Runnable deadlineRunnable = new Runnable() {
		@Override
		public void run() {
			for (int i = COUNT - 1; i >= 0; i--) {
				remainTime = i;
				Message msg = new Message();
				msg.what = NOTIFY_DEADLINE;
				msg.arg1 = i;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The stop flag is checked only after the sleep, so a success stops the countdown
				// up to a second later. The flag is reset to 0 before leaving.
				if (DEADLINE_STOP == 1) {
					DEADLINE_STOP = 0;
					break;
				}
				// Polling checkpoints come after 20, 30, 40 and 50 seconds, because i equals 60
				// minus the seconds elapsed.
				if (i == 40 || i == 30 || i == 20 || i == 10) {
					Log.e("will", "initiative connect web");
					handler.sendEmptyMessage(INITIATIVE_CONNECT_WEB);
				}
				handler.sendMessage(msg);
				// Sent after the final display update, so 0 is shown before the failure panel.
				if (i == 0) {
					handler.sendEmptyMessage(CLEAR_CD);
				}

			}
		}
	};

	/**
	 * Started once in initView; a Thread cannot be restarted, so each activity runs a single
	 * countdown.
	 */
	private Thread thread = new Thread(deadlineRunnable);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_gateway_result);
		wifiName = getIntent().getStringExtra(Constants.EXTRA_WIFI_NAME);
		wifiPwd = getIntent().getStringExtra(Constants.EXTRA_WIFI_PWD);
		currentWifi = getIntent().getStringExtra(Constants.EXTRA_CURRENT_WIFI_SSID);
		// Stored SSIDs are often wrapped in double quotes; "\"Home\"" becomes "Home" so it can
		// match configured networks later.
		if (currentWifi != null) {
			if (currentWifi.startsWith("\"")) {
				currentWifi = currentWifi.substring(1, currentWifi.length() - 1);
			}
			Log.e("will", "currentWifi:"+currentWifi);
		}
		// initWifiData must run before onStart, because it creates the receiver that onStart
		// registers. initView starts the animation and the countdown.
		setNavigation();
		initWifiData();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both actions are registered, but onReceive acts only on network-state changes.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(bindGatewayNetworkChange, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(bindGatewayNetworkChange);
	}
	@Override
	protected void onDestroy() {
		// The flag lets the receive loop exit on its next packet, and closing the socket unblocks
		// a receive that is waiting now.
		isDestroy = true;
		closeUdpSocket();
		super.onDestroy();
	}

	private void closeUdpSocket() {
		// Reads the volatile field once, so the worker setting it to null between the check and
		// the close cannot cause a null dereference.
		DatagramSocket socket = udpSocket;
		if (socket != null) {
			socket.close();
		}
	}

	private void initView() {
		img_loading = (ImageView) findViewById(R.id.img_bindgatewayresult_loading);
		txt_deadline = (TextView) findViewById(R.id.txt_bindgatewayresult_count);
		txt_loading = (TextView) findViewById(R.id.tv_loading);
		layout_head = (LinearLayout) findViewById(R.id.layout_bindgatewayresult_head);
		layout_head.setBackgroundColor(getResources().getColor(R.color.bind_gateway_blue));
		layout_loading = (LinearLayout) findViewById(R.id.layout_bindgatewayresult_loading);
		layout_success = (LinearLayout) findViewById(R.id.layout_bindgatewayresult_success);
		layout_failure = (LinearLayout) findViewById(R.id.layout_bindgatewayresult_failure);
		// 点击开始按钮跳转
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindGatewayResultActivity.this, BindGatewayRenameActivity.class);
				startActivity(intent);
				finish();

			}
		});
		findViewById(R.id.btn_failure_bindGatewayResult).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		animation = AnimationUtils.loadAnimation(BindGatewayResultActivity.this, R.anim.loading_animation);
		img_loading.startAnimation(animation);
		thread.start();
	}

	private void initWifiData() {
		bindGatewayNetworkChange = new BindGatewayNetworkChange();
		wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		wifiAdmin = new WifiAdmin(this);
		// The two branches differ only in turning Wi-Fi on first; both then scan and read the
		// results.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			wifiAdmin.startScan();
			list = wifiAdmin.getWifiList();
		} else {
			wifiAdmin.startScan();
			list = wifiAdmin.getWifiList();
		}
		// Blank SSIDs are dropped before searching for the gateway's access point.
		connectAP(noSameName(list));
	}

	private void setNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.tv_activity_title);
		txt_title.setText("完成添加");
	}

	private void showWifiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BindGatewayResultActivity.this);
		builder.setTitle("连接网关");
		builder.setMessage("请点击确认按钮，连接网关");
		builder.setPositiveButton(R.string.register_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { // 确定
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.e("will", "connect ap success and thread run");
						if (sendWifiInfoToGateway(getJsonWifiInfo(wifiName, wifiPwd, Constants.SIPUID))) { // 发送wifi信息
							handler.sendEmptyMessage(SEND_AP_SUCCESS);
						} else {
							isWifiDialogActive = false;
						}
					}
				}).start();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isWifiDialogActive = false;
			}
		});
		builder.create().show();
	}

	public void connectAP(ArrayList<ScanResult> list) {
		// Takes the first SSID beginning with "KuoEr" and reads the gateway id from the part after
		// its first dash.
		String wifiPoint = containName(list, "KuoEr");
		Log.e("will", "wifiPoint:" + wifiPoint);
		if (!TextUtils.isEmpty(wifiPoint)) {
			String[] temp = wifiPoint.split("\\-");
			if (temp.length > 1) {
				gatewayId = temp[1];
				Log.e("will", "gatawayId:" + gatewayId);
			}
		}
		WifiConfiguration wifiConfiguration = wifiAdmin.CreateWifiInfo(wifiPoint, "", 1);
		boolean isConnected = false;
		// Tries addNetwork up to three times and stops at the first success.
		while (!isConnected && connectTimes < 3) {
			isConnected = wifiAdmin.addNetwork(wifiConfiguration);
			connectTimes++;
		}
		connectTimes = 0;
		Log.e("will", "isConnected:" + isConnected);
	}

	/**
	 * Returns the first matching SSID in scan order, or null when nothing matches.
	 */
	private String containName(ArrayList<ScanResult> sr, String name) {
		String apStr = null;
		for (ScanResult scanResult : sr) {
			if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.startsWith(name)) {
				Log.e("will", "contain Name:" + scanResult.SSID);
				apStr = scanResult.SSID;
				break;
			}
		}
		return apStr;
	}

	/**
	 * Removes only entries whose SSID is null, empty or whitespace; duplicate names are kept.
	 */
	private ArrayList<ScanResult> noSameName(List<ScanResult> list) {
		ArrayList<ScanResult> newList = new ArrayList<ScanResult>();
		for (ScanResult scanResult : list) {
			if (!TextUtils.isEmpty(scanResult.SSID) && !scanResult.SSID.trim().equals("")) {
				newList.add(scanResult);
			}
		}
		return newList;
	}

	// 将手机wifi连接到之前的wifi
	private boolean connectPreWifi2() {
		boolean state = false;
		List<WifiConfiguration> netWorkList;
		String temp;
		// Enables the saved network whose unquoted SSID equals the SSID captured in onCreate and
		// disables every other one, then reconnects so the phone leaves the gateway's access
		// point.
		netWorkList = wifiManager.getConfiguredNetworks();
		Iterator<WifiConfiguration> iterator = netWorkList.iterator();
		while (iterator.hasNext()) {
			WifiConfiguration wifiConfig = iterator.next();
			temp = wifiConfig.SSID;
			if (temp.startsWith("\"")) {
				temp = temp.substring(1, temp.length() - 1);
			}
			if (temp.equals(currentWifi)) {
				Log.e("will", "item equals current wifi");
				// Passing true also disables all other networks; the else branch disables them
				// explicitly as well.
				state = wifiManager.enableNetwork(wifiConfig.networkId, true);
			} else {
				wifiManager.disableNetwork(wifiConfig.networkId);
			}
		}
		wifiManager.reconnect();
		// True only if the matching network was enabled successfully; the handler ignores this
		// value.
		return state;
	}

	// 获得通过UDP发送给gateway的json对象
	private JSONObject getJsonWifiInfo(String wifiAccount, String wifiPassword, String userAccount) {
		// Builds {"wifi_ssid", "wifi_pwd", "user_id"} and returns null if the JSON library throws.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("wifi_ssid", wifiAccount);
			jsonObject.put("wifi_pwd", wifiPassword);
			jsonObject.put("user_id", userAccount);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Returns true when the receive loop exits through break. It returns false on any IOException,
	 * including a port already in use, a receive timeout, or the socket being closed from the main
	 * thread.
	 */
	private boolean sendWifiInfoToGateway(JSONObject jsonObject) {
		boolean state = false;
		DatagramSocket socket = null;
		try {
			System.out.println("begin create multisocket ");
			// send
			socket = new DatagramSocket(8601);
			udpSocket = socket;
			InetAddress broadcastAddr = InetAddress.getByName(System.getProperty("smarthome.bind.address", "255.255.255.255"));
			DatagramPacket pack = new DatagramPacket(jsonObject.toString().getBytes(), jsonObject.toString().getBytes().length, broadcastAddr, Integer.getInteger("smarthome.bind.port", 8601));
			System.out.println("ready send message to host");
			socket.send(pack);
			// The five-minute timeout (300000 ms) is set after sending and applies to each receive
			// call.
			socket.setSoTimeout(300000);
			System.out.println("send message to host");
			// receive
			while (true) {
				System.out.println("ready to receive message from host");
				// Each reply is read into a new 1024-byte buffer, and longer datagrams are cut
				// off. trim() removes the unused zero bytes at the end, because '\0' is below ' '.
				byte[] receiveMessage = new byte[1024];
				DatagramPacket receivePacket = new DatagramPacket(receiveMessage, receiveMessage.length);
				socket.receive(receivePacket);
				System.out.println("received message from host");
				String content = new String(receivePacket.getData()).trim();
				if (!content.equals("")) {
					// The countdown and destroy flags are checked only after a non-empty packet
					// arrives, so a silent gateway holds the worker until the socket is closed or
					// the timeout fires.
					if (getGatewayIDFromGateway(content) || remainTime == 0 || isDestroy) {
						System.out.println("content = " + content);
						break;
					}
				}
			}
			socket.close();// had got the message then close the connection
			state = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
			// Clears the shared reference so closeUdpSocket has nothing left to close.
			udpSocket = null;
		}
		return state;
	}

	/**
	 * Returns true when the reply carries a non-empty "gateway_sn", and stores that value
	 * globally. The reply's "result" field is only logged and does not change the return value.
	 */
	private boolean getGatewayIDFromGateway(String content) {
		JSONObject jsonObject;
		int result;
		boolean isSuccess = false;
		try {
			jsonObject = new JSONObject(content);
			String gatewaySn = jsonObject.optString("gateway_sn");

			Log.e("will", "GATEWAY_ID:" + gatewaySn);
			if (gatewaySn != null && !gatewaySn.equals("")) {
				Constants.GATEWAY_ID = gatewaySn;
				isSuccess = true;
				result = jsonObject.optInt("result");
				Log.e("will", "result:" + result);
				if (result == 0) {
					Log.e("will", "发送数据有误，请重新登录app，再绑定网关");
				}
			} else {
				isSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	class BindGatewayNetworkChange extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				// Reads the state from the broadcast's NetworkInfo extra; only CONNECTED with a
				// known SSID is handled.
				NetworkInfo.State state = networkInfo.getState();
				boolean isConnected = state == NetworkInfo.State.CONNECTED;
				if (isConnected) {
					if (wifiInfo != null) {
						String connectedSSID = wifiInfo.getSSID();
						if (connectedSSID.startsWith("\"")) {
							connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);
						}
						// Uses the same prefix as connectAP, so joining any access point whose
						// name starts with it triggers the dialog.
						if (connectedSSID.startsWith("KuoEr")) {
							handler.sendEmptyMessage(CONNECT_AP_SUCCESS);
							Log.e("will", "network_state_changed_action" + connectedSSID);
						}
					}
				}
			}
		}
	}

	private void initiativePullData() {
		// POSTs userid and accesstoken as a JSON body to the gateway list endpoint.
		String url = Constants.HOST + Constants.GATEWAY_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer("");
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		client.setTimeout(10);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					int code = jsonObject.optInt("code");
					int result = jsonObject.optInt("result");
					// The "info" array is read only when code is 200 and result is 2003.
					if (code == 200 && result == 2003) {
						JSONArray jsonArray = jsonObject.getJSONArray("info");
						JSONObject itemObject;
						for (int i = 0; i < jsonArray.length(); i++) {
							itemObject = jsonArray.getJSONObject(i);
							String gatewayID_compare = itemObject.optString("gatewayid");
							Log.e("will", "gatewayID_compare:" + gatewayId);
							// Each list entry whose gatewayid equals the id taken from the access
							// point SSID posts BIND_SUCCESS.
							if (gatewayId.equals(gatewayID_compare)) {
								handler.sendEmptyMessage(BIND_SUCCESS);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
}
