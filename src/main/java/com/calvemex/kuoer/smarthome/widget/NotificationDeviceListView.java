/*
 * A fit-height list, titled with a fixed header, of the devices under the current gateway that
 * have an alert push switch. The constructor starts one POST request. On success the rows are
 * appended to the list shared with NotificationDeviceAdapter and the adapter is told to redraw. On
 * failure a timeout toast is shown. The list is not refreshed after that.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.NotificationDeviceAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.NotificationDeviceItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 报警推送设置：当前网关下会报警的设备，每行一个推送开关（NotificationDeviceAdapter），
 * 开关状态从云端读取
 */
public class NotificationDeviceListView extends ListViewFitScrollView {

	/**
	 * The same list object is handed to the adapter, so rows added here show after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<NotificationDeviceItem> items = new ArrayList<NotificationDeviceItem>();
	private final NotificationDeviceAdapter adapter;

	public NotificationDeviceListView(Context context) {
		super(context, null);
		TextView title = new TextView(context);
		title.setText(R.string.h16_alert_push_setting);
		// The title cannot be selected, and it takes list position 0.
		addHeaderView(title, null, false);
		adapter = new NotificationDeviceAdapter(context, items);
		setAdapter(adapter);
		// Each new instance sends its own request, since pullDevices is private and called only
		// here.
		pullDevices();
	}

	private void pullDevices() {
		String url = Constants.HOST + "api/app/gateway/device/alert/push/switch/list/v1";
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		params.put("gatewayid", Constants.GATEWAY_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					// Both code 200 and result 2003 are required; any other response adds no rows
					// and gives no message.
					if (object.optInt("code") == 200 && object.optInt("result") == 2003) {
						// A missing info array throws JSONException, which is caught below with
						// nothing added.
						JSONArray info = object.getJSONArray("info");
						for (int i = 0; i < info.length(); i++) {
							JSONObject item = info.getJSONObject(i);
							items.add(new NotificationDeviceItem(item.optString("deviceid"),
									item.optString("location") + item.optString("name"), item.optString("devicetype"),
									item.optInt("status")));
						}
						// If an item throws partway through the loop, rows already added stay in
						// the list but this notify is skipped.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getContext(), R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
