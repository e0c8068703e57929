/*
 * Main dashboard fragment of the app. It sizes a grid of tiles from the screen width and wires
 * taps to device screens or to scene commands. It loads the gateway's robot list and the outdoor
 * and indoor weather. onCreateView finds and sizes every view first, then starts three concurrent
 * HTTP requests, but only if the gateway id, access token and user id are all set. The robot reply
 * fills the shared list field, which the five mode tiles read on tap. Each weather reply is packed
 * into a WeatherBean and posted to handler with a what code, and handleMessage writes the text
 * views that initialSize bound. Weather can be refreshed through the refresh icon, through
 * freshWeather, or by returning OK from the city screen.
 */
package com.calvemex.kuoer.smarthome.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.AirConditionListActivity;
import com.calvemex.kuoer.smarthome.activity.BackgroundMusicActivity;
import com.calvemex.kuoer.smarthome.activity.CurtainListActivity;
import com.calvemex.kuoer.smarthome.activity.EnvironmentListActivity;
import com.calvemex.kuoer.smarthome.activity.GatewayCityActivity;
import com.calvemex.kuoer.smarthome.activity.NewWindActivity;
import com.calvemex.kuoer.smarthome.activity.HealthActivity;
import com.calvemex.kuoer.smarthome.activity.LinkageListActivity;
import com.calvemex.kuoer.smarthome.activity.MainActivity;
import com.calvemex.kuoer.smarthome.activity.RobotControlActivity;
import com.calvemex.kuoer.smarthome.activity.SecurityActivity;
import com.calvemex.kuoer.smarthome.activity.WarmListActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.RobotControlBean;
import com.calvemex.kuoer.smarthome.bean.WeatherBean;
import com.calvemex.kuoer.smarthome.bean.WeatherIndexBean;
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
 * 主页
 */
public class Main2Fragment extends Fragment{

    /**
     * Tile containers, each looked up in initialSize and given LayoutParams built from the square
     * unit and gap there, plus a click listener; they are not touched after setup.
     */
    private LinearLayout layout_weather;
    private LinearLayout layout_robot;
    private RelativeLayout layout_cloudeye;
    private LinearLayout layout_mode1;
    private LinearLayout layout_mode2;
    private LinearLayout layout_mode3;
    private LinearLayout layout_mode4;
    private LinearLayout layout_mode5;
    private LinearLayout layout_light;
    private LinearLayout layout_airconditon;
    private LinearLayout layout_outlet;
    private LinearLayout layout_curtain;
    private LinearLayout layout_security;
    private LinearLayout layout_environment;
    private LinearLayout layout_add;
    private LinearLayout layout_music;
    private LinearLayout layout_newWind;
    private LinearLayout layout_warm;
    private LinearLayout layout_health;
    private LinearLayout layout_more;


    /**
     * Host activity kept from onAttach.
     */
    private MainActivity mActivity;
    private TextView tvCity; //城市
    private TextView tvUpdateTime;  // 更新时间
    private TextView tvRealTemperature; //室外实时温度
    private TextView tvWind;    //风向
    private TextView tvWeather; //天气描述
    private TextView tvWholeTemperature;    //一整天的气温
    private TextView tvPM25Outdoor;   // 室外PM2.5
    private TextView tvInsideTemperature;   //室内温度
    private TextView tvLight;   //室内湿度
    private TextView tvPM25;    //室内PM2.5
    private TextView tvUltraviolet; //室内二氧化碳等级
    /**
     * Refresh icon. Its listener reruns both weather requests, and freshWeather triggers the same
     * listener from code.
     */
    private ImageView ivFreshAir;

    /**
     * Robot entries from the last pullData reply that had an info array. It stays null until then
     * and is replaced as a whole on each such reply, never merged. The mode tiles scan it for
     * is_init values "1" to "5".
     */
    private ArrayList<RobotControlBean> list;
    /** 网关城市界面的请求码 */
    private static final int REQUEST_CITY = 1;

    /**
     * what codes that route async results into handler. Success messages carry a WeatherBean in
     * obj and failure messages carry no payload; outdoor and indoor results use separate pairs so
     * each shows its own toast.
     */
    private static final int WEATHER_SUCCESS = 1;
    private static final int WEATHER_FAILURE = 2;
    private static final int GET_GATEWAY_IP_SUCCESS = 3;
    private static final int WEATHER_INDOOR_SUCCESS = 4;
    private static final int GET_GATEWAY_ADDRESS_SUCCESS = 5;
    private static final int WEATHER_INDOOR_FAILURE = 6;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to MainActivity hosts; attaching it to any other activity
        // type throws ClassCastException here.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the fragment manager attaches the returned view itself.
        // initialSize must run before any request is started, because handleMessage writes into
        // the TextView fields it assigns.
        View mView = inflater.inflate(R.layout.activity_main_content2, null);
        initialSize(mView);

        // TextUtils.isEmpty treats null and "" alike, so all three session values must be
        // non-empty. Otherwise nothing is fetched: the weather area keeps its layout text and list
        // stays null, so mode taps do nothing.
        if (!TextUtils.isEmpty(Constants.GATEWAY_ID) && !TextUtils.isEmpty(Constants.ACCESSTOKEN) && !TextUtils.isEmpty(Constants.USERID)) {
            // The three requests run in parallel with no fixed completion order; each reports on
            // its own, so an outdoor failure does not stop the indoor values from showing.
            pullData();
            pullWeatherOutdoorData();
            pullWeatherIndoorData();
        }
        return mView;
    }

    /**
     * Refreshes by simulating a tap on the icon, which reuses its listener. It needs onCreateView
     * to have run, because ivFreshAir is only assigned in initialSize and is null before that.
     */
    public void freshWeather() {
        ivFreshAir.performClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the screen started with REQUEST_CITY refreshes; a cancelled
        // city choice leaves the shown weather as it was.
        if (requestCode == REQUEST_CITY && resultCode == Activity.RESULT_OK) {
            freshWeather();
        }
    }

    /**
     * 初始化控件大小，每次锁定布局的时候，都得按照比例来
     */
    private void initialSize(View mView) {
        // The screen size comes from the default display in raw pixels, so all tile sizes follow
        // the physical width in the current orientation each time the view is created.
        WindowManager wm = (WindowManager) getActivity().getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int width1 = Px2Dp(getActivity().getBaseContext(), width);
        // kk is 5dp converted to pixels and serves as the gap unit. For example, at density 3.0 it
        // is 5*3+0.5 = 15.5, truncated to 15.
        int kk = dip2px(getActivity().getBaseContext(), 5);
        //方块大小 = (屏幕宽度-9个间距)/6
        int squalWidth = (width - 9 * kk) / 6;

        layout_weather = (LinearLayout) mView.findViewById(R.id.layout_main_weather);
        // The weather panel is the full width minus four gaps, and three units plus the two gaps
        // between them tall. In the example that is 1080 - 60 = 1020 wide by 157*3 + 30 = 501
        // high.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width - 4 * kk, squalWidth * 3 + 2 * kk);
        layout_weather.setLayoutParams(layoutParams1);
        // 设置网关所在城市，返回后刷新天气
        layout_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty GATEWAY_ID makes this tap a no-op. Every device tile below
                // repeats the same guard, so nothing opens before a gateway is bound.
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // Started for a result so that onActivityResult can refresh the weather once a
                    // city has been picked.
                    startActivityForResult(new Intent(getActivity(), GatewayCityActivity.class), REQUEST_CITY);
                }
            }
        });
        //天气
        tvCity = (TextView) mView.findViewById(R.id.tv_currentCity_itemWeather);
        // Each weather label is bound here and written only from handleMessage, never directly
        // from the network callbacks.
        tvUpdateTime = (TextView) mView.findViewById(R.id.tv_updateTime_itemWeather);
        tvRealTemperature = (TextView) mView.findViewById(R.id.tv_realTime_itemWeather);
        tvWeather = (TextView) mView.findViewById(R.id.tv_weather_itemWeather);
        tvWind = (TextView) mView.findViewById(R.id.tv_wind_itemWeather);
        tvWholeTemperature = (TextView) mView.findViewById(R.id.tv_temperature_itemWeather);
        tvPM25Outdoor = (TextView) mView.findViewById(R.id.tv_pm25_outdoor_itemWeather);
        tvInsideTemperature = (TextView) mView.findViewById(R.id.tv_inside_itemWeather);
        tvLight = (TextView) mView.findViewById(R.id.tv_light_itemWeather);
        tvPM25 = (TextView) mView.findViewById(R.id.tv_pm25_itemWeather);
        tvUltraviolet = (TextView) mView.findViewById(R.id.tv_ultraviolet_itemWeather);
        ivFreshAir = (ImageView) mView.findViewById(R.id.iv_fresh_weather);
        ivFreshAir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two weather requests are repeated; the robot list behind the mode tiles
                // is not reloaded by this icon.
                pullWeatherOutdoorData();
                pullWeatherIndoorData();
            }
        });

        layout_cloudeye = (RelativeLayout) mView.findViewById(R.id.layout_main_cloudeye);
        // A three-unit square with its two inner gaps, the same height as the weather panel (501
        // in the example), so the two sit flush.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(squalWidth * 3 + 2 * kk, squalWidth * 3 + 2 * kk);
        layout_cloudeye.setLayoutParams(layoutParams2);
        layout_cloudeye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // This tile opens the curtain list screen.
                    Intent intent = new Intent(getActivity(), CurtainListActivity.class);
                    startActivity(intent);
                }
            }
        });
        layout_robot = (LinearLayout) mView.findViewById(R.id.layout_main_robot);
        // Two units plus one gap (157*2 + 15 = 329 in the example). Every device tile below uses
        // this same size, so they tile evenly with kk margins between them.
        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layout_robot.setLayoutParams(layoutParams8);
        layout_robot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // Opens the robot control screen, where the robots used by the mode tiles are
                    // managed.
                    Intent intent = new Intent(getActivity(), RobotControlActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Mode tiles are one unit square. Margins differ per tile: top on modes 1 and 4, left on
        // mode 2, none on 3 and 5, to fit the gaps of the grid around them.
        layout_mode1 = (LinearLayout) mView.findViewById(R.id.layout_main_mode1);
        LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
        layoutParams9.topMargin = kk;
        layout_mode1.setLayoutParams(layoutParams9);
        layout_mode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scene trigger. Every robot whose is_init equals this tile's number ("1" here)
                // gets an execute JSON built with the argument "4" and sent through SipUtil.
                // Several matches each send and toast separately, no match does nothing, and a
                // null or empty list ignores the tap.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getIsInit().equals("1")) {
                            JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
                            SipUtil.getSipUtilInstance().sendTextMessage(object);
                            // The toast appears as soon as the message is handed to SipUtil; this
                            // code waits for no reply before reporting success.
                            Toast.makeText(getActivity(), list.get(i).getRobotName() + "执行成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        layout_mode2 = (LinearLayout) mView.findViewById(R.id.layout_main_mode2);
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
        layoutParams10.leftMargin = kk;
        layout_mode2.setLayoutParams(layoutParams10);
        layout_mode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Same loop as mode 1, matching robots whose is_init is "2".
                        if (list.get(i).getIsInit().equals("2")) {
                            JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
                            SipUtil.getSipUtilInstance().sendTextMessage(object);
                            Toast.makeText(getActivity(), list.get(i).getRobotName() + "执行成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        layout_mode3 = (LinearLayout) mView.findViewById(R.id.layout_main_mode3);
        // Mode 3 gets no margin, unlike modes 1, 2 and 4.
        LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
        layout_mode3.setLayoutParams(layoutParams11);
        layout_mode3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Same loop, matching is_init "3".
                        if (list.get(i).getIsInit().equals("3")) {
                            JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
                            SipUtil.getSipUtilInstance().sendTextMessage(object);
                            Toast.makeText(getActivity(), list.get(i).getRobotName() + "执行成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        layout_mode4 = (LinearLayout) mView.findViewById(R.id.layout_main_mode4);
        LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
        // Top margin like mode 1, separating this tile from the one above it.
        layoutParams12.topMargin = kk;
        layout_mode4.setLayoutParams(layoutParams12);
        layout_mode4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Same loop, matching is_init "4".
                        if (list.get(i).getIsInit().equals("4")) {
                            JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
                            SipUtil.getSipUtilInstance().sendTextMessage(object);
                            Toast.makeText(getActivity(), list.get(i).getRobotName() + "执行成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        layout_mode5 = (LinearLayout) mView.findViewById(R.id.layout_main_mode5);
        LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(squalWidth, squalWidth);
        layout_mode5.setLayoutParams(layoutParams13);
        layout_mode5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Same loop, matching is_init "5". Values outside "1" to "5" are never
                        // triggered from this screen.
                        if (list.get(i).getIsInit().equals("5")) {
                            JSONObject object = JsonUtils.getInstance(getActivity()).executeRobotJson(list.get(i).getRobotId(), "4");
                            SipUtil.getSipUtilInstance().sendTextMessage(object);
                            Toast.makeText(getActivity(), list.get(i).getRobotName() + "执行成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });


        //灯光
        layout_light = (LinearLayout) mView.findViewById(R.id.layout_main_light);
        LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layout_light.setLayoutParams(layoutParams14);
        layout_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // The light tile opens SecurityActivity, the same screen the security tile
                    // opens.
                    Intent intent = new Intent(getActivity(), SecurityActivity.class);
                    startActivity(intent);
                }
            }
        });

        //暖通空调
        layout_airconditon = (LinearLayout) mView.findViewById(R.id.layout_main_aircondition);
        LinearLayout.LayoutParams layoutParams15 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        // Only the light, security, music and warm tiles are built without a leftMargin; every
        // other device tile gets one kk gap on its left.
        layoutParams15.leftMargin = kk;
        layout_airconditon.setLayoutParams(layoutParams15);
        layout_airconditon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    Intent intent = new Intent(getActivity(), AirConditionListActivity.class);
                    startActivity(intent);
                }
            }
        });
        //插座
        layout_outlet = (LinearLayout) mView.findViewById(R.id.layout_main_outlet);
        LinearLayout.LayoutParams layoutParams16 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layoutParams16.leftMargin = kk;
        layout_outlet.setLayoutParams(layoutParams16);
        layout_outlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // The outlet tile opens EnvironmentListActivity, the same screen the
                    // environment tile opens.
                    Intent intent = new Intent(getActivity(), EnvironmentListActivity.class);
                    startActivity(intent);
                }
            }
        });
        //窗帘开合器
        layout_curtain = (LinearLayout) mView.findViewById(R.id.layout_main_curtain);
        LinearLayout.LayoutParams layoutParams19 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layoutParams19.leftMargin = kk;
        layout_curtain.setLayoutParams(layoutParams19);
        layout_curtain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // The curtain tile opens LinkageListActivity, the same screen the add tile
                    // opens.
                    Intent intent = new Intent(getActivity(), LinkageListActivity.class);
                    startActivity(intent);
                }
            }
        });

        //安防
        layout_security = (LinearLayout) mView.findViewById(R.id.layout_main_security);
        LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layout_security.setLayoutParams(layoutParams17);
        layout_security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    Intent intent = new Intent(getActivity(), SecurityActivity.class);
                    startActivity(intent);
                }
            }
        });
        //环境
        layout_environment = (LinearLayout) mView.findViewById(R.id.layout_main_environment);
        LinearLayout.LayoutParams layoutParams18 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layoutParams18.leftMargin = kk;
        layout_environment.setLayoutParams(layoutParams18);
        layout_environment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // Opens the environment list, shared with the outlet tile.
                    Intent intent = new Intent(getActivity(), EnvironmentListActivity.class);
                    startActivity(intent);
                }
            }
        });
        //新增
        layout_add = (LinearLayout) mView.findViewById(R.id.layout_main_add);
        LinearLayout.LayoutParams layoutParams20 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layoutParams20.leftMargin = kk;
        layout_add.setLayoutParams(layoutParams20);
        layout_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // Opens the linkage list, shared with the curtain tile.
                    Intent intent = new Intent(getActivity(), LinkageListActivity.class);
                    startActivity(intent);
                }
            }
        });

        //音乐
        layout_music = (LinearLayout) mView.findViewById(R.id.layout_main_music);
        LinearLayout.LayoutParams layoutParams21 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layout_music.setLayoutParams(layoutParams21);
        layout_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // Opens the background music screen.
                    Intent intent = new Intent(getActivity(), BackgroundMusicActivity.class);
                    startActivity(intent);
                }
            }
        });
        //新风
        layout_newWind = (LinearLayout) mView.findViewById(R.id.layout_main_newWind);
        LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layoutParams22.leftMargin = kk;
        layout_newWind.setLayoutParams(layoutParams22);
        layout_newWind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // Opens the fresh-air screen.
                    Intent intent = new Intent(getActivity(), NewWindActivity.class);
                    startActivity(intent);
                }
            }
        });
        //供暖
        layout_warm = (LinearLayout) mView.findViewById(R.id.layout_main_warm);
        LinearLayout.LayoutParams layoutParams23 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layout_warm.setLayoutParams(layoutParams23);
        layout_warm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // Opens the heating list.
                    Intent intent = new Intent(getActivity(), WarmListActivity.class);
                    startActivity(intent);
                }
            }
        });
        //健康
        layout_health = (LinearLayout) mView.findViewById(R.id.layout_main_health);
        LinearLayout.LayoutParams layoutParams24 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layoutParams24.leftMargin = kk;
        layout_health.setLayoutParams(layoutParams24);
        layout_health.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                    // Opens the health screen.
                    Intent intent = new Intent(getActivity(), HealthActivity.class);
                    startActivity(intent);
                }
            }
        });
        //更多
        layout_more = (LinearLayout) mView.findViewById(R.id.layout_main_more);
        LinearLayout.LayoutParams layoutParams25 = new LinearLayout.LayoutParams(squalWidth * 2 + kk, squalWidth * 2 + kk);
        layoutParams25.leftMargin = kk;
        layout_more.setLayoutParams(layoutParams25);
        layout_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.GATEWAY_ID != null && !Constants.GATEWAY_ID.equals("")) {
                }
            }
        });

    }

    /**
     * Converts pixels to dp by dividing by the display density, adding 0.5 before the int cast to
     * round to nearest for positive input. For example, 1080 px at density 3.0 gives 360.5, which
     * becomes 360.
     */
    private int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px/scale+0.5f);
    }

    /**
     * Converts dp to pixels by multiplying by the density, rounding the same way. For example, 5dp
     * at density 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Guards the threshold ladders in handleMessage. parseDouble trims spaces and accepts forms
     * such as "1e3" and "NaN", and "" returns false. A null argument throws NullPointerException,
     * which this catch does not handle.
     */
    private boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Loads the gateway's robot list into list. The session values go as a JSON body because of
     * setUseJsonStreamer, and passing null to setElapsedFieldInJsonStreamer stops the library
     * adding its elapsed-time field to that body.
     */
    private void pullData() {
        String url = Constants.HOST + Constants.APP_SEARCH_ROBOT;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken",Constants.ACCESSTOKEN);
        params.put("gatewayid",Constants.GATEWAY_ID);
        Log.e("Main2Fragment pullData","gatewayid:" + Constants.GATEWAY_ID);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The body is decoded with the platform default charset. Text that is not JSON
                    // throws JSONException, which is only printed, so list keeps its previous
                    // value.
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("Main2Fragment pullData","object:" +object.toString());
                    int result = object.optInt("result");

                    int code = object.optInt("code");
                    // Both code 200 and result 2003 are required. Any other pair, or an info value
                    // that is missing or not an array, leaves list untouched; an empty array
                    // replaces it with an empty list, which makes every mode tap a no-op.
                    if (code == 200) {
                        if (result == 2003) {
                            JSONArray array = object.optJSONArray("info");
                            if (array != null) {
                                // The new list is assigned before it is filled, so a mode tap
                                // during this loop sees a partial list.
                                list = new ArrayList<>();
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject jObject = array.optJSONObject(j);
                                    RobotControlBean bean = new RobotControlBean();
                                    String createtime = jObject.optString("createtime");
                                    bean.setCreateTime(createtime);
                                    String robotname = jObject.optString("robotname");
                                    bean.setRobotName(robotname);
                                    String enable = jObject.optString("enable");
                                    bean.setEnable(enable);
                                    String length = jObject.optString("length");
                                    bean.setLength(length);
                                    String robotid = jObject.optString("robotid");
                                    bean.setRobotId(robotid);
                                    String user = jObject.optString("user");
                                    bean.setUser(user);
                                    String end = jObject.optString("end");
                                    bean.setEnd(end);
                                    String begin = jObject.optString("begin");
                                    bean.setBegin(begin);
                                    // is_init is the only field the mode tiles read. optString
                                    // returns "" for a missing key, so such a robot matches no
                                    // tile, and getIsInit never meets a null coming from this
                                    // parse.
                                    String isInit = jObject.optString("is_init");
                                    bean.setIsInit(isInit);

                                    // Every element is appended in array order, even when its
                                    // fields are blank; no duplicates are removed.
                                    list.add(bean);
                                }
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * 获取网关的对外Ip地址
     */
    private void getGatewayIP() {
        String url = Constants.HOST + Constants.SEARCH_GATEWAY_IP;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will","main fragment ip" + object.toString());
                    int code = object.optInt("code");
                    if (code == 200) {
                        int result = object.optInt("result");
                        if (result == 2003) {
                            String ip = object.optJSONObject("info").optString("commonaddress");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * 根据IP获取网关对外地址
     */
    private void getGatewayAddress(String ip) {
        String url = "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&ip=" + ip + "&coor=bd09ll";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will","mainFragment address:" + object.toString());
                    int status = object.optInt("status");
                    if (status == 0) {
                        JSONObject point = object.getJSONObject("content").getJSONObject("point");
                        String x = point.optString("x");
                        String y = point.optString("y");
                        String location = x + "," + y;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * 拉取天气信息
     * @param address 网关对外地址
     */
    private void pullWeatherData(String address) {
        String url = "http://api.map.baidu.com/telematics/v3/weather?location=" + address + "&output=json&ak=YOUR_BAIDU_AK";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will","mainFragment object:" + object.toString());
                    if (object.optInt("error") == 0) {
                        WeatherBean weatherBean = new WeatherBean();
                        String date = object.optString("date");
                        weatherBean.setDate(date);

                        JSONArray results = object.optJSONArray("results");
                        JSONObject jsonObject = results.getJSONObject(0);
                        String currentCity = jsonObject.optString("currentCity");
                        weatherBean.setCurrentCity(currentCity);
                        String pm25 = jsonObject.optString("pm25");
                        weatherBean.setPm25(pm25);
                        JSONArray indexArray = jsonObject.optJSONArray("index");

                        ArrayList<WeatherIndexBean> indexBeens = new ArrayList<>();
                        for (int j = 0; j < indexArray.length(); j++) {
                            WeatherIndexBean indexBean = new WeatherIndexBean();
                            JSONObject json = indexArray.getJSONObject(j);
                            indexBean.setTitle(json.optString("title"));
                            indexBean.setZs(json.optString("zs"));
                            indexBean.setTipt(json.optString("tipt"));
                            indexBean.setDes(json.optString("des"));
                            indexBeens.add(indexBean);
                        }
                        weatherBean.setIndex(indexBeens);

                        // 只取当天的天气
                        JSONArray weather_data = jsonObject.optJSONArray("weather_data");
                        JSONObject today = weather_data.getJSONObject(0);
                        String dateDetail = today.optString("date");
                        weatherBean.setDateDetail(dateDetail);
                        String dayPictureUrl = today.optString("dayPictureUrl");
                        weatherBean.setDayPictureUrl(dayPictureUrl);
                        String nightPictureUrl = today.optString("nightPictureUrl");
                        weatherBean.setNightPictureUrl(nightPictureUrl);
                        String weather = today.optString("weather");
                        weatherBean.setWeather(weather);
                        String wind = today.optString("wind");
                        weatherBean.setWind(wind);
                        String temperature = today.optString("temperature");
                        weatherBean.setTemperature(temperature);

                        Message message = Message.obtain();
                        message.what = WEATHER_SUCCESS;
                        message.obj = weatherBean;
                        handler.sendMessage(message);

                        Log.e("will","weather:" + date + currentCity + pm25 + dateDetail + weather + wind + temperature);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(WEATHER_FAILURE);
            }
        });
    }

    /**
     * 拉取室外天气信息
     */
    private void pullWeatherOutdoorData() {
        // Posts the same three session values as pullData to the outdoor endpoint. It maps info
        // onto a WeatherBean and hands it to handler as WEATHER_SUCCESS, so views are only touched
        // in handleMessage.
        String url = Constants.HOST + Constants.APP_WEATHER_OUTDOOR;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        Log.e("pullWeatherOutdoorData", "gatewayid:" + Constants.GATEWAY_ID);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("pullWeatherOutdoorData", "object:" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // Only result is checked here, not code. Any other result and any transport
                    // failure post WEATHER_FAILURE, which shows one toast; a body that fails to
                    // parse posts nothing, so the user sees no reaction.
                    if (result == 2003) {
                        JSONObject jsonObject = object.optJSONObject("info");
                        WeatherBean weatherBean = new WeatherBean();
                        // The info keys map one to one onto bean setters. optString yields "" for
                        // an absent key, so a missing field shows as blank text rather than
                        // keeping the old value.
                        weatherBean.setArea(jsonObject.optString("area"));
                        weatherBean.setDate(jsonObject.optString("date"));
                        weatherBean.setNow_temperature(jsonObject.optString("now_temperature"));
                        weatherBean.setPm25(jsonObject.optString("pm25"));
                        weatherBean.setTemperature(jsonObject.optString("temperature"));
                        weatherBean.setWeather(jsonObject.optString("weather"));
                        weatherBean.setWind(jsonObject.optString("wind"));

                        Message message = Message.obtain();
                        message.what = WEATHER_SUCCESS;
                        message.obj = weatherBean;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(WEATHER_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(WEATHER_FAILURE);
            }
        });
    }

    /**
     * 拉取室内天气信息
     */
    private void pullWeatherIndoorData() {
        // Same request shape as the outdoor pull, against the indoor endpoint. It reports through
        // the WEATHER_INDOOR_* codes so a failure here shows its own toast.
        String url = Constants.HOST + Constants.APP_WEATHER_INDOOR;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        Log.e("pullWeatherIndoorData", "gatewayid:" + Constants.GATEWAY_ID);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("pullWeatherIndoorData", "object:" + object.toString());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    // A result other than 2003 and a transport failure both post
                    // WEATHER_INDOOR_FAILURE; a JSON parse error is printed and posts nothing.
                    if (result == 2003) {
                        JSONObject jsonObject = object.optJSONObject("info");
                        WeatherBean weatherBean = new WeatherBean();
                        // Only the indoor setters are filled, and they are the only bean fields
                        // handleMessage reads for WEATHER_INDOOR_SUCCESS.
                        weatherBean.setCo2_indoor(jsonObject.optString("co2"));
                        weatherBean.setHumidity_indoor(jsonObject.optString("humidity"));
                        weatherBean.setPm25_indoor(jsonObject.optString("pm25"));
                        weatherBean.setTemperature_indoor(jsonObject.optString("temperature"));

                        Message message = Message.obtain();
                        message.what = WEATHER_INDOOR_SUCCESS;
                        message.obj = weatherBean;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(WEATHER_INDOOR_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(WEATHER_INDOOR_FAILURE);
            }
        });
    }

    /**
     * Built by the no-argument constructor while the fragment is constructed, so it is bound to
     * that thread's Looper. All weather updates from the HTTP callbacks arrive here and are
     * applied one message at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WEATHER_SUCCESS:
                    WeatherBean bean = (WeatherBean) msg.obj;
                    // The city label comes from the bean's area field. A date of "D" is shown as
                    // 更新于D, and a pm25 of "40" as PM2.5:40.
                    tvCity.setText(bean.getArea());
                    tvUpdateTime.setText("更新于" + bean.getDate());
                    tvRealTemperature.setText(bean.getNow_temperature());
                    tvPM25Outdoor.setText("PM2.5:" + bean.getPm25());
                    tvWind.setText(bean.getWind());
                    tvWeather.setText(bean.getWeather());
                    tvWholeTemperature.setText(bean.getTemperature());
                    break;
                case WEATHER_FAILURE:
                    // getActivity() returns null once the fragment is detached, so a late failure
                    // skips the toast instead of building it with a null context.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取外部天气信息失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WEATHER_INDOOR_FAILURE:
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取内部天气信息失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WEATHER_INDOOR_SUCCESS:
                    WeatherBean indoorBean = (WeatherBean) msg.obj;
                    // A blank temperature or humidity keeps the previous text; otherwise a unit is
                    // appended, so "24" becomes 24℃ and "55" becomes 55%.
                    if (!indoorBean.getTemperature_indoor().equals("")) {
                        tvInsideTemperature.setText(indoorBean.getTemperature_indoor() + "℃");
                    }
                    if (!indoorBean.getHumidity_indoor().equals("")) {
                        tvLight.setText(indoorBean.getHumidity_indoor() + "%");
                    }
                    // The PM2.5 ladder uses strict upper bounds: 34.9 gives 优, 35 gives 良, and 149
                    // gives 中度污染. A value of 300 or more, NaN, or non-numeric text matches no
                    // branch, so the label keeps its previous text.
                    if (isNumber(indoorBean.getPm25_indoor())) {
                        if (Double.parseDouble(indoorBean.getPm25_indoor()) < 35) {
                            tvPM25.setText("优");
                        } else if (Double.parseDouble(indoorBean.getPm25_indoor()) < 75) {
                            tvPM25.setText("良");
                        } else if (Double.parseDouble(indoorBean.getPm25_indoor()) < 115) {
                            tvPM25.setText("轻度污染");
                        } else if (Double.parseDouble(indoorBean.getPm25_indoor()) < 150) {
                            tvPM25.setText("中度污染");
                        } else if (Double.parseDouble(indoorBean.getPm25_indoor()) < 250) {
                            tvPM25.setText("重度污染");
                        } else if (Double.parseDouble(indoorBean.getPm25_indoor()) < 300) {
                            tvPM25.setText("严重污染");
                        }
                    }
                    // The CO2 ladder works the same way: 449 gives 清新, 450 gives 优秀, and 1200
                    // gives 浑浊. A value of 2400 or more, NaN, or non-numeric text leaves the label
                    // unchanged.
                    if (isNumber(indoorBean.getCo2_indoor())) {
                        if (Double.parseDouble(indoorBean.getCo2_indoor()) < 450) {
                            tvUltraviolet.setText("清新");
                        } else if (Double.parseDouble(indoorBean.getCo2_indoor()) < 750) {
                            tvUltraviolet.setText("优秀");
                        } else if (Double.parseDouble(indoorBean.getCo2_indoor()) < 1000) {
                            tvUltraviolet.setText("良好");
                        } else if (Double.parseDouble(indoorBean.getCo2_indoor()) < 1500) {
                            tvUltraviolet.setText("浑浊");
                        } else if (Double.parseDouble(indoorBean.getCo2_indoor()) < 2000) {
                            tvUltraviolet.setText("污浊");
                        } else if (Double.parseDouble(indoorBean.getCo2_indoor()) < 2400) {
                            tvUltraviolet.setText("缺氧");
                        }
                    }
                    break;
                // Any other what code is ignored without touching the views.
                default:
                    break;
            }
        }
    };
}
