/*
 * Lists devices whose alert pushes can be turned on or off, one row per NotificationDeviceItem,
 * with an icon picked by its icon code, its name and a CheckBox switch. Toggling a switch updates
 * the row's item, swaps the switch drawable and posts the new state to the push-switch endpoint
 * through AsyncHttpClient. When the reply has code 200 and result 2003, a message goes to the
 * handler, which shows a toast naming the device and its new state; a failed request shows a
 * network-error toast directly. The values 0 and 1 serve as the stored switch state, the status
 * sent and the handler message code.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.NotificationDeviceItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment: 适配器
 */

public class NotificationDeviceAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * getCount reads its size directly, so the list must not be null.
     */
    private ArrayList<NotificationDeviceItem> mList;

    private static final int STATE_OFF = 0; // 关闭状态
    private static final int STATE_ON = 1; // 开启状态

    public NotificationDeviceAdapter(Context context, ArrayList<NotificationDeviceItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the row's device id and item alongside its views, so the checked-change listener can
     * reach them without needing the position.
     */
    static class ViewHodler {
        private ImageView deviceIcon;               // Icon
        private TextView deviceName;                // 设备名称
        private CheckBox switchState;               // 开关状态
        private String deviceId;                    // 设备ID
        private NotificationDeviceItem item;        // 该行的数据，开关时同步状态
    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that created the
     * adapter; msg.what picks the on or off text and msg.obj carries the device name.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String deciveName = (String) msg.obj;
            switch (msg.what) {
                case STATE_OFF:
                    Toast.makeText(mContext, deciveName + "报警推送已关闭", Toast.LENGTH_SHORT).show();
                    break;

                case STATE_ON:
                    Toast.makeText(mContext, deciveName + "报警推送已开启", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;
        // Always inflate a new row so a recycled switch's old listener is not triggered by setChecked
        if (true) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_settings_item, null);

            hodler.deviceIcon = (ImageView) convertView.findViewById(R.id.notification_item_icon);
            hodler.deviceName = (TextView) convertView.findViewById(R.id.notification_item_devicetype);
            hodler.switchState = (CheckBox) convertView.findViewById(R.id.notification_item_switch);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        // 设置 Switch 开关状态
        if (mList.get(position).getNotificationSwitchState() == STATE_ON) {
            hodler.switchState.setChecked(true);
            hodler.switchState.setButtonDrawable(R.drawable.switch_open);
        } else if (mList.get(position).getNotificationSwitchState() == STATE_OFF) {
            hodler.switchState.setChecked(false);
            hodler.switchState.setButtonDrawable(R.drawable.switch_close);
        }

        hodler.deviceId = mList.get(position).getDeviceId();
        hodler.item = mList.get(position);

        // Must follow the setChecked calls above: the fresh CheckBox has no listener yet when its
        // bound state is set, so binding a row sends no request. A stored state other than 0 or 1
        // leaves the layout's default check and drawable.
        registerEvent(hodler);

        hodler.deviceName.setText(mList.get(position).getDeviceName());

        // 设置设备的 Icon
        switch (mList.get(position).getDeviceIcon()) {
            // Icon codes are compared as strings, and a code with no case keeps the icon from the
            // freshly inflated layout; the code must not be null, since a switch on a null string
            // throws.
            case "8":
                hodler.deviceIcon.setImageResource(R.drawable.ic_door_new);
                break;
            case "9":
                hodler.deviceIcon.setImageResource(R.drawable.ic_triangle_new);
                break;
            case "10":
                hodler.deviceIcon.setImageResource(R.drawable.ic_smoker_new);
                break;
            case "11":
                hodler.deviceIcon.setImageResource(R.drawable.ic_gas_new);
                break;
            case "12":
                hodler.deviceIcon.setImageResource(R.drawable.ic_water_new);
                break;
            case "22":
                hodler.deviceIcon.setImageResource(R.drawable.ic_co2_new);
                break;
            case "23":
                hodler.deviceIcon.setImageResource(R.drawable.ic_pm_new);
                break;

            case "33":
                hodler.deviceIcon.setImageResource(R.drawable.ic_lock);
                break;
            case "34":
                hodler.deviceIcon.setImageResource(R.drawable.ic_outdoor_triad_sensor);
                break;
        }

        return convertView;
    }

    /**
     * 注册点击开关事件
     *
     * @param hodler view 的容器
     */
    private void registerEvent(final ViewHodler hodler) {

        // Each call replaces the switch's listener. Both branches swap the drawable, shrink the
        // switch to half size and send status 1 or 0 with the name currently shown in the row.
        hodler.switchState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The row's data follows the switch, so a row bound again shows the new state.
                hodler.item.setNotificationSwitchState(b ? STATE_ON : STATE_OFF);

                if (b == true) {
                    Log.e("will", "开");
                    hodler.switchState.setButtonDrawable(R.drawable.switch_open);
                    hodler.switchState.setScaleX(0.5f);
                    hodler.switchState.setScaleY(0.5f);
                    setDeviceSwitch(hodler.deviceId, 1, hodler.deviceName.getText().toString());
                } else {
                    hodler.switchState.setButtonDrawable(R.drawable.switch_close);
                    hodler.switchState.setScaleX(0.5f);
                    hodler.switchState.setScaleY(0.5f);
                    Log.e("will", "关");
                    setDeviceSwitch(hodler.deviceId, 0, hodler.deviceName.getText().toString());
                }
            }
        });
    }

    /**
     * 设置推送开关事件
     *
     * @param deviceID //	设备ID
     * @param status   //	开关状态，0：关，1：开
     */

    private void setDeviceSwitch(String deviceID, final int status, final String deviceName) {
        // Builds a JSON body from the session values in Constants plus the device id and status;
        // setting the elapsed field to null stops the JSON streamer from adding its timing field.
        String url = Constants.HOST + "api/app/gateway/device/alert/push/switch/update/v1";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceID);
        params.put("status", status);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Code and result must both match. Any other reply, or a body that is not JSON,
                // shows nothing to the user, and parse errors only print a stack trace.
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200 && result == 2003) {

                        // The device name and status were captured as final arguments, so the
                        // toast names the device that was toggled.
                        switch (status) {
                            case STATE_OFF:
                                Message msg = Message.obtain();
                                msg.what = STATE_OFF;
                                msg.obj = deviceName;
                                handler.sendMessage(msg);
                                break;

                            case STATE_ON:
                                Message m = Message.obtain();
                                m.what = STATE_ON;
                                m.obj = deviceName;
                                handler.sendMessage(m);
                                break;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Runs when the server cannot be reached or answers with a non-success HTTP
                // status, and the reply body is not read.
                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
