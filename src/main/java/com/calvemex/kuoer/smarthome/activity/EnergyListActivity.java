/*
 * Shows the current gateway's devices, fetched from the server with feature filter "4". A tap
 * opens a detail screen chosen by device type, and the adapter's image taps become control
 * commands sent over SIP. totalList is the single list the adapter displays: pullEnergyList
 * appends to it, onRestart clears it before fetching again, and auto-report broadcasts overwrite
 * values in it. Reports reach the list only through the main-thread handler, which looks each one
 * up in the local control table. The waiting dialog is shown while a fetch or command is pending
 * and is closed by the handler.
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
import com.calvemex.kuoer.smarthome.activity.adapter.EnergyListAdapter;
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

/**
 * 能源管理列表界面
 */
public class EnergyListActivity extends Activity implements EnergyListAdapter.EnergyListAdapterListener {

    /**
     * what-code for auto-report messages forwarded by EnergyListReceiver; the two fetch codes
     * below only close the waiting dialog.
     */
    private static final int HANDLE_MSG = 106;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private ListView lv_energy_list;
    private EnergyListAdapter adapter;
    /**
     * The same instance is handed to the adapter, so it is only cleared or appended to, never
     * replaced, and changes show after notifyDataSetChanged.
     */
    private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();
    private EnergyListReceiver receiver;
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    private LinearLayout layout_navigation;
    private LinearLayout layout_back;
    private TextView tvTitle;
    private WaitingDialog waitingDialog;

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
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // Looks up the control row whose id column equals the report's ctrl id; a
                        // report with no local row is ignored and leaves the dialog open.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (ctrlBean != null) {
                            waitingDialog.cancel();
                            // Only the one listed action id updates the list; any other matched
                            // action just closes the dialog.
                            switch (ctrlBean.getAction_id()) {
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                    // Every entry with the control's device id receives the
                                    // reported value, so repeated entries for one device all
                                    // change.
                                    for (int i = 0; i < totalList.size(); i++) {
                                        if (ctrlBean.getDevice_id().equals(totalList.get(i).getDeviceId())) {
                                            totalList.get(i).setValue(msgBean.getValue());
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
        setContentView(R.layout.activity_energy_list);
        waitingDialog = WaitingDialog.getInstance(this);
        receiver = new EnergyListReceiver();
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        // Only senders holding Constants.BROADCAST_PERMISSION are delivered, and with a null
        // scheduler onReceive runs on the main thread.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart; reports sent while the screen is stopped are not received, and
        // onRestart refetches the list instead.
        unregisterReceiver(receiver);
    }

    /**
     * 初始化导航栏
     */
    private void initNavigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(R.string.energy_list);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化组件
     * 监听器配置
     */
    private void initView() {
        lv_energy_list = (ListView) findViewById(R.id.lv_energy_list);
        lv_energy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceBean deviceBean = (DeviceBean) parent.getItemAtPosition(position);
                // The device type comes from totalList at the tapped position, while the bean
                // passed on is the adapter's item at that position.
                toDetailActivity(totalList.get(position).getDeviceType(), deviceBean);
            }
        });
        adapter = new EnergyListAdapter(totalList, EnergyListActivity.this, this);
        lv_energy_list.setAdapter(adapter);
    }

    /**
     * 跳转到详情
     */
    private void toDetailActivity(int deviceType, DeviceBean deviceBean) {
        Intent intent = null;
        // Only type 1 has a detail screen (SocketActivity); for any other type, e.g. 2, intent
        // stays null and a toast is shown.
        switch (deviceType) {
            case 1:
                intent = new Intent();
                intent.setClass(EnergyListActivity.this, SocketActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
            startActivity(intent);
        }
        else {
            Toast.makeText(EnergyListActivity.this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 配置初始数据源
     */
    private void initData() {
        waitingDialog.show();
        // The control-table helper is created here, before any report or image tap can query it.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(EnergyListActivity.this);
        pullEnergyList();
    }

    /**
     * 从网络拉取数据  设备列表
     */
    public void pullEnergyList() {
        String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // Server-side filter, sent as the string "4".
        params.put("feature", "4");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    try {
                        JSONObject object = new JSONObject(new String(bytes));
                        Log.e("will", "EnergyListActivity object:" + object.toString());
                        // Success is a top-level result of 2003; any other result adds nothing but
                        // still reaches the finally block.
                        if (object.optInt("result") == 2003) {
                            JSONArray array = object.optJSONArray("info");
                            ArrayList<DeviceBean> secList = new ArrayList<DeviceBean>();
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject secObject = array.optJSONObject(j);
                                DeviceBean bean = new DeviceBean();
                                bean.setValue(secObject.optString("value"));
                                bean.setActionId(secObject.optString("actionid"));
                                bean.setDeviceType(secObject.optInt("devicetype"));
                                bean.setLocation(secObject.optString("location"));
                                bean.setName(secObject.optString("name"));
                                bean.setDeviceId(secObject.optString("deviceid"));
                                secList.add(bean);
                            }
                            // Entries are parsed into secList first and appended in one call after
                            // the loop.
                            totalList.addAll(secList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Runs after a non-2003 result or a parse error too, so the dialog closes once
                    // any response arrives and the adapter redraws with whatever the list now
                    // holds.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The dialog closes and the list keeps its current contents.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * 当用户点击ImageView,操作Ctrl
     *
     * @param position
     * @param imageView 作为标志位,判断是否选中
     */
    @Override
    public void callback(int position, ImageView imageView, int deviceType) {
        // Finds the control row matching the tapped item's device id and action id; without one
        // nothing is sent and no dialog appears.
        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", totalList.get(position).getDeviceId(), "action_id",
                totalList.get(position).getActionId());
        if (ctrlBean != null) {
            // A selected image sends "0" and an unselected one sends "1", each with the current
            // date as yyyy/MM/dd; the dialog then stays up until a report for a known control
            // arrives.
            if (imageView.isSelected()) {
                org.json.JSONObject jsonObject = JsonUtils.getInstance(EnergyListActivity.this).controlToJson(ctrlBean.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                waitingDialog.show();
            } else {
                org.json.JSONObject jsonObject = JsonUtils.getInstance(EnergyListActivity.this).controlToJson(ctrlBean.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                waitingDialog.show();
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing first keeps the refetch from appending a second copy of every device; no
        // waiting dialog is shown for this fetch.
        totalList.clear();
        adapter.notifyDataSetChanged();
        pullEnergyList();
    }

    /**
     * 接收自动上报的广播
     */
    class EnergyListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The report is handed to the main-thread handler; a missing extra arrives as null and
            // is skipped there.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message message = Message.obtain();
            message.what = HANDLE_MSG;
            message.obj = msgBean;
            handler.sendMessage(message);
        }
    }
}
