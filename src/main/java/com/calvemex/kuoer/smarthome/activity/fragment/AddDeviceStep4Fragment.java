/*
 * Lets the user give a newly added device a location and a nickname, then saves them to the
 * server. onCreate inflates the layout once and wires the preset room rows, which fill the
 * location field, and the confirm button, which calls pushData with the trimmed text of both
 * fields. pushData posts the user, gateway and device ids with the two values as a JSON body. The
 * response callback sends SUCCESS or FAILED to the handler, which either finishes the host
 * activity with RESULT_OK or shows a failure toast. The host must be an AddDeviceStartActivity,
 * because both pushData and the handler cast to it.
 */
package com.calvemex.kuoer.smarthome.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.AddDeviceStartActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.util.HttpUtil;
import com.calvemex.kuoer.smarthome.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备第四步，设置设备位置和名称
 */
public class AddDeviceStep4Fragment extends Fragment{

	/**
	 * Message codes passed from the HTTP callback to handler; the handler does nothing for any
	 * other value.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	/**
	 * Root view built once in onCreate and handed back by every onCreateView call.
	 */
	private View mView;
	private Button successButton;
	private ClearableEditText editTextLocation;
	private ClearableEditText editTextName;
	private RelativeLayout rlDefault;
	private RelativeLayout rlSaloon;
	private RelativeLayout rlRestaurant;
	private RelativeLayout rlKitchen;
	private RelativeLayout rlMainBedroom;
	private RelativeLayout rlBeedroom;
	private LinearLayout llNavigation;
	private LinearLayout llBack;
	private TextView tvTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView outlives each view creation, so it may still be attached to a container from an
		// earlier pass. Android refuses to add a view that already has a parent, so the old parent
		// is emptied before the same view is returned.
		ViewGroup parent = (ViewGroup)mView.getParent();  
        if (parent != null) {  
            parent.removeAllViewsInLayout();  
        }  
		return mView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated here rather than in onCreateView so the view and its listeners are set up once
		// per fragment instance. No parent is given, so the layout's root layout params are not
		// applied.
		mView = getActivity().getLayoutInflater().inflate(R.layout.activity_add_device_step4_new, null);
		successButton = (Button) mView.findViewById(R.id.btn_add_success);
		successButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener reads both fields only when tapped, and by then the lines below
				// have assigned them. Because the text is trimmed, input made only of spaces
				// counts as empty in pushData.
				pushData(editTextLocation.getText().toString().trim(), editTextName.getText().toString().trim());
			}
		});
		
		editTextLocation = (ClearableEditText) mView.findViewById(R.id.tv_locationName);
		editTextName = (ClearableEditText) mView.findViewById(R.id.edit_nickname);
		rlDefault = (RelativeLayout) mView.findViewById(R.id.rl_default_step4);
		rlDefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every preset row below works the same way: it overwrites the location field with
				// the text of its own label, so the saved location is whatever that label shows.
				editTextLocation.setText("");
				String location = ((TextView)(mView.findViewById(R.id.tv_defalut))).getText().toString();
				editTextLocation.setText(location);
			}
		});
		rlSaloon = (RelativeLayout) mView.findViewById(R.id.rl_saloon_step4);
		rlSaloon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editTextLocation.setText("");
				String location = ((TextView)(mView.findViewById(R.id.tv_saloon))).getText().toString();
				editTextLocation.setText(location);
			}
		});
		rlRestaurant = (RelativeLayout) mView.findViewById(R.id.rl_restaurant_step4);
		rlRestaurant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editTextLocation.setText("");
				String location = ((TextView)(mView.findViewById(R.id.tv_restaurant))).getText().toString();
				editTextLocation.setText(location);
			}
		});
		rlKitchen = (RelativeLayout) mView.findViewById(R.id.rl_kitchen_step4);
		rlKitchen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editTextLocation.setText("");
				String location = ((TextView)(mView.findViewById(R.id.tv_kichen))).getText().toString();
				editTextLocation.setText(location);
			}
		});
		rlMainBedroom = (RelativeLayout) mView.findViewById(R.id.rl_main_bedroom_step4);
		rlMainBedroom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editTextLocation.setText("");
				String location = ((TextView)(mView.findViewById(R.id.tv_main_bedroom))).getText().toString();
				editTextLocation.setText(location);
			}
		});
		rlBeedroom = (RelativeLayout) mView.findViewById(R.id.rl_beedroom_step4);
		rlBeedroom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editTextLocation.setText("");
				String location = ((TextView)(mView.findViewById(R.id.tv_beedroom))).getText().toString();
				editTextLocation.setText(location);
			}
		});
		
		// Needs the fully inflated mView, because the navigation bar is looked up inside it.
		initNavigation(mView);
	}
	
	private void initNavigation(View v){
		llNavigation = (LinearLayout) v.findViewById(R.id.layout_navigation_add_device_step4);
		// 返回键
		llBack = (LinearLayout) v.findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) v.findViewById(R.id.tv_activity_title);
		llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		tvTitle.setText(R.string.adddevice);
		// The back entry only shows a toast; it does not pop or finish anything.
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), R.string.device_has_add_and_complete_info, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){// 当界面要显示时，拉取数据更新界面显示
			// Runs on each change to visible, so the control data is pulled again every time this
			// page is shown, not just the first time.
			HttpUtil.getInstant(getActivity()).pullCtrlData();
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the toasts and the finish
	 * call run there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(getActivity(), R.string.inclusion_success, Toast.LENGTH_SHORT).show();
				// RESULT_OK tells whoever started AddDeviceStartActivity that the save went
				// through, and finish closes that activity together with this step.
				AddDeviceStartActivity activity=(AddDeviceStartActivity)getActivity();
				activity.setResult(activity.RESULT_OK);
				activity.finish();
				break;
			case FAILED:
				Toast.makeText(getActivity(), R.string.inclusion_failure, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 提交设备的位置和名称
	 * @param location
	 * @param name
	 */
	private void pushData(String location ,String name){

		// The device id is read from the host activity; the cast fails if the fragment sits in any
		// other activity.
		AddDeviceStartActivity activity = (AddDeviceStartActivity) getActivity();
		String urlString = Constants.HOST+Constants.EDITOR_DEVICE_NAME;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10);
		RequestParams params = new RequestParams();
		// With the JSON streamer on, the params go out as a JSON body; null for the elapsed field
		// keeps an extra timing entry out of it.
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken",Constants.ACCESSTOKEN);
		params.put("gatewayid",Constants.GATEWAY_ID);
		params.put("deviceid", activity.getDeviceID());
		// Validation runs after the params are built. When either value is empty, only the toast
		// is shown and no request is sent, so the client and params are dropped. Example: location
		// "kitchen" with an empty name shows the toast and posts nothing.
		if (location == null || location.equals("") || name == null || name.equals("")) {
			Toast.makeText(getActivity(), R.string.location_and_name_must_not_be_null, Toast.LENGTH_SHORT).show();
		}else {
			params.put("location", location);
			params.put("nickname", name);

			httpClient.post(urlString, params,new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// Only a "result" of 2003 counts as success. Any other value, or a missing
						// field (optInt gives 0), posts FAILED. A body that is not JSON
						// prints the stack trace and posts FAILED.
						if (jsonObject.optInt("result") == 2003) {
							handler.sendEmptyMessage(SUCCESS);
						}else {
							handler.sendEmptyMessage(FAILED);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAILED);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Network errors and non-2xx statuses arrive here and are reported the same
					// way as a rejected save.
					handler.sendEmptyMessage(FAILED);
				}
			});
		}
	}
	
	
}
