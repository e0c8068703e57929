/*
 * Runs a sign-up screen where the user enters an 11-digit phone number or an email-style name,
 * requests a verification code, types a nickname and the password twice, and submits; a
 * terms-of-service dialog can also be opened. Each network call builds its own AsyncHttpClient and
 * posts a JSON body to Constants.HOST plus an endpoint path. The response callbacks only parse
 * JSON and post a message code to mHandler, which updates the widgets and shows toasts. A
 * successful code request stores the server's uid in userid, which doRegister later sends; until
 * then userid stays empty. The back key and the title bar's back area both go through
 * showCancelDialog before the screen closes.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.util.MD5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    /**
     * Message codes for the countdown thread and for network errors. Together with the codes
     * below, they only need to be distinct, because mHandler switches on them.
     */
    final int TIMEOUT = -1;
    final int CLEAR_CD = 101;
    final int NOTIFY_DEADLINE = 102;

    final int AUTHCODE_SUCCESS = 21;
    final int AUTHCODE_ISRESGISTERED = 22;
    final int AUTHCODE_FAILURE = 20;

    private final int REGISTER_SUCCESS = 11;
    private final int REGISTER_FAILURE = 10;
    private final int REGISTER_PROGRESS = 12;
    private final int REGISTER_ERROR = 13;
    private final int REGISTER_OUT = 16;
    private final int PULL_RULE_SUCCESS = 14;
    private final int PULL_RULE_FAILURE = 15;

    private LinearLayout layout_navigation;
    private LinearLayout layout_back;
    private TextView tvActivityTitle;
    private EditText edtNickName;
    private EditText edtUserName;
    private EditText edtPwd;
    private EditText edtAgainPwd;
    private TextView tvGetVerifyCode;
    private TextView tvServiceRule;
    private Button btnRegister;
    private EditText edtVerifyCode;

    /**
     * Sent as "type" in the code request: the username watcher sets 1 for a phone number and 2 for
     * an email. It starts at 1.
     */
    private int userType = 1;
    private boolean userpass;
    private boolean pwdpass;
    private boolean confirmpwd;
    /**
     * Holds the most recently created terms dialog; showRuleDialog replaces it on each call.
     */
    private Dialog dialog;
    /**
     * Filled by AUTHCODE_SUCCESS in mHandler and sent with the registration request.
     */
    private String userid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Both helpers call findViewById, so they must run after setContentView.
        navigation();

        init();
    }

    /**
     * Sets up the shared title bar: the orange background, the register title and the back area.
     * The title view is looked up inside layout_navigation rather than in the whole layout.
     */
    private void navigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvActivityTitle = (TextView) layout_navigation.findViewById(R.id.tv_activity_title);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        tvActivityTitle.setText(R.string.register_user_register);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
    }

    private void init() {
        edtUserName = (EditText) findViewById(R.id.edt_username);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        edtNickName = (EditText) findViewById(R.id.edt_nickname);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        edtAgainPwd = (EditText) findViewById(R.id.edt_pwd_again);
        tvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        tvServiceRule = (TextView) findViewById(R.id.tv_service_rule);
        btnRegister = (Button) findViewById(R.id.btn_register);

        edtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The email pattern accepts a name@domain form whose last part is 2 to 4 letters
                // or 1 to 3 digits, and also a bracketed numeric-address form.
                String formatEmail = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

                // Matcher.matches() requires the whole string to match, so this accepts exactly 11
                // digits and nothing else. For example, twelve digits fail both patterns.
                String formatPhone = "[0-9]{11}";

                String userName = s.toString().trim();
                Pattern patternEmail = Pattern.compile(formatEmail);
                Matcher matcherEmail = patternEmail.matcher(userName);
                Pattern patterPhone = Pattern.compile(formatPhone);
                Matcher matcherPhone = patterPhone.matcher(userName);

                // Email is tested first. For example, "12345678901" fails the email pattern,
                // matches the phone pattern, enables the button and sets userType 1.
                if ((matcherEmail.matches())) {
                    tvGetVerifyCode.setEnabled(true);
                    userType = 2;
                } else if (matcherPhone.matches()) {
                    tvGetVerifyCode.setEnabled(true);
                    userType = 1;
                } else {
                    // When neither pattern matches, userType keeps its previous value. Only the
                    // disabled button prevents a request from being sent with it.
                    tvGetVerifyCode.setEnabled(false);
                }
            }
        });

        tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locks the username so the code is requested for a fixed name. Both widgets come
                // back only through CLEAR_CD after the countdown, whatever the server replies.
                edtUserName.setEnabled(false);
                tvGetVerifyCode.setEnabled(false);

                //do getVerifyCode
                doGetVerifyCode();

                // The countdown runs on a worker thread because it sleeps. Each pass sleeps one
                // second and then posts the value, so the label shows 29 after about 1 s and 1
                // after about 29 s, and CLEAR_CD follows right after that.
                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        for (int i = 29; i > 0; i--) {
                            // A new Message is created on every pass because a Message that has
                            // already been sent cannot be sent again.
                            Message msg = new Message();
                            msg.what = NOTIFY_DEADLINE;
                            msg.arg1 = i;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mHandler.sendMessage(msg);
                        }
                        mHandler.sendEmptyMessage(CLEAR_CD);
                    }
                }.start();
            }
        });

        // These three watchers do nothing. The nickname and both passwords are checked only on
        // submit, in doRegister.
        edtNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtAgainPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvServiceRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pull rule information
                pullRuleData();

            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do submit userInfo
                btnRegister.setEnabled(false);
                // The button is disabled to block double submits. Every outcome of doRegister
                // except success re-enables it, through a validation toast or through the
                // REGISTER_FAILURE, REGISTER_ERROR, REGISTER_OUT and TIMEOUT cases. Success closes
                // the screen instead.
                doRegister();
            }
        });
    }

    /**
     * The handler is created with no Looper argument while the activity is being constructed on
     * the main thread. So handleMessage runs on the UI thread and can safely touch the views
     * posted to it by the countdown thread and the HTTP callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLEAR_CD:
                    // This is the only place that re-enables the username field and the code
                    // button after a request.
                    edtUserName.setEnabled(true);
                    tvGetVerifyCode.setEnabled(true);
                    tvGetVerifyCode.setText("重新获取");
                    break;

                case NOTIFY_DEADLINE:
                    // arg1 carries the remaining count set by the countdown loop.
                    tvGetVerifyCode.setText("冷却" + msg.arg1 + "秒");
                    break;

                case AUTHCODE_FAILURE:
                    Toast.makeText(RegisterActivity.this, "验证码发送失败，请核对后再次尝试！", Toast.LENGTH_SHORT).show();
                    break;

                case AUTHCODE_SUCCESS:
                    // If the response had result 2003 but no "info" object, obj is null and userid
                    // becomes null.
                    userid = (String) msg.obj;
                    Toast.makeText(RegisterActivity.this, "验证码已发送，请注意查收！", Toast.LENGTH_SHORT).show();
                    break;

                case AUTHCODE_ISRESGISTERED:
                    Toast.makeText(RegisterActivity.this, "该用户已被注册或正在占用中！", Toast.LENGTH_SHORT).show();
                    break;

                case REGISTER_SUCCESS:
                    Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
                    // finish() closes the screen on success; the uid in obj is not read here.
                    finish();
                    break;

                case REGISTER_FAILURE:
                    btnRegister.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, "注册失败!", Toast.LENGTH_SHORT).show();
                    break;

                case REGISTER_ERROR:
                    btnRegister.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, "该用户已被注册或正在占用中！", Toast.LENGTH_SHORT).show();
                    break;

                // Both doGetVerifyCode and doRegister send TIMEOUT from onFailure, so a failed
                // code request also re-enables the register button.
                case TIMEOUT:
                    btnRegister.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, "网络连接错误！", Toast.LENGTH_SHORT).show();
                    break;

                case REGISTER_OUT:
                    btnRegister.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, "该验证码已过期，请重新获取！", Toast.LENGTH_SHORT).show();
                    break;
                case PULL_RULE_SUCCESS:
                    // obj is the terms text taken from info.content by pullRuleData.
                    String content = (String) msg.obj;
                    showRuleDialog(content);
                    break;
                case PULL_RULE_FAILURE:
                    Toast.makeText(RegisterActivity.this, "获取服务条款失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void showRuleDialog(String content) {
        dialog = new Dialog(this);
        // Tapping outside the dialog dismisses it; it has no buttons of its own.
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_rule_register_activity, null);
        TextView tvRule = (TextView) view.findViewById(R.id.tv_rule_dialogRegisterActivity);
        tvRule.setText(content);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Asks the server for the terms text, identified by this app's package name, and shows it
     * through PULL_RULE_SUCCESS.
     */
    private void pullRuleData() {
        String url = Constants.HOST + Constants.SEARCH_TERMS_SERVICE;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // setUseJsonStreamer(true) sends the params as a JSON body. Passing null here stops the
        // library from adding its elapsed-time field to that body.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        String packageName = getPackageName();
        params.put("pagename", packageName);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will", "RegisterActivity service:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Success needs both code 200 and result 2003. Any other pair, or an HTTP
                    // failure, posts PULL_RULE_FAILURE. A body that is not JSON falls into the
                    // catch block and posts nothing.
                    if (code == 200) {
                        if (result == 2003) {
                            JSONObject info = object.optJSONObject("info");
                            String content = info.optString("content");
                            Message msg = Message.obtain();
                            msg.what = PULL_RULE_SUCCESS;
                            msg.obj = content;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(PULL_RULE_FAILURE);
                        }
                    } else {
                        mHandler.sendEmptyMessage(PULL_RULE_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                mHandler.sendEmptyMessage(PULL_RULE_FAILURE);
            }
        });
    }

    /**
     * Requests a verification code for the current username, using the userType that the watcher
     * chose when the name last matched a pattern.
     */
    private void doGetVerifyCode() {
        String url = Constants.HOST + Constants.USER_GETAUTHCODE;
        String userName = edtUserName.getText().toString().trim();
        int type = userType;
        int apptype = 1;
        String appname = getString(R.string.app_name);
        String appkey = "YOUR_APP_KEY";
        int platform = 1;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("username", userName);
        params.put("type", type);
        params.put("apptype", apptype);
        params.put("appname", appname);
        params.put("appkey", appkey);
        params.put("platform", platform);
        // The same device id is sent again with the registration request.
        params.put("deviceid", Constants.DEVICE_ID);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    Log.e("will", "RegisterActivity getAuthCode:" + jsonObject.toString());
                    JSONObject jsoninfo = jsonObject.optJSONObject("info");
                    int result = jsonObject.optInt("result");
                    Message msg = new Message();
                    if (result == 2003) {
                        if (jsoninfo != null) {
                            String uid = jsoninfo.optString("uid");
                            msg.obj = uid;
                        }
                    }
                    // Traced outcomes: result 2003 gives AUTHCODE_SUCCESS carrying the uid; result
                    // 5000 first gives AUTHCODE_FAILURE and is then overridden to
                    // AUTHCODE_ISRESGISTERED; results 2002, 4000 and any other value end as
                    // AUTHCODE_FAILURE.
                    msg.what = result == 2003 ? AUTHCODE_SUCCESS : AUTHCODE_FAILURE;
                    if (result == 2002 || result == 4000) {
                        msg.what = AUTHCODE_FAILURE;
                    }
                    if (result == 5000) {
                        msg.what = AUTHCODE_ISRESGISTERED;
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // An HTTP failure reports TIMEOUT, which shows the network toast.
                Message msg = new Message();
                msg.what = TIMEOUT;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Checks the inputs in a fixed order: nickname, then password, then confirmation. Only when
     * all three pass does it post the registration. The first failing check shows its toast,
     * re-enables the register button and stops.
     */
    private void doRegister() {
        String url = Constants.HOST + Constants.USER_DOREGISTER;
        String username = edtUserName.getText().toString().trim();
        String authcode = edtVerifyCode.getText().toString().trim();
        String nickname = edtNickName.getText().toString().trim();
        String pwd = edtPwd.getText().toString().trim();

        String format = "[\\u4e00-\\u9fa5_a-zA-Z0-9_]{4,16}";
        Pattern pattern = Pattern.compile(format);
        Matcher matcher = pattern.matcher(nickname);
        if (matcher.matches()) {
            userpass = true;
            // The password must be 4 to 16 ASCII letters or digits. Because it is trimmed first,
            // leading and trailing spaces are dropped before the check and before hashing.
            String format1 = "[0-9a-zA-Z]{4,16}";
            Pattern pattern1 = Pattern.compile(format1);
            Matcher matcher1 = pattern1.matcher(pwd);
            if (matcher1.matches()) {
                pwdpass = true;
                String confirmPwd = edtAgainPwd.getText().toString().trim();
                String pwd1 = edtPwd.getText().toString().trim();
                if (confirmPwd.equals(pwd1)) {
                    confirmpwd = true;
                    // Only the result of MD5Util.MD5 goes into the params; the plain password is
                    // not sent.
                    String password = MD5Util.MD5(edtPwd.getText().toString().trim());
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(10);
                    RequestParams params = new RequestParams();
                    params.setUseJsonStreamer(true);
                    params.setElapsedFieldInJsonStreamer(null);
                    params.put("username", username);
                    // userid comes from the last successful code request, and is empty if no code
                    // request has succeeded yet.
                    params.put("userid", userid);
                    params.put("authcode", authcode);
                    params.put("password", password);
                    params.put("nickname", nickname);
                    params.put("deviceid", Constants.DEVICE_ID);
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(bytes));
                                Log.e("will", "RegisterActivity doRegister jsonObject:" + jsonObject.toString());
                                JSONObject jsoninfo = jsonObject.optJSONObject("info");
                                int result = jsonObject.optInt("result");
                                Message msg = new Message();
                                // Result mapping: 2003 means success; 2002, 4000, 4001 and any
                                // unlisted value mean failure; 5000 maps to REGISTER_ERROR; 2001
                                // maps to REGISTER_OUT, the expired-code toast.
                                if (result == 2003) {
                                    if (jsoninfo != null) {
                                        String uid = jsoninfo.optString("uid");
                                        msg.obj = uid;
                                    }
                                    msg.what = REGISTER_SUCCESS;
                                } else if (result == 2002 || result == 4000 || result == 4001) {
                                    msg.what = REGISTER_FAILURE;
                                } else if (result == 5000) {
                                    msg.what = REGISTER_ERROR;
                                } else if (result == 2001) {
                                    msg.what = REGISTER_OUT;
                                } else {
                                    msg.what = REGISTER_FAILURE;
                                }
                                mHandler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not JSON is treated as a failure, so the
                                // register button is re-enabled.
                                mHandler.sendEmptyMessage(REGISTER_FAILURE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            Message msg = new Message();
                            msg.what = TIMEOUT;
                            mHandler.sendMessage(msg);
                        }
                    });
                } else {
                    confirmpwd = false;
                    Toast.makeText(RegisterActivity.this, "两次输入密码不一致，请确认", Toast.LENGTH_SHORT).show();
                    btnRegister.setEnabled(true);
                }
            } else {
                pwdpass = false;
                Toast.makeText(RegisterActivity.this, "密码由4到16位数字、字母组成", Toast.LENGTH_SHORT).show();
                btnRegister.setEnabled(true);
            }
        } else {
            userpass = false;
            Toast.makeText(RegisterActivity.this, "昵称请输入4到16位英文和数字", Toast.LENGTH_SHORT).show();
            btnRegister.setEnabled(true);
        }
    }

    /**
     * Asks the user to confirm leaving the sign-up screen.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.register_tips);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.register_give_up_register);
        // The positive button carries the register_no string and only closes the dialog, so the
        // user stays on the screen.
        builder.setPositiveButton(R.string.register_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The negative button carries the register_yes string and finishes the activity.
        builder.setNegativeButton(R.string.register_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down is intercepted; every other key, and the back key-up, go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            showCancelDialog();
            // consume the back key so the activity stays until the user confirms
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
