/*
 * Lists the gateway's devices returned by a device-list request and opens a detail screen for the
 * device the user taps. onCreate sets up the title bar and the list, then initData shows a waiting
 * dialog and posts the request. The response callback parses each entry into a DeviceBean, appends
 * them to totalList, refreshes the adapter and sends a message to the handler, which closes the
 * dialog. A tap picks the target activity from the entry's device type and passes the bean along
 * as an extra.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.SecurityAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防界面
 *
 */
public class SecurityActivity extends Activity {


    /**
     * Message codes sent from the HTTP callbacks to the handler; both codes lead to the same
     * handling.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;


    private TextView tvTitle;
    private ImageView ivback;
    private LinearLayout layout_navigation;

    private ListView lv_security;
    private SecurityAdapter adapter;
    /**
     * Passed to SecurityAdapter in initView; the response callback only appends to this same
     * instance and then calls notifyDataSetChanged so the list view shows the new rows.
     */
    private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();


    /**
     * Assigned in onCreate before initData calls show(), and cancelled by the handler once the
     * request ends either way.
     */
    private WaitingDialog waitingDialog;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * the dialog is cancelled there rather than on a network thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success and failure both just cancel the waiting dialog; nothing here tells the user
            // the request failed.
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // Must come before initData, which shows this dialog before posting the request.
        waitingDialog = WaitingDialog.getInstance(this);
        initNavigation();
        initView();
        initData();
    }

    /**
     * 标题
     */
    public void initNavigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(
                R.color.main_orange));
        ivback = (ImageView) findViewById(R.id.iv_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(getResources().getString(R.string.security_list));
        ivback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化视图
     */
    public void initView() {
        lv_security = (ListView) findViewById(R.id.lv_security);
        lv_security.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean comes from the adapter's item at the tapped position, while the type
                // below is read from totalList at the same position.
                DeviceBean deviceBean = (DeviceBean) parent.getItemAtPosition(position);
                toDetailActivity(totalList.get(position).getDeviceType(), deviceBean);
            }
        });
        // The adapter exists before the request is posted, because the callback's finally block
        // calls notifyDataSetChanged on it.
        adapter = new SecurityAdapter(this, totalList);
        lv_security.setAdapter(adapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        waitingDialog.show();
        pullSecurityData();
    }

    /**
     * 跳转到详情
     *
     * @param deviceType 设备类型
     * @param deviceBean 设备bean
     */
    private void toDetailActivity(int deviceType, DeviceBean deviceBean) {
        // Stays null for any type without a case, which sends control to the toast below. For
        // example, types 10, 11 and 12 all open GasActivity, while type 0, which optInt gives when
        // "devicetype" is missing, falls to default.
        Intent intent = null;
        switch (deviceType) {
            case 8:
                //传感器
                intent = new Intent();
                intent.setClass(SecurityActivity.this, SensorActivity.class);
                break;
            case 9:
                //三角符
                intent = new Intent();
                intent.setClass(SecurityActivity.this, TriangleDetailActivity.class);
                break;
            case 10:
                //烟雾传感器
                intent = new Intent();
                intent.setClass(SecurityActivity.this, GasActivity.class);
                break;
            case 11:
                //燃气传感器
                intent = new Intent();
                intent.setClass(SecurityActivity.this, GasActivity.class);
                break;
            case 12:
                //水浸传感器
                intent = new Intent();
                intent.setClass(SecurityActivity.this, GasActivity.class);
                break;
            case 13:
                //空调控制器
                intent = new Intent();
                intent.setClass(SecurityActivity.this, AirConditionControlActivity.class);
                break;
            case 17:
                intent = new Intent();
                intent.setClass(SecurityActivity.this, SceneMasterActivity.class);
                break;
            case 26:
                //体重秤
                intent = new Intent();
                intent.setClass(SecurityActivity.this, ScalesActivity.class);
                break;
            case 31:
                //声光报警器
                intent = new Intent();
                intent.setClass(SecurityActivity.this, ManipulatorActivity.class);
                break;
            case 32:
                //机械手
                intent = new Intent();
                intent.setClass(SecurityActivity.this, ManipulatorActivity.class);
                break;
            case 33:
                //门锁
                intent = new Intent();
                intent.setClass(SecurityActivity.this, LockActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            // putExtra only accepts the bean if DeviceBean is Serializable or Parcelable; the
            // detail screens read it back under the same key.
            intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts a JSON body because of setUseJsonStreamer. It carries the user id, access token and
     * gateway id from Constants, start and pageCount of 0, and feature "2". Passing null to
     * setElapsedFieldInJsonStreamer keeps the streamer from adding its elapsed-time field to that
     * body.
     */
    private void pullSecurityData() {
        String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("start", 0);
        params.put("pageCount", 0);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("feature", "2");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // new String(bytes) decodes the body with the platform default charset.
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will", "SecurityActivity object:" + object.toString());
                    int result = object.optInt("result");
                    // Only result 2003 fills the list. Any other result still sends
                    // PULL_DATA_SUCCESS, so the dialog closes and the list stays as it was.
                    if (result == 2003) {
                        JSONArray jsonArray = object.optJSONArray("info");
                        ArrayList<DeviceBean> beanList = new ArrayList<DeviceBean>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Every field is read with opt methods, so a missing key becomes an
                            // empty string or 0 rather than an exception.
                            JSONObject obj = jsonArray.optJSONObject(j);
                            DeviceBean securityBean = new DeviceBean();
                            securityBean.setValue(obj.optString("value"));
                            securityBean.setActionId(obj.optString("actionid"));
                            securityBean.setDeviceType(obj.optInt("devicetype"));
                            securityBean.setLocation(obj.optString("location"));
                            securityBean.setName(obj.optString("name"));
                            securityBean.setDeviceId(obj.optString("deviceid"));
                            securityBean.setOnLine(obj.optString("online"));
                            beanList.add(securityBean);
                        }
                        // Appends rather than replaces, so each call of pullSecurityData adds its
                        // entries after those already shown.
                        totalList.addAll(beanList);
                    }
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PULL_DATA_FAILURE);
                } finally {
                    // Runs after both the parsed and the JSONException paths, so the adapter is
                    // refreshed whichever message was sent.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Called for transport errors and error HTTP status codes; it only closes the
                // dialog, and totalList is left unchanged.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }
}
