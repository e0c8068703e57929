/*
 * Shows an alarm title and message taken from the launching intent's extras. When the extras also
 * hold a DeviceBean, the confirm button opens the detail screen that matches the bean's device
 * type and then closes this screen. Without a bean, the button gets no listener.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;

public class DialogAlarmActivity extends Activity {

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnCertain;

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_alarm);

        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_alarm_title);
        tvContent = (TextView) findViewById(R.id.tv_alarm_content);
        btnCertain = (Button) findViewById(R.id.btn_alarm_certain);

        bundle = getIntent().getExtras();
        // getExtras returns null when the intent has none, and the size check also skips an empty
        // bundle; either way both text views keep their layout text.
        if(bundle != null && bundle.size() > 0){
            final DeviceBean bean = (DeviceBean) bundle.getSerializable(Constants.EXTRA_DEVICE_BEAN);
            tvTitle.setText(bundle.getString("title"));
            tvContent.setText(bundle.getString("content"));
            // Without a bean the button has no click listener, so tapping it does nothing.
            if(bean != null){
                btnCertain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish runs after the launch attempt whatever the type, so an unmapped
                        // type shows the toast and still closes this screen.
                        toDetailActivity(bean.getDeviceType(), bean);
                        finish();
                    }
                });
            }
        }
    }

    private void toDetailActivity(int deviceType, DeviceBean deviceBean) {
        Intent intent = null;
        // Types 10, 11 and 12 all open GasActivity. Any type outside the listed cases leaves
        // intent null.
        switch (deviceType) {
            case 8:
                intent = new Intent();
                intent.setClass(this, SensorActivity.class);
                break;
            case 9:
                intent = new Intent();
                intent.setClass(this, TriangleDetailActivity.class);
                break;
            case 20:
                intent = new Intent();
                intent.setClass(this, OutdoorTriangleDetailActivity.class);
                break;
            case 10:
                intent = new Intent();
                intent.setClass(this, GasActivity.class);
                break;
            case 34:
                intent = new Intent();
                intent.setClass(this, OutdoorTriangleSwitchActivity.class);
                break;
            case 11:
                intent = new Intent();
                intent.setClass(this, GasActivity.class);
                break;
            case 12:
                intent = new Intent();
                intent.setClass(this, GasActivity.class);
                break;
            case 23:
                intent = new Intent();
                intent.setClass(this, PMActivity.class);
                break;
            case 22:
                intent = new Intent();
                intent.setClass(this, CarbonActivity.class);
                break;
            case 33:
                intent = new Intent();
                intent.setClass(this, LockActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
            // No result is requested because this screen finishes right after the launch.
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
        }
    }
}
