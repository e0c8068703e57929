/*
 * Lets the user choose what each device should do when a linkage runs, then returns those choices
 * to the calling screen. It starts from the position and device-state lists passed in the intent
 * and posts a request to the server for the device list. The server's devices are merged with the
 * passed-in device states, one row per device id, and shown through the adapter. Tapping a
 * supported row opens ExecuteActionNewActivity; its result updates both lists. A long press clears
 * a row's state and records its id. The complete button sends positionList, deviceStateList and
 * mIds back with RESULT_OK.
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

public class LinkageExecuteActivity extends Activity {

    private RelativeLayout rlNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvMenu;


    private WaitingDialog waitingDialog;
    private ListView listView;
    private LinkageSetConditionAdapter adapter;
    /**
     * Execute entries returned to the caller, each holding a control id, device id and value.
     * onActivityResult keeps at most one entry per device id by keeping the latest one.
     */
    private ArrayList<PositionBean> positionList;
    /**
     * Devices that have a chosen state. Entries come from the intent and from each accepted action
     * result, and are merged into totalList when the server list arrives.
     */
    private ArrayList<DeviceBean> deviceStateList;
    /**
     * Backing list of the adapter. It is rebuilt from the server response plus deviceStateList, so
     * it stays empty until pullDeviceData succeeds.
     */
    private ArrayList<DeviceBean> totalList;
    /**
     * Index and bean of the last tapped row. They are saved in the instance state so
     * onActivityResult can still use them if the activity is recreated while
     * ExecuteActionNewActivity is open.
     */
    private int positionSelect;
    private DeviceBean deviceBeanSelect;
    private static final int REQUEST_EXECUTE_ACTION = 1;
    String long_delete;
    /**
     * Ids of devices reset by long press, returned under "deviceId". The same id can be added more
     * than once.
     */
    private ArrayList<String> mIds = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the selection before the views are built. initNavigation, initView and initData
        // do not overwrite these two fields.
        if (savedInstanceState != null) {
            positionSelect = savedInstanceState.getInt("positionSelect");
            deviceBeanSelect = (DeviceBean) savedInstanceState.getSerializable("deviceBeanSelect");
        }
        setContentView(R.layout.activity_linkage_execute);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("positionSelect", positionSelect);
        outState.putSerializable("deviceBeanSelect", deviceBeanSelect);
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
        tvTitle.setText(R.string.linkage_execute);

        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result holds the lists as they are now; any entry a long press cleared stays
                // in positionList, and its id is also listed in mIds.
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_POSITION_LIST, positionList);
                intent.putExtra(Constants.EXTRA_DEVICE_STATE_LIST, deviceStateList);
                intent.putExtra("deviceId", mIds);
                setResult(RESULT_OK, intent);
                LinkageExecuteActivity.this.finish();
            }
        });
    }


    private void initView() {
        Intent intent = getIntent();
        // The fallback below runs only when both extras are missing; if just one is missing, the
        // other list keeps whatever the intent supplied.
        positionList = (ArrayList<PositionBean>) intent.getSerializableExtra("positionList_execute");
        deviceStateList = (ArrayList<DeviceBean>) intent.getSerializableExtra("deviceList_execute");
        long_delete = intent.getStringExtra("long_delete");
        if (positionList == null && deviceStateList == null) {
            Log.e("will", "LinkageExecuteActivity list null");
            positionList = new ArrayList<>();
            deviceStateList = new ArrayList<>();
        }
        waitingDialog = WaitingDialog.getInstance(this);
        listView = (ListView) this.findViewById(R.id.lv_linkageExecute);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                positionSelect = position;
                // The bean is the adapter's own list object, so later state changes on it show in
                // the row after notifyDataSetChanged.
                deviceBeanSelect = (DeviceBean) parent.getItemAtPosition(position);
                toExecuteAction(deviceBeanSelect.getDeviceType(), deviceBeanSelect);

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final DeviceBean deviceBean = (DeviceBean) parent.getItemAtPosition(position);
                showDeleteDialog(deviceBean);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    private void showDeleteDialog(final DeviceBean deviceBean) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.tips);
        alertDialog.setMessage("确定要重置该设备吗？");
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A reset happens only if positionList holds an entry for this device id. With no
                // match, the dialog closes without a toast. The row's state is set to an empty
                // string and its id is added to mIds once for each matching entry.
                for (int i = 0; i < positionList.size(); i++) {
                    PositionBean positionBean = positionList.get(i);
                    if (deviceBean.getDeviceId().equals(positionBean.getDeviceId())) {
                        deviceBean.setDeviceState("");
                        mIds.add(deviceBean.getDeviceId());//将设备的ID添加至列表

                        adapter.notifyDataSetChanged();
                        Toast.makeText(LinkageExecuteActivity.this, "重置成功！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();

    }

    private void initData() {
        // The adapter is bound to an empty list first, and pullDeviceData fills the same list
        // instance later. Replacing totalList would detach it from the adapter.
        totalList = new ArrayList<>();
        adapter = new LinkageSetConditionAdapter(this, totalList);
        listView.setAdapter(adapter);

        pullDeviceData();
    }

    private void toExecuteAction(int deviceType, DeviceBean deviceBean) {
        Intent intent = null;
        // Each listed device type opens the same action screen with the bean. Any other type
        // leaves intent null, which leads to the unsupported toast below.
        switch (deviceType) {
            case 1:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 2:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 5:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 6:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 7:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 14:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 15:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 16:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 19:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 21:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 24:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 25:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 27:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 31:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 32:
                intent = new Intent(this, ExecuteActionNewActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 33:
                intent = new Intent(this, ExecuteActionNewActivity.class);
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
        // The result is applied only to this request code and only when the action screen returned
        // RESULT_OK.
        if (requestCode == REQUEST_EXECUTE_ACTION && resultCode == RESULT_OK) {
            String actionId = data.getStringExtra(Constants.EXTRA_ACTION_ID);
            String value = data.getStringExtra(Constants.EXTRA_VALUE);
            String deviceState = data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            DeviceBean deviceBean = (DeviceBean) data.getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
            // The returned bean gets the chosen state and is appended to deviceStateList. No
            // duplicate check runs here, so the next merge into totalList handles repeated
            // devices.
            deviceBean.setDeviceState(deviceState);
            deviceStateList.add(deviceBean);

            CtrlSQLiteHelp ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
            // Looks up the local control row by the tapped device's id and the returned action id.
            // If no row matches, positionList, totalList and the adapter stay unchanged.
            CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBeanSelect.getDeviceId(), "action_id", actionId);
            if (ctrlBean != null) {
                Log.e("will", "linkage execute ctrlBean:" + ctrlBean.toString());
                PositionBean positionBean = new PositionBean();
                positionBean.setCtrlId(ctrlBean.getId());
                positionBean.setDeviceId(ctrlBean.getDevice_id());
                positionBean.setValue(value);
                positionList.add(positionBean);
                // 同一设备只保留最后添加的一项
                for (int i = 0; i < positionList.size() - 1; i++) {
                    // The matching rule keeps the later duplicate. When entries i and j match, j
                    // is reset to i and entry i is removed; the loop's j++ then continues from i+1
                    // against the shifted list. Example: device ids [A,B,A]. At i=0, j=2 matches,
                    // A at 0 is removed, giving [B,A]. The loop then ends, so the newly added A
                    // wins.
                    for (int j = i + 1; j < positionList.size(); j++) {
                        if ((positionList.get(i).getDeviceId()).equals(positionList.get(j).getDeviceId())) {
                            j = i;
                            positionList.remove(i);
                        }
                    }

                }
                // After recreation, totalList is empty until the asynchronous device request
                // finishes. This bounds check skips the row update in that case instead of
                // indexing past the end.
                if (positionSelect < totalList.size()) {
                    totalList.get(positionSelect).setDeviceState(deviceState);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    //拉取设备状态数据,添加电器列表至联动执行
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // The JSON streamer sends the parameters as a JSON body. A start of 0 and a pageCount of 0
        // are passed as they are.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("controll", 1);
        params.put("start", 0);//开始页数
        params.put("pageCount", 0);
        Log.e("will", "deviceManager params" + params.toString());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The callbacks run on the thread that made the request, so the dialog and adapter
                // can be touched here directly.
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Rows are added only when code is 200 and result is 2003. Result 1004 shows the
                // login message, and any other result leaves the list unchanged.
                waitingDialog.cancel();
                ArrayList<DeviceBean> list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    System.out.println(jsonObject.toString());
                    int code = jsonObject.optInt("code");
                    int result = jsonObject.optInt("result");
                    if (code == 200) {
                        switch (result) {
                            case 2003:
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonInfo = jsonArray.getJSONObject(i);
                                    DeviceBean deviceBean = new DeviceBean();
                                    deviceBean.setValue(jsonInfo.optString("value"));
                                    deviceBean.setActionId(jsonInfo.optString("actionid"));
                                    // optInt and optString fall back to 0 or an empty string when
                                    // a field is missing. A missing devicetype therefore goes to
                                    // the default case in toExecuteAction.
                                    deviceBean.setDeviceType(jsonInfo.optInt("devicetype"));
                                    deviceBean.setLocation(jsonInfo.optString("location"));
                                    deviceBean.setName(jsonInfo.optString("name"));
                                    deviceBean.setDeviceId(jsonInfo.optString("deviceid"));
                                    list.add(deviceBean);
                                }
                                totalList.addAll(list);
                                // Server devices go first and passed-in states after them. Because
                                // the dedup keeps the later entry, a device that already has a
                                // chosen state shows that bean instead of the server's plain one.
                                // Example: server [A,B] plus state [A'] becomes [B,A'].
                                totalList.addAll(deviceStateList);
                                // 同一设备只保留最后添加的一项
                                for (int i = 0; i < totalList.size() - 1; i++) {
                                    for (int j = i + 1; j < totalList.size(); j++) {
                                        if ((totalList.get(i).getDeviceId()).equals(totalList.get(j).getDeviceId())) {
                                            j = i;
                                            totalList.remove(i);
                                        }

                                    }

                                }


                                break;
                            case 1004:
                                Toast.makeText(LinkageExecuteActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                                break;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after the parse succeeds and also after a JSONException, so whatever
                    // reached totalList before the error is shown.
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the dialog is only dismissed. totalList stays empty and nothing is
                // retried.
                waitingDialog.cancel();
            }
        });
    }
}
