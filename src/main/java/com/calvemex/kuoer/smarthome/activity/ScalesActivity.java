/*
 * Shows the latest weight reading of one scale device, which arrives as a DeviceBean extra. At
 * start-up pullDeviceData posts the device id to the device-detail endpoint and turns each
 * returned row into a MsgBean sent to the handler as UPDATE_DEVICE_STATE. Pushed AUTO_REPORT and
 * DEVICE_STATE broadcasts reach the same handler as HANDLE_MSG. On both paths the handler looks up
 * the control id in the local control table and writes the value only when that control carries
 * the weight action id. The waiting dialog opened in initData is closed by the PULL_DATA_SUCCESS
 * or PULL_DATA_FAILURE message that ends the request.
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
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重秤界面
 */
public class ScalesActivity extends Activity {

    /**
     * The device shown by this screen, read from the starting intent; initNavigation, initView,
     * the request and the push checks all depend on it, so onCreate reads it first.
     */
    private DeviceBean deviceBean;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvLocation;
    private TextView tvWeight;
    private TextView tvWeightUpdateTime;
    private LinearLayout llLogcat;

    private WaitingDialog waitingDialog;
    private ScalesReceiver receiver;
    /**
     * Handler codes: 106 for pushed messages, 107 for rows from the pull, and 1 and 2 for the end
     * of the pull.
     */
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    /**
     * Created in initData before the request starts; the handler uses it to map a control id to
     * its device and action.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scales);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        receiver = new ScalesReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // Both push actions share one receiver, and the handler separates them by message type and
        // control.
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
        // Only senders holding Constants.BROADCAST_PERMISSION reach the receiver, and the null
        // scheduler makes onReceive run on the main thread.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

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

    private void initView() {
        tvWeight = (TextView) findViewById(R.id.tv_scales);
        tvWeightUpdateTime = (TextView) findViewById(R.id.tv_scales_time);
        tvLocation = (TextView) findViewById(R.id.tv_scales_location);
        tvLocation.setText(deviceBean.getLocation());
        llLogcat = (LinearLayout) findViewById(R.id.scales_log);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScalesActivity.this, OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // The dialog shown here is closed only by the end-of-pull messages sent from the callbacks
        // in pullDeviceData.
        waitingDialog.show();
        pullDeviceData();
    }

    /**
     * 获取设备数据
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.setTimeout(10);
        RequestParams rp = new RequestParams();
        rp.setElapsedFieldInJsonStreamer(null);
        rp.setUseJsonStreamer(true);
        rp.put("userid", Constants.USERID);
        rp.put("accesstoken", Constants.ACCESSTOKEN);
        rp.put("gatewayid", Constants.GATEWAY_ID);
        // deviceid limits the reply to this device, which is why the UPDATE_DEVICE_STATE branch
        // does not check the device again.
        rp.put("deviceid", deviceBean.getDeviceId());
        ahc.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jo = new JSONObject(new String(bytes));
                    int result = jo.optInt("result");
                    String msg = jo.optString("msg");
                    // Only result 2003 is read, and the code field is not checked; any other
                    // result shows the server's msg text.
                    if (result == 2003) {
                        JSONArray ja = jo.optJSONArray("info");
                        for (int j = 0; j < ja.length(); j++) {
                            JSONObject jb = ja.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            // Keeps the text after the first space, so "DATE TIME" is shown as
                            // "TIME". Text without a space is kept whole.
                            String[] initParts = jb.optString("inittime").split(" ");
                            msgBean.setInitTime(initParts.length > 1 ? initParts[1] : initParts[0]);
                            msgBean.setValue(jb.optString("value"));
                            msgBean.setCtrlId(jb.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            // Each row becomes its own message, so a reply with several weight
                            // rows updates the labels once per row, and the last matching row
                            // wins.
                            handler.sendMessage(message);
                        }
                    } else {
                        Toast.makeText(ScalesActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    // Sent after the row messages, so the queue delivers it after all of them and
                    // the dialog closes once the labels are set.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows posted before a parse error are still shown; this message only closes
                    // the dialog.
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(ScalesActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**接收推送广播
     */
    class ScalesReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message message = Message.obtain();
            message.what = HANDLE_MSG;
            message.obj = msgBean;
            handler.sendMessage(message);
        }
    }

    private Handler handler = new Handler(){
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
                        // The control is looked up by its id column; pushes for unknown controls
                        // or for controls of another device are ignored.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id",msgBean.getCtrlId());
                        if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                            // Type 9 is treated as a status push: value "1" shows the offline
                            // notice, and every type 9 push stops here without touching the
                            // weight.
                            if (msgBean.getType() == 9) {
                                if (msgBean.getValue().equals("1")) {
                                    Toast.makeText(ScalesActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
                                }
                                return ;
                            }
                            //体重发过来的直接就是数值
                            if (ctrlBean.getAction_id().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b542")) {
                                // The value is shown as sent with Kg appended, so "65.3" becomes
                                // "65.3Kg"; the push time is shown as given, without the date
                                // trimming applied to pulled rows.
                                tvWeight.setText(msgBean.getValue() + "Kg");
                                tvWeightUpdateTime.setText(msgBean.getInitTime());
                            }
                        }
                    }
                    break;
                case UPDATE_DEVICE_STATE:
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                    if (msgBeanUpdate != null) {
                        //只显示体重的状态
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id",msgBeanUpdate.getCtrlId());
                        // Pulled rows skip the device and type checks and need only the weight
                        // action id.
                        if (ctrlBean != null && ctrlBean.getAction_id().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b542")) {
                                tvWeight.setText(msgBeanUpdate.getValue() + "Kg");
                                tvWeightUpdateTime.setText(msgBeanUpdate.getInitTime());
                            }
                    }
                    break;
            }
        }
    };
}
