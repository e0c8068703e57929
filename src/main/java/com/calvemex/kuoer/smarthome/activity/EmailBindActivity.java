/*
 * Lets the signed-in user bind an address. Typing a matching value into the first field enables
 * the get-code control. Tapping that control locks the inputs, posts a code request and starts a
 * 29-second countdown thread, and the bind button posts the typed value together with the code.
 * Both requests run on the async HTTP client and report back only by posting message codes to
 * mHandler, which runs on the main thread and does every view update, toast and finish() call.
 * Credentials and ids come from static Constants fields, and a successful bind writes
 * Constants.PHONE.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱绑定的activity
 */
public class EmailBindActivity extends Activity {

    private ClearableEditText edtEmail;
    private TextView tvGetVerifyCode;
    private ClearableEditText edtVerifyCode;
    private Button btnBind;
    /**
     * Message codes handled by mHandler. The server's raw result code is also posted to the same
     * handler (see doGetVerifyCode), so it shares this value space: a result equal to one of these
     * numbers would trigger that case.
     */
    private final int CODE_COOLING = 2;
    private final int CODE_UP_DATE = 3;
    private final int PHONE_EXITED = -1;
    private final int CODE_SENDED = 1;
    private final int TIMEOUT = 4;
    private final int BIND_SUCCESS = 5;
    private final int BIND_FAILURE = 6;

    /**
     * Constructed on the main thread with the activity, so it is bound to the main Looper; the
     * countdown thread and HTTP callbacks post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Any non-2003 code-request result lands here: the toast is shown and both the
                // field and the get-code control are unlocked for another try.
                case PHONE_EXITED:
                    Toast.makeText(EmailBindActivity.this, R.string.phonbind_phone_used, Toast.LENGTH_SHORT).show();
                    edtEmail.setEnabled(true);
                    tvGetVerifyCode.setEnabled(true);
                    break;
                case CODE_SENDED:
                    Toast.makeText(EmailBindActivity.this, R.string.phonebind_code_send, Toast.LENGTH_SHORT).show();
                    break;
                case CODE_COOLING:
                    // msg.obj is the remaining seconds from the countdown thread, placed between
                    // two string resources; e.g. obj 29 gives prefix + "29" + suffix.
                    tvGetVerifyCode.setText(getString(R.string.phonebind_cooling) + (msg.obj) + getString(R.string.phonebind_millis));
                    break;
                // Sent once when the countdown ends or is interrupted; restores the label and
                // unlocks the inputs that the click handler disabled.
                case CODE_UP_DATE:
                    tvGetVerifyCode.setText(R.string.phonebind_regain);
                    edtEmail.setEnabled(true);
                    tvGetVerifyCode.setEnabled(true);
                    break;
                case TIMEOUT:
                    Toast.makeText(EmailBindActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
                    // A network failure or an unparseable code response closes the screen instead
                    // of allowing a retry here.
                    finish();
                    break;
                case BIND_SUCCESS:
                    Toast.makeText(EmailBindActivity.this, R.string.phonebind_success_bind, Toast.LENGTH_SHORT).show();
                    Constants.PHONE = getString(R.string.person_binded);
                    finish();
                    break;
                case BIND_FAILURE:
                    // The screen stays open so the user can correct the code and press bind again.
                    Toast.makeText(EmailBindActivity.this, R.string.phonebind_fail_bind, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private LinearLayout llNavigation;
    private LinearLayout llTitle;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_bind);
        initNavigation();
        initView();
    }

    /**
     * 初始化头部导航栏
     */
    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        llTitle = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(R.string.phonebind_bind);
        llTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        edtEmail = (ClearableEditText) findViewById(R.id.edt_phonebind_phone);
        tvGetVerifyCode = (TextView) findViewById(R.id.txt_phonebind_getCode);
        edtVerifyCode = (ClearableEditText) findViewById(R.id.edt_phonebind_code);
        btnBind = (Button) findViewById(R.id.btn_phonebind_submit);
        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = (s.toString()).trim();
                // The trimmed text must be exactly eleven digits: 13 plus any digit, 15 plus any
                // digit except 4, 18 plus any digit, or 17 plus 6 to 8, then eight more digits;
                // e.g. "15012345678" matches, "15412345678" does not.
                String formatPhone = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[6-8]))\\d{8}$";
                Pattern pattern = Pattern.compile(formatPhone);
                Matcher matcher = pattern.matcher(phone);
                // Only enables; disabling is left to the click handler, so a non-matching edit
                // changes nothing.
                if (matcher.matches()) {
                    tvGetVerifyCode.setEnabled(true);
                }
            }
        });
        //获取验证码
        tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are locked before the request so the value sent cannot change during
                // the countdown; CODE_UP_DATE or PHONE_EXITED unlocks them.
                edtEmail.setEnabled(false);
                tvGetVerifyCode.setEnabled(false);
                doGetVerifyCode();
                // The countdown sleeps, so it runs on its own thread; it starts together with the
                // request and does not wait for its outcome.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Posts 29 down to 1, one second apart, so the label shows each remaining
                        // second before the final reset.
                        for (int i = 29; i > 0; i--) {
                            Message msg = new Message();
                            msg.what = CODE_COOLING;
                            msg.obj = i;
                            mHandler.sendMessage(msg);
                            // 每秒更新一次倒计时
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // An interrupt ends the countdown early but still falls through to
                                // the reset message below.
                                break;
                            }
                        }
                        mHandler.sendEmptyMessage(CODE_UP_DATE);
                    }
                }.start();
            }
        });
        //绑定
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBind();
            }
        });
    }

    /**
     * 获取邮件验证码
     */
    private void doGetVerifyCode() {
        String url = Constants.HOST + "users/getBindAuthCode";
        String phone = edtEmail.getText().toString().trim();
        int type = 2;//(2)邮箱
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // The body is sent as JSON, and a null elapsed-field name keeps the library from adding an
        // upload-time field to it.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("username", phone);
        params.put("deviceid", Constants.DEVICE_ID);
        params.put("type", type);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    // The outcome code is read from the nested info object; 2003 is the only value
                    // treated as success.
                    int result = object.optJSONObject("info").optInt("result");
                    if (result == 2003) {
                        mHandler.sendEmptyMessage(CODE_SENDED);
                    } else {
                        mHandler.sendEmptyMessage(PHONE_EXITED);
                    }
                    // The raw result code is posted as a message as well; 2003 matches no case,
                    // and other values act only if they equal one of the constants above.
                    mHandler.sendEmptyMessage(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is handled like a network failure, which
                    // closes the screen.
                    mHandler.sendEmptyMessage(TIMEOUT);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mHandler.sendEmptyMessage(TIMEOUT);
            }
        });
    }

    /**
     * 执行绑定操作
     */
    private void doBind() {
        String url = Constants.HOST + "users/doBind";
        String phone = edtEmail.getText().toString().trim();
        // The code is sent as typed after trimming, with no local check, so an empty string is
        // sent unchanged.
        String code = edtVerifyCode.getText().toString().trim();
        int type = 2;//(2)邮箱
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("deviceid", Constants.DEVICE_ID);
        params.put("username", phone);
        params.put("authcode", code);
        params.put("type", type);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    int result = object.optJSONObject("info").optInt("result");
                    if (result == 2003) {
                        // Any result other than 2003, or unparseable JSON below, shows the failure
                        // toast and keeps the screen open.
                        mHandler.sendEmptyMessage(BIND_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(BIND_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(BIND_FAILURE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mHandler.sendEmptyMessage(TIMEOUT);
            }
        });
    }
}
