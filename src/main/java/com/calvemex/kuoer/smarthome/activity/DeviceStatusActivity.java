/*
 * Sets up a device status screen. It reads the DeviceBean passed under EXTRA_DEVICE_BEAN, builds
 * an orange navigation bar with a fixed title whose back area finishes the activity, and finds the
 * status list view. The list view gets a click listener but no adapter in this class.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;

public class DeviceStatusActivity extends Activity {

    private ListView lv_device_status;
    private DeviceBean deviceBean;

    private TextView tvTitle;
    private LinearLayout layout_navigation;
    private LinearLayout layout_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_status);

        // getSerializableExtra returns null when the launching intent has no such extra, so
        // deviceBean can be null.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);

        initNavigation();
        initView();
    }

    public void initNavigation(){
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText("设备状态");
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView(){
        lv_device_status = (ListView) findViewById(R.id.listView_device_status);
        // The listener body is empty, so tapping a row has no effect.
        lv_device_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

}
