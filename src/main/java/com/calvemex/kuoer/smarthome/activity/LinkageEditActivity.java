/*
 * Edits an existing linkage. It fetches the linkage's stored execute actions and trigger
 * conditions from the server and shows one row per entry in two step panels. The user can revise
 * each step in a child screen, and tapping the menu text sends the edited linkage as a JSON text
 * message over SIP. onCreate must read the id and triggered extras in initNavigation before
 * initData starts the POST that uses them, and initView must bind both panels before the response
 * callback fills them. Four lists are shared state: positionList and triggerList hold the beans
 * sent on completion, while deviceList_new and deviceList hold the matching display beans.
 * Child-screen results are merged into these lists, de-duplicated by device id, filtered and
 * redrawn.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.PositionBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives entirely in the fields below. The network callback and onActivityResult both
 * mutate the same lists, and the completion handler reads them.
 */
public class LinkageEditActivity extends Activity {

    private RelativeLayout rlNavigation;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvMenu;

    private LinearLayout llStep1;
    private LinearLayout llStep2;

    private LinearLayout llStep1Show;
    private LinearLayout llStep2Show;

    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a
     * returning condition screen from a returning execute screen.
     */
    private static final int REQUEST_LINKAGE_CONDITION = 1;
    private static final int REQUEST_LINKAGE_EXECUTE = 2;

    /**
     * Read from the launching intent in initNavigation. It is sent both in the info request and in
     * the edit JSON.
     */
    private String linkageId;
    private String linkageName;
    /**
     * Raw "triggered" extra from the intent. It is passed through unchanged as a field of the info
     * request.
     */
    private String triggered;

    /**
     * Execute entries, filled from the response's "linkagelist" and later merged with
     * execute-screen results. The first and last entries' ctrlIds and the list size are fed to
     * editLinkageJson.
     */
    private ArrayList<PositionBean> positionList;

    /**
     * Trigger entries, filled from the response's "triggeredlist" and merged with condition-screen
     * results. An empty list blocks completion.
     */
    private ArrayList<PositionBean> triggerList;

    /**
     * Holds the most recently parsed entry from "triggeredlist", the same object last added to
     * triggerList.
     */
    private PositionBean linkageExecuteBean;
    /**
     * Holds the most recently parsed entry from "linkagelist", the same object last added to
     * positionList.
     */
    private PositionBean linkageSetConditionBean;

    /**
     * Display beans for the condition panel, built in parallel with triggerList. They carry the
     * human-readable state text.
     */
    private ArrayList<DeviceBean> deviceList;
    /**
     * Display beans for the execute panel, built in parallel with positionList. They are handed to
     * the execute screen as its starting list.
     */
    private ArrayList<DeviceBean> deviceList_new;

    /**
     * Local database helper. It is used to look up each entry's ctrlId and recover its action id
     * and device id.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_create);
        // Created before initData because the response callback passes it to DBManager for every
        // parsed entry.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        // Must run before initData. It is where linkageId and triggered are read from the intent,
        // and pullDataInfo puts both into the request.
        initNavigation();

        initData();
        // The info request is asynchronous, so its callback runs after this. By then llStep1Show
        // and llStep2Show, which initExecute and initCondition add rows to, are already bound.
        initView();

        Intent intent = getIntent();
        linkageName = intent.getStringExtra(Constants.EXTRA_LINKAGE_NAME);

    }

    private void initNavigation() {
        // The bar, back arrow, title and menu ids all belong to the shared "menuText" navigation
        // layout.
        rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        rlNavigation.setBackgroundColor(getResources().getColor(R.color.trans_black));

        ivBack = (ImageView) findViewById(R.id.iv_back_menuText);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without calling setResult, so the caller receives the
                // default canceled result and nothing is sent.
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.linkage_edit);
        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        Intent intent = getIntent();
        linkageId = intent.getStringExtra(Constants.EXTRA_LINKAGE_ID);
        linkageName = intent.getStringExtra(Constants.EXTRA_LINKAGE_NAME);
        // The key is a literal string rather than a Constants entry. It must match what the
        // launching screen puts into the intent.
        triggered = intent.getStringExtra("triggered");
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completion needs a non-empty name, at least one execute entry and at least one
                // trigger. Otherwise a toast is shown and nothing is sent. When the info request
                // failed, both lists stay empty, so this branch is taken.
                if (linkageName.equals("") || positionList.size() == 0 || triggerList.size() == 0) {
                    Toast.makeText(LinkageEditActivity.this, "请重置联动信息", Toast.LENGTH_SHORT).show();
                } else {
                    // Arguments are the id, the name, the execute list, the first entry's ctrlId,
                    // the entry count as a string and the last entry's ctrlId, followed by the
                    // triggers. For example, three execute entries give "3", with ctrlIds taken
                    // from indices 0 and 2.
                    JSONObject object = JsonUtils.getInstance(LinkageEditActivity.this).editLinkageJson(linkageId, linkageName, positionList, positionList.get(0).getCtrlId(), positionList.size() + "", positionList.get(positionList.size() - 1).getCtrlId(), triggerList);
                    Log.e("kai", "positionList_LinkageEditActivity" + String.valueOf(positionList));
                    Log.e("kai", "triggerList_LinkageEditActivity" + String.valueOf(triggerList));
                    // The edit goes out as a SIP text message. The screen then reports RESULT_OK
                    // and closes at once, without waiting for any reply.
                    SipUtil.getSipUtilInstance().sendTextMessage(object);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void initView() {
        llStep1 = (LinearLayout) findViewById(R.id.ll_step1_linkage);
        llStep1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the condition editor with the current display beans and trigger beans. The
                // "edit" value under "long_delete" tells that screen it is editing rather than
                // creating.
                Intent intent = new Intent(LinkageEditActivity.this, LinkageSetConditionActivity.class);
                intent.putExtra("deviceList_condition", deviceList);
                intent.putExtra("triggerList_condition", triggerList);
                intent.putExtra("long_delete", "edit");
                startActivityForResult(intent, REQUEST_LINKAGE_CONDITION);
            }
        });
        llStep2 = (LinearLayout) findViewById(R.id.ll_step2_linkage);
        llStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the execute editor with deviceList_new and positionList. The result comes
                // back through onActivityResult under REQUEST_LINKAGE_EXECUTE.
                Intent intent = new Intent(LinkageEditActivity.this, LinkageExecuteActivity.class);
                intent.putExtra("deviceList_execute", deviceList_new);
                intent.putExtra("positionList_execute", positionList);
                intent.putExtra("long_delete", "edit");
                startActivityForResult(intent, REQUEST_LINKAGE_EXECUTE);
            }
        });
        // The two containers that receive one inflated row per entry. They are filled by
        // initCondition, initExecute and onActivityResult.
        llStep1Show = (LinearLayout) findViewById(R.id.ll_step1Show_linkage);
        llStep2Show = (LinearLayout) findViewById(R.id.ll_step2Show_linkage);
    }

    private void initData() {
        // All four lists are created empty before the request starts, so the callback and the
        // click handlers never see null lists.
        positionList = new ArrayList<>();

        triggerList = new ArrayList<>();

        deviceList = new ArrayList<>();
        deviceList_new = new ArrayList<>();

        // Starts the asynchronous fetch. The lists fill only when the response arrives with the
        // expected codes.
        pullDataInfo();
    }

    private void initExecute() {
        // Appends one row per execute display bean, labelled "name-state". The rows are appended,
        // not replaced, and this runs once, right after the response has been parsed.
        for (int i = 0; i < deviceList_new.size(); i++) {
            View viewExecute = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
            TextView tvExecute = (TextView) viewExecute.findViewById(R.id.tv_name_itemLinkageCreate);
            // A bean whose type matched no branch of the state switch keeps an empty state. It
            // gets a fixed suffix instead of a bare trailing dash.
            if (!deviceList_new.get(i).getDeviceState().equals("")) {
                tvExecute.setText(deviceList_new.get(i).getName() + "-" + deviceList_new.get(i).getDeviceState());
            } else {
                tvExecute.setText(deviceList_new.get(i).getName() + "-已设置");
            }
            llStep2Show.addView(viewExecute);
        }
    }

    private void initCondition() {
        // Mirrors initExecute for the condition panel, reading deviceList and appending to
        // llStep1Show.
        for (int i = 0; i < deviceList.size(); i++) {
            View viewCondition = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
            TextView tvCondition = (TextView) viewCondition.findViewById(R.id.tv_name_itemLinkageCreate);
            // Condition types such as 10 to 12 set a state only for "[1,1]". Other values fall
            // through to this fixed-suffix label.
            if (!deviceList.get(i).getDeviceState().equals("")) {
                tvCondition.setText(deviceList.get(i).getName() + "-" + deviceList.get(i).getDeviceState());
            } else {
                tvCondition.setText(deviceList.get(i).getName() + "-已设置");
            }
            llStep1Show.addView(viewCondition);
        }
    }

    private void pullDataInfo() {
        // Posts a JSON body to the linkage-info endpoint, identifying the user, gateway, linkage
        // and triggered flag. The response rebuilds all four lists.
        String url = Constants.HOST + Constants.APP_SEARCH_LINKAGE_INFO;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // Setting the elapsed field to null keeps the library from adding its timing field. The
        // streamed JSON body then carries only the five fields put below.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("linkageid", linkageId);
        params.put("triggered", triggered);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform default charset before being parsed as
                    // a JSON object.
                    String s = new String(responseBody);
                    JSONObject object = new JSONObject(s);
                    Log.e("kai", "LinkageEditActivity object" + object.toString());
                    int code = object.optInt("code");
                    // Lists are filled only when code is 200 and result is 2003. Any other
                    // combination leaves every list empty and both panels blank.
                    if (code == 200) {
                        int result = object.optInt("result");
                        JSONObject info = object.optJSONObject("info");
                        if (result == 2003) {
                            // Each "linkagelist" element yields two objects: a PositionBean for
                            // sending and a DeviceBean for display. They are added to positionList
                            // and deviceList_new at the same index.
                            JSONArray executelist = info.optJSONArray("linkagelist");
                            for (int i = 0; i < executelist.length(); i++) {
                                JSONObject objectExecute = executelist.optJSONObject(i);
                                linkageSetConditionBean = new PositionBean();
                                DeviceBean deviceBeanExecute = new DeviceBean();
                                linkageSetConditionBean.setDeviceType(objectExecute.optInt("devicetype"));
                                linkageSetConditionBean.setDeviceId(objectExecute.optString("deviceid"));
                                linkageSetConditionBean.setCtrlId(objectExecute.optString("ctrlid"));
                                linkageSetConditionBean.setValue(objectExecute.optString("value"));
                                linkageSetConditionBean.setEnable(objectExecute.optString("enable"));
                                linkageSetConditionBean.setNickname(objectExecute.optString("nickname"));
                                linkageSetConditionBean.setPosition(objectExecute.optString("position"));
                                positionList.add(linkageSetConditionBean);

                                // Looks up the local control row whose id column equals the
                                // ctrlId. When no row exists, the display bean keeps no action id
                                // or device id, although name, location, type and value are still
                                // filled.
                                CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", linkageSetConditionBean.getCtrlId());
                                if (null != ctrlBean) {
                                    deviceBeanExecute.setActionId(ctrlBean.getAction_id());
                                    deviceBeanExecute.setDeviceId(ctrlBean.getDevice_id());
                                }
                                // The display bean takes its name from "nickname" and its location
                                // from "position", the same fields copied into the PositionBean
                                // above.
                                deviceBeanExecute.setName(objectExecute.optString("nickname"));
                                deviceBeanExecute.setLocation(objectExecute.optString("position"));
                                deviceBeanExecute.setDeviceType(objectExecute.optInt("devicetype"));
                                deviceBeanExecute.setValue(objectExecute.optString("value"));
                                // Readable state text from the device type, value and action id
                                switch (deviceBeanExecute.getDeviceType()) {
                                    // For type 1 the value "1" gives one label, and any other
                                    // value, including empty, gives the other.
                                    case 1:
                                        if (deviceBeanExecute.getValue().equals("1")) {
                                            deviceBeanExecute.setDeviceState("打开");
                                        } else {
                                            deviceBeanExecute.setDeviceState("关闭");
                                        }
                                        break;
                                    // Types 2, 5, 6 and 7 show the raw value with a percent sign,
                                    // so a value of "40" displays as "40%".
                                    case 2:
                                        deviceBeanExecute.setDeviceState(deviceBeanExecute.getValue() + "%");
                                        break;
                                    case 5:
                                        deviceBeanExecute.setDeviceState(deviceBeanExecute.getValue() + "%");
                                        break;
                                    case 6:
                                        deviceBeanExecute.setDeviceState(deviceBeanExecute.getValue() + "%");
                                        break;
                                    case 7:
                                        deviceBeanExecute.setDeviceState(deviceBeanExecute.getValue() + "%");
                                        break;
                                    case 14:
                                        if (deviceBeanExecute.getValue().equals("1")) {
                                            deviceBeanExecute.setDeviceState("打开");
                                        } else {
                                            deviceBeanExecute.setDeviceState("关闭");
                                        }
                                        break;
                                    // Type 15 needs both the value and the action id from the
                                    // local database to pick a label. A pair that matches none of
                                    // the four combinations leaves the state empty, and
                                    // initExecute then uses the fixed suffix.
                                    case 15:
                                        if (deviceBeanExecute.getValue().equals("1") && deviceBeanExecute.getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("一路打开");
                                        } else if (deviceBeanExecute.getValue().equals("0") && deviceBeanExecute.getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("一路关闭");
                                        } else if (deviceBeanExecute.getValue().equals("1") && deviceBeanExecute.getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("二路打开");
                                        } else if (deviceBeanExecute.getValue().equals("0") && deviceBeanExecute.getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("二路关闭");
                                        }
                                        break;
                                    // Type 16 follows the same value-and-action-id pairing as type
                                    // 15, over three action ids instead of two.
                                    case 16:
                                        if (deviceBeanExecute.getValue().equals("1") && deviceBeanExecute.getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("一路打开");
                                        } else if (deviceBeanExecute.getValue().equals("0") && deviceBeanExecute.getActionId().equals("026b01d5-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("一路关闭");
                                        } else if (deviceBeanExecute.getValue().equals("1") && deviceBeanExecute.getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("二路打开");
                                        } else if (deviceBeanExecute.getValue().equals("0") && deviceBeanExecute.getActionId().equals("3d524b6c-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("二路关闭");
                                        } else if (deviceBeanExecute.getValue().equals("1") && deviceBeanExecute.getActionId().equals("59c6fb42-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("三路打开");
                                        } else if (deviceBeanExecute.getValue().equals("0") && deviceBeanExecute.getActionId().equals("59c6fb42-2b81-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("三路关闭");
                                        }
                                        break;
                                    // Values "1" and "0" get their own labels, and every other
                                    // value gets the third label.
                                    case 19:
                                        if (deviceBeanExecute.getValue().equals("1")) {
                                            deviceBeanExecute.setDeviceState("右转");
                                        } else if (deviceBeanExecute.getValue().equals("0")) {
                                            deviceBeanExecute.setDeviceState("左转");
                                        } else {
                                            deviceBeanExecute.setDeviceState("暂停");
                                        }
                                        break;
                                    // Four outcomes: "255", "0", "1", and a fallback for any other
                                    // value.
                                    case 21:
                                        if (deviceBeanExecute.getValue().equals("255")) {
                                            deviceBeanExecute.setDeviceState("开机");
                                        } else if (deviceBeanExecute.getValue().equals("0")) {
                                            deviceBeanExecute.setDeviceState("关机");
                                        } else if (deviceBeanExecute.getValue().equals("1")) {
                                            deviceBeanExecute.setDeviceState("播放");
                                        } else {
                                            deviceBeanExecute.setDeviceState("暂停");
                                        }
                                        break;
                                    // Branch order matters here. "1", "2" and "0" are read by
                                    // action id, but "3" and "4" match whatever the action id is.
                                    // Any other value is shown as a temperature, so "26" displays
                                    // as "26℃".
                                    case 24:
                                        if (deviceBeanExecute.getValue().equals("1") && deviceBeanExecute.getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("加热");
                                        } else if (deviceBeanExecute.getValue().equals("2") && deviceBeanExecute.getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("制冷");
                                        } else if (deviceBeanExecute.getValue().equals("1") && deviceBeanExecute.getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("中速");
                                        } else if (deviceBeanExecute.getValue().equals("2") && deviceBeanExecute.getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("高速");
                                        } else if (deviceBeanExecute.getValue().equals("3")) {
                                            deviceBeanExecute.setDeviceState("自动");
                                        } else if (deviceBeanExecute.getValue().equals("4")) {
                                            deviceBeanExecute.setDeviceState("风扇");
                                        } else if (deviceBeanExecute.getValue().equals("0") && deviceBeanExecute.getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("低速");
                                        } else if (deviceBeanExecute.getValue().equals("0") && deviceBeanExecute.getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("关机");
                                        } else {
                                            deviceBeanExecute.setDeviceState(deviceBeanExecute.getValue() + "℃");
                                        }
                                        break;
                                    // Only "1" and "3" have labels. Every other value, including
                                    // "0", is shown as a temperature.
                                    case 25:
                                        if (deviceBeanExecute.getValue().equals("1")) {
                                            deviceBeanExecute.setDeviceState("加热");
                                        } else if (deviceBeanExecute.getValue().equals("3")) {
                                            deviceBeanExecute.setDeviceState("自动");
                                        } else {
                                            deviceBeanExecute.setDeviceState(deviceBeanExecute.getValue() + "℃");
                                        }
                                        break;
                                    // "6" is split by action id, while the other listed values
                                    // match regardless of it. Unlisted values are shown with the
                                    // temperature unit.
                                    case 27:
                                        if (deviceBeanExecute.getValue().equals("1")) {
                                            deviceBeanExecute.setDeviceState("打开");
                                        } else if (deviceBeanExecute.getValue().equals("0")) {
                                            deviceBeanExecute.setDeviceState("关闭");
                                        } else if (deviceBeanExecute.getValue().equals("4")) {
                                            deviceBeanExecute.setDeviceState("静音");
                                        } else if (deviceBeanExecute.getValue().equals("5")) {
                                            deviceBeanExecute.setDeviceState("标准");
                                        } else if (deviceBeanExecute.getValue().equals("6") && deviceBeanExecute.getActionId().equals("26e4607b-0848-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("净化");
                                        } else if (deviceBeanExecute.getValue().equals("6") && deviceBeanExecute.getActionId().equals("20050d96-085e-11e6-920c-005056b543f6")) {
                                            deviceBeanExecute.setDeviceState("强力");
                                        } else if (deviceBeanExecute.getValue().equals("7")) {
                                            deviceBeanExecute.setDeviceState("新风");
                                        } else {
                                            deviceBeanExecute.setDeviceState(deviceBeanExecute.getValue() + "℃");
                                        }
                                        break;
                                    // Value "1" gives one label, and anything else gives the
                                    // other.
                                    case 31:
                                        if (deviceBeanExecute.getValue().equals("1")) {
                                            deviceBeanExecute.setDeviceState("报警");
                                        } else {
                                            deviceBeanExecute.setDeviceState("安全");
                                        }
                                        break;
                                    case 32:
                                        if (deviceBeanExecute.getValue().equals("1")) {
                                            deviceBeanExecute.setDeviceState("打开");
                                        } else {
                                            deviceBeanExecute.setDeviceState("关闭");
                                        }
                                        break;
                                    case 33:
                                        if (deviceBeanExecute.getValue().equals("1")) {
                                            deviceBeanExecute.setDeviceState("打开");
                                        } else {
                                            deviceBeanExecute.setDeviceState("关闭");
                                        }
                                        break;
                                    // Unlisted types get no state text. The display rows then use
                                    // the fixed suffix.
                                    default:
                                        break;
                                }
                                // Added after the switch, so every execute entry gets a display
                                // bean, even when it has no state.
                                deviceList_new.add(deviceBeanExecute);
                            }
                            // Draws the execute panel before the trigger array is parsed, so its
                            // rows appear even if parsing stops later.
                            initExecute();

                            // Trigger elements store their value under "valueArray", not "value".
                            // They also carry "rule" and "triggeredid", which the execute elements
                            // do not.
                            JSONArray conditionList = info.optJSONArray("triggeredlist");
                            for (int i = 0; i < conditionList.length(); i++) {
                                JSONObject objectCondition = conditionList.optJSONObject(i);
                                linkageExecuteBean = new PositionBean();
                                DeviceBean deviceBeanCondition = new DeviceBean();
                                linkageExecuteBean.setDeviceId(objectCondition.optString("deviceid"));
                                linkageExecuteBean.setCtrlId(objectCondition.optString("ctrlid"));
                                linkageExecuteBean.setDeviceType(objectCondition.optInt("devicetype"));
                                linkageExecuteBean.setValue(objectCondition.optString("valueArray"));
                                linkageExecuteBean.setEnable(objectCondition.optString("enable"));
                                linkageExecuteBean.setNickname(objectCondition.optString("nickname"));
                                linkageExecuteBean.setRule(objectCondition.optString("rule"));
                                linkageExecuteBean.setTriggeredid(objectCondition.optString("triggeredid"));
                                triggerList.add(linkageExecuteBean);

                                // Same lookup as for execute entries. The condition branches below
                                // that compare action ids depend on this row having been found.
                                CtrlBean ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "id", linkageExecuteBean.getCtrlId());
                                if (null != ctrlBean) {
                                    deviceBeanCondition.setDeviceId(ctrlBean.getDevice_id());
                                    deviceBeanCondition.setActionId(ctrlBean.getAction_id());
                                }
                                deviceBeanCondition.setName(objectCondition.optString("nickname"));
                                // The display bean reads "position" for its location. The
                                // PositionBean for a trigger is not given a position.
                                deviceBeanCondition.setLocation(objectCondition.optString("position"));
                                deviceBeanCondition.setValue(objectCondition.optString("valueArray"));
                                deviceBeanCondition.setDeviceType(objectCondition.optInt("devicetype"));
                                // Condition values are ranges written as "[min,max]"
                                switch (deviceBeanCondition.getDeviceType()) {
                                    // Types 1, 8 and 33 treat the exact range "[1,1]" as one state
                                    // and everything else as the other.
                                    case 1:
                                        if (deviceBeanCondition.getValue().equals("[1,1]")) {
                                            deviceBeanCondition.setDeviceState("打开");
                                        } else {
                                            deviceBeanCondition.setDeviceState("关闭");
                                        }
                                        break;
                                    // The minimum of the range is shown as a percent. Splitting
                                    // "[30,100]" on the comma gives "[30", and dropping the
                                    // bracket gives "30", so the label is "30%". Other action ids
                                    // leave the state empty.
                                    case 7:
                                        if (deviceBeanCondition.getActionId().equals("8321dc5c-a7b3-11e5-b360-b8975ab8b52a")) {
                                            String value_tem = deviceBeanCondition.getValue().split("\\,")[0].substring(1);
                                            deviceBeanCondition.setDeviceState(value_tem + "%");
                                        }
                                        break;
                                    case 8:
                                        if (deviceBeanCondition.getValue().equals("[1,1]")) {
                                            deviceBeanCondition.setDeviceState("打开");
                                        } else {
                                            deviceBeanCondition.setDeviceState("关闭");
                                        }
                                        break;
                                    // Only the first four ranges also check the action id.
                                    // "[600,900]" and "[900,900]" match on value alone. An
                                    // unmatched range is shown as its whole bracket text plus the
                                    // unit, such as "[20,30]℃".
                                    case 9:
                                        if (deviceBeanCondition.getValue().equals("[0,0]") && deviceBeanCondition.getActionId().equals("b6899590-a7b3-11e5-b360-b8975ab8b52a")) {
                                            deviceBeanCondition.setDeviceState("无人");
                                        } else if (deviceBeanCondition.getValue().equals("[1,1]") && deviceBeanCondition.getActionId().equals("b6899590-a7b3-11e5-b360-b8975ab8b52a")) {
                                            deviceBeanCondition.setDeviceState("有人");
                                        } else if (deviceBeanCondition.getValue().equals("[0,300]") && deviceBeanCondition.getActionId().equals("bc39ae07-a7b3-11e5-b360-b8975ab8b52a")) {
                                            deviceBeanCondition.setDeviceState("黑暗");
                                        } else if (deviceBeanCondition.getValue().equals("[300,600]") && deviceBeanCondition.getActionId().equals("bc39ae07-a7b3-11e5-b360-b8975ab8b52a")) {
                                            deviceBeanCondition.setDeviceState("阴暗");
                                        } else if (deviceBeanCondition.getValue().equals("[600,900]")) {
                                            deviceBeanCondition.setDeviceState("适宜");
                                        } else if (deviceBeanCondition.getValue().equals("[900,900]")) {
                                            deviceBeanCondition.setDeviceState("明亮");
                                        } else {
                                            deviceBeanCondition.setDeviceState(deviceBeanCondition.getValue() + "℃");
                                        }
                                        break;
                                    // Types 10, 11 and 12 set a state only for "[1,1]". Any other
                                    // range leaves it empty, and initCondition falls back to the
                                    // fixed suffix.
                                    case 10:
                                        if (deviceBeanCondition.getValue().equals("[1,1]")) {
                                            deviceBeanCondition.setDeviceState("报警");
                                        }
                                        break;
                                    case 11:
                                        if (deviceBeanCondition.getValue().equals("[1,1]")) {
                                            deviceBeanCondition.setDeviceState("报警");
                                        }
                                        break;
                                    case 12:
                                        if (deviceBeanCondition.getValue().equals("[1,1]")) {
                                            deviceBeanCondition.setDeviceState("报警");
                                        }
                                        break;
                                    // Type 20 first picks a reading by action id, then either
                                    // takes the range minimum or matches one exact range from a
                                    // fixed table. A range not in the table leaves the state
                                    // empty.
                                    case 20:
                                        if (deviceBeanCondition.getActionId().equals("b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a")) {
                                            // Same minimum extraction as type 7, so "[18,40]"
                                            // becomes "18℃".
                                            String value_tem = deviceBeanCondition.getValue().split("\\,")[0].substring(1);
                                            deviceBeanCondition.setDeviceState(value_tem + "℃");
                                        } else if (deviceBeanCondition.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53a")) {
                                            // Each exact range maps to a level number by its
                                            // position in the list. For example "[16,34]" gives
                                            // "2级" and "[370,370]" gives "13级".
                                            if (deviceBeanCondition.getValue().equals("[0,3]")) {
                                                deviceBeanCondition.setDeviceState(0 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[3,16]")) {
                                                deviceBeanCondition.setDeviceState(1 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[16,34]")) {
                                                deviceBeanCondition.setDeviceState(2 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[34,55]")) {
                                                deviceBeanCondition.setDeviceState(3 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[55,80]")) {
                                                deviceBeanCondition.setDeviceState(4 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[80,108]")) {
                                                deviceBeanCondition.setDeviceState(5 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[108,139]")) {
                                                deviceBeanCondition.setDeviceState(6 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[139,172]")) {
                                                deviceBeanCondition.setDeviceState(7 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[172,208]")) {
                                                deviceBeanCondition.setDeviceState(8 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[208,245]")) {
                                                deviceBeanCondition.setDeviceState(9 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[245,285]")) {
                                                deviceBeanCondition.setDeviceState(10 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[285,327]")) {
                                                deviceBeanCondition.setDeviceState(11 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[327,370]")) {
                                                deviceBeanCondition.setDeviceState(12 + "级");
                                            } else if (deviceBeanCondition.getValue().equals("[370,370]")) {
                                                deviceBeanCondition.setDeviceState(13 + "级");
                                            }
                                        } else if (deviceBeanCondition.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53b")) {
                                            // Four exact ranges, each with its own label. A range
                                            // with its upper bound equal to its lower bound marks
                                            // the top step.
                                            if (deviceBeanCondition.getValue().equals("[0,1000]")) {
                                                deviceBeanCondition.setDeviceState("黑暗");
                                            } else if (deviceBeanCondition.getValue().equals("[1000,5000]")) {
                                                deviceBeanCondition.setDeviceState("适宜");
                                            } else if (deviceBeanCondition.getValue().equals("[5000,10000]")) {
                                                deviceBeanCondition.setDeviceState("明亮");
                                            } else if (deviceBeanCondition.getValue().equals("[10000,10000]")) {
                                                deviceBeanCondition.setDeviceState("强烈");
                                            }
                                        } else if (deviceBeanCondition.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53c")) {
                                            // Six exact ranges mapped in ascending order.
                                            // "[250,250]" is the final step.
                                            if (deviceBeanCondition.getValue().equals("[0,10]")) {
                                                deviceBeanCondition.setDeviceState("小雨");
                                            } else if (deviceBeanCondition.getValue().equals("[10,25]")) {
                                                deviceBeanCondition.setDeviceState("中雨");
                                            } else if (deviceBeanCondition.getValue().equals("[25,50]")) {
                                                deviceBeanCondition.setDeviceState("大雨");
                                            } else if (deviceBeanCondition.getValue().equals("[50,100]")) {
                                                deviceBeanCondition.setDeviceState("暴雨");
                                            } else if (deviceBeanCondition.getValue().equals("[100,250]")) {
                                                deviceBeanCondition.setDeviceState("大暴雨");
                                            } else if (deviceBeanCondition.getValue().equals("[250,250]")) {
                                                deviceBeanCondition.setDeviceState("特大暴雨");
                                            }
                                        } else if (deviceBeanCondition.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53d")) {
                                            // The range minimum followed by a percent sign, so
                                            // "[50,80]" gives "50%".
                                            String value_hum = deviceBeanCondition.getValue().split("\\,")[0].substring(1);
                                            deviceBeanCondition.setDeviceState(value_hum + "%");
                                        } else if (deviceBeanCondition.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53e")) {
                                            // The range minimum followed by the "le" suffix, so
                                            // "[3,5]" gives "3le".
                                            String value_ult = deviceBeanCondition.getValue().split("\\,")[0].substring(1);
                                            deviceBeanCondition.setDeviceState(value_ult + "le");
                                        }
                                        break;
                                    case 22:
                                        // Exact ranges are checked first. The action-id branches
                                        // are reached only when none matches, and they append the
                                        // unit to the whole bracket text.
                                        if (deviceBeanCondition.getValue().equals("[0,450]")) {
                                            deviceBeanCondition.setDeviceState("清新");
                                        } else if (deviceBeanCondition.getValue().equals("[450,700]")) {
                                            deviceBeanCondition.setDeviceState("优秀");
                                        } else if (deviceBeanCondition.getValue().equals("[700,1000]")) {
                                            deviceBeanCondition.setDeviceState("良好");
                                        } else if (deviceBeanCondition.getValue().equals("[1000,1500]")) {
                                            deviceBeanCondition.setDeviceState("浑浊");
                                        } else if (deviceBeanCondition.getValue().equals("[1500,2000]")) {
                                            deviceBeanCondition.setDeviceState("污浊");
                                        } else if (deviceBeanCondition.getValue().equals("[2000,2000]")) {
                                            deviceBeanCondition.setDeviceState("缺氧");
                                        } else if (deviceBeanCondition.getActionId().equals("b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a")) {
                                            deviceBeanCondition.setDeviceState(deviceBeanCondition.getValue() + "℃");
                                        } else if (deviceBeanCondition.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53d")) {
                                            deviceBeanCondition.setDeviceState(deviceBeanCondition.getValue() + "%");
                                        }
                                        break;
                                    case 23:
                                        // Same pattern as type 22: six exact ranges, then
                                        // action-id fallbacks that keep the full bracket text.
                                        if (deviceBeanCondition.getValue().equals("[0,35]")) {
                                            deviceBeanCondition.setDeviceState("优");
                                        } else if (deviceBeanCondition.getValue().equals("[35,75]")) {
                                            deviceBeanCondition.setDeviceState("良");
                                        } else if (deviceBeanCondition.getValue().equals("[75,115]")) {
                                            deviceBeanCondition.setDeviceState("轻度污染");
                                        } else if (deviceBeanCondition.getValue().equals("[115,150]")) {
                                            deviceBeanCondition.setDeviceState("中度污染");
                                        } else if (deviceBeanCondition.getValue().equals("[150,250]")) {
                                            deviceBeanCondition.setDeviceState("重度污染");
                                        } else if (deviceBeanCondition.getValue().equals("[250,250]")) {
                                            deviceBeanCondition.setDeviceState("严重污染");
                                        } else if (deviceBeanCondition.getActionId().equals("b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a")) {
                                            deviceBeanCondition.setDeviceState(deviceBeanCondition.getValue() + "℃");
                                        } else if (deviceBeanCondition.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53d")) {
                                            deviceBeanCondition.setDeviceState(deviceBeanCondition.getValue() + "%");
                                        }
                                        break;
                                    // Types 24 and 25 show the whole range string with the unit,
                                    // for example "[18,26]℃".
                                    case 24:
                                        deviceBeanCondition.setDeviceState(deviceBeanCondition.getValue() + "℃");
                                        break;
                                    case 25:
                                        deviceBeanCondition.setDeviceState(deviceBeanCondition.getValue() + "℃");
                                        break;
                                    case 33:
                                        if (deviceBeanCondition.getValue().equals("[1,1]")) {
                                            deviceBeanCondition.setDeviceState("打开");
                                        } else {
                                            deviceBeanCondition.setDeviceState("关闭");
                                        }
                                        break;
                                    // Decided by action id alone. The range value is not examined.
                                    case 34:
                                        if (deviceBeanCondition.getActionId().equals("f9d0ce27-a7b2-11e5-b360-b8975ab8b53a")) {
                                            deviceBeanCondition.setDeviceState("有风雨");
                                        } else {
                                            deviceBeanCondition.setDeviceState("有光照");
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Added whatever the switch did, so deviceList stays index-aligned
                                // with triggerList after this parse.
                                deviceList.add(deviceBeanCondition);
                            }
                            // Draws the condition panel once, after all trigger elements have been
                            // processed.
                            initCondition();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged. Whatever was parsed before the failure
                    // stays in the lists, and the panels may be half drawn.
                    e.printStackTrace();
                }

            }

            // Network and HTTP failures are ignored. The lists stay empty, so tapping the menu
            // text shows the reset toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    // Drops an entry when a later entry has the same device id, so the later one is kept
    public void reChecking_triggerList() {
        for (int i = 0; i < triggerList.size() - 1; i++) {
            for (int j = i + 1; j < triggerList.size(); j++) {
                if (triggerList.get(i).getDeviceId().equals(triggerList.get(j).getDeviceId())) {
                    triggerList.remove(i);
                    j = i;
                }
            }
        }
    }

    /**
     * Removes an entry whenever a later entry has the same device id, keeping the last occurrence.
     * Setting j to i makes the shifted-in element be compared against everything after it. For
     * example A1, B, A2 becomes B, A2, and A1, A2, A3 becomes A3.
     */
    public void reChecking_positionList() {
        for (int i = 0; i < positionList.size() - 1; i++) {
            for (int j = i + 1; j < positionList.size(); j++) {
                if (positionList.get(i).getDeviceId().equals(positionList.get(j).getDeviceId())) {
                    positionList.remove(i);
                    j = i;
                }
            }
        }
    }

    /**
     * Same last-occurrence de-duplication on the condition display beans. Beans appended from a
     * child screen therefore replace earlier beans with the same device id.
     */
    public void reChecking_deviceList() {
        for (int i = 0; i < deviceList.size() - 1; i++) {
            for (int j = i + 1; j < deviceList.size(); j++) {
                if (deviceList.get(i).getDeviceId().equals(deviceList.get(j).getDeviceId())) {
                    deviceList.remove(i);
                    j = i;
                }
            }
        }
    }

    /**
     * Same last-occurrence de-duplication on the execute display beans, so a re-edited device
     * keeps only its newest state.
     */
    public void reChecking_deviceList_new() {
        for (int i = 0; i < deviceList_new.size() - 1; i++) {
            for (int j = i + 1; j < deviceList_new.size(); j++) {
                if (deviceList_new.get(i).getDeviceId().equals(deviceList_new.get(j).getDeviceId())) {
                    deviceList_new.remove(i);
                    j = i;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Data must then be non-null and carry all three extras.
        if (requestCode == REQUEST_LINKAGE_CONDITION && resultCode == RESULT_OK) {
            // Device ids listed here are removed from both the display list and the trigger list
            // after merging.
            ArrayList<String> selectDeviceList = data.getStringArrayListExtra("deviceId");
            ArrayList<PositionBean> conditionList = (ArrayList<PositionBean>) data.getSerializableExtra(Constants.EXTRA_TRIGGER_LIST);
            ArrayList<DeviceBean> deviceBeanList = (ArrayList<DeviceBean>) data.getSerializableExtra(Constants.EXTRA_DEVICE_STATE_LIST);
            // The returned beans are appended first. De-duplication then keeps them over older
            // beans with the same device id.
            deviceList.addAll(deviceBeanList);
            reChecking_deviceList();
            // The panel is cleared here and rebuilt only after the filter below, so removed
            // devices lose their rows.
            llStep1Show.removeAllViews();
            for (int i = 0; i < deviceList.size(); i++) {
                for (int j = 0; j < selectDeviceList.size(); j++) {
                    if (deviceList.get(i).getDeviceId().equals(selectDeviceList.get(j))) {
                        // Decrementing i after a removal makes the loop revisit the element that
                        // shifted into this slot. With A, B, C and id A selected, B is checked
                        // next at index 0.
                        deviceList.remove(i);
                        i--;
                        break;
                    }
                }
            }
            for (int i = 0; i < deviceList.size(); i++) {
                View viewCondition = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
                TextView tvCondition = (TextView) viewCondition.findViewById(R.id.tv_name_itemLinkageCreate);
                // Rows rebuilt here do not use the empty-state fallback that initCondition uses,
                // so an empty state gives a trailing dash.
                tvCondition.setText(deviceList.get(i).getName() + "-" + deviceList.get(i).getDeviceState());
                llStep1Show.addView(viewCondition);
            }

            // Trigger beans get the same merge, de-duplication and id filter as the display beans.
            // The list later sent therefore matches the rows shown.
            triggerList.addAll(conditionList);
            reChecking_triggerList();
            for (int i = 0; i < triggerList.size(); i++) {
                for (int j = 0; j < selectDeviceList.size(); j++) {
                    if (triggerList.get(i).getDeviceId().equals(selectDeviceList.get(j))) {
                        triggerList.remove(i);
                        i--;
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_LINKAGE_EXECUTE && resultCode == RESULT_OK) {
            // The execute branch mirrors the condition branch, using EXTRA_POSITION_LIST for the
            // beans and llStep2Show for the rows.
            ArrayList<String> selectDeviceList = data.getStringArrayListExtra("deviceId");
            ArrayList<PositionBean> executeList = (ArrayList<PositionBean>) data.getSerializableExtra(Constants.EXTRA_POSITION_LIST);
            ArrayList<DeviceBean> deviceBeanList = (ArrayList<DeviceBean>) data.getSerializableExtra(Constants.EXTRA_DEVICE_STATE_LIST);
            // Appended, then de-duplicated, so a device edited again keeps only its newest state.
            deviceList_new.addAll(deviceBeanList);
            reChecking_deviceList_new();
            llStep2Show.removeAllViews();
            for (int i = 0; i < deviceList_new.size(); i++) {
                for (int j = 0; j < selectDeviceList.size(); j++) {
                    if (deviceList_new.get(i).getDeviceId().equals(selectDeviceList.get(j))) {
                        // Same remove-and-step-back scan as in the condition branch, so
                        // consecutive matches are not skipped.
                        deviceList_new.remove(i);
                        i--;
                        break;
                    }
                }
            }
            for (int i = 0; i < deviceList_new.size(); i++) {
                View viewExecute = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
                TextView tvExecute = (TextView) viewExecute.findViewById(R.id.tv_name_itemLinkageCreate);
                tvExecute.setText(deviceList_new.get(i).getName() + "-" + deviceList_new.get(i).getDeviceState());
                llStep2Show.addView(viewExecute);
            }

            // positionList is merged and filtered the same way as the display list. Its first and
            // last ctrlIds and its size then reflect this edit when the linkage is sent.
            positionList.addAll(executeList);
            reChecking_positionList();
            for (int i = 0; i < positionList.size(); i++) {
                for (int j = 0; j < selectDeviceList.size(); j++) {
                    if (positionList.get(i).getDeviceId().equals(selectDeviceList.get(j))) {
                        positionList.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
    }
}
