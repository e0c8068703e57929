/*
 * Lets the user change a device's nickname and location, or unbind the device from the gateway.
 * The device id, name and location arrive as intent extras and prefill the two text fields, and
 * each room row copies its own label into the location field. Saving posts the new values over
 * HTTP and passes the outcome to the handler, which closes the waiting dialog and then either
 * finishes with RESULT_OK or shows a toast. Removal is confirmed in a dialog and sent as a SIP
 * text message. Its answer comes later as a DELETE_DEVICE broadcast, which DeviceEditReceive
 * forwards to the same handler while the screen sits between onStart and onStop.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.ClearableEditText;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEditActivity extends Activity {
    /**
     * Message codes handled by the one switch in handleMessage, so each needs a distinct value.
     */
    private static final int FAILED = 2;
    private static final int TOKEN_ERROR = 3;
    private static final int SERVER_ERROR = 4;
    private static final int DATA_NOT_INTACT = 5;
    private static final int NOT_BIND = 6;
    private static final int NOT_MAIN_USER = 7;
    private static final int SUCCESS = 1;
    private ClearableEditText locationName;
    private ClearableEditText nickName;
    private String deviceName;
    private String deviceLocation;
    /**
     * Key for both the edit request and the removal message, and compared with the ctrl id of
     * incoming delete reports.
     */
    private String deviceId;
    private Button btnOK, btnRemove;
    private TextView tvTitle;
    private LinearLayout llNavigation, llBack;
    private RelativeLayout rlDefault, rlSaloon, rlRestaurant, rlKitchen, rlMainBedroom, rlBeedroom;
    private WaitingDialog waitingDialog;
    private DeviceEditReceive receive;
    /**
     * Has the same value as the forwarding code in the curtain list, but each activity's handler
     * only receives the messages sent to it.
     */
    private static final int HANDLE_MSG = 106;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before any message is handled, including delete reports for
            // other devices, so any incoming report ends the wait.
            waitingDialog.dismiss();
            switch (msg.what) {
                case SUCCESS:
                    // Tells the starting activity that the edit went through, then closes this
                    // screen.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case TOKEN_ERROR:
                    Toast.makeText(DeviceEditActivity.this, "用户验证失败", Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_ERROR:
                    Toast.makeText(DeviceEditActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                case NOT_MAIN_USER:
                    Toast.makeText(DeviceEditActivity.this, "不是主用户，没有操作权限", Toast.LENGTH_SHORT).show();
                    break;
                case DATA_NOT_INTACT:
                    Toast.makeText(DeviceEditActivity.this, "数据不完整", Toast.LENGTH_SHORT).show();
                    break;
                case NOT_BIND:
                    Toast.makeText(DeviceEditActivity.this, "不存在绑定关系", Toast.LENGTH_SHORT).show();
                    break;
                case FAILED:
                    Toast.makeText(DeviceEditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    break;
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    // A report is acted on only when its type is 11 and its ctrl id equals this
                    // device's id. The value "0" shows the failure toast; "1" shows the success
                    // toast and finishes with RESULT_OK; any other value is ignored.
                    if (msgBean != null && msgBean.getType() == 11 && msgBean.getCtrlId().equals(deviceId)) {
                        switch (msgBean.getValue()) {
                            case "0":
                                Toast.makeText(DeviceEditActivity.this, "解除设备失败", Toast.LENGTH_SHORT).show();
                                break;
                            case "1":
                                Toast.makeText(DeviceEditActivity.this, "解除设备成功", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_edit);
        // These extras are read before initView, which uses the name and location to prefill the
        // fields.
        deviceId = getIntent().getStringExtra(Constants.EXTRA_DEVICE_ID);
        deviceName = getIntent().getStringExtra("deviceName");
        deviceLocation = getIntent().getStringExtra("deviceLocation");
        // initView also creates the receiver, and onStart then registers it, so the receiver
        // exists before registration.
        initView();
        initNavigation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.DELETE_DEVICE");
        // Only senders holding the app's broadcast permission are delivered, and only while the
        // screen is started.
        registerReceiver(receive, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receive);
    }

    private void initView() {
        //实例化WaitingDialog
        waitingDialog = WaitingDialog.getInstance(this);

        //实例化广播接收者
        receive = new DeviceEditReceive();

        //位置编辑
        locationName = (ClearableEditText) findViewById(R.id.tv_locationName_deviceEdit);
        // The location field is filled only when the passed location is non-empty; otherwise the
        // field keeps its layout default.
        if (!deviceLocation.equals("")) {
            locationName.setText(deviceLocation);
        }

        //昵称编辑
        nickName = (ClearableEditText) findViewById(R.id.edit_nickname_deviceEdit);
        if (!deviceName.equals("")) {
            nickName.setText(deviceName);
        }

        //默认区域
        rlDefault = (RelativeLayout) findViewById(R.id.rl_default_deviceEdit);
        // Each room row copies its own label into the location field. For example, tapping the
        // kitchen row writes whatever text the kitchen label shows. The field is cleared first and
        // then set.
        rlDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView tv = (TextView) findViewById(R.id.tv_defalut_deviceEdit);
                String text = tv.getText().toString();
                locationName.setText(text);
            }
        });

        //客厅区域
        rlSaloon = (RelativeLayout) findViewById(R.id.rl_saloon_deviceEdit);
        rlSaloon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView tv = (TextView) findViewById(R.id.tv_saloon_deviceEdit);
                String text = tv.getText().toString();
                locationName.setText(text);
            }
        });

        //餐厅区域
        rlRestaurant = (RelativeLayout) findViewById(R.id.rl_restaurant_deviceEdit);
        rlRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView tv = (TextView) findViewById(R.id.tv_restaurant_deviceEdit);
                String text = tv.getText().toString();
                locationName.setText(text);
            }
        });

        //厨房区域
        rlKitchen = (RelativeLayout) findViewById(R.id.rl_kitchen_deviceEdit);
        rlKitchen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView tv = (TextView) findViewById(R.id.tv_kichen_deviceEdit);
                String text = tv.getText().toString();
                locationName.setText(text);
            }
        });

        //主卧区域
        rlMainBedroom = (RelativeLayout) findViewById(R.id.rl_main_bedroom_deviceEdit);
        rlMainBedroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView tv = (TextView) findViewById(R.id.tv_main_bedroom_deviceEdit);
                String text = tv.getText().toString();
                locationName.setText(text);
            }
        });

        //卧室区域
        rlBeedroom = (RelativeLayout) findViewById(R.id.rl_beedroom_deviceEdit);
        rlBeedroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationName.setText("");
                TextView tv = (TextView) findViewById(R.id.tv_beedroom_deviceEdit);
                String text = tv.getText().toString();
                locationName.setText(text);
            }
        });

        //确认按钮
        btnOK = (Button) findViewById(R.id.btn_ok_deviceEdit);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty device id is refused before the dialog is shown, because the
                // edit request is keyed by it.
                if (deviceId != null && !deviceId.equals("")) {
                    waitingDialog.show();
                    // Both values are trimmed, so input made only of spaces counts as empty in
                    // pushData.
                    pushData(locationName.getText().toString().trim(), nickName.getText().toString().trim());
                } else {
                    Toast.makeText(DeviceEditActivity.this, "设备错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //解除设备
        btnRemove = (Button) findViewById(R.id.btn_remove_deviceEdit);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDeviceDialog();
            }
        });
    }

    /**
     * The back row only finishes the activity without setting a result, so the caller receives
     * RESULT_CANCELED.
     */
    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation_deviceEdit);
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        tvTitle.setText("设备编辑");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the gateway, device, location and nickname as a JSON body. Both values must be
     * non-empty; otherwise no request is made, the dialog the caller opened is dismissed, and a
     * toast asks for both. A reply with result 2003 becomes SUCCESS; any other code, an unparsable
     * body or a network failure becomes FAILED.
     */
    private void pushData(String location, String name) {
        String url = Constants.HOST + Constants.EDITOR_DEVICE_NAME;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Streams the body as JSON without the elapsed-time field, matching the device list
        // request.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceId);
        if (location != null && !location.equals("") && name != null && !name.equals("")) {
            params.put("location", location);
            params.put("nickname", name);
            // The callbacks only post a code to the handler, which then does all dialog, toast and
            // finish work.
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject object = new JSONObject(new String(responseBody));
                        Log.e("will", "deviceEditActivity:" + object.toString());
                        int result = object.optInt("result");
                        if (result == 2003) {
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            handler.sendEmptyMessage(FAILED);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(FAILED);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handler.sendEmptyMessage(FAILED);
                }
            });
        } else {
            // Needed here because the OK click showed the dialog before calling this method, and
            // no reply will arrive to close it.
            waitingDialog.dismiss();
            Toast.makeText(this, "位置和昵称不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation before removal. Only the positive button shows the waiting dialog and
     * sends the SIP request; the negative button lets the dialog close with nothing sent.
     */
    private void showRemoveDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否确定解除设备绑定");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitingDialog.show();
                sipRemoveDevice();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the delete message for this device with the current time and sends it over SIP.
     * Nothing comes back here; the outcome arrives later as a DELETE_DEVICE broadcast.
     */
    private void sipRemoveDevice() {
        JSONObject object = JsonUtils.getInstance(this).deleteDeviceJson(deviceId, "", Utils.getCurrentTime());
        SipUtil.getSipUtilInstance().sendTextMessage(object);
    }

    /**
     * Forwards every delete broadcast to the handler as HANDLE_MSG. Filtering by type and device
     * id happens in handleMessage, so reports for other devices also reach it.
     */
    class DeviceEditReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Log.e("will", "device edit onReceive" + msgBean);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
