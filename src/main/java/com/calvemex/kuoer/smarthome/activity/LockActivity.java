/*
 * Shows one lock device's detail screen and sends its switch command behind a security password.
 * onCreate takes the DeviceBean from the launching intent, looks up the device's switch control
 * row in the local database, wires the views, and posts a device-detail request. Each control
 * state in that request's reply reaches the main-thread handler as an UPDATE_DEVICE_STATE message.
 * While the activity is started, a receiver turns pushed broadcasts into HANDLE_MSG messages on
 * the same handler, which then refreshes the status text and time. The flag field carries state
 * between taps: once a correct password has been entered, later taps send the command without
 * asking again.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.calvemex.kuoer.smarthome.util.MD5Util;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.calvemex.kuoer.smarthome.widget.WhewView;
import com.calvemex.kuoer.smarthome.widget.gridPassword.GridPasswordView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the password grid listener so that the grid inside the password dialog reports a
 * finished entry to onInputFinish.
 */
public class LockActivity extends Activity implements GridPasswordView.OnPasswordChangedListener {
    /**
     * Handler message codes. HANDLE_MSG and UPDATE_DEVICE_STATE carry a MsgBean in obj. The two
     * pull codes carry nothing and only close the waiting dialog.
     */
    private static final int HANDLE_MSG = 106;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int UPDATE_DEVICE_STATE = 107;
    private AlertDialog alertDialog;
    /**
     * 1 means no correct password has been entered in this activity instance. onInputFinish sets
     * it to 2 and nothing sets it back, so every later tap on the switch skips the dialog.
     */
    private int flag = 1;
    private View alertDialogView;
    private AlertDialog.Builder builder;
    private DeviceBean deviceBean;
    private Window window;
    private GridPasswordView gp_security;
    /**
     * The control row matching this device and the fixed action id used in onCreate. If the
     * database has no such row it stays null, and no command is ever sent.
     */
    private CtrlBean ctrlBeanSwitch;
    private LinearLayout llBack, ll_log;
    private View contentView;
    private WaitingDialog waitingDialog;
    private WhewView wv_XiuXiu;
    private TextView tvTitle,tv_Status,tv_location,tvStatusTime;
    private ImageView switchCheckBox;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // The receiver must exist before onStart registers it. onCreate always runs before the
        // first onStart, so creating it here covers that.
        receiver=new LockReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        // Precondition: the launching intent must carry a DeviceBean under EXTRA_DEVICE_BEAN,
        // since its id is read on the next lines without a null check.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(
                Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // The lookup matches on the device_id and action_id columns together, so only the switch
        // control of this particular device is found.
        ctrlBeanSwitch = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "c30da48a-a7b2-11e5-b360-b8975ab8b52a");
        // initView and initNavigation run before pullDeviceData, so the status views exist before
        // any handler message writes into them.
        initView();
        initNavigation();
        pullDeviceData();
        set_log();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and removal in onStop keep pushes arriving only while the activity is
        // started. Broadcasts sent while it is stopped never reach the handler.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
        intentFilter.addAction("smarthome.intent.action.DEVICE_STATE");
        // With a broadcast permission given, only senders holding Constants.BROADCAST_PERMISSION
        // are delivered to this receiver.
        registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Created during construction on the main thread, so it uses the main looper. Network
     * callbacks and the receiver post here, and all view updates therefore happen on the UI
     * thread.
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
                //推送来的数据
                case HANDLE_MSG:
                    // Pushes for controls of other devices are dropped by the device id check. A
                    // matching push stops the animation that was started when a command was sent.
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        CtrlBean tmpBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (tmpBean != null && tmpBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                            wv_XiuXiu.stop();
                            switch (tmpBean.getAction_id()) {
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                    Log.e("dev", "开关：" + msgBean.getValue());
                                    // "0" and "1" each set a status text. "255" leaves the text as
                                    // it is, but the time below is still updated, so a push with
                                    // 255 only changes the time shown.
                                    if (msgBean.getValue().equals("0")) {
                                        tv_Status.setText("关闭");
                                    } else if (msgBean.getValue().equals("1")) {
                                        tv_Status.setText("打开");
                                    } else if (msgBean.getValue().equals("255")) {

                                    }
                                    tvStatusTime.setText(msgBean.getInitTime());
                                    break;
                            }
                        }
                    }
                    break;
                //拉取控制码状态
                case UPDATE_DEVICE_STATE:
                    // Unlike HANDLE_MSG, this path neither checks that the control belongs to this
                    // device nor stops the animation. It only writes the reported value and time.
                    if (msg != null) {
                        MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                        if (msgBeanUpdate != null) {
                            CtrlBean ctrlBeanUpdate = DBManager.
                                    getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                            if (ctrlBeanUpdate != null) {
                                switch (ctrlBeanUpdate.getAction_id()) {
                                    case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                        if (msgBeanUpdate.getValue().equals("0")) {
                                            tv_Status.setText("关闭");
                                        } else if (msgBeanUpdate.getValue().equals("1")) {
                                            tv_Status.setText("打开");
                                        }
                                        tvStatusTime.setText(msgBeanUpdate.getInitTime());
                                        break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    private LockReceiver receiver;

    /**
     * Sets the title bar to the device name and makes the back area close this screen.
     */
    public void initNavigation() {
        llBack = (LinearLayout) this.findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) this.findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LockActivity.this.finish();
            }
        });
    }

    public void initView() {
        wv_XiuXiu = (WhewView) this.findViewById(R.id.wv_switch_curtainDetail);
        tv_location = (TextView) this.findViewById(R.id.tv_lock_location);
        tv_location.setText(deviceBean.getLocation());
        tv_Status = (TextView) this.findViewById(R.id.tv_lock_status);
        tvStatusTime = (TextView) this.findViewById(R.id.tv_lock_time);
        switchCheckBox = (ImageView) this.findViewById(R.id.cb_lock_switch);
        switchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a correct password, each tap builds and shows a new password dialog.
                if (flag == 1) {
                    builder = new AlertDialog.Builder(LockActivity.this);
                    alertDialog = builder.create();
                    alertDialogView = View.inflate(LockActivity.this, R.layout.item_security_password, null);
                    alertDialog.show();
                    window = alertDialog.getWindow();
                    // The custom layout is set after show(), so it replaces the content the dialog
                    // installed when it was shown.
                    window.setContentView(alertDialogView);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    DisplayMetrics dm = LockActivity.this.getResources().getDisplayMetrics();
                    // Full screen width, soft keyboard opened for the password grid, and half dim
                    // behind the dialog.
                    lp.width = dm.widthPixels;
                    lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
                    lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    lp.dimAmount = (float) 0.5;
                    window.setAttributes(lp);
                    gp_security = (GridPasswordView) window.findViewById(R.id.gp_security_password);
                    // A completed entry in this grid calls onInputFinish, which checks the
                    // password and closes the dialog.
                    gp_security.setOnPasswordChangedListener(LockActivity.this);
                    ImageView iv_cancel = (ImageView) window.findViewById(R.id.iv_cancel);
                    iv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            alertDialog.cancel();
                        }
                    });
                }else{// 1.wv_xiuxiu转动，2：发送开关信令；
                    // Once unlocked, a tap starts the animation and sends value "1" for the switch
                    // control, stamped with today's date in yyyy/MM/dd form. The animation runs
                    // until a matching push arrives in HANDLE_MSG.
                    if (ctrlBeanSwitch != null) {
                        wv_XiuXiu.start();
                        JSONObject jsonObject = JsonUtils.getInstance(LockActivity.this)
                                .controlToJson(ctrlBeanSwitch.getId()
                                        , "1", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                    }
                }
            }
        });
    }

    /**
     * Opens the operation log for this same device by passing the DeviceBean on to
     * OperationLogActivity.
     */
    public void set_log() {
        ll_log = (LinearLayout) this.findViewById(R.id.ll_lock_log);
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_log = new Intent(LockActivity.this, OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent_log);
            }
        });
    }

    @Override
    public void onTextChanged(String psw) {

    }
    /**
     * The entry is hashed with MD5Util and compared with the stored hash in Constants.SECURITYPWD.
     * A match sets flag to 2 and sends the same command as the unlocked tap path. The dialog is
     * closed on both outcomes, so after a wrong entry the user must tap the switch again.
     */
    @Override
    public void onInputFinish(String psw) {
        if (MD5Util.MD5(psw).equals(Constants.SECURITYPWD)) {
            flag = 2;
            Toast.makeText(LockActivity.this, "安防密码正确！", Toast.LENGTH_SHORT).show();
            if (ctrlBeanSwitch != null) {
                wv_XiuXiu.start();
                JSONObject jsonObject = JsonUtils.getInstance(LockActivity.this)
                         .controlToJson(ctrlBeanSwitch.getId()
                                , "1", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
            }
        } else {
            Toast.makeText(LockActivity.this, "安防密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
        }
        alertDialog.cancel();
    }
    /**
     * Shows the waiting dialog. The handler closes it when PULL_DATA_SUCCESS or PULL_DATA_FAILURE
     * arrives, and those are sent on every success, parse error and network failure.
     */
    private void pullDeviceData() {
        waitingDialog.show();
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
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("dev", "LockActivity object" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // A result of 2003 counts as success: each info entry becomes one
                    // UPDATE_DEVICE_STATE message. Any other result shows the server's msg text.
                    // PULL_DATA_SUCCESS is sent after the loop, so the state updates are queued
                    // ahead of it.
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject obj = info.optJSONObject(i);
                            MsgBean lastData = new MsgBean();
                            // Only the part after the first space is kept. For example, "day
                            // 10:20" gives "10:20", while a value with no space is kept whole.
                            String[] timeParts = obj.optString("inittime").split(" ");
                            lastData.setInitTime(timeParts.length > 1 ? timeParts[1] : timeParts[0]);
                            lastData.setValue(obj.optString("value"));
                            lastData.setCtrlId(obj.optString("ctrlid"));
                            Message message=Message.obtain();
                            message.what=UPDATE_DEVICE_STATE;
                            message.obj=lastData;
                            handler.sendMessage(message);
                        }
                    }else{
                        Toast.makeText(LockActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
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
     * Forwards the pushed MsgBean to the handler. If the intent has no MsgBean extra, obj is null,
     * and HANDLE_MSG ignores it.
     */
    class LockReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("dev", "LockActivity receive message");
            MsgBean msgBean=(MsgBean)intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg=Message.obtain();
            msg.what=HANDLE_MSG;
            msg.obj=msgBean;
            handler.sendMessage(msg);
        }
    }
}
