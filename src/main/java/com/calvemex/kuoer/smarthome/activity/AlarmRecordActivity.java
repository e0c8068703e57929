/*
 * Shows the gateway's alarm log in a list that can refresh and load further pages of 10 entries
 * each. The first load and every refresh ask the first-page endpoint. A load-more asks a second
 * endpoint and passes the date of the last shown row as the point to continue from. The list's
 * callbacks post messages to the handler, which cancels the dialog and then clears and refetches,
 * or fetches the next page. Every request records requestGeneration when it is sent and drops its
 * response if a refresh has happened since. Every response path sends message 0, which matches
 * neither case and so only closes the dialog.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.AlarmRecordAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.LogBean;
import com.calvemex.kuoer.smarthome.widget.AutoListView;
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
 * 报警日志界面
 * 
 */
public class AlarmRecordActivity extends Activity implements AutoListView.OnLoadListener,
		AutoListView.OnRefreshListener {
	/**
	 * Handler message codes; responses send 0 instead, so they fall through the switch.
	 */
	private static final int ON_REFRESH = 100, ON_LOAD = 101;
	/**
	 * WidgetS
	 */
	private LinearLayout llNavigation, llBack;
	private TextView tvTitle;
	private AutoListView lv_log;
	private AlarmRecordAdapter adapter;
	private WaitingDialog waitingDialog;

	private ArrayList<LogBean> totalList = new ArrayList<LogBean>();
	/**
	 * Bumped on each refresh; each request keeps its value when sent, so replies to requests made
	 * before the list was cleared are ignored.
	 */
	private int requestGeneration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_record);

		initNavigation();
		initView();
		initData();
	}

	private void initView() {
		waitingDialog = WaitingDialog.getInstance(this);
		adapter = new AlarmRecordAdapter(this, totalList);
		lv_log = (AutoListView) findViewById(R.id.lv_alarm_record_log);
		lv_log.setOnLoadListener(this);
		lv_log.setOnRefreshListener(this);
		lv_log.setAdapter(adapter);
	}

	private void initNavigation() {
		llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
		llNavigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText("报警日志");
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initData() {
		waitingDialog.show();
		pullLogData(false);
	}

	/**
	 * 拉取报警日志数据
	 * 
	 * @param isLoadMore
	 */
	private void pullLogData(boolean isLoadMore) {
		String url = Constants.HOST + Constants.API_APP_ALERT_LOG_LIST_FIRST;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("pagecount", 10);
		params.put("lang", "cn");
		// With an empty list a load-more falls back to the first page. Otherwise, if the last
		// row's eventTime is T, the request carries date=T to the paging endpoint.
		if (isLoadMore && totalList.size() > 0) {
			url = Constants.HOST + Constants.API_APP_ALERT_LOG_LIST;
			params.put("date", totalList.get(totalList.size() - 1)
					.getEventTime());
		}
		Log.e("AlarmRecordActivity", "url:" + url);
		// Captured before the post so the callback compares against the value at send time, not a
		// later one.
		final int generation = requestGeneration;
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// A page asked for before the last refresh belongs to the rows it cleared.
				if (generation != requestGeneration) {
					return;
				}
				JSONObject object;
				try {
					object = new JSONObject(new String(response));
					Log.e("will", "AlarmRecordActivity object:"
							+ object.toString());
					// Rows are appended only when code is 200 and result is 2003; every other
					// combination closes the dialog, some with a toast.
					if (object.optInt("code") == 200) {
						int result = object.optInt("result");
						if (result == 2003) {
							ArrayList<LogBean> list = new ArrayList<LogBean>();
							JSONArray arrays = object.getJSONArray("info");
							for (int i = 0; i < arrays.length(); i++) {
								JSONObject jsonTemp = arrays.getJSONObject(i);
								LogBean bean = new LogBean();
								bean.setValue(jsonTemp.optString("content"));
								bean.setEventTime(jsonTemp.optString("date"));
								list.add(bean);
							}

							totalList.addAll(list);
							// The list view receives the number of rows in this page, which is at
							// most the requested 10.
							lv_log.setResultSize(list.size());
							adapter.notifyDataSetChanged();
							handler.sendEmptyMessage(0);
						} else if (result == 1004) {
							// Sets Constants.RESET to 1 and shows a login timeout toast.
							Constants.RESET = 1;
							handler.sendEmptyMessage(0);
							Toast.makeText(AlarmRecordActivity.this, "登录连接超时!",
									Toast.LENGTH_SHORT).show();
						} else {
							handler.sendEmptyMessage(0);
							Toast.makeText(AlarmRecordActivity.this,
									"网络连接超时，请重新尝试", Toast.LENGTH_SHORT).show();
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				handler.sendEmptyMessage(0);
				Toast.makeText(AlarmRecordActivity.this, "网络连接超时，请重新尝试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message cancels the dialog first, so the 0 from responses just closes it,
			// while refresh and load show it again for their own request.
			if (waitingDialog != null) {
				waitingDialog.cancel();
			}
			switch (msg.what) {
			case ON_REFRESH:
				// Showing a dialog on a finishing activity's window is skipped.
				if (!isFinishing()) {
					waitingDialog.show();
				}
				// Clearing the rows, dropping a queued load and bumping the generation all happen
				// before the fetch, so the new request carries the new generation and older
				// replies cannot land in the cleared list.
				totalList.clear();
				adapter.notifyDataSetChanged();
				// A load-more still waiting would ask for the first page again.
				handler.removeMessages(ON_LOAD);
				lv_log.onLoadComplete();
				requestGeneration++;
				pullLogData(false);
				// Called as soon as the request is sent, not when its reply arrives.
				lv_log.onRefreshComplete();
				break;

			case ON_LOAD:
				if (!isFinishing()) {
					waitingDialog.show();
				}
				pullLogData(true);
				lv_log.onLoadComplete();
				break;
			}
		}
	};

	@Override
	public void onLoad() {
		// The 1500 ms delay leaves a window in which a refresh removes this pending load.
		handler.sendEmptyMessageDelayed(ON_LOAD, 1500);

	}

	@Override
	public void onRefresh() {
		// Sent without delay, so a refresh runs on the next pass of the main loop.
		handler.sendEmptyMessage(ON_REFRESH);
	}
}
