/*
 * Edits an existing timer for one device and sends the changed timer out as a JSON text message.
 * onCreate reads the device and the timer from the launching Intent. initView wires the widgets,
 * and initData then pre-fills the hour and minute pickers and the weekday boxes from the timer.
 * The user must pick an action on ExecuteActionNewActivity, which comes back through
 * onActivityResult. The Complete button then calls sendTimingData, which builds the modify JSON
 * with JsonUtils, hands it to SipUtil and closes the screen with RESULT_OK.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.calvemex.kuoer.smarthome.bean.TimingShowBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.PickerView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 修改定时的界面
 *
 */
public class TimingModifyActivity extends Activity {

    private RelativeLayout rlNavigateion;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private PickerView pvHour, pvMinute;
    private LinearLayout executeAction, repeat;
    private CheckBox sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    private DeviceBean deviceBean;
    private static final int REQUEST_EXECUTE_ACTION = 1;
    /**
     * Two-digit strings such as "08" and "30" that sendTimingData joins into the time. initData
     * seeds them from the timer, and the picker listeners overwrite them on each selection.
     */
    private String hour, minute;
    private TextView tvShowAction;
    /**
     * Control row for the chosen action. It stays null until onActivityResult receives RESULT_OK,
     * and while it is null sendTimingData only shows a toast.
     */
    private CtrlBean ctrlBean;
    /**
     * Value returned along with the chosen action; it is passed into the modify JSON as it is.
     */
    private String value;
    /**
     * Weekday codes of the checked boxes, from Monday "1" to Saturday "6" and Sunday "7". They are
     * kept in the order the boxes were checked, not in weekday order.
     */
    private ArrayList<String> weeks = new ArrayList<>();
    /**
     * Timer being edited; it supplies the starting time, the starting weekdays and the timer id
     * used on submit.
     */
    private TimingShowBean timingShowBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_set);
        //获取传递过来的deviceBean
        Intent getIntent = getIntent();
        deviceBean = (DeviceBean) getIntent.getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // This extra must be present: initData calls methods on it without a null check.
        timingShowBean = (TimingShowBean) getIntent.getSerializableExtra(Constants.EXTRA_TIMING_SHOW_BEAN);
        // Order matters here. initView must run before initData, because initData uses the pickers
        // and check boxes found in initView. The check-box listeners must also already be attached
        // so that the days initData checks are recorded in weeks.
        initNavigation();
        initView();
        initData();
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
                Intent toTimingExecuteAction = new Intent(TimingModifyActivity.this, ExecuteActionNewActivity.class);
                toTimingExecuteAction.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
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
        // Each box's listener adds its code when the box becomes checked and removes it when
        // unchecked. ArrayList.remove(Object) deletes the first equal string, so weeks follows the
        // boxes' state.
        sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("7");
                } else {
                    weeks.remove("7");
                }
            }
        });

        monday = (CheckBox) findViewById(R.id.cb_monday_timingSet);
        monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("1");
                } else {
                    weeks.remove("1");
                }
            }
        });

        tuesday = (CheckBox) findViewById(R.id.cb_tuesday_timingSet);
        tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("2");
                } else {
                    weeks.remove("2");
                }
            }
        });

        wednesday = (CheckBox) findViewById(R.id.cb_wednesday_timingSet);
        wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("3");
                } else {
                    weeks.remove("3");
                }
            }
        });

        thursday = (CheckBox) findViewById(R.id.cb_thursday_timingSet);
        thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("4");
                } else {
                    weeks.remove("4");
                }
            }
        });

        friday = (CheckBox) findViewById(R.id.cb_friday_timingSet);
        friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("5");
                } else {
                    weeks.remove("5");
                }
            }
        });

        saturday = (CheckBox) findViewById(R.id.cb_saturday_timingSet);
        saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weeks.add("6");
                } else {
                    weeks.remove("6");
                }
            }
        });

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
        tvTitle.setText("修改定时");
        //导航条右方的完成按钮
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTimingData(); //提交数据
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // alarmTime must have at least 16 characters, with the two-digit hour at index 11 and the
        // minute at index 14, as in a "date HH:mm..." layout. A shorter string makes substring
        // throw StringIndexOutOfBoundsException.
        String alarmTime = timingShowBean.getAlarmTime();
        String hourStr = alarmTime.substring(11,13);
        String minuteStr = alarmTime.substring(14,16);
        // Checking a box here fires its listener, so weeks starts out holding the timer's current
        // days. Codes outside "1" to "7" match no case and are skipped.
        ArrayList<String> loops = timingShowBean.getLoop();
        for (int i = 0; i < loops.size(); i++) {
            System.out.println("周期：" + loops.get(i));
            switch (loops.get(i)){
                case "1":
                    monday.setChecked(true);
                    break;
                case "2":
                    tuesday.setChecked(true);
                    break;
                case "3":
                    wednesday.setChecked(true);
                    break;
                case "4":
                    thursday.setChecked(true);
                    break;
                case "5":
                    friday.setChecked(true);
                    break;
                case "6":
                    saturday.setChecked(true);
                    break;
                case "7":
                    sunday.setChecked(true);
                    break;
            }
        }

        // Builds "00" to "23", adding a leading zero below 10 (7 becomes "07", 15 stays "15"), so
        // the entries match the two-digit strings cut from alarmTime.
        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add("" + i);
            }
        }
        pvHour.setData(hours);
        // hour is set directly, so sendTimingData still has the original hour if the user never
        // moves the picker.
        hour = hourStr;
        pvHour.setSelected(hourStr);

        // Same zero padding for "00" to "59".
        ArrayList<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add("" + i);
            }
        }
        pvMinute.setData(minutes);
        minute = minuteStr;
        pvMinute.setSelected(minuteStr);
    }

    /**
     * 发送定时指令
     */
    private void sendTimingData() {
        // ctrlBean is only filled by onActivityResult, so the user must pick the action again on
        // this screen before the change can be sent. An empty weeks list does not block the
        // submission here.
        if (ctrlBean == null) {
            Toast.makeText(this, "请选择定时行为", Toast.LENGTH_SHORT).show();
        } else {
            // Today's date in yyyy-MM-dd form, a space, then hour:minute:00. For example, hour
            // "08" and minute "30" give today's date followed by " 08:30:00"; only the time of day
            // comes from the pickers.
            String addTime = Utils.getCurrentTime("yyyy-MM-dd") + " " + hour + ":" + minute + ":" + "00";
            // Passes the existing timer id so the message refers to that timer. It also passes the
            // control id, value, time string, weekdays, device id and the current time from
            // Utils.getCurrentTime().
            JSONObject jsonObject = JsonUtils.getInstance(this).modifyTimeJson(timingShowBean.getTimerId(), ctrlBean.getId(), value, addTime, weeks, deviceBean.getDeviceId(), Utils.getCurrentTime());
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
        // unchanged.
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
