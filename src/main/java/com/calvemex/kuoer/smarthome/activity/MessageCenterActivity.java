/*
 * Shows the user's messages from the server in a list with pull-to-refresh and load-more, ten rows
 * a page. pullLogData posts a request whose start offset is 0 or the current row count; a 2003
 * reply appends its rows to totalList, which the adapter shows, and stores the user's email and
 * phone in Constants. Refresh clears the list and raises requestGeneration, so replies to requests
 * sent before it are dropped; load-more waits 1.5 seconds before asking for the next page. Every
 * handler message closes the waiting dialog first, and replies send an empty message 0 just for
 * that.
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
import com.calvemex.kuoer.smarthome.activity.adapter.MessageCenterAdapter;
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
 * AutoListView calls onRefresh and onLoad, which only post messages; the work runs in the handler.
 */
public class MessageCenterActivity extends Activity implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener {

    private MessageCenterAdapter adapter;
    private LinearLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private AutoListView lv_log;
    /**
     * Shared by reference with the adapter; each change is followed by notifyDataSetChanged.
     */
    private ArrayList<LogBean> totalList = new ArrayList<>();
    /**
     * Counts refreshes; each request keeps the value it was sent with, and a reply whose value
     * differs from this one is dropped.
     */
    private int requestGeneration;

    private static final int ON_REFRESH = 100;//下拉刷新
    private static final int ON_LOAD = 101;//上拉刷新

    /**
     * The dialog is cancelled for every message first; ON_REFRESH and ON_LOAD then show it again,
     * and message 0 matches no case, so it only closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // waitingDialog is assigned in initView, so this check covers a message handled before
            // that.
            if (waitingDialog != null) {
                waitingDialog.cancel();
            }
            switch (msg.what) {
                case ON_REFRESH:
                    if (!isFinishing()) {
                        waitingDialog.show();
                    }
                    // Cleared before the request so the new first page replaces the rows instead
                    // of being appended to them.
                    totalList.clear();
                    adapter.notifyDataSetChanged();
                    // A load-more still waiting would ask for the first page again.
                    handler.removeMessages(ON_LOAD);
                    lv_log.onLoadComplete();
                    // Example: a load-more sent at generation 0 is still in flight; refresh raises
                    // it to 1, and that reply sees 0 != 1 and is dropped.
                    requestGeneration++;
                    pullLogData(false);
                    lv_log.onRefreshComplete();
                    break;
                case ON_LOAD:
                    if (!isFinishing()) {
                        waitingDialog.show();
                    }
                    // The offset is the current row count, so with 20 rows the request asks for
                    // start 20.
                    pullLogData(true);
                    lv_log.onLoadComplete();
                    break;
            }
        }
    };
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initNavigation();
        initView();
        initData();
    }

    /**
     * Must run before initData, since the reply callback uses adapter, lv_log and waitingDialog.
     */
    private void initView() {
        waitingDialog = WaitingDialog.getInstance(this);
        adapter = new MessageCenterAdapter(this, totalList);
        lv_log = (AutoListView) findViewById(R.id.lv_message_center);
        lv_log.setOnLoadListener(this);
        lv_log.setOnRefreshListener(this);
        lv_log.setAdapter(adapter);
    }


    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(getString(R.string.message_center));

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // The first load keeps generation 0; only a refresh raises it.
        waitingDialog.show();
        pullLogData(false);
    }

    private void pullLogData(boolean isLoadMore) {
        String url = Constants.HOST + Constants.API_APP_MESSAGE_CENTER_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);

        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // First load and refresh ask for start 0 with a page size of 10.
        params.put("start", 0);
        params.put("pageCount", 10);

        // A load-more with an empty list keeps start 0 and so asks for the first page.
        if (isLoadMore && totalList.size() > 0) {
            url = Constants.HOST + Constants.API_APP_MESSAGE_CENTER_LIST;
            params.put("start", totalList.size());
        }

        Log.e("MessageCenterActivity", "params" + params.toString());

        // Read when the request is sent, so a refresh made before the reply makes it stale.
        final int generation = requestGeneration;
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A page asked for before the last refresh belongs to the rows it cleared.
                if (generation != requestGeneration) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("MessageCenterActivity", "object" + object.toString());
                    // Only replies with code 200 are read further; any other code does nothing
                    // here.
                    int resultCode = object.optInt("code");
                    if (resultCode == 200) {
                        int result = object.optInt("result");
                        switch (result) {
                            case 2003:
                                ArrayList<LogBean> list = new ArrayList<LogBean>();
                                // getJSONObject and getJSONArray throw when a key is missing,
                                // which goes to the catch and closes the dialog.
                                JSONObject info = object.getJSONObject("info");
                                JSONObject user = info.getJSONObject("userInfo");
                                // Saved globally in Constants on every successful page, not only
                                // the first.
                                Constants.EMAIL = user.optString("email");
                                Constants.PHONE = user.optString("phone");
                                JSONArray list_info = info.getJSONArray("list");

                                for (int i = 0; i < list_info.length(); i++) {
                                    JSONObject item = list_info.getJSONObject(i);
                                    LogBean bean = new LogBean();
                                    // Maps "trans" to value, "time" to eventTime and "type" to
                                    // userId.
                                    bean.setValue(item.optString("trans"));
                                    bean.setEventTime(item.optString("time"));
                                    bean.setUserId(item.optString("type"));
                                    list.add(bean);
                                }
                                totalList.addAll(list);
                                // Passes the number of rows in this page, not the total.
                                lv_log.setResultSize(list.size());
                                adapter.notifyDataSetChanged();
                                handler.sendEmptyMessage(0);
                                break;
                            case 1004:
                                // 1004 sets Constants.RESET to 1, shows the modify_login_update
                                // text and closes this screen.
                                Constants.RESET = 1;
                                Toast.makeText(MessageCenterActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                                waitingDialog.cancel();
                                finish();
                                break;
                            default:
                                handler.sendEmptyMessage(0);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Every failure closes the dialog and shows the time-out text, whatever the cause.
                handler.sendEmptyMessage(0);
                Toast.makeText(MessageCenterActivity.this, R.string.network_time_out, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoad() {
        // Delayed by 1500 ms; a refresh handled in that time removes it from the queue.
        handler.sendEmptyMessageDelayed(ON_LOAD, 1500);
    }

    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(ON_REFRESH);
    }
}
