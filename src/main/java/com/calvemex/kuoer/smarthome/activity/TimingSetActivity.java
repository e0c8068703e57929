/*
 * Creates a new timer for one device and sends it out as a JSON text message. onCreate reads the
 * device from the launching Intent, then wires the navigation bar and widgets. initData fills the
 * pickers and selects the current hour and minute. The user picks an action on
 * ExecuteActionNewActivity, whose result onActivityResult stores, and ticks weekday boxes that
 * build up weeks. The Complete button runs sendTimingData, which checks both inputs before
 * building the JSON with JsonUtils, sending it through SipUtil and closing the screen with
 * RESULT_OK.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.PickerView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 设定定时的界面
 *
 */
public class TimingSetActivity extends Activity {

    private RelativeLayout rlNavigateion;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private PickerView pvHour, pvMinute;
    private LinearLayout executeAction, repeat;
    private CheckBox sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    private DeviceBean deviceBean;
    /**
     * Request code matched in onActivityResult to recognise the execute-action screen's reply.
     */
    private static final int REQUEST_EXECUTE_ACTION = 1;
    /**
     * Two-digit strings that sendTimingData joins into the time. initData seeds them with the
     * current time, and the picker listeners replace them on each selection.
     */
    private String hour, minute;
    private TextView tvShowAction;
    /**
     * Control row for the chosen action. It stays null until onActivityResult receives RESULT_OK,
     * and submission is refused while it is null.
     */
    private CtrlBean ctrlBean;
    private String value;
    /**
     * Weekday codes of the checked boxes, from Monday "1" to Saturday "6" and Sunday "7". They are
     * kept in click order, and an empty list blocks submission.
     */
    private ArrayList<String> weeks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_set);
        //获取传递过来的deviceBean
        Intent toSendTimimg = getIntent();
        // deviceBean is forwarded to the execute-action screen, used for the database lookup, and
        // its id goes into the JSON.
        deviceBean = (DeviceBean) toSendTimimg.getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // initView must run before initData, because initData uses the pickers that initView looks
        // up.
        initNavigation();
        initView();
        initData();
    }

    private void initNavigation() {
        //顶部的导航条
        rlNavigateion = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        //导航条左方的返回按钮
        ivBack = (ImageView) findViewById(R.id.iv_back_menuText);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //导航条中间的文字
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.timing_set);
        //导航条右方的完成按钮
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTimingData(); //提交
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {

        pvHour = (PickerView) findViewById(R.id.pv_hour_timingSet);
        pvHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = text;
            }
        });

        pvMinute = (PickerView) findViewById(R.id.pv_minute_timingSet);
        pvMinute.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = text;
            }
        });

        executeAction = (LinearLayout) findViewById(R.id.ll_executeAction_timingSet);
        executeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toTimingExecuteAction = new Intent(TimingSetActivity.this, ExecuteActionNewActivity.class);
                toTimingExecuteAction.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
                // The chosen action comes back in onActivityResult under REQUEST_EXECUTE_ACTION.
                startActivityForResult(toTimingExecuteAction, REQUEST_EXECUTE_ACTION);
            }
        });

        repeat = (LinearLayout) findViewById(R.id.ll_repeat_timingSet);
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvShowAction = (TextView) findViewById(R.id.tv_action_timingSet);

        sunday = (CheckBox) findViewById(R.id.cb_sunday_timingSet);
        // Each box's listener adds its code when the box becomes checked and removes the first
        // equal string when unchecked.
        sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("7");
                }else{
                    weeks.remove("7");
                }
            }
        });

        monday = (CheckBox) findViewById(R.id.cb_monday_timingSet);
        monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("1");
                }else{
                    weeks.remove("1");
                }
            }
        });

        tuesday = (CheckBox) findViewById(R.id.cb_tuesday_timingSet);
        tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("2");
                }else{
                    weeks.remove("2");
                }
            }
        });

        wednesday = (CheckBox) findViewById(R.id.cb_wednesday_timingSet);
        wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("3");
                }else{
                    weeks.remove("3");
                }
            }
        });

        thursday = (CheckBox) findViewById(R.id.cb_thursday_timingSet);
        thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("4");
                }else{
                    weeks.remove("4");
                }
            }
        });

        friday = (CheckBox) findViewById(R.id.cb_friday_timingSet);
        friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("5");
                }else{
                    weeks.remove("5");
                }
            }
        });

        saturday = (CheckBox) findViewById(R.id.cb_saturday_timingSet);
        saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weeks.add("6");
                }else{
                    weeks.remove("6");
                }
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Time.setToNow fills hour with 0 to 23 and minute with 0 to 59, so both serve directly as
        // indexes into the padded lists built below.
        Time t = new Time();
        t.setToNow();
        int mHour = t.hour;
        int mMinuts = t.minute;

        // Builds "00" to "23" with a leading zero below 10, so list index equals the hour number.
        // For example, at 9:05, hours.get(9) is "09".
        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add("" + i);
            }
        }
        pvHour.setData(hours);
        // hour is set directly, so sendTimingData has the current hour if the user never moves the
        // picker.
        hour = hours.get(mHour);
        pvHour.setSelected(hours.get(mHour));

        // Same padding for minutes, so at 9:05, minutes.get(5) is "05".
        ArrayList<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add("" + i);
            }
        }
        pvMinute.setData(minutes);
        minute = minutes.get(mMinuts);
        pvMinute.setSelected(minutes.get(mMinuts));
    }

    /**
     * 发送定时指令
     */
    private void sendTimingData() {
        // Checks run in order: the action first, then at least one weekday. Only one toast is
        // shown per tap.
        if (ctrlBean == null){
            Toast.makeText(this,R.string.select_timing_set_action,Toast.LENGTH_SHORT).show();
        }else if (weeks.size() == 0){
            Toast.makeText(this,R.string.select_timing_set_period,Toast.LENGTH_SHORT).show();
        }else {
            // Today's date in yyyy-MM-dd form, a space, then hour:minute:00. For example, hour
            // "09" and minute "05" give today's date followed by " 09:05:00".
            String addTime = Utils.getCurrentTime("yyyy-MM-dd") + " " + hour + ":" + minute + ":" + "00";
            // "0" goes where the modify screen passes an existing timer id. The call also passes
            // the control id, value, time string, weekdays, device id and the current time from
            // Utils.getCurrentTime().
            JSONObject jsonObject = JsonUtils.getInstance(this).createTimeJson("0", ctrlBean.getId(), value, addTime, weeks, deviceBean.getDeviceId(), Utils.getCurrentTime());
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
            // RESULT_OK is set as soon as the message is handed to SipUtil, without waiting for
            // any reply.
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves the earlier action, value and label
        // in place.
        if (requestCode == REQUEST_EXECUTE_ACTION && resultCode == RESULT_OK) {
            //获取选择好的ActionId
            String actionId = data.getStringExtra(Constants.EXTRA_ACTION_ID);
            //获取定时值
            value = data.getStringExtra(Constants.EXTRA_VALUE);
            //获取ctrlBean对象
            ctrlBean = DBManager.getDBManager().selectData(new CtrlSQLiteHelp(this), "device_id", deviceBean.getDeviceId(), "action_id", actionId);
            //将选择好的行为显示
            String deviceState = data.getStringExtra(Constants.EXTRA_DEVICE_STATE);
            // The label shows the state text returned by the picker screen, not a field of the
            // looked-up control row.
            tvShowAction.setText(deviceState);
        }
    }
}
