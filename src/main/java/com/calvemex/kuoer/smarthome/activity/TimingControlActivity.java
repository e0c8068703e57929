/*
 * Shows the timing rules of the one device passed in by intent, lets the user add, change, delete
 * and switch them, and keeps the list in step with results sent back later. The rules are fetched
 * by an HTTP POST in pullTimingData into timingShowBeans, the list that the adapter, the click
 * listeners and the handler all share. Delete and switch requests leave as JSON text messages
 * through SipUtil and change nothing locally. Results come back as
 * "smarthome.intent.action.TIMING" broadcasts, which the receiver passes to the handler. The
 * handler then either pulls the whole list again or patches one rule's enable flag.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.TimingSetAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.bean.TimingShowBean;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时规则控制页面
 */
public class TimingControlActivity extends Activity implements TimingSetAdapter.TimingSetAdapterListener {

    private ListView listViewSetTime;

    private DeviceBean deviceBean;

    /**
     * The adapter holds this same list object, so it is only changed in place (clear, addAll,
     * setEnable) and never replaced, and every change must be followed by
     * timingSetAdapter.notifyDataSetChanged().
     */
    private ArrayList<TimingShowBean> timingShowBeans = new ArrayList<>();

    private TimingSetAdapter timingSetAdapter;

    private RelativeLayout llNavigation;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView imageViewMenu;

    /**
     * Created once in onCreate but only registered between onStart and onStop, so results
     * broadcast while the page is stopped never reach the handler.
     */
    private TimingControlReceiver receiver;
    /**
     * The what code used to carry a broadcast's MsgBean from the receiver to the handler, which
     * ignores any other code.
     */
    private static final int HANDLE_MSG = 106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: deviceBean must be read before initData, since pullTimingData uses its
        // device id. initView must run before initData, because pullTimingData calls
        // notifyDataSetChanged on timingSetAdapter, which initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_control);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        receiver = new TimingControlReceiver();
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.TIMING");
        // Only broadcasts from senders holding Constants.BROADCAST_PERMISSION are delivered. The
        // null scheduler makes onReceive run on the main thread.
        registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        ivBack = (ImageView) findViewById(R.id.iv_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imageViewMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        tvTitle.setText(R.string.timing_control_timing_control);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageViewMenu.setImageResource(R.drawable.add);
        // Opens the create screen for the same device. This page does not reload on return: the
        // new rule appears only when a value "1" result reaches the handler, which then pulls the
        // list again.
        imageViewMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(TimingControlActivity.this, TimingSetActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    public void initView() {
        listViewSetTime = (ListView) findViewById(R.id.lv_set_time);
        // Long press goes through the adapter's item at the position and asks before deleting.
        // Returning true consumes the press, so the normal item click does not also fire.
        listViewSetTime.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TimingShowBean timingShowBean = (TimingShowBean) parent.getItemAtPosition(position);
                showDeleteTiming(timingShowBean.getTimerId());
                return true;
            }
        });

        listViewSetTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads timingShowBeans directly by position, which relies on the list having no
                // header rows so that list positions equal adapter positions. The loop below only
                // prints each loop entry to standard output.
                TimingShowBean timingShowBean = timingShowBeans.get(position);
                for (int i = 0; i < timingShowBeans.get(position).getLoop().size(); i++) {
                    System.out.println("点击的周期：" + timingShowBeans.get(position).getLoop().get(i));
                }
                /*点击修改定时规则*/
                Intent intent = new Intent(TimingControlActivity.this, TimingModifyActivity.class);
                intent.putExtra(Constants.EXTRA_TIMING_SHOW_BEAN, timingShowBean);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }

        });

        /*适配器：配置时间的列表*/
        timingSetAdapter = new TimingSetAdapter(timingShowBeans, TimingControlActivity.this, this);
        listViewSetTime.setAdapter(timingSetAdapter);
    }

    private void initData() {
        pullTimingData();
    }

    /**
     * 删除定时规则
     *
     * @param timeID 定时规则ID
     */
    private void showDeleteTiming(final String timeID) {
        // Confirming sends a delete request built from timeID, the current time and the device id.
        // The row stays visible until a value "5" result triggers a fresh pull. Choosing no only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.make_sure_to_delete_this_timing);
        builder.setTitle(R.string.tips);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject object = JsonUtils.getInstance(TimingControlActivity.this).deleteTimeJson(timeID, Utils.getCurrentTime(), deviceBean.getDeviceId());
                SipUtil.getSipUtilInstance().sendTextMessage(object);
            }
        });
        builder.create().show();
    }

    /* 拉取定时规则 */
    private void pullTimingData() {
        // Clearing first makes stale rows disappear while the request is in flight. If the request
        // fails, the list stays empty.
        timingShowBeans.clear();
        timingSetAdapter.notifyDataSetChanged();

        String url = Constants.HOST + Constants.APP_SEARCH_TIMER;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // With the JSON streamer the parameters are sent as a JSON body rather than form fields.
        // The null field name adds no elapsed-time entry.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        // The response callbacks run on the thread that started the request, here the main thread,
        // so they can touch the adapter and show toasts directly.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will", "timing control object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Only this exact pair of codes is read as a rule list. Any other reply leaves
                    // the cleared list empty, and the finally block still redraws it.
                    if (code == 200 && result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        // Rows are built in a separate list and added only after every entry
                        // parses. For example, if the second of three entries is not an object,
                        // getJSONObject throws and none of the three is shown.
                        ArrayList<TimingShowBean> timingShowBeanArrayList = new ArrayList<>();
                        for (int j = 0; j < info.length(); j++) {
                            JSONObject inner = info.getJSONObject(j);
                            TimingShowBean timingShowBean = new TimingShowBean();
                            timingShowBean.setDeviceId(inner.optString("deviceid"));
                            timingShowBean.setCreateTime(inner.optString("createtime"));
                            timingShowBean.setTimerId(inner.optString("timerid"));
                            JSONArray loop = inner.optJSONArray("loop");
                            ArrayList<String> loopList = new ArrayList<String>();
                            // Loop entries are copied as strings in the order the server sent
                            // them.
                            for (int k = 0; k < loop.length(); k++) {
                                loopList.add(loop.optString(k));
                            }
                            timingShowBean.setLoop(loopList);
                            timingShowBean.setValue(inner.optString("value"));
                            timingShowBean.setCtrlId(inner.optString("ctrlid"));
                            timingShowBean.setEnable(inner.optString("enable"));
                            timingShowBean.setAlarmTime(inner.optString("alarmtime"));

                            timingShowBeanArrayList.add(timingShowBean);

                        }
                        timingShowBeans.addAll(timingShowBeanArrayList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded, failed or matched no rows, so the view
                    // always reflects the list after a reply.
                    timingSetAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a network failure the user only sees a toast. There is no retry, and the list
                // stays cleared.
                Toast.makeText(TimingControlActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void callback(int position, ImageView imageView) {
        Log.e("will", "callback");
        if (!imageView.isSelected()) {
            Log.e("will", "startTimingJson");
            JSONObject object = JsonUtils.getInstance(TimingControlActivity.this).controlTimeJson(timingShowBeans.get(position).getTimerId(), "4");
            SipUtil.getSipUtilInstance().sendTextMessage(object);
        } else {
            Log.e("will", "stopLinkageTimingJson");
            JSONObject object = JsonUtils.getInstance(TimingControlActivity.this).controlTimeJson(timingShowBeans.get(position).getTimerId(), "5");
            SipUtil.getSipUtilInstance().sendTextMessage(object);
        }
    }

    class TimingControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hands the message to the handler rather than acting here, so all list and adapter
            // changes are made in one place.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Log.e("will", "timing control onReceive" + msgBean.toString());
            Message message = Message.obtain();
            message.what = HANDLE_MSG;
            message.obj = msgBean;
            handler.sendMessage(message);
        }
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the main
     * thread, where the adapter may be updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    // Only type 4 messages are acted on, and a null bean is skipped. Every other
                    // type falls through silently.
                    if (msgBean != null && msgBean.getType() == 4) {
                        String value = msgBean.getValue();
                        // The odd values "1", "3" and "5" report success and reload the whole
                        // list. The even values "2", "4" and "6" report failure and only show a
                        // toast, because the local list was never changed for those requests.
                        switch (value) {
                            case "1":
                                Toast.makeText(TimingControlActivity.this, R.string.create_time_success, Toast.LENGTH_SHORT).show();
                                pullTimingData();
                                break;
                            case "2":
                                Toast.makeText(TimingControlActivity.this, R.string.create_time_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case "3":
                                Toast.makeText(TimingControlActivity.this, R.string.modify_time_success, Toast.LENGTH_SHORT).show();
                                pullTimingData();
                                break;
                            case "4":
                                Toast.makeText(TimingControlActivity.this, R.string.modify_time_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case "5":
                                Toast.makeText(TimingControlActivity.this, R.string.delete_time_success, Toast.LENGTH_SHORT).show();
                                pullTimingData();
                                break;
                            case "6":
                                Toast.makeText(TimingControlActivity.this, R.string.delete_time_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case "7":
                                // The rule whose timer id equals the message's ctrl id gets the
                                // message value itself as its enable flag. For example, a type 4
                                // message with value "7" and ctrl id "t1" sets the row with timer
                                // id "t1" to enable "7", redraws the list and toasts. Timer ids
                                // come from optString, which returns an empty string rather than
                                // null, so equals is always called on a string.
                                for (int i = 0; i < timingShowBeans.size(); i++) {
                                    if (timingShowBeans.get(i).getTimerId().equals(msgBean.getCtrlId())) {
                                        timingShowBeans.get(i).setEnable(msgBean.getValue());
                                        timingSetAdapter.notifyDataSetChanged();
                                    }
                                }

                                Toast.makeText(TimingControlActivity.this, R.string.start_time_success, Toast.LENGTH_SHORT).show();
                                break;
                            case "8":
                                Toast.makeText(TimingControlActivity.this, R.string.start_time_failure, Toast.LENGTH_SHORT).show();
                                // Same in-place patch as "7", so the row's flag becomes "8" and
                                // the adapter draws the failed start from that value.
                                for (int i = 0; i < timingShowBeans.size(); i++) {
                                    if (timingShowBeans.get(i).getTimerId().equals(msgBean.getCtrlId())) {
                                        timingShowBeans.get(i).setEnable(msgBean.getValue());
                                        timingSetAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case "9":
                                // Same in-place patch, storing "9" as the matching row's enable
                                // flag before the success toast.
                                for (int i = 0; i < timingShowBeans.size(); i++) {
                                    if (timingShowBeans.get(i).getTimerId().equals(msgBean.getCtrlId())) {
                                        timingShowBeans.get(i).setEnable(msgBean.getValue());
                                        timingSetAdapter.notifyDataSetChanged();
                                    }
                                }
                                Toast.makeText(TimingControlActivity.this, R.string.stop_time_success, Toast.LENGTH_SHORT).show();
                                break;
                            case "10":
                                Toast.makeText(TimingControlActivity.this, R.string.stop_time_failure, Toast.LENGTH_SHORT).show();
                                // Same in-place patch, storing "10" after the failure toast so the
                                // row reflects the failed stop.
                                for (int i = 0; i < timingShowBeans.size(); i++) {
                                    if (timingShowBeans.get(i).getTimerId().equals(msgBean.getCtrlId())) {
                                        timingShowBeans.get(i).setEnable(msgBean.getValue());
                                        timingSetAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
