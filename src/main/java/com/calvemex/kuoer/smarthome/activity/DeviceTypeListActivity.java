/*
 * Lists the gateway's devices of one type and opens a given screen for a tapped device. Subclasses
 * pass the layout, list view, title, device type and target screen to the constructor. onCreate
 * wires the navigation bar and the list, then pullData fills totalList from the device list API
 * and refreshes the adapter. The static helpers pullDevices and device are also used by
 * DeviceControlActivity to find a device when a control screen opens without one.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.DeviceManageAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关下某一类型设备的列表，点击进入该类型的界面（供暖列表、健康）
 */
public abstract class DeviceTypeListActivity extends Activity {

	/**
	 * These are final and set only in the constructor, so subclasses must pass them through
	 * super(...) and cannot assign them later.
	 */
	private final int layoutId, listId, titleId, deviceType;
	private final Class<? extends Activity> screen;

	private WaitingDialog waitingDialog;
	private DeviceManageAdapter adapter;
	private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();

	/**
	 * 布局、列表、标题、设备类型、点击进入的界面
	 */
	protected DeviceTypeListActivity(int layoutId, int listId, int titleId, int deviceType, Class<? extends Activity> screen) {
		this.layoutId = layoutId;
		this.listId = listId;
		this.titleId = titleId;
		this.deviceType = deviceType;
		this.screen = screen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		waitingDialog = WaitingDialog.getInstance(this);
		initNavigation();
		initView();
		pullData();
	}

	private void initNavigation() {
		findViewById(R.id.layout_navigation).setBackgroundColor(getResources().getColor(R.color.main_orange));
		((TextView) findViewById(R.id.tv_activity_title)).setText(titleId);
		findViewById(R.id.layout_navigation_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		ListView listView = (ListView) findViewById(listId);
		adapter = new DeviceManageAdapter(this);
		adapter.setList(totalList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceBean bean = totalList.get(position);
				// The request already filters by type, but each tapped item is checked again. A
				// device of another type shows a toast instead of opening the screen.
				if (bean.getDeviceType() == deviceType) {
					Intent intent = new Intent(DeviceTypeListActivity.this, screen);
					intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
					startActivity(intent);
				} else {
					Toast.makeText(DeviceTypeListActivity.this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 拉取该类型的设备列表
	 */
	private void pullData() {
		waitingDialog.show();
		pullDevices(deviceType, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The dialog is cancelled before parsing, so it closes even when the response
				// cannot be read.
				waitingDialog.cancel();
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					int result = object.optInt("result");
					// Both code 200 and result 2003 are required. getJSONArray and getJSONObject
					// throw on a missing or malformed entry; the catch then keeps any items added
					// before the failure. Result 1004 alone sets RESET and asks the user to log in
					// again.
					if (object.optInt("code") == 200 && result == 2003) {
						JSONArray info = object.getJSONArray("info");
						for (int i = 0; i < info.length(); i++) {
							totalList.add(device(info.getJSONObject(i)));
						}
					} else if (result == 1004) {
						Constants.RESET = 1;
						Toast.makeText(DeviceTypeListActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after a parse error too, so any items already added are still shown.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				waitingDialog.cancel();
				Toast.makeText(DeviceTypeListActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 拉取网关下该类型的设备（不带设备进入的设备界面也用它取第一个设备）
	 */
	static void pullDevices(int deviceType, AsyncHttpResponseHandler handler) {
		// Only builds and posts the request; the caller's handler decides how to read code, result
		// and info.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("devicetype", deviceType);
		params.put("start", 0);
		params.put("pageCount", 0);
		client.post(Constants.HOST + Constants.API_APP_DEICE_LIST, params, handler);
	}

	/**
	 * 设备列表中的一项
	 */
	static DeviceBean device(JSONObject item) {
		// Missing fields become empty strings through optString, and a missing devicetype becomes
		// 0 through optInt, so no field is required.
		DeviceBean bean = new DeviceBean();
		bean.setValue(item.optString("value"));
		bean.setActionId(item.optString("actionid"));
		bean.setDeviceType(item.optInt("devicetype"));
		bean.setLocation(item.optString("location"));
		bean.setName(item.optString("name"));
		bean.setDeviceId(item.optString("deviceid"));
		bean.setOnLine(item.optString("online"));
		return bean;
	}
}
