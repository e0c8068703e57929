/*
 * Builds a new linkage from two sub-screens, a condition step and an execute step, each started
 * for a result. Every returned result is appended to this activity's lists, repeated device ids
 * are collapsed, entries whose ids came back under "deviceId" are dropped, and that step's summary
 * rows are redrawn from its device list. The four lists live as long as the activity and are
 * handed back to the sub-screens on each launch, so a step reopens with the current selection. The
 * complete button turns the launch name and the position and trigger lists into JSON, sends it
 * through SipUtil and finishes with RESULT_OK.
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
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.PositionBean;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class LinkageCreateActivity extends Activity {

    /**
     * Request codes that tell onActivityResult which step returned, so each result updates only
     * its own pair of lists and its own summary row container.
     */
    private static final int REQUEST_LINKAGE_CONDITION = 1;
    private static final int REQUEST_LINKAGE_EXECUTE = 2;

    private RelativeLayout rlNavigation;
    private ImageView ivBack;
    private TextView tvTitle, tvMenu;

    private LinearLayout llStep1, llStep2, llStep1Show, llStep2Show;
    /**
     * positionList is filled by the execute step and triggerList by the condition step; both must
     * be non-empty before the linkage can be sent.
     */
    private ArrayList<PositionBean> positionList, triggerList;
    /**
     * deviceList backs the condition summary and deviceList_new backs the execute summary; each
     * row shows a device name and its state.
     */
    private ArrayList<DeviceBean> deviceList, deviceList_new;

    private String linkageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs after initNavigation and initView, but the lists are only read inside
        // click handlers and results, which come after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_create);

        initNavigation();
        initView();
        initData();

        // Read after the listeners are set; the complete handler reads this field only when
        // clicked, so it sees the value stored here.
        linkageName = getIntent().getStringExtra(Constants.EXTRA_LINKAGE_NAME);
    }

    private void initNavigation() {
        rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        rlNavigation.setBackgroundColor(getResources().getColor(R.color.trans_black));

        ivBack = (ImageView) findViewById(R.id.iv_back_menuText);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.linkage_create);

        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs a name that is not an empty string plus at least one position and
                // one trigger; otherwise a toast asks the user to complete the linkage and the
                // screen stays open.
                if (!linkageName.equals("") && positionList.size() != 0 && triggerList.size() != 0) {

                    // The JSON takes the ctrl id of the first and of the last position and the
                    // position count as a string, for example "3" for three positions.
                    JSONObject obj = JsonUtils.getInstance(LinkageCreateActivity.this).
                            createLinkageJson("", linkageName, positionList, positionList.get(0).getCtrlId(),
                                    positionList.size() + "", positionList.get(positionList.size() - 1).getCtrlId(), triggerList);

                    Log.e("will","positionList_LinkageCreateActivity"+positionList);
                    Log.e("will","triggerList_LinkageCreateActivity"+triggerList);
                    SipUtil.getSipUtilInstance().sendTextMessage(obj);

                    // RESULT_OK lets the caller know a linkage was sent.
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(LinkageCreateActivity.this, "请完善联动信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        llStep1 = (LinearLayout) findViewById(R.id.ll_step1_linkage);
        llStep1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkageCreateActivity.this, LinkageSetConditionActivity.class);
                // The current lists go back to the condition screen together with the "create"
                // mode flag, so earlier choices can be shown and edited there.
                intent.putExtra("deviceList_condition", deviceList);
                intent.putExtra("triggerList_condition", triggerList);
                intent.putExtra("long_delete","create");
                startActivityForResult(intent, REQUEST_LINKAGE_CONDITION);
            }
        });
        llStep2 = (LinearLayout) findViewById(R.id.ll_step2_linkage);
        llStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkageCreateActivity.this, LinkageExecuteActivity.class);
                // The execute step gets the same treatment with its own device and position lists.
                intent.putExtra("deviceList_execute", deviceList_new);
                intent.putExtra("positionList_execute", positionList);
                intent.putExtra("long_delete","create");
                startActivityForResult(intent, REQUEST_LINKAGE_EXECUTE);
            }
        });

        llStep1Show = (LinearLayout) findViewById(R.id.ll_step1Show_linkage);
        llStep2Show = (LinearLayout) findViewById(R.id.ll_step2Show_linkage);


    }

    private void initData() {
        positionList = new ArrayList<>();
        triggerList = new ArrayList<>();
        deviceList = new ArrayList<>();
        deviceList_new = new ArrayList<>();
    }

    /**
     * Removes entries that share a device id and keeps the last copy, so values appended later
     * win. Example with ids [A, B, A]: i=0 matches j=2, index 0 is removed giving [B, A]; then B
     * against A finds nothing.
     */
    public void reChecking_triggerList() {
        for (int i = 0; i < triggerList.size() - 1; i++) {
            for (int j = i + 1; j < triggerList.size(); j++) {
                if (triggerList.get(i).getDeviceId()
                        .equals(triggerList.get(j).getDeviceId())) {
                    // Setting j to i makes the next pass start again at i+1, which compares the
                    // element that has just shifted into slot i against the rest of the list.
                    j = i;
                    triggerList.remove(i);
                }
            }
        }
    }

    /**
     * Same last-copy-wins pass as above, applied to the execute positions.
     */
    public void reChecking_positionList() {
        for (int i = 0; i < positionList.size() - 1; i++) {
            for (int j = i + 1; j < positionList.size(); j++) {
                if (positionList.get(i).getDeviceId()
                        .equals(positionList.get(j).getDeviceId())) {
                    j = i;
                    positionList.remove(i);
                }
            }
        }
    }

    /**
     * Same pass for the condition device states.
     */
    public void reChecking_deviceList() {
        for (int i = 0; i < deviceList.size() - 1; i++) {
            for (int j = i + 1; j < deviceList.size(); j++) {
                if (deviceList.get(i).getDeviceId()
                        .equals(deviceList.get(j).getDeviceId())) {
                    j = i;
                    deviceList.remove(i);
                }
            }
        }
    }

    /**
     * Same pass for the execute device states.
     */
    public void reChecking_deviceList_new() {
        for (int i = 0; i < deviceList_new.size() - 1; i++) {
            for (int j = i + 1; j < deviceList_new.size(); j++) {
                if (deviceList_new.get(i).getDeviceId()
                        .equals(deviceList_new.get(j).getDeviceId())) {
                    j = i;
                    deviceList_new.remove(i);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result matches neither branch and leaves every list unchanged.
        if (requestCode == REQUEST_LINKAGE_CONDITION && resultCode == RESULT_OK) {
            final ArrayList<String> id = data.getStringArrayListExtra("deviceId");
            ArrayList<PositionBean> positionBeanList = (ArrayList<PositionBean>) data.getSerializableExtra(Constants.EXTRA_TRIGGER_LIST);
            ArrayList<DeviceBean> deviceBeanList = (ArrayList<DeviceBean>) data.getSerializableExtra(Constants.EXTRA_DEVICE_STATE_LIST);

            // New states are appended before deduplication so that a device picked again replaces
            // its older state.
            deviceList.addAll(deviceBeanList);
            reChecking_deviceList();

            // Rows are rebuilt from the full list every time, so old rows are cleared first to
            // avoid showing a device twice.
            llStep1Show.removeAllViews();

            // drop the devices whose ids were returned in "deviceId"
            for (int i = 0; i < deviceList.size(); i++) {
                for (int j = 0; j < id.size(); j++) {
                    if (deviceList.get(i).getDeviceId().equals(id.get(j))) {
                        deviceList.remove(i);
                        // Stepping i back keeps the element that slid into slot i after the
                        // removal from being skipped; for example, removing index 1 of [A, B, C]
                        // puts C at index 1, which is checked next.
                        i--;
                        break;
                    }
                }
            }

            for (int i = 0; i < deviceList.size(); i++) {
                View item = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
                TextView tvName = (TextView) item.findViewById(R.id.tv_name_itemLinkageCreate);

                // Each row reads "name-state" for one remaining device.
                tvName.setText(deviceList.get(i).getName() + "-" + deviceList.get(i).getDeviceState());
                llStep1Show.addView(item);
            }

            // Triggers go through the same merge, dedupe and id filter as the devices but have no
            // rows of their own.
            triggerList.addAll(positionBeanList);
            reChecking_triggerList();

            for (int i = 0; i < triggerList.size(); i++) {
                for (int j = 0; j < id.size(); j++) {
                    if (triggerList.get(i).getDeviceId().equals(id.get(j))) {
                        triggerList.remove(i);
                        i--;
                        break;
                    }
                }
            }

        } else if (requestCode == REQUEST_LINKAGE_EXECUTE && resultCode == RESULT_OK) {

            final ArrayList<String> id = data.getStringArrayListExtra("deviceId");
            ArrayList<PositionBean> positionBeanList = (ArrayList<PositionBean>) data.getSerializableExtra(Constants.EXTRA_POSITION_LIST);
            ArrayList<DeviceBean> deviceBeanList = (ArrayList<DeviceBean>) data.getSerializableExtra(Constants.EXTRA_DEVICE_STATE_LIST);

            // The execute branch mirrors the condition branch, using deviceList_new and
            // positionList and the position extra key.
            deviceList_new.addAll(deviceBeanList);
            reChecking_deviceList_new();

            llStep2Show.removeAllViews();

            // drop the devices whose ids were returned in "deviceId"
            for (int i = 0; i < deviceList_new.size(); i++) {
                for (int j = 0; j < id.size(); j++) {
                    if (deviceList_new.get(i).getDeviceId().equals(id.get(j))) {
                        deviceList_new.remove(i);
                        i--;
                        break;
                    }
                }
            }

            for (int i = 0; i < deviceList_new.size(); i++) {
                View item = getLayoutInflater().inflate(R.layout.item_linkage_create, null);
                TextView tvName = (TextView) item.findViewById(R.id.tv_name_itemLinkageCreate);

                tvName.setText(deviceList_new.get(i).getName() + "-" + deviceList_new.get(i).getDeviceState());
                llStep2Show.addView(item);
            }

            // positionList supplies the first and last ctrl id and the count used when the linkage
            // is sent.
            positionList.addAll(positionBeanList);
            reChecking_positionList();

            for (int i = 0; i < positionList.size(); i++) {
                for (int j = 0; j < id.size(); j++) {
                    if (positionList.get(i).getDeviceId().equals(id.get(j))) {
                        positionList.remove(i);
                        i--;
                        break;
                    }
                }
            }

        }
    }
}
