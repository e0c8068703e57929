/*
 * Shows the version and status page for one smart-home device, which arrives in the launching
 * Intent as a serialized DeviceBean. onCreate reads that bean first, because building the views,
 * the navigation bar and both requests all use it. Two JSON POST requests then run. One writes the
 * version and init time straight into their text views. The other turns each returned entry into a
 * MsgBean and sends it to the Handler, which looks up the entry's control id in the local control
 * table and sets the status text. The menu button opens an editor for the device, and a successful
 * edit passes RESULT_OK back and closes this page.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.bean.ProductVersionBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductVersionActivity extends Activity {
    /**
     * Request code for the device editor, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 1;
    /**
     * Filled from the Intent extra in onCreate and read by nearly every method here, so a missing
     * extra makes onCreate fail in initView.
     */
    private DeviceBean deviceBean;
    /**
     * Message code for one device-detail entry on its way from the HTTP callback to the Handler.
     */
    private static final int UPDATE_DEVICE_STATE = 0x6b;
    private ImageView ivMenu;
    private RelativeLayout rlNavigation;
    private LinearLayout layout_back ;
    private TextView tvTitle;
    private ImageView pv_icon ;
    private TextView pv_model ;
    private TextView pv_name ;
    private TextView pv_location ;
    private TextView pv_version ;
    private TextView pv_time ;
    private LinearLayout ll_state ;
    private TextView pv_status ;
    /**
     * Database helper that the Handler passes to DBManager when it looks up a control row. It is
     * created before any request starts.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_product_version);

        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // initView must run before the requests are sent, because their callbacks write into
        // pv_version, pv_time and pv_status, which are assigned there.
        initView();
        initNavigation();
        // The two requests run at the same time and may answer in either order. This is harmless
        // because each one updates different views.
        pullProductData();
        pullDeviceData();
    }

    /**
     * Sets up the shared navigation bar: a translucent background, the "Product version" title, a
     * back area that closes the page, and a menu icon that opens the device editor.
     */
    public void initNavigation(){
        rlNavigation = (RelativeLayout) this
                .findViewById(R.id.relativeLayout_navigation_has_menu);
        rlNavigation.setBackgroundColor(this.getResources().getColor(
                R.color.trans_black));
        layout_back = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        tvTitle = ((TextView) this
                .findViewById(R.id.tv_navigation_has_menu_title));
        tvTitle.setText("产品版本");
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivMenu = ((ImageView) this
                .findViewById(R.id.imageView_navigation_has_menu_menu));

        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The editor gets the name, location and id as separate extras rather than the
                // whole bean. Its answer is handled in onActivityResult under REQUEST_CODE_EDIT.
                Intent intent = new Intent(ProductVersionActivity.this,
                        DeviceEditActivity.class);
                intent.putExtra("deviceName", deviceBean.getName());
                intent.putExtra("deviceLocation", deviceBean.getLocation());
                intent.putExtra(Constants.EXTRA_DEVICE_ID, deviceBean.getDeviceId());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });
    }

    /**
     * Binds the detail views and picks the icon from the device type. The master image is set
     * first, so any type with no case keeps it. For example, type 6 shows the curtain image and
     * type 3 keeps the master image.
     */
    public void initView(){
        pv_icon = ((ImageView) this.findViewById(R.id.pv_icon));
        pv_icon.setImageResource(R.drawable.detail_master_new);
        switch (deviceBean.getDeviceType()){
            case 1:
                pv_icon.setImageResource(R.drawable.detail_socket_new);
                break;
            case 2://调光
                pv_icon.setImageResource(R.drawable.detail_dimmer_new);
                break;
            case 5://遮阳卷帘
                pv_icon.setImageResource(R.drawable.detail_sunshade_new);
                break;
            case 6://窗帘
                pv_icon.setImageResource(R.drawable.detail_curtain_new);
                break;
            case 7://竖开窗
                pv_icon.setImageResource(R.drawable.detail_vertical_window_new);
                break;
            case 8://门磁
                pv_icon.setImageResource(R.drawable.detail_door_new);
                break;
            case 9:
                pv_icon.setImageResource(R.drawable.detail_triangle_new);
                break;
            case 10://烟雾
                pv_icon.setImageResource(R.drawable.detail_smoker_new);
                break;
            case 11://燃气
                pv_icon.setImageResource(R.drawable.detail_gas_new);
                break;
            case 12://水浸
                pv_icon.setImageResource(R.drawable.detail_water_new);
                break;
            case 13:
                pv_icon.setImageResource(R.drawable.detail_air_condition_control);
                break;
            case 14:
                pv_icon.setImageResource(R.drawable.detail_single_new);
                break;
            // Types 14, 15 and 16 share the same single-device image.
            case 15:
                pv_icon.setImageResource(R.drawable.detail_single_new);
                break;
            case 16:
                pv_icon.setImageResource(R.drawable.detail_single_new);
                break;
            case 17://主机
                pv_icon.setImageResource(R.drawable.detail_master_new);
                break;
            case 19://三控开关
                pv_icon.setImageResource(R.drawable.detail_three_control_new);
                break;
            case 20://户外多功能传感器
                pv_icon.setImageResource(R.drawable.detail_outdoor_triad_sensor);
                break;
            case 24:
                pv_icon.setImageResource(R.drawable.detail_air_condition_control_new);
                break;
            case 26:
                pv_icon.setImageResource(R.drawable.detail_scales_new);
                break;
            case 27://新风
                pv_icon.setImageResource(R.drawable.detail_fresh_air);
                break;
            case 31://声光报警器
                pv_icon.setImageResource(R.drawable.detail_audible_alarm);
                break;
            case 32://机械手
                pv_icon.setImageResource(R.drawable.detail_manipulator);
                break;
            case 34:
                pv_icon.setImageResource(R.drawable.detail_outdoor_triangle_new);
                break;
        }
        pv_model = (TextView) this.findViewById(R.id.pv_model);
        pv_name = (TextView) this.findViewById(R.id.pv_name);
        pv_name.setText(deviceBean.getName());
        pv_location = (TextView) this.findViewById(R.id.pv_location);
        pv_location.setText(deviceBean.getLocation());
        pv_version = (TextView) this.findViewById(R.id.pv_version);
        pv_time = (TextView) this.findViewById(R.id.pv_time);
        // Tapping the state row opens the status screen with the same DeviceBean.
        ll_state = (LinearLayout) this.findViewById(R.id.pv_state);
        ll_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductVersionActivity.this, DeviceStatusActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                startActivity(intent);
            }
        });
        pv_status = (TextView) this.findViewById(R.id.pv_status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit closes this page. Setting RESULT_OK first passes the outcome on
        // to whoever opened this page, since the name and location shown here may now be out of
        // date. A cancelled edit leaves the page as it is.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Requests the device detail entries and queues one Handler message per entry.
     */
    private void pullDeviceData(){
        String url = Constants.HOST+Constants.DEVICE_DETAIL;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // The body is sent as a JSON stream, and the elapsed-time field name is null so no timing
        // field is added.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("deviceid", deviceBean.getDeviceId());
        client.post(url,params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("dev","detail device"+ object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // Only result 2003 is treated as success. Any other value shows the server's
                    // msg text as a toast.
                    if (result == 2003){
                        JSONArray info = object.optJSONArray("info");
                        // The null check sits in the loop condition, so a missing or non-array
                        // "info" simply skips the loop.
                        for (int j=0;info != null && j<info.length();j++){
                            JSONObject jsonObject = info.optJSONObject(j);
                            MsgBean msgBean = new MsgBean();
                            String[] initParts = jsonObject.optString("inittime").split(" ");
                            // Keeps the part after the first space when there is one. For example,
                            // "A B" stores "B", while "AB" with no space stores "AB" whole.
                            msgBean.setInitTime(initParts.length > 1 ? initParts[1] : initParts[0]);
                            msgBean.setValue(jsonObject.optString("value"));
                            msgBean.setCtrlId(jsonObject.optString("ctrlid"));
                            // One message is sent per entry, so the Handler handles the entries in
                            // order, and the last entry that matches decides the status text.
                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_STATE ;
                            message.obj = msgBean ;
                            handler.sendMessage(message);
                        }
                    }else{
                        Toast.makeText(ProductVersionActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure nothing changes, so the version, time and status views keep their layout
            // text.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Requests the version record for this device and writes it into the version and time views.
     */
    private void pullProductData(){
        String url = Constants.HOST+Constants.APP_DEVICE_GETDEVICEVERSION;

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid",Constants.GATEWAY_ID);
        params.put("deviceid",deviceBean.getDeviceId());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("dev","product vision object:"+object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    if (result == 2003){
                        // Here "info" is a single object, unlike the array returned by the
                        // device-detail request. If it is missing, both views are left untouched.
                        JSONObject obj = object.optJSONObject("info");
                        if(obj != null){
                        ProductVersionBean productVersionBean = new ProductVersionBean();
                        productVersionBean.setVersion(obj.optString("version"));
                        productVersionBean.setInit_time(obj.optString("init_time"));
                        // The views are set directly from the response callback, without going
                        // through the Handler.
                        pv_version.setText(productVersionBean.getVersion());
                        pv_time.setText(productVersionBean.getInit_time());
                        }

                    }else{
                        Toast.makeText(ProductVersionActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Receives the MsgBeans queued by pullDeviceData and turns the matching entries into the
     * online or offline status text.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case UPDATE_DEVICE_STATE:
                    if(msg != null){
                        MsgBean msgBeanUpdate = (MsgBean)msg.obj ;
                        if(msgBeanUpdate != null){
                            // Looks up the control row whose "id" column equals the entry's
                            // ctrlid. Entries with no matching row are skipped by the check below.
                            CtrlBean ctrlBean =  DBManager.getDBManager().selectData(ctrlSQLiteHelp,"id",msgBeanUpdate.getCtrlId());
                            if(ctrlBean != null){
                                // Only the single action id listed here drives the status text.
                                // All other actions are ignored.
                                switch (ctrlBean.getAction_id()){
                                    case "97e72359-a7b2-11e5-b360-b8975ab8b52a":
                                        // A value of "0" shows the online label ("在线"), and any
                                        // other value shows the offline label ("离线").
                                        if(msgBeanUpdate.getValue().equals("0")){
                                            pv_status.setText("在线");
                                        }else{
                                            pv_status.setText("离线");
                                        }
                                        break;
                                    default:

                                        break;
                                }
                            }
                        }
                    }

                    break;
            }
        }
    };
}
