/*
 * Lets the user pick the action a single device should perform, then hands that choice back to the
 * activity that launched this screen. onCreate reads a DeviceBean from the launching Intent,
 * initNavigation wires the back and Complete buttons, and initView inflates one control panel
 * chosen by the device's numeric type. Each spinner or text-watcher callback overwrites the shared
 * fields actionID, value, deviceState and rule, then appends a PositionBean snapshot of them to
 * listPositionExecute. Complete returns those fields, the list and the device in a result Intent,
 * but only when actionID, value and deviceState are all non-empty.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.PositionBean;
import com.calvemex.kuoer.smarthome.widget.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*创建机器人——执行动作*/
public class RobotExecuteActivity extends Activity {
    /**
     * Views are looked up once in initNavigation and initView and kept for the activity's
     * lifetime; only llBack, tvTitle, tvComplete and llMain are used after lookup.
     */
    private RelativeLayout llNavigation; //导航栏
    private LinearLayout llBack; //返回
    private TextView tvTitle; //标题
    private TextView tvComplete; //完成
    private LinearLayout llMain; //主容器
    /**
     * Rule code ("1" or "2") of the most recent choice. Every callback that sets actionID, value
     * and deviceState also sets this, so it is non-null whenever Complete succeeds, even though
     * Complete does not check it.
     */
    private String rule;
    /**
     * Action identifier of the most recent choice. The same literal is shared by several device
     * types and controls, so it alone does not tell which device type produced it.
     */
    private String actionID;
    /**
     * Payload of the most recent choice, always kept as a String: "0"/"1" for two-state controls,
     * "0" to "100" in steps of 10 for percentage panels, or the raw text typed into a temperature
     * field.
     */
    private String value;
    /**
     * Readable label of the most recent choice, e.g. "关闭", "30%" or "26℃". It is one of the three
     * fields Complete requires to be non-empty.
     */
    private String deviceState;
    /**
     * History of every choice made on this screen. Default seeding and every callback append here,
     * and nothing in this class removes or merges entries. Example: a dimmer seeded at 0 and then
     * set to 30 and then 50 holds three entries, with values "0", "30" and "50" in that order.
     */
    private ArrayList<PositionBean> listPositionExecute=new ArrayList<>();
    /**
     * Device being configured. Its type selects the panel in initView, and the same object is
     * passed back under EXTRA_DEVICE_BEAN so the caller can tell which device the action targets.
     */
    private DeviceBean deviceBean; //通过intent传过来的设备对象

    /**
     * Entry point: reads the target device, then builds the title bar and the device-specific
     * panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before either init method runs, because both resolve their
        // views with findViewById on this layout.
        setContentView(R.layout.activity_execute_action);

        // Must run before initView, which switches on this bean's device type. The extra is
        // expected to hold a DeviceBean; the cast fails if it holds another Serializable type.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);

        // Order between the two init calls is free: initNavigation only reads the shared fields
        // when Complete is tapped, by which time initView has seeded or left them.
        initNavigation();

        initView();
    }

    /*布局初始化*/
    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        // Back calls finish() without setResult, so the caller receives Activity.RESULT_CANCELED
        // and no extras, and every choice made here is discarded.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        // The title is a fixed literal rather than a string resource, so it does not change with
        // the device type.
        tvTitle.setText("执行动作");
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        // Complete reads the shared fields at tap time, so it returns whatever the last callback
        // or default seeding wrote, not a merge of all controls on multi-control panels.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three must be non-null and non-empty. Device types that seed no default keep
                // them null until the user picks something, and a cleared temperature field sets
                // value to "", which also fails this test.
                if(!TextUtils.isEmpty(actionID)&&!TextUtils.isEmpty(value)&&!TextUtils.isEmpty(deviceState)){
                    Intent intent = new Intent();
                    // actionID, value and deviceState describe only the last choice; the full
                    // history travels separately in listPositionExecute.
                    intent.putExtra(Constants.EXTRA_ACTION_ID, actionID);
                    intent.putExtra(Constants.EXTRA_VALUE, value);
                    intent.putExtra(Constants.EXTRA_DEVICE_STATE, deviceState);
                    intent.putExtra(Constants.EXTRA_RULE,rule);
                    // This key is a plain literal, unlike the other keys taken from Constants, so
                    // the caller must read it with exactly the same string.
                    intent.putExtra("listPositionExecute",listPositionExecute);
                    // The device bean is returned as-is so the result carries both the chosen
                    // action and the device it targets.
                    intent.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                    // setResult must precede finish(), otherwise the caller would see
                    // RESULT_CANCELED.
                    setResult(RESULT_OK, intent); //将请求的结果封装好返回给调用方
                    finish();
                }
                else{
                    // Shown instead of returning when any required field is empty; the activity
                    // stays open so the user can make a choice and tap Complete again.
                    Toast.makeText(RobotExecuteActivity.this,"请选择执行条件",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /*布局view的初始化*/
    private void initView() {
        // All device panels are added into this one container; each case adds exactly one inflated
        // view.
        llMain = (LinearLayout) findViewById(R.id.ll_main_executeAction);
        // Picks the panel by device type. A type without a case adds no view and leaves the fields
        // null, so Complete can then only show the toast.
        switch (deviceBean.getDeviceType()) {

            case 1: { //智能插座

                // Inflated with a null parent, so the root's layout_* attributes are not applied
                // and addView below uses default layout params for LinearLayout.
                final View viewOutlet = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                NiceSpinner spinnerOutlet = (NiceSpinner) viewOutlet.findViewById(R.id.spinner_itemAction); //spinner
                final TextView tvStatusOutlet = (TextView) viewOutlet.findViewById(R.id.tv_state_itemAction); //动作执行状态

                // Index 0 is "关闭", matching the default seeded below, so the spinner's initial
                // item and the seeded fields agree.
                final List<String> dataOutlet = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerOutlet.attachDataSource(dataOutlet);
                // Each selection rewrites all four shared fields and appends one entry, so
                // reselecting the same option still adds a duplicate entry.
                spinnerOutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { //根据选中的item确定actionID和value
                        // Both options use the same action ID and differ only in value: "关闭" gives
                        // "0" and "打开" gives "1".
                        if(dataOutlet.get(position).equals("关闭")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="0";
                            deviceState="关闭";
                            rule="1";
                            tvStatusOutlet.setText("关闭");
                        }
                        else if(dataOutlet.get(position).equals("打开")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="1";
                            deviceState="打开";
                            tvStatusOutlet.setText("打开");
                            rule="1";
                        }
                        // Built from the fields just written, so the entry mirrors exactly what
                        // Complete would return at this moment.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        // Logs the chosen label at error level under the tag "will" on every
                        // selection.
                        Log.e("will","spinner:"+dataOutlet.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Seeds the off state so Complete succeeds even if the user never touches the
                // spinner.
                actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value="0";
                deviceState="关闭";
                rule="1";
                tvStatusOutlet.setText("关闭");
                // The seed also gets a list entry, so an untouched outlet still returns one
                // PositionBean with value "0".
                PositionBean positionBean=new PositionBean();
                positionBean.setActionId(actionID);
                positionBean.setRule(rule);
                positionBean.setDeviceState(deviceState);
                positionBean.setValue(value);
                listPositionExecute.add(positionBean);
                // The panel is attached only after its listener and defaults are in place.
                llMain.addView(viewOutlet);
                break;
            }

            case 2: {//智能调光

                // The dimmer reuses the curtain item layout, which supplies the same spinner and
                // status text ids as the outlet layout.
                final View viewDimmer = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerDimmer = (NiceSpinner) viewDimmer.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusDimmer = (TextView) viewDimmer.findViewById(R.id.tv_state_itemAction);

                final ArrayList<String> dataDimmer = new ArrayList<>();
                // Builds eleven labels: i takes 0, 10, 20 up to 100, and the loop stops once i
                // becomes 110.
                for (int i = 0; i <= 100; i = i + 10) {
                    dataDimmer.add(i + "");
                }
                spinnerDimmer.attachDataSource(dataDimmer);
                spinnerDimmer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The label is stored without a percent sign as value and with one as
                        // deviceState. Example: position 3 gives "30" and "30%".
                        deviceState=dataDimmer.get(position)+"%";
                        rule="1";
                        value=dataDimmer.get(position);
                        // Every percentage panel (types 2, 5, 6 and 7) uses this same action ID,
                        // so only value distinguishes the level.
                        actionID="8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusDimmer.setText(dataDimmer.get(position) + "%");
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataDimmer.get(position));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Seeds 0%, matching index 0 of the spinner, so Complete works without any
                // selection.
                deviceState="0%";
                rule="1";
                value="0";
                actionID="8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusDimmer.setText("0%");

                // The seed entry is added before any user selection, so it is always the first
                // element of the list for this device type.
                PositionBean positionBean_dimmer=new PositionBean();
                positionBean_dimmer.setActionId(actionID);
                positionBean_dimmer.setRule(rule);
                positionBean_dimmer.setDeviceState(deviceState);
                positionBean_dimmer.setValue(value);
                listPositionExecute.add(positionBean_dimmer);

                // Nothing else is added to llMain afterwards, so this panel is the screen's only
                // control.
                llMain.addView(viewDimmer);
                break;
            }

            case 5: {//窗帘控制器

                // Identical in behavior to the dimmer case: same layout, same 0–100 list, same
                // action ID and the same 0% default.
                final View viewSunshade = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerSunshade = (NiceSpinner) viewSunshade.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSunshade = (TextView) viewSunshade.findViewById(R.id.tv_state_itemAction);

                final ArrayList<String> dataSunshade = new ArrayList<>();
                // Same eleven steps as the dimmer: 0, 10, ..., 100.
                for (int i = 0; i <= 100; i = i + 10) {
                    dataSunshade.add(i + "");
                }
                spinnerSunshade.attachDataSource(dataSunshade);
                spinnerSunshade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Example: position 10 gives value "100" and deviceState "100%".
                        deviceState=dataSunshade.get(position)+"%";
                        rule="1";
                        value=dataSunshade.get(position);
                        actionID="8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusSunshade.setText(dataSunshade.get(position) + "%");
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataSunshade.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Seeds 0%, which is also index 0 of the spinner.
                deviceState="0%";
                rule="1";
                value="0";
                actionID="8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusSunshade.setText("0%");
                // Seed entry so an untouched panel still returns one list entry.
                PositionBean positionBean_Sunshade=new PositionBean();
                positionBean_Sunshade.setActionId(actionID);
                positionBean_Sunshade.setRule(rule);
                positionBean_Sunshade.setDeviceState(deviceState);
                positionBean_Sunshade.setValue(value);

                listPositionExecute.add(positionBean_Sunshade);
                llMain.addView(viewSunshade);
                break;
            }

            case 6: {//窗帘

                // Same percentage panel again, for the type the inline comment marks as 窗帘.
                final View viewCurtain = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerCurtain = (NiceSpinner) viewCurtain.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusCurtain = (TextView) viewCurtain.findViewById(R.id.tv_state_itemAction);

                final ArrayList<String> dataCurtain = new ArrayList<>();
                // Eleven entries, 0 to 100 in steps of 10.
                for (int i = 0; i <= 100; i = i + 10) {
                    dataCurtain.add(i + "");
                }
                spinnerCurtain.attachDataSource(dataCurtain);
                spinnerCurtain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position maps directly to a tenfold percentage: position p gives value
                        // p*10 as text.
                        deviceState=dataCurtain.get(position)+"%";
                        rule="1";
                        value=dataCurtain.get(position);
                        actionID="8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusCurtain.setText(dataCurtain.get(position) + "%");
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataCurtain.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Default 0% so the required fields are non-empty from the start.
                deviceState="0%";
                rule="1";
                value="0";
                actionID="8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusCurtain.setText("0%");

                // The seed entry precedes any entry added by the listener above.
                PositionBean positionBean_Curtain=new PositionBean();
                positionBean_Curtain.setActionId(actionID);
                positionBean_Curtain.setRule(rule);
                positionBean_Curtain.setDeviceState(deviceState);
                positionBean_Curtain.setValue(value);
                listPositionExecute.add(positionBean_Curtain);
                llMain.addView(viewCurtain);
                break;
            }

            case 7: {//立窗控制器

                // Fourth use of the percentage panel; only the local variable names differ from
                // the dimmer case.
                final View viewVertical = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerVertical = (NiceSpinner) viewVertical.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusVertical = (TextView) viewVertical.findViewById(R.id.tv_state_itemAction);

                final ArrayList<String> dataVertical = new ArrayList<>();
                // Eleven entries, 0 to 100 in steps of 10.
                for (int i = 0; i <= 100; i = i + 10) {
                    dataVertical.add(i + "");
                }
                spinnerVertical.attachDataSource(dataVertical);
                spinnerVertical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Unlike the other percentage cases, this listener does not log the
                        // selection.
                        deviceState=dataVertical.get(position)+"%";
                        rule="1";
                        value=dataVertical.get(position);
                        actionID="8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusVertical.setText(dataVertical.get(position) + "%");
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Seeds 0% so Complete works with no interaction.
                deviceState="0%";
                rule="1";
                value="0";
                actionID="8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusVertical.setText("0%");

                // Seed entry appended so the history starts with the default.
                PositionBean positionBean_Vertical=new PositionBean();
                positionBean_Vertical.setActionId(actionID);
                positionBean_Vertical.setRule(rule);
                positionBean_Vertical.setDeviceState(deviceState);
                positionBean_Vertical.setValue(value);

                listPositionExecute.add(positionBean_Vertical);
                llMain.addView(viewVertical);
                break;
            }

            case 14: {//单火开关

                // Reuses the outlet layout and the same off/on action ID and values as the outlet
                // case.
                final View viewSingleFire = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                NiceSpinner spinnerSingleFire = (NiceSpinner) viewSingleFire.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSingleFire = (TextView) viewSingleFire.findViewById(R.id.tv_state_itemAction);

                // Index 0 is "关闭", which matches the default seeded below.
                final List<String> dataSingleFire = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerSingleFire.attachDataSource(dataSingleFire);
                spinnerSingleFire.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Checks "打开" first; since the two labels differ, branch order does not
                        // change the result.
                        if(dataSingleFire.get(position).equals("打开")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="1";
                            deviceState="打开";
                            tvStatusSingleFire.setText("打开");
                            rule="1";
                        }
                        else if(dataSingleFire.get(position).equals("关闭")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="0";
                            deviceState="关闭";
                            tvStatusSingleFire.setText("关闭");
                            rule="1";
                        }
                        // Appended on every selection, including a repeat of the current one.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Seeds the off state with value "0" so the required fields are set before any
                // selection.
                actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value="0";
                deviceState="关闭";
                rule="1";
                tvStatusSingleFire.setText("关闭");
                // Seed entry so an untouched switch returns one list entry.
                PositionBean positionBean_SingleFire=new PositionBean();
                positionBean_SingleFire.setActionId(actionID);
                positionBean_SingleFire.setRule(rule);
                positionBean_SingleFire.setDeviceState(deviceState);
                positionBean_SingleFire.setValue(value);

                listPositionExecute.add(positionBean_SingleFire);
                llMain.addView(viewSingleFire);
                break;
            }

            case 15: {//二路开关

                // Two independent spinners, one per channel, share this activity's single set of
                // fields; whichever channel changed last is what Complete returns in the top-level
                // extras.
                final View viewRoadSwitch = getLayoutInflater().inflate(R.layout.item_action_road_switch, null);
                NiceSpinner spinnerRoadSwitchOne = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_one_RoadSwitch);
                final TextView tvStatusRoadSwitchOne = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_one);
                // Channel two's status text is looked up here because the second listener below
                // captures it.
                final TextView tvStatusRoadSwitchTwo = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_two);
                // Same two labels for each channel, with index 0 "关闭".
                final List<String> dataRoadSwitchOne = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerRoadSwitchOne.attachDataSource(dataRoadSwitchOne);
                spinnerRoadSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Channel one has its own action ID; value is "0" for off and "1" for on,
                        // and deviceState is prefixed "一路".
                        if(dataRoadSwitchOne.get(position).equals("关闭")){
                            actionID="026b01d5-2b81-11e6-920c-005056b543f6";
                            value="0";
                            deviceState="一路关闭";
                            tvStatusRoadSwitchOne.setText("一路关闭");
                            rule="1";
                        }
                        else if(dataRoadSwitchOne.get(position).equals("打开")){
                            actionID="026b01d5-2b81-11e6-920c-005056b543f6";
                            value="1";
                            tvStatusRoadSwitchOne.setText("一路打开");
                            deviceState="一路打开";
                            rule="1";
                        }
                        // Each channel's changes land in the same list, so the history interleaves
                        // both channels in the order they were changed.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataRoadSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // The second channel gets its own data list so each listener indexes only its own
                // spinner's items.
                NiceSpinner spinnerRoadSwitchTwo = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_two_RoadSwitch);
                final List<String> dataRoadSwitchTwo = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerRoadSwitchTwo.attachDataSource(dataRoadSwitchTwo);
                spinnerRoadSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Channel two uses a different action ID from channel one; deviceState is
                        // prefixed "二路".
                        if(dataRoadSwitchTwo.get(position).equals("关闭")){
                            actionID="3d524b6c-2b81-11e6-920c-005056b543f6";
                            value="0";
                            deviceState="二路关闭";
                            tvStatusRoadSwitchTwo.setText("二路关闭");
                            rule="1";
                        }
                        else if(dataRoadSwitchTwo.get(position).equals("打开")){
                            actionID="3d524b6c-2b81-11e6-920c-005056b543f6";
                            value="1";
                            deviceState="二路打开";
                            tvStatusRoadSwitchTwo.setText("二路打开");
                            rule="1";
                        }
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataRoadSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // No defaults are seeded here, so the fields stay null and Complete only shows the
                // toast until a spinner reports a selection.
                llMain.addView(viewRoadSwitch);
                break;
            }

            case 16: {//三路开关

                // Three channels, each with its own spinner, data list and status text, all
                // writing the same shared fields.
                final View viewThreeSwitch = getLayoutInflater().inflate(R.layout.item_action_three_switch, null);
                NiceSpinner spinnerThreeSwitchOne = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_one_ThreeSwitch);
                final TextView tvStatusThreeSwitchOne = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusThreeSwitchTwo = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusThreeSwitchThr = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_thr);

                // Index 0 is "关闭" for every channel.
                final List<String> dataThreeSwitchOne = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerThreeSwitchOne.attachDataSource(dataThreeSwitchOne);
                spinnerThreeSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Channel one reuses the action ID used for channel one in the two-channel
                        // case.
                        if(dataThreeSwitchOne.get(position).equals("关闭")){
                            actionID="026b01d5-2b81-11e6-920c-005056b543f6";
                            value="0";
                            deviceState="一路关闭";
                            tvStatusThreeSwitchOne.setText("一路关闭");
                            rule="1";
                        }
                        else if(dataThreeSwitchOne.get(position).equals("打开")){
                            actionID="026b01d5-2b81-11e6-920c-005056b543f6";
                            value="1";
                            deviceState="一路打开";
                            tvStatusThreeSwitchOne.setText("一路打开");
                            rule="1";
                        }
                        // Appends channel one's choice; the last channel changed decides the
                        // top-level result.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataThreeSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Channel two also shares its action ID with the two-channel case.
                NiceSpinner spinnerThreeSwitchTwo = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_two_ThreeSwitch);
                final List<String> dataThreeSwitchTwo = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerThreeSwitchTwo.attachDataSource(dataThreeSwitchTwo);
                spinnerThreeSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Off gives value "0" and on gives "1", with deviceState prefixed "二路".
                        if(dataThreeSwitchTwo.get(position).equals("关闭")){
                            actionID="3d524b6c-2b81-11e6-920c-005056b543f6";
                            value="0";
                            tvStatusThreeSwitchTwo.setText("二路关闭");
                            deviceState="二路关闭";
                            rule="1";
                        }
                        else if(dataThreeSwitchTwo.get(position).equals("打开")){
                            actionID="3d524b6c-2b81-11e6-920c-005056b543f6";
                            value="1";
                            tvStatusThreeSwitchTwo.setText("二路打开");
                            deviceState="二路打开";
                            rule="1";
                        }
                        // Appends channel two's choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataThreeSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Channel three has an action ID used by no other control here.
                NiceSpinner spinnerThreeSwitchThree = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_three_ThreeSwitch);
                final List<String> dataThreeSwitchThree = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerThreeSwitchThree.attachDataSource(dataThreeSwitchThree);
                spinnerThreeSwitchThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Off gives value "0" and on gives "1", with deviceState prefixed "三路".
                        if(dataThreeSwitchThree.get(position).equals("关闭")){
                            actionID="59c6fb42-2b81-11e6-920c-005056b543f6";
                            value="0";
                            tvStatusThreeSwitchThr.setText("三路关闭");
                            deviceState="三路关闭";
                            rule="1";
                        }
                        else if(dataThreeSwitchThree.get(position).equals("打开")){
                            actionID="59c6fb42-2b81-11e6-920c-005056b543f6";
                            value="1";
                            tvStatusThreeSwitchThr.setText("三路打开");
                            deviceState="三路打开";
                            rule="1";
                        }
                        // Appends channel three's choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataThreeSwitchThree.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // No defaults are seeded for this type, so Complete is refused until a channel
                // reports a selection.
                llMain.addView(viewThreeSwitch);
                break;
            }

            case 19: {//三档风量控制器

                // One spinner with three options; unlike the on/off cases, the action ID depends
                // on the chosen option.
                final View viewThreeControl = getLayoutInflater().inflate(R.layout.item_action_three_control, null);
                NiceSpinner spinnerThreeControl = (NiceSpinner) viewThreeControl.findViewById(R.id.spinner_threeControl);
                final TextView tvStatusThreeControl = (TextView) viewThreeControl.findViewById(R.id.tv_state_itemAction);

                // Index 0 is "左转", matching the default seeded below.
                final List<String> dataThreeControl = new ArrayList<>(Arrays.asList("左转", "暂停", "右转"));
                spinnerThreeControl.attachDataSource(dataThreeControl);
                spinnerThreeControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The label is stored as deviceState before branching, so each branch only
                        // sets the text, action ID and value.
                        deviceState=dataThreeControl.get(position);
                        rule="1";
                        // "暂停" uses the action ID shared with the percentage panels and value
                        // "-1"; "左转" and "右转" use the on/off action ID with "0" and "1".
                        if(deviceState.equals("暂停")){
                            tvStatusThreeControl.setText("暂停");
                            actionID="8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value="-1";
                        }
                        else if(deviceState.equals("左转")){
                            tvStatusThreeControl.setText("左转");
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="0";
                        }
                        else if(deviceState.equals("右转")){
                            tvStatusThreeControl.setText("右转");
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="1";
                        }
                        // Each selection appends one entry, whichever branch ran.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Seeds "左转" with value "0", matching the spinner's first item.
                deviceState="左转";
                rule="1";
                actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value="0";
                tvStatusThreeControl.setText("左转");

                // Seed entry so an untouched panel returns one list entry.
                PositionBean positionBean_ThreeControl=new PositionBean();
                positionBean_ThreeControl.setActionId(actionID);
                positionBean_ThreeControl.setRule(rule);
                positionBean_ThreeControl.setDeviceState(deviceState);
                positionBean_ThreeControl.setValue(value);

                listPositionExecute.add(positionBean_ThreeControl);
                llMain.addView(viewThreeControl);
                break;
            }

            case 21: {//背景音乐

                // Four commands share one action ID and differ only in value.
                final View viewBgMusic = getLayoutInflater().inflate(R.layout.item_action_bg_music, null);
                NiceSpinner spinnerBgMusic = (NiceSpinner) viewBgMusic.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusBgMusic = (TextView) viewBgMusic.findViewById(R.id.tv_state_itemAction);

                // Order matters only for display; values come from label matching, not from the
                // position index.
                final List<String> dataBgMusic = new ArrayList<>(Arrays.asList("开机", "关机", "播放", "暂停"));
                spinnerBgMusic.attachDataSource(dataBgMusic);
                spinnerBgMusic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // deviceState, rule and actionID are set before the branches, so only
                        // value and the status text depend on the label.
                        deviceState=dataBgMusic.get(position);
                        rule="1";
                        actionID="f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";
                        // Mapping: "开机" gives "255", "关机" gives "0", "播放" gives "1", and "暂停"
                        // gives "2".
                        if(deviceState.equals("开机")){
                            tvStatusBgMusic.setText("开机");
                            value="255";
                        }
                        else if(deviceState.equals("关机")){
                            tvStatusBgMusic.setText("关机");
                            value="0";
                        }
                        else if(deviceState.equals("播放")){
                            tvStatusBgMusic.setText("播放");
                            value="1";
                        }
                        else if(deviceState.equals("暂停")){
                            tvStatusBgMusic.setText("暂停");
                            value="2";
                        }
                        // Appends the chosen command to the history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // No defaults are seeded here, so Complete is refused until a selection is
                // reported.
                llMain.addView(viewBgMusic);
                break;
            }

            case 24: {//空调

                // Three inputs (typed temperature, mode spinner, wind spinner) write the shared
                // fields. tvStateAirCondition always shows the last change, while the one/two/thr
                // texts show each input separately.
                final View viewAirCondition = getLayoutInflater().inflate(R.layout.item_action_air_condition, null);
                final TextView tvStateAirCondition = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemActionAir);
                final TextView tvStatusAirConditionOne = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusAirConditionTwo = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusAirConditionThr = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_thr);

                // The temperature is free text; nothing here checks its range or format before it
                // becomes value.
                EditText etTemperatureAirCondition = (EditText) viewAirCondition.findViewById(R.id.et_temperature_itemActionAir);
                // Only afterTextChanged does any work; the other two callbacks are required by the
                // TextWatcher interface.
                etTemperatureAirCondition.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        tvStateAirCondition.setText(s.toString() + "℃");
                        tvStatusAirConditionOne.setText(s.toString() + "℃");
                        deviceState=s.toString() + "℃";
                        // Temperature uses rule "2", the same as mode; wind below uses "1".
                        rule="2";
                        actionID="1b036c3a-085e-11e6-920c-005056b543f6";
                        // Value is the raw typed text without the ℃ suffix, while deviceState
                        // keeps the suffix.
                        value=s.toString();

                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }
                });

                // Mode spinner: the label becomes deviceState and a string switch maps it to
                // value.
                NiceSpinner spinnerMode = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_mode_itemAction);
                final List<String> dataMode = new ArrayList<>(Arrays.asList("关机", "加热", "制冷", "风扇"));
                spinnerMode.attachDataSource(dataMode);
                spinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStateAirCondition.setText(dataMode.get(position));
                        deviceState=dataMode.get(position);
                        // Mode choices are sent with rule "2".
                        rule="2";

                        tvStatusAirConditionTwo.setText(dataMode.get(position));
                        actionID="26e4607b-0848-11e6-920c-005056b543f6";
                        // Mapping: "关机" gives "0", "加热" gives "1", "制冷" gives "2", and "风扇" gives
                        // "4". There is no default branch, so an unlisted label would keep the
                        // previous value; every listed item is covered.
                        switch (dataMode.get(position)) {
                            case "关机":
                                value="0";
                                break;
                            case "加热":
                                value="1";
                                break;
                            case "制冷":
                                value="2";
                                break;
                            case "风扇":
                                value="4";
                                break;
                        }

                        // Appends the mode choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Wind-speed spinner with its own action ID.
                NiceSpinner spinnerWind = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_wind_itemAction);
                final List<String> dataWind = new ArrayList<>(Arrays.asList("低速", "中速", "高速"));
                spinnerWind.attachDataSource(dataWind);
                spinnerWind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deviceState=dataWind.get(position);
                        // Wind choices use rule "1", unlike temperature and mode on this panel.
                        rule="1";
                        actionID="20050d96-085e-11e6-920c-005056b543f6";
                        tvStatusAirConditionThr.setText(dataWind.get(position));
                        tvStateAirCondition.setText(dataWind.get(position));
                        // Mapping: "低速" gives "0", "中速" gives "1", and "高速" gives "2".
                        switch (dataWind.get(position)) {
                            case "低速":
                                value="0";
                                break;
                            case "中速":
                                value="1";
                                break;
                            case "高速":
                                value="2";
                                break;
                        }
                        // Appends the wind choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // No defaults are seeded, so Complete stays blocked until one of the three inputs
                // changes.
                llMain.addView(viewAirCondition);
                break;
            }

            case 25: {//浴霸

                // Two inputs, typed temperature and mode, write the shared fields; both use rule
                // "2" and the same action IDs as the air-conditioner temperature and mode.
                final View viewWarm = getLayoutInflater().inflate(R.layout.item_action_warm, null);
                final TextView tvStateWarm = (TextView) viewWarm.findViewById(R.id.tv_state_itemActionWarm);
                final TextView tvStatusWarmOne = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusWarmTwo = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_two);
                EditText etTemperatureWarm = (EditText) viewWarm.findViewById(R.id.et_temperature_itemActionWarm);
                // Only afterTextChanged acts; beforeTextChanged and onTextChanged are empty.
                etTemperatureWarm.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        tvStatusWarmOne.setText(s.toString() + "℃");
                        tvStateWarm.setText(s.toString() + "℃");
                        deviceState=s.toString() + "℃";
                        rule="2";
                        actionID="1b036c3a-085e-11e6-920c-005056b543f6";
                        // value holds the raw text; deviceState adds the ℃ suffix.
                        value=s.toString();

                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }
                });
                // Mode spinner with two options.
                NiceSpinner spinnerModeWarm = (NiceSpinner) viewWarm.findViewById(R.id.spinner_mode_itemActionWarm);
                final List<String> dataModeWarm = new ArrayList<>(Arrays.asList("加热", "自动"));
                spinnerModeWarm.attachDataSource(dataModeWarm);
                spinnerModeWarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStateWarm.setText(dataModeWarm.get(position));
                        tvStatusWarmTwo.setText(dataModeWarm.get(position));
                        deviceState=dataModeWarm.get(position);
                        rule="2";
                        actionID="26e4607b-0848-11e6-920c-005056b543f6";
                        // Mapping: "加热" gives "1" and "自动" gives "3".
                        switch (dataModeWarm.get(position)) {
                            case "加热":
                                value="1";
                                break;
                            case "自动":
                                value="3";
                                break;
                        }
                        // Appends the mode choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // No defaults are seeded for this type.
                llMain.addView(viewWarm);
                break;
            }

            case 27: {//新风控制器

                // Three spinners (power, mode, wind) write the same shared fields; tvStateFreshAir
                // reflects the last mode or wind change, but not power.
                final View viewFreshAir = getLayoutInflater().inflate(R.layout.item_action_fresh_air, null);
                NiceSpinner spinnerFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_itemActionFreshAir);
                final TextView tvStatusFreshAirOne = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusFreshAirTwo = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusFreshAirThr = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_thr);
                final TextView tvStateFreshAir = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemActionFreshAir);

                // Index 0 is "关闭".
                final List<String> dataFreshAir = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerFreshAir.attachDataSource(dataFreshAir);
                spinnerFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Power uses the on/off action ID: "关闭" gives "0" and "打开" gives "1".
                        if(dataFreshAir.get(position).equals("关闭")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            tvStatusFreshAirOne.setText("关闭");
                            value="0";
                            deviceState="关闭";
                            rule="1";
                        }
                        else if(dataFreshAir.get(position).equals("打开")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="1";
                            tvStatusFreshAirOne.setText("打开");
                            deviceState="打开";
                            rule="1";
                        }
                        // Appends the power choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataFreshAir.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Mode spinner; it shares its action ID with the other panels' mode spinners.
                NiceSpinner spinnerModeFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_mode_itemActionFreshAir);
                final List<String> dataModeFreshAir = new ArrayList<>(Arrays.asList("新风", "净化"));
                spinnerModeFreshAir.attachDataSource(dataModeFreshAir);
                spinnerModeFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStateFreshAir.setText(dataModeFreshAir.get(position));
                        deviceState=dataModeFreshAir.get(position);
                        // Mode choices use rule "2".
                        rule="2";

                        tvStatusFreshAirTwo.setText(dataModeFreshAir.get(position));
                        actionID="26e4607b-0848-11e6-920c-005056b543f6";
                        // Mapping: "新风" gives "7" and "净化" gives "6".
                        switch (dataModeFreshAir.get(position)) {
                            case "新风":
                                value="7";
                                break;
                            case "净化":
                                value="6";
                                break;
                        }

                        // Appends the mode choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Wind spinner; it shares its action ID with the air-conditioner wind spinner but
                // uses different values.
                NiceSpinner spinnerWindFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_wind_itemActionFreshAir);
                final List<String> dataWindFreshAir = new ArrayList<>(Arrays.asList("静音", "标准", "强力"));
                spinnerWindFreshAir.attachDataSource(dataWindFreshAir);
                spinnerWindFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tvStatusFreshAirThr.setText(dataWindFreshAir.get(position));
                        deviceState=dataWindFreshAir.get(position);
                        // Wind choices use rule "1".
                        rule="1";
                        actionID="20050d96-085e-11e6-920c-005056b543f6";
                        tvStateFreshAir.setText(dataWindFreshAir.get(position));
                        // Mapping: "静音" gives "4", "标准" gives "5", and "强力" gives "6".
                        switch (dataWindFreshAir.get(position)) {
                            case "静音":
                                value="4";
                                break;
                            case "标准":
                                value="5";
                                break;
                            case "强力":
                                value="6";
                                break;
                        }
                        // Appends the wind choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);

                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // No defaults are seeded, so Complete is refused until a spinner reports a
                // selection.
                llMain.addView(viewFreshAir);
                break;
            }

            case 31: {//声光报警器

                // Uses the smoke item layout and updates two status texts with the same label on
                // each selection.
                final View viewAudibleAlarm = getLayoutInflater().inflate(R.layout.item_action_smoke, null);
                final TextView tvAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemActionSmoke);
                final TextView tvStatusAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemAction);
                NiceSpinner spinnerAudibleAlarm = (NiceSpinner) viewAudibleAlarm.findViewById(R.id.spinner_state_itemAction);
                // Index 0 is "安全".
                final List<String> dataAudibleAlarm = new ArrayList<>(Arrays.asList("安全", "报警"));
                spinnerAudibleAlarm.attachDataSource(dataAudibleAlarm);
                spinnerAudibleAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Both options share the on/off action ID: "安全" gives "0" and "报警" gives
                        // "1".
                        if(dataAudibleAlarm.get(position).equals("安全")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="0";
                            tvStatusAudibleAlarm.setText("安全");
                            tvAudibleAlarm.setText("安全");
                            deviceState="安全";
                            rule="1";
                        }
                        else if(dataAudibleAlarm.get(position).equals("报警")){
                            tvStatusAudibleAlarm.setText("报警");
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="1";
                            deviceState="报警";
                            tvAudibleAlarm.setText("报警");
                            rule="1";
                        }
                        // Appends the choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // No defaults are seeded for this type.
                llMain.addView(viewAudibleAlarm);
                break;
            }

            case 32: {//机械手

                // Same on/off action ID and values as the outlet, with its own layout and two
                // status texts.
                final View viewManipulator = getLayoutInflater().inflate(R.layout.item_action_manipulator, null);
                final TextView tvManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemActionManipulator);
                final TextView tvStatusManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemAction);
                NiceSpinner spinnerManipulator = (NiceSpinner) viewManipulator.findViewById(R.id.spinner_state_itemActionManipulator);
                // Item order is reversed compared with the outlet, so index 0 here is "打开"; values
                // come from label matching, so the order does not change the mapping.
                final List<String> dataManipulator = new ArrayList<>(Arrays.asList("打开", "关闭"));
                spinnerManipulator.attachDataSource(dataManipulator);
                spinnerManipulator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // "关闭" gives value "0" and "打开" gives "1".
                        if(dataManipulator.get(position).equals("关闭")){
                            tvStatusManipulator.setText("关闭");
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="0";
                            tvManipulator.setText("关闭");
                            deviceState="关闭";
                            rule="1";
                        }
                        else if(dataManipulator.get(position).equals("打开")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="1";
                            tvStatusManipulator.setText("打开");
                            deviceState="打开";
                            tvManipulator.setText("打开");
                            rule="1";
                        }
                        // Appends the choice to the shared history.
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // No defaults are seeded, so Complete waits for a reported selection.
                llMain.addView(viewManipulator);
                break;
            }

            case 33: {//电磁锁

                // Reuses the outlet layout and the same off/on mapping, but unlike the outlet case
                // it seeds no default.
                final View viewLock = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                NiceSpinner spinnerLock = (NiceSpinner) viewLock.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusLock = (TextView) viewLock.findViewById(R.id.tv_state_itemAction);

                // Index 0 is "关闭".
                final List<String> dataLock = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerLock.attachDataSource(dataLock);
                spinnerLock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // "关闭" gives value "0" and "打开" gives "1", both under the on/off action
                        // ID.
                        if(dataLock.get(position).equals("关闭")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="0";
                            tvStatusLock.setText("关闭");
                            deviceState="关闭";
                            rule="1";
                        }
                        else if(dataLock.get(position).equals("打开")){
                            actionID="c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value="1";
                            tvStatusLock.setText("打开");
                            deviceState="打开";
                            rule="1";
                        }
                        // Appends the choice to the shared history, then logs the label under the
                        // tag "will".
                        PositionBean positionBean=new PositionBean();
                        positionBean.setActionId(actionID);
                        positionBean.setRule(rule);
                        positionBean.setDeviceState(deviceState);
                        positionBean.setValue(value);
                        listPositionExecute.add(positionBean);
                        Log.e("will","spinner:"+dataLock.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Last case; any type code not listed above falls through the switch with no panel
                // added.
                llMain.addView(viewLock);
                break;
            }


        }

    }

}
