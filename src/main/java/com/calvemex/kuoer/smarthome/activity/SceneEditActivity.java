/*
 * Lets the user pick one robot from the gateway's robot list and sends a SIP text message that
 * assigns it to the control and mapping passed in as the ctrlId and mapId extras. onCreate builds
 * the list and its adapter and starts the HTTP fetch that fills it. It then wires the title bar,
 * whose complete button sends the command for the row last tapped. The reply arrives as a
 * broadcast, which SceneEditReceiver hands to the handler; value "1" returns RESULT_OK and closes
 * the screen, and "2" only shows a toast. The receiver listens only between onStart and onStop.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.SceneEditAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.bean.RobotControlBean;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneEditActivity extends Activity {
  /**
   * Code the receiver puts on each message and the handler matches.
   */
  private static final int HANDLE_MSG = 106;
  private RelativeLayout llNavigation;
  private LinearLayout llBack;
  private TextView tvTitle;
  private TextView tvComplete;
  private ListView lv_scene_edit;
  private ArrayList<RobotControlBean> totalList;
  private SceneEditAdapter adapter;
  private WaitingDialog waitingDialog;
  /**
   * ctrlId and mapId come from the launching intent and are read in initNavigation; robotId stays
   * null until a row is tapped.
   */
  private String ctrlId;
  private String mapId;
  private String robotId;
  private SceneEditReceiver receiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scene_edit);
    waitingDialog = WaitingDialog.getInstance(this);
    // initView must run before initData, which sets the adapter on the list view that initView
    // looks up.
    initView();
    initData();
    initNavigation();
  }

  /**
   * 初始化头布局
   */
  private void initNavigation() {
    llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
    llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
    tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
    tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);

    tvComplete.setText("完成");

    Intent intent = getIntent();
    ctrlId = intent.getStringExtra("ctrlId");
    mapId = intent.getStringExtra("mapId");

    tvComplete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Until a row is tapped robotId is null, so the button only shows a toast and sends
        // nothing.
        if (robotId == null) {
          Toast.makeText(SceneEditActivity.this, "请选择机器人", Toast.LENGTH_SHORT).show();
          return;
        }
        // Operation code "6" with the picked robot, the control id and the mapping id; the outcome
        // comes back later through the broadcast receiver, not from this call.
        JSONObject json_line = JsonUtils.getInstance(SceneEditActivity.this).SceneMasterJson(robotId,
            "6", ctrlId, mapId);
        SipUtil.getSipUtilInstance().sendTextMessage(json_line);
      }
    });

    llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
    tvTitle.setText("编辑情景");

    llBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  private void initView() {
    // Created here but registered only in onStart.
    receiver = new SceneEditReceiver();

    lv_scene_edit = (ListView) findViewById(R.id.lv_scene_edit);

    lv_scene_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes totalList, the same list the adapter shows, so the stored robot id
        // matches the tapped row; the position is also passed to the adapter.
        robotId = totalList.get(position).getRobotId();
        adapter.setSelectedPosition(position);
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    IntentFilter filter = new IntentFilter();
    filter.addAction("smarthome.intent.action.ROBOT");
    // Only senders holding Constants.BROADCAST_PERMISSION can deliver to this receiver; onStop
    // unregisters it, so replies arriving while the screen is stopped are not seen.
    registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
  }

  @Override
  protected void onStop() {
    super.onStop();
    unregisterReceiver(receiver);
  }

  private void initData() {
    totalList = new ArrayList<>();
    adapter = new SceneEditAdapter(totalList, this);
    lv_scene_edit.setAdapter(adapter);

    pullData();
  }

  /**
   * 请求网络获取数据
   */
  private void pullData() {
    String url = Constants.HOST + Constants.APP_SEARCH_ROBOT;

    AsyncHttpClient client = new AsyncHttpClient();
    client.setTimeout(10);

    RequestParams params = new RequestParams();
    // Parameters go as a JSON body; a null elapsed field name keeps the library from adding its
    // timing field to that body.
    params.setElapsedFieldInJsonStreamer(null);
    params.setUseJsonStreamer(true);
    params.put("userid", Constants.USERID);
    params.put("accesstoken", Constants.ACCESSTOKEN);
    params.put("gatewayid", Constants.GATEWAY_ID);

    client.post(url, params, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int i, Header[] headers, byte[] bytes) {
        try {
          JSONObject object = new JSONObject(new String(bytes));
          Log.e("will","SceneEditActivity pullData object:" + object.toString());
          int result = object.optInt("result");
          // Rows are read only when code is 200 and result is 2003; any other reply leaves the
          // list unchanged. optString yields an empty string for a missing key, so absent fields
          // become "" rather than null.
          if (object.optInt("code") == 200 && result == 2003) {
            JSONArray info = object.optJSONArray("info");
            ArrayList<RobotControlBean> list = new ArrayList<>();
            for (int j = 0; j < info.length(); j++) {
              JSONObject item = info.optJSONObject(j);

              RobotControlBean bean = new RobotControlBean();
              bean.setCreateTime(item.optString("createtime"));
              bean.setRobotName(item.optString("robotname"));
              bean.setEnable(item.optString("enable"));
              bean.setLength(item.optString("length"));
              bean.setRobotId(item.optString("robotid"));
              bean.setUser(item.optString("user"));
              bean.setEnd(item.optString("end"));
              bean.setBegin(item.optString("begin"));
              bean.setIsInit(item.optString("is_init"));

              list.add(bean);
            }

            // Appends rather than replaces; a reply with three entries adds three rows after any
            // already present.
            totalList.addAll(list);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } finally {
          // Runs on a parsed reply, a parse failure or an ignored reply alike, so the list view
          // redraws after every successful response.
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        Toast.makeText(SceneEditActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
      }
    });
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Any message closes the waiting dialog first, whatever its value.
      if (waitingDialog != null) {
        waitingDialog.cancel();
      }
      switch (msg.what) {
        case HANDLE_MSG:
          MsgBean msgBean = (MsgBean) msg.obj;
          if (msgBean != null) {
            switch (msgBean.getValue()) {
              case "1":
                Toast.makeText(SceneEditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK lets SceneMasterActivity reload its list; values other than "1" and
                // "2" are ignored and the screen stays open.
                SceneEditActivity.this.setResult(RESULT_OK);
                SceneEditActivity.this.finish();
                break;
              case "2":
                Toast.makeText(SceneEditActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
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
  class SceneEditReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The reply travels as a Serializable extra under Constants.EXTRA_MSG and is forwarded
      // as-is, including null, which the handler skips.
      MsgBean bean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
      Log.e("will", "scene edit onReceive" + bean);
      Message msg = Message.obtain();
      msg.what = HANDLE_MSG;
      msg.obj = bean;
      handler.sendMessage(msg);
    }
  }
}
