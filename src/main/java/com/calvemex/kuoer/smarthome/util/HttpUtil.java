/*
 * Syncs local data with the cloud through one shared instance that holds an application Context.
 * pullCtrlData posts the user and gateway credentials from Constants as a JSON body. The response
 * arrives in an asynchronous callback, which parses it with JsonUtils and replaces the control
 * table through DBManager.
 */
package com.calvemex.kuoer.smarthome.util;

import android.content.Context;
import android.util.Log;

import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与云端同步本地数据
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	/**
	 * Shared across all callers; getInstant creates it lazily, under the class lock.
	 */
	private static HttpUtil instance;
	private Context context;

	public static synchronized HttpUtil getInstant(Context context) {
		if (instance == null) {
			instance = new HttpUtil();
		}
		// Reset on every call to the application Context, so the instance never keeps an Activity
		// alive, whichever caller passed it in.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * 拉取当前网关的控制表，成功（result 2003）后替换本地控制表
	 */
	public void pullCtrlData() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10);
		RequestParams params = new RequestParams();
		// Null stops the JSON streamer from adding an elapsed-time field, so the body holds only
		// the three parameters below.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		httpClient.post(Constants.HOST + Constants.API_APP_GATEWAY_CTRL_LIST, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					// Only result 2003 counts as success; any other value just logs, and the local
					// table is left as it is.
					if (json.optInt("result") == 2003) {
						CtrlSQLiteHelp ctrlHelper = new CtrlSQLiteHelp(context);
						DBManager.getDBManager().replaceData(ctrlHelper,
								JsonUtils.getInstance(context).parseCtrlTable(json));
						// The helper is opened per response and closed right after the replace.
						ctrlHelper.close();
					} else {
						Log.e(TAG, "pullCtrlData result = " + json.optInt("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e(TAG, "pullCtrlData failed, status = " + statusCode, error);
			}
		});
	}
}
