/*
 * Shows a paged operation log for the one device passed in the launching intent, fetched by POST
 * from the gateway log API. The list's pull-to-refresh and load-more callbacks both go through the
 * handler. The handler cancels the waiting dialog on every message and then starts the next
 * pullLogData call. Entries pile up in totalList, which the adapter displays, and each later page
 * is requested with the event time of the last entry held. requestGeneration goes up on every
 * refresh, so success responses to earlier requests are dropped.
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
import com.calvemex.kuoer.smarthome.activity.adapter.OperationLogAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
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

public class OperationLogActivity extends Activity implements AutoListView.OnLoadListener,AutoListView.OnRefreshListener {
    private static final int ON_REFRESH = 100;
    private static final int ON_LOAD = 101 ;
    /**
     * The adapter is built on this same list instance, so appends and clear show up once
     * notifyDataSetChanged is called. Its last entry also serves as the paging cursor.
     */
    private ArrayList<LogBean>  totalList = new ArrayList<>();
    /**
     * Counts refreshes. Each request captures the value when it is sent, and its success callback
     * discards the response if a refresh has incremented the counter since then.
     */
    private int requestGeneration;
    private AutoListView lv_log;
    private OperationLogAdapter adapter;
    private DeviceBean deviceBean;
    private WaitingDialog waitingDialog;
    private LinearLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_log);
        // pullLogData reads this bean's device id on every request, so the launching activity must
        // supply it under EXTRA_DEVICE_BEAN.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        initNavigation();
        // Must run before initData, which shows the waitingDialog obtained here.
        initView();
        initData();
    }

    private void initView() {
        waitingDialog = WaitingDialog.getInstance(this);
        adapter = new OperationLogAdapter(this,totalList);
        lv_log = (AutoListView) findViewById(R.id.lv_log);
        lv_log.setOnLoadListener(this);
        lv_log.setOnRefreshListener(this);
        lv_log.setAdapter(adapter);
    }
    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText("操作日志");
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OperationLogActivity.this.finish();
            }
        });
    }

    private void initData() {
        waitingDialog.show();
        pullLogData(false);
    }

    /**
     * Posts a JSON body with the session credentials, the gateway and device ids and a page size
     * of 10. A first-page request uses the FIRST endpoint. A load-more with entries already held
     * switches to the other endpoint and adds date as the cursor: with 10 entries held it sends
     * the eventTime of entry 9. A load-more on an empty list falls back to a first-page request.
     */
    private void pullLogData(final boolean isLoadMore) {
        String url = Constants.HOST + Constants.API_APP_GATEWAY_DEVICE_LOG_FIRST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // Sends the params as a JSON body, and the null above keeps the streamer from adding an
        // elapsed-time field.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        params.put("pagecount",10);
        if(isLoadMore&&totalList.size()>0){
            url = Constants.HOST + Constants.API_APP_GATEWAY_DEVICE_LOG;
            params.put("date",totalList.get(totalList.size()-1).getEventTime());
        }
        Log.e("OperationLogActivity", "url:"+url);
        // Captured when the request is sent, so the callback can compare it with the field's value
        // once the response arrives.
        final int generation = requestGeneration;
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A refresh made after this request was sent has already cleared the list, and
                // returning here keeps the old page out of it. The newer request's own response
                // cancels the dialog.
                if (generation != requestGeneration) {
                    return;
                }
                JSONObject object = null;
                try {
                    object = new JSONObject(new String(responseBody));
                    Log.e("will", "OperationLogActivity pullLogData" + object.toString());
                    int code = object.optInt("code");
                    // Only code 200 with result 2003 appends entries. Result 1004 also sets RESET
                    // and shows a toast. Every outcome posts the message that cancels the dialog.
                    if (code == 200) {
                        int result = object.optInt("result");
                        if (result == 2003) {
                            ArrayList<LogBean> list = new ArrayList<>();

                            // getJSONArray throws when info is missing, which lands in the catch
                            // below and only cancels the dialog.
                            JSONArray jsonArray =object.getJSONArray("info");
                            for (int i=0; i<jsonArray.length(); i++){
                                JSONObject item = jsonArray.getJSONObject(i);
                                LogBean bean = new LogBean();
                                bean.setValue(item.optString("value"));
                                bean.setCtrlId(item.optString("ctrlid"));
                                bean.setUserId(item.optString("userid"));
                                bean.setEventTime(item.optString("eventtime"));
                                bean.setDeviceId(item.optString("deviceid"));
                                bean.setDeviceType(item.optInt("devicetype"));
                                list.add(bean);
                            }

                            // Appended after the entries already held, so each load-more page
                            // extends the list instead of replacing it.
                            totalList.addAll(list);
                            lv_log.setResultSize(list.size());
                            adapter.notifyDataSetChanged();
                            handler.sendEmptyMessage(0);
                        } else if (result == 1004) {
                            // RESET is a shared static flag. This class sets it to 1 but never
                            // reads it.
                            Constants.RESET = 1;
                            handler.sendEmptyMessage(0);
                            Toast.makeText(OperationLogActivity.this, "登录连接超时!", Toast.LENGTH_SHORT).show();
                        } else {
                            handler.sendEmptyMessage(0);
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Cancels the dialog through message 0 and shows a timeout toast. The list stays
                // as it was.
                handler.sendEmptyMessage(0);
                Toast.makeText(OperationLogActivity.this, "网络连接超时，请重新尝试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Created in a field initializer, so it is bound to the main looper. Every message first
     * cancels the dialog. Message 0, sent by both response callbacks, matches no case, so that
     * cancel is all it does.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(waitingDialog!=null){
                waitingDialog.cancel();
            }
            switch (msg.what) {
                case ON_REFRESH:
                    // Shown again right after the cancel above so that it stays up for the new
                    // request. This is skipped while the activity is finishing.
                    if(!isFinishing()){
                        waitingDialog.show();
                    }
                    // Cleared before the fetch, so the first page replaces the old entries instead
                    // of extending them.
                    totalList.clear();
                    adapter.notifyDataSetChanged();
                    // A load-more still waiting would ask for the first page again.
                    handler.removeMessages(ON_LOAD);
                    lv_log.onLoadComplete();
                    // Incremented before pullLogData, so the new request captures the new value
                    // and all earlier requests become stale.
                    requestGeneration++;
                    pullLogData(false);
                    // Both the load and refresh states are ended as soon as the request is sent,
                    // not when its response arrives.
                    lv_log.onRefreshComplete();
                    break;
                case ON_LOAD:
                    if(!isFinishing()){
                        waitingDialog.show();
                    }
                    // Sends the last held entry's eventTime as the cursor, as worked out in
                    // pullLogData.
                    pullLogData(true);
                    lv_log.onLoadComplete();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Posted rather than handled here, so the refresh runs inside handleMessage in the same
        // place as the load path.
        handler.sendEmptyMessage(ON_REFRESH);
    }

    @Override
    public void onLoad() {
        // Waits 1.5 s before fetching. A refresh within that window removes this pending message.
        handler.sendEmptyMessageDelayed(ON_LOAD,1500);
    }
}
