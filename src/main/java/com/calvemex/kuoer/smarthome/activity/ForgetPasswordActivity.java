/*
 * Resets a forgotten password with two requests. The code button sends the user name to the
 * auth-code endpoint. The reset button sends the user name, the code and an MD5 hash of the new
 * password to the reset endpoint. Both go through post, which shows either the success text or the
 * server's message, and closes the screen only after a successful reset.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.util.MD5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：获取验证码后设置新密码
 */
public class ForgetPasswordActivity extends Activity {

	private EditText edtUserName;
	private EditText edtVerifyCode;
	private EditText edtPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		edtUserName = (EditText) findViewById(R.id.edt_forget_username);
		edtVerifyCode = (EditText) findViewById(R.id.edt_forget_verify_code);
		edtPwd = (EditText) findViewById(R.id.edt_forget_pwd);
		findViewById(R.id.layout_navigation_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_forget_get_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = edtUserName.getText().toString().trim();
				if (userName.length() == 0) {
					Toast.makeText(ForgetPasswordActivity.this, R.string.username_input_no_null, Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams params = new RequestParams();
				params.put("username", userName);
				params.put("type", userName.contains("@") ? 2 : 1);
				params.put("apptype", 1);
				params.put("appname", getString(R.string.app_name));
				params.put("platform", 1);
				params.put("deviceid", Constants.DEVICE_ID);
				post(Constants.USER_GETAUTHCODE, params, getString(R.string.phonebind_code_send));
			}
		});
		findViewById(R.id.btn_forget_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = edtPwd.getText().toString().trim();
				// Only the trimmed length is checked here: "12345" is refused and "123456" is
				// sent. The user name and code go out unchecked, and the server decides whether
				// they are valid.
				if (pwd.length() < 6) {
					Toast.makeText(ForgetPasswordActivity.this, "密码至少6位！", Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams params = new RequestParams();
				params.put("username", edtUserName.getText().toString().trim());
				params.put("authcode", edtVerifyCode.getText().toString().trim());
				// The request carries only the MD5 of the trimmed password, never the plain text.
				params.put("password", MD5Util.MD5(pwd));
				post(Constants.USER_RESETPWD, params, "密码已重置，请登录");
			}
		});
	}

	/** 提交请求：2003 显示成功提示（重置成功后关闭界面），其余显示服务器的提示 */
	private void post(final String path, RequestParams params, final String success) {
		params.setElapsedFieldInJsonStreamer(null);
		// The parameters go out as a JSON body, and the null elapsed field keeps loopj's timing
		// entry out of it.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		client.post(Constants.HOST + path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject object = new JSONObject(new String(bytes));
					// Result 2003 means success for both requests. The path check closes the
					// screen only after a reset, so after requesting a code the user stays on the
					// screen to enter it.
					if (object.optInt("result") == 2003) {
						Toast.makeText(ForgetPasswordActivity.this, success, Toast.LENGTH_SHORT).show();
						if (path.equals(Constants.USER_RESETPWD)) {
							finish();
						}
					} else {
						Toast.makeText(ForgetPasswordActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A response that is not valid JSON shows no toast at all.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Every request failure, including timeouts and non-2xx statuses, shows the same
				// network warning.
				Toast.makeText(ForgetPasswordActivity.this, R.string.network_error_warming, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
