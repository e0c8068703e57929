/*
 * Lets the user pick devices and an action for each, then hands both back to the caller as linkage
 * conditions. initData fetches the device list for the configured gateway into totalList. Tapping
 * a row opens ExecuteActionActivity for supported types, and a RESULT_OK reply is matched against
 * a local control table to build a PositionBean. positionList and selectDeviceList grow together,
 * one entry each per accepted action, and the Done text returns both as result extras. The
 * selection and all three lists are saved in onSaveInstanceState and merged back after recreation,
 * before the asynchronous fetch can answer.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.LinkageSetConditionAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.PositionBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//..设备列表（设备->动作）
public class DeviceToActionActivity extends Activity {

    private ListView listView;
    /**
     * Created in initData rather than at declaration, so restoreState and the adapter must run
     * after initData or they would see null.
     */
    private ArrayList<DeviceBean> totalList;
    /**
     * Index-aligned with positionList: onActivityResult adds to both at once, so entry i of each
     * describes the same selection.
     */
    private ArrayList<DeviceBean> selectDeviceList;     //选择器件
    private ArrayList<PositionBean> positionList;       //选择动作

    private LinkageSetConditionAdapter adapter;
    //导航
    private RelativeLayout rlNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvMenu;

    private WaitingDialog waitingDialog;

    /**
     * Row index of the last tapped device. onActivityResult writes the returned state into
     * totalList at this index, so it is saved across recreation together with deviceBeanSelect.
     */
    private int positionSelect;
    private DeviceBean deviceBeanSelect;

    private static final  int REQUEST_EXECUTE_ACTION = 1;

    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; each value must be written and
     * read under the same key.
     */
    private static final String STATE_POSITION_SELECT = "state_position_select";
    private static final String STATE_DEVICE_SELECT = "state_device_select";
    private static final String STATE_TOTAL_LIST = "state_total_list";
    private static final String STATE_SELECT_DEVICE_LIST = "state_select_device_list";
    private static final String STATE_POSITION_LIST = "state_position_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_to_action);

        initNavigation();
        initView();
        initData();
        // restoreState runs after initData because it fills the lists initData creates and
        // notifies the adapter it builds. The fetch started in initData cannot answer during
        // onCreate, so restored rows are already in place when onSuccess checks totalList.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION_SELECT, positionSelect);
        // The tapped device is saved so that a reply from ExecuteActionActivity can still be
        // matched to it after recreation.
        outState.putSerializable(STATE_DEVICE_SELECT, deviceBeanSelect);
        outState.putSerializable(STATE_TOTAL_LIST, totalList);
        outState.putSerializable(STATE_SELECT_DEVICE_LIST, selectDeviceList);
        outState.putSerializable(STATE_POSITION_LIST, positionList);
    }

    @SuppressWarnings("unchecked")
    private void restoreState(Bundle state) {
        positionSelect = state.getInt(STATE_POSITION_SELECT);
        deviceBeanSelect = (DeviceBean) state.getSerializable(STATE_DEVICE_SELECT);
        ArrayList<DeviceBean> savedTotal = (ArrayList<DeviceBean>) state.getSerializable(STATE_TOTAL_LIST);
        ArrayList<DeviceBean> savedDevices = (ArrayList<DeviceBean>) state.getSerializable(STATE_SELECT_DEVICE_LIST);
        ArrayList<PositionBean> savedPositions = (ArrayList<PositionBean>) state.getSerializable(STATE_POSITION_LIST);
        // Each saved list is merged into the fresh empty list instead of replacing the field,
        // which keeps the list object the adapter was built with; a missing key is skipped.
        if (savedTotal != null) {
            totalList.addAll(savedTotal);
        }
        if (savedDevices != null) {
            selectDeviceList.addAll(savedDevices);
        }
        if (savedPositions != null) {
            positionList.addAll(savedPositions);
        }
        adapter.notifyDataSetChanged();
    }

    private void initNavigation() {
        rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText("设备列表");
        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击完成，返回所选的联动条件
                Intent intent = new Intent();
                // Both lists are returned as they stand, empty if nothing was chosen. Leaving
                // through llBack finishes without setResult, so the caller gets RESULT_CANCELED.
                intent.putExtra(Constants.EXTRA_POSITION_LIST, positionList);
                intent.putExtra(Constants.EXTRA_DEVICE_LIST, selectDeviceList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {
        waitingDialog = WaitingDialog.getInstance(this);
        listView = (ListView) findViewById(R.id.lv_deviceToAction);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 进入执行动作的页面
                positionSelect = position;
                // The tapped bean is kept in a field because the outcome arrives later in
                // onActivityResult, which needs its device id for the database lookup.
                deviceBeanSelect = (DeviceBean) parent.getItemAtPosition(position);
                toExecuteAction(deviceBeanSelect.getDeviceType(), deviceBeanSelect);
            }
        });
    }

    private void initData() {
        totalList = new ArrayList<DeviceBean>();
        positionList = new ArrayList<PositionBean>();
        selectDeviceList = new ArrayList<DeviceBean>();
        adapter = new LinkageSetConditionAdapter(this, totalList);
        listView.setAdapter(adapter);
        pullDeviceData();
    }

    private void toExecuteAction(int deviceType, DeviceBean deviceBean) {
        Intent intent = null;
        // Only device types 1, 6 and 8 have an action screen. Each opens ExecuteActionActivity
        // with the bean, and any other type shows a toast instead.
        switch (deviceType){
            case 1:
                intent = new Intent(this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 6:
                intent = new Intent(this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 8:
                intent = new Intent(this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            default:
                break;
        }

        if(intent != null){
            startActivityForResult(intent, REQUEST_EXECUTE_ACTION);
        }else {
            Toast.makeText(this, "该设备暂不支持联动模式", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_EXECUTE_ACTION && resultCode == RESULT_OK){
            // The reply carries the chosen action id, the value to store in the condition and a
            // state string for display.
            String actionId = data.getStringExtra(Constants.EXTRA_ACTION_ID);
            String value = data.getStringExtra(Constants.EXTRA_VALUE);
            String deviceState = data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            // Looks up the control record whose device_id and action_id columns match the tapped
            // device and the returned action. With no match, the reply is dropped and no list
            // changes.
            CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(this)
                        , "device_id", deviceBeanSelect.getDeviceId(), "action_id", actionId);
            if(ctrlBean != null){
                Log.e("will", "linkage set condition ctrlBean :" + ctrlBean.toString());
                PositionBean positionBean = new PositionBean();
                positionBean.setCtrlId(ctrlBean.getId());
                positionBean.setDeviceId(ctrlBean.getDevice_id());
                positionBean.setValue(value);
                // The row's value is overwritten with the returned state so the list shows the
                // chosen action.
                totalList.get(positionSelect).setValue(deviceState);
                adapter.notifyDataSetChanged();
                // Choosing an action for the same device twice adds a second pair of entries
                // rather than replacing the first.
                positionList.add(positionBean);
                selectDeviceList.add(totalList.get(positionSelect));
            }
        }
    }

    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // Always sends devicetype 0 to Constants.DEVICE_LIST. Unlike
        // DeviceManageActivity.pullData, it sends no start or pageCount fields.
        params.put("devicetype", 0);
        Log.e("will", "deviceManager request devicetype:0");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                waitingDialog.cancel();
                // Rows are built in a local list first; online is not copied into these beans.
                ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    System.out.println(object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200) {
                        if (result == 2003) {
                            // A missing or non-array info field throws into the catch, leaving
                            // totalList unchanged.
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
                                list.add(db);
                            }

                            // Rows restored after recreation are kept; appending only into an
                            // empty list cannot duplicate rows.
                            if (totalList.isEmpty()) {
                                totalList.addAll(list);
                            }
                        }else if(result == 1004){
                            // Besides setting Constants.RESET and showing modify_login_update,
                            // this branch closes the screen without a result.
                            Constants.RESET = 1;
                            Toast.makeText(DeviceToActionActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Log.e("will", "device manager code != 200");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Notifies the adapter even after a parse error, so the list reflects
                    // totalList either way.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // On failure only the dialog is dismissed. Restored rows stay, and a freshly
                // created screen stays empty.
                waitingDialog.cancel();
            }
        });
    }


}
