/*
 * Lets the user pick a province and then a city from two lists, then sends the pair to the server
 * as the gateway's location. onCreate fetches the provinces into values_province. Tapping a
 * province stores its name, resets cityName, installs a fresh CityAdapter over values_city and
 * fetches that province's cities into it. Tapping a city stores its name, and the OK button posts
 * the update only once both names differ from the single-space placeholder. Server result numbers
 * and network failures are translated into local codes that the Handler shows as toasts, and a
 * successful update returns RESULT_OK and closes the screen.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.CityAdapter;
import com.calvemex.kuoer.smarthome.activity.adapter.ProvinceAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CityBean;
import com.calvemex.kuoer.smarthome.widget.SubListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayCityActivity extends Activity {
    private LinearLayout  layout_back,layout_navigation;
    private TextView txt_title;
    private SubListView hotListView;
    private ProvinceAdapter provinceAdapter;
    private SubListView subListView;
    private CityAdapter cityAdapter;
    /**
     * A single space means "not chosen yet". The OK handler compares against exactly this string,
     * so any other default would pass its check.
     */
    private String provinceName=" ";
    private String cityName=" ";
    private Button btnOK;
    private String provinceId;
    /**
     * Backing lists shared with the adapters. The network callbacks fill them in place and then
     * notify the adapter.
     */
    private ArrayList<CityBean> values_province=new ArrayList<CityBean>();
    private ArrayList<CityBean> values_city=new ArrayList<CityBean>();

    /**成功*/
    private static final int SUCCESS = 1;
    /**token验证失败*/
    private static final int TOKEN_FAILURE = -1;

    /**服务器错误*/
    private static final int SERVER_ERROR = -2;

    /**参数错误*/
    private static final int PARAMETER_ERROR = -3;
    /** 已存在*/
    private static final int ALREADY_EXIST = 0;
    /** 连接超时*/
    private static final int TIME_OUT = 10;

    /**
     * Switches on local codes, not on the server's numbers. The callbacks translate them first;
     * for example, result 2002 is posted as ALREADY_EXIST (0).
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SUCCESS:
                    Toast.makeText(GatewayCityActivity.this, "设置网关位置信息成功！", Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells the launching activity that the location was changed, before
                    // this screen closes.
                    setResult(RESULT_OK);
                    finish();
                    break;

                case ALREADY_EXIST:
                    Toast.makeText(GatewayCityActivity.this, "已是该位置，不需要修改", Toast.LENGTH_SHORT).show();
                    break;

                case TOKEN_FAILURE:
                    Toast.makeText(GatewayCityActivity.this, "token验证失败", Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_ERROR:
                    Toast.makeText(GatewayCityActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;

                case PARAMETER_ERROR:
                    Toast.makeText(GatewayCityActivity.this, "参数不完整", Toast.LENGTH_SHORT).show();
                    break;

                case TIME_OUT:
                    Toast.makeText(GatewayCityActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_city);
        setNavigation();
        initView();
        // findProvince is asynchronous. The province list stays empty until its callback adds the
        // entries.
        findProvince();
        initData();
    }

    private void setNavigation(){
        layout_navigation= (LinearLayout) findViewById(R.id.include_layout_gatewayRename);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back= (LinearLayout) findViewById(R.id.layout_navigation_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_title= (TextView) findViewById(R.id.tv_activity_title);
        txt_title.setText("网关地址");
    }

    private void initView(){
        hotListView= (SubListView) findViewById(R.id.listView_province);
        provinceAdapter=new ProvinceAdapter(GatewayCityActivity.this,values_province);
        hotListView.setAdapter(provinceAdapter);
        subListView = (SubListView) findViewById(R.id.subListView_city);
        btnOK= (Button) findViewById(R.id.btn_ok_gatewayCity);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses the update until a province and then a city have been tapped. Choosing a
                // new province resets cityName, so a city from the previous province cannot be
                // sent with it.
                if (provinceName.equals(" ")||cityName.equals(" ")){
                    Toast.makeText(GatewayCityActivity.this, "请选择网关所在省市信息！", Toast.LENGTH_SHORT).show();
                }else{
                    setGatewayLocation(provinceName,cityName);
                }


            }
        });
    }

    private void initData(){

        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceId = values_province.get(position).getProvinceId();
                provinceName = values_province.get(position).getProvinceName();
                cityName = " ";
                // The request is asynchronous, and its callback is delivered on this same main
                // thread. So cityAdapter, assigned a few lines below, exists before the callback
                // fills values_city and notifies it.
                findCity(provinceId);
                provinceAdapter.setSelectedPosition(position);
                provinceAdapter.notifyDataSetInvalidated();
                // Clears the old cities and builds a fresh adapter, so the previous province's
                // cities disappear at once instead of when the response arrives.
                values_city.clear();
                cityAdapter = new CityAdapter(getApplicationContext(), values_city, position);
                subListView.setAdapter(cityAdapter);
                // The city listener is set again on each province tap and reads values_city at tap
                // time, so it matches the list currently loaded.
                subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        cityAdapter.setSelectedPosition(position);
                        cityName = values_city.get(position).getCityName();
                    }
                });
            }
        });
    }

    /**
     * 设置网关城市地址信息
     * @param provinceName 省
     * @param cityName 市
     */
    private void setGatewayLocation(final String provinceName,String cityName){
        String url = Constants.HOST+"/api/app/gateway/area/update/v1";
        AsyncHttpClient client = new AsyncHttpClient();
        // TIME_OUT (10) serves both as the client timeout value and as the Handler code for
        // failures.
        client.setTimeout(TIME_OUT);

        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        // The country is fixed to "cn", the same country used by the province and city lookups.
        params.put("country", "cn");
        params.put("province", provinceName);
        params.put("city", cityName);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("dev", "gateway area object:"+object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");

                    // Success needs both code 200 and result 2003. A result not listed in this
                    // chain posts no message at all.
                    if(code == 200 && result == 2003){
                        handler.sendEmptyMessage(SUCCESS);
                    }else if(result == 2002){
                        handler.sendEmptyMessage(ALREADY_EXIST);
                    }else if(result == 1004){
                        handler.sendEmptyMessage(TOKEN_FAILURE);
                    }else if(result == 2001){
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }else if(result == 4000){
                        handler.sendEmptyMessage(PARAMETER_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is reported as SERVER_ERROR.
                    handler.sendEmptyMessage(SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, whatever its status code, is shown with the network failure text.
                handler.sendEmptyMessage(TIME_OUT);
            }
        });
    }

    private void findCity(String provinceId){
        // provinceId is appended to the query string exactly as stored in the tapped province
        // bean.
        String url = "http://common.api.smarthome.example/app/country/province/city/list?country=cn&provinceID="+provinceId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(TIME_OUT);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("dev","gateway city object:"+object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");

                    if(code == 200 && result == 2003){
                        JSONArray jsonArray = object.optJSONArray("info");

                        ArrayList<CityBean> cityBean_list = new ArrayList<CityBean>();

                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject cityObject = jsonArray.optJSONObject(i);
                            CityBean cityBean = new CityBean();
                            cityBean.setCityName(cityObject.optString("city"));
                            cityBean.setCityId(cityObject.optString("cityID"));
                            cityBean_list.add(cityBean);
                        }
                        // Cleared and refilled in place instead of replaced, because cityAdapter
                        // holds a reference to this list.
                        values_city.clear();
                        values_city.addAll(cityBean_list);
                        cityAdapter.notifyDataSetChanged();
                    }else if(result == 2002){
                        // Reuses the update call's result mapping, so a lookup returning 2002
                        // shows the "already this location" toast.
                        handler.sendEmptyMessage(ALREADY_EXIST);
                    }else if(result == 1004){
                        handler.sendEmptyMessage(TOKEN_FAILURE);
                    }else if(result == 2001){
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }else if(result == 4000){
                        handler.sendEmptyMessage(PARAMETER_ERROR);
                    }
                } catch (JSONException e) {
                    // A parse error here is only logged, and the city list keeps whatever it held.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        });
    }

    private void findProvince(){
        String url = "http://common.api.smarthome.example/app/country/province/list?country=cn";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(TIME_OUT);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("dev","gateway province object:"+object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");

                    if(code == 200 && result == 2003){
                        JSONArray jsonArray = object.optJSONArray("info");

                        ArrayList<CityBean> cityBean_list = new ArrayList<>();

                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject cityObject = jsonArray.optJSONObject(i);
                            CityBean cityBean = new CityBean();
                            cityBean.setProvinceName(cityObject.optString("province"));
                            cityBean.setProvinceId(cityObject.optString("provinceID"));
                            cityBean_list.add(cityBean);
                        }
                        // Appended without clearing. This runs once, from onCreate, so the list
                        // starts empty.
                        values_province.addAll(cityBean_list);
                        provinceAdapter.notifyDataSetChanged();
                    }else if(result == 2002){
                        handler.sendEmptyMessage(ALREADY_EXIST);
                    }else if(result == 1004){
                        handler.sendEmptyMessage(TOKEN_FAILURE);
                    }else if(result == 2001){
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }else if(result == 4000){
                        handler.sendEmptyMessage(PARAMETER_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        });

    }

}
