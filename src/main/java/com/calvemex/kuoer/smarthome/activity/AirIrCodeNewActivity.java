/*
 * Lets the user pick a brand from one list and a model from a second list, turns that pair into a
 * code string, and sends it as a SIP text message for the device handed over in the launching
 * intent. onCreate reads the device from the intent, loads its control record from the local
 * database, and then wires the navigation bar, the brand list and the model-list click handling,
 * in that order. A brand tap rebuilds the model list from the matching row of IrCode. A model tap
 * then runs a per-brand switch that stores the chosen code in the shared field name. Pressing the
 * save text reads name together with the loaded control record, builds a JSON message, sends it
 * and closes the screen.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.HotAdapter;
import com.calvemex.kuoer.smarthome.activity.adapter.SubAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.SubListView;

import org.json.JSONObject;

/**
 * 设置Ir码
 */

public class AirIrCodeNewActivity extends Activity {

    private RelativeLayout llNavigation;
    private LinearLayout llBack;
    /**
     * tvComplete is relabelled in initNavigation and becomes the save button; tvTitle receives the
     * fixed screen title.
     */
    private TextView tvTitle, tvComplete;
    /**
     * Read once in onCreate from the intent extra; its device id is the key used to look up
     * ctrlBean, so the launching screen must put it in the intent.
     */
    private DeviceBean deviceBean;
    /**
     * hotListView shows the brands from titles, and subListView shows the models of whichever
     * brand was tapped last.
     */
    private SubListView hotListView, subListView;
    /**
     * Brand captions in display order. The position tapped in this list is used directly as the
     * row index into IrCode and as the case label in the model switch, so these 105 entries
     * (indices 0 to 104) must stay aligned with IrCode's rows and the switch cases; inserting or
     * reordering one entry would shift every later mapping.
     */
    private String[] titles = {"海尔", "海信", "格力", "美的", "三星", "大金", "日立", "志高", "奥克斯", "LG", "TCL", "三菱_重工",
            "春兰", "格兰仕", "长虹", "夏普", "科龙", "康佳", "松下", "熊猫", "富士通", "三洋", "西门子",
            "东芝", "开利", "将军", "康利", "特灵", "飞科", "约克", "家荣华", "歌林", "新科", "艾普顿", "讴歌",
            "艾肯", "欧威尔", "澳柯玛", "高路华", "依米康", "大宇", "德龙", "以莱特", "伊莱克斯", "飞达仕", "北极牌",
            "光大", "古桥", "华凌", "汇丰", "雷诺士", "麦克维尔", "美的_东芝", "米勒", "三菱", "三菱_电子",
            "将军(富士通)", "乐信", "新宝", "施耐德", "上菱", "双菱", "东元", "西点", "惠而浦", "西屋", "西冷", "玉兔",
            "Acson", "Aikira", "Americool", "Ariagel", "Azure", "Beaver", "Chuanhua", "Classic",
            "Comfortstar", "Consul", "Coolrech", "Corona", "Ecoair", "Elco", "Elsonic", "Emailair", "Gorenje", "Heran", "Inycin",
            "Komeco", "Lloyd", "MIRAGE", "Mits", "National", "NEC", "NEO", "Philco", "Springer",
            "Super General", "Surrey", "Tadiran", "Tonal", "Tornado", "TOYO", "TOYO COOL", "Videocon", "Voltas"};

    /**
     * Backs hotListView. It is created once in initView and then told which brand position to
     * highlight on each tap.
     */
    private HotAdapter hotAdapter;
    /**
     * Replaced by a new instance on every brand tap, so it always reflects the row of IrCode for
     * the latest brand; the model click listener records its selection here.
     */
    private SubAdapter subAdapter;
    /**
     * Model labels per brand, one row per titles index, 105 rows in all. Each row lists "型号1" up
     * to "型号N" in order and then a trailing empty entry. The model switch matches on the label
     * text, not on the position, so a label must appear here exactly as it is spelled in the
     * matching case. Tapping the empty entry falls to the else branch of that case and sets name
     * to an empty string, which the save handler then refuses.
     */
    String[][] IrCode = {
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18", "型号19", "型号20", "型号21", "型号22", "型号23", "型号24", "型号25", "型号26", "型号27", "型号28", "型号29", "型号30", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18", "型号19", ""},
            {"型号1", "型号2", "型号3", "型号4", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18", "型号19", "型号20", "型号21", "型号22", "型号23", "型号24", "型号25", "型号26", "型号27", "型号28", "型号29", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", ""},
            {"型号1", "型号2", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18", "型号19", "型号20", "型号21", "型号22", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18",
                    "型号19", "型号20", "型号21", "型号22", "型号23", "型号24", "型号25", "型号26", "型号27", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18", "型号19", "型号20", "型号21", ""},
            {"型号1", "型号2", "型号3", "型号4", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", "型号4", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", ""},
            {"型号1", "型号2", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", "型号2", ""},
            {"型号1", "型号2", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", "型号2", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", "型号4", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", "型号2", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18", "型号19", "型号20", "型号21", "型号22", "型号23", "型号24", "型号25", "型号26", "型号27", "型号28", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18", "型号19", "型号20", "型号21", "型号22", "型号23", "型号24", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", "型号4", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", "型号2", ""},
            {"型号1", ""},
            {"型号1", "型号2", ""},
            {"型号1", "型号2", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", "型号2", ""},
            {"型号1", "型号2", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", "型号2", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", "型号6", "型号7", "型号8", "型号9", "型号10", "型号11", "型号12", "型号13", "型号14", "型号15", "型号16", "型号17", "型号18", "型号19", "型号20", "型号21", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", "型号4", "型号5", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", ""},
            {"型号1", "型号2", "型号3", ""},

    };


    /**
     * Sets up the screen in a fixed order: the layout, then the device and its control record,
     * then the views and listeners that read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call in the init methods; otherwise those lookups
        // return null.
        setContentView(R.layout.activity_air_ir_code_new);

        // The device comes from the intent. No null check follows, and the very next statement
        // dereferences it.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_BEAN);
        // Kept as a field so the database helper outlives this method; selectData below receives
        // it as its first argument.
        ctrlSQLiteHelp = new CtrlSQLiteHelp(this);
        //根据设备Id获取数据
        ctrlBean = DBManager.getDBManager().selectData(ctrlSQLiteHelp, "device_id", deviceBean.getDeviceId(), "action_id", "69fd1f7d-4e20-11e6-a31f-005056b543f6");

        // initView must run before initData, because initData attaches its listener to
        // hotListView, which initView looks up. ctrlBean is already loaded at this point, so the
        // save listener set here can read it at any time.
        initNavigation();
        initView();
        initData();
    }

    /**
     * Looks up the shared navigation-bar views, turns the right-hand text into the save action,
     * colours the bar and makes the back area close the screen without sending anything.
     */
    private void initNavigation() {
        llNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        // The same right-hand text view is reused as the save button; its click handler below
        // sends the chosen code.
        tvComplete.setText("保存");
        // 保存
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no control record was found for this device, the tap does nothing and shows
                // no message, because the else path with the send lives inside this check.
                if (ctrlBean != null) {
                    // name stays null until a model is tapped, and it becomes an empty string when
                    // the trailing blank entry of a model list is tapped; both cases are rejected
                    // here with a toast and the screen stays open.
                    if (name == null || name.equals("")) {
                        Toast.makeText(AirIrCodeNewActivity.this, "设备型号不能为空，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        //将配置好的红外码(name)通过SIP消息发送
                        JSONObject json = JsonUtils.getInstance(AirIrCodeNewActivity.this).controlToJson(ctrlBean.getId(), name, Utils.getCurrentTime("yyyy/MM/dd"));
                        // The message carries the control record id, the selected code string in
                        // name, and today's date formatted as yyyy/MM/dd. It is handed to the
                        // shared SIP helper, and nothing here waits for a reply.
                        SipUtil.getSipUtilInstance().sendTextMessage(json);
                        // The success toast is shown as soon as sendTextMessage returns. It does
                        // not depend on any response from the other end.
                        Toast.makeText(AirIrCodeNewActivity.this, "IR码配置成功！", Toast.LENGTH_SHORT).show();
                        // Closing the activity ends the flow after one send; a second save needs a
                        // new launch of this screen.
                        AirIrCodeNewActivity.this.finish();
                    }
                }
            }
        });
        // Colours the navigation bar with the app's orange resource.
        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        tvTitle.setText("配置IR码");
        // Back only closes the screen. Any model picked so far is dropped, because name lives only
        // in this activity.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls finish on the outer activity; inside the anonymous listener a bare this
                // would refer to the listener instead.
                AirIrCodeNewActivity.this.finish();
            }
        });

    }

    /**
     * Finds the two lists and fills the brand list from titles. The model list gets no adapter
     * here; it stays empty until a brand is tapped in initData.
     */
    private void initView() {
        // Both lists are the project's SubListView widget. They are cast from the layout, so the
        // layout ids must refer to that type.
        hotListView = (SubListView) findViewById(R.id.listView); //生产商列表
        subListView = (SubListView) findViewById(R.id.subListView);//型号列表
        // 设置生产商列表适配器
        hotAdapter = new HotAdapter(AirIrCodeNewActivity.this, titles);
        // The brand adapter receives the titles array, so a tap at position p on this list means
        // titles[p] and also IrCode[p].
        hotListView.setAdapter(hotAdapter);
    }

    /**
     * Created in onCreate and passed to DBManager.selectData; it is used only there.
     */
    private CtrlSQLiteHelp ctrlSQLiteHelp;
    /**
     * Control record for this device, loaded once in onCreate. It may be null, and in that case
     * the save button silently does nothing.
     */
    private CtrlBean ctrlBean;
    /**
     * Code string chosen by the last model tap. It starts as null, is overwritten on every model
     * tap, and is read only by the save handler. Tapping a new brand does not reset it, so the
     * previous model's code stays until another model is tapped.
     */
    private String name;

    /**
     * Wires the two-level selection. A brand tap builds the model list for that brand and installs
     * a model listener that captures the brand index; the model listener then fills name through
     * the switch on that index.
     */
    private void initData() {
        // Each brand tap replaces subAdapter and the model click listener, so model taps are
        // always read against the latest brand.
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The inner onItemClick has its own parameter called position, which hides this
                // one. The brand index is therefore copied into location so the inner listener can
                // still switch on it.
                final int location = position;
                // 让适配器根据点击的具体位置来显示相应的子listView
                hotAdapter.setSelectedPosition(position);
                // Forces the brand list to redraw so the highlight moves to the position just
                // passed to setSelectedPosition.
                hotAdapter.notifyDataSetInvalidated();
                // The adapter gets the whole IrCode table plus the brand position, so it can show
                // IrCode[position]. Example: tapping position 7 lists four model labels and the
                // trailing blank entry.
                subAdapter = new SubAdapter(getApplicationContext(), IrCode, position);
                // Setting a new adapter replaces the previous brand's models. It does not change
                // name, which keeps whatever the last model tap stored.
                subListView.setAdapter(subAdapter);
                // A fresh listener is attached on every brand tap; it closes over location, so its
                // switch uses the brand that built this list.
                subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Records the tapped row in the model adapter before the code lookup. The
                        // lookup itself uses the label text, not this selection.
                        subAdapter.setSelectedPosition(position);
                        // The switch selects the brand through location (0 to 104, one case each).
                        // Inside a case, the tapped label is compared against "型号1", "型号2" and so
                        // on in order. There is no default branch, so an index outside those cases
                        // would leave name unchanged.
                        switch (location) {
                            // Row 0 has fourteen models. For example, the label at position 2 is
                            // "型号3", which matches the third test and gives "76"; the blank at
                            // position 14 fails every test and sets name to an empty string.
                            case 0:
                                // All branches read the same cell, IrCode[location][position].
                                // Because each row is ordered, the cell at position p holds "型号"
                                // followed by p+1, so the chain is in effect an index lookup
                                // written as string comparisons.
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "23";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "75";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "76";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "77";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "156";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "172";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "197";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "198";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "207";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "208";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "209";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "210";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "256";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "257";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 1 holds six models mapping, in order, to "9", "10", "68", "80",
                            // "382" and "427". Tapping the third row gives "68", and the seventh,
                            // blank row gives an empty name.
                            case 1:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "9";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "10";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "68";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "80";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "382";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "427";
                                } else {
                                    name = "";
                                }
                                break;

                            // Row 2 holds nine models. The first three give "15", "18" and "69",
                            // the same strings as cases 50 and 89, and "型号9" gives "429".
                            case 2:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "15";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "18";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "69";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "154";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "155";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "195";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "292";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "376";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "429";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 3 holds nine models. For example, "型号5" gives "55", and the last
                            // real model, "型号9", gives "113".
                            case 3:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "40";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "48";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "54";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "55";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "56";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "78";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "79";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "113";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 4 holds ten models, from "49" for "型号1" up to "438" for "型号10".
                            // Position 10 is the blank entry and clears name.
                            case 4:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "49";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "73";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "74";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "84";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "149";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "171";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "300";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "301";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "425";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "438";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 5 is the longest list, with thirty models. "型号1" gives "1" and
                            // "型号30" gives "367"; only position 30, the blank, reaches the else
                            // branch.
                            case 5:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "1";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "2";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "6";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "11";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "26";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "29";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "30";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "31";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "32";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "33";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "50";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "162";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "163";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "211";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "261";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "264";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "265";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "266";
                                } else if (IrCode[location][position].equals("型号19")) {
                                    name = "267";
                                } else if (IrCode[location][position].equals("型号20")) {
                                    name = "268";
                                } else if (IrCode[location][position].equals("型号21")) {
                                    name = "269";
                                } else if (IrCode[location][position].equals("型号22")) {
                                    name = "270";
                                } else if (IrCode[location][position].equals("型号23")) {
                                    name = "289";
                                } else if (IrCode[location][position].equals("型号24")) {
                                    name = "290";
                                } else if (IrCode[location][position].equals("型号25")) {
                                    name = "313";
                                } else if (IrCode[location][position].equals("型号26")) {
                                    name = "321";
                                } else if (IrCode[location][position].equals("型号27")) {
                                    name = "324";
                                } else if (IrCode[location][position].equals("型号28")) {
                                    name = "325";
                                } else if (IrCode[location][position].equals("型号29")) {
                                    name = "366";
                                } else if (IrCode[location][position].equals("型号30")) {
                                    name = "367";
                                } else {
                                    name = "";
                                }

                                break;
                            // Row 6 holds nineteen models. "型号2" gives "50", which is also "型号11"
                            // under case 5, so the same code string can sit under different
                            // brands.
                            case 6:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "39";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "50";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "51";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "52";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "53";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "120";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "227";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "255";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "258";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "259";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "260";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "262";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "263";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "291";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "298";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "299";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "375";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "436";
                                } else if (IrCode[location][position].equals("型号19")) {
                                    name = "472";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 7 holds four models: "42", "57", "58" and "186". Case 35 repeats
                            // the first three of these.
                            case 7:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "57";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "58";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "186";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 8 holds six models. "型号1" gives "21", and "型号6" gives "407".
                            case 8:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "21";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "189";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "190";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "398";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "399";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "407";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 9 holds six models. "型号4" gives "91", the same string that "型号3"
                            // gives under case 41.
                            case 9:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "17";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "81";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "82";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "91";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "294";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "464";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 10 holds three models mapping to "24", "380" and "434". A tap on
                            // the fourth, blank row leaves an empty name that save rejects.
                            case 10:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "24";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "380";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "434";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 11 holds twenty-nine models. As a traced example, the fifth row
                            // matches "型号5" and gives "113", and "型号29" gives "322".
                            case 11:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "20";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "36";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "38";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "113";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "114";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "115";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "116";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "117";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "118";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "119";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "131";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "132";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "133";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "164";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "165";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "184";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "243";
                                } else if (IrCode[location][position].equals("型号19")) {
                                    name = "250";
                                } else if (IrCode[location][position].equals("型号20")) {
                                    name = "251";
                                } else if (IrCode[location][position].equals("型号21")) {
                                    name = "252";
                                } else if (IrCode[location][position].equals("型号22")) {
                                    name = "253";
                                } else if (IrCode[location][position].equals("型号23")) {
                                    name = "254";
                                } else if (IrCode[location][position].equals("型号24")) {
                                    name = "278";
                                } else if (IrCode[location][position].equals("型号25")) {
                                    name = "306";
                                } else if (IrCode[location][position].equals("型号26")) {
                                    name = "316";
                                } else if (IrCode[location][position].equals("型号27")) {
                                    name = "317";
                                } else if (IrCode[location][position].equals("型号28")) {
                                    name = "319";
                                } else if (IrCode[location][position].equals("型号29")) {
                                    name = "322";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 12 holds three models: "19", "150" and "151". The "150" here is
                            // also the only code under case 66.
                            case 12:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "19";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "150";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "151";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 13 holds six models. "型号1" gives "4", and "型号6" gives "381".
                            case 13:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "4";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "70";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "83";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "86";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "277";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "381";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 14 holds fifteen models. "型号8" gives "127", and "型号15" gives
                            // "180"; the sixteenth, blank row clears name.
                            case 14:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "5";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "121";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "122";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "123";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "124";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "125";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "126";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "127";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "134";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "135";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "136";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "148";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "178";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "179";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "180";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 15 holds eighteen models. "型号5" gives "143", the same string
                            // that "型号4" gives under case 16.
                            case 15:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "7";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "8";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "66";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "90";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "143";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "144";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "145";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "157";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "192";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "193";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "212";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "213";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "214";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "215";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "216";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "217";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "318";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "426";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 16 holds five models: "12", "13", "14", "143" and "411".
                            case 16:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "12";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "13";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "14";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "143";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "411";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 17 holds two models: "42" and "70". A tap on the third, blank
                            // row sets an empty name.
                            case 17:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "70";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 18 holds twenty-two models. "型号1" gives "47", and "型号22" gives
                            // "462".
                            case 18:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "47";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "61";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "62";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "63";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "64";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "65";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "92";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "95";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "183";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "185";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "191";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "241";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "242";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "293";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "323";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "365";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "368";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "378";
                                } else if (IrCode[location][position].equals("型号19")) {
                                    name = "379";
                                } else if (IrCode[location][position].equals("型号20")) {
                                    name = "437";
                                } else if (IrCode[location][position].equals("型号21")) {
                                    name = "461";
                                } else if (IrCode[location][position].equals("型号22")) {
                                    name = "462";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 19 holds a single model, which maps to "28". Position 1 is the
                            // blank entry and gives an empty name.
                            case 19:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "28";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 20 holds seventeen models. "型号17" gives "227", the same string
                            // that "型号7" gives under case 6.
                            case 20:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "16";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "25";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "27";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "34";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "158";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "159";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "160";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "161";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "199";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "200";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "201";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "202";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "203";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "204";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "205";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "206";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "227";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 21 holds twenty-seven models. "型号1" gives "45", and "型号27" gives
                            // "218"; case 92 reuses most of the strings from "型号4" onward.
                            case 21:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "45";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "59";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "60";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "127";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "128";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "129";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "130";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "134";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "135";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "136";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "137";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "138";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "139";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "140";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "141";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "142";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "146";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "147";
                                } else if (IrCode[location][position].equals("型号19")) {
                                    name = "148";
                                } else if (IrCode[location][position].equals("型号20")) {
                                    name = "152";
                                } else if (IrCode[location][position].equals("型号21")) {
                                    name = "166";
                                } else if (IrCode[location][position].equals("型号22")) {
                                    name = "167";
                                } else if (IrCode[location][position].equals("型号23")) {
                                    name = "168";
                                } else if (IrCode[location][position].equals("型号24")) {
                                    name = "169";
                                } else if (IrCode[location][position].equals("型号25")) {
                                    name = "170";
                                } else if (IrCode[location][position].equals("型号26")) {
                                    name = "187";
                                } else if (IrCode[location][position].equals("型号27")) {
                                    name = "218";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 22 holds a single model, which maps to "46".
                            case 22:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "46";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 23 holds fifteen models. "型号7" gives "186", and "型号15" gives
                            // "226".
                            case 23:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "56";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "71";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "175";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "177";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "181";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "182";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "186";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "219";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "220";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "221";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "222";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "223";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "224";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "225";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "226";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 24 holds twenty-one models. "型号6" gives "100", and "型号21" gives
                            // "431".
                            case 24:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "88";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "96";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "97";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "98";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "99";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "100";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "101";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "102";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "103";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "104";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "105";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "106";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "107";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "108";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "109";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "110";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "111";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "112";
                                } else if (IrCode[location][position].equals("型号19")) {
                                    name = "396";
                                } else if (IrCode[location][position].equals("型号20")) {
                                    name = "397";
                                } else if (IrCode[location][position].equals("型号21")) {
                                    name = "431";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 25 holds four models: "25", "27", "34" and "57".
                            case 25:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "25";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "27";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "34";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "57";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 26 holds a single model, which maps to "43"; the blank second
                            // row clears name.
                            case 26:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "43";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 27 holds four models: "3", "69", "173" and "174".
                            case 27:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "3";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "69";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "173";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "174";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 28 holds a single model, which maps to "41", the same string as
                            // case 94.
                            case 28:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "41";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 29 holds five models: "15", "18", "55", "89" and "296". Tapping
                            // the fourth row gives "89".
                            case 29:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "15";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "18";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "55";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "89";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "296";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 30 holds three models: "17", "46" and "87".
                            case 30:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "17";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "87";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 31 holds a single model, which maps to "44".
                            case 31:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "44";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 32 holds two models: "22" and "85".
                            case 32:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "22";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "85";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 33 holds a single model, which maps to "67".
                            case 33:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "67";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 34 holds a single model, which maps to "94".
                            case 34:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "94";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 35 holds three models: "42", "57" and "58". These are the same
                            // strings as the first three models under case 7.
                            case 35:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "57";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "58";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 36 holds two models: "276" and "432". Case 44's only model also
                            // gives "276".
                            case 36:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "276";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "432";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 37 holds two models: "413" and "414".
                            case 37:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "413";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "414";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 38 holds three models: "37", "70" and "113".
                            case 38:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "37";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "70";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "113";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 39 holds two models: "18" and "428".
                            case 39:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "18";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "428";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 40 holds a single model, which maps to "70".
                            case 40:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "70";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 41 holds three models: "13", "46" and "91".
                            case 41:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "13";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "91";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 42 holds five models: "432", "433", "465", "466" and "467". The
                            // sixth, blank row gives an empty name.
                            case 42:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "432";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "433";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "465";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "466";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "467";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 43 holds three models: "55", "295" and "297".
                            case 43:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "55";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "295";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "297";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 44 holds a single model, which maps to "276".
                            case 44:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "276";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 45 holds three consecutive codes: "273", "274" and "275".
                            case 45:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "273";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "274";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "275";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 46 holds three models: "20", "37" and "113".
                            case 46:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "20";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "37";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "113";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 47 holds a single model, which maps to "4".
                            case 47:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "4";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 48 holds four models: "37", "56", "70" and "193".
                            case 48:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "37";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "56";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "70";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "193";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 49 holds a single model, which maps to "113".
                            case 49:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "113";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 50 holds three models: "15", "18" and "69". These are the same
                            // first three strings as cases 2 and 89.
                            case 50:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "15";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "18";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "69";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 51 holds two models: "196" and "470".
                            case 51:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "196";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "470";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 52 holds a single model, which maps to "48".
                            case 52:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "48";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 53 holds seven models: "40", "42", "46", "54", "55", "57" and
                            // "58". Tapping the fifth row gives "55".
                            case 53:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "40";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "54";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "55";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "57";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "58";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 54 holds twenty-eight models. "型号1" gives "42", "型号21" gives
                            // "287" (also "型号21" under case 55), and "型号28" gives "320".
                            case 54:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "42";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "113";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "194";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "232";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "233";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "244";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "245";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "246";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "247";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "248";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "249";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "278";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "279";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "280";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "281";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "282";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "283";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "284";
                                } else if (IrCode[location][position].equals("型号19")) {
                                    name = "285";
                                } else if (IrCode[location][position].equals("型号20")) {
                                    name = "286";
                                } else if (IrCode[location][position].equals("型号21")) {
                                    name = "287";
                                } else if (IrCode[location][position].equals("型号22")) {
                                    name = "302";
                                } else if (IrCode[location][position].equals("型号23")) {
                                    name = "303";
                                } else if (IrCode[location][position].equals("型号24")) {
                                    name = "304";
                                } else if (IrCode[location][position].equals("型号25")) {
                                    name = "305";
                                } else if (IrCode[location][position].equals("型号26")) {
                                    name = "307";
                                } else if (IrCode[location][position].equals("型号27")) {
                                    name = "314";
                                } else if (IrCode[location][position].equals("型号28")) {
                                    name = "320";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 55 holds twenty-four models. "型号1" gives "4", and "型号24" gives
                            // "392"; the blank at position 24 clears name.
                            case 55:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "4";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "35";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "37";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "57";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "70";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "93";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "153";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "176";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "228";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "229";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "230";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "231";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "233";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "234";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "235";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "236";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "237";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "238";
                                } else if (IrCode[location][position].equals("型号19")) {
                                    name = "239";
                                } else if (IrCode[location][position].equals("型号20")) {
                                    name = "240";
                                } else if (IrCode[location][position].equals("型号21")) {
                                    name = "287";
                                } else if (IrCode[location][position].equals("型号22")) {
                                    name = "315";
                                } else if (IrCode[location][position].equals("型号23")) {
                                    name = "326";
                                } else if (IrCode[location][position].equals("型号24")) {
                                    name = "392";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 56 holds a single model, which maps to "16".
                            case 56:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "16";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 57 holds a single model, which maps to "394".
                            case 57:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "394";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 58 holds a single model, which maps to "422".
                            case 58:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "422";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 59 holds a single model, which maps to "42".
                            case 59:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "42";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 60 holds a single model, which maps to "70"; case 61 maps to the
                            // same string.
                            case 60:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "70";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 61 holds a single model, which maps to "70".
                            case 61:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "70";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 62 holds a single model, which maps to "423".
                            case 62:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "423";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 63 holds a single model, which maps to "88".
                            case 63:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "88";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 64 holds four models: "13", "211", "271" and "272".
                            case 64:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "13";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "211";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "271";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "272";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 65 holds a single model, which maps to "395".
                            case 65:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "395";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 66 holds a single model, which maps to "150".
                            case 66:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "150";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 67 holds a single model, which maps to "70".
                            case 67:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "70";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 68 holds a single model, which maps to "463".
                            case 68:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "463";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 69 holds a single model, which maps to "174".
                            case 69:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "174";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 70 holds a single model, which maps to "430".
                            case 70:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "430";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 71 holds a single model, which maps to "13".
                            case 71:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "13";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 72 holds a single model, which maps to "424".
                            case 72:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "424";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 73 holds a single model, which maps to "184".
                            case 73:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "184";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 74 holds two models: "37" and "113".
                            case 74:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "37";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "113";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 75 holds a single model, which maps to "46".
                            case 75:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "46";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 76 holds two models: "35" and "78".
                            case 76:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "35";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "78";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 77 holds two models: "468" and "469".
                            case 77:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "468";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "469";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 78 holds a single model, which maps to "4".
                            case 78:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "4";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 79 holds a single model, which maps to "288".
                            case 79:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "288";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 80 holds a single model, which maps to "42".
                            case 80:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "42";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 81 holds a single model, which maps to "432".
                            case 81:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "432";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 82 holds a single model, which maps to "81".
                            case 82:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "81";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 83 holds two models: "34" and "153".
                            case 83:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "34";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "153";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 84 holds two models: "46" and "55".
                            case 84:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "55";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 85 holds a single model, which maps to "421".
                            case 85:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "421";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 86 holds a single model, which maps to "70".
                            case 86:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "70";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 87 holds two models: "46" and "88".
                            case 87:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "88";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 88 holds a single model, which maps to "186".
                            case 88:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "186";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 89 holds three models: "15", "18" and "69", the same as case 50.
                            case 89:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "15";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "18";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "69";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 90 holds a single model, which maps to "113".
                            case 90:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "113";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 91 holds three models: "211", "369" and "402".
                            case 91:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "211";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "369";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "402";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 92 holds twenty-one models. "型号1" here gives "127", which is
                            // what "型号4" gives under case 21, so the same label gives different
                            // codes depending on the brand index.
                            case 92:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "127";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "128";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "129";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "130";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "135";
                                } else if (IrCode[location][position].equals("型号6")) {
                                    name = "136";
                                } else if (IrCode[location][position].equals("型号7")) {
                                    name = "137";
                                } else if (IrCode[location][position].equals("型号8")) {
                                    name = "138";
                                } else if (IrCode[location][position].equals("型号9")) {
                                    name = "139";
                                } else if (IrCode[location][position].equals("型号10")) {
                                    name = "140";
                                } else if (IrCode[location][position].equals("型号11")) {
                                    name = "141";
                                } else if (IrCode[location][position].equals("型号12")) {
                                    name = "142";
                                } else if (IrCode[location][position].equals("型号13")) {
                                    name = "146";
                                } else if (IrCode[location][position].equals("型号14")) {
                                    name = "147";
                                } else if (IrCode[location][position].equals("型号15")) {
                                    name = "148";
                                } else if (IrCode[location][position].equals("型号16")) {
                                    name = "152";
                                } else if (IrCode[location][position].equals("型号17")) {
                                    name = "166";
                                } else if (IrCode[location][position].equals("型号18")) {
                                    name = "167";
                                } else if (IrCode[location][position].equals("型号19")) {
                                    name = "168";
                                } else if (IrCode[location][position].equals("型号20")) {
                                    name = "169";
                                } else if (IrCode[location][position].equals("型号21")) {
                                    name = "170";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 93 holds a single model, which maps to "186".
                            case 93:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "186";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 94 holds a single model, which maps to "41".
                            case 94:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "41";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 95 holds a single model, which maps to "88".
                            case 95:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "88";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 96 holds a single model, which maps to "57".
                            case 96:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "57";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 97 holds a single model, which maps to "55".
                            case 97:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "55";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 98 holds five models: "40", "46", "48", "54" and "471".
                            case 98:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "40";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "48";
                                } else if (IrCode[location][position].equals("型号4")) {
                                    name = "54";
                                } else if (IrCode[location][position].equals("型号5")) {
                                    name = "471";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 99 holds a single model, which maps to "188".
                            case 99:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "188";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 100 holds three models: "40", "46" and "48", the first three
                            // codes of case 98.
                            case 100:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "40";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "48";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 101 holds a single model, which maps to "42"; case 102 maps to
                            // the same string.
                            case 101:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "42";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 102 holds a single model, which maps to "42".
                            case 102:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "42";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 103 holds a single model, which maps to "186".
                            case 103:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "186";
                                } else {
                                    name = "";
                                }
                                break;
                            // Row 104 is the last brand index and holds three models: "4", "46"
                            // and "377". A new brand added to titles would need a matching IrCode
                            // row and a case 105 here.
                            case 104:
                                if (IrCode[location][position].equals("型号1")) {
                                    name = "4";
                                } else if (IrCode[location][position].equals("型号2")) {
                                    name = "46";
                                } else if (IrCode[location][position].equals("型号3")) {
                                    name = "377";
                                } else {
                                    name = "";
                                }
                                break;
                        }
                    }

                });
            }
        });
    }
}
