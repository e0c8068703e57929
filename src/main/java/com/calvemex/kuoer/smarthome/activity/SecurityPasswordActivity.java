/*
 * Sets the gateway's security password. The two entry fields must be non-empty and equal after
 * trimming. The value is then hashed with MD5Util and posted with the user id, access token and
 * gateway id. The response callback sends SIGN_SUCCESS or SIGN_FAILURE to the handler, which
 * closes the screen with a toast on success or shows a toast and keeps the screen open on failure.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.util.MD5Util;
import com.calvemex.kuoer.smarthome.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防密码
 */
public class SecurityPasswordActivity extends Activity {
    /**
     * Message codes sent from the HTTP callbacks to the handler.
     */
    private static final int SIGN_SUCCESS = 1;
    private static final int SIGN_FAILURE = 2;

    private LinearLayout llBack;
    private TextView tvTitle;
    private ClearableEditText etPassword;
    private ClearableEditText etPasswordAgain;
    private Button btnCertain;


    /**
     * Filled by nullValidate on each button tap; doFinish reads passwordAgain only after
     * nullValidate has checked it.
     */
    private String password;
    private String passwordAgain;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SIGN_SUCCESS:
                    // finish() only asks for the activity to close, so the toast made with this
                    // context still appears afterwards.
                    finish();
                    Toast.makeText(SecurityPasswordActivity.this, "\u5b89\u9632\u5bc6\u7801\u8bbe\u7f6e\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                    break;
                case SIGN_FAILURE:
                    Toast.makeText(SecurityPasswordActivity.this, "\u5b89\u9632\u5bc6\u7801\u8bbe\u7f6e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_password);
        initNavigation();
        initData();
    }

    private void initNavigation() {
        llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText("\u8bbe\u7f6e\u5b89\u9632\u5bc6\u7801");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        etPassword = (ClearableEditText) findViewById(R.id.edt_password_security);
        etPasswordAgain = (ClearableEditText) findViewById(R.id.edt_password_security_again);
        btnCertain = (Button) findViewById(R.id.btn_sure_security_password);
        btnCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nullValidate();
            }
        });
    }

    private void nullValidate() {
        // Trimming makes whitespace-only input count as empty and drops spaces at either end
        // before the compare and the hash.
        password = etPassword.getText().toString().trim();
        passwordAgain = etPasswordAgain.getText().toString().trim();
        boolean unNameNull = password != null && password.length() > 0;
        boolean unPwdNull = passwordAgain != null && passwordAgain.length() > 0;
        // An empty first field and an empty second field show the same message string.
        if (unNameNull) {
            if (unPwdNull) {
                // Compares the trimmed values, so "1234" and "1234 " count as equal and the
                // request is sent.
                if (password.equals(passwordAgain)) {
                    doFinish();
                } else {
                    Toast.makeText(SecurityPasswordActivity.this, "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(SecurityPasswordActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(SecurityPasswordActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
        }
    }


    private void doFinish() {
        String url = Constants.HOST + Constants.API_APP_GATEWAY_SECRET_UPDATE;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // passwordAgain equals password at this point. The server receives MD5Util's hash of it,
        // not the typed text.
        params.put("secret", MD5Util.MD5(passwordAgain));
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will", "SecurityPasswordActivity object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Both code 200 and result 2003 are required. A missing key reads as 0 through
                    // optInt and so counts as failure.
                    if (code == 200 && result == 2003) {
                        handler.sendEmptyMessage(SIGN_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(SIGN_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SIGN_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport errors and error HTTP status codes show the failure toast and leave
                // the screen open for another try.
                handler.sendEmptyMessage(SIGN_FAILURE);
            }
        });
    }
}
