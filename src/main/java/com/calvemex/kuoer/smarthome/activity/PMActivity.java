/*
 * Shows the latest temperature, humidity and PM2.5 readings for one device, passed in through the
 * intent. onCreate builds the views, then sends one HTTP request for the device's stored readings.
 * While the screen is visible, a broadcast receiver also delivers live reports. Both sources
 * become messages for the single main-thread handler. The handler resolves each reading's control
 * id through the local control table and writes the value and its time into the matching pair of
 * text views.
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

public class PMActivity extends Activity{
    /**
     * Both request outcomes only close the waiting dialog; the readings themselves arrive as
     * separate UPDATE_DEVICE_STATE messages.
     */
    private static final int PULL_DATA_SUCCESS = 1;// 获取设备详情成功
    private static final int PULL_DATA_FAILURE = 2;// 获取设备详情失败
    /**
     * HANDLE_MSG carries a broadcast report, and UPDATE_DEVICE_STATE carries one item from the
     * detail request; both hold a MsgBean in obj.
     */
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;// 更新设备状态显示

    private LinearLayout llBack;
    private TextView tvTitle;
    private DeviceBean deviceBean;
    private PMReceiver receiver;
    private WaitingDialog waitingDialog;// 弹窗类
    private TextView tvTem,tvTemTime;
    private TextView tvHumidity,tvHumidityTime;
    private TextView tvPm,tvPmTime;
    private LinearLayout llLogcat;
    private TextView tvLocation,tvValue;

    /**
     * Created in initData before the request is sent and before onStart registers the receiver, so
     * it exists when the first reading is handled.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp; //数据库操作类

    /**
     * Every view update goes through here on the main thread. A reading's ctrl id is looked up in
     * the local control table, and the control's action id decides which label pair gets the
     * value.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;

                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null){
                        // Null when the control id is not in the local table; such readings are
                        // dropped.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"id",msgBean.getCtrlId());
                        // Broadcast reports can belong to any device, so only controls whose
                        // device id equals the shown device's id update this screen.
                        if (ctrlBean != null && ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())){
                            // Action ids other than the three listed leave every view unchanged.
                            switch (ctrlBean.getAction_id()){
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":// 温度
                                    tvTem.setText(msgBean.getValue()+"℃");
                                    tvTemTime.setText(msgBean.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":// 湿度
                                    tvHumidity.setText(msgBean.getValue()+"%RH");
                                    tvHumidityTime.setText(msgBean.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b541":// PM2.5
                                    // Each band includes its upper limit: 35 shows 优, 35.5 shows
                                    // 良, 80 falls in (75, 115] and shows 轻度污染, and anything above
                                    // 250 falls to the last branch.
                                    float pmValue = Float.parseFloat(msgBean.getValue());
                                    if (pmValue >= 0 && pmValue <= 35) {
                                        tvValue.setText("优");
                                    }else if (pmValue > 35 && pmValue <= 75) {
                                        tvValue.setText("良");
                                    }else if (pmValue > 75 && pmValue <= 115) {
                                        tvValue.setText("轻度污染");
                                    }else if (pmValue > 115 && pmValue <= 150) {
                                        tvValue.setText("中度污染");
                                    }else if (pmValue > 150 && pmValue <= 250) {
                                        tvValue.setText("重度污染");
                                    }else{
                                        tvValue.setText("严重污染");
                                    }
                                    // The raw value string is shown with the unit μg/m³ appended,
                                    // for example "80μg/m³".
                                    tvPm.setText(msgBean.getValue()+"\u03bcg/m\u00b3");
                                    tvPmTime.setText(msgBean.getInitTime());
                                    break;
                            }
                        }
                    }
                    break;
                case UPDATE_DEVICE_STATE:
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                    if (msgBeanUpdate != null){
                        // There is no device-id check here, because these readings come from a
                        // request already filtered by this device's id.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp,"id",msgBeanUpdate.getCtrlId());
                        if (ctrlBean != null){
                            switch (ctrlBean.getAction_id()){
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":// 温度
                                    tvTem.setText(msgBeanUpdate.getValue()+"℃");
                                    tvTemTime.setText(msgBeanUpdate.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":// 湿度
                                    tvHumidity.setText(msgBeanUpdate.getValue()+"%RH");
                                    tvHumidityTime.setText(msgBeanUpdate.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b541":// PM2.5
                                    // Same bands as in the HANDLE_MSG branch: 150 shows 中度污染 and
                                    // 151 shows 重度污染.
                                    float pmValue = Float.parseFloat(msgBeanUpdate.getValue());
                                    if (pmValue >= 0 && pmValue <= 35) {
                                        tvValue.setText("优");
                                    }else if (pmValue > 35 && pmValue <= 75) {
                                        tvValue.setText("良");
                                    }else if (pmValue > 75 && pmValue <= 115) {
                                        tvValue.setText("轻度污染");
                                    }else if (pmValue > 115 && pmValue <= 150) {
                                        tvValue.setText("中度污染");
                                    }else if (pmValue > 150 && pmValue <= 250) {
                                        tvValue.setText("重度污染");
                                    }else if (pmValue > 250){
                                        tvValue.setText("严重污染");
                                    }
                                    tvPm.setText(msgBeanUpdate.getValue()+"\u03bcg/m\u00b3");
                                    tvPmTime.setText(msgBeanUpdate.getInitTime());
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
        setContentView(R.layout.activity_pm);

        // Must be set before the init calls below, since the title, the location and the request
        // all read from it.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        waitingDialog = WaitingDialog.getInstance(this);
        receiver = new PMReceiver();

        // Views are bound first, then initData shows the dialog and starts the request that fills
        // them.
        initNavigation();
        initView();
        initData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so live reports update the screen only
        // while it is visible; senders must hold Constants.BROADCAST_PERMISSION.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarthome.intent.action.AUTO_REPORT");
        registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; every start is matched by one stop.
        unregisterReceiver(receiver);
    }


    /**
     * 初始化导航栏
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
     * 初始化控件
     */
    private void initView() {
        tvValue = (TextView) findViewById(R.id.tv_pm_value);
        tvLocation = (TextView) findViewById(R.id.tv_pm_location);
        tvLocation.setText(deviceBean.getLocation());

        tvTem = (TextView) findViewById(R.id.tv_temperature_pmDetail);
        tvTemTime = (TextView) findViewById(R.id.tv_temperature_updateTime_pmDetail);
        // The update-time labels are made visible here so each reading can show when it was taken.
        tvTemTime.setVisibility(View.VISIBLE);
        tvHumidity = (TextView) findViewById(R.id.tv_humidity_pmDetail);
        tvHumidityTime = (TextView) findViewById(R.id.tv_humidity_updateTime_pmDetail);
        tvHumidityTime.setVisibility(View.VISIBLE);
        tvPm = (TextView) findViewById(R.id.tv_pm_pmDetail);
        tvPmTime = (TextView) findViewById(R.id.tv_pm_updateTime_pmDetail);
        tvPmTime.setVisibility(View.VISIBLE);
        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_pmDetail);

        // The log screen receives the same device bean, so it shows entries for this device.
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PMActivity.this,OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                startActivity(intent);

            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);  //数据库操作类
        // The dialog stays up until the handler gets PULL_DATA_SUCCESS or PULL_DATA_FAILURE.
        waitingDialog.show();
        pullDeviceData();//获取设备数据
    }


    /**
     * 获取设备详情数据
     */
    private void pullDeviceData(){
        String url = Constants.HOST + Constants.DEVICE_DETAIL;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);

        RequestParams params = new RequestParams();
        // The body is sent as a JSON stream, and the null field name keeps the library from adding
        // an elapsed-time field to it.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);// 用户ID
        params.put("accesstoken", Constants.ACCESSTOKEN);// 访问令牌
        params.put("gatewayid", Constants.GATEWAY_ID);// 网关ID
        params.put("deviceid",deviceBean.getDeviceId());// 设备ID

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will","pm:"+object.toString());
                    // Only result code 2003 is treated as carrying readings; any other code shows
                    // the server's msg text instead.
                    int result = object.optInt("result");
                    String msg = object.optString("msg");

                    if (result == 2003){
                        JSONArray info = object.optJSONArray("info");
                        // Each array entry becomes its own UPDATE_DEVICE_STATE message, handled in
                        // array order, so a later entry for the same reading type overwrites an
                        // earlier one.
                        for (int j = 0;j < info.length();j++){
                            JSONObject jsonObject = info.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();

                            // Keeps only the part after the first space, so a value like "day
                            // 12:30:00" shows "12:30:00"; a value with no space is kept whole.
                            String[] initParts = jsonObject.optString("inittime").split(" ");
                            msgBean.setInitTime(initParts.length > 1 ? initParts[1] : initParts[0]);
                            msgBean.setValue(jsonObject.optString("value"));
                            msgBean.setCtrlId(jsonObject.optString("ctrlid"));
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    }else {
                        Toast.makeText(PMActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }

                    // Queued after all item messages, so the dialog closes once they are handled;
                    // it is also sent when the result code is not 2003.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On malformed JSON, any item messages already queued before the exception are
                    // still handled.
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network errors and timeouts both end here with a generic timeout toast.
                Toast.makeText(PMActivity.this,R.string.connect_time_out,Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }


    /**
     * 广播接收器,用于接收主动上报的数据
     */
    class PMReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be missing; the handler ignores a null MsgBean.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message message = Message.obtain();
            message.what = HANDLE_MSG;
            message.obj = msgBean;

            handler.sendMessage(message);
        }
    }
}
