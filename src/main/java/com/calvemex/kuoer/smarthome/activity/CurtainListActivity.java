/*
 * Shows the gateway's curtain-type devices in a list and lets the user open or drive each one.
 * pullData posts the stored user, token and gateway ids over HTTP and refills totalList from the
 * reply's info array. The adapter renders that list and calls callback when a row's image is
 * tapped; callback looks up the matching control record in the local database and sends a SIP text
 * message. The device's answer arrives as an AUTO_REPORT broadcast, which CurtainListReceiver
 * hands to the handler so the matching row is updated on the main thread. The receiver is
 * registered in onStart and removed in onStop, and the list is fetched again in onRestart.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.CurtainListAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.AutoListView;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurtainListActivity extends Activity implements CurtainListAdapter.CurtainListAdapterListener, AutoListView.OnRefreshListener {
    /**
     * Message code for a forwarded broadcast; it must differ from the two pull codes below because
     * all three share one switch in handleMessage.
     */
    private final static int HANDLE_MSG = 106;
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int PULL_DATA_FAILURE = 2;
    private ListView listView;
    private LinearLayout llNavigation;
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Passed to the adapter when it is created and only ever cleared and refilled in place, never
     * reassigned, so changes are announced to the adapter through notifyDataSetChanged.
     */
    private ArrayList<DeviceBean> totalList = new ArrayList<>();
    private CurtainListAdapter adapter;
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    private CurtainListReceiver receiver;
    private WaitingDialog waitingDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both pull outcomes only close the waiting dialog; the rows themselves are redrawn in
            // the HTTP callback.
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    break;
                case PULL_DATA_FAILURE:
                    waitingDialog.cancel();
                    break;
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // The broadcast carries only a control id, so the control row is looked up
                        // by its id column to learn which device and action the report belongs to.
                        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", msgBean.getCtrlId());
                        if (ctrlBean != null) {
                            // The dialog closes for any known control id, even when its action is
                            // not the one handled below.
                            waitingDialog.cancel();
                            // Only this one fixed action id updates the list; reports for any
                            // other action are dropped.
                            switch (ctrlBean.getAction_id()) {
                                case "8321dc5c-a7b3-11e5-b360-b8975ab8b52a":
                                    // Every row whose device id matches gets the reported value,
                                    // and the adapter is notified once per match; for example, two
                                    // rows for the same device give two refreshes.
                                    for (int i = 0; i < totalList.size(); i++) {
                                        if (ctrlBean.getDevice_id().equals(totalList.get(i).getDeviceId())) {
                                            totalList.get(i).setValue(msgBean.getValue());
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_list);
        //实例化广播接收者
        receiver = new CurtainListReceiver();
        //实例化WaitingDialog
        waitingDialog = WaitingDialog.getInstance(this);
        // Views are built before initData so that the adapter already exists when the HTTP
        // callback calls notifyDataSetChanged on it.
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.AUTO_REPORT");
        // Only senders holding the app's broadcast permission can reach the receiver. Registering
        // here and unregistering in onStop ties delivery to the time the screen is visible.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView_curtain_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row opens only when online is the string "0". Any other value, including the
                // empty string that optString gives for a missing field, shows the offline toast
                // instead.
                if (totalList.get(position).getOnLine().equals("0")) {
                    DeviceBean bean = (DeviceBean) parent.getItemAtPosition(position);
                    toDetailActivity(totalList.get(position).getDeviceType(), bean);

                } else {
                    Toast.makeText(CurtainListActivity.this, "该设备不在线，请检查后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        adapter = new CurtainListAdapter(totalList, this, this);
        listView.setAdapter(adapter);
    }

    /**
     * Maps the device type to a detail screen: types 5 and 6 open CurtainDetailActivity, 7 opens
     * VerticalWindowDetailActivity and 19 opens ThreeControlNewActivity. Any other type, for
     * example 8, leaves intent null and shows the not-classified toast. The tapped bean is passed
     * to the chosen screen under EXTRA_DEVICE_BEAN.
     */
    private void toDetailActivity(int deviceType, DeviceBean bean) {
        Intent intent = null;
        switch (deviceType) {
            case 6:
                intent = new Intent(this, CurtainDetailActivity.class);
                break;
            case 7:
                intent = new Intent(this, VerticalWindowDetailActivity.class);
                break;
            case 5:
                intent = new Intent(this, CurtainDetailActivity.class);
                break;
            case 19:
                intent = new Intent(this, ThreeControlNewActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra(Constants.EXTRA_DEVICE_BEAN, bean);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.this_device_not_classify, Toast.LENGTH_SHORT).show();
        }
    }

    private void initNavigation() {
        llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        ivBack = (ImageView) findViewById(R.id.iv_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(R.string.curtain_list);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The dialog is shown before the request so the handler's cancel has something to close. The
     * database helper must exist before any broadcast or row tap queries it.
     */
    private void initData() {
        waitingDialog.show();
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        pullData();
    }

    /**
     * Asks for devices with feature "3", and start and pageCount both 0, as a JSON body. On result
     * 2003 each info entry is copied into a DeviceBean; fields missing from an entry become empty
     * strings or 0 through the opt getters.
     */
    private void pullData() {
        // Cleared before the request so that fetching again does not append a second copy of rows
        // already present.
        totalList.clear();
        String url = Constants.HOST + Constants.API_APP_DEVICE_CONDITION_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // The body is streamed as JSON with the elapsed-time field turned off, so only the keys
        // put below are sent.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("feature", "3");
        params.put("start", 0);
        params.put("pageCount", 0);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("will", "CurtainListActivity object:" + object.toString());
                    int result = object.optInt("result");
                    // Only result 2003 fills the list. Any other code adds nothing, but the
                    // finally block still closes the dialog.
                    if (result == 2003) {
                        JSONArray info = object.optJSONArray("info");
                        ArrayList<DeviceBean> list = new ArrayList<>();
                        for (int j = 0; j < info.length(); j++) {
                            JSONObject item = info.optJSONObject(j);
                            DeviceBean bean = new DeviceBean();
                            bean.setValue(item.optString("value"));
                            bean.setActionId(item.optString("actionid"));
                            bean.setDeviceType(item.optInt("devicetype"));
                            bean.setLocation(item.optString("location"));
                            bean.setName(item.optString("name"));
                            bean.setDeviceId(item.optString("deviceid"));
                            bean.setOnLine(item.optString("online"));
                            list.add(bean);
                        }
                        totalList.addAll(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing throws, so every reply closes the dialog and redraws
                    // whatever rows were added.
                    handler.sendEmptyMessage(PULL_DATA_SUCCESS);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only closes the dialog; nothing is added to the list.
                handler.sendEmptyMessage(PULL_DATA_FAILURE);
            }
        });
    }

    /**
     * Called by the adapter when a row's image is tapped. The control record is found by the row's
     * device id and action id; if there is none, nothing is sent and no dialog appears. A selected
     * image sends the value "0" and an unselected one sends "100", stamped with today's date as
     * yyyy/MM/dd. The dialog then stays open until the AUTO_REPORT broadcast handled above closes
     * it.
     */
    @Override
    public void callback(int position, ImageView imageView, int deviceType) {
        CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", totalList.get(position).getDeviceId(),
                "action_id", totalList.get(position).getActionId());
        if (ctrlBean != null) {
            if (imageView.isSelected()) {
                JSONObject jsonObject = JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(), "0", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                waitingDialog.show();
            } else {
                JSONObject jsonObject = JsonUtils.getInstance(this).controlToJson(ctrlBean.getId(), "100", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                waitingDialog.show();
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Clears and redraws the list before fetching again, so old rows are not shown while the
     * request is pending. No waiting dialog is shown for this reload.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        totalList.clear();
        adapter.notifyDataSetChanged();
        pullData();
    }


    /**
     * Passes the reported message to the handler instead of touching views here, which keeps all
     * list updates in handleMessage. A missing extra arrives as a null obj, which handleMessage
     * skips.
     */
    class CurtainListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
