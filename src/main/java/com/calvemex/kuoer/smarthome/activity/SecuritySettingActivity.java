/*
 * Checks the login password before the security password can be changed. It hashes the stored
 * username followed by the typed password with MD5Util and compares the result to the "password"
 * value in the "user" SharedPreferences. On a match it opens SecurityPasswordActivity and closes
 * itself; otherwise it shows a toast.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.util.MD5Util;
import com.calvemex.kuoer.smarthome.widget.ClearableEditText;

public class SecuritySettingActivity extends Activity {

    private LinearLayout llBack;
    private TextView tvTitle;
    private ClearableEditText etPassword;
    private Button btnCertain;
    private SharedPreferences sp;

    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        sp = getSharedPreferences("user", MODE_PRIVATE);
        initNavigation();
        initData();
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText("\u6821\u9a8c\u767b\u5f55\u5bc6\u7801");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        etPassword = (ClearableEditText) findViewById(R.id.edt_password_login);
        btnCertain = (Button) findViewById(R.id.btn_sure_security);
        // Read once when the screen opens; it is an empty string when nothing is stored under
        // "password".
        password = sp.getString("password", "");
        btnCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check means no input can pass when no password is stored. The hash
                // covers the username joined with the trimmed input, so username "u" and input " p
                // " hash "up".
                if ((!password.equals("")) && (password.equals(MD5Util.MD5(sp.getString("username", "") + etPassword.getText().toString().trim())))) {
                    Intent intent = new Intent(SecuritySettingActivity.this, SecurityPasswordActivity.class);
                    startActivity(intent);
                    // Closing this screen means going back from SecurityPasswordActivity skips the
                    // check rather than returning to it.
                    finish();
                } else {
                    Toast.makeText(SecuritySettingActivity.this, "\u5bc6\u7801\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
