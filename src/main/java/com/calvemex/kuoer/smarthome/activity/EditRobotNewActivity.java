/*
 * Lets the user edit a saved scene: it loads every device for the scene's id from the server,
 * lists them with a readable state, lets the user pick an action per device in a child activity,
 * and sends the edited scene as JSON over SIP. totalList holds the rows shown by the adapter,
 * positionList holds the chosen control entries that get sent, and positionSelect links a clicked
 * row to the result that comes back. onCreate must read the scene bean first, then build the
 * views, then call initData, which sets the adapter and starts the asynchronous download that
 * fills both lists.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.EditRobotNewAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.EditRobotBean;
import com.calvemex.kuoer.smarthome.bean.PositionBean;
import com.calvemex.kuoer.smarthome.bean.RobotControlBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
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
 * 描述:编辑机器人
 */
public class EditRobotNewActivity extends Activity {
    /**
     * Request code passed to startActivityForResult; onActivityResult only handles results that
     * carry this code.
     */
    private static final int REQUEST_EXECUTE_ACTION = 1;

    private RelativeLayout rlNavigation;
    private ImageView ivBack;
    private TextView tvTitle, tvMenu;
    private WaitingDialog waitingDialog;

    private EditRobotNewAdapter adapter;
    /**
     * Rows shown in the list, one per element of the server's info array, in server order;
     * positionSelect and long-click positions index into it.
     */
    private ArrayList<DeviceBean> totalList;
    private ListView listView;
    private EditText etName;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    /**
     * Control entries chosen for the scene, normally one per device; the save handler sends all of
     * them and takes the start ctrl id from the first, the count from the size and the end ctrl id
     * from the last.
     */
    private ArrayList<PositionBean> positionList;
/**
 * Scene passed in through the intent extra; it supplies the robot id for the request and the save
 * JSON, and the initial name.
 */
private RobotControlBean robotControlBean;
    /**
     * Row index of the last short-clicked device; set before the child activity starts and read
     * when its result returns.
     */
    private int positionSelect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_robot);
        // Read before initNavigation and initView because initView reads the scene name and the
        // save handler reads its id.
        robotControlBean = (RobotControlBean) getIntent().getSerializableExtra(Constants.EXTRA_ROBOT_BEAN);
        initNavigation();
        initView();
        // initData runs after initView because it attaches the adapter to listView, which initView
        // looks up.
        initData();
    }

    private void initNavigation() {
        rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        ivBack = (ImageView) findViewById(R.id.iv_back_menuText);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditRobotNewActivity.this.finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText("编辑场景");
        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one chosen control entry; otherwise a toast asks the user
                // to choose scene devices and nothing is sent.
                if (positionList != null && positionList.size() > 0) {
                    // The name check uses the untrimmed text, while the name sent is trimmed.
                    if (!etName.getText().toString().equals("")) {
                        // Builds the modify message from the robot id, trimmed name, every
                        // position, the first entry's ctrl id, the count as a string and the last
                        // entry's ctrl id. With entries whose ctrl ids are A, B and C, it sends A
                        // as first, "3" as count and C as last.
                        JSONObject jsonObject = JsonUtils.getInstance(EditRobotNewActivity.this).
                                modifyRobotJson(
                                        robotControlBean.getRobotId(),
                                        etName.getText().toString().trim(),
                                        positionList,
                                        positionList.get(0).getCtrlId(),
                                        positionList.size()+"",
                                        positionList.get(positionList.size() - 1).getCtrlId());
                        // The message is sent and the screen closes at once; no reply is awaited
                        // here, so no success or failure is shown to the user.
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                        finish();

                    } else {
                        Toast.makeText(EditRobotNewActivity.this, "请输入场景名称", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditRobotNewActivity.this, "请选择场景设备", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        // The waiting dialog is shown while pullData runs and cancelled in its callbacks.
        waitingDialog = WaitingDialog.getInstance(this);
        etName = (EditText) findViewById(R.id.et_name_editRobot);
        // Prefills the editor with the scene's current name so an unchanged save keeps it.
        etName.setText(robotControlBean.getRobotName());
        listView = (ListView) findViewById(R.id.lv_editRobot);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the child activity starts, because onActivityResult
                // gets no row information back and uses this field to find the device.
                positionSelect = position;
                DeviceBean deviceBean = (DeviceBean) parent.getItemAtPosition(position);
                // The device type decides whether an action screen opens at all; see
                // toExecuteAction.
                toExecuteAction(deviceBean.getDeviceType(), deviceBean);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press indexes totalList directly with the row position, whereas a short
                // click asks the parent for the item at that position.
                showDeleteDialog(totalList.get(position));
                return true;
            }
        });
    }

    /**
     * Asks for confirmation, then resets a device: its control entries leave the scene and its row
     * state text is cleared.
     */
    private void showDeleteDialog(final DeviceBean deviceBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage("确定要重置该设备吗？");
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes each positionList entry whose device id matches the row's device. If the
                // device has no entry, nothing changes and no toast appears.
                for (int i = 0; i < positionList.size(); i++) {
                    PositionBean bean = (PositionBean) positionList.get(i);
                    if (deviceBean.getDeviceId().equals(bean.getDeviceId())) {
                        // An empty state string replaces the shown action text for this row.
                        deviceBean.setDeviceState("");
                        positionList.remove(i);

                        // The adapter is notified after each removal so the cleared row redraws.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(EditRobotNewActivity.this, "重置成功！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; positionList and the row stay unchanged.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void initData() {
        // Both lists start empty on each creation; positionList only gains entries from pullData
        // or from a returned action.
        totalList = new ArrayList<>();
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        positionList = new ArrayList<>();
        // The adapter gets totalList; later code changes totalList and then calls
        // notifyDataSetChanged.
        adapter = new EditRobotNewAdapter(totalList, this);
        listView.setAdapter(adapter);
        pullData();
    }

    /**
     * Chooses the action screen for a device type. Each of the sixteen listed types (1, 2, 5, 6,
     * 7, 14, 15, 16, 19, 21, 24, 25, 27, 31, 32, 33) opens ExecuteActionNewActivity with the
     * device bean. The same types get a formatted state in pullData. Any other type leaves the
     * intent null.
     */
    private void toExecuteAction(int deviceType, DeviceBean deviceBean) {
        Intent intent = null;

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
        }
        // A null intent means the type matched no case, so the user is told the device does not
        // support scene mode.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_EXECUTE_ACTION);
        } else {
            Toast.makeText(this, "该设备暂不支持场景模式", Toast.LENGTH_SHORT).show();
        }
    }

    private void pullData() {
        // The dialog stays up until onSuccess's finally block or onFailure cancels it.
        waitingDialog.show();
        String url = Constants.HOST + Constants.APP_INFO_ROBOT;
        AsyncHttpClient syncHttpClient = new AsyncHttpClient();
        syncHttpClient.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // The parameters go out as a JSON body. Passing null as the elapsed field keeps the
        // library from adding its timing field to that body.
        params.setUseJsonStreamer(true);
        // User id, access token and gateway id come from static fields in Constants, so they must
        // be set before this screen opens.
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // The scene id limits the response to this scene's device list.
        params.put("robotid", robotControlBean.getRobotId());
        syncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // 解析返回JSON数据
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Logs the whole response under the devtag tag.
                    Log.e("devtag", "robot edit object:" + jsonObject.toString());
                    int result = jsonObject.optInt("result");
                    int code = jsonObject.optInt("code");
                    // Only code 200 together with result 2003 is parsed. Any other pair adds no
                    // rows, but the finally block still refreshes the list and closes the dialog.
                    if (code == 200 && result == 2003) {

                                ArrayList<EditRobotBean> editList = new ArrayList<>();
                                ArrayList<DeviceBean> deviceBeanList = new ArrayList<>();
                                JSONArray array = jsonObject.optJSONArray("info");
                                for (int i = 0; i < array.length(); i++) {
                                    EditRobotBean editRobotBean = new EditRobotBean();
                                    DeviceBean deviceBean = new DeviceBean();
                                    //解析设备控制列表信息
                                    JSONObject infoObject = array.getJSONObject(i);
                                    // The join flag decides how much of the element is read: 0
                                    // means the device is not in the scene, 1 means it is, and any
                                    // other value leaves the DeviceBean blank but still adds it as
                                    // a row.
                                    int join = infoObject.optInt("join");
                                    // Devices outside the scene get only type, name and id, so
                                    // their state text stays unset.
                                    if (join == 0) {
                                        deviceBean.setDeviceType(infoObject.optInt("devicetype"));
                                        deviceBean.setName(infoObject.optString("nickname"));
                                        deviceBean.setDeviceId(infoObject.optString("deviceid"));

                                        editRobotBean.setJoin(infoObject.optString("join"));
                                        editRobotBean.setNickname(infoObject.optString("nickname"));
                                        editRobotBean.setDeviceId(infoObject.optString("deviceid"));
                                        editRobotBean.setDeviceType(infoObject.optInt("devicetype"));
                                        editRobotBean.setDeviceStatus("未设置");
                                    } else if (join == 1) {
                                        // Devices already in the scene also carry a value and a
                                        // ctrl id, and their state first defaults to the "set"
                                        // marker, which the type switch below may replace.
                                        deviceBean.setDeviceType(infoObject.optInt("devicetype"));
                                        deviceBean.setName(infoObject.optString("nickname"));
                                        deviceBean.setDeviceId(infoObject.optString("deviceid"));
                                        deviceBean.setValue(infoObject.optString("value"));
                                        deviceBean.setCtrlId(infoObject.optString("ctrlid"));
                                        //已经设置了该设备
                                        deviceBean.setDeviceState("已设置");

                                        //根据ctrlid取出控制表中相应的动作id
                                        CtrlBean ctrlBean_action = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", deviceBean.getCtrlId());
                                        // The action id comes from the local control table row for
                                        // this ctrl id. When no row exists it becomes an empty
                                        // string, so the action-id comparisons below fall through
                                        // instead of meeting null.
                                        if (ctrlBean_action != null) {
                                            deviceBean.setActionId(ctrlBean_action.getAction_id());
                                        } else {
                                            deviceBean.setActionId("");
                                        }

                                        //在此处通过devicetype设置deviceState
                                        switch (deviceBean.getDeviceType()) {
                                            // Type 1 shows open for value "1" and closed for any
                                            // other value.
                                            case 1:
                                                if (deviceBean.getValue().equals("1")) {
                                                    deviceBean.setDeviceState("打开");
                                                } else {
                                                    deviceBean.setDeviceState("关闭");
                                                }
                                                break;
                                            // Types 2, 5, 6 and 7 show the raw value as a
                                            // percentage; for example, value "60" becomes "60%".
                                            case 2:
                                                deviceBean.setDeviceState(deviceBean.getValue() + "%");

                                                break;
                                            case 5:
                                                deviceBean.setDeviceState(deviceBean.getValue() + "%");

                                                break;
                                            case 6:
                                                deviceBean.setDeviceState(deviceBean.getValue() + "%");
                                                break;
                                            case 7:
                                                deviceBean.setDeviceState(deviceBean.getValue() + "%");
                                                break;

                                            case 14:
                                                if (deviceBean.getValue().equals("1")) {
                                                    deviceBean.setDeviceState("打开");
                                                } else {
                                                    deviceBean.setDeviceState("关闭");
                                                }
                                                break;
                                            // Type 15 picks the channel from the action id and on
                                            // or off from the value. For example, value "0" with
                                            // the second id gives "channel two off". If neither id
                                            // matches, such as an empty action id, the state keeps
                                            // the "set" marker given above.
                                            case 15:
                                                if (deviceBean.getValue().equals("1") && deviceBean.getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("一路打开");
                                                } else if (deviceBean.getValue().equals("0") && deviceBean.getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("一路关闭");
                                                } else if (deviceBean.getValue().equals("1") && deviceBean.getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("二路打开");
                                                } else if (deviceBean.getValue().equals("0") && deviceBean.getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("二路关闭");
                                                }
                                                break;
                                            // Type 16 works like type 15 with a third action id
                                            // for a third channel. Any unmatched pair again keeps
                                            // the "set" marker.
                                            case 16:
                                                if (deviceBean.getValue().equals("1") && deviceBean.getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("一路打开");
                                                } else if (deviceBean.getValue().equals("0") && deviceBean.getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("一路关闭");
                                                } else if (deviceBean.getValue().equals("1") && deviceBean.getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("二路打开");
                                                } else if (deviceBean.getValue().equals("0") && deviceBean.getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("二路关闭");
                                                } else if (deviceBean.getValue().equals("1") && deviceBean.getActionId().equals("59c6fb42-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("三路打开");
                                                } else if (deviceBean.getValue().equals("0") && deviceBean.getActionId().equals("59c6fb42-2b81-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("三路关闭");
                                                }
                                                break;
                                            // Type 19 maps "1" to turn right and "0" to turn left;
                                            // any other value, including empty, shows pause.
                                            case 19:
                                                if (deviceBean.getValue().equals("1")) {
                                                    deviceBean.setDeviceState("右转");
                                                } else if (deviceBean.getValue().equals("0")) {
                                                    deviceBean.setDeviceState("左转");
                                                } else {
                                                    deviceBean.setDeviceState("暂停");
                                                }
                                                break;
                                            // Type 21 maps "255" to power on, "0" to power off and
                                            // "1" to play; anything else shows pause.
                                            case 21:
                                                if (deviceBean.getValue().equals("255")) {
                                                    deviceBean.setDeviceState("开机");
                                                } else if (deviceBean.getValue().equals("0")) {
                                                    deviceBean.setDeviceState("关机");
                                                } else if (deviceBean.getValue().equals("1")) {
                                                    deviceBean.setDeviceState("播放");
                                                } else {
                                                    deviceBean.setDeviceState("暂停");
                                                }
                                                break;
                                            // Type 24 is checked in order. Values 1, 2 and 0 mean
                                            // a mode or a fan speed depending on which action id
                                            // matched, and 3 and 4 mean auto and fan regardless of
                                            // action. Anything else is treated as a temperature,
                                            // so "26" becomes "26℃", and "1" with an unmatched
                                            // action id becomes "1℃".
                                            case 24:
                                                if (deviceBean.getValue().equals("1") && deviceBean.getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("加热");
                                                } else if (deviceBean.getValue().equals("2") && deviceBean.getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("制冷");
                                                } else if (deviceBean.getValue().equals("1") && deviceBean.getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("中速");
                                                } else if (deviceBean.getValue().equals("2") && deviceBean.getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("高速");
                                                } else if (deviceBean.getValue().equals("3")) {
                                                    deviceBean.setDeviceState("自动");
                                                } else if (deviceBean.getValue().equals("4")) {
                                                    deviceBean.setDeviceState("风扇");
                                                } else if (deviceBean.getValue().equals("0") && deviceBean.getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("低速");
                                                } else if (deviceBean.getValue().equals("0") && deviceBean.getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("关机");
                                                } else {
                                                    deviceBean.setDeviceState(deviceBean.getValue() + "℃");
                                                }
                                                break;
                                            // Type 25 maps "1" to heating and "3" to auto; every
                                            // other value is shown as a temperature, for example
                                            // "22℃".
                                            case 25:
                                                if (deviceBean.getValue().equals("1")) {
                                                    deviceBean.setDeviceState("加热");
                                                } else if (deviceBean.getValue().equals("3")) {
                                                    deviceBean.setDeviceState("自动");
                                                } else {
                                                    deviceBean.setDeviceState(deviceBean.getValue() + "℃");
                                                }
                                                break;
                                            // Type 27 splits value "6" by action id into purify or
                                            // strong. Unlisted values, and "6" with any other
                                            // action id, are shown as a temperature, for example
                                            // "6℃".
                                            case 27:
                                                if (deviceBean.getValue().equals("1")) {
                                                    deviceBean.setDeviceState("打开");
                                                }
                                                else if (deviceBean.getValue().equals("0")) {
                                                    deviceBean.setDeviceState("关闭");
                                                }
                                                else if (deviceBean.getValue().equals("4")) {
                                                    deviceBean.setDeviceState("静音");
                                                }
                                                else if (deviceBean.getValue().equals("5")) {
                                                    deviceBean.setDeviceState("标准");
                                                }
                                                else if (deviceBean.getValue().equals("6") && deviceBean.getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("净化");
                                                }
                                                else if (deviceBean.getValue().equals("6") && deviceBean.getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                                                    deviceBean.setDeviceState("强力");
                                                }
                                                else if (deviceBean.getValue().equals("7")) {
                                                    deviceBean.setDeviceState("新风");
                                                } else {
                                                    deviceBean.setDeviceState(deviceBean.getValue() + "℃");
                                                }
                                                break;
                                            // Type 31 shows alarm only for value "1"; every other
                                            // value shows safe.
                                            case 31:
                                                if (deviceBean.getValue().equals("1")) {
                                                    deviceBean.setDeviceState("报警");
                                                } else {
                                                    deviceBean.setDeviceState("安全");
                                                }
                                                break;
                                            // Types 32 and 33 show open for "1" and closed
                                            // otherwise, like type 1.
                                            case 32:
                                                if (deviceBean.getValue().equals("1")) {
                                                    deviceBean.setDeviceState("打开");
                                                } else {
                                                    deviceBean.setDeviceState("关闭");
                                                }
                                                break;
                                            case 33:
                                                if (deviceBean.getValue().equals("1")) {
                                                    deviceBean.setDeviceState("打开");
                                                } else {
                                                    deviceBean.setDeviceState("关闭");
                                                }
                                                break;
                                        }

                                        //以上是转换状态，此处存入数据
                                        editRobotBean.setDeviceStatus("已设置");
                                        // The editRobotBean copies the element's raw fields,
                                        // including its position and enable flags.
                                        editRobotBean.setEnable(infoObject.optString("enable"));
                                        editRobotBean.setPosition(infoObject.optString("position"));
                                        editRobotBean.setValue(infoObject.optString("value"));
                                        editRobotBean.setCtrlId(infoObject.optString("ctrlid"));
                                        editRobotBean.setRobotId(infoObject.optString("robotid"));
                                        editRobotBean.setNickname(infoObject.optString("nickname"));
                                        editRobotBean.setJoin(infoObject.optString("join"));
                                        editRobotBean.setDeviceId(infoObject.optString("deviceid"));
                                        editRobotBean.setDeviceType(infoObject.optInt("devicetype"));
                                        //查询数据库，若存在数据，放入列表
                                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", editRobotBean.getCtrlId());
                                        if (ctrlBean != null) {
                                            Log.e("devtag", "edit robot ctrl bean" + ctrlBean.toString());

                                            PositionBean positionBean = new PositionBean();
                                            positionBean.setCtrlId(editRobotBean.getCtrlId());
                                            // Concatenation stores the value as a string. The
                                            // entry's device id comes from the local table row,
                                            // not from the JSON.
                                            positionBean.setValue(editRobotBean.getValue() + "");
                                            positionBean.setDeviceId(ctrlBean.getDevice_id());
                                            positionList.add(positionBean);
                                        }
                                    }
                                    // Every element becomes a row whatever its join value, so row
                                    // positions match indexes in the server array.
                                    deviceBeanList.add(deviceBean);
                                    editList.add(editRobotBean);
                                }
                                //刷新设备列表
                                totalList.addAll(deviceBeanList);
                    }

                } catch (JSONException e) {
                    // The rows are added to totalList only after the whole loop, so a parse error
                    // adds no rows. Entries already added to positionList for earlier elements
                    // stay.
                    e.printStackTrace();
                } finally {
                    // Runs after both a parse and a parse error, so the list redraws and the
                    // dialog closes in either case.
                    adapter.notifyDataSetChanged();
                    waitingDialog.cancel();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failure closes the dialog and shows a timeout toast; the list
                // stays empty and no retry is made.
                waitingDialog.cancel();
                Toast.makeText(EditRobotNewActivity.this, "网络连接超时，请重新尝试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the action screen is used; a cancelled or back-pressed
        // screen changes nothing.
        if (requestCode == REQUEST_EXECUTE_ACTION && resultCode == Activity.RESULT_OK) {

            // The action screen returns the chosen action id, the value to store and a ready-made
            // state text for the row.
            String actionId = data.getStringExtra(Constants.EXTRA_ACTION_ID);
            String value = data.getStringExtra(Constants.EXTRA_VALUE);
            String deviceState = data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            //根据数据库适配器获取ctrlid,以此判断是否保存过该动作
            DBManager manager = DBManager.getDBManager();
            CtrlSQLiteHelp sqLiteHelp = new CtrlSQLiteHelp(this);
            // The control row is looked up by the selected device's id together with the chosen
            // action id. If no row exists, the result is dropped and neither the list nor
            // positionList changes.
            CtrlBean ctrlBean = manager.selectData(sqLiteHelp, "device_id", totalList.get(positionSelect).getDeviceId(), "action_id", actionId);
            if (ctrlBean != null) {
                PositionBean positionBean = new PositionBean();
                positionBean.setCtrlId(ctrlBean.getId());
                positionBean.setDeviceId(ctrlBean.getDevice_id());
                positionBean.setValue(value);
                // Entries for the same device are removed before the new one is added, so a device
                // should appear once. A re-chosen device moves to the end; for example, entries
                // for devices 1 and 2 become devices 2 and 1 after device 1 is changed, which
                // changes the first and last ctrl ids sent on save.
                for (int i = 0; i < positionList.size(); i++) {
                    PositionBean bean = (PositionBean) positionList.get(i);
                    if (ctrlBean.getDevice_id().equals(bean.getDeviceId())) {
                        positionList.remove(i);
                    }
                }
                positionList.add(positionBean);
                //刷新列表
                totalList.get(positionSelect).setDeviceState(deviceState);
                Log.e("devtag", "add robot:" + positionBean.toString());
                adapter.notifyDataSetChanged();
            }
        }
    }
}
