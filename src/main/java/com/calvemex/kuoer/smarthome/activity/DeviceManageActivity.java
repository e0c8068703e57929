/*
 * Lists the user's devices for one device type and reloads that list after a device is added or
 * viewed. onCreate reads the type from the launching intent and wires the navigation bar and list
 * view. pullData then posts that type with the login fields from Constants, and turns the JSON
 * reply into DeviceBean rows appended to totalList, which backs the adapter. The add icon and each
 * list row start other screens for a result; when either returns RESULT_OK, onActivityResult
 * empties totalList and fetches again. toDetailActivity maps a numeric device type to a per-type
 * detail screen.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.DeviceManageAdapter;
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

public class DeviceManageActivity extends Activity {

    private ListView listView;
    /**
     * Created at declaration so initView can hand it to the adapter before any data arrives; each
     * reload clears and refills this same object instead of replacing it.
     */
    private ArrayList<DeviceBean> totalList = new ArrayList<DeviceBean>();
    private DeviceManageAdapter adapter;
    //导航
    private RelativeLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private ImageView imageViewMenu;

    private WaitingDialog waitingDialog;

    private int deviceType;     //设备类型

    /**
     * REQUEST_CODE marks the add-device flow started from the menu icon, and REQUEST_CODE_DETAIL
     * marks screens opened from a row or by toDetailActivity.
     */
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_CODE_DETAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        // Falls back to 0 when the launching intent carries no type; the value is sent unchanged
        // as the devicetype request field.
        deviceType = getIntent().getIntExtra(Constants.EXTRA_DEVICE_TYPE, 0);
        // Obtained before pullData runs, so the request's onStart can show it.
        waitingDialog = WaitingDialog.getInstance(this);
        initNavition();
        initView();
        pullData();
    }

    private void initNavition() {
        llNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imageViewMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);

        //设置默认导航
        tvTitle.setText(R.string.device_device_manage);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The menu slot shows an add icon. Tapping it starts the add-device flow for a result, and
        // a RESULT_OK reply reloads the list.
        imageViewMenu.setImageResource(R.drawable.add);
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceManageActivity.this, AddDeviceStartActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView_device_manage);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceManageActivity.this, ProductVersionActivity.class);
                // The cast expects the adapter's items to be DeviceBean objects; the whole bean is
                // passed on in the extra.
                DeviceBean bean = (DeviceBean) parent.getItemAtPosition(position);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
                // Rows open ProductVersionActivity here whatever their device type, and a
                // RESULT_OK return triggers a reload.
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        });
        adapter = new DeviceManageAdapter(this);
        // After this single setList call, later updates change totalList in place and then call
        // notifyDataSetChanged.
        adapter.setList(totalList);
        listView.setAdapter(adapter);
    }

    /**
     * 按设备类型进入设备详情
     */
    private void toDetailActivity(int deviceType, DeviceBean deviceBean){
        Intent intent = null;
        // Types with no case, such as 3 or 4, leave intent null and reach the toast. Several types
        // share a screen: 1 and 14 open SocketActivity, and 2, 5 and 6 open CurtainDetailActivity.
        switch (deviceType){
            case 1:
                intent = new Intent();
                intent.setClass(this, SocketActivity.class);
                break;
            case 2:
                intent = new Intent();
                intent.setClass(this, CurtainDetailActivity.class);
                break;
            case 5:
                intent = new Intent();
                intent.setClass(this, CurtainDetailActivity.class);
                break;
            case 6:
                intent = new Intent();
                intent.setClass(this, CurtainDetailActivity.class);
                break;
            case 7:
                intent = new Intent();
                intent.setClass(this, VerticalWindowDetailActivity.class);
                break;
            case 8:
                intent = new Intent();
                intent.setClass(this, SensorActivity.class);
                break;
            case 9:
                intent = new Intent();
                intent.setClass(this, TriangleDetailActivity.class);
                break;
            case 10:
                intent = new Intent();
                intent.setClass(this, GasActivity.class);
                break;
            case 14:
                intent = new Intent();
                intent.setClass(this, SocketActivity.class);
                break;
            case 19:
                intent = new Intent();
                intent.setClass(this, ThreeControlNewActivity.class);
                break;
            case 20:
                intent = new Intent();
                intent.setClass(this, OutdoorTriangleDetailActivity.class);
                break;
            case 21:
                intent = new Intent();
                intent.setClass(this, BackgroundMusicActivity.class);
                break;
            case 22:
                intent = new Intent();
                intent.setClass(this, CarbonActivity.class);
                break;
            case 23:
                intent = new Intent();
                intent.setClass(this, PMActivity.class);
                break;
            case 24:
                intent = new Intent();
                intent.setClass(this, AirConditionActivity.class);
                break;
            case 25:
                intent = new Intent();
                intent.setClass(this, WarmActivity.class);
                break;
            case 26:
                intent = new Intent();
                intent.setClass(this, ScalesActivity.class);
                break;
            case 27:
                intent = new Intent();
                intent.setClass(this, NewWindActivity.class);
                break;
            default:
                break;
        }
        if(intent != null){
            intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
            // The chosen screen gets the bean under EXTRA_DEVICE_BEAN and is started with
            // REQUEST_CODE_DETAIL, so returning RESULT_OK reloads this list.
            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }else{
            Toast.makeText(this, "设备分类还没做呢！", Toast.LENGTH_SHORT).show();
        }
    }

    private void pullData() {
        String url = Constants.HOST + Constants.API_APP_DEICE_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Sends the parameters as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("devicetype", deviceType);
        // start and pageCount are both sent as 0 on every call; no paging position is kept between
        // requests.
        params.put("start", 0);
        params.put("pageCount", 0);
        Log.e("will", "DeviceManageActivity devicetype:" + deviceType);

        // The callback runs after pullData returns. onActivityResult's clear therefore happens
        // before the reply, and the reply's rows are appended to an empty list.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                waitingDialog.cancel();
                // Rows are collected in a local list and added to totalList only after the whole
                // array has parsed. A JSONException partway through therefore adds nothing, not a
                // partial set.
                ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("DeviceManageActivity", "object:" + object.toString());
                    // optInt yields 0 when a key is missing, so a reply without code or result
                    // matches neither branch and leaves the list as it was.
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200) {
                        if (result == 2003) {
                            // getJSONArray throws when info is absent or is not an array, which
                            // sends control to the catch below.
                            JSONArray jsonArray = object.getJSONArray("info");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jObject = jsonArray.getJSONObject(j);
                                DeviceBean db = new DeviceBean();
                                db.setValue(jObject.optString("value"));
                                db.setActionId(jObject.optString("actionid"));
                                db.setDeviceType(jObject.optInt("devicetype"));
                                db.setLocation(jObject.optString("location"));
                                db.setName(jObject.optString("name"));
                                db.setDeviceId(jObject.optString("deviceid"));
                                db.setOnLine(jObject.optString("online"));
                                list.add(db);
                            }

                            // This appends rather than replaces. Calling pullData without clearing
                            // first would show the same devices twice, which is why
                            // onActivityResult clears before each reload.
                            totalList.addAll(list);
                        }else if(result == 1004){
                            // Result 1004 sets the shared Constants.RESET flag and shows the
                            // modify_login_update message, but this screen stays open.
                            Constants.RESET = 1;
                            Toast.makeText(DeviceManageActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs on every outcome of the success path, including a parse error, so the
                    // list view matches totalList afterwards.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only dismisses the dialog. totalList keeps whatever it held,
                // which is nothing after a reload's clear.
                waitingDialog.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            // Clearing and notifying before the new request empties the screen at once and stops
            // the append in onSuccess from duplicating rows. Results other than RESULT_OK, such as
            // backing out, leave the list untouched.
            totalList.clear();
            adapter.notifyDataSetChanged();
            pullData();
        }else if(requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK){
            totalList.clear();
            adapter.notifyDataSetChanged();
            pullData();
        }
    }
}
