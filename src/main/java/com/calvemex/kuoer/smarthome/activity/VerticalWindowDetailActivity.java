/*
 * Shows one vertical-window device, sends it opening commands and keeps the on-screen opening
 * percentage in step with replies from the gateway. The buttons and the seek bar start the frame
 * animation, arm a Timer that posts message 10 to the handler if no reply comes in time, and send
 * a value through sendCtrCode. Replies arrive either as broadcasts, which the receiver forwards as
 * HANDLE_MSG, or from the device-detail HTTP pull, which posts one UPDATE_DEVICE_STATE per
 * returned control. Both paths look the control id up in the local control table and, for the
 * window's action id, stop the animation and move the seek bar, label and image frame to the new
 * value. Device and gateway results are handed to one Handler on the main thread, which shares
 * pouseFlag, mTimer and seekbarValue with the click listeners.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.GatewaySettingBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 垂直窗详情
 */
public class VerticalWindowDetailActivity extends Activity {

    /**
     * Order matters here: deviceBean must be read from the intent before initNavigation and
     * initView, which read its name and location, and the receiver is created here so that onStart
     * can register it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_window_detail_new);

        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        receiver = new VerticalWindowDetailReceiver();
        initNavigation();
        initView();
        initData();
    }

    /**
     * Registers the receiver for the two gateway actions with Constants.BROADCAST_PERMISSION, so
     * only senders holding that permission reach it, and pulls the device state each time the
     * screen becomes visible; on first launch this runs right after initData, so the device data
     * is requested twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
        pullDeviceData();
    }

    /**
     * Pairs with the registration in onStart; broadcasts sent while the screen is hidden are not
     * delivered here, and the pull in the next onStart brings the state up to date instead.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * The negative button, labelled with R.string.yes, opens NetworkDetectionActivity; the
     * positive one, labelled with R.string.no, only dismisses. Callers check isDestroyed first,
     * since a dialog cannot be shown for a destroyed activity.
     */
    private void showNetworkDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(VerticalWindowDetailActivity.this);
        builder.setMessage(R.string.network_error_warming);
        builder.setTitle(R.string.tips);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(VerticalWindowDetailActivity.this, NetworkDetectionActivity.class);
                startActivity(intent);
            }
        });
        builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //拉去网关信息
    private void pullGatewayData() {
        // Posts the user credentials and gateway id as a JSON body and reports the result through
        // the handler; loopj runs these callbacks on the thread that created the response handler,
        // here the main thread.
        String url = Constants.HOST + Constants.API_APP_GATEWAY_BASE_INFO;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Passing null keeps the JSON streamer from adding its elapsed-time field to the request
        // body.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("pullGatewayData", "object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Only code 200 together with result 2003 produces a bean; any other reply, or
                    // a JSONException, posts nothing, so neither a toast nor a dialog appears. Of
                    // the fields filled below, the handler reads only onlinestatus.
                    if (code == 200 && result == 2003) {
                        GatewaySettingBean bean = new GatewaySettingBean();
                        JSONObject info = object.optJSONObject("info");
                        String nickname = info.optString("nickname");
                        bean.setNickname(nickname);
                        String commonaddress = info.optString("commonaddress");
                        bean.setCommonaddress(commonaddress);
                        String firmwareversion = info.optString("firmwareversion");
                        bean.setFirmwareversion(firmwareversion);
                        String gatewayid = info.optString("gatewayid");
                        bean.setGatewayid(gatewayid);
                        String manager = info.optString("manager");
                        bean.setManager(manager);
                        String activationtime = info.optString("activationtime");
                        bean.setActivationtime(activationtime);
                        int onlinestatus = info.optInt("onlinestatus");
                        bean.setOnlinestatus(onlinestatus);
                        String softversion = info.optString("softversion");
                        bean.setSoftversion(softversion);

                        Message msg = Message.obtain();
                        msg.obj = bean;
                        msg.what = PULL_GATEWAY_DATA_SUCCESS;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Transport failures, unlike unexpected replies, post PULL_GATEWAY_DATA_FAILURE, which
            // opens the network dialog.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(PULL_GATEWAY_DATA_FAILURE);

            }
        });
    }

    /**
     * Message codes for the handler below; the Timer tasks post the literal 10 for a control
     * timeout, so none of these may take that value.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int PULL_GATEWAY_DATA_SUCCESS = 108;
    private static final int PULL_GATEWAY_DATA_FAILURE = 109;
    private static final int UPDATE_DEVICE_STATE = 107;
    private static final int HANDLE_MSG = 106;
    /**
     * Set when an acknowledgement arrives and cleared by sendCtrCode; it is read and written only
     * on the main thread, by the handler and by the click listeners.
     */
    private boolean pouseFlag = false;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; Timer threads and network callbacks hand their results to it instead of touching
     * views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 10 is the control timeout posted from a Timer thread. pouseFlag absorbs
                // one of these messages after an acknowledgement arrives, until the next command,
                // so a timeout that races an ack shows no dialog.
                case 10:
                    //显示网络检测弹窗
                    if (pouseFlag) {
                        pouseFlag = false;
                    } else {
                        // The timeout acts only while the animation still runs: pause stops the
                        // animation before arming its 5-second timer, so that timeout shows
                        // nothing unless a later command restarted the animation.
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            Log.e("will", "showNetworkDialog");
                            if (!VerticalWindowDetailActivity.this.isDestroyed()) {
                                // Rolls the seek bar back to the last confirmed opening before
                                // asking about the network; the percentage label is left as it
                                // was.
                                seekBar.setProgress(seekbarValue);
                                showNetworkDialog();
                            }
                        }

                    }
                    break;
                // Reached on transport failures and on replies that fail to parse in
                // pullDeviceData; the label falls back to seekbarValue, the last confirmed
                // opening.
                case PULL_DATA_FAILURE:
                    //拉取设备数据失败
                    tv_verticalWindow_bili.setText("打开：" + seekbarValue + "%");
                    animationDrawable.stop();
                    break;
                // Broadcast payloads forwarded by the receiver; the bean is null when the intent
                // carried no EXTRA_MSG, and such messages are dropped.
                case HANDLE_MSG:
                    //处理广播消息
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        //设备是否能够正常通信
                        if (msgBean.getType() == 9) {
                            // Of the type-9 messages, only value "1" shows the offline toast; any
                            // other value is ignored.
                            if (msgBean.getValue().equals("1")) {
                                Toast.makeText(VerticalWindowDetailActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            // Maps the message's control id back to a row of the local control
                            // table; unknown ids are ignored, and the device-id check below drops
                            // broadcasts meant for other devices.
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                            if (ctrlBean != null) {
                                if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                                    switch (ctrlBean.getAction_id()) {
                                        case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                                            // Value "255" only shows a control-timeout toast and
                                            // leaves the animation, the timer and the seek bar as
                                            // they are, so the pending Timer can still post
                                            // message 10 later.
                                            if (msgBean.getValue().equals("255")) {
                                                Toast.makeText(VerticalWindowDetailActivity.this, R.string.control_time_out, Toast.LENGTH_SHORT).show();
                                            } else {
                                                animationDrawable.stop();
                                                // Any other value must be a decimal integer, since
                                                // parseInt throws otherwise; for example "45" stops
                                                // the animation, selects frame 5, moves the bar to
                                                // 45 and shows 45%.
                                                int value = Integer.parseInt(msgBean.getValue());
                                                setImage(value);
                                                //已收到回执，跳过超时提示
                                                pouseFlag = true;
                                                // cancel stops only the Timer that the field holds
                                                // now, the one armed by the latest command; the
                                                // pouseFlag set above absorbs one message 10 in case
                                                // that timer has already fired or an earlier timer
                                                // is still pending.
                                                if (mTimer != null) {
                                                    mTimer.cancel();
                                                }

                                                seekBar.setProgress(value);
                                                seekbarValue = value;
                                                tv_verticalWindow_bili.setText("打开：" + value + "%");

                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Device state from pullDeviceData. Unlike HANDLE_MSG there is no device-id check,
                // since the request already named this device, and pouseFlag and the timer are
                // left alone.
                case UPDATE_DEVICE_STATE:
                    //更新设备状态
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                    if (msgBeanUpdate != null) {
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                        if (ctrlBean != null) {
                            String action_id = ctrlBean.getAction_id();
                            switch (action_id) {
                                // Rows for this action id are matched and left untouched; rows
                                // with any other action id also pass through the switch unchanged.
                                case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                    break;
                                case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                                    animationDrawable.stop();
                                    // Same update as an acknowledged command: for example "100"
                                    // gives bucket 10, frame 0, bar 100 and a label of 100%.
                                    int value = Integer.parseInt(msgBeanUpdate.getValue());
                                    setImage(value);
                                    seekBar.setProgress(value);

                                    seekbarValue = value;
                                    tv_verticalWindow_bili.setText("打开：" + value + "%");
                                    break;
                            }
                        }
                    }
                    break;

                // Only an onlinestatus of 0 counts as offline; any other value shows nothing.
                case PULL_GATEWAY_DATA_SUCCESS:
                    //网关离线提示
                    GatewaySettingBean bean = (GatewaySettingBean) msg.obj;
                    if (bean != null && bean.getOnlinestatus() == 0) {
                        Toast.makeText(VerticalWindowDetailActivity.this, "您的网关已离线，请检查后重试！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Only a transport failure in pullGatewayData leads here.
                case PULL_GATEWAY_DATA_FAILURE:
                    if (!VerticalWindowDetailActivity.this.isDestroyed()) {
                        showNetworkDialog();
                    }
                    break;
            }
        }
    };

    private TimerTask mTask;
    private Timer mTimer;
    private LinearLayout llBack;
    private TextView tvTitle;
    private DeviceBean deviceBean;
    private ImageView mIv;
    private TextView tvLocation;
    private Button btnFullOpen;
    private Button btnPause;
    private Button btnFullClose;
    private LinearLayout llTimingControl;
    private LinearLayout llLogcat;
    private VerticalWindowDetailReceiver receiver;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private CtrlBean ctrlBean;
    private DiscreteSeekBar seekBar;

    /**
     * Static, so it is shared by every instance of this activity and keeps its value after the
     * screen closes; initView shows it before any reply arrives, and the timeout path rolls the
     * seek bar back to it.
     */
    private static int seekbarValue = 0;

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

    private AnimationDrawable animationDrawable;
    private TextView tv_verticalWindow_bili;

    private void initView() {

        mIv = (ImageView) findViewById(R.id.window_iv);
        mIv.setImageResource(R.drawable.window_anim);
        // The cast requires window_anim to be an AnimationDrawable; selectImage later picks frames
        // 0 to 9 of it, so it needs at least ten frames.
        animationDrawable = (AnimationDrawable) mIv.getDrawable();

        tvLocation = (TextView) findViewById(R.id.tv_verticalWindow_location);
        tvLocation.setText(deviceBean.getLocation());

        btnFullClose = (Button) findViewById(R.id.btn_full_close_verticalWindow);
        btnFullClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each command arms a new Timer in mTimer and replaces the reference to any
                // earlier one; 50000 ms gives a full close 50 seconds to be acknowledged before
                // message 10 is posted.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(10);
                    }
                }, 50000);
                animationDrawable.start();
                //自动收缩
                sendCtrCode(0);
            }
        });

        btnPause = (Button) findViewById(R.id.btn_pause_verticalWindow);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause waits only 5 seconds, stops the animation instead of starting it, and then
                // sends -1.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(10);
                    }
                }, 5000);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                //停止
                sendCtrCode(-1);
            }
        });

        // Mirrors full close, with the same 50-second timeout, but sends 100.
        btnFullOpen = (Button) findViewById(R.id.btn_full_open_verticalWindow);
        btnFullOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(10);
                    }
                }, 50000);
                animationDrawable.start();
                //自动伸长
                sendCtrCode(100);
            }
        });

        //初始化控制条
        seekBar = (DiscreteSeekBar) findViewById(R.id.discreteSeekBar_verticalWindowDetail);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Only the position at release is sent, since onProgressChanged does nothing; for
                // example releasing at 60 sends "60" and waits 50 seconds for an acknowledgement.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(10);
                    }
                }, 50000);
                //将Progress值回传给硬件，执行操作，测试执行成功再回显
                animationDrawable.start();
                System.out.println("进度值：" + seekBar.getProgress());
                sendCtrCode(seekBar.getProgress());

            }
        });

        // Both links pass deviceBean on under EXTRA_DEVICE_BEAN, the same key this activity reads
        // in onCreate.
        llTimingControl = (LinearLayout) findViewById(R.id.ll_timing_verticalWindowDetail);
        llTimingControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerticalWindowDetailActivity.this, TimingControlActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });

        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_verticalWindowDetail);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerticalWindowDetailActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
        tv_verticalWindow_bili = (TextView) findViewById(R.id.tv_verticalWindow_bili);

        System.out.println("当前进度：" + seekBar.getProgress());
        tv_verticalWindow_bili.setText("打开：" + seekbarValue + "%");
    }

    private void initData() {
        // Both pulls answer asynchronously through the handler on the main thread, which cannot
        // run until onCreate returns, so ctrlSQLiteHelp and ctrlBean are assigned before any reply
        // is handled.
        pullDeviceData();
        pullGatewayData();
        ctrlSQLiteHelp = new CtrlSQLiteHelp(VerticalWindowDetailActivity.this);
        // Finds the control row for this device and the window's action id, whose id sendCtrCode
        // puts into every command; the same action id is the one the handler reacts to.
        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "8321dc5c-a7b3-11e5-b360-b8975ab8b52a");
    }

    private void pullDeviceData() {
        // Asks for the current values of this device's controls; each item in the info array
        // becomes one UPDATE_DEVICE_STATE message holding its value and ctrlid, so two items post
        // two messages in array order.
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
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // Any result other than 2003 shows the server's msg text as a toast directly,
                    // which works because this callback already runs on the main thread.
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        for (int j = 0; j < info.length(); j++) {
                            JSONObject item = info.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            msgBean.setValue(item.optString("value"));
                            msgBean.setCtrlId(item.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else {
                        Toast.makeText(VerticalWindowDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    // Posted after either branch; a JSONException posts PULL_DATA_FAILURE instead,
                    // which resets the label and stops the animation.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    private void sendCtrCode(int value) {
        // If there is no matching control row for this device, the command is silently skipped.
        // A new command waits for its own ack, so an earlier ack no longer absorbs its timeout.
        pouseFlag = false;
        if (ctrlBean != null) {
            //控制ID，开合度，当前时间
            JSONObject message = JsonUtils.getInstance(VerticalWindowDetailActivity.this).controlToJson(ctrlBean.getId(), value + "", Utils.getCurrentTime("yyyy/MM/dd"));
            // The value goes out as a string along with the current date in yyyy/MM/dd form; for
            // example full open sends "100" and pause sends "-1".
            SipUtil.getSipUtilInstance().sendTextMessage(message);
        }
    }


    /**
     * Forwards each broadcast's MsgBean to the handler instead of updating views itself, so all
     * acknowledgement handling happens on the main thread in one place.
     */
    class VerticalWindowDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = bean;
            handler.sendMessage(msg);
        }
    }

    /**
     * Makes a view clickable again 3 seconds later, posting to the view so that setClickable runs
     * on its UI thread rather than on the Timer thread; mTimer must be non-null and not yet
     * cancelled, since Timer.schedule throws on a cancelled timer.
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

    private void setImage(int type) {
        selectImage(type);
    }

    private void selectImage(int progress) {
        // Integer division buckets the progress by tens, and the frames run in reverse: 0 to 9
        // picks frame 9, 45 picks frame 5, and 90 to 109 pick frame 0. Values above 109 or below
        // -9 match no case and leave the frame unchanged.
        int size = progress / 10;
        switch (size) {
            case 0:
                animationDrawable.selectDrawable(9);
                break;
            case 1:
                animationDrawable.selectDrawable(8);
                break;
            case 2:
                animationDrawable.selectDrawable(7);
                break;
            case 3:
                animationDrawable.selectDrawable(6);
                break;
            case 4:
                animationDrawable.selectDrawable(5);
                break;
            case 5:
                animationDrawable.selectDrawable(4);
                break;
            case 6:
                animationDrawable.selectDrawable(3);
                break;
            case 7:
                animationDrawable.selectDrawable(2);
                break;
            case 8:
                animationDrawable.selectDrawable(1);
                break;
            case 9:
                animationDrawable.selectDrawable(0);
                break;
            case 10:
                animationDrawable.selectDrawable(0);
                break;
        }
    }
}
