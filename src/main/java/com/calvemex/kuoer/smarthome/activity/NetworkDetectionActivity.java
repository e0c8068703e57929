/*
 * Checks three things and shows each on its own line: whether the phone has a connected network,
 * whether the server answers, and whether the gateway reports itself online. detect runs on create
 * and on every retry tap. It sets the server and gateway lines to a pending text and posts the
 * gateway base-info request. The request's callbacks then write the final texts.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络检测：手机网络、服务器连接、网关是否在线
 */
public class NetworkDetectionActivity extends Activity {

	private TextView tvPhone;
	private TextView tvServer;
	private TextView tvGateway;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_detection);
		tvPhone = (TextView) findViewById(R.id.tv_detection_phone);
		tvServer = (TextView) findViewById(R.id.tv_detection_server);
		tvGateway = (TextView) findViewById(R.id.tv_detection_gateway);
		findViewById(R.id.layout_navigation_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_detection_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detect();
			}
		});
		detect();
	}

	private void detect() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// This is a local check only. Null network info, or a network that is not connected, shows
		// as not connected, but the request below is still sent.
		tvPhone.setText(info != null && info.isConnected() ? "手机网络：正常" : "手机网络：未连接");
		tvServer.setText("服务器：检测中…");
		tvGateway.setText("网关：检测中…");
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		client.post(Constants.HOST + Constants.API_APP_GATEWAY_BASE_INFO, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// Any HTTP success counts as the server being reachable, even if the body then
				// fails to parse.
				tvServer.setText("服务器：正常");
				try {
					JSONObject object = new JSONObject(new String(bytes));
					if (object.optInt("code") == 200 && object.optInt("result") == 2003) {
						// onlinestatus 1 means online. A missing or different value reads through
						// optInt as 0 or that value and shows offline.
						boolean online = object.getJSONObject("info").optInt("onlinestatus") == 1;
						tvGateway.setText(online ? "网关：在线" : "网关：离线");
					} else if (object.optInt("result") == 1004) {
						// With an expired token, the gateway line shows the relogin message
						// instead of a state.
						tvGateway.setText(R.string.token_is_out_of_data_please_relogin);
					} else {
						tvGateway.setText("网关：未知");
					}
				} catch (JSONException e) {
					tvGateway.setText("网关：未知");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// On a timeout or an error status the server counts as unreachable, so the gateway
				// state cannot be known.
				tvServer.setText("服务器：无法连接");
				tvGateway.setText("网关：未知");
			}
		});
	}
}
