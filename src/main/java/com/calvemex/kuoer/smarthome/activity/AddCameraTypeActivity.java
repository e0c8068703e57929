/*
 * Offers four ways to add a camera: typing its UID and going on to AddCameraActivity, opening
 * SweepActivity, searching the LAN in AddByInternetActivity, or setting up Wi-Fi in
 * WifiSetActivity. The LAN search and Wi-Fi setup options first ask WifiUtil whether Wi-Fi is
 * connected. If it is not, they only show a toast asking the user to turn on and connect Wi-Fi.
 * Only the Wi-Fi setup path also finishes this screen after launching. The other paths leave it on
 * the back stack, so pressing back returns here.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.util.WifiUtil;

public class AddCameraTypeActivity extends Activity {


    private TextView tvBack;
    private RelativeLayout rlQrSweep;
    private RelativeLayout rlLanSearch;
    private RelativeLayout rlWifiConfig;
    private EditText edtUuid;
    private TextView tvNextStep;

    /**
     * Exact UID length required before the typed id is forwarded; the error toast builds its text
     * from this constant too.
     */
    private final int UUID_LENGTH = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_type);
        initView();

    }


    private void initView() {
        tvBack = (TextView) findViewById(R.id.txt_back);
        tvNextStep = (TextView) findViewById(R.id.txt_next_step);
        rlQrSweep = (RelativeLayout) findViewById(R.id.rl_sweep);
        rlLanSearch = (RelativeLayout) findViewById(R.id.rl_lan_search);
        rlWifiConfig = (RelativeLayout) findViewById(R.id.rl_wifi_config);
        edtUuid = (EditText) findViewById(R.id.edt_camera_id);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, not the characters, so any 15 characters pass. For
                // example, 14 or 16 characters show the toast and start nothing.
                if (edtUuid.getText().length() == UUID_LENGTH) {
                    Intent intentAddCamera = new Intent(AddCameraTypeActivity.this, AddCameraActivity.class);
                    // The typed text is handed on unchanged under the "uuid" extra key.
                    intentAddCamera.putExtra("uuid", edtUuid.getText().toString());
                    startActivity(intentAddCamera);
                } else {
                    Toast.makeText(AddCameraTypeActivity.this, "请输入" + UUID_LENGTH + "位正确的UID", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rlQrSweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSweep = new Intent(AddCameraTypeActivity.this, SweepActivity.class);
                startActivity(intentSweep);
            }
        });
        rlLanSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wi-Fi must be connected before the LAN search can start; otherwise only a toast
                // is shown.
                if (WifiUtil.getInstance(AddCameraTypeActivity.this).isWifiConnected()) {
                    Intent intent = new Intent(AddCameraTypeActivity.this, AddByInternetActivity.class);
                    startActivity(intent);
                } else Toast.makeText(AddCameraTypeActivity.this, "请确认wifi是否打开并连接", Toast.LENGTH_SHORT).show();
            }
        });
        rlWifiConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiUtil.getInstance(AddCameraTypeActivity.this).isWifiConnected()) {
                    Intent wifiSet = new Intent(AddCameraTypeActivity.this, WifiSetActivity.class);
                    startActivity(wifiSet);
                    // Unlike the other options, this screen is closed, so backing out of the Wi-Fi
                    // setup skips the type chooser.
                    finish();
                } else Toast.makeText(AddCameraTypeActivity.this, "请确认wifi是否打开并连接", Toast.LENGTH_SHORT).show();

            }
        });
    }

}
