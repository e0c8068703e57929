/*
 * Shows the gateway's robots in a list and lets the user create, edit or delete them. pullData
 * posts the user, token and gateway ids to the robot search endpoint and refills totalList, the
 * same list the adapter draws from. Deletes go out as a JSON text message through SipUtil rather
 * than over HTTP. Results arrive as ROBOT broadcasts carrying a MsgBean whose value is 1 to 8;
 * RobotControlReceiver passes them to the handler, which shows a toast and, after a successful
 * create, modify or delete, reloads the list. The receiver is registered only between onStart and
 * onStop, so results that arrive while the screen is hidden are not seen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.RobotControlAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.bean.RobotControlBean;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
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

/**
 * 机器人控制主页
 */
public class RobotControlActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * Codes posted by onRefresh and onLoad; the handler has no case for them, so all they do there
     * is close the waiting dialog.
     */
    private static final int ON_REFRESH = 1;
    private static final int ON_LOAD = 2;
    /**
     * Code for a pushed MsgBean that RobotControlReceiver forwards.
     */
    private static final int HANDLE_MSG = 106;
    private RelativeLayout rlNavigation;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView imMenu;
    private ListView listView;
    private PopupWindow popupWindow;
    /**
     * Backing list handed to the adapter in initData; pullData and the handler change it in place
     * and then notify the adapter, so it must never be swapped for a new list.
     */
    private ArrayList<RobotControlBean> totalList;
    private RobotControlAdapter adapter;
    private WaitingDialog waitingDialog;
    private RobotControlReceiver robotControlReceiver;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its code, first closes the waiting dialog, which ends the
            // wait started by a delete request.
            if (waitingDialog != null)
                waitingDialog.cancel();
            switch (msg.what) {
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;
                    if (msgBean != null) {
                        // The value is a result code: 1, 3, 5 and 7 report success for create,
                        // modify, delete and execute, and 2, 4, 6 and 8 report failure for the
                        // same actions; any other value is ignored.
                        switch (msgBean.getValue()) {
                            case "1":
                                Toast.makeText(RobotControlActivity.this, R.string.create_robot_success, Toast.LENGTH_SHORT).show();
                                totalList.clear();
                                // Reloading reopens the dialog that was just cancelled above,
                                // because pullData shows it again until the HTTP reply arrives.
                                pullData();
                                break;
                            case "2":
                                Toast.makeText(RobotControlActivity.this, R.string.create_robot_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case "3":
                                Toast.makeText(RobotControlActivity.this, R.string.modify_robot_success, Toast.LENGTH_SHORT).show();
                                totalList.clear();
                                pullData();
                                break;
                            case "4":
                                Toast.makeText(RobotControlActivity.this, R.string.modify_robot_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case "7":
                                // An execution result leaves the list data unchanged, so no reload
                                // follows.
                                Toast.makeText(RobotControlActivity.this, R.string.execute_robot_success, Toast.LENGTH_SHORT).show();
                                break;
                            case "8":
                                Toast.makeText(RobotControlActivity.this, R.string.execute_robot_failure, Toast.LENGTH_SHORT).show();
                                break;
                            case "5":
                                Toast.makeText(RobotControlActivity.this, R.string.delete_robot_success, Toast.LENGTH_SHORT).show();
                                totalList.clear();
                                pullData();
                                break;
                            case "6":
                                Toast.makeText(RobotControlActivity.this, R.string.delete_robot_failure, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView creates the receiver and the list view, which onStart and
        // initData later use, and initData must follow initView because it sets the adapter on
        // listView.
        setContentView(R.layout.activity_robot_control);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intent = new IntentFilter();
        intent.addAction("smarthome.intent.action.ROBOT");
        // Only senders holding Constants.BROADCAST_PERMISSION reach the receiver, and the null
        // scheduler makes onReceive run on the main thread.
        registerReceiver(robotControlReceiver, intent, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so each visible period registers the receiver
        // exactly once.
        unregisterReceiver(robotControlReceiver);
    }

    private void initNavigation() {

        rlNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        ivBack = (ImageView) findViewById(R.id.iv_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        // The menu icon is reused as an add button that opens the create screen.
        imMenu.setImageResource(R.drawable.add);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText(R.string.robot_control_robot_control);
        imMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent creatRobotIntent = new Intent(RobotControlActivity.this, CreateRobotActivity.class);
                startActivity(creatRobotIntent);
                // This screen closes once creation starts, so it is not left underneath the create
                // screen.
                finish();
            }
        });
    }

    private void initView() {
        robotControlReceiver = new RobotControlReceiver();
        waitingDialog = WaitingDialog.getInstance(this);
        listView = (ListView) findViewById(R.id.lv_robotControl);
        // A long press offers deletion; returning true consumes the press so the click listener
        // below does not also open the edit screen.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(totalList.get(position));
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RobotControlBean bean = (RobotControlBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(RobotControlActivity.this, EditRobotNewActivity.class);
                // The bean is passed whole as an extra, so the editor receives the values loaded
                // by the last pullData.
                intent.putExtra(Constants.EXTRA_ROBOT_BEAN, bean);
                startActivity(intent);
            }
        });
    }

    private void showDeleteDialog(final RobotControlBean robotControlBean) {
        //删除机器人
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.make_sure_to_delete_this_robot);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //对预装机器人进行判断
                if (robotControlBean.getIsInit().equals("1") ||
                        robotControlBean.getIsInit().equals("2") ||
                        robotControlBean.getIsInit().equals("3") ||
                        robotControlBean.getIsInit().equals("4") ||
                        robotControlBean.getIsInit().equals("5")) {
                    // Robots whose is_init value is 1 to 5 are refused here and no request is
                    // sent; any other value takes the delete path.
                    Toast.makeText(RobotControlActivity.this, R.string.preinstall_robot_can_not_delete, Toast.LENGTH_SHORT).show();
                } else {
                    //非预装机器人
                    waitingDialog.show();
                    // The request is built from the robot id and sent without waiting for a reply;
                    // the dialog stays open until the next message reaches the handler.
                    JSONObject jo = JsonUtils.getInstance(RobotControlActivity.this).deleteRobotJson(robotControlBean.getRobotId());
                    SipUtil.getSipUtilInstance().sendTextMessage(jo);
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    private void initPopWindow() {
        popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_robot_control, null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        TextView addRobot = (TextView) view.findViewById(R.id.tv_add_bottomRobotControl);
        addRobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RobotControlActivity.this, "add", Toast.LENGTH_SHORT).show();
            }
        });
        TextView deleteRobot = (TextView) view.findViewById(R.id.tv_delete_bottomRobotControl);
        deleteRobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel_bottomRobotControl);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 查询机器人
     */
    private void initData() {
        // The adapter gets this same list instance, so changes pullData makes to totalList appear
        // after notifyDataSetChanged.
        totalList = new ArrayList<RobotControlBean>();
        adapter = new RobotControlAdapter(totalList, this);
        listView.setAdapter(adapter);
        pullData();
    }

    private void pullData() {
        // Clearing and notifying before the request removes the old rows at once, so a failed
        // request leaves an empty list rather than stale rows.
        totalList.clear();
        adapter.notifyDataSetChanged();
        waitingDialog.show();
        String url = Constants.HOST + Constants.APP_SEARCH_ROBOT;
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.setTimeout(10);
        RequestParams rp = new RequestParams();
        rp.setElapsedFieldInJsonStreamer(null);
        // The parameters are sent as a JSON body instead of form fields, and the null elapsed
        // field stops the streamer from adding its elapsed-time field to that body.
        rp.setUseJsonStreamer(true);
        rp.put("userid", Constants.USERID);
        rp.put("accesstoken", Constants.ACCESSTOKEN);
        rp.put("gatewayid", Constants.GATEWAY_ID);
        ahc.post(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jo = new JSONObject(new String(bytes));
                    Log.e("will", "robot control object:" + jo.toString());
                    int result = jo.optInt("result");
                    int code = jo.optInt("code");
                    // Rows are read only when code is 200 and result is 2003; any other pair
                    // leaves the list empty and shows the user nothing.
                    if (code == 200 && result == 2003) {
                        JSONArray ja = jo.optJSONArray("info");
                        // Beans are gathered in a separate list and added with a single addAll, so
                        // totalList changes once per reply; for example, an info array with one
                        // entry whose robotid is r1 yields one bean with robotId r1, and any field
                        // missing from an entry becomes an empty string through optString.
                        ArrayList<RobotControlBean> robotControlBeans = new ArrayList<RobotControlBean>();
                        for (int j = 0; j < ja.length(); j++) {
                            JSONObject jb = ja.optJSONObject(j);
                            RobotControlBean robotControlBean = new RobotControlBean();
                            robotControlBean.setCreateTime(jb.optString("createtime"));
                            robotControlBean.setRobotName(jb.optString("robotname"));
                            robotControlBean.setEnable(jb.optString("enable"));
                            robotControlBean.setLength(jb.optString("length"));
                            robotControlBean.setRobotId(jb.optString("robotid"));
                            robotControlBean.setUser(jb.optString("user"));
                            robotControlBean.setEnd(jb.optString("end"));
                            robotControlBean.setBegin(jb.optString("begin"));
                            robotControlBean.setIsInit(jb.optString("is_init"));
                            robotControlBeans.add(robotControlBean);
                        }
                        totalList.addAll(robotControlBeans);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This also runs after a parse error, so the dialog closes and the list view
                    // matches totalList however the parse ended.
                    adapter.notifyDataSetChanged();
                    waitingDialog.cancel();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any failure the client reports, including an error status, shows the time-out
                // message, and totalList stays empty from the clear at the start.
                waitingDialog.cancel();
                Toast.makeText(RobotControlActivity.this, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(ON_REFRESH);
    }

    @Override
    public void onLoad() {
        // The load code is delivered 1.5 seconds later; like refresh, it only closes the waiting
        // dialog.
        handler.sendEmptyMessageDelayed(ON_LOAD, 1500);
    }

    class RobotControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries its result as a serialized MsgBean under EXTRA_MSG, which is
            // forwarded to the handler rather than handled here.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Log.e("will", "robot control onReceive" + msgBean.toString());
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }
    }
}
