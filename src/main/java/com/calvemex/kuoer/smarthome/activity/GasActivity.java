/*
 * Shows the alarm state of one device passed in through the launching Intent and keeps it current
 * from two sources. On creation it posts a detail request for the device. Each returned entry
 * becomes a MsgBean posted to the main-thread Handler as UPDATE_DEVICE_STATE, and a final success
 * or failure message then closes the waiting dialog. While the activity is started, GasReceiver
 * forwards broadcast MsgBeans to the same Handler as HANDLE_MSG. Both paths resolve the message's
 * control id through the local control database, so ctrlSQLiteHelp is created in initData before
 * the request starts and before onStart registers the receiver.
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
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasActivity extends Activity {
    /**
     * Message codes for the Handler: the two pull outcomes come from the HTTP callbacks,
     * HANDLE_MSG from GasReceiver and UPDATE_DEVICE_STATE from each entry of the pulled data.
     */
    private static final int PULL_DATA_FAILURE = 2;

    private static final int PULL_DATA_SUCCESS = 1;

    private static final int HANDLE_MSG = 106;

    private static final int UPDATE_DEVICE_STATE = 107;

    /**
     * Device shown on this screen, read from the launching Intent in onCreate. Its id is sent in
     * the detail request and is used to filter broadcast messages.
     */
    private DeviceBean deviceBean;
    private TextView tvTitle;
    private TextView tvLocation;
    private TextView tvAlarm;
    private TextView tvAlarmUpdateTime;
    private LinearLayout llBack;
    private LinearLayout llLogcat;
    private GasReceiver receiver;
    private WaitingDialog waitingDialog;
    /**
     * Opens the local control table that maps a message's ctrlId to a CtrlBean holding the device
     * id and action id. It is created in initData and used by both message paths.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    /** 报警动作随设备类型：10 烟雾，12 水浸，其余燃气 */
    private String alarmActionId;


    /**
     * Created during construction on the main thread, so messages posted by the HTTP callbacks and
     * by the receiver are handled there, and every view update happens in this one method.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Both pull outcomes only dismiss the waiting dialog shown in initData. Any data
                // entries were queued as UPDATE_DEVICE_STATE messages before this message.
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;

                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;

                // Live report relayed by GasReceiver. The extra may be absent, so a null bean is
                // ignored.
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;

                    if (msgBean != null) {
                        // Looks up the stored control row for the message's ctrlId. An unknown id
                        // returns null and the message is dropped.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());

                        if (ctrlBean != null) {
                            String deviceId = ctrlBean.getDevice_id();
                            // The receiver is registered by action only, so reports for every
                            // device arrive here. Only those whose control belongs to this
                            // activity's device are shown.
                            if (deviceId.equals(deviceBean.getDeviceId())) {
                                // For type 9 the only effect is the offline toast when the value
                                // is "1". Every other type goes through the alarm mapping below.
                                if (msgBean.getType() == 9) {
                                    if (msgBean.getValue().equals("1")) {
                                        Toast.makeText(GasActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    int alarmState = -1;
                                    // Folds the device-specific alarm action chosen in onCreate
                                    // onto the single case label below, so one switch serves every
                                    // device type. A control whose action is either alarmActionId
                                    // or that constant is handled, and any other action falls
                                    // through the switch with no effect.
                                    String actionId = ctrlBean.getAction_id().equals(alarmActionId) ? "b2eab897-0cda-11e6-920c-005056b543f6" : ctrlBean.getAction_id();

                                    switch (actionId) {
                                        case "b2eab897-0cda-11e6-920c-005056b543f6":
                                            // Only "0" and "1" set a state. Any other value leaves
                                            // alarmState at -1, and neither case below runs.
                                            switch (msgBean.getValue()) {
                                                //背景正常
                                                case "0":
                                                    alarmState = 0;
                                                    break;

                                                //报警
                                                case "1":
                                                    alarmState = 1;
                                                    break;
                                            }

                                            switch (alarmState) {
                                                case 0:
                                                    tvAlarm.setText(R.string.device_safety);
                                                    tvAlarmUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                                    tvAlarmUpdateTime.setText(msgBean.getInitTime());
                                                    break;

                                                case 1:
                                                    tvAlarm.setText(R.string.device_alert);
                                                    tvAlarmUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                                    tvAlarmUpdateTime.setText(msgBean.getInitTime());
                                                    break;
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Entries from the initial pull. These come from a request made with this device's
                // id, and unlike HANDLE_MSG they are not checked against deviceBean here.
                case UPDATE_DEVICE_STATE:
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;

                    if (msgBeanUpdate != null) {
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());

                        if (ctrlBean != null) {
                            String actionId = ctrlBean.getAction_id().equals(alarmActionId) ? "b2eab897-0cda-11e6-920c-005056b543f6" : ctrlBean.getAction_id();
                            switch (actionId) {
                                case "b2eab897-0cda-11e6-920c-005056b543f6":
                                    int alarmState;
                                    String value = msgBeanUpdate.getValue();
                                    // Same value mapping as HANDLE_MSG, with an explicit default
                                    // of -1 that leaves the views unchanged.
                                    switch (value) {
                                        //背景正常
                                        case "0":
                                            alarmState = 0;
                                            break;

                                        //报警
                                        case "1":
                                            alarmState = 1;
                                            break;

                                        default:
                                            alarmState = -1;
                                            break;
                                    }

                                    switch (alarmState) {
                                        case 0:
                                            tvAlarm.setText(R.string.device_safety);
                                            tvAlarmUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                            tvAlarmUpdateTime.setText(msgBeanUpdate.getInitTime());
                                            break;

                                        case 1:
                                            tvAlarm.setText(R.string.device_alert);
                                            tvAlarmUpdateTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                            tvAlarmUpdateTime.setText(msgBeanUpdate.getInitTime());
                                            break;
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
        setContentView(R.layout.activity_gas);

        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // Chooses the action id that marks alarm reports for this device type. Types 10 and 12
        // have their own ids, and any other type uses the id that the Handler's case labels match
        // directly.
        alarmActionId = deviceBean.getDeviceType() == 10 ? "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a"
                : deviceBean.getDeviceType() == 12 ? "c0563f30-0cda-11e6-920c-005056b543f6" : "b2eab897-0cda-11e6-920c-005056b543f6";
        // Created once here, but registered only between onStart and onStop, so broadcasts sent
        // while the activity is stopped are not seen.
        receiver = new GasReceiver();
        waitingDialog = WaitingDialog.getInstance(GasActivity.this);

        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
        intentFilter.addAction("smarthome.intent.action.DEVICE_STATE");
        // Registered with the app's broadcast permission, so only senders holding it reach
        // GasReceiver. Both actions end up as HANDLE_MSG.
        registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. Unregistering a receiver that is not registered
        // throws, so the two calls must stay in matching lifecycle callbacks.
        unregisterReceiver(receiver);
    }

    /**
     * 设置导航
     */
    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        tvAlarm = (TextView) findViewById(R.id.tv_alarm_gas);
        tvAlarmUpdateTime = (TextView) findViewById(R.id.tv_alarm_updateTime_gas);
        tvAlarmUpdateTime.setVisibility(View.VISIBLE);
        tvLocation = (TextView) findViewById(R.id.tv_gas_location);

        tvLocation.setText(deviceBean.getLocation());

        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_gas);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GasActivity.this, OperationLogActivity.class);
                // Passes the same serializable DeviceBean on to the log screen.
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The helper must exist before the pull starts, because the pull's callbacks post messages
        // that the Handler resolves through it.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // The dialog stays up until the Handler receives PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
        waitingDialog.show();
        pullDeviceData();
    }

    /**
     * 获取这个设备最新的数据
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // Sends the parameters as a JSON body instead of form fields. The null elapsed-field name
        // keeps the library from adding its timing field to that body.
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
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // Only result 2003 is read as data. Any other result shows the server's msg
                    // text, but still ends with PULL_DATA_SUCCESS, so the dialog closes either
                    // way.
                    if (result == 2003) {
                        JSONArray jsonArray = object.optJSONArray("info");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            String initTime = jsonObject.optString("inittime");
                            // Keeps the part after the first space. For example, "day time"
                            // becomes "time", and a value with no space is used whole.
                            String[] initParts = initTime.split(" ");
                            msgBean.setInitTime(initParts.length > 1 ? initParts[1] : initParts[0]);
                            msgBean.setValue(jsonObject.optString("value"));
                            msgBean.setCtrlId(jsonObject.optString("ctrlid"));

                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            // Each entry is posted separately. When several entries match the
                            // alarm action, the last one in the array decides what the alarm text
                            // finally shows.
                            handler.sendMessage(message);
                        }
                    } else {
                        Toast.makeText(GasActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    // Queued after the per-entry messages, so the dialog closes only once they
                    // have been handled.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON posts no entries and just dismisses the
                    // dialog, with no toast.
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, whatever the status code, is shown with the time-out text.
                Toast.makeText(GasActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Only relays: it reads the MsgBean extra and posts it unchanged to the Handler, which does
     * all the filtering.
     */
    class GasReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);

            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
