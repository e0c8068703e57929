/*
 * Shows one on/off device: its location, its online status with the time that status was last
 * seen, and a switch. onCreate reads the DeviceBean from the intent, finds this device's switch
 * control row in the local database, builds the views and asks the server for the device's last
 * state. Both the server reply and the broadcasts caught by ManipulatorReceiver become MsgBean
 * messages on the one handler, which maps each control id to a stored control row and sets the
 * switch or the status text by that row's action id. A tap on the switch sends a SIP text message
 * and keeps the switch unclickable for 3 seconds. The receiver is registered in onStart and
 * unregistered in onStop, so reports that arrive while the screen is stopped are not shown.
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
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.SwitchCheckBox;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作器
 */
public class ManipulatorActivity extends Activity {

    private TextView tvTitle;//导航栏标题
    private LinearLayout llBack;//返回按钮
    private TextView tv_location;//位置
    private TextView tv_Status;//状态
    private TextView tvStatusTime;//状态改变时间
    private LinearLayout ll_log;//操作日志
    private SwitchCheckBox switchCheckBox;//操作器的开关

    /**
     * Required: onCreate, initView and initNavigation all call its getters, so the activity must
     * be started with Constants.EXTRA_DEVICE_BEAN set.
     */
    private DeviceBean deviceBean;//从上个Activity传过来的设备
    /**
     * Stored row for this device whose action id is the switch action; if no such row exists it is
     * null and a tap sends no command.
     */
    private CtrlBean ctrlBeanSwitch;//开关控件

    /**
     * Sent by ManipulatorReceiver for every broadcast; the handler checks that the row belongs to
     * this device before using it.
     */
    private static final int HANDLE_MSG = 106;//消息上报数据
    /**
     * Sent once per item of the server reply in pullDeviceData; no device check is made, since the
     * request names this device.
     */
    private static final int UPDATE_DEVICE_STATE = 107;//查询设备的最后一次状态

    /**
     * Created once in onCreate and registered again on every onStart.
     */
    private ManipulatorReceiver receiver;//广播接收者
    /**
     * Timer gives one background thread for all switch re-enable tasks; mTask only holds the most
     * recently scheduled one.
     */
    private TimerTask mTask;
    private Timer mTimer;

    private WaitingDialog waitingDialog;

    private CtrlSQLiteHelp ctrlSQLiteHelp;

    /**
     * Both outcomes only close the waiting dialog that pullDeviceData opened.
     */
    private static final int PULL_DATA_SUCCESS = 1;//加载数据成功
    private static final int PULL_DATA_FAILURE = 2;//加载数据失败


    /**
     * Built while the activity is constructed on the main thread, so all messages, including those
     * from the HTTP callback and the receiver, are handled on the UI thread where the views may be
     * changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLE_MSG:
                    // Null when the broadcast carried no MsgBean extra; then nothing is changed.
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // Looks up the stored control row by the reported control id; ids with no
                        // stored row are ignored.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (ctrlBean != null) {
                            /**
                             * 当前设备
                             */
                            if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                                // Only the switch action and the online-status action are handled;
                                // any other action id is ignored.
                                switch (ctrlBean.getAction_id()) {
                                    case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                        Log.e("will", "开关：" + msgBean.getValue());
                                        // Example: a report of "1" checks the switch and "0"
                                        // unchecks it; "255" and any other value leave it as it
                                        // is.
                                        if (msgBean.getValue().equals("0")) {
                                            switchCheckBox.setChecked(false);
                                        } else if (msgBean.getValue().equals("1")) {
                                            switchCheckBox.setChecked(true);
                                        } else if (msgBean.getValue().equals("255")) {
                                        }
                                        break;
                                    // Action id of the online status. "0" shows online and "1"
                                    // offline, but the time below is refreshed for any value.
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                        if (msgBean.getValue().equals("0")) {
                                            tv_Status.setText("在线");
                                        } else if (msgBean.getValue().equals("1")) {
                                            tv_Status.setText("离线");
                                        }
                                        tvStatusTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                        break;
                                }
                            }
                        }
                    }
                    break;

                case UPDATE_DEVICE_STATE:
                    if (msg != null) {
                        MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                        if (msgBeanUpdate != null) {
                            // Same lookup and mapping as HANDLE_MSG, but without the 255 branch.
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                            if (ctrlBean != null) {
                                switch (ctrlBean.getAction_id()) {
                                    case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                        if (msgBeanUpdate.getValue().equals("0")) {
                                            switchCheckBox.setChecked(false);
                                        } else if (msgBeanUpdate.getValue().equals("1")) {
                                            switchCheckBox.setChecked(true);
                                        }
                                        break;
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                        if (msgBeanUpdate.getValue().equals("0")) {
                                            tv_Status.setText("在线");
                                        } else if (msgBeanUpdate.getValue().equals("1")) {
                                            tv_Status.setText("离线");
                                        }
                                        tvStatusTime.setText(Utils.getCurrentTime("HH:mm:ss"));
                                        break;
                                }
                            }
                        }
                    }
                    break;

                case PULL_DATA_SUCCESS:
                    // The dialog is closed on success and on failure alike.
                    waitingDialog.cancel();
                    break;

                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manipulator);

        // Receiver and timer are created once here, before onStart first registers the receiver.
        receiver = new ManipulatorReceiver();
        mTimer = new Timer();

        waitingDialog = WaitingDialog.getInstance(this);

        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);

        // Matches on two columns: device_id equal to this device and action_id equal to the switch
        // action.
        ctrlBeanSwitch = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");

        // Views are looked up before the server request, since the handler writes to them when the
        // reply's state messages arrive.
        initView();
        initNavigation();
        pullDeviceData();//从服务器拉取数据
        set_log();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // All three actions go to the same HANDLE_MSG path; the action itself is not looked at
        // afterwards.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");

        // Only broadcasts from senders holding Constants.BROADCAST_PERMISSION are delivered.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; each stop must follow a start or the unregister
        // call throws.
        unregisterReceiver(receiver);
    }

    /**
     * 导航栏
     */
    public void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        // The title is the device's name.
        tvTitle.setText(deviceBean.getName());

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 按钮
     */
    public void initView() {
        ll_log = (LinearLayout) findViewById(R.id.ll_manipulator_log);
        tv_location = (TextView) findViewById(R.id.tv_manipulator_location);
        tv_location.setText(deviceBean.getLocation());
        tv_Status = (TextView) findViewById(R.id.tv_manipulator_status);
        tvStatusTime = (TextView) findViewById(R.id.tv_manipulator_time);
        switchCheckBox = (SwitchCheckBox) findViewById(R.id.cb_manipulator_switch);
        // A tap, not setChecked from a report or the loaded state, sends the command.
        switchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = switchCheckBox.isChecked();
                // Blocks repeated taps; delayPost makes the switch clickable again after 3
                // seconds.
                switchCheckBox.setClickable(false);
                if (isChecked) {
                    if (ctrlBeanSwitch != null) {
                        delayPost(switchCheckBox);
                        // Checked sends value "1" and unchecked sends "0", together with the
                        // current date as yyyy/MM/dd.
                        JSONObject message = JsonUtils.getInstance(ManipulatorActivity.this).controlToJson(ctrlBeanSwitch.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                    }
                } else {
                    if (ctrlBeanSwitch != null) {
                        delayPost(switchCheckBox);
                        JSONObject message = JsonUtils.getInstance(ManipulatorActivity.this).controlToJson(ctrlBeanSwitch.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Opens the operation log screen for the same device, passing the same DeviceBean under the
     * same extra key.
     */
    public void set_log() {
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_log = new Intent(ManipulatorActivity.this, OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent_log);
            }
        });
    }


    /**
     * 操作器的数据拉取
     */
    private void pullDeviceData() {
        // Shown before the request and closed by PULL_DATA_SUCCESS or PULL_DATA_FAILURE from the
        // callbacks.
        waitingDialog.show();
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Null keeps the library from adding an elapsed-time field to the JSON body, which is
        // streamed as JSON.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        // Session values are read from Constants; the device id picks which device's state is
        // returned.
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will", "ManipulatorActivity object" + object.toString());
                    // optInt gives 0 when "result" is missing, which falls to the default branch
                    // and shows the server's msg text.
                    int result = object.optInt("result");
                    String msg = object.optString("msg");

                    switch (result) {
                        // 2003 is read as success: each item of "info" holds a control id and
                        // value and becomes its own UPDATE_DEVICE_STATE message.
                        case 2003:
                            JSONArray info = object.optJSONArray("info");
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject item = info.optJSONObject(i);
                                MsgBean msgBean = new MsgBean();
                                msgBean.setValue(item.optString("value"));
                                msgBean.setCtrlId(item.optString("ctrlid"));

                                Message message = Message.obtain();
                                message.what = UPDATE_DEVICE_STATE;
                                message.obj = msgBean;
                                handler.sendMessage(message);
                            }
                            break;
                        default:
                            Toast.makeText(ManipulatorActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Queued after the state messages, so the dialog closes only after they have
                    // been handled. A JSONException sends PULL_DATA_FAILURE instead.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any HTTP failure or time-out only closes the dialog; the status and switch keep
                // their layout defaults.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * The TimerTask runs on the timer's thread after 3000 ms, so view.post moves setClickable back
     * to the UI thread; each tap schedules its own task.
     */
    private void delayPost(final View view) {
        mTask = new TimerTask() {
            @Override
            public void run() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                });
            }
        };
        mTimer.schedule(mTask, 3000);
    }

    /**
     * Copies the MsgBean extra of each broadcast into a HANDLE_MSG message, so broadcasts and
     * server replies share one update path.
     */
    class ManipulatorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("will", "manipulatorActivity receive message");
            MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = bean;
            handler.sendMessage(msg);
        }
    }
}
