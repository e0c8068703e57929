/*
 * Shows one device passed in through the starting intent, lets the user switch it on or off, and
 * keeps the switch image and the energy reading in step with the device. onCreate looks up the
 * device's switch control record, builds the views and posts a detail request; each value in the
 * response reaches the handler as an UPDATE_DEVICE_STATE message. While the activity is started,
 * SocketReceiver turns three broadcast actions into HANDLE_MSG messages carrying a MsgBean. Every
 * view change from the network or a broadcast goes through the handler, which looks up the control
 * record by the message's control id and picks what to update from its action id. Tapping the
 * switch sends a control message over SIP and blocks further taps for 3000 ms.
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
import android.widget.ImageView;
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
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.calvemex.kuoer.smarthome.widget.WhewView;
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
 * @Description  插座界面
 **/
public class SocketActivity extends Activity{

    /**
     * Message codes for the handler: both PULL_DATA_ codes only close the waiting dialog,
     * HANDLE_MSG carries a MsgBean from a broadcast, and UPDATE_DEVICE_STATE carries one value
     * from the detail response.
     */
    private static final int PULL_DATA_FAILURE = 2;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;
    private DeviceBean deviceBean;

    private LinearLayout llBack;
    private TextView  tvTitle;
    private TextView tv_location;   //房源地址
    private LinearLayout ll_time;  //定时操作
    private LinearLayout ll_log;     //操作日志
    private TextView tv_power;         //累计用电量
    private TextView tvPowerTime;
    private ImageView switchCheckBox;

    private WaitingDialog waitingDialog;

    private CtrlSQLiteHelp ctrlSQLiteHelp;

    /**
     * Control record for this device with the switch action id, read once in onCreate; when no
     * such row exists it is null and a tap sends no control message.
     */
    private CtrlBean ctrlBeanSwitch;
    private WhewView wv_XiuXiu;
    private SocketReceiver receiver;
    /**
     * Created once in onCreate and shared by every delayPost call.
     */
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Built while the activity is constructed, so it runs on the main thread; network and
     * broadcast callbacks hand their results here so view changes happen on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // A broadcast names only a control id; the local control table maps it to
                        // a device and an action, and values whose control belongs to another
                        // device are dropped, so they never touch this screen.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (ctrlBean != null&&ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                            // Any matching value ends the animation that a switch tap started.
                            wv_XiuXiu.stop();
                            switch (ctrlBean.getAction_id()) {
                                // Switch action: "0" clears the image's selected state (off), "1"
                                // sets it (on); any other value leaves the image unchanged.
                                case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                    Log.e("will","开关："+msgBean.getValue());
                                    if(msgBean.getValue().equals("0")){
                                        switchCheckBox.setSelected(false);
                                    }else if(msgBean.getValue().equals("1")){
                                        switchCheckBox.setSelected(true);
                                    }else if(msgBean.getValue().equals("255")){
                                    }
                                    break;
                                // Energy action: the value is shown with a "kw·h" suffix, so
                                // "12.5" is shown as "12.5kw·h", next to the time it was taken.
                                case "a1748f8e-a7b3-11e5-b360-b8975ab8b52a":
                                    tv_power.setText(msgBean.getValue()+"kw·h");
                                    tvPowerTime.setText(msgBean.getInitTime());
                                    break;
                            }
                        }
                    }
                    break;
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case UPDATE_DEVICE_STATE:
                    if (msg != null) {
                        MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                        if (msgBeanUpdate != null) {
                            // No device check is made here, because these values come from the
                            // detail request posted with this device's id.
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                            if (ctrlBean != null) {
                                switch (ctrlBean.getAction_id()) {
                                    case "c30da48a-a7b2-11e5-b360-b8975ab8b52a":
                                        if (msgBeanUpdate.getValue().equals("0")) {
                                            switchCheckBox.setSelected(false);
                                        } else if (msgBeanUpdate.getValue().equals("1")) {
                                            switchCheckBox.setSelected(true);
                                        }
                                        break;
                                    case "a1748f8e-a7b3-11e5-b360-b8975ab8b52a":
                                        tv_power.setText(msgBeanUpdate.getValue()+"kw·h");
                                        tvPowerTime.setText(msgBeanUpdate.getInitTime());
                                        break;
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                        if(msgBeanUpdate.getValue().equals("0")){
                                            break;
                                        }
                                }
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
        setContentView(R.layout.activity_socket);
        receiver = new SocketReceiver();
        mTimer = new Timer();
        waitingDialog = WaitingDialog.getInstance(this);
        // Every later step uses deviceBean, so the starting intent must carry EXTRA_DEVICE_BEAN.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        ctrlBeanSwitch = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"device_id",deviceBean.getDeviceId(),"action_id","c30da48a-a7b2-11e5-b360-b8975ab8b52a");
        // initView must run first: the click setup in set_time and set_log and the handler
        // messages from pullDeviceData all use views that it finds.
        initView();
        initNavigation();
        pullDeviceData();      //更新设备数据（获取电量总数值）
        set_time();                 //定时操作
        set_log();                   //操作日志
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so broadcasts reach the screen only
        // while it is started, and only from senders holding Constants.BROADCAST_PERMISSION.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.BASIC_SET_ACK");
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /*
    初始化导航栏
    */
    public void initNavigation(){
        llBack=(LinearLayout)findViewById(R.id.layout_navigation_back);
        tvTitle=(TextView)findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocketActivity.this.finish();
            }
        });
    }

    /*
     界面初始化
     */
    public void initView(){
        wv_XiuXiu = (WhewView) findViewById(R.id.wv_switch_curtainDetail);
        ll_time=(LinearLayout)findViewById(R.id.sc_time);
        ll_log = (LinearLayout)findViewById(R.id.sc_log);
        tv_location=(TextView)findViewById(R.id.tv_socket_location);
        tv_location.setText(deviceBean.getLocation());

        tv_power=(TextView)findViewById(R.id.sc_power);
        tvPowerTime = (TextView) findViewById(R.id.tv_power_time);

        switchCheckBox = (ImageView) findViewById(R.id.cb_socket_switch);
        switchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Further taps are blocked at once; delayPost makes the image clickable again 3000
                // ms later.
                switchCheckBox.setClickable(false);
                // The selected state stands for the current on/off state, and the opposite value
                // is sent: a selected image sends "0", an unselected one sends "1".
                if (switchCheckBox.isSelected()) {      //当开关打开状态下，单击时关闭
                    if (ctrlBeanSwitch != null) {
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox);
                        // The control message holds the switch control id, the target value and
                        // today's date as yyyy/MM/dd. The image is not changed here; it changes
                        // only when a reply arrives through SocketReceiver.
                        JSONObject message = JsonUtils.getInstance(SocketActivity.this).controlToJson(ctrlBeanSwitch.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                    }
                } else {      //关闭状态下，单击时打开
                    if (ctrlBeanSwitch != null) {
                        wv_XiuXiu.start();
                        delayPost(switchCheckBox);
                        JSONObject message = JsonUtils.getInstance(SocketActivity.this).controlToJson(ctrlBeanSwitch.getId(), "1", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(message);
                    }
                }
            }
        });
    }

    /*
      定时按钮
    */
    public void set_time(){

        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SocketActivity.this,TimingControlActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                startActivity(intent);
            }
        });
    }

    /*
     操作日志按钮
     */

    public void set_log(){

        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_log=new Intent(SocketActivity.this,OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                startActivity(intent_log);
            }
        });
    }

    /**
     * Posts the user, token, gateway and device ids as a JSON body. Result 2003 sends each item of
     * "info" to the handler. Any other result shows the server's msg. Both cases then send
     * PULL_DATA_SUCCESS; a JSONException or an HTTP failure sends PULL_DATA_FAILURE.
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid",Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid",Constants.GATEWAY_ID);
        params.put("deviceid",deviceBean.getDeviceId());
        client.post(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will", "outlet detail device"+object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        for (int i=0;i<info.length();i++){
                            JSONObject item = info.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            // Keeps only the text after the first space, so "A B" becomes "B";
                            // text with no space is kept whole.
                            String[] initParts = item.optString("inittime").split(" ");
                            msgBean.setInitTime(initParts.length > 1 ? initParts[1] : initParts[0]);
                            msgBean.setValue(item.optString("value"));
                            msgBean.setCtrlId(item.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else{
                        Toast.makeText(SocketActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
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
    /**
     * Handles all three registered actions the same way: the MsgBean under EXTRA_MSG is forwarded
     * to the handler, and a missing extra arrives as null, which the handler skips.
     */
    class SocketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("will", "socket receive message");
            MsgBean bean =  (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = bean;
            handler.sendMessage(msg);
        }
    }

    /**
     * The view becomes clickable again 3000 ms later: the shared mTimer waits, and the change is
     * posted to the view's UI thread. mTask holds only the most recently scheduled task.
     */
    private void delayPost(final View view) {
        mTask = new TimerTask()
        {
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

        mTimer.schedule(mTask,3000);
    }

}
