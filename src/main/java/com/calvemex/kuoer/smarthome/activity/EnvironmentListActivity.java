/*
 * Loads the list of environment devices for the current gateway and opens a detail screen for the
 * row the user taps. onCreate first sets up the navigation bar, then the list and its adapter,
 * then shows a waiting dialog and posts the request. A successful response is parsed into
 * DeviceBean objects and appended to totalList, which the adapter also displays. Both the success
 * and the failure path post a message to the handler, and the handler closes the dialog.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.calvemex.kuoer.smarthome.activity.adapter.EnvironmentListAdapter;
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

public class EnvironmentListActivity extends Activity {

	private LinearLayout llNavigation;
	private ImageView ivBack;
	private TextView tvTitle;
	private ListView listView;
	/**
	 * The adapter is built on this same list instance, so new rows appear by adding to it and
	 * calling notifyDataSetChanged; assigning a new list here would leave the adapter showing the
	 * old one.
	 */
	private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();
	private EnvironmentListAdapter adapter;

	private WaitingDialog waitingDialog;

	/**
	 * Codes sent to the handler. Both codes only cancel the waiting dialog, so they differ in name
	 * alone.
	 */
	private static final int PULL_DATA_SUCCESS = 1;
	private static final int PULL_DATA_FAILURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_environment_list);

		// This must be set before initData runs, because initData calls show() on it.
		waitingDialog = WaitingDialog.getInstance(this);

		initNavigation();
		initView();
		// initView has to run before initData, because the response callback calls
		// adapter.notifyDataSetChanged and would otherwise find the adapter still null.
		initData();
	}

	private void initNavigation() {
		llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
		llNavigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		ivBack = (ImageView) findViewById(R.id.iv_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.environment_list);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView_environment_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bean passed on comes from the adapter's getItemAtPosition, while the device
				// type is read from totalList at the same position.
				final DeviceBean bean = (DeviceBean) parent
						.getItemAtPosition(position);
				toDetailActivity(totalList.get(position).getDeviceType(), bean);
			}

		});
		adapter = new EnvironmentListAdapter(totalList, this);
		listView.setAdapter(adapter);
	}

	/**
	 * Chooses the detail screen from the device type: 22 opens CarbonActivity, 23 opens
	 * PMActivity, 20 opens OutdoorTriangleDetailActivity and 34 opens
	 * OutdoorTriangleSwitchActivity. Any other value leaves intent null, and the toast is shown
	 * instead. A row whose "devicetype" key was missing was parsed as 0 and therefore takes the
	 * toast path.
	 */
	private void toDetailActivity(int deviceType, DeviceBean bean) {
		Intent intent = null;
		switch (deviceType) {
		case 22:
			intent = new Intent();
			intent.setClass(this, CarbonActivity.class);
			break;
		case 23:
			intent = new Intent();
			intent.setClass(this, PMActivity.class);
			break;
		case 20:
			intent = new Intent();
			intent.setClass(this, OutdoorTriangleDetailActivity.class);
			break;
		case 34:
			intent = new Intent();
			intent.setClass(this, OutdoorTriangleSwitchActivity.class);
			break;
		}
		if (intent != null) {
			// The whole bean travels as an extra under Constants.EXTRA_DEVICE_BEAN, so the detail
			// screen gets the device without a new request.
			intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.this_device_not_classify,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		// The dialog is shown before the request and is closed only by the handler, once the
		// callback posts either code.
		waitingDialog.show();
		pullData();
	}

	private void pullData() {
		String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1);
		RequestParams params = new RequestParams();
		// setUseJsonStreamer(true) makes AsyncHttpClient send the parameters as a JSON body. A
		// null elapsed field turns off the extra elapsed-time field that the streamer would
		// otherwise add.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("feature", "8");
		params.put("start", 0);
		params.put("pageCount", 0);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					Log.e("EnvironmentListActivity", "object:"
							+ object.toString());
					// Only result 2003 fills the list. Any other result still sends
					// PULL_DATA_SUCCESS, which closes the dialog and leaves the list as it was.
					if (object.optInt("result") == 2003) {
						JSONArray infos = object.optJSONArray("info");
						ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
						for (int i = 0; i < infos.length(); i++) {
							JSONObject jsonObject = infos.optJSONObject(i);
							// optString returns "" and optInt returns 0 for a missing key, so an
							// incomplete element still becomes a bean rather than failing the
							// whole parse.
							DeviceBean info = new DeviceBean();
							info.setValue(jsonObject
									.optString("value"));
							info.setActionId(jsonObject
									.optString("actionid"));
							info.setDeviceType(jsonObject
									.optInt("devicetype"));
							info.setLocation(jsonObject
									.optString("location"));
							info.setName(jsonObject.optString("name"));
							info.setDeviceId(jsonObject
									.optString("deviceid"));
							info.setOnLine(jsonObject
									.optString("online"));
							list.add(info);
						}
						// The parsed rows are appended, not swapped in. initData runs once per
						// onCreate, so they land in the empty list created with the activity.
						totalList.addAll(list);
					}
					handler.sendEmptyMessage(PULL_DATA_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON ends in the same dialog-closing path as a network failure,
					// with no message to the user.
					handler.sendEmptyMessage(PULL_DATA_FAILURE);
				} finally {
					// The adapter is refreshed on both the success path and the exception path,
					// whether or not rows were added.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(PULL_DATA_FAILURE);
			}
		});
	}

	/**
	 * The Handler is created while the activity is being constructed, so it is tied to that
	 * thread's looper, and handleMessage runs there.
	 */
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
