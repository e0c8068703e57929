/*
 * Shows one outdoor sensor device's latest readings (temperature, wind, light, rain, humidity and
 * ultraviolet) and keeps them current. On creation it reads the device from the intent, binds the
 * views, shows a waiting dialog and POSTs a detail request whose readings are queued to a
 * main-thread handler as UPDATE_DEVICE_STATE messages. While the screen is started, a broadcast
 * receiver forwards reported readings to the same handler as HANDLE_MSG. For each reading the
 * handler looks up the control record by control id in the local database and uses its action id
 * to pick the view and turn the raw number into a label. A PULL_DATA_SUCCESS or PULL_DATA_FAILURE
 * message closes the dialog.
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
 * 户外三角界面
 */
public class OutdoorTriangleDetailActivity extends Activity {
    /**
     * Message codes for the handler: HANDLE_MSG carries a broadcast reading, UPDATE_DEVICE_STATE a
     * reading from the detail request, and the two PULL_DATA codes only close the waiting dialog.
     */
    private static final int HANDLE_MSG = 106;
    private static final int PULL_DATA_FAILURE = 2;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int UPDATE_DEVICE_STATE = 107;

    private LinearLayout llBack;
    private TextView tvTitle;

    private TextView tvLocation, tvTemperature, tvTemperatureUpdate, tvWindSpeed, tvWindSpeedUpdate, tvLight, tvLightUpdate,
            tvRainfall, tvRainfallUpdate, tvHumidity, tvHumidityUpdate, tvUltraviolet, tvUltravioletUpdate;
    private LinearLayout ll_log;

    /**
     * Opened in initData before the request goes out; the handler passes it to DBManager for every
     * reading, so it must exist before any message is handled.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;

    /**
     * Created once in onCreate and registered only between onStart and onStop, so readings
     * broadcast while the screen is stopped never reach the handler.
     */
    private OutdoorTriangleDetailReceiver receiver;
    /**
     * Comes from the launching intent and is read at once by initNavigation and initView, so the
     * intent must carry it under EXTRA_DEVICE_BEAN or setup fails at the first getter.
     */
    private DeviceBean deviceBean;

    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdoor_triangle_detail_new);
        // Must run before initNavigation and initView, which both read deviceBean.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);

        receiver = new OutdoorTriangleDetailReceiver();
        waitingDialog = WaitingDialog.getInstance(this);

        // The view setup must come before initData, because the request's replies write into the
        // text views that initView binds.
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
        // Delivery is limited to senders holding BROADCAST_PERMISSION; both actions are handled
        // the same way, as a MsgBean extra.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; dropping either side breaks this pairing and
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        unregisterReceiver(receiver);
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(deviceBean.getName());
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is all the back button does; onStop then unregisters the
                // receiver.
                finish();
            }
        });
    }

    /**
     * Binds every reading view and makes each update-time view visible; the reading and time texts
     * stay as the layout sets them until the handler fills them.
     */
    private void initView() {
        tvLocation = (TextView) findViewById(R.id.tv_outdoorTriangle_location);
        tvLocation.setText(deviceBean.getLocation());

        tvTemperature = (TextView) findViewById(R.id.tv_tem_outdoorTriangleDetail);
        tvTemperatureUpdate = (TextView) findViewById(R.id.tv_tem_updateTime_outdoorTriangleDetail);
        tvTemperatureUpdate.setVisibility(View.VISIBLE);

        tvWindSpeed = (TextView) findViewById(R.id.tv_windSpeed_outdoorTriangleDetail);
        tvWindSpeedUpdate = (TextView) findViewById(R.id.tv_windSpeed_updateTime_outdoorTriangleDetail);
        tvWindSpeedUpdate.setVisibility(View.VISIBLE);

        tvLight = (TextView) findViewById(R.id.tv_light_outdoorTriangleDetail);
        tvLightUpdate = (TextView) findViewById(R.id.tv_light_updateTime_outdoorTriangleDetail);
        tvLightUpdate.setVisibility(View.VISIBLE);

        tvRainfall = (TextView) findViewById(R.id.tv_rainFall_outdoorTriangleDetail);
        tvRainfallUpdate = (TextView) findViewById(R.id.tv_rainFall_updateTime_outdoorTriangleDetail);
        tvRainfallUpdate.setVisibility(View.VISIBLE);

        tvHumidity = (TextView) findViewById(R.id.tv_humidity_outdoorTriangleDetail);
        tvHumidityUpdate = (TextView) findViewById(R.id.tv_humidity_updateTime_outdoorTriangleDetail);
        tvHumidityUpdate.setVisibility(View.VISIBLE);

        tvUltraviolet = (TextView) findViewById(R.id.tv_ultraviolet_outdoorTriangleDetail);
        tvUltravioletUpdate = (TextView) findViewById(R.id.tv_ultraviolet_updateTime_outdoorTriangleDetail);
        tvUltravioletUpdate.setVisibility(View.VISIBLE);

        ll_log = (LinearLayout) findViewById(R.id.ll_logcat_outdoorTriangleDetail);
        // Opens the operation log screen for the same device, passing the whole DeviceBean under
        // the same extra key this screen reads.
        ll_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_log = new Intent(OutdoorTriangleDetailActivity.this, OperationLogActivity.class);
                intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent_log);
            }
        });
    }

    /**
     * Order matters: the database helper must exist before any reply is handled, and the dialog is
     * shown before the request so a PULL_DATA message can cancel it.
     */
    private void initData() {
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        waitingDialog.show();
        pullDeviceData();
    }

    /**
     * Sends the credentials from Constants and this device's id as a JSON body to the detail
     * endpoint, and turns each returned reading into a handler message.
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Turns off the elapsed-time field the JSON streamer would otherwise add, so the body
        // holds only the four put fields.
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
                    // The body is decoded with the platform default charset; text that isn't a
                    // JSON object throws JSONException and takes the failure path.
                    JSONObject object = new JSONObject(new String(bytes));
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // Only result 2003 carries readings; any other code shows the server's msg
                    // text as a toast and updates nothing.
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        for (int j = 0; j < info.length(); j++) {
                            JSONObject item = info.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            // Keeps only the part after the first space: an inittime like "A B"
                            // shows as "B", while a value with no space is kept whole.
                            String[] initParts = item.optString("inittime").split(" ");
                            msgBean.setInitTime(initParts.length > 1 ? initParts[1] : initParts[0]);
                            msgBean.setValue(item.optString("value"));
                            msgBean.setCtrlId(item.optString("ctrlid"));
                            // Each reading becomes its own message, so a reply with N items yields
                            // N view updates, handled in array order; no type is set on these
                            // beans.
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE;
                            message.obj = msgBean;
                            handler.sendMessage(message);
                        }
                    } else {
                        Toast.makeText(OutdoorTriangleDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    // Sent after all item messages, so the dialog closes only after the readings
                    // are queued; it is also sent for non-2003 replies, since the request itself
                    // completed.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP errors only close the dialog; the views keep their layout text
                // and there is no retry.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Built with the no-argument constructor during activity construction, so it runs on the main
     * thread's looper and every view write below happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Broadcast path: a reading is applied only if its control id is found in the
                // local database and that control belongs to this screen's device.
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean == null) {
                        // msg为空
                        break;
                    }
                    // Looks up the control record whose id equals the reading's control id; its
                    // device_id and action_id decide whether and where the value is shown.
                    CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                    if (ctrlBean == null || !ctrlBean.getDevice_id().equals(deviceBean.getDeviceId())) {
                        // 该ctrl_id与此界面设备无关
                        break;
                    }
                    // 上报的init_id与此界面设备相同
                    switch (msgBean.getType()) {
                        // Type 9 marks an offline/online report; a value of "1" shows the offline
                        // toast and no reading view changes.
                        case 9:
                            if (msgBean.getValue().equals("1")) {
                                Toast.makeText(OutdoorTriangleDetailActivity.this, R.string.device_is_offline, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            // The action id picks the reading; each case writes the value or its
                            // label and copies the reading's time into the matching update view.
                            switch (ctrlBean.getAction_id()) {
                                case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":  //温度
                                    Log.e("will", "温度：" + msgBean.getValue());
                                    tvTemperature.setText(msgBean.getValue() + "℃");
                                    tvTemperatureUpdate.setText(msgBean.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a":  // 风速
                                    Log.e("will", "风速：" + msgBean.getValue());
                                    // Integer.valueOf needs a decimal integer string; anything
                                    // else throws NumberFormatException out of handleMessage. The
                                    // ranges map the raw value to a level, for example 50 falls in
                                    // 34..54 and shows "3级"; a negative value matches no branch
                                    // and leaves the old text, though the time is still updated.
                                    int wind_value = Integer.valueOf(msgBean.getValue());
                                    if (wind_value >= 0 && wind_value < 3) {
                                        tvWindSpeed.setText("0级");
                                    } else if (wind_value >= 3 && wind_value < 16) {
                                        tvWindSpeed.setText("1级");
                                    } else if (wind_value >= 16 && wind_value < 34) {
                                        tvWindSpeed.setText("2级");
                                    } else if (wind_value >= 34 && wind_value < 55) {
                                        tvWindSpeed.setText("3级");
                                    } else if (wind_value >= 55 && wind_value < 80) {
                                        tvWindSpeed.setText("4级");
                                    } else if (wind_value >= 80 && wind_value < 108) {
                                        tvWindSpeed.setText("5级");
                                    } else if (wind_value >= 108 && wind_value < 139) {
                                        tvWindSpeed.setText("6级");
                                    } else if (wind_value >= 139 && wind_value < 172) {
                                        tvWindSpeed.setText("7级");
                                    } else if (wind_value >= 172 && wind_value < 208) {
                                        tvWindSpeed.setText("8级");
                                    } else if (wind_value >= 208 && wind_value < 245) {
                                        tvWindSpeed.setText("9级");
                                    } else if (wind_value >= 245 && wind_value < 285) {
                                        tvWindSpeed.setText("10级");
                                    } else if (wind_value >= 285 && wind_value < 327) {
                                        tvWindSpeed.setText("11级");
                                    } else if (wind_value >= 327 && wind_value < 370) {
                                        tvWindSpeed.setText("12级");
                                    } else if (wind_value >= 370) {
                                        tvWindSpeed.setText("13级");
                                    }
                                    tvWindSpeedUpdate.setText(msgBean.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b":  // 光度查询
                                    Log.e("will", "光度百分比：" + msgBean.getValue());
                                    // Buckets the raw value into four labels, for example 3000
                                    // falls in 1000..4999 and shows "适宜"; negative values match
                                    // nothing and keep the old label.
                                    int light_value = Integer.valueOf(msgBean.getValue());
                                    if (light_value >= 0 && light_value < 1000) {
                                        tvLight.setText("黑暗");
                                    } else if (light_value >= 1000 && light_value < 5000) {
                                        tvLight.setText("适宜");
                                    } else if (light_value >= 5000 && light_value < 10000) {
                                        tvLight.setText("明亮");
                                    } else if (light_value >= 10000) {
                                        tvLight.setText("强烈");
                                    }
                                    tvLightUpdate.setText(msgBean.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c":
                                    Log.e("will", "雨量：" + msgBean.getValue());
                                    // Zero is its own "无雨" label; for example 30 falls in 25..49
                                    // and shows "大雨", and negative values keep the old label.
                                    int rain_value = Integer.valueOf(msgBean.getValue());
                                    if (rain_value == 0) {
                                        tvRainfall.setText("无雨");
                                    } else if (rain_value > 0 && rain_value < 10) {
                                        tvRainfall.setText("小雨");
                                    } else if (rain_value >= 10 && rain_value < 25) {
                                        tvRainfall.setText("中雨");
                                    } else if (rain_value >= 25 && rain_value < 50) {
                                        tvRainfall.setText("大雨");
                                    } else if (rain_value >= 50 && rain_value < 100) {
                                        tvRainfall.setText("暴雨");
                                    } else if (rain_value >= 100 && rain_value < 250) {
                                        tvRainfall.setText("大暴雨");
                                    } else if (rain_value >= 250) {
                                        tvRainfall.setText("特大暴雨");
                                    }
                                    tvRainfallUpdate.setText(msgBean.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
                                    Log.e("wii", "湿度：" + msgBean.getValue());
                                    tvHumidity.setText(msgBean.getValue() + "%");
                                    tvHumidityUpdate.setText(msgBean.getInitTime());
                                    break;
                                case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53e":
                                    Log.e("will", "紫外线：" + msgBean.getValue());
                                    // This case has no break and falls into default, which only
                                    // breaks, so the result is the same as ending here.
                                    tvUltraviolet.setText(msgBean.getValue() + "le");
                                    tvUltravioletUpdate.setText(msgBean.getInitTime());
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
                // Request path: the same action-id dispatch as HANDLE_MSG, but with no device_id
                // or type check, since these beans come only from pullDeviceData, whose request
                // named this device.
                case UPDATE_DEVICE_STATE:
                    if (msg == null) {
                        // msg为空
                        break;
                    }
                    MsgBean msgBeanUpdate = (MsgBean) msg.obj;
                    if (msgBeanUpdate == null) {
                        // msg为空
                        break;
                    }
                    // A control id missing from the local database drops the reading without any
                    // message.
                    CtrlBean ctrlBeanUpdate = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBeanUpdate.getCtrlId());
                    if (ctrlBeanUpdate == null) {
                        break;
                    }
                    switch (ctrlBeanUpdate.getAction_id()) {
                        case "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a":  // 温度
                            Log.e("will", "温度：" + msgBeanUpdate.getValue());
                            tvTemperature.setText(msgBeanUpdate.getValue() + "℃");
                            tvTemperatureUpdate.setText(msgBeanUpdate.getInitTime());
                            break;
                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a":  // 风速
                            Log.e("will", "风速：" + msgBeanUpdate.getValue());
                            // Same wind level table as the broadcast path; a change to one table
                            // leaves the other unchanged, so both must be edited together.
                            int wind_value = Integer.valueOf(msgBeanUpdate.getValue());
                            if (wind_value >= 0 && wind_value < 3) {
                                tvWindSpeed.setText("0级");
                            } else if (wind_value >= 3 && wind_value < 16) {
                                tvWindSpeed.setText("1级");
                            } else if (wind_value >= 16 && wind_value < 34) {
                                tvWindSpeed.setText("2级");
                            } else if (wind_value >= 34 && wind_value < 55) {
                                tvWindSpeed.setText("3级");
                            } else if (wind_value >= 55 && wind_value < 80) {
                                tvWindSpeed.setText("4级");
                            } else if (wind_value >= 80 && wind_value < 108) {
                                tvWindSpeed.setText("5级");
                            } else if (wind_value >= 108 && wind_value < 139) {
                                tvWindSpeed.setText("6级");
                            } else if (wind_value >= 139 && wind_value < 172) {
                                tvWindSpeed.setText("7级");
                            } else if (wind_value >= 172 && wind_value < 208) {
                                tvWindSpeed.setText("8级");
                            } else if (wind_value >= 208 && wind_value < 245) {
                                tvWindSpeed.setText("9级");
                            } else if (wind_value >= 245 && wind_value < 285) {
                                tvWindSpeed.setText("10级");
                            } else if (wind_value >= 285 && wind_value < 327) {
                                tvWindSpeed.setText("11级");
                            } else if (wind_value >= 327 && wind_value < 370) {
                                tvWindSpeed.setText("12级");
                            } else if (wind_value >= 370) {
                                tvWindSpeed.setText("13级");
                            }
                            tvWindSpeedUpdate.setText(msgBeanUpdate.getInitTime());
                            break;
                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b":  // 光度查询
                            Log.e("will", "光度百分比：" + msgBeanUpdate.getValue());
                            // Same light thresholds as the broadcast path and same
                            // NumberFormatException on non-numeric values.
                            int light_value = Integer.valueOf(msgBeanUpdate.getValue());
                            if (light_value >= 0 && light_value < 1000) {
                                tvLight.setText("黑暗");
                            } else if (light_value >= 1000 && light_value < 5000) {
                                tvLight.setText("适宜");
                            } else if (light_value >= 5000 && light_value < 10000) {
                                tvLight.setText("明亮");
                            } else if (light_value >= 10000) {
                                tvLight.setText("强烈");
                            }
                            tvLightUpdate.setText(msgBeanUpdate.getInitTime());
                            break;
                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c":
                            Log.e("will", "雨量：" + msgBeanUpdate.getValue());
                            // Same rain thresholds as the broadcast path; for example 120 falls in
                            // 100..249 and shows "大暴雨".
                            int rain_value = Integer.valueOf(msgBeanUpdate.getValue());
                            if (rain_value == 0) {
                                tvRainfall.setText("无雨");
                            } else if (rain_value > 0 && rain_value < 10) {
                                tvRainfall.setText("小雨");
                            } else if (rain_value >= 10 && rain_value < 25) {
                                tvRainfall.setText("中雨");
                            } else if (rain_value >= 25 && rain_value < 50) {
                                tvRainfall.setText("大雨");
                            } else if (rain_value >= 50 && rain_value < 100) {
                                tvRainfall.setText("暴雨");
                            } else if (rain_value >= 100 && rain_value < 250) {
                                tvRainfall.setText("大暴雨");
                            } else if (rain_value >= 250) {
                                tvRainfall.setText("特大暴雨");
                            }
                            tvRainfallUpdate.setText(msgBeanUpdate.getInitTime());
                            break;
                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d":
                            Log.e("wii", "湿度：" + msgBeanUpdate.getValue());
                            tvHumidity.setText(msgBeanUpdate.getValue() + "%");
                            tvHumidityUpdate.setText(msgBeanUpdate.getInitTime());
                            break;
                        case "97e72359-a7b2-11e5-b360-b8975ab8b52a":  // 天灯开关
                            if (msgBeanUpdate.getValue().equals("1")) {
                            }
                            break;
                        case "f9d0ce27-a7b2-11e5-b360-b8975ab8b53e":
                            Log.e("will", "紫外线：" + msgBeanUpdate.getValue());
                            // Falls through into default, as in the broadcast path; default only
                            // breaks.
                            tvUltraviolet.setText(msgBeanUpdate.getValue() + "le");
                            tvUltravioletUpdate.setText(msgBeanUpdate.getInitTime());
                        default:
                            break;
                    }
                    break;
                // Both outcomes only cancel the waiting dialog; any error text was already shown
                // as a toast in the callback.
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards each reported MsgBean to the handler instead of touching views here, so view
     * updates, database lookups and filtering all happen in one place.
     */
    class OutdoorTriangleDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields null, which the HANDLE_MSG case checks for and ignores.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }

}
