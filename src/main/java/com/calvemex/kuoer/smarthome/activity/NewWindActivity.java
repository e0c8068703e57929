/*
 * Shows three modes, manual, auto and night, as rows with an icon and a check mark each. Tapping a
 * row selects that row's two images and clears those of the other two, so one mode shows as
 * selected; tapping manual also opens NewWindManModeActivity. No device data is loaded and no
 * command is sent.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;

/**
 * 新风系统
 */
public class NewWindActivity extends Activity {

    private ImageView ivSwitch;
    private TextView tvLocation;
    private ImageView ivMan;
    private ImageView ivManCheck;
    private ImageView ivAuto;
    private ImageView ivAutoCheck;
    private ImageView ivNight;
    private ImageView ivNightCheck;

    private TextView tvTitle;
    private LinearLayout llBack;
    private LinearLayout llMan;
    private LinearLayout llAuto;
    private LinearLayout llNight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wind);

        initNavigation();
        initView();
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        // The title is a fixed string, not a device name.
        tvTitle.setText("新风系统");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The listeners use image fields that are assigned later in this method; this works because
     * they run only on a later click, after every lookup here has finished.
     */
    private void initView() {
        ivSwitch = (ImageView) findViewById(R.id.cb_newWind_switch);
        tvLocation = (TextView) findViewById(R.id.tv_newWind_location);

        llMan = (LinearLayout) findViewById(R.id.ll_man_newWind);
        llMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's listener sets its own pair to selected and the other four images to
                // not selected.
                ivMan.setSelected(true);
                ivManCheck.setSelected(true);
                ivAuto.setSelected(false);
                ivAutoCheck.setSelected(false);
                ivNight.setSelected(false);
                ivNightCheck.setSelected(false);
                // Opened without extras, after the manual row has been marked selected.
                Intent intent = new Intent(NewWindActivity.this, NewWindManModeActivity.class);
                startActivity(intent);
            }
        });
        ivMan = (ImageView) findViewById(R.id.iv_man_newWind);
        ivManCheck = (ImageView) findViewById(R.id.iv_manCheck_newWind);

        llAuto = (LinearLayout) findViewById(R.id.ll_auto_newWind);
        llAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivMan.setSelected(false);
                ivManCheck.setSelected(false);
                ivAuto.setSelected(true);
                ivAutoCheck.setSelected(true);
                ivNight.setSelected(false);
                ivNightCheck.setSelected(false);
            }
        });
        ivAuto = (ImageView) findViewById(R.id.iv_auto_newWind);
        ivAutoCheck = (ImageView) findViewById(R.id.iv_autoCheck_newWind);

        llNight = (LinearLayout) findViewById(R.id.ll_night_newWind);
        llNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivMan.setSelected(false);
                ivManCheck.setSelected(false);
                ivAuto.setSelected(false);
                ivAutoCheck.setSelected(false);
                ivNight.setSelected(true);
                ivNightCheck.setSelected(true);
            }
        });
        ivNight = (ImageView) findViewById(R.id.iv_night_newWind);
        ivNightCheck = (ImageView) findViewById(R.id.iv_nightCheck_newWind);
    }

}
