/*
 * Shows a screen where the user picks one action for a single device taken from the launching
 * Intent, and returns that choice to the caller as an activity result. onCreate reads the
 * DeviceBean. initNavigation then wires the back and complete buttons, and initView inflates a
 * layout chosen by the device type. That layout's spinners and text fields write into four shared
 * string fields: actionID, value, deviceState and rule. Each control's listener overwrites these
 * fields together, so the result reflects only the last control changed, and complete returns them
 * with the bean only when actionID, value and deviceState are all non-empty.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.widget.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//执行动作
public class ExecuteActionNewActivity extends Activity{
    private RelativeLayout llNavigation;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private LinearLayout llMain;
    /**
     * Identifier of the action to run, copied from fixed strings by whichever listener or default
     * block ran last. It stays null until one of them runs, and the complete button treats null or
     * empty as no selection.
     */
    private String actionID;
    /**
     * Action parameter as text. Examples are "0"/"1" for on/off devices, a step such as "30" for
     * the percentage devices, or the raw typed temperature. It is returned under EXTRA_VALUE and
     * must be non-empty for complete to succeed.
     */
    private String value;
    /**
     * Rule code returned with the result. Controls set "1", except the temperature and mode
     * controls of types 24, 25 and 27, which set "2". The complete button does not check it, so
     * the result can carry null here while the other three are set.
     */
    private String rule;
    /**
     * Label for the chosen action, shown in the item views and returned under EXTRA_DEVICE_STATE.
     * The percentage devices append "%" to the step, and temperatures append "℃" to the typed
     * text.
     */
    private String deviceState;
    /**
     * Device being configured, read once in onCreate and handed back unchanged in the result. Its
     * device type decides which controls initView builds.
     */
    private DeviceBean deviceBean;

    /**
     * The launching Intent must carry a DeviceBean under EXTRA_DEVICE_BEAN, because initView calls
     * getDeviceType on it. initNavigation and initView run after setContentView because both look
     * up views in this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the navigation bar ids used by initNavigation and the
        // ll_main_executeAction container that initView fills.
        setContentView(R.layout.activity_execute_action);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        initNavigation();
        initView();
    }

    /**
     * Back finishes without calling setResult, so the caller gets the default canceled result and
     * no extras. Complete returns the current fields only when the required ones are present.
     */
    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        ivBack = (ImageView) findViewById(R.id.iv_back_menuText);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        // The title reads "执行动作" (execute action), the same text as the class comment.
        tvTitle.setText("执行动作");
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty treats null and "" alike. Device types whose defaults are not
                // assigned in initView therefore reach the toast until a listener has run, and so
                // does a cleared temperature field. For example, typing "26" and then deleting it
                // in the air-conditioner field leaves value as "", so the toast appears.
                if(!TextUtils.isEmpty(actionID) && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(deviceState)){
                    // The result Intent carries the four fields plus the DeviceBean read in
                    // onCreate, so the action and its device arrive together.
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_ACTION_ID, actionID);
                    intent.putExtra(Constants.EXTRA_VALUE, value);
                    intent.putExtra(Constants.EXTRA_DEVICE_STATE, deviceState);
                    intent.putExtra(Constants.EXTRA_RULE, rule);
                    intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                    // RESULT_OK is set before finish so that this Intent is what the caller's
                    // onActivityResult receives.
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    // The message asks the user to choose an execution condition. The screen stays
                    // open, so the user can change a control and press complete again.
                    Toast.makeText(ExecuteActionNewActivity.this, "请选择执行条件", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each branch inflates an item layout and fills one or more NiceSpinners through
     * attachDataSource. It then registers listeners that rewrite all four result fields in one
     * step. Types 1, 2, 5, 6, 7, 14, 19 and 31 also assign defaults equal to their first list
     * entry, so complete works without touching a control. The other branches leave the fields
     * null until a listener runs. A device type with no case adds nothing to llMain and leaves the
     * fields null, so complete always shows the toast.
     */
    private void initView() {
        llMain = (LinearLayout) findViewById(R.id.ll_main_executeAction);
        switch (deviceBean.getDeviceType()){
            case 1://插座
                // Inflated with no parent and attached to llMain with addView only after its
                // listeners and defaults are in place.
                View viewOutlet = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                NiceSpinner spinnerOutlet = (NiceSpinner) viewOutlet.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusOutlet = (TextView) viewOutlet.findViewById(R.id.tv_state_itemAction);
                // Index 0 is "关闭" (off, value "0") and index 1 is "打开" (on, value "1"). The
                // listener matches on the text rather than the index, so reordering this list
                // keeps the mapping.
                final List<String> dataOutlet = new ArrayList<>(Arrays.asList("关闭","打开"));
                spinnerOutlet.attachDataSource(dataOutlet);
                spinnerOutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Both branches set the same actionID and rule "1" and differ only in
                        // value, deviceState and the label.
                        if(dataOutlet.get(i).equals("关闭")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            deviceState = "关闭";
                            rule = "1";
                            tvStatusOutlet.setText("关闭");
                        }else if(dataOutlet.get(i).equals("打开")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            deviceState = "打开";
                            tvStatusOutlet.setText("打开");
                            rule = "1";
                        }
                        // Logs the chosen entry at error level on every selection.
                        Log.e("will", "spinner:" + dataOutlet.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Defaults mirror the first entry "关闭". Pressing complete without touching the
                // spinner therefore returns the off action with value "0".
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value = "0";
                deviceState = "关闭";
                rule = "1";
                tvStatusOutlet.setText("关闭");

                // The filled item becomes the only child added for this type.
                llMain.addView(viewOutlet);
                break;
            case 2://调光
                // Type 2 reuses the curtain item layout. Its list and listener match those of
                // types 5, 6 and 7, which also share one actionID.
                View viewDimmer = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerDimmer = (NiceSpinner) viewDimmer.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusDimmer = (TextView) viewDimmer.findViewById(R.id.tv_state_itemAction);
                final ArrayList<String> dataDimmer = new ArrayList<>();
                // Builds eleven steps: "0", "10", …, "100". For example, index 3 gives "30", which
                // the listener stores as value "30" and deviceState "30%".
                for(int i = 0; i <= 100; i += 10){
                    dataDimmer.add(i + "");
                }
                spinnerDimmer.attachDataSource(dataDimmer);
                spinnerDimmer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // deviceState and the label add the percent sign, while value keeps the
                        // bare number the caller receives under EXTRA_VALUE.
                        deviceState = dataDimmer.get(i) + "%";
                        rule = "1";
                        value = dataDimmer.get(i);
                        // Every step uses one actionID, and only value carries the level.
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusDimmer.setText(dataDimmer.get(i) + "%");
                        Log.e("will", "spinner:" + dataDimmer.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Defaults correspond to index 0, the "0" step, so complete works at once and
                // returns level 0.
                deviceState = "0%";
                rule = "1";
                value = "0";
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusDimmer.setText("0%");
                llMain.addView(viewDimmer);
                break;
            case 5://遮阳
                // Type 5 has the same percentage picker as type 2, with its own view, list and
                // captured label.
                View viewSunshade = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerSunshade = (NiceSpinner) viewSunshade.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSunshade = (TextView) viewSunshade.findViewById(R.id.tv_state_itemAction);
                final ArrayList<String> dataSunshade = new ArrayList<>();
                // Same eleven steps from 0 to 100 in tens as the other percentage devices.
                for(int i = 0; i <= 100; i += 10){
                    dataSunshade.add(i + "");
                }
                spinnerSunshade.attachDataSource(dataSunshade);
                spinnerSunshade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Same field updates as type 2: the bare step into value and the step plus
                        // "%" into deviceState and the label.
                        deviceState = dataSunshade.get(i) + "%";
                        rule = "1";
                        value = dataSunshade.get(i);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusSunshade.setText(dataSunshade.get(i) + "%");
                        Log.e("will", "spinner:" + dataSunshade.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Defaults again select the "0" step.
                deviceState = "0%";
                rule = "1";
                value = "0";
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusSunshade.setText("0%");
                llMain.addView(viewSunshade);
                break;
            case 6://窗帘
                // Type 6 has the same percentage picker and actionID as types 2 and 5.
                View viewCurtain = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerCurtain = (NiceSpinner) viewCurtain.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusCurtain = (TextView) viewCurtain.findViewById(R.id.tv_state_itemAction);
                final ArrayList<String> dataCurtain = new ArrayList<>();
                for(int i = 0; i <= 100; i += 10){
                    dataCurtain.add(i + "");
                }
                spinnerCurtain.attachDataSource(dataCurtain);
                spinnerCurtain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Writes the chosen step into all four fields, just as the type 2 listener
                        // does.
                        deviceState = dataCurtain.get(i) + "%";
                        rule = "1";
                        value = dataCurtain.get(i);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusCurtain.setText(dataCurtain.get(i) + "%");
                        Log.e("will", "spinner:" + dataCurtain.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Defaults select the "0" step, so complete returns level 0 without interaction.
                deviceState = "0%";
                rule = "1";
                value = "0";
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusCurtain.setText("0%");

                llMain.addView(viewCurtain);
                break;
            case 7:
                // Type 7 has the same percentage picker as types 2, 5 and 6. Its listener does not
                // log the selection.
                View viewVertical = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                NiceSpinner spinnerVertical = (NiceSpinner) viewVertical.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusVertical = (TextView) viewVertical.findViewById(R.id.tv_state_itemAction);
                final ArrayList<String> dataVertical = new ArrayList<>();
                for(int i = 0; i <= 100; i += 10){
                    dataVertical.add(i + "");
                }
                spinnerVertical.attachDataSource(dataVertical);
                spinnerVertical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stores the chosen step exactly as the other percentage listeners do.
                        deviceState = dataVertical.get(i) + "%";
                        rule = "1";
                        value = dataVertical.get(i);
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        tvStatusVertical.setText(dataVertical.get(i) + "%");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Defaults select the "0" step.
                deviceState = "0%";
                rule = "1";
                value = "0";
                actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                tvStatusVertical.setText("0%");
                llMain.addView(viewVertical);
                break;
            case 14://单火线开关
                // Type 14 uses the on/off layout and mapping of type 1.
                View viewSingleFire = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                NiceSpinner spinnerSingleFire = (NiceSpinner) viewSingleFire.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusSingleFire = (TextView) viewSingleFire.findViewById(R.id.tv_state_itemAction);
                final List<String> dataSingleFire = new ArrayList<>(Arrays.asList("关闭","打开"));
                spinnerSingleFire.attachDataSource(dataSingleFire);
                spinnerSingleFire.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // This listener tests "打开" before "关闭". The two strings are distinct, so
                        // the order gives the same result as in type 1.
                        if(dataSingleFire.get(i).equals("打开")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            deviceState = "打开";
                            tvStatusSingleFire.setText("打开");
                            rule = "1";
                        }else if(dataSingleFire.get(i).equals("关闭")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            deviceState = "关闭";
                            tvStatusSingleFire.setText("关闭");
                            rule = "1";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Defaults mirror the first list entry "关闭", matching type 1.
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value = "0";
                deviceState = "关闭";
                tvStatusSingleFire.setText("关闭");
                rule = "1";
                llMain.addView(viewSingleFire);
                break;
            case 15://两路开关
                // The layout holds one spinner per channel, and each channel has its own actionID.
                // Labels are prefixed "一路" (channel one) or "二路" (channel two). Both listeners
                // write the same four fields, so complete returns only the channel changed last.
                // For example, setting channel one off and then channel two on returns the
                // channel-two actionID with value "1" and deviceState "二路打开".
                View viewRoadSwitch = getLayoutInflater().inflate(R.layout.item_action_road_switch, null);
                NiceSpinner spinnerRoadSwitchOne = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_one_RoadSwitch);
                final TextView tvStatusRoadSwitchOne = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusRoadSwitchTwo = (TextView) viewRoadSwitch.findViewById(R.id.tv_state_itemAction_two);
                final List<String> dataRoadSwitchOne = new ArrayList<>(Arrays.asList("关闭","打开"));
                spinnerRoadSwitchOne.attachDataSource(dataRoadSwitchOne);
                spinnerRoadSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Channel one maps "关闭" to "0" and "打开" to "1" under its own actionID. The
                        // label and deviceState carry the channel prefix.
                        if(dataRoadSwitchOne.get(i).equals("关闭")){

                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            deviceState = "一路关闭";
                            tvStatusRoadSwitchOne.setText("一路关闭");
                            rule = "1";
                        }else if(dataRoadSwitchOne.get(i).equals("打开")){
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusRoadSwitchOne.setText("一路打开");
                            deviceState = "一路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataRoadSwitchOne.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The second spinner has its own list but writes into the same shared fields as
                // the first, overwriting whatever channel one stored.
                NiceSpinner spinnerRoadSwitchTwo = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_two_RoadSwitch);
                final List<String> dataRoadSwitchTwo = new ArrayList<>(Arrays.asList("关闭","打开"));
                spinnerRoadSwitchTwo.attachDataSource(dataRoadSwitchTwo);
                spinnerRoadSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Channel two mapping uses a different actionID from channel one, with the
                        // same values "0"/"1".
                        if(dataRoadSwitchTwo.get(i).equals("关闭")){
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            deviceState = "二路关闭";
                            tvStatusRoadSwitchTwo.setText("二路关闭");
                            rule = "1";
                        }else if(dataRoadSwitchTwo.get(i).equals("打开")){
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusRoadSwitchTwo.setText("二路打开");
                            deviceState = "二路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataRoadSwitchTwo.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // No defaults are assigned for this type, so complete shows the toast until one of
                // the two listeners has run.
                llMain.addView(viewRoadSwitch);
                break;
            case 16://三路开关
                // Type 16 has three channels on one layout. Channels one and two use the same
                // actionIDs and labels as type 15, and channel three has its own actionID with the
                // "三路" (channel three) prefix. As with type 15, the spinner changed last decides
                // the result.
                View viewThreeSwitch = getLayoutInflater().inflate(R.layout.item_action_three_switch, null);
                final NiceSpinner spinnerThreeSwitchOne = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_one_ThreeSwitch);
                final TextView tvStatusThreeSwitchOne = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusThreeSwitchTwo = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusThreeSwitchThr = (TextView) viewThreeSwitch.findViewById(R.id.tv_state_itemAction_thr);
                final List<String> dataThreeSwitchOne = new ArrayList<>(Arrays.asList("关闭","打开"));
                spinnerThreeSwitchOne.attachDataSource(dataThreeSwitchOne);
                spinnerThreeSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Channel one of the three-channel switch sets the same values as channel
                        // one of type 15.
                        if(dataThreeSwitchOne.get(i).equals("关闭")){
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            deviceState = "一路关闭";
                            tvStatusThreeSwitchOne.setText("一路关闭");
                            rule = "1";
                        }else if(dataThreeSwitchOne.get(i).equals("打开")){
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusThreeSwitchOne.setText("一路打开");
                            deviceState = "一路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataThreeSwitchOne.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The second channel writes into the same shared fields, replacing a channel-one
                // choice.
                NiceSpinner spinnerThreeSwitchTwo = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_two_ThreeSwitch);
                final List<String> dataThreeSwitchTwo = new ArrayList<>(Arrays.asList("关闭","打开"));
                spinnerThreeSwitchTwo.attachDataSource(dataThreeSwitchTwo);
                spinnerThreeSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Channel two mapping with its own actionID and "二路" labels.
                        if(dataThreeSwitchTwo.get(i).equals("关闭")){
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            tvStatusThreeSwitchTwo.setText("二路关闭");
                            deviceState = "二路关闭";
                            rule = "1";
                        }else if(dataThreeSwitchTwo.get(i).equals("打开")){
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusThreeSwitchTwo.setText("二路打开");
                            deviceState = "二路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataThreeSwitchTwo.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Third channel spinner; like the other two, it overwrites all four fields on
                // selection.
                NiceSpinner spinnerThreeSwitchThree = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_three_ThreeSwitch);
                final List<String> dataThreeSwitchThree = new ArrayList<>(Arrays.asList("关闭","打开"));
                spinnerThreeSwitchThree.attachDataSource(dataThreeSwitchThree);
                spinnerThreeSwitchThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Channel three mapping. Off is "0" and on is "1" under the third
                        // actionID.
                        if(dataThreeSwitchThree.get(i).equals("关闭")){
                            actionID = "59c6fb42-2b81-11e6-920c-005056b543f6";
                            value = "0";
                            tvStatusThreeSwitchThr.setText("三路关闭");
                            deviceState = "三路关闭";
                            rule = "1";
                        }else if(dataThreeSwitchThree.get(i).equals("打开")){
                            actionID = "59c6fb42-2b81-11e6-920c-005056b543f6";
                            value = "1";
                            tvStatusThreeSwitchThr.setText("三路打开");
                            deviceState = "三路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataThreeSwitchThree.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // No defaults are assigned here either, so complete needs a prior selection on one
                // of the three spinners.
                llMain.addView(viewThreeSwitch);
                break;
            case 19://三路控制器
                // Type 19 offers three positions. "左转" (turn left) and "右转" (turn right) share one
                // actionID with values "0" and "1". "暂停" (pause) uses the actionID of the
                // percentage devices with value "-1".
                View viewThreeControl = getLayoutInflater().inflate(R.layout.item_action_three_control, null);
                NiceSpinner spinnerThreeControl = (NiceSpinner) viewThreeControl.findViewById(R.id.spinner_threeControl);
                final TextView tvStatusThreeControl = (TextView) viewThreeControl.findViewById(R.id.tv_state_itemAction);
                final List<String> dataThreeControl = new ArrayList<>(Arrays.asList("左转","暂停","右转"));
                spinnerThreeControl.attachDataSource(dataThreeControl);
                spinnerThreeControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // deviceState is assigned first because the following branches compare
                        // against it. The list labels double as lookup keys, so they must match
                        // these literals exactly.
                        deviceState = dataThreeControl.get(i);
                        rule = "1";
                        // For pause the actionID changes as well as the value, so the caller
                        // receives a different action, not just another parameter.
                        if(deviceState.equals("暂停")){
                            tvStatusThreeControl.setText("暂停");
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value = "-1";
                        }else if(deviceState.equals("左转")){
                            tvStatusThreeControl.setText("左转");
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                        }else if(deviceState.equals("右转")){
                            tvStatusThreeControl.setText("右转");
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Defaults mirror index 0, "左转", with value "0".
                deviceState = "左转";
                rule = "1";
                tvStatusThreeControl.setText("左转");
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value = "0";
                llMain.addView(viewThreeControl);
                break;
            case 21://背景音乐
                // Type 21 uses one actionID for all four entries and chooses value by label. "开机"
                // (power on) is "255", "关机" (power off) "0", "播放" (play) "1" and "暂停" (pause) "2".
                View viewBgMusic = getLayoutInflater().inflate(R.layout.item_action_bg_music, null);
                NiceSpinner spinnerBgMusic = (NiceSpinner) viewBgMusic.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusBgMusic = (TextView) viewBgMusic.findViewById(R.id.tv_state_itemAction);
                final List<String> dataBgMusic = new ArrayList<>(Arrays.asList("开机","关机","播放","暂停"));
                spinnerBgMusic.attachDataSource(dataBgMusic);
                spinnerBgMusic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // deviceState and rule are set before the branches. Every list entry has a
                        // matching branch, so value is reassigned on each selection.
                        deviceState = dataBgMusic.get(i);
                        rule = "1";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";
                        if(deviceState.equals("开机")){
                            tvStatusBgMusic.setText("开机");
                            value = "255";
                        }else if(deviceState.equals("关机")){
                            tvStatusBgMusic.setText("关机");
                            value = "0";
                        }else if(deviceState.equals("播放")){
                            tvStatusBgMusic.setText("播放");
                            value = "1";
                        }else if(deviceState.equals("暂停")){
                            tvStatusBgMusic.setText("暂停");
                            value = "2";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // No defaults are assigned for this type, so complete needs a prior selection.
                llMain.addView(viewBgMusic);
                break;
            case 24://空调
                // Type 24 combines a temperature text field, a mode spinner and a wind spinner,
                // each tied to its own actionID. The summary view tvStateAirCondition shows
                // whichever input changed last. That always matches what complete would return,
                // since each input rewrites all four fields.
                View viewAirCondition = getLayoutInflater().inflate(R.layout.item_action_air_condition, null);
                final TextView tvStateAirCondition = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemActionAir);
                final TextView tvStatusAirConditionOne = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusAirConditionTwo = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusAirConditionThr = (TextView) viewAirCondition.findViewById(R.id.tv_state_itemAction_thr);
                EditText etTemperatureAirCondition = (EditText) viewAirCondition.findViewById(R.id.et_temperature_itemActionAir);
                // afterTextChanged runs after every edit. Typing "2" then "6" first stores "2" and
                // then "26" with rule "2". The text is not checked as a number, so value is
                // whatever the field holds, including "" after clearing.
                etTemperatureAirCondition.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        tvStateAirCondition.setText(editable.toString() + "℃");
                        tvStatusAirConditionOne.setText(editable.toString() + "℃");
                        // deviceState appends "℃" to the raw text. An empty field therefore yields
                        // "℃" while value is "", and complete rejects that because value is empty.
                        deviceState = editable.toString() + "℃";
                        rule = "2";
                        actionID = "1b036c3a-085e-11e6-920c-005056b543f6";
                        value = editable.toString();
                    }
                });
                NiceSpinner spinnerMode = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_mode_itemAction);
                // Mode labels map to non-consecutive values: "关机" (off) "0", "加热" (heat) "1", "制冷"
                // (cool) "2" and "风扇" (fan) "4". Type 25 uses "3" for "自动" (auto) under the same
                // actionID.
                final List<String> dataMode = new ArrayList<>(Arrays.asList("关机","加热","制冷","风扇"));
                spinnerMode.attachDataSource(dataMode);
                spinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        tvStateAirCondition.setText(dataMode.get(i));
                        deviceState = dataMode.get(i);
                        rule = "2";
                        tvStatusAirConditionTwo.setText(dataMode.get(i));
                        actionID = "26e4607b-0848-11e6-920c-005056b543f6";
                        // Each entry of dataMode has a case, so value is reassigned on every mode
                        // selection.
                        switch (dataMode.get(i)){
                            case "关机":
                                value = "0";
                                break;
                            case "加热":
                                value = "1";
                                break;
                            case "制冷":
                                value = "2";
                                break;
                            case "风扇":
                                value = "4";
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                NiceSpinner spinnerWind = (NiceSpinner) viewAirCondition.findViewById(R.id.spinner_wind_itemAction);
                // Wind speeds "低速", "中速" and "高速" (low, medium, high) map to "0", "1" and "2".
                final List<String> dataWind = new ArrayList<>(Arrays.asList("低速","中速","高速"));
                spinnerWind.attachDataSource(dataWind);
                spinnerWind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        deviceState = dataWind.get(i);
                        // Wind uses rule "1", unlike the temperature and mode inputs of this
                        // device, which use "2".
                        rule = "1";
                        actionID = "20050d96-085e-11e6-920c-005056b543f6";
                        tvStatusAirConditionThr.setText(dataWind.get(i));
                        tvStateAirCondition.setText(dataWind.get(i));
                        switch (dataWind.get(i)){
                            case "低速":
                                value = "0";
                                break;
                            case "中速":
                                value = "1";
                                break;
                            case "高速":
                                value = "2";
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // No defaults are assigned, so complete needs an edit or selection first.
                llMain.addView(viewAirCondition);
                break;
            case 25://采暖
                // Type 25 has a temperature field and a mode spinner. They use rule "2" and the
                // same actionIDs as the matching air-conditioner inputs, so the caller receives
                // the same action identifiers for both device types.
                View viewWarm = getLayoutInflater().inflate(R.layout.item_action_warm, null);
                final TextView tvStateWarm = (TextView) viewWarm.findViewById(R.id.tv_state_itemActionWarm);
                final TextView tvStatusWarmOne = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusWarmTwo = (TextView) viewWarm.findViewById(R.id.tv_state_itemAction_two);
                EditText etTemperatureWarm = (EditText) viewWarm.findViewById(R.id.et_temperature_itemActionWarm);
                etTemperatureWarm.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    // Same behaviour as the air-conditioner temperature field. Each edit stores
                    // the raw text as value, and a cleared field leaves value empty, which
                    // complete rejects.
                    @Override
                    public void afterTextChanged(Editable editable) {
                        tvStatusWarmOne.setText(editable.toString() + "℃");
                        tvStateWarm.setText(editable.toString() + "℃");
                        deviceState = editable.toString() + "℃";
                        rule = "2";
                        actionID = "1b036c3a-085e-11e6-920c-005056b543f6";
                        value = editable.toString();
                    }
                });
                NiceSpinner spinnerModeWarm = (NiceSpinner) viewWarm.findViewById(R.id.spinner_mode_itemActionWarm);
                // "加热" (heat) maps to "1" and "自动" (auto) to "3" under the mode actionID.
                final List<String> dataModeWarm = new ArrayList<>(Arrays.asList("加热","自动"));
                spinnerModeWarm.attachDataSource(dataModeWarm);
                spinnerModeWarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        tvStateWarm.setText(dataModeWarm.get(i));
                        tvStatusWarmTwo.setText(dataModeWarm.get(i));
                        deviceState = dataModeWarm.get(i);
                        rule = "2";
                        actionID = "26e4607b-0848-11e6-920c-005056b543f6";
                        // Both entries have a case, so value is always reassigned on selection.
                        switch (dataModeWarm.get(i)){
                            case "加热":
                                value = "1";
                                break;
                            case "自动":
                                value = "3";
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // No defaults are assigned for this type.
                llMain.addView(viewWarm);
                break;
            case 27://新风
                // Type 27 has three spinners. Power uses the on/off actionID, mode uses the mode
                // actionID and wind uses the wind actionID, and whichever changed last decides the
                // result. The power spinner updates only its own row label, while mode and wind
                // also update the summary tvStateFreshAir.
                View viewFreshAir = getLayoutInflater().inflate(R.layout.item_action_fresh_air, null);
                NiceSpinner spinnerFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_itemActionFreshAir);
                final TextView tvStatusFreshAirOne = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_one);
                final TextView tvStatusFreshAirTwo = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_two);
                final TextView tvStatusFreshAirThr = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemAction_thr);
                final TextView tvStateFreshAir = (TextView) viewFreshAir.findViewById(R.id.tv_state_itemActionFreshAir);
                final List<String> dataFreshAir = new ArrayList<>(Arrays.asList("关闭","打开"));
                spinnerFreshAir.attachDataSource(dataFreshAir);
                spinnerFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Power mapping as for the on/off devices: "关闭" is "0" and "打开" is "1",
                        // with rule "1".
                        if(dataFreshAir.get(i).equals("关闭")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            tvStatusFreshAirOne.setText("关闭");
                            value = "0";
                            deviceState = "关闭";
                            rule = "1";
                        }else if(dataFreshAir.get(i).equals("打开")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            tvStatusFreshAirOne.setText("打开");
                            deviceState = "打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataFreshAir.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                NiceSpinner spinnerModeFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_mode_itemActionFreshAir);
                // Mode values are "新风" (fresh air) "7" and "净化" (purify) "6", under the same mode
                // actionID as types 24 and 25, with rule "2".
                final List<String> dataModeFreshAir = new ArrayList<>(Arrays.asList("新风","净化"));
                spinnerModeFreshAir.attachDataSource(dataModeFreshAir);
                spinnerModeFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        tvStateFreshAir.setText(dataModeFreshAir.get(i));
                        deviceState = dataModeFreshAir.get(i);
                        rule = "2";
                        tvStatusFreshAirTwo.setText(dataModeFreshAir.get(i));
                        actionID = "26e4607b-0848-11e6-920c-005056b543f6";
                        switch (dataModeFreshAir.get(i)){
                            case "新风":
                                value = "7";
                                break;
                            case "净化":
                                value = "6";
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                NiceSpinner spinnerWindFreshAir = (NiceSpinner) viewFreshAir.findViewById(R.id.spinner_wind_itemActionFreshAir);
                // Wind levels "静音", "标准" and "强力" (quiet, standard, strong) map to "4", "5" and
                // "6". The air conditioner's wind speeds use "0" to "2" under the same actionID.
                final List<String> dataWindFreshAir = new ArrayList<>(Arrays.asList("静音","标准","强力"));
                spinnerWindFreshAir.attachDataSource(dataWindFreshAir);
                spinnerWindFreshAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        tvStatusFreshAirThr.setText(dataWindFreshAir.get(i));
                        deviceState = dataWindFreshAir.get(i);
                        rule = "1";
                        actionID = "20050d96-085e-11e6-920c-005056b543f6";
                        tvStateFreshAir.setText(dataWindFreshAir.get(i));
                        switch (dataWindFreshAir.get(i)){
                            case "静音":
                                value = "4";
                                break;
                            case "标准":
                                value = "5";
                                break;
                            case "强力":
                                value = "6";
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // No defaults are assigned, so complete needs a selection on one of the three
                // spinners first.
                llMain.addView(viewFreshAir);
                break;
            case 31://声光报警器
                // Type 31 reuses the smoke item layout. "安全" (safe) maps to value "0" and "报警"
                // (alarm) to "1" on the on/off actionID.
                View viewAudibleAlarm = getLayoutInflater().inflate(R.layout.item_action_smoke, null);
                final TextView tvAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemActionSmoke);
                final TextView tvStatusAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemAction);
                final NiceSpinner spinnerAudibleAlarm = (NiceSpinner) viewAudibleAlarm.findViewById(R.id.spinner_state_itemAction);
                final List<String> dataAudibleAlarm = new ArrayList<>(Arrays.asList("安全","报警"));
                spinnerAudibleAlarm.attachDataSource(dataAudibleAlarm);
                spinnerAudibleAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Both the summary label tvAudibleAlarm and the row label
                        // tvStatusAudibleAlarm are updated on each selection.
                        if(dataAudibleAlarm.get(i).equals("安全")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            tvStatusAudibleAlarm.setText("安全");
                            tvAudibleAlarm.setText("安全");
                            deviceState = "安全";
                            rule = "1";
                        }else if(dataAudibleAlarm.get(i).equals("报警")){
                            tvStatusAudibleAlarm.setText("报警");
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            deviceState = "报警";
                            tvAudibleAlarm.setText("报警");
                            rule = "1";
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Defaults mirror the first entry "安全" and set only the summary label, not the row
                // label.
                actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                value = "0";
                deviceState = "安全";
                tvAudibleAlarm.setText("安全");
                rule = "1";
                llMain.addView(viewAudibleAlarm);
                break;
            case 32://机械手
                // Type 32 lists "打开" before "关闭", the reverse of the other on/off devices. The
                // listener matches on the text, so on still gives "1" and off "0". No defaults are
                // assigned.
                View viewManipulator = getLayoutInflater().inflate(R.layout.item_action_manipulator, null);
                final TextView tvManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemActionManipulator);
                final TextView tvStatusManipulator = (TextView) viewManipulator.findViewById(R.id.tv_state_itemAction);
                final NiceSpinner spinnerManipulator = (NiceSpinner) viewManipulator.findViewById(R.id.spinner_state_itemActionManipulator);
                final List<String> dataManipulator = new ArrayList<>(Arrays.asList("打开","关闭"));
                spinnerManipulator.attachDataSource(dataManipulator);
                spinnerManipulator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Each branch updates the row label and the summary label and writes all
                        // four fields.
                        if(dataManipulator.get(i).equals("关闭")){
                            tvStatusManipulator.setText("关闭");
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            tvManipulator.setText("关闭");
                            deviceState = "关闭";
                            rule = "1";
                        }else if(dataManipulator.get(i).equals("打开")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            tvStatusManipulator.setText("打开");
                            deviceState = "打开";
                            tvManipulator.setText("打开");
                            rule = "1";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                llMain.addView(viewManipulator);
                break;
            case 33:
                // Type 33 uses the same on/off layout, list order and mapping as type 1, but no
                // defaults are assigned. Complete therefore needs a selection first.
                View viewLock = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                NiceSpinner spinnerLock = (NiceSpinner) viewLock.findViewById(R.id.spinner_itemAction);
                final TextView tvStatusLock = (TextView) viewLock.findViewById(R.id.tv_state_itemAction);
                final List<String> dataLock = new ArrayList<>(Arrays.asList("关闭","打开"));
                spinnerLock.attachDataSource(dataLock);
                spinnerLock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Off gives "0" and on gives "1" under the on/off actionID, with rule "1".
                        if(dataLock.get(i).equals("关闭")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "0";
                            tvStatusLock.setText("关闭");
                            deviceState = "关闭";
                            rule = "1";
                        }else if(dataLock.get(i).equals("打开")){
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = "1";
                            tvStatusLock.setText("打开");
                            deviceState = "打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataLock.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                llMain.addView(viewLock);
                break;
        }
    }
}
