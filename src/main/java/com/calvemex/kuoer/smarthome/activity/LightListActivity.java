/*
 * Lists the user's devices fetched from the server and lets each row be switched or opened in a
 * detail screen, keeping rows current from broadcast status reports. onCreate builds the adapter
 * over totalList, then initData shows the waiting dialog, creates the control database helper and
 * calls pullData, whose response fills totalList. A switch tap reaches callback through the
 * adapter, which looks up the control row, sends a JSON command over SipUtil and shows the dialog.
 * The receiver, registered only between onStart and onStop, hands each report to the handler,
 * which closes the dialog and writes the reported value into matching rows.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.LightListAdapter;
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

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightListActivity extends Activity implements
		LightListAdapter.LightListAdapterListener {
	private ListView listView;
	private LightListAdapter adapter;
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;
	private static final int HANDLE_MSG = 106;
	/**
	 * Backs the list and is changed in place by pullData and the handler, each followed by
	 * notifyDataSetChanged; the item click handler also indexes it by list position.
	 */
	private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();
	private CtrlSQLiteHelp ctrlSQLiteHelp;
	private LightListReceiver receiver;
	private WaitingDialog waitingDialog;
	/**
	 * The Handler is created when the activity is constructed on the main thread, so its messages
	 * run there and may touch the dialog and the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgBean msgBean;
			switch (msg.what) {
			// Both load outcomes only close the dialog; the list itself is refreshed in the
			// finally block of onSuccess.
			case PULL_DATA_SUCCESS:
				waitingDialog.cancel();
				break;
			case PULL_DATA_FAILURE:
				waitingDialog.cancel();
				break;
			// Maps the report's control id to a control row. A null bean or unknown id is ignored
			// and leaves the dialog open. A known row closes the dialog, and for the three listed
			// action ids every list entry whose device id matches gets the reported value. Any
			// other action id closes the dialog without changing the list.
			case HANDLE_MSG:
				msgBean = (MsgBean) msg.obj;
				if (msgBean != null) {
					CtrlBean ctrlBean = DBManager.getDBManager()
							.selectData(ctrlSQLiteHelp, "id",
									msgBean.getCtrlId());
					if (ctrlBean != null) {
						waitingDialog.cancel();
						switch (ctrlBean.getAction_id()) {
						case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
							for (int i = 0; i < totalList.size(); i++) {
								if (ctrlBean.getDevice_id().equals(
										totalList.get(i).getDeviceId())) {
									totalList.get(i).setValue(
											msgBean.getValue());
									adapter.notifyDataSetChanged();
								}
							}
							break;
						case "3d524b6c-2b81-11e6-920c-005056b543f6":
							for (int i = 0; i < totalList.size(); i++) {
								if (ctrlBean.getDevice_id().equals(
										totalList.get(i).getDeviceId())) {
									totalList.get(i).setValue(
											msgBean.getValue());
									adapter.notifyDataSetChanged();
								}
							}
							break;
						case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
							for (int i = 0; i < totalList.size(); i++) {
								if (ctrlBean.getDevice_id().equals(
										totalList.get(i).getDeviceId())) {
									totalList.get(i).setValue(
											msgBean.getValue());
									adapter.notifyDataSetChanged();
								}
							}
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
		setContentView(R.layout.activity_light_list);
		// The receiver and dialog must exist before initData, which shows the dialog, and before
		// onStart registers the receiver.
		receiver = new LightListReceiver();
		waitingDialog = WaitingDialog.getInstance(this);
		initNavigation();
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smarthome.intent.action.AUTO_REPORT");
		// Only senders holding Constants.BROADCAST_PERMISSION reach this receiver. Unregistering
		// in onStop means reports arriving while the screen is hidden are not seen.
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	private LinearLayout llNavigation, llBack;
	private TextView tvTitle;

	private void initNavigation() {
		llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
		llNavigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.light_list);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView_light_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter, while the device type is read from totalList at
				// the same position.
				DeviceBean bean = (DeviceBean) parent
						.getItemAtPosition(position);
				toDetailActivity(
						totalList.get(position).getDeviceType(), bean);
			}
		});
		adapter = new LightListAdapter(this, totalList, this);
		listView.setAdapter(adapter);
	}

	/**
	 * 跳转到单独控制页面
	 * */
	private void toDetailActivity(int deviceType, DeviceBean bean) {
		Intent intent = null;
		switch (deviceType) {
		case 2:// 无线NPLA灯光==调光按钮
			intent = new Intent();
			intent.setClass(this, CurtainDetailActivity.class);
			break;
		case 14:// 单相电继电器==开关
			intent = new Intent();
			intent.setClass(this, SocketActivity.class);
			break;
		case 15:// 无线三路开关==开关按钮
			intent = new Intent();
			intent.setClass(this, RoadSwitchActivity.class);
			break;
		case 16:// 无线三路开关=开关
			intent = new Intent();
			intent.setClass(this, ThreeSwitchActivity.class);
			break;
		}
		if (intent != null) {
			intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.this_device_not_classify,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		// The dialog stays up until the handler receives a success or failure message.
		// ctrlSQLiteHelp is created here, before callback or the handler can use it.
		waitingDialog.show();
		ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
		pullData();
	}

	private void pullData() {
		String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// Sends the parameters as a JSON body, with the four fields below as its keys.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);

		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("feature", "1");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject object = new JSONObject(new String(bytes));
					Log.e("will", "LightListActivity object:" + object.toString());
					// Only a result of 2003 fills the list. Any other code or a missing info array
					// leaves totalList as it was. New beans are appended without clearing, and
					// pullData runs once per onCreate.
					int resultCode = object.optInt("result");
					if (resultCode == 2003) {
						JSONArray info = object.optJSONArray("info");
						ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
						for (int j = 0; j < info.length(); j++) {
							JSONObject item = info.optJSONObject(j);
							DeviceBean bean = new DeviceBean();
							bean.setValue(item.optString("value"));
							bean.setActionId(item.optString("actionid"));
							bean.setDeviceType(item.optInt("devicetype"));
							bean.setLocation(item.optString("location"));
							bean.setName(item.optString("name"));
							bean.setDeviceId(item.optString("deviceid"));
							list.add(bean);
						}
						totalList.addAll(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// On a network failure the list is left empty and only the dialog is closed.
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	@Override
	public void callback(int position, ImageView ivSwitch, int deviceType) {
		// The control row must match both the device id and the action id of the tapped row. If
		// none matches, or the row is not type 2 or 14, the tap sends nothing.
		CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,
				"device_id", totalList.get(position).getDeviceId(), "action_id",
				totalList.get(position).getActionId());
		if (ctrlBean != null && (deviceType == 2 || deviceType == 14)) {
			// A selected switch sends "0" for both types. An unselected one sends "100" for type 2
			// and "1" for type 14. Each command carries the id of the control row and the current
			// date as yyyy/MM/dd. The dialog then waits for the matching report in the handler.
			if (ivSwitch.isSelected()) {
				JSONObject object = null;
				switch (deviceType) {
				case 2:// 2=无线NPLA灯光==调光按钮
					object = JsonUtils
							.getInstance(this)
							.controlToJson(ctrlBean.getId(), "0",
									Utils.getCurrentTime("yyyy/MM/dd"));
					break;
				case 14:// 单相电继电器==开关
					object = JsonUtils
							.getInstance(this)
							.controlToJson(ctrlBean.getId(), "0",
									Utils.getCurrentTime("yyyy/MM/dd"));
					break;
				}
				SipUtil.getSipUtilInstance().sendTextMessage(object);
				waitingDialog.show();
			} else {
				JSONObject object = null;
				switch (deviceType) {
				case 2:// 2=无线NPLA灯光==调光按钮
					object = JsonUtils
							.getInstance(this)
							.controlToJson(ctrlBean.getId(), "100",
									Utils.getCurrentTime("yyyy/MM/dd"));
					break;
				case 14:// 单相电继电器==开关
					object = JsonUtils.getInstance(this).controlToJson(
							ctrlBean.getId(), "1",
							Utils.getCurrentTime("yyyy/MM/dd"));
					break;
				}
				SipUtil.getSipUtilInstance().sendTextMessage(object);
				waitingDialog.show();
			}
		}
	}

	// 接收广播
	class LightListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra may be missing, in which case a null bean is posted and the handler
			// ignores it.
			MsgBean msgBean = (MsgBean) intent
					.getSerializableExtra(Constants.EXTRA_MSG);
			Message msg = Message.obtain();
			msg.what = HANDLE_MSG;
			msg.obj = msgBean;
			handler.sendMessage(msg);
		}
	}
}
