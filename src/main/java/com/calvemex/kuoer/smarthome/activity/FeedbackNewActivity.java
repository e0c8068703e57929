/*
 * Collects a fault or feedback report and sends it: a contact value, an address, the tags of the
 * checked boxes, and free text. Tapping the button first rejects an empty contact, then
 * formatValidate accepts the trimmed contact only if it matches the mobile or the e-mail pattern.
 * Only then does pushSuggest post the report. The response result is turned into one of four
 * handler codes or the server's message, and only success closes the screen.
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackNewActivity extends Activity {

	private LinearLayout llNavigation;
	private LinearLayout llBack;
	private TextView tvTitle;

	private CheckBox cbx1;
	private CheckBox cbx2;
	private CheckBox cbx3;
	private CheckBox cbx4;
	private CheckBox cbx5;
	/**
	 * getValues walks these five boxes in this order, cb_1 through cb_5.
	 */
	private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

	public Button btn_feedback;
	public EditText et_phone, et_address;
	private EditText et_advice;
	/**
	 * Set by formatValidate and read by pushSuggest, so pushSuggest must only be reached through
	 * formatValidate.
	 */
	private String phone;

	private static final int SIGN_SUCCESS = 1;
	private static final int TOKEN_ERROR = 2;
	private static final int SERVER_ERROR = 3;
	private static final int DATA_NOT_INTACT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_new);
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
				FeedbackNewActivity.this.finish();
			}
		});
	}

	public void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		et_advice = (EditText) findViewById(R.id.et_advice_from_user);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);

		cbx1 = (CheckBox) findViewById(R.id.cb_1);
		cbx2 = (CheckBox) findViewById(R.id.cb_2);
		cbx3 = (CheckBox) findViewById(R.id.cb_3);
		cbx4 = (CheckBox) findViewById(R.id.cb_4);
		cbx5 = (CheckBox) findViewById(R.id.cb_5);
		checkBoxes.add(cbx1);
		checkBoxes.add(cbx2);
		checkBoxes.add(cbx3);
		checkBoxes.add(cbx4);
		checkBoxes.add(cbx5);

		btn_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This compares the untrimmed text. Input made only of spaces gets past here, is
				// trimmed to empty in formatValidate, and fails both patterns there.
				if (et_phone.getText().toString().equals("")) {
					Toast.makeText(FeedbackNewActivity.this, "请输入联系方式，便于我们与您联系！",
							Toast.LENGTH_SHORT).show();
				} else {
					formatValidate();

				}

			}

		});
	}

	// The contact field accepts either a mobile number or an e-mail address
	private void formatValidate() {
		phone = et_phone.getText().toString().trim();
		// The number must have 11 digits: a prefix of 13x, 15x other than 154, 18x, or 176 to 178,
		// followed by 8 digits. For example, 13812345678 matches, while 15412345678 and 1381234567
		// do not.
		String formatPhone = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[6-8]))\\d{8}$";
		Pattern patternPhone = Pattern.compile(formatPhone);
		Matcher matcherPhone = patternPhone.matcher(phone);

		String formatEmail = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern patternEmail = Pattern.compile(formatEmail);
		Matcher matcherEmail = patternEmail.matcher(phone);

		// Both patterns lead to the same request. Which one matched is not sent.
		if (matcherPhone.matches()) {
			pushSuggest();

		} else if (matcherEmail.matches()) {
			pushSuggest();
		} else {
			Toast.makeText(this, "请输入正确的手机号或邮箱！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The array holds plain tag strings rather than objects, with the advice text always added
	 * last, even when empty, so it is never empty. For example, checking cb_1 and cb_3 and typing
	 * "abc" gives [tag1, tag3, "abc"].
	 */
	public JSONArray getValues() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isChecked()) {
				jsonArray.put(checkBoxes.get(i).getTag().toString());
			}
		}
		jsonArray.put(et_advice.getText().toString());
		return jsonArray;
	}

	private void pushSuggest() {
		String url = Constants.HOST + Constants.API_APP_FEEDBACK_FAULT;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		// This is the trimmed contact saved by formatValidate, not the raw field text.
		params.put("contact", phone);
		// The address is optional here and is sent untrimmed, possibly empty.
		params.put("address", et_address.getText().toString());
		params.put("content", getValues());
		Log.e("will", "FeedbackNewActivity params" + url);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {

					JSONObject object = new JSONObject(new String(responseBody));

					Log.e("will", "FeedbackNewActivity object"
							+ object.toString());
					int code = object.optInt("code");
					int result = object.optInt("result");
					String retMsg = object.optString("msg");

					// A missing "code" reads as 0 and gives the network-error toast. Under code
					// 200, results 2003, 1004, 2002 and 4000 each map to a handler code, and any
					// other result shows the server's "msg".
					if (code == 200) {
						if (result == 2003) {
							handler.sendEmptyMessage(SIGN_SUCCESS);
						} else if (result == 1004) {
							handler.sendEmptyMessage(TOKEN_ERROR);
						}else if (result == 2002) {
							handler.sendEmptyMessage(SERVER_ERROR);
						}else if (result == 4000) {
							handler.sendEmptyMessage(DATA_NOT_INTACT);
						}
						else {
							Toast.makeText(FeedbackNewActivity.this, retMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(FeedbackNewActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(FeedbackNewActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * This Handler is built during construction of the activity, so handleMessage runs on that
	 * thread. Only SIGN_SUCCESS finishes the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SIGN_SUCCESS:
				Toast.makeText(getBaseContext(), "提交成功！", Toast.LENGTH_SHORT)
						.show();
				FeedbackNewActivity.this.finish();
				break;
			case TOKEN_ERROR:
				Toast.makeText(getBaseContext(), "TOKEN验证失败",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(getBaseContext(), "操作失败，请重试！", Toast.LENGTH_SHORT)
						.show();
				break;
			case DATA_NOT_INTACT:
				Toast.makeText(getBaseContext(), "请输入联系方式，便于我们与您联系！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
