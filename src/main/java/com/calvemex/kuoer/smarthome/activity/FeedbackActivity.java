/*
 * Sends user feedback made of the tags of the checked boxes and a phone number. initView gathers
 * the seven check boxes into checkBoxes and routes the button to pushSuggest. pushSuggest builds a
 * JSON body, partly through getValues, and posts it. The response's code and result fields then
 * decide the outcome: a success message makes the handler show a toast and close the screen, and
 * every other outcome shows a toast.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

	private LinearLayout llNavigation;
	private LinearLayout llBack;
	private TextView tvTitle;

	private CheckBox cbx1;
	private CheckBox cbx2;
	private CheckBox cbx3;
	private CheckBox cbx4;
	private CheckBox cbx5;
	private CheckBox cbx6;
	private CheckBox cbx7;
	/**
	 * This list decides the order of entries in the sent array: cb_1 through cb_7, as added in
	 * initView.
	 */
	private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

	public Button btn_feedback;
	public EditText et_phone;

	/**
	 * Codes handled by the handler below. Only SIGN_SUCCESS and TOKEN_ERROR are posted by this
	 * class.
	 */
	private static final int SIGN_SUCCESS = 1;
	private static final int TOKEN_ERROR = 2;
	private static final int SERVER_ERROR = 3;
	private static final int DATA_NOT_INTACT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initNavigation();
		initView();
	}

	private void initNavigation() {
		llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		llNavigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		tvTitle.setText(R.string.main_sugg_feedback);

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FeedbackActivity.this.finish();
			}
		});
	}

	public void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);

		cbx1 = (CheckBox) findViewById(R.id.cb_1);
		cbx2 = (CheckBox) findViewById(R.id.cb_2);
		cbx3 = (CheckBox) findViewById(R.id.cb_3);
		cbx4 = (CheckBox) findViewById(R.id.cb_4);
		cbx5 = (CheckBox) findViewById(R.id.cb_5);
		cbx6 = (CheckBox) findViewById(R.id.cb_6);
		cbx7 = (CheckBox) findViewById(R.id.cb_7);
		// getValues walks this list, so any new check box has to be added here to be included in
		// the feedback.
		checkBoxes.add(cbx1);
		checkBoxes.add(cbx2);
		checkBoxes.add(cbx3);
		checkBoxes.add(cbx4);
		checkBoxes.add(cbx5);
		checkBoxes.add(cbx6);
		checkBoxes.add(cbx7);

		btn_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The request is sent straight away, with no check on the phone field or on
				// whether any box is checked.
				pushSuggest();
			}

		});
	}

	/**
	 * Each checked box becomes an object {"content": tag}, and unchecked boxes are skipped. With
	 * no box checked, the result is an empty array. Every box needs a tag, because
	 * getTag().toString() is called on each checked one. For example, checking cb_2 and cb_5 gives
	 * two objects, in that order.
	 */
	public JSONArray getValues() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isChecked()) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("content", checkBoxes.get(i).getTag()
							.toString());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonArray;
	}

	private void pushSuggest() {
		String url = Constants.HOST + Constants.APP_FEEDBACK;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		// inittime is whatever Utils.getCurrentTime returns at the moment of submission.
		params.put("inittime", Utils.getCurrentTime());
		// The phone text is sent exactly as typed, which may be empty or untrimmed.
		params.put("tel", et_phone.getText().toString());
		params.put("list", getValues());
		Log.d("will", "feedback activity" + url);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {

					JSONObject object = new JSONObject(new String(responseBody));

					Log.d("will", "feedback activity" + object.toString());
					// optInt yields 0 when a key is missing, so a reply without "code" falls to
					// the network-error toast.
					int code = object.optInt("code");
					int result = object.optInt("result");
					String retMsg = object.optString("msg");

					if (code == 200) {
						if (result == 2003) {
							handler.sendEmptyMessage(SIGN_SUCCESS);

						} else if (result == 1004) {
							handler.sendEmptyMessage(TOKEN_ERROR);
						} else {
							// For any other result, the server's own "msg" text is shown directly
							// from the callback.
							Toast.makeText(FeedbackActivity.this, retMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(FeedbackActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(FeedbackActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SIGN_SUCCESS:
				// Only this case closes the screen. The token case leaves it open so the user can
				// try again.
				Toast.makeText(getBaseContext(), "提交成功", Toast.LENGTH_SHORT)
						.show();
				FeedbackActivity.this.finish();
				break;
			case TOKEN_ERROR:
				Toast.makeText(getBaseContext(), R.string.modify_login_update,
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(getBaseContext(), "服务器错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case DATA_NOT_INTACT:
				Toast.makeText(getBaseContext(), "参数不完整", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
}
