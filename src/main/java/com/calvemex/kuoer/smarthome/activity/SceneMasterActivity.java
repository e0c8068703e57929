/*
 * Shows the robots mapped to one device, fetched by HTTP POST with the device id, and sends SIP
 * text commands that edit, delete or run those mappings. onCreate reads the DeviceBean extra and
 * looks up a control row in the local database; when that lookup finds nothing, tapping, deleting
 * and the adapter callback all do nothing. Tapping a row opens SceneEditActivity for a result,
 * long-pressing asks before sending a delete, and the adapter calls back to run a mapping. Replies
 * arrive as broadcasts that SceneMasterReceiver passes to the handler, which reloads the list on
 * "5"; a RESULT_OK from the editor also reloads it.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.SceneMasterAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.bean.RobotControlBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.widget.ListViewFitScrollView;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 情景工作主界面
 */
public class SceneMasterActivity extends Activity implements SceneMasterAdapter.SceneMasterAdapterListener {
  /**
   * Code the receiver puts on each message and the handler matches.
   */
  private static final int HANDLE_MSG = 106;
  private static final int REQUEST_EDIT_SCENE = 1;
  private DeviceBean deviceBean;

  private LinearLayout llBack;
  private TextView tvTitle;
  private ScrollView sv_scene_master;
  private ListViewFitScrollView lv_scene_master;
  private ArrayList<RobotControlBean> totalList;
  private SceneMasterAdapter adapter;
  private WaitingDialog waitingDialog;
  private CtrlSQLiteHelp ctrlSQLiteHelp;
  private CtrlBean ctrlBean;
  private SceneMasterReceiver receiver;
  private TextView tv_location;
  private LinearLayout ll_log;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scene_master);
    waitingDialog = WaitingDialog.getInstance(this);
    // The extra must be present: the title, the location label, the lookup below, pullData and the
    // log screen all read from deviceBean.
    deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
    ctrlSQLiteHelp = new CtrlSQLiteHelp(SceneMasterActivity.this);
    // Looks up the control row whose device_id is this device and whose action_id is the fixed
    // value given; the result may be null and is checked before each use.
    ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "2448d4a8-4d54-11e6-a31f-005056b543f6");
    // initView must find lv_scene_master before initData sets its adapter and starts the fetch.
    initNavigation();
    initView();
    initData();
  }

  private void initView() {
    receiver = new SceneMasterReceiver();
    tv_location = (TextView) findViewById(R.id.tv_scene_master_location);
    tv_location.setText(deviceBean.getLocation());

    sv_scene_master = (ScrollView) findViewById(R.id.sv_scene_master);
    // Starts the scroll view at the top.
    sv_scene_master.smoothScrollTo(0, 0);
    lv_scene_master = (ListViewFitScrollView) findViewById(R.id.lv_scene_master);
    lv_scene_master.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ctrlBean == null) {
          return;
        }
        Intent intent = new Intent(SceneMasterActivity.this, SceneEditActivity.class);
        // The editor receives the control id and the row's keyid, and reads them as ctrlId and
        // mapId.
        intent.putExtra("ctrlId",ctrlBean.getId());
        intent.putExtra("mapId",totalList.get(position).getKeyId());
        // The editor returns RESULT_OK only after a success reply; onActivityResult then reloads
        // the list.
        startActivityForResult(intent, REQUEST_EDIT_SCENE);
      }
    });

    lv_scene_master.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(totalList.get(position));
        // Returning true consumes the long press, so the item click that opens the editor does not
        // also fire.
        return true;
      }
    });

    ll_log = (LinearLayout) findViewById(R.id.ll_log_scene_master);
    ll_log.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent_log = new Intent(SceneMasterActivity.this,OperationLogActivity.class);
        intent_log.putExtra(Constants.EXTRA_DEVICE_BEAN,deviceBean);
        startActivity(intent_log);
      }
    });
  }

  private void showDeleteDialog(final RobotControlBean robotControlBean) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.tips);
    builder.setMessage(R.string.make_sure_to_delete_this_robot);
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (ctrlBean != null) {
          // Code "8" with the row's robot id, the control id and its keyid; the outcome comes back
          // as a broadcast handled by value "5" or "6".
          JSONObject json_line = JsonUtils.getInstance(SceneMasterActivity.this).SceneMasterJson(robotControlBean.getRobotId(),
              "8", ctrlBean.getId(), robotControlBean.getKeyId());
          SipUtil.getSipUtilInstance().sendTextMessage(json_line);
        }
      }
    });
    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  /**
   * 初始化头布局
   */
  private void initNavigation() {
    llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
    tvTitle = (TextView) findViewById(R.id.tv_activity_title);

    tvTitle.setText(deviceBean.getName());

    llBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  private void initData() {
    totalList = new ArrayList<>();
    adapter = new SceneMasterAdapter(totalList, this,this);
    lv_scene_master.setAdapter(adapter);

    pullData();
  }

  @Override
  protected void onStart() {
    super.onStart();
    IntentFilter filter = new IntentFilter();
    filter.addAction("smarthome.intent.action.ROBOT");
    registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
  }

  @Override
  protected void onStop() {
    super.onStop();
    unregisterReceiver(receiver);
  }

  /**
   * 请求网络获取数据
   */
  private void pullData() {
    // Shown for the request and closed in the finally block, in onFailure, or by the handler when
    // any broadcast arrives.
    waitingDialog.show();
    String url = Constants.HOST + Constants.API_APP_GATEWAY_ROBOT_MAPPING_LIST;

    AsyncHttpClient client = new AsyncHttpClient();
    client.setTimeout(10);

    RequestParams params = new RequestParams();
    params.setElapsedFieldInJsonStreamer(null);
    params.setUseJsonStreamer(true);
    params.put("userid", Constants.USERID);
    params.put("accesstoken", Constants.ACCESSTOKEN);
    params.put("gatewayid", Constants.GATEWAY_ID);
    // Same body as SceneEditActivity's robot query plus the device id, sent to a different
    // endpoint.
    params.put("deviceid", deviceBean.getDeviceId());

    Log.e("will","SceneMasterActivity pullData params:" + params.toString());

    client.post(url, params, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int i, Header[] headers, byte[] bytes) {
        try {
          JSONObject object = new JSONObject(new String(bytes));
          Log.e("will","SceneMasterActivity pullData object:" + object.toString());
          int result = object.optInt("result");
          // Only code 200 with result 2003 adds rows; each keeps just the name, robot id and
          // keyid, with "" for any missing key.
          if (object.optInt("code") == 200 && result == 2003) {
            JSONArray info = object.optJSONArray("info");
            ArrayList<RobotControlBean> list = new ArrayList<>();
            for (int j = 0; j < info.length(); j++) {
              JSONObject item = info.optJSONObject(j);

              RobotControlBean bean = new RobotControlBean();
              bean.setRobotName(item.optString("robotname"));
              bean.setRobotId(item.optString("robotid"));
              bean.setKeyId(item.optString("keyid"));

              list.add(bean);
            }

            // Appends to totalList, so callers that reload must clear it first.
            totalList.addAll(list);
            adapter.notifyDataSetChanged();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } finally {
        waitingDialog.cancel();}
      }

      @Override
      public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        waitingDialog.cancel();
        Toast.makeText(SceneMasterActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_EDIT_SCENE && resultCode == RESULT_OK) {
      // Cleared first because pullData appends; the new rows show when its response arrives and
      // notifies the adapter.
      totalList.clear();
      pullData();
      adapter.notifyDataSetChanged();
    }
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Every message closes the dialog, including the one pullData shows if a broadcast comes in
      // while the list is loading.
      if (waitingDialog != null) {
        waitingDialog.cancel();
      }
      switch (msg.what) {
        case HANDLE_MSG:
          MsgBean msgBean = (MsgBean) msg.obj;
          if (msgBean != null) {
            switch (msgBean.getValue()) {
              case "5":
                Toast.makeText(SceneMasterActivity.this, R.string.delete_robot_success, Toast.LENGTH_SHORT).show();
                // A successful delete reloads the whole list from the server rather than removing
                // the row locally.
                totalList.clear();
                pullData();
                adapter.notifyDataSetChanged();
                break;
              case "6":
                Toast.makeText(SceneMasterActivity.this, R.string.delete_robot_failure, Toast.LENGTH_SHORT).show();
                break;
            }
          }
          break;
      }
    }
  };

  /**
   * robot命令Receiver
   */
  class SceneMasterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
      Log.e("will", "scene master onReceive" + bean);
      Message msg = Message.obtain();
      msg.what = HANDLE_MSG;
      msg.obj = bean;
      // registerReceiver was given a null scheduler, so onReceive already runs on the main thread;
      // the message is queued and handled in handleMessage.
      handler.sendMessage(msg);
    }
  }

  @Override
  public void callback(int position,ImageView imageView) {
    if(ctrlBean!=null){
      if(imageView.isSelected()){
        // Code "9" for the row's robot and keyid; the toast is shown right after sending, before
        // any reply arrives.
        JSONObject json_line = JsonUtils.getInstance(SceneMasterActivity.this).SceneMasterJson(totalList.get(position).getRobotId(),
            "9", ctrlBean.getId(), totalList.get(position).getKeyId());
        SipUtil.getSipUtilInstance().sendTextMessage(json_line);
        Toast.makeText(SceneMasterActivity.this,"执行成功！",Toast.LENGTH_SHORT).show();
      }
    }
  }
}
