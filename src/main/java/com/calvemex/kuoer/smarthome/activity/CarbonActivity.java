/*
 * Shows the readings of one sensor device (temperature, humidity and CO2 concentration with a
 * graded label) for the DeviceBean passed in the intent. On creation it posts a detail request
 * with the stored user, token and gateway ids and shows a waiting dialog. It then forwards each
 * returned status entry to the main-thread handler. While the screen is started, a receiver for
 * auto-report and device-state broadcasts forwards pushed messages to the same handler. The
 * handler resolves each message's ctrl id to a CtrlBean in the local database and picks the view
 * to update from its action id.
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

public class CarbonActivity extends Activity{
    private TextView tvTitle;
    private LinearLayout llBack, llLogcat;
    private TextView tvHumidity, tvHumidityUpdateTime, tvTemper, tvTemperUpdateTime, tvCarbonNum, tvLocation, tvCO2, tvCO2UpdataTime;
    private DeviceBean deviceBean;
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    /**
     * Handler message codes: the first two only close the waiting dialog. HANDLE_MSG carries a
     * broadcast MsgBean, and UPDATE_DEVICE_STATE carries one status entry from the server reply.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int HANDLE_MSG = 106;
    private static final int UPDATE_DEVICE_STATE = 107;

    private WaitingDialog waitingDialog;
    private CarbonReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carbon);
        // deviceBean must be present, since the title, location and request all read it without a
        // null check.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        receiver = new CarbonReceiver();
        waitingDialog = WaitingDialog.getInstance(CarbonActivity.this);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so pushed readings only reach the views
        // while the screen is visible. The permission argument accepts only broadcasts from
        // senders holding Constants.BROADCAST_PERMISSION.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        filter.addAction("smarthome.intent.action.DEVICE_STATE");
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
        tvHumidity = (TextView) findViewById(R.id.tv_humidity_carbon);
        tvHumidityUpdateTime = (TextView) findViewById(R.id.tv_humidity_updateTime_carbon);
        // The three update-time labels are made visible in code regardless of their layout
        // default.
        tvHumidityUpdateTime.setVisibility(View.VISIBLE);
        tvTemper = (TextView) findViewById(R.id.tv_temperature_carbon);
        tvTemperUpdateTime = (TextView) findViewById(R.id.tv_temperature_updateTime_carbon);
        tvTemperUpdateTime.setVisibility(View.VISIBLE);
        tvCarbonNum = (TextView) findViewById(R.id.tv_carbon_num);
        tvLocation = (TextView) findViewById(R.id.tv_carbon_location);
        tvLocation.setText(deviceBean.getLocation());
        tvCO2 = (TextView) findViewById(R.id.tv_CO2_carbon);
        tvCO2UpdataTime = (TextView) findViewById(R.id.tv_CO2_updateTime_carbon);
        tvCO2UpdataTime.setVisibility(View.VISIBLE);
        llLogcat = (LinearLayout) findViewById(R.id.ll_logcat_carbon);
        llLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarbonActivity.this,OperationLogActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // This helper gives access to the local control table that the handler queries to resolve
        // ctrl ids.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(CarbonActivity.this);
        waitingDialog.show();
        pullDeviceData();
    }

    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // The body is sent as JSON through the streamer; the four fields identify the user
        // session, the gateway and this device.
        params.setElapsedFieldInJsonStreamer(null); params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // Only a result of 2003 makes the info array be read; any other code shows the
                    // server's msg text as a toast. Either way PULL_DATA_SUCCESS follows and
                    // closes the waiting dialog.
                    if (result == 2003) {
                        JSONArray jsonArray = jsonObject.optJSONArray("info");
                        // Each entry becomes its own handler message, queued before
                        // PULL_DATA_SUCCESS, so the views are filled before the dialog closes.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonStatus = jsonArray.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            String date = jsonStatus.optString("inittime");
                            // Keeps only the second space-separated part of inittime, so "d t"
                            // shows as "t"; a value without a space is kept whole.
                            String[] initParts = date.split(" ");
                            msgBean.setInitTime(initParts.length > 1 ? initParts[1] : initParts[0]);
                            msgBean.setValue(jsonStatus.optString("value"));
                            msgBean.setCtrlId(jsonStatus.optString("ctrlid"));
                            Message msg0 = Message.obtain();
                            msg0.what = UPDATE_DEVICE_STATE;
                            msg0.obj = msgBean;
                            handler.sendMessage(msg0);
                        }
                    } else {
                        Toast.makeText(CarbonActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Every transport failure is reported with the connection time-out string,
                // whatever the actual cause.
                Toast.makeText(CarbonActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Created as a field of the activity on the main thread, so view updates from both the HTTP
     * callback and the receiver run there.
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
                // Broadcasts can concern any device, so a reading is applied only when its control
                // row belongs to this device.
                case HANDLE_MSG:
                    MsgBean msgBean1 = (MsgBean) msg.obj;
                    if (msgBean1!=null) {
                        // Looks up the control row whose id equals the message's ctrl id; a null
                        // bean or an unknown id is ignored.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean1.getCtrlId());
                        if (ctrlBean!=null) {
                            if (ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                                // The action id picks which reading to show; an unmatched action
                                // id leaves the views unchanged.
                                switch (ctrlBean.getAction_id()) {
                                    case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                        tvTemper.setText(msgBean1.getValue()+"℃");
                                        tvTemperUpdateTime.setText(msgBean1.getInitTime());
                                        break;
                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
                                        tvHumidity.setText(msgBean1.getValue()+"%RH");
                                        tvHumidityUpdateTime.setText(msgBean1.getInitTime());
                                        break;
                                    case "f9d0ce27-a7b2-11e5-b360-b8975ab8b540":
                                        // The value must parse as an int. The bands are below 450,
                                        // 450–699, 700–999, 1000–1499 and 1500–1999, and
                                        // everything else, negatives included, gets the last
                                        // label. For example "800" falls in the third band and
                                        // also shows "800ppm".
                                        int cc = Integer.parseInt(msgBean1.getValue());
                                        if (cc>=0&&cc<450) {
                                            tvCarbonNum.setText("清新");
                                        }else if (cc>=450&&cc<700) {
                                            tvCarbonNum.setText("优秀");
                                        }else if (cc>=700&&cc<1000) {
                                            tvCarbonNum.setText("良好");
                                        }else if (cc>=1000&&cc<1500) {
                                            tvCarbonNum.setText("浑浊");
                                        }else if (cc>=1500&&cc<2000) {
                                            tvCarbonNum.setText("污浊");
                                        }else {
                                            tvCarbonNum.setText("缺氧");
                                        }
                                        tvCO2.setText(msgBean1.getValue()+"ppm");
                                        tvCO2UpdataTime.setText(msgBean1.getInitTime());
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case UPDATE_DEVICE_STATE:
                    MsgBean msgBean3 = (MsgBean) msg.obj;
                    if (msgBean3 != null) {
                        // Entries come from a request for this device alone, so unlike HANDLE_MSG
                        // no device-id check is made here.
                        CtrlBean ctrlBean1 = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean3.getCtrlId());
                        if (ctrlBean1 != null) {
                            switch (ctrlBean1.getAction_id()) {
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":
                                    tvTemper.setText(msgBean3.getValue()+"℃");
                                    tvTemperUpdateTime.setText(msgBean3.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
                                    tvHumidity.setText(msgBean3.getValue() + "%RH");
                                    tvHumidityUpdateTime.setText(msgBean3.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b540":
                                    // Same banding as the broadcast path; the two copies have to
                                    // be changed together to stay consistent.
                                    int cc = Integer.parseInt(msgBean3.getValue());
                                    if (cc>=0&&cc<450) {
                                        tvCarbonNum.setText("清新");
                                    }else if (cc>=450&&cc<700) {
                                        tvCarbonNum.setText("优秀");
                                    }else if (cc>=700&&cc<1000) {
                                        tvCarbonNum.setText("良好");
                                    }else if (cc>=1000&&cc<1500) {
                                        tvCarbonNum.setText("浑浊");
                                    }else if (cc>=1500&&cc<2000) {
                                        tvCarbonNum.setText("污浊");
                                    }else {
                                        tvCarbonNum.setText("缺氧");
                                    }
                                    tvCO2.setText(msgBean3.getValue()+"ppm");
                                    tvCO2UpdataTime.setText(msgBean3.getInitTime());
                                    break;
                            }

                        }
                    }
                    break;
            }
        }
    };

    class CarbonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is forwarded as is, even if null, and the handler drops a null bean.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);

            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
