/*
 * Lets the user give the current gateway a new nickname. The button checks the trimmed name is
 * non-empty and at most 8 characters, then posts it as a JSON body along with the stored user id,
 * access token and gateway id. The server's code and result fields are mapped to local message
 * codes, and the Handler shows the matching toast. Only a success sets RESULT_OK and closes the
 * screen.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindGatewayRenameActivity extends Activity {

	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private TextView txt_title;

	private ClearableEditText etName;

	private Button btnOK;

	/**
	 * Local Handler codes, not server values. pushData translates the server's result numbers into
	 * these, and TIME_OUT covers every request failure.
	 */
	private static final int SUCCESS = 1;
	private static final int ALREADY_EXIST = 0;
	private static final int PARAMETER_ERROR = -3;
	private static final int SERVER_ERROR = -2;
	private static final int TOKEN_FAILURE = -1;
	private static final int TIME_OUT = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_gateway_rename);
		setNavigation();
		initView();
	}

	//设置返回栏，显示标题，退出等
	private void setNavigation(){
		layout_navigation = (LinearLayout) findViewById(R.id
				.include_layout_gatewayRename);
		layout_navigation.setBackgroundColor(
				getResources().getColor(R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_back.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
		);
		txt_title = (TextView) findViewById(R.id.tv_activity_title);
		txt_title.setText(R.string.gateway_name_bind_gateway_rename);
	}

	private void initView(){
		etName = (ClearableEditText) findViewById(R.id.et_nickname_gatewayRename);
		btnOK = (Button) findViewById(R.id.btn_ok_gatewayRename);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed first so an all-space name counts as empty. length counts
				// UTF-16 units, so eight Chinese characters pass and nine are rejected.
				String name = etName.getText().toString().trim();
				if(name.length() == 0) {
					Toast.makeText(
							BindGatewayRenameActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
				} else if(name.length() > 8){
					Toast.makeText(
							BindGatewayRenameActivity.this, "名称字符不可以超过8个字符",
							Toast.LENGTH_SHORT).show();
				} else {
					pushData(name);
				}
			}
		});
	}

	/**
	 * The HTTP callbacks only post codes here, so all toasts, setResult and finish happen in this
	 * one switch.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case SERVER_ERROR:
					Toast.makeText(
							BindGatewayRenameActivity.this,"服务器错误", Toast.LENGTH_SHORT).show();
					break;
				case TOKEN_FAILURE:
					Toast.makeText(
							BindGatewayRenameActivity.this,"token验证失败", Toast.LENGTH_SHORT).show();
					break;
				case SUCCESS:
					Toast.makeText(
							BindGatewayRenameActivity.this,"操作成功", Toast.LENGTH_SHORT).show();
					// Lets a caller that started this screen for a result know the rename went
					// through.
					setResult(RESULT_OK);
					finish();
					break;
				case ALREADY_EXIST:
					Toast.makeText(
							BindGatewayRenameActivity.this,"已是该名称，不需要修改", Toast.LENGTH_SHORT).show();
					break;
				case PARAMETER_ERROR:
					Toast.makeText(
							BindGatewayRenameActivity.this,"参数不完整", Toast.LENGTH_SHORT).show();
					break;
				case TIME_OUT:
					Toast.makeText(BindGatewayRenameActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	private void pushData(String name){
		// Endpoint is built from two Constants values, and the request reads the session and
		// gateway ids from Constants at call time.
		String url = Constants.HOST + Constants.EDIT_GATEWAY_NAME;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		// Sends the params as a JSON body. The null elapsed field keeps the library from adding
		// its own timing entry to that JSON.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("nickname", name);
		System.out.println("params:"+params.toString());
		client.post(url,params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject object = new JSONObject(new String(bytes));
					System.out.println("object:"+object.toString());
					// optInt gives 0 for a missing field, so a reply without code falls through to
					// SERVER_ERROR. With code 200, result 2003 maps to SUCCESS, 2002 to
					// ALREADY_EXIST, 1004 to TOKEN_FAILURE, 4000 to PARAMETER_ERROR, and 2001 or
					// any other number to SERVER_ERROR.
					int code = object.optInt("code");
					int result = object.optInt("result");
					if (code == 200) {
						if(result == 2003){
							handler.sendEmptyMessage(SUCCESS);
						} else if(result == 2002){
							handler.sendEmptyMessage(ALREADY_EXIST);
						}else if(result == 1004){
							handler.sendEmptyMessage(TOKEN_FAILURE);
						}else if(result == 2001){
							handler.sendEmptyMessage(SERVER_ERROR);
						}else if(result == 4000){
							handler.sendEmptyMessage(PARAMETER_ERROR);
						}else{
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		});
	}
}
