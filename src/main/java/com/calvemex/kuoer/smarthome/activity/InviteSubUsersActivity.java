/*
 * Shows an invite code for the current gateway, fetched from the cloud when the user taps the
 * button. onCreate wires the back bar and the button, and pullInviteCode posts the user id, access
 * token and gateway id held in Constants as a JSON body. The response handler then writes the code
 * into tvCode or shows a toast. Each tap sends a new request through a new client.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主用户邀请子用户：向云端获取当前网关的邀请码，子用户凭邀请码加入网关
 */
public class InviteSubUsersActivity extends Activity {

	private TextView tvCode;
	private Button btnGetCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_sub_users);
		LinearLayout llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCode = (TextView) findViewById(R.id.tv_invite_code);
		btnGetCode = (Button) findViewById(R.id.btn_invite_get_code);
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullInviteCode();
			}
		});
	}

	private void pullInviteCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// The params go out as a JSON object body. Setting the elapsed field name to null keeps
		// loopj from adding its upload-time field to that body.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		client.post(Constants.HOST + Constants.API_APP_GATEWAY_INVITE_CODE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject object = new JSONObject(new String(bytes));
					// Success needs both code 200 and result 2003, and the code is read from
					// info.code. A missing info object throws JSONException, which is only logged,
					// so tvCode keeps its old text.
					if (object.optInt("code") == 200 && object.optInt("result") == 2003) {
						tvCode.setText(object.getJSONObject("info").optString("code"));
					} else if (object.optInt("result") == 1004) {
						Toast.makeText(InviteSubUsersActivity.this, R.string.token_is_out_of_data_please_relogin, Toast.LENGTH_SHORT).show();
					} else {
						// Any other result shows the server's msg text, or an empty toast if msg
						// is absent.
						Toast.makeText(InviteSubUsersActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// A transport failure or a non-2xx status lands here with one generic
				// network-error toast.
				Toast.makeText(InviteSubUsersActivity.this, R.string.network_error_warming, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
