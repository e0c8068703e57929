/*
 * Builds a scene from the gateway's devices. The device list is fetched from the server into a
 * drag-sortable list whose header row shows the scene name from the intent. Tapping a device opens
 * RobotExecuteActivity to pick its action, and each returned choice is stored in listPositions and
 * shown as that row's state. Tapping complete sends listPositions as scene JSON over SIP and opens
 * RobotControlActivity. The list-view header sits at position 0, so list-view positions are one
 * higher than indexes into totalList.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.AddRobotAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.PositionBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.widget.SwitchCheckBox;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRobotActivity extends Activity {

    /**
     * Request code for the action picker; onActivityResult only acts on results carrying this code
     * together with RESULT_OK.
     */
    private static final int REQUEST_EXECUTE_ACTION = 1;
    /**
     * Chosen actions in the order they were picked. Dragging rows never reorders this list, so the
     * first and last control ids sent in sendRobotData come from pick order, not display order.
     */
    private ArrayList<PositionBean> listPositions;
    private AddRobotAdapter adapter;
    /**
     * Backing list shared with the adapter: fetched devices are appended here and drops reorder it
     * in place.
     */
    private ArrayList<DeviceBean> totalList;
    private String robotName;
    /**
     * List-view position of the last tapped row, header included; onActivityResult subtracts 1 to
     * index totalList.
     */
    private int positionSelect;
    private DragSortListView listView;

    private ImageView ivBack;
    private TextView tvTitle, tvComplete, tvName;
    private SwitchCheckBox cbSort;
    private WaitingDialog waitingDialog;
    private DragSortController mController;

    /**
     * listPositions is created here rather than in onCreate, so the delete dialog and
     * sendRobotData can read it before any action has been picked.
     */
    public AddRobotActivity() {
        super();
        listPositions = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_robot);
        // robotName must be read before initView, because initHeaderView puts it in the header.
        // initView must run before initData, which sets the adapter on the list view that initView
        // creates.
        robotName = getIntent().getStringExtra(Constants.EXTRA_ROBOT_NAME);
        initNavigation();
        initView();
        initData();
    }

    private void initNavigation() {
        ivBack = (ImageView) findViewById(R.id.iv_back_menuText);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText("添加场景设备");
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRobotData();
            }
        });
    }

    private void initView(){
        waitingDialog = WaitingDialog.getInstance(this);
        listView = (DragSortListView) findViewById(R.id.listView_addRobot);
        mController = buildController(listView);
        listView.setFloatViewManager(mController);
        listView.setOnTouchListener(mController);
        // Together with buildController, a drag starts as soon as the drag handle of a row is
        // touched.
        listView.setDragEnabled(true);
        listView.setDropListener(onDrop);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header, so position 3 yields totalList
                // element 2.
                if(position != 0){//排除头部点击
                    positionSelect = position;
                    DeviceBean bean = (DeviceBean) parent.getItemAtPosition(position);
                    toExecuteAction(bean.getDeviceType(), bean);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0){//排除头部点击
                    DeviceBean deviceBean = (DeviceBean) parent.getItemAtPosition(position);
                    showDeleteDialog(deviceBean);
                }
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                return true;
            }
        });

        View headerView = getLayoutInflater().inflate(R.layout.activity_add_robot_header, null);
        // The header is added before initData calls setAdapter, which older ListView versions
        // require.
        listView.addHeaderView(headerView);
        initHeaderView(headerView);
    }

    /**
     * On confirm, the device's shown state is cleared and its entries in listPositions are
     * removed, so the device is no longer part of the scene that sendRobotData sends. A toast
     * appears for each removed entry.
     */
    private void showDeleteDialog(final DeviceBean deviceBean) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.tips);
        dialog.setMessage("确定要重置该设备吗？");
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for(int i= 0; i<listPositions.size(); i++){
                    PositionBean positionBean = listPositions.get(i);
                    if(deviceBean.getDeviceId().equals(positionBean.getDeviceId())){
                        deviceBean.setDeviceState("");
                        listPositions.remove(i);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(AddRobotActivity.this,"重置成功！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    private void initHeaderView(View view){
        tvName = (TextView) view.findViewById(R.id.tv_name_addRobotHeader);
        tvName.setText(robotName);
        cbSort = (SwitchCheckBox) view.findViewById(R.id.iv_sort_addRobotHeader);
        // Toggles the adapter's show flag; notifyDataSetChanged is needed to redraw the visible
        // rows with the new flag.
        cbSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    adapter.setShow(true);
                    adapter.notifyDataSetChanged();
                }else {
                    adapter.setShow(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initData() {
        totalList = new ArrayList<>();
        // The adapter keeps totalList itself, so later additions and reorders appear after
        // notifyDataSetChanged without building a new adapter.
        adapter = new AddRobotAdapter(totalList, this);
        listView.setAdapter(adapter);
        pullDeviceData();
    }

    private void sendRobotData() {
        if (listPositions != null && listPositions.size() > 0) {
            // Arguments: an empty first string, the scene name, all positions, the first entry's
            // control id, the entry count as text, and the last entry's control id. For example,
            // three picks with control ids 4, 7 and 9 give 4, "3" and 9.
            JSONObject object = JsonUtils.getInstance(this).createRobotJson("", robotName, listPositions, listPositions.get(0).getCtrlId(), listPositions.size() + "",listPositions.get(listPositions.size() - 1).getCtrlId());
            SipUtil.getSipUtilInstance().sendTextMessage(object);
            // The result is set for any caller waiting on this screen. RobotControlActivity is
            // then started and this screen finishes.
            setResult(RESULT_OK);
            Intent intent = new Intent(this,RobotControlActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(AddRobotActivity.this, "请选择场景动作", Toast.LENGTH_SHORT).show();
        }
    }

    private DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.iv_drag_itemAddRobot);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        return controller;
    }
    /**
     * Only drop does anything; drag and remove are left empty. drop takes the item at from out of
     * totalList and reinserts it at to. For example, from 0 to 2 turns [A, B, C] into [B, C, A].
     * Equal positions are ignored.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DragSortListener() {
        @Override
        public void drag(int from, int to) {

        }

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                DeviceBean item = (DeviceBean) adapter.getItem(from);
                totalList.remove(item);
                totalList.add(to, item);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void remove(int which) {

        }

    };


    /**
     * Posts the user id, access token and gateway id from Constants, with controll set to 1, and
     * fills totalList from the reply. The waiting dialog is shown on start and cancelled on both
     * success and failure.
     */
    private void pullDeviceData() {
        String url = Constants.HOST + Constants.DEVICE_LIST_BY_CONDITION;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Sends the parameters as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("controll",1);
        Log.e("AddRobotActivity","params" + params.toString());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                waitingDialog.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                waitingDialog.cancel();
                ArrayList<DeviceBean> listTemp = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    Log.e("AddRobotActivity","object" + jsonObject.toString());
                    int code = jsonObject.optInt("code");
                    int result = jsonObject.optInt("result");
                    // Devices are parsed only when code is 200 and result is 2003. Result 1004
                    // sets Constants.RESET, shows the login message and closes the screen. Any
                    // other reply adds nothing.
                    if (code == 200) {
                        if (result == 2003) {
                            JSONArray jsonArray = jsonObject.getJSONArray("info");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObjectTemp = jsonArray.getJSONObject(k);
                                DeviceBean deviceBean = new DeviceBean();
                                deviceBean.setValue(jsonObjectTemp.optString("value"));
                                deviceBean.setActionId(jsonObjectTemp.optString("actionid"));
                                deviceBean.setDeviceType(jsonObjectTemp.optInt("devicetype"));
                                deviceBean.setLocation(jsonObjectTemp.optString("location"));
                                deviceBean.setName(jsonObjectTemp.optString("name"));
                                deviceBean.setDeviceId(jsonObjectTemp.optString("deviceid"));
                                listTemp.add(deviceBean);
                            }
                            // Devices are appended, not replaced; initData starts totalList empty
                            // and calls this once.
                            totalList.addAll(listTemp);
                        } else if (result == 1004) {
                            Constants.RESET = 1;
                            Toast.makeText(AddRobotActivity.this, R.string.modify_login_update, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    } else {
                        Log.e("will", "device manager code != 200");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a JSON error, so the list always redraws.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                waitingDialog.cancel();
                Toast.makeText(AddRobotActivity.this, "网络连接超时，请重新尝试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each listed device type opens RobotExecuteActivity with the tapped bean. Any other type gets
     * a "not supported" toast and no screen, so supporting a new type means adding its case here.
     */
    private void toExecuteAction(int deviceType, DeviceBean deviceBean) {
        Intent intent = null;
        switch (deviceType) {
            case 1:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 2:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 5:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 6:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 7:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 14:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 15:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 16:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 19:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 21:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 24:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 25:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 27:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 31:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 32:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            case 33:
                intent = new Intent(this, RobotExecuteActivity.class);
                intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                break;
            default:
                break;
        }
        if (intent != null) {
            // The picker's choices come back through onActivityResult under
            // REQUEST_EXECUTE_ACTION.
            startActivityForResult(intent, REQUEST_EXECUTE_ACTION);
        } else {
            Toast.makeText(AddRobotActivity.this, "该设备暂不支持场景模式", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXECUTE_ACTION && resultCode == RESULT_OK) {
            data.getStringExtra(Constants.EXTRA_ACTION_ID);
            data.getStringExtra(Constants.EXTRA_VALUE);
            data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            // For each returned position, the control record is looked up by the selected device's
            // id and the position's action id. Positions with no matching record are skipped.
            // Matches get their control id and device id set, replace any earlier entries for that
            // device, and become the row's shown state.
            ArrayList<PositionBean> listPositionExecute = (ArrayList<PositionBean>) data.getSerializableExtra("listPositionExecute");
            for(int i=0; i<listPositionExecute.size();i++){
                PositionBean bean = listPositionExecute.get(i);
                // positionSelect - 1 turns the tapped list-view position into a totalList index,
                // because the header occupies position 0.
                CtrlBean ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(this), "device_id", totalList.get(positionSelect - 1).getDeviceId(), "action_id", bean.getActionId());
                if (ctrlBean != null) {
                    bean.setCtrlId(ctrlBean.getId());
                    bean.setDeviceId(ctrlBean.getDevice_id());
                    for(int j =0; j<listPositions.size(); j++){
                        PositionBean positionBean = listPositions.get(j);
                        if(ctrlBean.getDevice_id().equals(positionBean.getDeviceId())){
                            // Earlier choices for the same device are dropped, so only the latest
                            // pick for a device is sent.
                            listPositions.remove(j);
                        }
                    }
                    listPositions.add(bean);
                    totalList.get(positionSelect - 1).setDeviceState(bean.getDeviceState());
                    Log.e("will", "add robot:" + bean.toString());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
