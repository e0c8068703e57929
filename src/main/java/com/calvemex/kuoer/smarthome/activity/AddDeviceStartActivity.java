/*
 * Hosts a four-step add-device wizard as fragments inside a CustomViewPager. The add-device type
 * from the launching intent is passed to steps 2 and 3. The pager moves forward when
 * CHANGE_FRAGMENT2..4 messages reach the handler exposed by getHandlerChangePager. Pressing back
 * on page 1 sends an exclusion JSON message through SipUtil, and on page 2 an inclusion message,
 * and either one closes the wizard. deviceID is only held here and read or written through its
 * getter and setter.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.ViewPageAdapter;
import com.calvemex.kuoer.smarthome.activity.fragment.AddDeviceStep1Fragment;
import com.calvemex.kuoer.smarthome.activity.fragment.AddDeviceStep2Fragment;
import com.calvemex.kuoer.smarthome.activity.fragment.AddDeviceStep3Fragment;
import com.calvemex.kuoer.smarthome.activity.fragment.AddDeviceStep4Fragment;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddDeviceStartActivity extends FragmentActivity {

    /**
     * Each message code equals its step number, and the page index it selects is one less: 2
     * selects page 1, 3 selects page 2, 4 selects page 3.
     */
    public final static int CHANGE_FRAGMENT2 = 2;
    public final static int CHANGE_FRAGMENT3 = 3;
    public final static int CHANGE_FRAGMENT4 = 4;
    private PagerAdapter pagerAdapter;
    /**
     * -1 when the launching intent carries no EXTRA_ADD_DEVICE_TYPE.
     */
    private int addDeviceType;
    private CustomViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private AddDeviceStep1Fragment addDeviceStep1;
    private AddDeviceStep2Fragment addDeviceStep2;
    private AddDeviceStep3Fragment addDeviceStep3;
    private AddDeviceStep4Fragment addDeviceStep4;
    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_start);


        Intent intent = getIntent();
        addDeviceType = intent.getIntExtra(Constants.EXTRA_ADD_DEVICE_TYPE, -1);

        // Must run before the adapter is built, because it finds viewPager and fills fragmentList.
        // Without it, setAdapter would hit a null pager and an empty page list.
        addDeviceFlow();
        pagerAdapter = new ViewPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The order of insertion fixes the page indexes: step 1 is page 0 and step 4 is page 3. The
     * onKeyDown checks and the handler cases depend on this order.
     */
    private void addDeviceFlow() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpage);
        addDeviceStep1 = new AddDeviceStep1Fragment();
        addDeviceStep2 = new AddDeviceStep2Fragment();
        addDeviceStep3 = new AddDeviceStep3Fragment();
        addDeviceStep4 = new AddDeviceStep4Fragment();
        // Only steps 2 and 3 receive the add-device type; steps 1 and 4 are not given it.
        addDeviceStep2.setAddDeviceType(addDeviceType);
        addDeviceStep3.setAddDeviceType(addDeviceType);
        fragmentList.add(addDeviceStep1);
        fragmentList.add(addDeviceStep2);
        fragmentList.add(addDeviceStep3);
        fragmentList.add(addDeviceStep4);

    }

    public void initView() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpage);

        addDeviceStep1 = new AddDeviceStep1Fragment();
        addDeviceStep2 = new AddDeviceStep2Fragment();
        addDeviceStep3 = new AddDeviceStep3Fragment();
        addDeviceStep4 = new AddDeviceStep4Fragment();

        fragmentList.add(addDeviceStep4);
        fragmentList.add(addDeviceStep3);
        fragmentList.add(addDeviceStep2);
        fragmentList.add(addDeviceStep1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is handled, so the matching key-up does not trigger a second
        // send.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Page 1 is step 2, which sends an exclusion message; page 2 is step 3, which sends an
            // inclusion message. Both messages carry today's date in yyyy/MM/dd form.
            if (viewPager.getCurrentItem() == 1) {
                JSONObject object = JsonUtils.getInstance(this).exclusionToJson("", "1", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(object);
                this.finish();
            } else if (viewPager.getCurrentItem() == 2) {
                JSONObject object = JsonUtils.getInstance(this).inclusionToJson("", "1", Utils.getCurrentTime("yyyy/MM/dd"));
                SipUtil.getSipUtilInstance().sendTextMessage(object);
                this.finish();
            }
            // Back is consumed on every page, so on pages 0 and 3 pressing it does nothing and the
            // wizard stays open.
            return true;
        }
        // Other keys return false without calling super.
        return false;
    }

    /**
     * 设置viewpager当前项
     */
    private Handler handlerChangePager = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other what value is ignored, leaving the current page unchanged.
            switch (msg.what) {
                case CHANGE_FRAGMENT2:
                    viewPager.setCurrentItem(1);
                    break;
                case CHANGE_FRAGMENT3:
                    viewPager.setCurrentItem(2);
                    break;
                case CHANGE_FRAGMENT4:
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    };

    public Handler getHandlerChangePager() {
        return handlerChangePager;
    }
}
