/*
 * Shows the current door and shake readings of one sensor device passed in through the launching
 * intent, and keeps them updated. onCreate reads the DeviceBean, fills the title and location,
 * then shows a waiting dialog and posts a device-detail request. Each returned entry becomes an
 * UPDATE_DEVICE_STATE message, and a final PULL_DATA_SUCCESS or PULL_DATA_FAILURE closes the
 * dialog. Between onStart and onStop a receiver turns pushed broadcasts into HANDLE_MSG messages.
 * All results reach the views through the single handler, which looks up each entry's control id
 * in the control database to pick the view to update.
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
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorActivity extends Activity {
    /**
     * Message codes for the handler's switch; they only need to differ from one another.
     */
    private static final int PULL_DATA_SUCCESS = 0x00000001; // 获取数据成功
    private static final int PULL_DATA_FAILURE = 0x00000002; // 获取数据失败
    private static final int HANDLE_MSG = 0x0000006a; // 处理接收到的消息
    private static final int UPDATE_DEVICE_STATE = 0x0000006b; // 更新设备状态

    /**
     * Read once in onCreate from the intent extra; initNavigation and initView dereference it, so
     * the launching intent must carry Constants.EXTRA_DEVICE_BEAN.
     */
    private DeviceBean deviceBean;
    /**
     * Created in initData, after the views are bound; the handler passes it to DBManager to turn a
     * message's control id into a CtrlBean. Messages only arrive after initData has started the
     * request, so it is set by then.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp; // 控制数据库
    private TextView tvTitle; // 设备名称
    private LinearLayout llBack; // 返回图标
    private TextView sensor_door;//传感器门
    private TextView sensor_door_time;//传感器中门时间
    private TextView sensor_shock;//传感器震动
    private TextView sensor_shock_time;//传感器时间
    private TextView sensor_location;//传感器位置
    private ImageView sensor_iv;//传感器头像
    private LinearLayout ll_log;

    /**
     * Obtained in initView and shown in initData; only the PULL_DATA_SUCCESS and PULL_DATA_FAILURE
     * branches cancel it.
     */
    private WaitingDialog waitingDialog;

    /**
     * Created in onCreate so the same instance is registered in onStart and unregistered in
     * onStop.
     */
    private SensorReceiver receiver;

    /**
     * Order matters: deviceBean must be read before initNavigation and initView use it, and
     * initView must obtain waitingDialog before initData shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor);
        receiver = new SensorReceiver();
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        initNavigation();
        initView();
        initData();
    }

    /**
     * Registers for the two pushed actions only while the activity is started. The permission
     * argument limits delivery to senders holding Constants.BROADCAST_PERMISSION, and the null
     * scheduler runs onReceive on the main thread.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    /**
     * Undoes the registration from onStart; the two must stay paired, since unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Binds the sensor views, forces both time labels visible and shows the device location.
     * Tapping the log row opens OperationLogActivity with the same DeviceBean extra this activity
     * received.
     */
    private void initView() {
        waitingDialog = WaitingDialog.getInstance(this);
        sensor_iv = (ImageView) findViewById(R.id.sensor_iv);
        sensor_door = (TextView) findViewById(R.id.tv_sensor_door);
        sensor_shock = (TextView) findViewById(R.id.tv_sensor_shock);
        sensor_door_time = (TextView) findViewById(R.id.tv_sensor_door_time);
        sensor_door_time.setVisibility(View.VISIBLE);
        sensor_shock_time = (TextView) findViewById(R.id.tv_sensor_shock_time);
        sensor_shock_time.setVisibility(View.VISIBLE);
        sensor_location = (TextView) findViewById(R.id.tv_sensor_location);
        sensor_location.setText(deviceBean.getLocation());
        ll_log = (LinearLayout) findViewById(R.id.sensor_log);
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SensorActivity.this,OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the title to the device name; the back row just finishes the activity.
     */
    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorActivity.this.finish();
            }
        });
    }

    /**
     * Shows the waiting dialog before the request, so it stays up until the handler receives
     * PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
     */
    private void initData() {
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        waitingDialog.show();
        // 拉取设备当前的状态
        pullDeviceData();
    }

    /**
     * Posts the user, token, gateway and device ids to the device-detail endpoint and turns the
     * JSON reply into handler messages; apart from toasts it leaves the views to the handler.
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Sends the params as a JSON body; the null elapsed-field name keeps the streamer from
        // adding its timing field.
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
                    // Only a result of 2003 is treated as data; any other result shows the
                    // server's msg text instead. Either way PULL_DATA_SUCCESS is sent afterwards,
                    // so the dialog closes.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result == 2003) {
                        JSONArray jsonArray = jsonObject.optJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            MsgBean msgBean = new MsgBean();
                            // inittime is split on spaces and the second piece kept, so a value
                            // like "d 08:15:00" shows as "08:15:00"; a value without a space,
                            // including an empty one, is kept whole as the first piece.
                            String[] initParts = obj.optString("inittime").split(" ");
                            msgBean.setInitTime(initParts.length > 1 ? initParts[1] : initParts[0]);
                            msgBean.setValue(obj.optString("value"));
                            msgBean.setCtrlId(obj.optString("ctrlid"));

                            // Each entry is queued as its own UPDATE_DEVICE_STATE message. Because
                            // they are queued before PULL_DATA_SUCCESS on the same handler, all
                            // views are updated before the dialog is cancelled.
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else {
                        Toast.makeText(SensorActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    // Malformed JSON still sends PULL_DATA_FAILURE so the dialog does not stay
                    // open.
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            // Network errors and error status codes both land here and show the time-out text
            // whatever the cause, then close the dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(SensorActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Created as a field while the activity is constructed, so it is bound to that thread's looper
     * and every branch runs there, which lets it touch views directly. It serializes results from
     * the HTTP callback and the receiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both outcomes just close the dialog; the onFailure path has already shown its
                // toast.
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                // Pushed messages: only types 5 and 9 are handled, and only when the control id
                // resolves to a row in the control database; everything else is dropped.
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean == null) {
                        return;
                    }
                    if (msgBean.getType() == 5 || msgBean.getType() == 9) {
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (ctrlBean != null) {
                            // Type 9 shows the offline toast only when value is "1", and other
                            // values do nothing. The device id is not compared here, so it fires
                            // for any device's control.
                            if (msgBean.getType() == 9) { //设备在线不在线提示
                                if (msgBean.getValue().equals("1")) {
                                    Toast.makeText(SensorActivity.this,R.string.device_is_offline, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Type 5 messages for other devices' controls are ignored. The
                                // action id picks which row changes: value "0" or "1" sets the
                                // closed/open or no-shake/shake text, and other values change
                                // nothing. The time label ends up with the message's init time,
                                // since that is set after the current clock time.
                                if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                                    switch (ctrlBean.getAction_id()) {
                                        case "c0d677e8-a7b3-11e5-b360-b8975ab8b52a": // 传感器门磁
                                            if (msgBean.getValue().equals("0")) {
                                                sensor_door.setText(R.string.device_close);
                                                sensor_door_time.setText(Utils.getCurrentTime("HH:mm:ss"));
                                                sensor_door_time.setText(msgBean.getInitTime());
                                            } else if(msgBean.getValue().equals("1")){
                                                sensor_door.setText(R.string.device_open);
                                                sensor_door_time.setText(Utils.getCurrentTime("HH:mm:ss"));
                                                sensor_door_time.setText(msgBean.getInitTime());
                                            }
                                            break;
                                        case "b6899590-a7b3-11e5-b360-b8975ab8b52a": // 传感器震动
                                            if (msgBean.getValue().equals("0")) {
                                                sensor_shock.setText(R.string.device_no_shake);
                                                sensor_shock_time.setText(Utils.getCurrentTime("HH:mm:ss"));
                                                sensor_shock_time.setText(msgBean.getInitTime());
                                            } else if(msgBean.getValue().equals("1")){
                                                sensor_shock.setText(R.string.device_has_shake);
                                                sensor_shock_time.setText(Utils.getCurrentTime("HH:mm:ss"));
                                                sensor_shock_time.setText(msgBean.getInitTime());
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Pulled entries: unlike HANDLE_MSG there is no type or device id check, because
                // the request already named this device.
                case UPDATE_DEVICE_STATE:
                    if (msg != null) {
                        MsgBean msgBean1 = (MsgBean) msg.obj;
                        if (msgBean1 != null) {
                            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean1.getCtrlId());
                            if (ctrlBean != null) {
                                switch (ctrlBean.getAction_id()) {
                                    case "c0d677e8-a7b3-11e5-b360-b8975ab8b52a": // 传感器门磁状态
                                        if (msgBean1.getValue().equals("0")) {
                                            sensor_door.setText(R.string.device_close);
                                            sensor_door_time.setText(Utils.getCurrentTime("HH:mm:ss"));
                                            sensor_door_time.setText(msgBean1.getInitTime());
                                        } else if(msgBean1.getValue().equals("1")){
                                            sensor_door.setText(R.string.device_open);
                                            sensor_door_time.setText(Utils.getCurrentTime("HH:mm:ss"));
                                            sensor_door_time.setText(msgBean1.getInitTime());
                                        }
                                        break;
                                    // This action id is recognized but leaves the views unchanged.
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a": // 传感器人体状态
                                        break;
                                    case "b6899590-a7b3-11e5-b360-b8975ab8b52a": // 传感器震动状态
                                        if (msgBean1.getValue().equals("0")) {
                                            sensor_shock.setText(R.string.device_no_shake);
                                            sensor_shock_time.setText(Utils.getCurrentTime("HH:mm:ss"));
                                            sensor_shock_time.setText(msgBean1.getInitTime());
                                        } else if(msgBean1.getValue().equals("1")){
                                            sensor_shock.setText(R.string.device_has_shake);
                                            sensor_shock_time.setText(Utils.getCurrentTime("HH:mm:ss"));
                                            sensor_shock_time.setText(msgBean1.getInitTime());
                                        }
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
     * Forwards the MsgBean extra of either registered action to the handler as HANDLE_MSG; a
     * missing extra arrives as null and is dropped there.
     */
    class SensorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message message = Message.obtain();
            message.what = HANDLE_MSG;
            message.obj = msgBean;
            handler.sendMessage(message);
        }
    }


}
