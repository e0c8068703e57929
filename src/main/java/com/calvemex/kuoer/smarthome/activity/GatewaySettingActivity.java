/*
 * Shows the current gateway's details from the server and lets the user rename, switch, reset,
 * unbind it or change its Wi-Fi. Network callbacks, the pull-to-refresh worker and the unbind
 * waiting thread report back by posting codes to a single Handler, which updates the views and
 * navigates. Unbinding is asynchronous: a SIP text message asks for the deletion, then the result
 * comes either as a broadcast from the receiver or from polling the gateway list every ten
 * seconds. Both paths end in the same handler cases, which clear local gateway data and leave the
 * screen. Local state such as the unbind flags and DEADLINE_STOP is shared between the main thread
 * and the waiting thread.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;
import com.calvemex.kuoer.smarthome.application.CustomApplication;
import com.calvemex.kuoer.smarthome.bean.GatewaySettingBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.ElasticScrollView;
import com.calvemex.kuoer.smarthome.widget.NotificationDeviceListView;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each action that removes the gateway ends with finish(), and most also start another screen, so
 * this activity never outlives a successful unbind, reset or switch.
 */
public class GatewaySettingActivity extends Activity {
    private LinearLayout layout_navigation;
    private LinearLayout layout_back;
    private TextView txt_title;
    private ImageView iv_title;
    private Button unbindGateway;
    private Button resetGateway;
    //request code
    private static final int REQUEST_CODE = 100;

    /**
     * Message codes handled by the handler; INITIATIVE_CONNECT_WEB uses a separate value and only
     * triggers a poll of the gateway list.
     */
    private static final int PULL_DATA_SUCCESS = 1;
    private static final int UNBIND_SUCCESS = 2;
    private static final int UNBIND_FAILURE = 3;
    private static final int RESET_SUCCESS = 4;
    private static final int RESET_FAILURE = 5;
    private static final int REFRESH_DATA = 6;

    private static final int INITIATIVE_CONNECT_WEB = 106;


    /**
     * Values compared against the MsgBean value carried by the delete-gateway broadcast; any other
     * value matches neither case and is ignored.
     */
    private static final String DELETE_GATEWAY_SUCCESS = "1";
    private static final String DELETE_GATEWAY_FAILURE = "0";

    private LayoutInflater inflater;
    private View header;
    private ElasticScrollView elasticScrollView;

    private WaitingDialog waitingDialog;

    //gatewayinfo
    private TextView gatewayName;
    private TextView gatewayVersion;
    private TextView gatewayID;
    private TextView gatewayManager;
    private TextView gatewayActivationTime;

    /**
     * Set to 1 by the handler once an unbind outcome is known; the waiting thread checks it every
     * second, resets it to 0 and exits.
     */
    private int DEADLINE_STOP = 0;

    private LinearLayout ll_change_wifi;
    private LinearLayout ll_gateway_security_password;
    private LinearLayout ll_gatewayName;
    private RelativeLayout rlRename;
    private SharedPreferences sp;
    private GatewaySettingReceiver gatewaySettingReceiver;
    /**
     * Set by the receiver when the device reports the unbind result; nothing in this class sets it
     * back, so once true, later polling triggers are skipped for the life of the activity.
     */
    private boolean isUnBindReceive = false;
    private View view_divide;
    private TextView tv_gateway_status;
    private TextView tv_gatewayName;
    private Dialog dialog;

    //判断网关是否解绑--判断删除的是否是当前的网关
    private int flag = 1;
    /**
     * Created while the activity is constructed on the main thread, so it runs there; worker
     * threads and callbacks post here to touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_DATA_SUCCESS:
                    waitingDialog.cancel();
                    GatewaySettingBean bean = (GatewaySettingBean) msg.obj;
                    gatewayName.setText(bean.getNickname());
                    gatewayVersion.setText(bean.getSoftversion());
                    gatewayID.setText(bean.getGatewayid());
                    gatewayManager.setText(bean.getManager());
                    gatewayActivationTime.setText(bean.getActivationtime());
                    // Any status other than 1, including the 0 that optInt returns when the field
                    // is missing, is shown as offline.
                    if (bean.getOnlinestatus() == 1) {
                        tv_gateway_status.setText("在线");
                    } else {
                        tv_gateway_status.setText("离线");
                    }
                    break;
                case UNBIND_SUCCESS:
                    waitingDialog.cancel();
                    // Tells the waiting thread to stop at its next one-second check, so no further
                    // gateway-list polls are sent.
                    DEADLINE_STOP = 1;
                    //将数据库数据清空
                    try {
                        DBManager.getDBManager().cleanTable(new CtrlSQLiteHelp(GatewaySettingActivity.this));
                        //清空everyoo和defaultGateway的内容
                        SharedPreferences sp = GatewaySettingActivity.this.getSharedPreferences("calvemex", MODE_PRIVATE);
                        sp.edit().clear().apply();

                        SharedPreferences sp1 = getSharedPreferences("defaultGateway", MODE_PRIVATE);
                        sp1.edit().clear().apply();

                        MyPjsipService.account.delBuddy(MyPjsipService.buddy);

                        CustomApplication customApplication= (CustomApplication) getApplication();
                        customApplication.setGatewayBean(null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reads the stored id with "1" as the default and clears the file only when it
                    // matches the current gateway, which still clears it if the block above
                    // stopped before doing so.
                    SharedPreferences sharedPreferences = getSharedPreferences("defaultGateway", MODE_PRIVATE);
                    String gatewayId = sharedPreferences.getString("gatewayId", "1");
                    if (gatewayId.equals(Constants.GATEWAY_ID)) {
                        sharedPreferences.edit().clear().apply();
                    }
                    setResult(RESULT_OK);
                    Toast.makeText(GatewaySettingActivity.this, R.string.gateway_unbind_success, Toast.LENGTH_SHORT).show();

                    Intent intent;
                    // Example: GATEWAYLISTSIZE 2 means another gateway remains, so the finder
                    // opens; 1 or 0 leads to the empty-gateway screen.
                    if (Constants.GATEWAYLISTSIZE > 1) {
                        intent = new Intent(GatewaySettingActivity.this, GatewayFinderActivity.class);
                    } else {
                        intent = new Intent(GatewaySettingActivity.this, EmptyGatewayActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    break;
                case UNBIND_FAILURE:
                    waitingDialog.cancel();
                    DEADLINE_STOP = 1;
                    Toast.makeText(GatewaySettingActivity.this, R.string.gateway_unbind_failure, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Reset removes the binding, so the user is sent to the finder to pick or add a
                // gateway and this screen closes.
                case RESET_SUCCESS:
                    Toast.makeText(GatewaySettingActivity.this, "重置成功！", Toast.LENGTH_SHORT).show();
                    Intent intent_reset = new Intent(GatewaySettingActivity.this, GatewayFinderActivity.class);
                    startActivity(intent_reset);
                    finish();
                    break;
                // Stays on this screen so the user can press reset again.
                case RESET_FAILURE:
                    waitingDialog.cancel();
                    Toast.makeText(GatewaySettingActivity.this, "重置失败，请重试！", Toast.LENGTH_SHORT).show();
                    break;
                // Posted by the pull-to-refresh worker after its delay; onRefreshComplete runs at
                // once and does not wait for the request to return.
                case REFRESH_DATA:
                    pullGatewayData();
                    elasticScrollView.onRefreshComplete();
                    break;
                // Poll only while no broadcast result has arrived, so a late poll cannot override
                // the device's own answer.
                case INITIATIVE_CONNECT_WEB:
                    if (!isUnBindReceive) {
                        initiativePullData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Waits up to about 31 seconds: 31 iterations that each sleep one second before checking. With
     * the sleep first, i reaches 10, 20 and 30 after roughly 11, 21 and 31 seconds, and each of
     * those posts a poll.
     */
    private Runnable deadlineRunnable = new Runnable() {
        @Override
        public void run() {
            //最多等待30s,每10s主动查询一次
            for (int i = 0; i <= 30; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Resets the flag so the next waiting thread starts from a cleared state.
                if (DEADLINE_STOP == 1) {
                    DEADLINE_STOP = 0;
                    return;
                }
                Log.e("will", "i:" + i);
                if (i == 10 || i == 20 || i == 30) {
                    Log.e("will", "initiative connect web");
                    handler.sendEmptyMessage(INITIATIVE_CONNECT_WEB);
                }
            }

        }
    };

    /**
     * Not started here; the unbind dialog starts it. A Thread can run only once, which is why the
     * dialog replaces it with a new one.
     */
    private Thread thread = new Thread(deadlineRunnable);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before pullGatewayData because it assigns the waitingDialog that
        // pullGatewayData shows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_setting);
        sp = getSharedPreferences("defaultGateway", MODE_PRIVATE);
        initDialog();
        setNavigation();
        initView();
        pullGatewayData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 动态注册解绑网关消息广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.DELETE_GATEWAY");
        registerReceiver(gatewaySettingReceiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the receiver object itself is created once in
        // initView.
        unregisterReceiver(gatewaySettingReceiver);

    }

    /**
     * 主动判断当前网关是否解绑
     */
    private void initiativePullData() {
        // Fallback unbind check. It fetches the user's gateway list and acts only on code 200 with
        // result 2003. An empty list means success; otherwise the current id is looked up.
        // Example: list [A] with current gateway B leaves flag at 1 and posts UNBIND_SUCCESS; list
        // [B] sets flag to 0 and posts UNBIND_FAILURE.
        String URL =
                Constants.HOST + Constants.GATEWAY_LIST;  //获取网关列表
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer("");
        // Sends the parameters as a JSON body rather than form fields.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        client.setTimeout(10);
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    //{"code":200,"result":2003,"info":[]}
                    if (code == 200) {
                        switch (result) {
                            case 2003:
                                // getJSONArray throws when "info" is missing or not an array; the
                                // catch below then drops the response without posting anything.
                                JSONArray jsonArray = object.getJSONArray("info");
                                if (jsonArray.length() == 0) {
                                    Log.e("will", "UNBIND_SUCCESS");
                                    handler.sendEmptyMessage(UNBIND_SUCCESS);
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject childObject = jsonArray.getJSONObject(i);
                                        Log.e("will", "GATEWAY_ID" + Constants.GATEWAY_ID);
                                        Log.e("will", "gatewayid" + childObject.optString("gatewayid"));
                                        if (Constants.GATEWAY_ID.equals(childObject.optString("gatewayid"))) {
                                            flag = 0;
                                        }
                                    }

                                    if (flag == 1) {
                                        handler.sendEmptyMessage(UNBIND_SUCCESS);
                                    } else {
                                        handler.sendEmptyMessage(UNBIND_FAILURE);
                                    }
                                }
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request posts nothing; the waiting thread's next ten-second trigger polls
            // again.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Header bar: the back area closes the screen without setting a result.
     */
    private void setNavigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));

        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_title = (TextView) findViewById(R.id.tv_activity_title);
        txt_title.setText(R.string.gateway_setting_gateway_detail);
        iv_title = (ImageView) findViewById(R.id.header_settings);
    }

    /**
     * Builds the scrollable content. The info header and a device list view go into the elastic
     * scroll view, and click actions are wired according to the stored role.
     */
    private void initView() {
        waitingDialog = WaitingDialog.getInstance(this);
        inflater = LayoutInflater.from(getBaseContext());
        header = inflater.inflate(R.layout.gateway_setting_info, null);
        rlRename = (RelativeLayout) header.findViewById(R.id.rl_rename_gatewaySetting);
        rlRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GatewaySettingActivity.this, GatewayRenameActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        gatewayName = (TextView) header.findViewById(R.id.txt_gatewaysetting_name);
        gatewayVersion = (TextView) header.findViewById(R.id.txt_gatewaysetting_version);
        gatewayID = (TextView) header.findViewById(R.id.txt_gatewaysetting_code);
        gatewayManager = (TextView) header.findViewById(R.id.txt_gatewaysetting_admin);
        gatewayActivationTime = (TextView) header.findViewById(R.id.txt_gatewaysetting_initialtime);
        tv_gatewayName = (TextView) header.findViewById(R.id.tv_gatewayName);
        tv_gatewayName.setText("切换网关");
        tv_gateway_status = (TextView) header.findViewById(R.id.txt_gatewaysetting_status);

        //elastic下拉刷新
        elasticScrollView = (ElasticScrollView) findViewById(R.id.gatewaySetting_es);
        elasticScrollView.addChild(header);
        elasticScrollView.addChild(new NotificationDeviceListView(this));
        // Pull-to-refresh: a worker sleeps two seconds and then posts REFRESH_DATA, so the fetch
        // itself starts on the main thread.
        elasticScrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(REFRESH_DATA);
                    }
                });
                thread.start();
            }
        });
        ll_gatewayName = (LinearLayout) header.findViewById(R.id.ll_gatewayName);
        // Switching gateway does the same local cleanup as unbind but uses commit, which writes
        // before navigation continues. It does not clear the app's gateway bean. It then opens the
        // finder and returns RESULT_OK.
        ll_gatewayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    DBManager.getDBManager().cleanTable(new CtrlSQLiteHelp(GatewaySettingActivity.this));
                    //清空everyoo和defaultGateway的内容
                    SharedPreferences sp = GatewaySettingActivity.this.getSharedPreferences("calvemex", MODE_PRIVATE);
                    sp.edit().clear().commit();

                    SharedPreferences sp1 = getSharedPreferences("defaultGateway", MODE_PRIVATE);
                    sp1.edit().clear().commit();

                    MyPjsipService.account.delBuddy(MyPjsipService.buddy);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(GatewaySettingActivity.this, GatewayFinderActivity.class);
                startActivity(intent);

                setResult(RESULT_OK);
                finish();
            }
        });
        ll_change_wifi = (LinearLayout) header.findViewById(R.id.ll_gateway_change_wifi);
        ll_change_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GatewaySettingActivity.this, CheckWanActivity.class);
                startActivity(intent);
            }
        });

        unbindGateway = (Button) findViewById(R.id.btn_gateway_setting_delete);
        ll_gateway_security_password = (LinearLayout) header.findViewById(R.id.ll_gateway_security_password);

        view_divide = (View) header.findViewById(R.id.view_divide);

        // Role defaults to 2 when unset; only role 1 gets unbind and the security-password screen.
        // Other roles have both controls and the divider hidden.
        SharedPreferences sharedPreferences = getSharedPreferences("role", Context.MODE_PRIVATE);
        int role = sharedPreferences.getInt("role", 2);
        if (role == 1) {
            unbindGateway.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //解绑的时候，显示提示窗
                    showUnbindGatewayDialog();
                }
            });
            ll_gateway_security_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GatewaySettingActivity.this, SecuritySettingActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            unbindGateway.setVisibility(View.GONE);
            ll_gateway_security_password.setVisibility(View.GONE);
            view_divide.setVisibility(View.GONE);
        }

        // Reset is wired for every role, unlike unbind.
        resetGateway = (Button) findViewById(R.id.btn_gateway_setting_reset);
        resetGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置绑定
                ResetBind();
            }
        });
        // Must exist before onStart registers it; onCreate calls initView, and the lifecycle runs
        // onCreate before onStart.
        gatewaySettingReceiver = new GatewaySettingReceiver();
    }

    /**
     * Confirmation dialog for unbinding. "Yes" shows the waiting dialog and sends a delete-gateway
     * JSON message, stamped with the current time, over SIP. It then starts the waiting thread;
     * the outcome comes later through the receiver or polling.
     */
    private void showUnbindGatewayDialog() {
        //解绑网关
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.tips);
        alertDialog.setMessage(R.string.unbind_gateway_or_not);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        waitingDialog.show();
                        //使用json发送
                        JSONObject object = JsonUtils.getInstance(GatewaySettingActivity.this).deleteGatewayJson(Utils.getCurrentTime());
                        SipUtil.getSipUtilInstance().sendTextMessage(object);
                        // A thread runs once: an unbind after the last wait ended waits on a new one.
                        if (!thread.isAlive()) {
                            thread = new Thread(deadlineRunnable);
                            thread.start();
                        }
                    }
                });
        alertDialog.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        alertDialog.create().show();
    }

    /**
     * Builds a loading dialog whose image plays the loading animation and stores it in the dialog
     * field.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initDialog() {
        dialog = new Dialog(this, R.style.loadingDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wait, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_waiting_anim);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        imageView.setAnimation(animation);
        dialog.setContentView(view);
    }

    /**
     * Fetches the gateway's base info and shows the waiting dialog until the result is handled.
     * Only code 200 with result 2003 is parsed into a GatewaySettingBean and posted as
     * PULL_DATA_SUCCESS; a network failure cancels the dialog directly in the callback.
     */
    private void pullGatewayData() {
        waitingDialog.show();
        String URL = Constants.HOST + Constants.API_APP_GATEWAY_BASE_INFO;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);

        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("will", "GatewaySettingActivity object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    if (code == 200) {
                        switch (result) {
                            case 2003:
                                //解析数据
                                GatewaySettingBean bean = new GatewaySettingBean();
                                JSONObject info = object.optJSONObject("info");

                                String nickname = info.optString("nickname");
                                bean.setNickname(nickname);
                                String commonaddress = info.optString("commonaddress");
                                bean.setCommonaddress(commonaddress);
                                String firmwareversion = info.optString("firmwareversion");
                                bean.setFirmwareversion(firmwareversion);
                                String gatewayid = info.optString("gatewayid");
                                bean.setGatewayid(gatewayid);
                                String manager = info.optString("manager");
                                bean.setManager(manager);
                                String activationtime = info.optString("activationtime");
                                bean.setActivationtime(activationtime);
                                int onlinestatus = info.optInt("onlinestatus");
                                bean.setOnlinestatus(onlinestatus);
                                String softversion = info.optString("softversion");
                                bean.setSoftversion(softversion);

                                // Message.obtain takes a message from the shared pool instead of
                                // allocating one.
                                Message msg = Message.obtain();
                                msg.obj = bean;
                                msg.what = PULL_DATA_SUCCESS;
                                handler.sendMessage(msg);

                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                waitingDialog.cancel();
            }
        });
    }



    /**
     * Asks the server to remove the user's binding to the current gateway. Only the result field
     * is checked: 2003 means success, and any other value, including the 0 that optInt returns
     * when it is missing, means failure. The code field is not read.
     */
    private void ResetBind() {
        waitingDialog.show();
        String URL = Constants.HOST + Constants.API_APP_REMOVE_GATEWAY_BIND;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        Log.e("will", "ResetBind params:" + params.toString());

        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int result = jsonObject.optInt("result");
                    Log.e("will", "ResetBind jsonObject" + jsonObject);
                    if (result == 2003) {
                        handler.sendEmptyMessage(RESET_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(RESET_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The callback runs on the thread that made the request, here the main thread, so
                // the dialog and toast are handled directly instead of through the handler.
                waitingDialog.cancel();
                Toast.makeText(GatewaySettingActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The rename screen returns RESULT_OK after a change, and the info is fetched again to show
     * the new name; cancelling leaves the view as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            pullGatewayData();
        }
    }

    /**
     * Receives the device's unbind result. The MsgBean value "1" means success and "0" failure.
     * isUnBindReceive is set before posting, so later polling triggers are skipped.
     */
    class GatewaySettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            String unbind_result = msgBean.getValue();
            switch (unbind_result) {
                case DELETE_GATEWAY_SUCCESS:
                    isUnBindReceive = true;
                    handler.sendEmptyMessage(UNBIND_SUCCESS);
                    break;
                case DELETE_GATEWAY_FAILURE:
                    isUnBindReceive = true;
                    handler.sendEmptyMessage(UNBIND_FAILURE);
                    break;
            }
        }
    }


}
