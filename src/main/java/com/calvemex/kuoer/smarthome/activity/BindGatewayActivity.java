/*
 * Lets the user pick a Wi-Fi network from a deduplicated scan list and type its password, then
 * does one of two things. When started with the extra "wifi" equal to "wifi", it sends the pair to
 * the gateway as a change-Wi-Fi message through SipUtil and waits for a reply. Otherwise it passes
 * the pair and the phone's current SSID on to BindGatewayResultActivity. All UI work runs through
 * one Handler. onResume rescans and posts list-update and dialog messages, and the inner receiver,
 * registered only between onStart and onStop, turns gateway replies and SSID broadcasts into
 * Handler messages.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.SSIDAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.widget.ClearableEditText;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

import wifi.WifiAdmin;

/**
 * 显示 wifi 列表供用户选择，输入 wifi 名称及密码；
 * 编辑完成，到 BindGatewayResultActivity
 */
public class BindGatewayActivity extends Activity{

	/**
	 * SSID string from the last WIFI_SSID broadcast, compared against Constants.WIFISSID when
	 * HANDLE_MSG_CONNECTED is handled.
	 */
	private String msgBean_wifi;

	/**
	 * Handler codes. They share one switch with FLAG_DISMISS (1) and WIFI_LIST_UPDATE to
	 * WIFI_CONNECTED (100 to 102), so every value must stay distinct.
	 */
	private static final int DIALOG_SHOW = 103;
	private static final int DIALOG_CANCEL = 104;
	private static final int HANDLE_MSG_CHANGE = 106;
	private static final int HANDLE_MSG_CONNECTED = 107;
	private WaitingDialog waitingDialog;

	private BandGatewayReceiver bindGatewayReceiver;
	private ClearableEditText edt_ssid;
	private ListView lv_wifi;
	private SSIDAdapter ssidAdapter;
	private String wifi;
	private ClearableEditText edt_pwd;
	/**
	 * Separate "connecting to gateway hotspot" dialog, shown on WIFI_CONNECTING and dismissed on
	 * WIFI_CONNECTED, independent of waitingDialog.
	 */
	private AlertDialog.Builder builder;
	private Dialog dialog;
	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private TextView txt_title;
	private Button btn_next;
	// wifi

	private String currentSSID;
	private static final int FLAG_DISMISS = 1;
	public static final int WIFI_LIST_UPDATE = 100;
	public static final int WIFI_CONNECTING = 101;
	public static final int WIFI_CONNECTED = 102;

	// wifi有关
	private WifiAdmin wifiAdmin;
	/**
	 * totalList is the object handed to the adapter. list holds the same deduplicated scan and is
	 * what item clicks read from.
	 */
	private ArrayList<ScanResult> totalList = new ArrayList<ScanResult>();
	private List<ScanResult> list = null;
	private WifiManager wifiManager;
	private int selectedItem = 0;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_gateway);
		// 初始化Recevier
		bindGatewayReceiver = new BandGatewayReceiver();
		//wifi相关
		wifiAdmin = new WifiAdmin(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Captured once, at creation and before Wi-Fi may be switched on. In bind mode it is
		// forwarded as EXTRA_CURRENT_WIFI_SSID.
		currentSSID = wifiManager.getConnectionInfo().getSSID();
		if(!wifiManager.isWifiEnabled()){
			wifiManager.setWifiEnabled(true);
		}
		//progressdialog相关
		waitingDialog = waitingDialog.getInstance(this);
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.loading);
		builder.setMessage("正在连接网关热点，请稍候！");
		dialog = builder.create();
		initView();
		setNavigation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smarthome.intent.action.CHANGE_WIFI");
		filter.addAction("smarthome.intent.action.WIFI_SSID");
		// Only broadcasts from senders holding Constants.BROADCAST_PERMISSION are delivered.
		// Registration is undone in onStop, so replies arriving while the screen is hidden are not
		// handled.
		registerReceiver(bindGatewayReceiver, filter, Constants.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(bindGatewayReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every resume, including the first after onCreate, so the list reflects
		// networks visible when the user returns.
		wifiCheck();
	}
	//设置返回栏，显示标题，退出等
	private void setNavigation(){
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.tv_activity_title);
		txt_title.setText("网络设置");
	}

	//wifi检查
	private void wifiCheck(){
		// This runs on the main thread, so DIALOG_SHOW and DIALOG_CANCEL are both only handled
		// after the method returns, in the order queued.
		handler.sendEmptyMessage(DIALOG_SHOW);
		wifiManager =
				(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Both branches scan and deduplicate the same way. The only difference is switching Wi-Fi
		// on first.
		if(!wifiManager.isWifiEnabled()){
			wifiManager.setWifiEnabled(true);
			wifiAdmin.startScan();
			list = wifiAdmin.getWifiList();
			list = noSameName(list);
		}else {
			System.out.println("wifimanager is enabled");
			wifiAdmin.startScan();
			list = wifiAdmin.getWifiList();
			list = noSameName(list);
		}
		// The list is cleared and refilled in place so the adapter's list object stays the same
		// one that WIFI_LIST_UPDATE then refreshes.
		totalList.clear();
		totalList.addAll(list);
		handler.sendEmptyMessage(WIFI_LIST_UPDATE);
		handler.sendEmptyMessage(DIALOG_CANCEL);
	}

	private void initView() {
		wifi = getIntent().getStringExtra("wifi");
		edt_ssid = (ClearableEditText) findViewById(R.id.edt_ssid);
		edt_pwd = (ClearableEditText) findViewById(R.id.edt_wifipwd);
		btn_next = (Button) findViewById(R.id.btn_bindgateway_next);
		// Change-Wi-Fi mode applies only when the extra is exactly "wifi". A missing or different
		// extra gives bind mode.
		if(wifi!=null&&wifi.equals("wifi")&&!wifi.equals("")){
			btn_next.setText("确定");
			btn_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(edt_ssid.getText().toString())
							&&!TextUtils.isEmpty(edt_pwd.getText().toString())){
						// Kept in Constants so HANDLE_MSG_CONNECTED can later compare the
						// connected SSID against this name.
						Constants.WIFISSID=edt_ssid.getText().toString();
						Constants.WIFIPWD=edt_pwd.getText().toString();
						// The reply comes back as a CHANGE_WIFI broadcast, which becomes
						// HANDLE_MSG_CHANGE. That case cancels the waiting dialog shown below.
						JSONObject message = JsonUtils.getInstance(BindGatewayActivity.this)
								.changeWifiGatewayJson(edt_ssid.getText().toString(),edt_pwd.getText().toString());
						SipUtil.getSipUtilInstance().sendTextMessage(message);
						waitingDialog.setmType(1);
						waitingDialog.show();
					}
					else {
						Toast.makeText(BindGatewayActivity.this,"wifi名称和密码不能为空！",Toast.LENGTH_SHORT).show();
					}

				}
			});
		}else{
			btn_next.setText("开始绑定");
			btn_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(edt_ssid.getText().toString())
							&&!TextUtils.isEmpty(edt_pwd.getText().toString())){
						// The name, password and the SSID captured in onCreate go to the result
						// screen. This screen then finishes, so Back does not return to it.
						Intent intent_result = new Intent();
						intent_result.setClass(BindGatewayActivity.this,BindGatewayResultActivity.class);
						intent_result.putExtra(Constants.EXTRA_WIFI_NAME,edt_ssid.getText().toString());
						intent_result.putExtra(Constants.EXTRA_WIFI_PWD,edt_pwd.getText().toString());
						intent_result.putExtra(Constants.EXTRA_CURRENT_WIFI_SSID,currentSSID);
						startActivity(intent_result);
						finish();
					}
					else {
						Toast.makeText(BindGatewayActivity.this,"wifi名称和密码不能为空！",Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

		lv_wifi = (ListView) findViewById(R.id.lv_bindgateway_wifi);
		lv_wifi.setFocusable(true);
		ssidAdapter = new SSIDAdapter(getApplicationContext(), totalList);
		lv_wifi.setAdapter(ssidAdapter);
		lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from list rather than totalList. After wifiCheck both hold the same
				// entries in the same order, so the positions match.
				edt_ssid.setText(list.get(position).SSID);
				ssidAdapter.setSelectedItem(position);
				// Invalidating forces every row to redraw so the adapter can mark the newly
				// selected position.
				ssidAdapter.notifyDataSetInvalidated();
				selectedItem = position;
			}
		});
	}

	/**
	 * Keeps the first ScanResult for each SSID and drops empty or whitespace-only names. For
	 * example, SSIDs [A, "", A, " ", B] give [A, B]. Each item is checked against the growing
	 * result through containName, so the cost grows quadratically with the scan size.
	 */
	private ArrayList<ScanResult> noSameName(List<ScanResult> list) {
		ArrayList<ScanResult> newlist = new ArrayList<ScanResult>();
		for (ScanResult result : list) {
			if(TextUtils.isEmpty(result.SSID))continue;
			if (!containName(newlist, result.SSID)&&!result.SSID.toString().trim().equals("")) {
				newlist.add(result);
			}
		}
		return newlist;
	}

	/**
	 * Linear search by exact, case-sensitive SSID, skipping entries with empty names.
	 */
	private boolean containName(ArrayList<ScanResult> sr, String name) {
		for (ScanResult result : sr) {
			if(TextUtils.isEmpty(result.SSID))continue;
			if (result.SSID.equals(name)) {
				return true;
			}
		}
		return false;
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Broadcasts the SSID Android reports for the current connection on the WIFI_SSID
				// action. This activity's own receiver turns that broadcast back into
				// HANDLE_MSG_CONNECTED.
				case FLAG_DISMISS :
					Intent intent = new Intent();
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					Log.e("will","wifiInfo.getSSID:"+wifiInfo.getSSID());
					intent.putExtra("wifi",wifiInfo.getSSID());
					intent.setAction("smarthome.intent.action.WIFI_SSID");
					sendBroadcast(intent);
					break;
				case WIFI_LIST_UPDATE ://更新wiIFi列表
					ssidAdapter.notifyDataSetChanged();
					break;
				case WIFI_CONNECTING ://显示连接对话框
					if(!isFinishing()){
						dialog.show();
					}
					break;
				case WIFI_CONNECTED ://连接成功
					dialog.dismiss();
					Toast.makeText(BindGatewayActivity.this, "网络已连接", Toast.LENGTH_SHORT).show();
					btn_next.setEnabled(true);
					break;
				case DIALOG_SHOW:
					if(!isFinishing()){
						waitingDialog.show();
					}
					break;
				case DIALOG_CANCEL:
					waitingDialog.cancel();
					break;
				case HANDLE_MSG_CHANGE:
					MsgBean msgBean = (MsgBean) msg.obj;
					if (msgBean == null) {
						break;
					} else {
						// The gateway's value "0" means success and closes the screen. "1" and "2"
						// show a failure toast but keep the screen open. Any other value leaves
						// the waiting dialog showing.
						switch (msgBean.getValue()) {
							case "0":
								Toast.makeText(BindGatewayActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
								waitingDialog.cancel();
								finish();
								break;
							case "1":
								Toast.makeText(BindGatewayActivity.this, "密码修改失败，请重试！", Toast.LENGTH_SHORT).show();
								waitingDialog.cancel();
								break;
							case "2":
								Toast.makeText(BindGatewayActivity.this, "密码修改失败，请重试！", Toast.LENGTH_SHORT).show();
								waitingDialog.cancel();
								break;
						}
					}
					break;
				case HANDLE_MSG_CONNECTED:
					msgBean_wifi = (String) msg.obj;
					Log.e("will","compare wifi:"+msgBean_wifi+"-\""+Constants.WIFISSID+"\"");
					//SSID匹配则向网关发送修改请求，否则提示验证失败
					if(msgBean_wifi!=null&&msgBean_wifi.equals("\""+Constants.WIFISSID+"\"")){
						waitingDialog.cancel();
						Toast.makeText(BindGatewayActivity.this, "密码验证成功，正在与网关通信！", Toast.LENGTH_SHORT).show();
						JSONObject message = JsonUtils.getInstance(BindGatewayActivity.this).changeWifiGatewayJson(edt_ssid.getText().toString(),edt_pwd.getText().toString());
						SipUtil.getSipUtilInstance().sendTextMessage(message);
						waitingDialog.setmType(1);
						waitingDialog.show();
					}else {
						waitingDialog.cancel();
						Toast.makeText(BindGatewayActivity.this, "密码验证失败，请重试！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}

	};
	class BandGatewayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions are only forwarded to the Handler, so the follow-up UI work runs
			// through its main-thread switch. CHANGE_WIFI carries a MsgBean under EXTRA_MSG, and
			// WIFI_SSID carries a plain SSID string under "wifi".
			if (intent.getAction().equals("smarthome.intent.action.CHANGE_WIFI")){
				MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
				Log.e("will","bindGateway onReceive"+bean.toString());
				Message msg = Message.obtain();
				msg.what = HANDLE_MSG_CHANGE;
				msg.obj = bean;
				handler.sendMessage(msg);
			}else if (intent.getAction().equals("smarthome.intent.action.WIFI_SSID")){
				String wifi_ssid= intent.getStringExtra("wifi");
				Log.e("will","BroadcastReceiver wifi:"+wifi_ssid);
				Message msg = Message.obtain();
				msg.what = HANDLE_MSG_CONNECTED;
				msg.obj = wifi_ssid;
				handler.sendMessage(msg);
			}
		}
	}
}
