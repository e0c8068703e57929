/*
 * Shows the user's linkages for the current gateway and lets the user create, edit, delete, start
 * and stop them. The list is loaded by an HTTP POST in pullData. Changes go out as JSON text
 * messages through SipUtil. Their results come back as broadcasts, which LinkageListReceiver hands
 * to the handler on the main thread. The handler then shows a toast and either reloads the list or
 * updates the matching rows. totalList is the one list that the adapter, the click listeners and
 * the handler all read and change, so positions from the list view index straight into it.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.LinkageListAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.LinkageBean;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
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

public class LinkageListActivity extends Activity implements LinkageListAdapter.LinkageListAdapterListener {

    /**
     * Backing store shared by reference with the adapter, so any change here only shows after
     * adapter.notifyDataSetChanged().
     */
    private ArrayList<LinkageBean> totalList = new ArrayList<LinkageBean>();
    private LinkageListReceiver receiver;
    private WaitingDialog waitingDialog;
    private RelativeLayout llNavigation;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView imageViewMenu;
    private ListView listView;
    private LinkageListAdapter adapter;
    /**
     * Scratch object reused while parsing the HTTP response; each parsed row gets a new instance,
     * so earlier entries are not overwritten.
     */
    private LinkageBean linkageBean;
    /**
     * Value of Message.what used when the receiver forwards a MsgBean to the handler; other what
     * values are ignored.
     */
    private static final int HANDLE_MSG = 106;


    /**
     * Also used as the literal 1 in the item click listener, so returns from the edit screen and
     * the add screen reach the same branch in onActivityResult.
     */
    private static final int REQUEST_CODE_LINKAGE_CREATE = 1;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Any message closes the waiting dialog first, including ones that are later ignored,
            // so a pending spinner never outlives a reply.
            if (waitingDialog != null) {
                waitingDialog.cancel();
            }

            switch (msg.what) {
                case HANDLE_MSG:
                    MsgBean msgBean = (MsgBean) msg.obj;

                    if (msgBean != null) {
                        // Only type 3 messages carry linkage results; others return here after the
                        // dialog has been closed.
                        if (msgBean.getType() != 3) {
                            return;
                        }

                        if (waitingDialog != null) {
                            waitingDialog.dismiss();
                        }

                        // Codes 1, 3 and 5 (create, modify, delete succeeded) clear the list and
                        // reload it from the server. Codes 7 to 10 (run or stop, success or
                        // failure) only update rows in place. The even codes and 11 just show a
                        // failure toast.
                        switch (msgBean.getValue()) {
                            case "1":
                                // The list must be cleared before pullData because pullData
                                // appends with addAll; without this every reload would duplicate
                                // all entries.
                                totalList.clear();
                                adapter.notifyDataSetChanged();
                                pullData();
                                Toast.makeText(LinkageListActivity.this, "创建联动成功", Toast.LENGTH_SHORT).show();
                                break;

                            case "2":
                                Toast.makeText(LinkageListActivity.this, "创建联动失败", Toast.LENGTH_SHORT).show();
                                break;

                            case "3":
                                totalList.clear();
                                adapter.notifyDataSetChanged();
                                pullData();
                                Toast.makeText(LinkageListActivity.this, "修改联动成功", Toast.LENGTH_SHORT).show();
                                break;

                            case "4":
                                Toast.makeText(LinkageListActivity.this, "修改联动失败", Toast.LENGTH_SHORT).show();
                                break;

                            case "5":
                                totalList.clear();
                                adapter.notifyDataSetChanged();
                                pullData();
                                Toast.makeText(LinkageListActivity.this, "删除联动成功", Toast.LENGTH_SHORT).show();
                                break;

                            case "6":
                                Toast.makeText(LinkageListActivity.this, "删除联动失败", Toast.LENGTH_SHORT).show();
                                break;

                            case "7":
                                // Finds each row whose linkage id equals the message's control id,
                                // writes the message value into its enable field and redraws the
                                // list; if no id matches, only the toast appears.
                                for (int i = 0; i < totalList.size(); i++) {
                                    if (totalList.get(i).getLinkageId().equals(msgBean.getCtrlId())) {
                                        totalList.get(i).setEnable(msgBean.getValue());
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                Toast.makeText(LinkageListActivity.this, "执行联动成功", Toast.LENGTH_SHORT).show();
                                break;

                            case "8":
                                Toast.makeText(LinkageListActivity.this, "执行联动失败", Toast.LENGTH_SHORT).show();
                                for (int i = 0; i < totalList.size(); i++) {
                                    if (totalList.get(i).getLinkageId().equals(msgBean.getCtrlId())) {
                                        totalList.get(i).setEnable(msgBean.getValue());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                break;

                            case "9":
                                for (int i = 0; i < totalList.size(); i++) {
                                    if (totalList.get(i).getLinkageId().equals(msgBean.getCtrlId())) {
                                        totalList.get(i).setEnable(msgBean.getValue());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                Toast.makeText(LinkageListActivity.this, "停止联动成功", Toast.LENGTH_SHORT).show();
                                break;

                            case "10":
                                Toast.makeText(LinkageListActivity.this, "停止联动失败", Toast.LENGTH_SHORT).show();
                                for (int i = 0; i < totalList.size(); i++) {
                                    if (totalList.get(i).getLinkageId().equals(msgBean.getCtrlId())) {
                                        totalList.get(i).setEnable(msgBean.getValue());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                break;

                            case "11":
                                Toast.makeText(LinkageListActivity.this, "重复设置联动条件失败", Toast.LENGTH_SHORT).show();
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_list);
        initNavigation();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarthome.intent.action.LINKAGE");
        // Registered here and removed in onStop, so broadcasts are only handled while the screen
        // is visible. The receiver is created in initView during onCreate, which runs before
        // onStart. Only senders holding Constants.BROADCAST_PERMISSION can deliver to it.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must pair with the registerReceiver call in onStart; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
        ivBack = (ImageView) findViewById(R.id.iv_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        imageViewMenu = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
        tvTitle.setText(R.string.linkage_list);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageViewMenu.setImageResource(R.drawable.add);
        // The add button opens the creation screen and waits for its result in onActivityResult.
        imageViewMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkageListActivity.this, LinkageAddActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LINKAGE_CREATE);
            }
        });
    }

    private void initView() {
        // The receiver and the waiting dialog are built here so that onStart and pullData can use
        // them.
        receiver = new LinkageListReceiver();
        waitingDialog = WaitingDialog.getInstance(LinkageListActivity.this);
        listView = (ListView) findViewById(R.id.lv_linkageList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens the edit screen with that linkage's name, id and triggered
                // value; the position indexes totalList directly because the adapter shows that
                // list in order.
                Intent intent = new Intent(LinkageListActivity.this, LinkageAddNewActivity.class);
                intent.putExtra(Constants.EXTRA_LINKAGE_NAME, totalList.get(position).getLinkageName());
                intent.putExtra(Constants.EXTRA_LINKAGE_ID, totalList.get(position).getLinkageId());
                intent.putExtra("triggered", totalList.get(position).getTriggered());
                startActivityForResult(intent, 1);

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(totalList.get(position).getLinkageId());
                // Returning true consumes the long press, so the ordinary item click does not fire
                // as well.
                return true;
            }
        });
    }

    private void initData() {
        // The adapter gets this activity as its listener, so toggles in a row call back into
        // callback below. It is attached before pullData so the refresh in the HTTP callback has
        // something to redraw.
        adapter = new LinkageListAdapter(this, totalList, this);
        listView.setAdapter(adapter);
        pullData();
    }

    private void showDeleteDialog(final String linkageId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(LinkageListActivity.this);
        builder.setTitle("提示");
        builder.setMessage("删除此联动");
        builder.setPositiveButton(R.string.register_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion goes over SIP rather than HTTP, and the spinner stays up until a delete
                // result (code 5 or 6) arrives as a broadcast and the handler closes it.
                JSONObject object = JsonUtils.getInstance(LinkageListActivity.this).deleteLinkageJson(linkageId);
                SipUtil.getSipUtilInstance().sendTextMessage(object);
                waitingDialog.show();
            }
        });

        builder.setNegativeButton(R.string.register_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from either the add or the edit screen only shows the spinner. The
        // list itself is reloaded later, when the create or modify result broadcast reaches the
        // handler.
        if (requestCode == REQUEST_CODE_LINKAGE_CREATE && resultCode == RESULT_OK) {
            waitingDialog.show();
        }
    }

    private void pullData() {
        // The dialog is closed in both onSuccess and onFailure, so every request path ends with it
        // hidden.
        waitingDialog.show();
        String url = Constants.HOST + Constants.APP_SEARCH_LINKAGE_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // Sends the parameters as a JSON body, not form fields. Passing null for the elapsed field
        // keeps the streamer from adding its timing field to that body.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject object;
                try {
                    object = new JSONObject(new String(bytes));
                    Log.e("will", "linkage list" + object.toString());
                    // Rows are only added when both the HTTP-level code is 200 and the result
                    // field is 2003. Any other reply leaves the list as it was, which is empty
                    // after a clear in the handler.
                    if (object.optInt("code") == 200 && object.optInt("result") == 2003) {
                        JSONArray array = object.optJSONArray("info");
                        ArrayList<LinkageBean> linkageList = new ArrayList<LinkageBean>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject objectTmp = array.optJSONObject(j);
                            linkageBean = new LinkageBean();
                            // optString returns an empty string for a missing key, so absent
                            // fields become "" rather than null.
                            linkageBean.setLinkageId(objectTmp.optString("linkageid"));
                            linkageBean.setLinkageName(objectTmp.optString("linkagename"));
                            linkageBean.setLength(objectTmp.optString("length"));
                            linkageBean.setBegin(objectTmp.optString("begin"));
                            linkageBean.setEnd(objectTmp.optString("end"));
                            linkageBean.setCreateTime(objectTmp.optString("createtime"));
                            linkageBean.setTriggered(objectTmp.optString("triggered"));
                            linkageBean.setEnable(objectTmp.optString("enable"));
                            linkageList.add(linkageBean);
                        }
                        // Rows are collected in a local list and appended in one call, so a
                        // JSONException partway through the loop adds none of them.
                        totalList.addAll(linkageList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every success path, including parse errors, so the view and the
                    // spinner always end in a consistent state.
                    adapter.notifyDataSetChanged();
                    waitingDialog.cancel();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure the list is not touched; if the handler had just cleared
                // it, it stays empty until the next reload.
                waitingDialog.cancel();
            }

        });
    }

    @Override
    public void callback(int position, ImageView imageView) {
        Log.e("will", "callback");
        if (!imageView.isSelected()) {
            Log.e("will", "startLinkageJson");
            JSONObject object = JsonUtils.getInstance(this).startLinkageJson(totalList.get(position).getLinkageId());
            SipUtil.getSipUtilInstance().sendTextMessage(object);
        } else {
            Log.e("will", "stopLinkageJson");
            JSONObject object = JsonUtils.getInstance(this).stopLinkageJson(totalList.get(position).getLinkageId());
            SipUtil.getSipUtilInstance().sendTextMessage(object);
        }
    }

    /**
     * Inner, non-static class so it can post to this activity's handler; it is registered with a
     * null scheduler, so onReceive already runs on the main thread and the handler only queues the
     * work.
     */
    class LinkageListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must put a serializable MsgBean under Constants.EXTRA_MSG; the bean is
            // logged before it is forwarded.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            Log.e("will", "linage list onReceive" + msgBean.toString());

            Message msg = Message.obtain();
            msg.what = HANDLE_MSG;
            msg.obj = msgBean;
            handler.sendMessage(msg);
        }

    }
}
