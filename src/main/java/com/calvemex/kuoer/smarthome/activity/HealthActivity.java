package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
 * 健康界面：网关下的体重秤（类型 26），点击进入体重秤界面
 */
public class HealthActivity extends Activity {

	private static final int DEVICE_TYPE_SCALES = 26;

	private WaitingDialog waitingDialog;
	private DeviceManageAdapter adapter;
	private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health);
		waitingDialog = WaitingDialog.getInstance(this);
		initNavigation();
		initView();
		pullScalesData();
	}

	private void initNavigation() {
		findViewById(R.id.layout_navigation).setBackgroundColor(getResources().getColor(R.color.main_orange));
		LinearLayout llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.h6_health_title);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		ListView listView = (ListView) findViewById(R.id.lv_health);
		adapter = new DeviceManageAdapter(this);
		adapter.setList(totalList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceBean bean = totalList.get(position);
				if (bean.getDeviceType() == DEVICE_TYPE_SCALES) {
					Intent intent = new Intent(HealthActivity.this, ScalesActivity.class);
					intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
					startActivity(intent);
				} else {
					Toast.makeText(HealthActivity.this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 拉取体重秤列表
	 */
	private void pullScalesData() {
		waitingDialog.show();
		String url = Constants.HOST + Constants.API_APP_DEICE_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("devicetype", DEVICE_TYPE_SCALES);
		params.put("start", 0);
		params.put("pageCount", 0);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				waitingDialog.cancel();
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					int result = object.optInt("result");
					if (object.optInt("code") == 200 && result == 2003) {
						JSONArray info = object.getJSONArray("info");
						for (int i = 0; i < info.length(); i++) {
							JSONObject item = info.getJSONObject(i);
							DeviceBean bean = new DeviceBean();
							bean.setValue(item.optString("value"));
							bean.setActionId(item.optString("actionid"));
							bean.setDeviceType(item.optInt("devicetype"));
							bean.setLocation(item.optString("location"));
							bean.setName(item.optString("name"));
							bean.setDeviceId(item.optString("deviceid"));
							bean.setOnLine(item.optString("online"));
							totalList.add(bean);
						}
					} else if (result == 1004) {
						Constants.RESET = 1;
						Toast.makeText(HealthActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				waitingDialog.cancel();
				Toast.makeText(HealthActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
