/*
 * Lets the user pick one trigger condition for a single device passed in through the launching
 * Intent, and hands that condition back to the caller as an activity result. onCreate reads the
 * DeviceBean, builds the title bar, and then uses the device's type code to inflate one row of
 * spinners, buttons or range seek bars into the main container. Every control's listener writes
 * the same four fields, actionID, value, deviceState and rule, so the result carries whichever
 * control fired last, even when a row offers several. Tapping Done checks that three of those
 * fields are filled, then either shows a toast or returns them with the DeviceBean under Constants
 * keys and finishes.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.ActionBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.widget.SeekBarPressure;
import com.calvemex.kuoer.smarthome.widget.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the pending condition in four string fields that start out null. No control resets them,
 * so moving from one control to another inside the same row replaces the earlier choice entirely
 * instead of combining with it.
 */
public class ExecuteActionActivity extends Activity {
    /**
     * Title-bar views, found in initNavigation after setContentView has inflated the screen.
     * llMain is the container to which initView adds one device-specific row, or nothing when the
     * type code has no case.
     */
    private RelativeLayout llNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private LinearLayout llMain;

    /**
     * The pending result. Each handler assigns all four together, so once actionID, value and
     * deviceState are non-empty, the same handler has also set rule. The Done check relies on this
     * and does not test rule itself.
     */
    private String actionID;
    /**
     * Holds whatever Constants.isValue returns for a pair of integers. That method decides the
     * format; this class only stores the string and forwards it in the result.
     */
    private String value;
    private String deviceState;
    private String rule;

    /**
     * The device being configured. It is read from the launching Intent in onCreate and sent back
     * untouched with the result. initView calls getDeviceType on it straight away, so the
     * launching Intent has to carry it.
     */
    private DeviceBean deviceBean;
    private ArrayList<ActionBean> list = new ArrayList<>();
    /**
     * Shared by the popups of the CO2 and PM2.5 rows. Each tap of a row's fourth button inflates a
     * fresh content view and builds a new PopupWindow, storing both here. The inner buttons
     * dismiss whatever popupWindow refers to at the moment they are clicked.
     */
    private View contentView;
    private PopupWindow popupWindow;

    /**
     * The order of steps matters. setContentView must run before the findViewById calls in both
     * init methods, and deviceBean must be read before initView because the row that gets built
     * depends on its type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_execute_action);
        // getSerializableExtra returns an Object, hence the cast. The caller has to put a
        // DeviceBean under EXTRA_DEVICE_BEAN or the cast fails.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        initNavigation();
        initView();
    }

    /**
     * Wires the back and Done actions of the title bar. Back finishes without calling setResult,
     * so the caller receives the default canceled result with no extras.
     */
    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText("执行动作");
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);

        // Done is the only path that returns data. It either refuses with a toast or packs the
        // five extras and closes the screen.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until some control has fired, all three fields are null and TextUtils.isEmpty is
                // true for them, so the toast asks the user to choose a condition. The same
                // happens for a device type that hit the default branch, because no control exists
                // that could set them.
                if (TextUtils.isEmpty(actionID) || TextUtils.isEmpty(value) || TextUtils.isEmpty(deviceState)) {
                    Toast.makeText(ExecuteActionActivity.this, "请选择执行条件", Toast.LENGTH_SHORT).show();
                } else {
                    // A bare Intent is enough to carry a result. The caller reads the extras under
                    // the same Constants keys. The DeviceBean received at start is sent back
                    // alongside the four strings.
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_ACTION_ID, actionID);
                    intent.putExtra(Constants.EXTRA_VALUE, value);
                    intent.putExtra(Constants.EXTRA_DEVICE_STATE, deviceState);
                    intent.putExtra(Constants.EXTRA_RULE, rule);
                    intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                    // setResult has to come before finish, otherwise the caller would get the
                    // canceled default instead of these extras.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Builds the device-specific controls. The switch on the type code picks a layout and attaches
     * listeners that only write the shared fields and update labels or highlights within their own
     * row. Types without a case, such as 3, 4, 13 or 17 to 19, reach default and leave the
     * container empty.
     */
    private void initView() {
        llMain = (LinearLayout) findViewById(R.id.ll_main_executeAction);
        // Each case inflates with a null root, so the row root's own layout_ attributes are
        // dropped and llMain applies its default layout params when addView runs at the end of the
        // case.
        switch (deviceBean.getDeviceType()) {
            // Socket: a two-entry spinner whose entries share one actionID and rule "1". They
            // differ only in the pair given to isValue, which is 0 for the off label and 1 for the
            // on label.
            case 1:  //插座
                View viewOutlet = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                final NiceSpinner spinnerOutlet = (NiceSpinner) viewOutlet.findViewById(R.id.spinner_itemAction);
                // The listener matches entries by their text, not their position. If a label
                // changes here without the matching equals test changing too, that entry matches
                // neither branch and the fields keep their previous values.
                final List<String> dataOutlet = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerOutlet.attachDataSource(dataOutlet);
                spinnerOutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataOutlet.get(position).equals("关闭")) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(0, 0);
                            deviceState = "关闭";
                            rule = "1";
                        } else if (dataOutlet.get(position).equals("打开")) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(1, 1);
                            deviceState = "打开";
                            rule = "1";
                        }
                        // Logs the chosen label at error level under the tag "will". This runs
                        // even if neither branch matched.
                        Log.e("will", "spinner:" + dataOutlet.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewOutlet);
                break;

            // Dimmer: the spinner offers eleven percentage steps built as strings, 0 to 100 in
            // steps of 10.
            case 2://调光
                View viewDimmer = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerDimmer = (NiceSpinner) viewDimmer.findViewById(R.id.spinner_itemAction);
                final ArrayList<String> dataDimmer = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataDimmer.add("" + i);
                }
                spinnerDimmer.attachDataSource(dataDimmer);
                spinnerDimmer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen label serves both as the displayed state and as the number.
                        // For example, position 3 holds "30", giving deviceState "30%" and value
                        // isValue(30, 30), while position 10 gives "100%" and isValue(100, 100).
                        // parseInt cannot fail here because every entry was produced from an int.
                        deviceState = dataDimmer.get(position) + "%";
                        rule = "1";
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        int value_new = Integer.parseInt(dataDimmer.get(position));
                        value = Constants.isValue(value_new, value_new);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewDimmer);
                break;
            // Sunshade: reuses the curtain row layout and the dimmer's actionID. Each of the two
            // choices maps to a band rather than a point, so fully open passes 95 and 100 with
            // rule "5", and fully closed passes 0 and 5 with rule "4".
            case 5://遮阳
                View viewSunshade = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerSunshade = (NiceSpinner) viewSunshade.findViewById(R.id.spinner_itemAction);
                final ArrayList<String> dataSunshade = new ArrayList<>(Arrays.asList("全开", "全关"));
                spinnerSunshade.attachDataSource(dataSunshade);
                spinnerSunshade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataSunshade.get(position).equals("全开")) {
                            deviceState = "全开";
                            rule = "5";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            // The upper band 95 to 100 goes with rule "5". The fully closed branch
                            // below pairs the lower band 0 to 5 with rule "4".
                            value = Constants.isValue(95, 100);
                        } else if (dataSunshade.get(position).equals("全关")) {
                            deviceState = "全关";
                            rule = "4";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(0, 5);
                        }
                        Log.e("will", "spinner:" + dataSunshade.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewSunshade);
                break;

            // Curtain: identical to the sunshade case in labels, bands, rules and actionID. Only
            // the type code that reaches it differs.
            case 6://窗帘
                View viewCurtain = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerCurtain = (NiceSpinner) viewCurtain.findViewById(R.id.spinner_itemAction);
                final ArrayList<String> dataCurtain = new ArrayList<>(Arrays.asList("全开", "全关"));
                spinnerCurtain.attachDataSource(dataCurtain);
                spinnerCurtain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataCurtain.get(position).equals("全开")) {
                            deviceState = "全开";
                            rule = "5";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(95, 100);
                        } else if (dataCurtain.get(position).equals("全关")) {
                            deviceState = "全关";
                            rule = "4";
                            actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(0, 5);
                        }
                        Log.e("will", "spinner:" + dataCurtain.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewCurtain);
                break;

            // Vertical curtain: the same eleven-step list and handler as the dimmer, including its
            // actionID. Choosing "70", for example, gives "70%" and isValue(70, 70).
            case 7://垂直窗帘 0-100
                View viewVertical = getLayoutInflater().inflate(R.layout.item_action_curtain, null);
                final NiceSpinner spinnerVertical = (NiceSpinner) viewVertical.findViewById(R.id.spinner_itemAction);
                final ArrayList<String> dataVertical = new ArrayList<>();
                for (int i = 0; i <= 100; i += 10) {
                    dataVertical.add("" + i);
                }
                spinnerVertical.attachDataSource(dataVertical);
                spinnerVertical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deviceState = dataVertical.get(position) + "%";
                        rule = "1";
                        actionID = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";
                        int value_new = Integer.parseInt(dataVertical.get(position));
                        value = Constants.isValue(value_new, value_new);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewVertical);
                break;

            // Door sensor: two buttons instead of a spinner, so nothing is chosen until one is
            // pressed. Open writes 1 and closed writes 0 through isValue, both with rule "1" and
            // the same actionID.
            case 8://门磁传感器
                View viewSensor = getLayoutInflater().inflate(R.layout.item_action_sensor_new, null);
                final TextView tvStateSensor = (TextView) viewSensor.findViewById(R.id.tv_state_itemActionSensor);
                TextView tvNameSensor = (TextView) viewSensor.findViewById(R.id.tv_name_itemActionSensor);
                tvNameSensor.setText("门磁");
                final Button btnOpenSensor = (Button) viewSensor.findViewById(R.id.btn_open_sensor);
                btnOpenSensor.setText("打开");
                final Button btnCloseSensor = (Button) viewSensor.findViewById(R.id.btn_close_sensor);
                btnCloseSensor.setText("关闭");
                btnOpenSensor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Painting the pressed button main_orange and the other btn_normal means
                        // that after the first press exactly one of the pair is highlighted,
                        // matching the state label set on the next line.
                        btnOpenSensor.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCloseSensor.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStateSensor.setText("打开");
                        actionID = "c0d677e8-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(1, 1);
                        deviceState = "打开";
                        rule = "1";
                    }
                });
                btnCloseSensor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCloseSensor.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnOpenSensor.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStateSensor.setText("关闭");
                        actionID = "c0d677e8-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(0, 0);
                        deviceState = "关闭";
                        rule = "1";
                    }
                });
                llMain.addView(viewSensor);
                break;

            // Triangle sensor: three independent controls in one row, a temperature range bar, a
            // two-button occupancy choice and a four-button light choice. All three write the same
            // fields, so only the last one used reaches the result. The state labels of the other
            // two keep showing their earlier text even though Done will not send it.
            case 9:// 三角形传感器
                View viewTriangle = getLayoutInflater().inflate(R.layout.item_action_triangle_new, null);
                final TextView tvTemTriangle = (TextView) viewTriangle.findViewById(R.id.tv_state_temperature_triangle);
                final SeekBarPressure spTriangle = (SeekBarPressure) viewTriangle.findViewById(R.id.sp_triangle);
                // Every temperature range bar in this class is given mode 1 before its listener is
                // attached. The humidity bars in the CO2 and PM2.5 rows are not.
                spTriangle.setmType(1);
                final TextView tvMoveTriangle = (TextView) viewTriangle.findViewById(R.id.tv_state_move_triangle);
                final Button btnMoveOne = (Button) viewTriangle.findViewById(R.id.btn_move_one_triangle);
                final Button btnMoveTwo = (Button) viewTriangle.findViewById(R.id.btn_move_two_triangle);
                final TextView tvLightTriangle = (TextView) viewTriangle.findViewById(R.id.tv_state_light_triangle);
                final Button btnLightOne = (Button) viewTriangle.findViewById(R.id.btn_light_one_triangle);
                final Button btnLightTwo = (Button) viewTriangle.findViewById(R.id.btn_light_two_triangle);
                final Button btnLightThr = (Button) viewTriangle.findViewById(R.id.btn_light_three_triangle);
                final Button btnLightFour = (Button) viewTriangle.findViewById(R.id.btn_light_four_triangle);

                // Of the three listener callbacks, only onProgressChanged does any work. The
                // before and after hooks are left empty.
                spTriangle.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    // Receives the low and high thumb positions as doubles. The int casts below
                    // truncate toward zero instead of rounding, so 18.7 and 26.2 display "18~26℃",
                    // set deviceState to "[18-26]℃" and produce isValue(18, 26).
                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                        tvTemTriangle.setText((int) progressLow + "~" + (int) progressHigh + "℃");
                        deviceState = "[" + (int) progressLow + "-" + (int) progressHigh + "]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
                        // Parsing the decimal text of an int gives back the same int, negative
                        // values included, so value_one and value_two always equal the truncated
                        // thumb positions.
                        int value_one = Integer.parseInt((int) progressLow + "");
                        int value_two = Integer.parseInt((int) progressHigh + "");
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });

                // Occupancy: the first button means someone present and writes 1, the second means
                // nobody and writes 0. Both use one actionID and rule "1", and each press swaps
                // the two highlights.
                btnMoveOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnMoveOne.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnMoveTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        deviceState = "有人";
                        rule = "1";
                        actionID = "b6899590-a7b3-11e5-b360-b8975ab8b52a";
                        tvMoveTriangle.setText("有人");
                        value = Constants.isValue(1, 1);
                    }
                });

                btnMoveTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnMoveOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnMoveTwo.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        deviceState = "无人";
                        rule = "1";
                        actionID = "b6899590-a7b3-11e5-b360-b8975ab8b52a";
                        tvMoveTriangle.setText("无人");
                        value = Constants.isValue(0, 0);
                    }
                });

                // Light: four bands under one actionID, all with rule "2": dark 0 to 300, dim 300
                // to 600, suitable 600 to 900, and bright 900 to 900. Each button paints itself
                // orange and the other three btn_normal, so at most one is highlighted.
                btnLightOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnLightOne.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnLightTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        deviceState = "黑暗";
                        rule = "2";
                        actionID = "bc39ae07-a7b3-11e5-b360-b8975ab8b52a";
                        tvLightTriangle.setText("黑暗");
                        // Adjacent light bands share their edge values, so 300 and 600 each appear
                        // as the upper bound of one button and the lower bound of the next.
                        value = Constants.isValue(0, 300);
                    }
                });

                btnLightTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnLightOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightTwo.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnLightThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        deviceState = "阴暗";
                        rule = "2";
                        actionID = "bc39ae07-a7b3-11e5-b360-b8975ab8b52a";
                        tvLightTriangle.setText("阴暗");
                        value = Constants.isValue(300, 600);
                    }
                });

                btnLightThr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnLightOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightThr.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnLightFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        deviceState = "适宜";
                        rule = "2";
                        actionID = "bc39ae07-a7b3-11e5-b360-b8975ab8b52a";
                        tvLightTriangle.setText("适宜");
                        value = Constants.isValue(600, 900);
                    }
                });

                btnLightFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnLightOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnLightFour.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        deviceState = "明亮";
                        rule = "2";
                        actionID = "bc39ae07-a7b3-11e5-b360-b8975ab8b52a";
                        tvLightTriangle.setText("明亮");
                        value = Constants.isValue(900, 900);
                    }
                });
                llMain.addView(viewTriangle);
                break;

            // Smoke sensor: a single alarm button with no opposite choice. Once pressed, its
            // orange highlight stays, and the only condition this row can produce is isValue(1, 1)
            // with rule "1".
            case 10://烟雾传感器
                View viewSmoke = getLayoutInflater().inflate(R.layout.item_action_smoke_new, null);
                final TextView tvStateSmoke = (TextView) viewSmoke.findViewById(R.id.tv_state_itemActionSmoke);
                TextView tvNameSmoke = (TextView) viewSmoke.findViewById(R.id.tv_name_itemActionSmoke);
                tvNameSmoke.setText("烟雾报警");
                final Button btnAlarmSmoke = (Button) viewSmoke.findViewById(R.id.btn_alarm_smoke);
                btnAlarmSmoke.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnAlarmSmoke.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        tvStateSmoke.setText("报警");
                        actionID = "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(1, 1);
                        deviceState = "报警";
                        rule = "1";
                    }
                });
                llMain.addView(viewSmoke);
                break;

            // Gas sensor: reuses the smoke layout and handler, changing only the displayed name
            // and the actionID.
            case 11://燃气传感器
                View viewGas = getLayoutInflater().inflate(R.layout.item_action_smoke_new, null);
                final TextView tvStateGas = (TextView) viewGas.findViewById(R.id.tv_state_itemActionSmoke);
                TextView tvNameGas = (TextView) viewGas.findViewById(R.id.tv_name_itemActionSmoke);
                tvNameGas.setText("燃气报警");
                final Button btnAlarmGas = (Button) viewGas.findViewById(R.id.btn_alarm_smoke);
                btnAlarmGas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnAlarmGas.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        tvStateGas.setText("报警");
                        actionID = "b2eab897-0cda-11e6-920c-005056b543f6";
                        value = Constants.isValue(1, 1);
                        deviceState = "报警";
                        rule = "1";
                    }
                });
                llMain.addView(viewGas);
                break;

            // Water-leak sensor: built the same way as the gas row, with its own name text and its
            // own actionID.
            case 12://水浸传感器
                View viewWater = getLayoutInflater().inflate(R.layout.item_action_smoke_new, null);
                final TextView tvStateWater = (TextView) viewWater.findViewById(R.id.tv_state_itemActionSmoke);
                TextView tvNameWater = (TextView) viewWater.findViewById(R.id.tv_name_itemActionSmoke);
                tvNameWater.setText("水浸报警");
                final Button btnAlarmWater = (Button) viewWater.findViewById(R.id.btn_alarm_smoke);
                btnAlarmWater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnAlarmWater.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        tvStateWater.setText("报警");
                        actionID = "c0563f30-0cda-11e6-920c-005056b543f6";
                        value = Constants.isValue(1, 1);
                        deviceState = "报警";
                        rule = "1";
                    }
                });
                llMain.addView(viewWater);
                break;

            // Single live-wire switch: the same labels, actionID and values as the socket case.
            // The branches are tested in the opposite order and nothing is logged, which does not
            // change the result.
            case 14://单火线开关
                View viewSingleFire = getLayoutInflater().inflate(R.layout.item_action_outlet, null);
                final NiceSpinner spinnerSingleFire = (NiceSpinner) viewSingleFire.findViewById(R.id.spinner_itemAction);
                final List<String> dataSingleFire = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerSingleFire.attachDataSource(dataSingleFire);
                spinnerSingleFire.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataSingleFire.get(position).equals("打开")) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(1, 1);
                            deviceState = "打开";
                            rule = "1";
                        } else if (dataSingleFire.get(position).equals("关闭")) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(0, 0);
                            deviceState = "关闭";
                            rule = "1";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewSingleFire);
                break;

            // Two-gang switch: one spinner per channel, each with its own actionID, and a
            // deviceState prefixed with the channel name. Both spinners write the same fields, so
            // a single visit returns only the channel changed last.
            case 15://二路开关
                View viewRoadSwitch = getLayoutInflater().inflate(R.layout.item_action_road_switch, null);
                final NiceSpinner spinnerRoadSwitchOne = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_one_RoadSwitch);
                final List<String> dataRoadSwitchOne = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerRoadSwitchOne.attachDataSource(dataRoadSwitchOne);
                spinnerRoadSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataRoadSwitchOne.get(position).equals("关闭")) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            deviceState = "一路关闭";
                            rule = "1";
                        } else if (dataRoadSwitchOne.get(position).equals("打开")) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = "一路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataRoadSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                final NiceSpinner spinnerRoadSwitchTwo = (NiceSpinner) viewRoadSwitch.findViewById(R.id.spinner_two_RoadSwitch);
                final List<String> dataRoadSwitchTwo = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerRoadSwitchTwo.attachDataSource(dataRoadSwitchTwo);
                spinnerRoadSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataRoadSwitchTwo.get(position).equals("关闭")) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            deviceState = "二路关闭";
                            rule = "1";
                        } else if (dataRoadSwitchTwo.get(position).equals("打开")) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = "二路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataRoadSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewRoadSwitch);
                break;

            // Three-gang switch: channels one and two reuse the two-gang switch's actionIDs, and
            // channel three adds a third. As with two channels, the result reflects only the
            // spinner that fired most recently.
            case 16: //三路开关
                View viewThreeSwitch = getLayoutInflater().inflate(R.layout.item_action_three_switch, null);

                final NiceSpinner spinnerThreeSwitchOne = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_one_ThreeSwitch);
                final List<String> dataThreeSwitchOne = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerThreeSwitchOne.attachDataSource(dataThreeSwitchOne);
                spinnerThreeSwitchOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchOne.get(position).equals("关闭")) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            deviceState = "一路关闭";
                            rule = "1";
                        } else if (dataThreeSwitchOne.get(position).equals("打开")) {
                            actionID = "026b01d5-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = "一路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataThreeSwitchOne.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                final NiceSpinner spinnerThreeSwitchTwo = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_two_ThreeSwitch);
                final List<String> dataThreeSwitchTwo = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerThreeSwitchTwo.attachDataSource(dataThreeSwitchTwo);
                spinnerThreeSwitchTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchTwo.get(position).equals("关闭")) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            deviceState = "二路关闭";
                            rule = "1";
                        } else if (dataThreeSwitchTwo.get(position).equals("打开")) {
                            actionID = "3d524b6c-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = "二路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataThreeSwitchTwo.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                final NiceSpinner spinnerThreeSwitchThree = (NiceSpinner) viewThreeSwitch.findViewById(R.id.spinner_three_ThreeSwitch);
                final List<String> dataThreeSwitchThree = new ArrayList<>(Arrays.asList("关闭", "打开"));
                spinnerThreeSwitchThree.attachDataSource(dataThreeSwitchThree);
                spinnerThreeSwitchThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchThree.get(position).equals("关闭")) {
                            actionID = "59c6fb42-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(0, 0);
                            deviceState = "三路关闭";
                            rule = "1";
                        } else if (dataThreeSwitchThree.get(position).equals("打开")) {
                            actionID = "59c6fb42-2b81-11e6-920c-005056b543f6";
                            value = Constants.isValue(1, 1);
                            deviceState = "三路打开";
                            rule = "1";
                        }
                        Log.e("will", "spinner:" + dataThreeSwitchThree.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewThreeSwitch);
                break;

            // Air conditioner: just a temperature range bar, with the same actionID, rule "6" and
            // truncation as the triangle sensor's bar.
            case 24: //空调
                View viewAirCondition = getLayoutInflater().inflate(R.layout.item_action_warm_new, null);
                final TextView tvAirCondition = (TextView) viewAirCondition.findViewById(R.id.tv_state_temperature_warm);
                final SeekBarPressure spAirCondition = (SeekBarPressure) viewAirCondition.findViewById(R.id.sp_warm);
                spAirCondition.setmType(1);
                spAirCondition.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                        // The label uses a tilde between the bounds, while deviceState wraps them
                        // in brackets with a hyphen. For example, 20 and 25 give "20~25℃" on
                        // screen and "[20-25]℃" in the result.
                        tvAirCondition.setText((int) progressLow + "~" + (int) progressHigh + "℃");
                        deviceState = "[" + (int) progressLow + "-" + (int) progressHigh + "]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
                        int value_one = Integer.parseInt((int) progressLow + "");
                        int value_two = Integer.parseInt((int) progressHigh + "");
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });
                llMain.addView(viewAirCondition);
                break;
            // Electric heater: shares the air conditioner's layout and handler, so both rows
            // produce identical conditions for the same thumb positions.
            case 25: //电暖器
                View viewWarm = getLayoutInflater().inflate(R.layout.item_action_warm_new, null);
                final TextView tvWarm = (TextView) viewWarm.findViewById(R.id.tv_state_temperature_warm);
                final SeekBarPressure spWarm = (SeekBarPressure) viewWarm.findViewById(R.id.sp_warm);
                spWarm.setmType(1);
                spWarm.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                        tvWarm.setText((int) progressLow + "~" + (int) progressHigh + "℃");
                        deviceState = "[" + (int) progressLow + "-" + (int) progressHigh + "]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
                        int value_one = Integer.parseInt((int) progressLow + "");
                        int value_two = Integer.parseInt((int) progressHigh + "");
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });
                llMain.addView(viewWarm);
                break;

            // Background music: deviceState is the chosen label itself, and value is looked up
            // from it. Power on gives 255, power off 0, play 1 and pause 2, each passed as both
            // bounds with rule "1".
            case 21://背景音乐
                View viewBgMusic = getLayoutInflater().inflate(R.layout.item_action_bg_music, null);
                final NiceSpinner spinnerBgMusic = (NiceSpinner) viewBgMusic.findViewById(R.id.spinner_itemAction);
                final List<String> dataBgMusic = new ArrayList<>(Arrays.asList("开机", "关机", "播放", "暂停"));
                spinnerBgMusic.attachDataSource(dataBgMusic);
                spinnerBgMusic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        deviceState = dataBgMusic.get(position);
                        rule = "1";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";
                        // Matching on deviceState works because it was just copied from the list.
                        // A label missing from these tests would keep the previous value while
                        // still updating deviceState and actionID.
                        if (deviceState.equals("开机")) {
                            value = Constants.isValue(255, 255);
                        } else if (deviceState.equals("关机")) {
                            value = Constants.isValue(0, 0);
                        } else if (deviceState.equals("播放")) {
                            value = Constants.isValue(1, 1);
                        } else if (deviceState.equals("暂停")) {
                            value = Constants.isValue(2, 2);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewBgMusic);
                break;

            // CO2 sensor: three fixed level buttons, a fourth button that opens a popup with three
            // more levels, and temperature and humidity range bars. The CO2 levels share one
            // actionID, with bands 0 to 450, 450 to 700, 700 to 1000, then 1000 to 1500, 1500 to
            // 2000 and 2000 to 2000 in the popup.
            case 22: //二氧化碳传感器
                View viewCarbon = getLayoutInflater().inflate(R.layout.item_action_carbon_new, null);
                TextView tvNameCarbon = (TextView) viewCarbon.findViewById(R.id.tv_name_num_carbon);
                tvNameCarbon.setText("CO2浓度");
                final TextView tvStateCarbon = (TextView) viewCarbon.findViewById(R.id.tv_state_num_carbon);
                final Button btnCarbonOne = (Button) viewCarbon.findViewById(R.id.btn_one_carbon);
                // The layout is shared with the PM2.5 row, so the three fixed buttons are
                // relabelled here. The fourth button keeps the text it has in the layout.
                btnCarbonOne.setText("清  新");
                final Button btnCarbonTwo = (Button) viewCarbon.findViewById(R.id.btn_two_carbon);
                btnCarbonTwo.setText("优  秀");
                final Button btnCarbonThr = (Button) viewCarbon.findViewById(R.id.btn_three_carbon);
                btnCarbonThr.setText("良  好");
                final Button btnCarbonFour = (Button) viewCarbon.findViewById(R.id.btn_four_carbon);
                final TextView tvStateTemCarbon = (TextView) viewCarbon.findViewById(R.id.tv_state_temperature_carbon);
                final SeekBarPressure spTem = (SeekBarPressure) viewCarbon.findViewById(R.id.sp_carbon_temperature);
                spTem.setmType(1);
                final TextView tvStateHumCarbon = (TextView) viewCarbon.findViewById(R.id.tv_state_humidity_carbon);
                final SeekBarPressure spHum = (SeekBarPressure) viewCarbon.findViewById(R.id.sp_carbon_humidity);

                btnCarbonOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStateCarbon.setText("清新");
                        deviceState = "清新";
                        // The fixed CO2 levels and the first two popup levels use rule "4". Only
                        // the top popup level, whose bounds are equal, uses "2".
                        rule = "4";
                        value = Constants.isValue(0, 450);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                    }
                });
                btnCarbonTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStateCarbon.setText("优秀");
                        deviceState = "优秀";
                        rule = "4";
                        value = Constants.isValue(450, 700);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                    }
                });

                btnCarbonThr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCarbonFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStateCarbon.setText("良好");
                        deviceState = "良好";
                        rule = "4";
                        value = Constants.isValue(700, 1000);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                    }
                });

                // Builds a new popup on every tap. It fills the width, wraps its height and is
                // shown at the bottom of the window that holds the button, offset by 1 on each
                // axis.
                btnCarbonFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentView = LayoutInflater.from(ExecuteActionActivity.this).inflate(R.layout.item_choose_more, null);
                        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setTouchable(true);
                        // Focusable lets the popup take key events such as back.
                        // setOutsideTouchable, together with the background drawable set below,
                        // lets touches outside it close it.
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setContentView(contentView);
                        popupWindow.setAnimationStyle(R.style.login);
                        // ColorDrawable(0) is fully transparent, so only the inflated layout is
                        // visible.
                        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                        popupWindow.showAtLocation(btnCarbonFour, Gravity.BOTTOM, 1, 1);
                        // The popup layout is shared with the PM2.5 row, so its three choice
                        // buttons are relabelled for CO2 each time the popup is built.
                        Button btnChooseOne = (Button) contentView.findViewById(R.id.btn_choose_one);
                        btnChooseOne.setText("浑浊");
                        Button btnChooseTwo = (Button) contentView.findViewById(R.id.btn_choose_two);
                        btnChooseTwo.setText("污浊");
                        Button btnChooseThr = (Button) contentView.findViewById(R.id.btn_choose_thr);
                        btnChooseThr.setText("缺氧");
                        // Choosing a popup level clears the highlight on the three fixed buttons,
                        // writes the band with the CO2 actionID and closes the popup through the
                        // shared field.
                        btnChooseOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                tvStateCarbon.setText("浑浊");
                                deviceState = "浑浊";
                                rule = "4";
                                value = Constants.isValue(1000, 1500);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                                popupWindow.dismiss();
                            }
                        });
                        btnChooseTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                tvStateCarbon.setText("污浊");
                                deviceState = "污浊";
                                rule = "4";
                                value = Constants.isValue(1500, 2000);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                                popupWindow.dismiss();
                            }
                        });
                        btnChooseThr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnCarbonOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnCarbonThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                tvStateCarbon.setText("缺氧");
                                deviceState = "缺氧";
                                // The top level passes 2000 as both bounds and switches to rule
                                // "2", unlike the rule "4" of the levels below it.
                                rule = "2";
                                value = Constants.isValue(2000, 2000);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b540";
                                popupWindow.dismiss();
                            }
                        });

                        // Cancel only closes the popup. The fields keep whatever was chosen before
                        // it opened.
                        contentView.findViewById(R.id.btn_choose_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });

                // Handled exactly like the other temperature bars and uses the same actionID, so
                // moving it replaces any CO2 level picked earlier.
                spTem.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                        tvStateTemCarbon.setText((int) progressLow + "~" + (int) progressHigh + "℃");
                        deviceState = "[" + (int) progressLow + "-" + (int) progressHigh + "]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
                        int value_one = Integer.parseInt((int) progressLow + "");
                        int value_two = Integer.parseInt((int) progressHigh + "");
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });

                // Humidity uses its own actionID and the % sign instead of ℃. For example, 40.9
                // and 65.0 give "40~65%", deviceState "[40-65]%" and isValue(40, 65).
                spHum.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                        tvStateHumCarbon.setText((int) progressLow + "~" + (int) progressHigh + "%");
                        deviceState = "[" + (int) progressLow + "-" + (int) progressHigh + "]%";
                        rule = "6";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d";
                        int value_one = Integer.parseInt((int) progressLow + "");
                        int value_two = Integer.parseInt((int) progressHigh + "");
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });
                llMain.addView(viewCarbon);
                break;

            // PM2.5 sensor: mirrors the CO2 row with the same layout and popup. Only the name,
            // labels, actionID and bands change: 0 to 35, 35 to 75, 75 to 115, then 115 to 150,
            // 150 to 250 and 250 to 250.
            case 23://PM2.5传感器
                View viewPM = getLayoutInflater().inflate(R.layout.item_action_carbon_new, null);
                TextView tvNamePM = (TextView) viewPM.findViewById(R.id.tv_name_num_carbon);
                tvNamePM.setText("PM2.5浓度");
                final TextView tvStatePM = (TextView) viewPM.findViewById(R.id.tv_state_num_carbon);
                final Button btnPMOne = (Button) viewPM.findViewById(R.id.btn_one_carbon);
                btnPMOne.setText("  优  ");
                final Button btnPMTwo = (Button) viewPM.findViewById(R.id.btn_two_carbon);
                btnPMTwo.setText("  良  ");
                final Button btnPMThr = (Button) viewPM.findViewById(R.id.btn_three_carbon);
                btnPMThr.setText("轻度污染");
                final Button btnPMFour = (Button) viewPM.findViewById(R.id.btn_four_carbon);
                final TextView tvStateTemPM = (TextView) viewPM.findViewById(R.id.tv_state_temperature_carbon);
                final SeekBarPressure spTemPM = (SeekBarPressure) viewPM.findViewById(R.id.sp_carbon_temperature);
                spTemPM.setmType(1);
                final TextView tvStateHumPM = (TextView) viewPM.findViewById(R.id.tv_state_humidity_carbon);
                final SeekBarPressure spHumPM = (SeekBarPressure) viewPM.findViewById(R.id.sp_carbon_humidity);

                btnPMOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnPMOne.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStatePM.setText("优");
                        deviceState = "优";
                        // Every PM2.5 level uses rule "5" except the last popup level, which uses
                        // "2" with equal bounds of 250.
                        rule = "5";
                        value = Constants.isValue(0, 35);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                    }
                });
                btnPMTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMTwo.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStatePM.setText("良");
                        deviceState = "良";
                        rule = "5";
                        value = Constants.isValue(35, 75);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                    }
                });

                btnPMThr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnPMThr.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnPMFour.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStatePM.setText("轻度污染");
                        deviceState = "轻度污染";
                        rule = "5";
                        value = Constants.isValue(75, 115);
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                    }
                });

                // Rebuilds the shared popup the same way as the CO2 row and overwrites contentView
                // and popupWindow, so the inner buttons below dismiss this newest instance.
                btnPMFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentView = LayoutInflater.from(ExecuteActionActivity.this).inflate(R.layout.item_choose_more, null);
                        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setTouchable(true);
                        popupWindow.setFocusable(true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setContentView(contentView);
                        popupWindow.setAnimationStyle(R.style.login);
                        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                        popupWindow.showAtLocation(btnPMFour, Gravity.BOTTOM, 1, 1);
                        Button btnChooseOne = (Button) contentView.findViewById(R.id.btn_choose_one);
                        btnChooseOne.setText("中度污染");
                        Button btnChooseTwo = (Button) contentView.findViewById(R.id.btn_choose_two);
                        btnChooseTwo.setText("重度污染");
                        Button btnChooseThr = (Button) contentView.findViewById(R.id.btn_choose_thr);
                        btnChooseThr.setText("严重污染");
                        btnChooseOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                tvStatePM.setText("中度污染");
                                deviceState = "中度污染";
                                rule = "5";
                                value = Constants.isValue(115, 150);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                                popupWindow.dismiss();
                            }
                        });
                        btnChooseTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                tvStatePM.setText("重度污染");
                                deviceState = "重度污染";
                                rule = "5";
                                value = Constants.isValue(150, 250);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                                popupWindow.dismiss();
                            }
                        });
                        btnChooseThr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnPMOne.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMTwo.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                btnPMThr.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                                tvStatePM.setText("严重污染");
                                deviceState = "严重污染";
                                rule = "2";
                                value = Constants.isValue(250, 250);
                                actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b541";
                                popupWindow.dismiss();
                            }
                        });

                        contentView.findViewById(R.id.btn_choose_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });

                // The temperature and humidity bars here reuse the actionIDs of the CO2 row's
                // bars. The same thumb positions therefore give identical conditions in both rows.
                spTemPM.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                        tvStateTemPM.setText((int) progressLow + "~" + (int) progressHigh + "℃");
                        deviceState = "[" + (int) progressLow + "-" + (int) progressHigh + "]℃";
                        rule = "6";
                        actionID = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";
                        int value_one = Integer.parseInt((int) progressLow + "");
                        int value_two = Integer.parseInt((int) progressHigh + "");
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });

                spHumPM.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressBefore() {

                    }

                    @Override
                    public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                        tvStateHumPM.setText((int) progressLow + "~" + (int) progressHigh + "%");
                        deviceState = "[" + (int) progressLow + "-" + (int) progressHigh + "]%";
                        rule = "6";
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d";
                        int value_one = Integer.parseInt((int) progressLow + "");
                        int value_two = Integer.parseInt((int) progressHigh + "");
                        value = Constants.isValue(value_one, value_two);
                    }

                    @Override
                    public void onProgressAfter() {

                    }
                });
                llMain.addView(viewPM);
                break;

            // Sound-and-light alarm: uses the older smoke layout, which has a spinner. Safe writes
            // 0 and alarm writes 1, both with rule "1", and the state label is updated to match.
            // Its actionID is the same string as in the socket and switch cases.
            case 31://声光报警
                View viewAudibleAlarm = getLayoutInflater().inflate(R.layout.item_action_smoke, null);
                final TextView tvAudibleAlarm = (TextView) viewAudibleAlarm.findViewById(R.id.tv_state_itemActionSmoke);
                final NiceSpinner spinnerAudibleAlarm = (NiceSpinner) viewAudibleAlarm.findViewById(R.id.spinner_state_itemAction);
                final List<String> dataAudibleAlarm = new ArrayList<>(Arrays.asList("安全", "报警"));
                spinnerAudibleAlarm.attachDataSource(dataAudibleAlarm);
                spinnerAudibleAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataAudibleAlarm.get(position).equals("安全")) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(0, 0);
                            tvAudibleAlarm.setText("安全");
                            deviceState = "安全";
                            rule = "1";
                        } else if (dataAudibleAlarm.get(position).equals("报警")) {
                            actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                            value = Constants.isValue(1, 1);
                            deviceState = "报警";
                            tvAudibleAlarm.setText("报警");
                            rule = "1";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewAudibleAlarm);
                break;

            // Door lock: the same two-button row and open/closed values as the door sensor, but
            // with the socket's actionID. The name label gets the same text as the door sensor
            // row.
            case 33://门锁
                View viewLock = getLayoutInflater().inflate(R.layout.item_action_sensor_new, null);
                final TextView tvStateLock = (TextView) viewLock.findViewById(R.id.tv_state_itemActionSensor);
                TextView tvNameLock = (TextView) viewLock.findViewById(R.id.tv_name_itemActionSensor);
                tvNameLock.setText("门磁");
                final Button btnOpenLock = (Button) viewLock.findViewById(R.id.btn_open_sensor);
                btnOpenLock.setText("打开");
                final Button btnCloseLock = (Button) viewLock.findViewById(R.id.btn_close_sensor);
                btnCloseLock.setText("关闭");
                btnOpenLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnOpenLock.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnCloseLock.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStateLock.setText("打开");
                        actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(1, 1);
                        deviceState = "打开";
                        rule = "1";
                    }
                });
                btnCloseLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCloseLock.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnOpenLock.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStateLock.setText("关闭");
                        actionID = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
                        value = Constants.isValue(0, 0);
                        deviceState = "关闭";
                        rule = "1";
                    }
                });
                llMain.addView(viewLock);
                break;

            // Outdoor switch: two mutually exclusive buttons for wind-and-rain and for light.
            // Pressing one highlights it, un-highlights the other, blanks the other's state label
            // with a single space, and writes 1 under that channel's actionID.
            case 34: //室外开关
                View viewOutdoorSwitch = getLayoutInflater().inflate(R.layout.item_action_outdoor_switch, null);
                final TextView tvStateWind = (TextView) viewOutdoorSwitch.findViewById(R.id.tv_state_OutdoorSwitch_wind);
                final Button btnAlarmWind = (Button) viewOutdoorSwitch.findViewById(R.id.btn_alarm_wind);
                final TextView tvStateLight = (TextView) viewOutdoorSwitch.findViewById(R.id.tv_state_OutdoorSwitch_light);
                final Button btnAlarmLight = (Button) viewOutdoorSwitch.findViewById(R.id.btn_alarm_light);
                btnAlarmWind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnAlarmWind.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        btnAlarmLight.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        tvStateWind.setText("有风雨");
                        tvStateLight.setText(" ");
                        // This actionID and the light one below are the same strings used by the
                        // wind and light spinners of the outdoor three-in-one row.
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                        value = Constants.isValue(1, 1);
                        deviceState = "有风雨";
                        rule = "1";
                    }
                });

                btnAlarmLight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnAlarmWind.setBackgroundColor(getResources().getColor(R.color.btn_normal));
                        btnAlarmLight.setBackgroundColor(getResources().getColor(R.color.main_orange));
                        tvStateWind.setText(" ");
                        tvStateLight.setText("有光照");
                        actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                        value = Constants.isValue(1, 1);
                        deviceState = "有光照";
                        rule = "1";
                    }
                });
                llMain.addView(viewOutdoorSwitch);
                break;

            // Outdoor three-in-one: three spinners for wind, light and rain that all write one
            // shared state label and the shared fields. Both the label and the result therefore
            // show whichever spinner fired last.
            case 20: //室外三合一
                View viewOutdoorTriangle = getLayoutInflater().inflate(R.layout.item_action_outdoor_triangle, null);
                final TextView tvStateOutdoorTriangle = (TextView) viewOutdoorTriangle.findViewById(R.id.tv_state_itemActionOutdoorTriangle);
                final NiceSpinner spinnerThreeSwitchWind = (NiceSpinner) viewOutdoorTriangle.findViewById(R.id.spinner_wind_ThreeSwitch);
                // Fourteen wind grades, 0 to 13, in list order. Each branch below passes the edges
                // of its band, and neighbours share an edge: grade 4 gives isValue(55, 80) and
                // grade 5 gives isValue(80, 108).
                final List<String> dataThreeSwitchWind = new ArrayList<>(Arrays.asList("0级", "1级", "2级", "3级", "4级", "5级", "6级", "7级", "8级", "9级", "10级", "11级", "12级", "13级"));
                spinnerThreeSwitchWind.attachDataSource(dataThreeSwitchWind);
                spinnerThreeSwitchWind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Matching by label text instead of position means this list and the
                        // equals tests have to be edited together. A grade added to only one of
                        // them selects nothing.
                        if (dataThreeSwitchWind.get(position).equals("0级")) {
                            tvStateOutdoorTriangle.setText("0级");
                            deviceState = "0级";
                            rule = "4";
                            value = Constants.isValue(0, 3);
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                        } else if (dataThreeSwitchWind.get(position).equals("1级")) {
                            tvStateOutdoorTriangle.setText("1级");
                            value = Constants.isValue(3, 16);
                            deviceState = "1级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("2级")) {
                            tvStateOutdoorTriangle.setText("2级");
                            value = Constants.isValue(16, 34);
                            deviceState = "2级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("3级")) {
                            tvStateOutdoorTriangle.setText("3级");
                            value = Constants.isValue(34, 55);
                            deviceState = "3级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("4级")) {
                            tvStateOutdoorTriangle.setText("4级");
                            value = Constants.isValue(55, 80);
                            deviceState = "4级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("5级")) {
                            tvStateOutdoorTriangle.setText("5级");
                            value = Constants.isValue(80, 108);
                            deviceState = "5级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("6级")) {
                            tvStateOutdoorTriangle.setText("6级");
                            value = Constants.isValue(108, 139);
                            deviceState = "6级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("7级")) {
                            tvStateOutdoorTriangle.setText("7级");
                            value = Constants.isValue(139, 172);
                            deviceState = "7级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("8级")) {
                            tvStateOutdoorTriangle.setText("8级");
                            value = Constants.isValue(172, 208);
                            deviceState = "8级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("9级")) {
                            tvStateOutdoorTriangle.setText("9级");
                            value = Constants.isValue(208, 245);
                            deviceState = "9级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("10级")) {
                            tvStateOutdoorTriangle.setText("10级");
                            value = Constants.isValue(245, 285);
                            deviceState = "10级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("11级")) {
                            tvStateOutdoorTriangle.setText("11级");
                            value = Constants.isValue(285, 327);
                            deviceState = "11级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("12级")) {
                            tvStateOutdoorTriangle.setText("12级");
                            value = Constants.isValue(327, 370);
                            deviceState = "12级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "4";
                        } else if (dataThreeSwitchWind.get(position).equals("13级")) {
                            tvStateOutdoorTriangle.setText("13级");
                            // The top grade passes 370 as both bounds and uses rule "2". Every
                            // lower grade uses rule "4".
                            value = Constants.isValue(370, 370);
                            deviceState = "13级";
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53a";
                            rule = "2";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                final NiceSpinner spinnerThreeSwitchLight = (NiceSpinner) viewOutdoorTriangle.findViewById(R.id.spinner_light_ThreeSwitch);
                // Four light levels under the light actionID: 0 to 1000, 1000 to 5000, 5000 to
                // 10000, and 10000 alone. The last one takes rule "2" and the others "4".
                final List<String> dataThreeSwitchLight = new ArrayList<>(Arrays.asList("黑暗", "适宜", "明亮", "强烈"));
                spinnerThreeSwitchLight.attachDataSource(dataThreeSwitchLight);
                spinnerThreeSwitchLight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchLight.get(position).equals("黑暗")) {
                            tvStateOutdoorTriangle.setText("黑暗");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                            value = Constants.isValue(0, 1000);
                            deviceState = "黑暗";
                            rule = "4";
                        } else if (dataThreeSwitchLight.get(position).equals("适宜")) {
                            tvStateOutdoorTriangle.setText("适宜");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                            value = Constants.isValue(1000, 5000);
                            deviceState = "适宜";
                            rule = "4";
                        } else if (dataThreeSwitchLight.get(position).equals("明亮")) {
                            tvStateOutdoorTriangle.setText("明亮");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                            value = Constants.isValue(5000, 10000);
                            deviceState = "明亮";
                            rule = "4";
                        } else if (dataThreeSwitchLight.get(position).equals("强烈")) {
                            tvStateOutdoorTriangle.setText("强烈");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53b";
                            value = Constants.isValue(10000, 10000);
                            deviceState = "强烈";
                            rule = "2";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                final NiceSpinner spinnerThreeSwitchRain = (NiceSpinner) viewOutdoorTriangle.findViewById(R.id.spinner_rain_ThreeSwitch);
                // Six rainfall grades under their own actionID: 0 to 10, 10 to 25, 25 to 50, 50 to
                // 100, 100 to 250, and 250 alone. As with wind and light, only the top grade uses
                // rule "2".
                final List<String> dataThreeSwitchRain = new ArrayList<>(Arrays.asList("小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨"));
                spinnerThreeSwitchRain.attachDataSource(dataThreeSwitchRain);
                spinnerThreeSwitchRain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (dataThreeSwitchRain.get(position).equals("小雨")) {
                            tvStateOutdoorTriangle.setText("小雨");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(0, 10);
                            deviceState = "小雨";
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals("中雨")) {
                            tvStateOutdoorTriangle.setText("中雨");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(10, 25);
                            deviceState = "中雨";
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals("大雨")) {
                            tvStateOutdoorTriangle.setText("大雨");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(25, 50);
                            deviceState = "大雨";
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals("暴雨")) {
                            tvStateOutdoorTriangle.setText("暴雨");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(50, 100);
                            deviceState = "暴雨";
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals("大暴雨")) {
                            tvStateOutdoorTriangle.setText("大暴雨");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(100, 250);
                            deviceState = "大暴雨";
                            rule = "4";
                        } else if (dataThreeSwitchRain.get(position).equals("特大暴雨")) {
                            tvStateOutdoorTriangle.setText("特大暴雨");
                            actionID = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53c";
                            value = Constants.isValue(250, 250);
                            deviceState = "特大暴雨";
                            rule = "2";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                llMain.addView(viewOutdoorTriangle);
                break;

            // An unknown type adds no row, so the screen shows only the title bar, the fields stay
            // null, and Done can only show the toast.
            default:
                break;
        }
    }
}
