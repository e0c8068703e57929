/*
 * Lets the user pick linkage trigger conditions from a device list fetched from the server, then
 * returns the chosen conditions to the calling screen. onCreate wires the navigation bar, reads
 * any lists passed in by the caller, and then starts the device request, whose reply fills the
 * list shown by the adapter. Tapping a device opens ExecuteActionActivity for supported types, and
 * its result updates the shared lists triggerList, deviceStateList and totalList. A long press
 * clears a device's state and records its id in mIds. The complete button sends all three
 * collections back with RESULT_OK.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class LinkageSetConditionActivity extends Activity {
    private RelativeLayout rlNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvMenu;

    private ListView listView;

    /**
     * Index of the last tapped row; onActivityResult uses it to update that row in totalList, so
     * it must still point at the same device when the result arrives.
     */
    private int positionSelect;
    /**
     * Trigger conditions kept so far, at most one per device id once onActivityResult has
     * deduplicated them; returned to the caller on completion.
     */
    private ArrayList<PositionBean> triggerList;
    /**
     * Backing list of the adapter. It holds the server devices merged with deviceStateList, with
     * one entry per device id after the merge.
     */
    private ArrayList<DeviceBean> totalList;
    /**
     * Devices whose condition state has been set. It is seeded from the caller and holds at most
     * one bean per id after each result.
     */
    private ArrayList<DeviceBean> deviceStateList;
    private WaitingDialog waitingDialog;
    /**
     * Row bean captured on tap; its id, not the returned bean's, is used for the control lookup in
     * onActivityResult.
     */
    private DeviceBean deviceBeanSelect;
    private LinkageSetConditionAdapter adapter;
    /**
     * Ids of devices reset by long press, returned under the key "deviceId". An id is added once
     * per matching trigger entry, so resetting the same device twice adds it twice.
     */
    private ArrayList<String> mIds = new ArrayList<>();

    private static final int REQUEST_EXECUTE_ACTION = 1;
    String long_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_set_condition);
        initNavigation();
        initView();
        initData();
    }

    private void initNavigation() {
        rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.linkage_condition);
        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        // Completion hands back the live lists, including edits made since launch; backing out
        // through llBack finishes without setting a result.
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_TRIGGER_LIST, triggerList);
                intent.putExtra(Constants.EXTRA_DEVICE_STATE_LIST, deviceStateList);
                intent.putExtra("deviceId", mIds);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {
        Intent intent = getIntent();
        // Previously chosen conditions arrive through these extras when an existing linkage is
        // being edited.
        triggerList = (ArrayList<PositionBean>) intent.getSerializableExtra("triggerList_condition");
        deviceStateList = (ArrayList<DeviceBean>) intent.getSerializableExtra("deviceList_condition");
        long_delete = intent.getStringExtra("long_delete");

        // The fallback only runs when both extras are missing. Callers must pass both lists or
        // neither, because a single missing list stays null and later loops over it.
        if (triggerList == null && deviceStateList == null) {
            Log.e("will", "LinkageSetConditionActivity list null");
            triggerList = new ArrayList<PositionBean>();
            deviceStateList = new ArrayList<>();
        }

        waitingDialog = WaitingDialog.getInstance(this);
        listView = (ListView) findViewById(R.id.lv_linkageSetCondition);
        // The tapped index and bean are stored in fields before launching the action screen, since
        // the result arrives later in onActivityResult and needs both.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                positionSelect = position;
                deviceBeanSelect = (DeviceBean) adapterView.getItemAtPosition(position);
                toExecuteAction(deviceBeanSelect.getDeviceType(), deviceBeanSelect);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                DeviceBean deviceBean = (DeviceBean) adapterView.getItemAtPosition(position);
                showDeleteDialog(deviceBean);
                return true;
            }

        });
    }

    private void showDeleteDialog(final DeviceBean deviceBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage("确定要重置该设备吗？");
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //把触发列表上的状态重置为空
                for (int j = 0; j < triggerList.size(); j++) {
                    PositionBean positionBean = triggerList.get(j);
                    if (deviceBean.getDeviceId().equals(positionBean.getDeviceId())) {
                        deviceBean.setDeviceState("");
                        mIds.add(deviceBean.getDeviceId());
                        adapter.notifyDataSetChanged();
                        Toast.makeText(LinkageSetConditionActivity.this, "重置成功！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void initData() {
        totalList = new ArrayList<>();
        // The adapter is given the same totalList instance, so later in-place additions and
        // removals only need notifyDataSetChanged rather than a new adapter.
        adapter = new LinkageSetConditionAdapter(this, totalList);
        listView.setAdapter(adapter);

        pullDeviceData();
    }

    /**
     * Device types in the listed cases all open the same action screen with the bean attached; any
     * other type leaves intent null and only shows a toast.
     */
    private void toExecuteAction(int deviceType, DeviceBean deviceBean) {
        Intent intent = null;
        switch (deviceType) {
            case 1:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 7:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 8:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 9:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 10:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 11:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 12:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 20:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 22:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 23:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 24:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 25:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 33:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 34:
                intent = new Intent(LinkageSetConditionActivity.this, ExecuteActionActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivityForResult(intent, REQUEST_EXECUTE_ACTION);
        } else {
            Toast.makeText(this, "该设备暂不支持联动模式", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other request codes, or a cancelled action screen, are ignored, leaving all
        // lists untouched.
        if (requestCode == REQUEST_EXECUTE_ACTION && resultCode == RESULT_OK) {
            String actionId = data.getStringExtra(Constants.EXTRA_ACTION_ID);
            String value = data.getStringExtra(Constants.EXTRA_VALUE);
            String deviceState = data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            String rule = data.getStringExtra(Constants.EXTRA_RULE);
            DeviceBean deviceBean = (DeviceBean) data.getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
            //条件 设备状态列表
            deviceBean.setDeviceState(deviceState);
            // Iterating backwards lets remove(k) run without skipping the element that shifts into
            // slot k. Every older bean with this id is dropped before the new one is appended, so
            // the list keeps one bean per device.
            for (int k = deviceStateList.size() - 1; k >= 0; k--) {
                if (deviceBean.getDeviceId().equals(deviceStateList.get(k).getDeviceId())) {
                    deviceStateList.remove(k);
                }
            }
            deviceStateList.add(deviceBean);

            CtrlSQLiteHelp ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
            // Looks up the stored control row for this device and action. If none is found,
            // deviceStateList has already been updated, but no trigger is added and the visible
            // row keeps its old state.
            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBeanSelect.getDeviceId(), "action_id", actionId);
            if (ctrlBean != null) {
                Log.e("will", "linkage set condition ctrlBean :" + ctrlBean.toString());
                PositionBean positionBean = new PositionBean();
                positionBean.setCtrlId(ctrlBean.getId());
                positionBean.setDeviceId(ctrlBean.getDevice_id());
                positionBean.setValue(value);
                positionBean.setRule(rule);
                triggerList.add(positionBean);

                //去除重复的数据
                for (int i = 0; i < triggerList.size() - 1; i++) {
                    for (int j = i + 1; j < triggerList.size(); j++) {
                        if (triggerList.get(i).getDeviceId().equals(triggerList.get(j).getDeviceId())) {
                            triggerList.remove(i);
                            j = i;
                        }
                    }
                }

                // positionSelect indexes totalList directly, which relies on the list not changing
                // between the tap and this result.
                totalList.get(positionSelect).setDeviceState(deviceState);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void pullDeviceData() {
        // The request body is sent as JSON, because setUseJsonStreamer is set, and carries the
        // session credentials held in Constants. condition=1 selects the devices usable as linkage
        // conditions, and start and pageCount are both sent as zero.
        String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("condition", 1);
        params.put("start", 0);
        params.put("pageCount", 0);

        Log.e("will", "deviceManager params" + params.toString());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The dialog is closed first so that it goes away even if parsing throws.
                waitingDialog.cancel();
                int code, result;
                ArrayList<DeviceBean> list = new ArrayList<>();
                try {
                    JSONObject response = new JSONObject(new String(bytes));
                    Log.e("will", "linkage set condition" + response.toString());
                    code = response.optInt("code");
                    result = response.optInt("result");

                    // Devices are only parsed when code is 200 and result is 2003. Result 1004
                    // shows a toast asking the user to log in again, and any other combination
                    // leaves the list unchanged.
                    if (code == 200) {
                        if (result == 2003) {
                            // getJSONArray throws if "info" is missing, which jumps to the catch
                            // block; the optX calls below instead fall back to defaults for absent
                            // fields.
                            JSONArray jsonArray = response.getJSONArray("info");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject deviceObject = jsonArray.getJSONObject(j);
                                DeviceBean deviceBean = new DeviceBean();
                                deviceBean.setValue(deviceObject.optString("value"));
                                deviceBean.setActionId(deviceObject.optString("actionid"));
                                deviceBean.setDeviceType(deviceObject.optInt("devicetype"));
                                deviceBean.setLocation(deviceObject.optString("location"));
                                deviceBean.setName(deviceObject.optString("name"));
                                deviceBean.setDeviceId(deviceObject.optString("deviceid"));
                                list.add(deviceBean);
                            }
                            totalList.addAll(list);

                            // Caller-supplied beans are appended after the server ones, so in the
                            // dedup below, which keeps the last match per id, the beans carrying
                            // an already chosen state replace the plain server copies.
                            totalList.addAll(deviceStateList);
                            //去除重复的数据
                            for (int p = 0; p < totalList.size() - 1; p++) {
                                for (int j = p + 1; j < totalList.size(); j++) {
                                    if (totalList.get(p).getDeviceId().equals(totalList.get(j).getDeviceId())) {
                                        totalList.remove(p);
                                        j = p;
                                    }
                                }
                            }

                        }else if (result == 1004) {
                            Toast.makeText(LinkageSetConditionActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                        }


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The adapter is always refreshed, even after a JSON error or an unexpected
                    // result, so the list shows whatever totalList now holds.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On network failure only the dialog is closed; the list stays empty and no retry
                // or message follows.
                waitingDialog.cancel();
            }
        });
    }
}
