/*
 * Shows two readings of one outdoor sensor device, a wind state and a light state, each with its
 * update time. On create it fetches the device's current values by POST, posts each returned item
 * to the handler, and then cancels the waiting dialog. While the activity is started, a receiver
 * also turns report broadcasts into handler messages. Both paths look up ctrlid in the local
 * control table through DBManager and choose which field to update from the control's action id.
 * Only the broadcast path also checks that the control belongs to this device. Tapping the log row
 * opens OperationLogActivity for the same device.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 光照传感器
 */
public class OutdoorTriangleSwitchActivity extends Activity{
    /**
     * What codes for the handler. PULL_DATA_SUCCESS and PULL_DATA_FAILURE both do nothing but
     * cancel the dialog.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;

    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvWindSpeed;//风
    private TextView tvWindSpeedUpdate;
    private TextView tvLight;//光度
    private TextView tvLightUpdate;
    private LinearLayout ll_log;
    private OutdoorTriangleSwitchReceiver receiver;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private DeviceBean deviceBean;
    private WaitingDialog waitingDialog;
    private TextView tvLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdoor_triangle_switch);

        // initNavigation and initView read this bean's name and location right away, so the
        // activity cannot start without the extra.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // Created once here, then registered and unregistered on every start and stop of the
        // activity.
        receiver = new OutdoorTriangleSwitchReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        // Reports are applied only between onStart and onStop. Only senders holding
        // BROADCAST_PERMISSION can reach this receiver.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the registration in onStart. Unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        unregisterReceiver(receiver);
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OutdoorTriangleSwitchActivity.this.finish();
            }
        });
    }

    private void initView() {
        tvLocation = (TextView) findViewById(R.id.tv_outdoorTriangleSwitch_location);
        tvLocation.setText(deviceBean.getLocation());
        tvWindSpeed = (TextView) findViewById(R.id.tv_windSpeed_outdoorTriangleSwitch);
        tvWindSpeedUpdate = (TextView) findViewById(R.id.tv_windSpeed_updateTime_outdoorTriangleSwitch);
        tvWindSpeedUpdate.setVisibility(View.VISIBLE);
        tvLight = (TextView) findViewById(R.id.tv_light_outdoorTriangleSwitch);
        tvLightUpdate = (TextView) findViewById(R.id.tv_light_updateTime_outdoorTriangleSwitch);
        tvLightUpdate.setVisibility(View.VISIBLE);
        ll_log = (LinearLayout) findViewById(R.id.ll_logcat_outdoorTriangleSwitch);
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same DeviceBean on, and the log screen reads its device id.
                Intent intent_log =new Intent(OutdoorTriangleSwitchActivity.this,OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                startActivity(intent_log);
            }
        });
    }
    private void initData() {
        // Created before the fetch starts, because every state update looks up its control through
        // this helper.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        waitingDialog.show();
        pullDeviceData();
    }

    /**
     * Requests the device detail using the session credentials, the gateway id and this device's
     * id. The response holds one info item per control.
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("OutdoorTriangleSwitch", "object:" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // With 2003, each info item is posted as its own state update. Otherwise the
                    // server's msg is shown. Either way PULL_DATA_SUCCESS cancels the dialog, and
                    // a JSONException sends PULL_DATA_FAILURE instead.
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject item = info.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            // Keeps the second space-separated token, e.g. "d 12:30:05" gives
                            // "12:30:05". A value with no space is kept as it is.
                            String[] initTime = item.optString("inittime").split(" ");
                            msgBean.setInitTime(initTime.length > 1 ? initTime[1] : initTime[0]);
                            msgBean.setValue(item.optString("value"));
                            msgBean.setCtrlId(item.optString("ctrlid"));
                            // One message per item. They are queued before the PULL_DATA_SUCCESS
                            // sent below, so the fields are filled before the dialog is cancelled.
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else {
                        Toast.makeText(OutdoorTriangleSwitchActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Handles four codes: the two load outcomes, state updates from the fetch
     * (UPDATE_DEVICE_STATE) and broadcast reports (HANDLE_MSG). All DB lookups and view changes
     * happen here on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String action_id;
            // Stays -1 when the action id matches neither case, and then neither field changes.
            int num = -1;
            CtrlBean ctrlBean = null;
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case UPDATE_DEVICE_STATE:
                    if (msg != null) {

                        // obj is the MsgBean built in pullDeviceData, whose initTime already holds
                        // only the second space-separated token.
                        MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                        if (msgBeanUpdate != null) {
                            // Finds the control row whose id column equals ctrlid. A ctrlid
                            // missing from the local table is ignored.
                            ctrlBean = DBManager.getDBManager().
                                    selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                            if (ctrlBean != null) {
                                action_id = ctrlBean.getAction_id();
                                // Maps the control's action id to a slot: the first id is wind (0)
                                // and the second is light (1). action_id must not be null, since a
                                // switch on a null String throws.
                                switch (action_id) {
                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a":
                                        num = 0;
                                        break;
                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b":

                                        num = 1;
                                        break;
                                }
                                switch (num) {

                                    case 0:
                                        Log.e("will", "风速：" + msgBeanUpdate.getValue());
                                        // Only the value "1" shows 有. Any other value, including
                                        // an empty one, shows 无.
                                        if (msgBeanUpdate.getValue().equals("1")) {
                                            tvWindSpeed.setText("有");
                                        } else {
                                            tvWindSpeed.setText("无");
                                        }
                                        tvWindSpeedUpdate.setText(msgBeanUpdate.getInitTime());
                                        break;
                                    case 1://光度百分比
                                        Log.e("will", "光度百分比：" + msgBeanUpdate.getValue());
                                        if (msgBeanUpdate.getValue().equals("1")) {
                                            tvLight.setText("正常");
                                        } else {
                                            tvLight.setText("正常");
                                        }
                                        tvLightUpdate.setText(msgBeanUpdate.getInitTime());
                                        break;
                                }
                            }
                        }
                    }
                    break;

                /**
                 * 接收广播数据
                 */
                case HANDLE_MSG:
                    // obj comes from the receiver and is null when the broadcast carried no
                    // EXTRA_MSG, and then nothing happens.
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        //从数据库查询该设备
                        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (ctrlBean != null) {
                            // Unlike the fetch path, reports for controls of other devices are
                            // dropped here.
                            if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                                //数据是否是设备的状态
                                if (msgBean.getType() == 9) {
                                    if (msgBean.getValue().equals("1")) {
                                        Toast.makeText(OutdoorTriangleSwitchActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
                                    }
                                    // This break leaves the outer switch, so a type 9 report never
                                    // changes a field. A value of "1" only shows the offline
                                    // toast.
                                    break;
                                }
                                action_id = ctrlBean.getAction_id();
                                switch (action_id) {
                                    //风速
                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a":
                                        num = 0;
                                        break;
                                    //光度百分比
                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b":
                                        num = 1;
                                        break;

                                }
                                switch (num) {
                                    case 0://风速：1 有风
                                        Log.e("will", "风速：" + msgBean.getValue());
                                        if (msgBean.getValue().equals("1")) {
                                            tvWindSpeed.setText("有");
                                        } else {
                                            tvWindSpeed.setText("无");
                                        }
                                        // The broadcast's initTime is shown as it arrives, without
                                        // the split on a space that the fetch path applies.
                                        tvWindSpeedUpdate.setText(msgBean.getInitTime());
                                        break;
                                    case 1://光度百分比
                                        Log.e("will", "光度百分比：" + msgBean.getValue());
                                        if (msgBean.getValue().equals("1")) {
                                            tvLight.setText("正常");
                                        } else {
                                            tvLight.setText("正常");
                                        }
                                        tvLightUpdate.setText(msgBean.getInitTime());
                                        break;
                                }
                            }
                        }
                    }
                    break;

            }
        }
    };

    /**
     * 广播接收者
     */
    class OutdoorTriangleSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extracted on the receiving thread and handed to the handler, so the DB lookup and
            // view updates share the path used for fetched data.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }

}
