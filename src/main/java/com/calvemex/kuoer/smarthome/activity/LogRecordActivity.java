/*
 * Lists a gateway's operation log with pull-to-refresh and load-more paging. pullData fetches the
 * first page. reloadData sends the eventtime of the last loaded entry to fetch the next page. Both
 * requests parse the info array into LogRecordBean lists and post them to the main-thread handler
 * as ON_REFRESH or ON_LOAD. The handler either replaces or appends to totalList, which the adapter
 * shares, and then notifies the adapter. A shared loading dialog is shown when each request starts
 * and cancelled when it ends.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.LogRecordAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.LogRecordBean;
import com.calvemex.kuoer.smarthome.widget.AutoListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogRecordActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
    private LinearLayout layout_navigation, layout_back;
    private TextView txt_title;
    private LogRecordAdapter adapter;
    private AutoListView listView;
    private Dialog dialog;
    /**
     * This same list instance is handed to the adapter in initView. It must be changed in place
     * and never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<LogRecordBean> totalList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_record);
        setNavigation();
        initView();
        initDialog();
        pullData();
    }

    private void setNavigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogRecordActivity.this.finish();
            }
        });
        // The title is fixed text, not taken from any extra.
        txt_title = (TextView) findViewById(R.id.tv_activity_title);
        txt_title.setText("日志管理");
    }

    private void initView() {
        listView = (AutoListView) findViewById(R.id.autoListView_logRecord);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        adapter = new LogRecordAdapter(this);
        adapter.setList(totalList);
        listView.setAdapter(adapter);
    }

    /**
     * The dialog is built once here and then reused by every request, each of which shows it on
     * start and cancels it on finish.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initDialog(){
        dialog = new Dialog(this, R.style.loadingDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wait, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_waiting_anim);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        imageView.setAnimation(operatingAnim);
        dialog.setContentView(view);
    }

    /**
     * Success needs both code 200 and result 2003. Any other reply, a parse error or a network
     * failure posts ON_TIME_OUT instead.
     */
    private void pullData(){
        String url = Constants.HOST + Constants.SEARCH_GATEWAY_LOG;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid",Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The dialog is cancelled before parsing, so it closes even when the JSON
                    // below throws.
                    dialog.cancel();
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("dev", "log record object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200 && result == 2003) {
                        ArrayList<LogRecordBean> list = new ArrayList<LogRecordBean>();
                        // getJSONArray and getJSONObject throw when info or an entry is missing,
                        // which ends in ON_TIME_OUT. Missing fields read through optInt or
                        // optString become 0 or an empty string instead.
                        JSONArray jsonArray = object.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            LogRecordBean bean = new LogRecordBean();
                            JSONObject logRecordObject = jsonArray.getJSONObject(i);
                            bean.setDevicetype(logRecordObject.optInt("devicetype"));
                            bean.setDevicename(logRecordObject.optString("devicename"));
                            bean.setCmdcode(logRecordObject.optInt("cmdcode"));
                            bean.setNickname(logRecordObject.optString("nickname"));
                            bean.setStatus(logRecordObject.optString("status"));
                            bean.setUser(logRecordObject.optString("user"));
                            bean.setEndpoint(logRecordObject.optInt("endpoint"));
                            bean.setEventtime(logRecordObject.optString("eventtime"));
                            list.add(bean);
                        }
                        Message message = Message.obtain();
                        message.obj = list;
                        message.what = ON_REFRESH;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(ON_TIME_OUT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ON_TIME_OUT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dialog.cancel();
                handler.sendEmptyMessage(ON_TIME_OUT);
            }
        });
    }

    /**
     * Pulling down reloads the first page, which then replaces everything in totalList.
     */
    @Override
    public void onRefresh() {
        pullData();
    }

    @Override
    public void onLoad() {
        reloadData();
    }
    /**
     * Precondition: totalList holds at least one entry, since the last entry's eventtime is read
     * as the paging key.
     */
    private void reloadData(){
        String url = Constants.HOST + Constants.RELOAD_GATEWAY_LOG;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid",Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // For example, with 20 entries loaded, the eventtime of entry 19 is sent, and the reply is
        // appended after it.
        params.put("eventtime",totalList.get(totalList.size()-1).getEventtime());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    dialog.cancel();
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("dev", "log record object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200 && result == 2003) {
                        ArrayList<LogRecordBean> list = new ArrayList<LogRecordBean>();
                        JSONArray jsonArray = object.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            LogRecordBean bean = new LogRecordBean();
                            JSONObject logRecordObject = jsonArray.getJSONObject(i);
                            bean.setDevicetype(logRecordObject.optInt("devicetype"));
                            bean.setDevicename(logRecordObject.optString("devicename"));
                            bean.setCmdcode(logRecordObject.optInt("cmdcode"));
                            bean.setNickname(logRecordObject.optString("nickname"));
                            bean.setStatus(logRecordObject.optString("status"));
                            bean.setUser(logRecordObject.optString("user"));
                            bean.setEndpoint(logRecordObject.optInt("endpoint"));
                            bean.setEventtime(logRecordObject.optString("eventtime"));
                            list.add(bean);
                        }
                        Message message = Message.obtain();
                        message.what = ON_LOAD;
                        message.obj = list;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ON_TIME_OUT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dialog.cancel();
                handler.sendEmptyMessage(ON_TIME_OUT);
            }
        });
    }
    /**
     * Codes posted by the two request callbacks to the handler below.
     */
    private static final int ON_REFRESH = 1;
    private static final int ON_LOAD = 2;
    private static final int ON_TIME_OUT = 3;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_REFRESH:
                    // Refresh clears totalList and adds the new page, so 20 returned entries leave
                    // exactly 20 in the list whatever was there before. The page size is passed to
                    // the list view.
                    listView.onRefreshComplete();
                    ArrayList<LogRecordBean> refreshList = (ArrayList<LogRecordBean>)msg.obj;
                    totalList.clear();
                    totalList.addAll(refreshList);
                    listView.setResultSize(refreshList.size());
                    adapter.notifyDataSetChanged();
                    break;
                case ON_LOAD:
                    listView.onLoadComplete();
                    ArrayList<LogRecordBean> list = (ArrayList<LogRecordBean>)msg.obj;
                    // Load appends to totalList, so 20 existing entries plus a page of 15 gives
                    // 35.
                    totalList.addAll(list);
                    listView.setResultSize(list.size());
                    adapter.notifyDataSetChanged();
                    break;
                // Both pullData and reloadData post this code, so both completion calls are made
                // to end whichever indicator is active.
                case ON_TIME_OUT:
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    break;
            }
        }
    };
}
