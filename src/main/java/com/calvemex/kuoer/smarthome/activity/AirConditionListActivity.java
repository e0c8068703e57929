/*
 * Fetches the user's air-condition devices from the server once and lists them, opening a control
 * screen for the tapped device. onCreate wires the title bar and the list, then shows the waiting
 * dialog and posts the request. The response callback parses each returned entry into a
 * DeviceBean, appends it to totalList and refreshes the adapter. Success and failure both post a
 * message to the handler, which closes the dialog.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.AirConditionListAdapter;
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
 * 空调列表界面
 * 
 */
public class AirConditionListActivity extends Activity {
	/**
	 * Message codes the HTTP callbacks send to the handler; both cases only cancel the waiting
	 * dialog.
	 */
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;

	private WaitingDialog waitingDialog;
	private LinearLayout layout_navigation, layout_back;
	private TextView tvTitle;

	private ListView lv_security;
	private AirConditionListAdapter adapter;
	/**
	 * The adapter is built over this same list instance, so rows appear by appending here and
	 * calling notifyDataSetChanged, never by assigning a new list.
	 */
	private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_condition_list);
		// Created before initData shows it; the handler cancels it when either message arrives.
		waitingDialog = WaitingDialog.getInstance(this);

		initNavigation();
		initView();
		initData();
	}

	/**
	 * 导航栏
	 */
	public void initNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText("空调列表");
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		lv_security = (ListView) findViewById(R.id.lv_airConditionList);
		lv_security.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeviceBean deviceBeans = (DeviceBean) parent
						.getItemAtPosition(position);
				// The device type comes from totalList at the tapped position and the bean from
				// the adapter; both point at the same row because the adapter is built over
				// totalList.
				toDetailActivity(totalList.get(position).getDeviceType(),
						deviceBeans);
			}
		});
		adapter = new AirConditionListAdapter(this, totalList);
		lv_security.setAdapter(adapter);
	}

	private void initData() {
		waitingDialog.show();
		pullSecurityData();
	}

	/**
	 * 进入详情页
	 * 
	 * @param deviceType
	 * @param bean
	 */
	private void toDetailActivity(int deviceType, DeviceBean bean) {
		Intent intent = null;
		// Only types 13 and 24 map to a screen: for example, 24 opens AirConditionActivity. Any
		// other type leaves intent null and falls to the toast below.
		switch (deviceType) {
		case 13:
			intent = new Intent();
			intent.setClass(this, AirConditionControlActivity.class);
			break;
		case 24:
			intent = new Intent();
			intent.setClass(this, AirConditionActivity.class);
			break;
		}
		if (intent != null) {
			// The tapped bean travels under EXTRA_DEVICE_BEAN so the opened screen works on that
			// device.
			intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.this_device_not_classify,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 拉取空调设备列表
	 */
	private void pullSecurityData() {
		String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		// Parameters go out as a JSON body rather than form fields, and the null elapsed field
		// keeps the streamer from adding a timing entry to that body.
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("feature", "7");
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					JSONObject object = new JSONObject(new String(response));
					int result = object.optInt("result");
					// Only result 2003 fills the list; any other result still sends
					// PULL_DATA_SUCCESS, so the dialog closes over an unchanged list.
					if (result == 2003) {
						JSONArray infoArray = object.optJSONArray("info");
						ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
						// Each info entry becomes one DeviceBean; missing fields come back as ""
						// or 0, so an entry without devicetype gets type 0 and shows the toast
						// when tapped.
						for (int i = 0; i < infoArray.length(); i++) {
							JSONObject jsonObject = infoArray.optJSONObject(i);
							DeviceBean bean = new DeviceBean();
							bean.setValue(jsonObject.optString("value"));
							bean.setActionId(jsonObject.optString("actionid"));
							bean.setDeviceType(jsonObject.optInt("devicetype"));
							bean.setLocation(jsonObject.optString("location"));
							bean.setName(jsonObject.optString("name"));
							bean.setDeviceId(jsonObject.optString("deviceid"));
							list.add(bean);
						}
						// Appended rather than replaced, so a second call would add to the rows
						// already shown.
						totalList.addAll(list);
					}
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				} finally {
					// Runs on both the parsed and the JSONException path, so the list view always
					// reflects totalList after a response.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// A network or HTTP error only closes the dialog; no message is shown and the list
				// stays as it was.
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	private Handler handler = new Handler() {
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
			}
		}
	};
}
