/*
 * Handles gateway messages both ways: getJsonResult parses an incoming push, chooses a broadcast
 * action from the codes in its 'extra' object and posts that broadcast through a Handler, while
 * the builder methods assemble outgoing requests. Every builder wraps its payload in the same
 * envelope of a numeric 'type', the gateway id and user id read from Constants at call time, and a
 * 'msg' object, and returns null if a JSONException occurs. The two directions meet in
 * Constants.GATEWAY_ID: a type-2 push overwrites it, and every request built afterwards carries
 * the new id. getJsonResult and sendBroad share the intent field, so sendBroad only selects an
 * intent and getJsonResult does the posting. One instance, holding the Context from the first
 * getInstance call, serves all callers.
 */
package com.calvemex.kuoer.smarthome.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.CtrlBean;
import com.calvemex.kuoer.smarthome.bean.GatewayBean;
import com.calvemex.kuoer.smarthome.bean.PositionBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Made with the no-argument Handler constructor, so it is bound to the Looper of whichever
     * thread first calls getInstance, and every broadcast posted by getJsonResult runs on that
     * thread; that thread must have a Looper or construction throws.
     */
    private Handler handler = new Handler();
    /**
     * Shared across calls and reset to null at the start of each push. The posted runnable sends
     * the intent this field held when it was posted.
     */
    private Intent intent;
    /**
     * Only the Context given on the first getInstance call is stored, and it is the one used for
     * every broadcast for the life of the singleton.
     */
    private Context context;
    /**
     * Holds the re-serialized 'extra' object of the latest push whose pushtype is 1; it is handed
     * straight to sendBroad as the broadcast payload.
     */
    private String result;

    /**
     * Creates the instance on first call only; the context argument of any later call is ignored,
     * so the first caller fixes both the Context and the Handler's thread.
     */
    public static JsonUtils getInstance(Context context) {
        if (instance == null) {
            instance = new JsonUtils(context);
        }
        return instance;
    }

    /**
     * Set once by getInstance and never cleared.
     */
    private static JsonUtils instance = null;

    private JsonUtils(Context context) {
        this.context = context;
    }

    /**
     * Expects str to be a JSON object holding an 'extra' object. Example:
     * {"extra":{"pushtype":1,"contenttype":3}} leads to a PUSH_TEMPERATURE broadcast carrying the
     * extra text; pushtype 2 leads to the gateway-binding broadcast; any other pushtype posts a
     * runnable that sends nothing.
     */
    public void getJsonResult(String str) {

        try {
            // Clearing the shared field first means a push that matches no case leaves null here,
            // instead of sending the previous push's intent again.
            intent = null;
            JSONObject json = new JSONObject(str);
            // getJSONObject throws when 'extra' is absent or not an object; the catch below then
            // ends the call and nothing is posted.
            JSONObject extra = json.getJSONObject("extra");
            // Both codes default to 0 through optInt when missing or not numeric, and 0 matches no
            // case in either switch.
            int pushtype = extra.optInt("pushtype");
            int contentType = extra.optInt("contenttype");
            Log.e("will", extra.toString());
            switch (pushtype) {
                case 1:
                    // The whole extra object becomes the payload, not a single field of it.
                    result = extra.toString();
                    // sendBroad only stores an intent in the shared field; the post below is what
                    // sends it.
                    sendBroad(contentType, result);
                    break;

                case 2:
                    GatewayBean bean = new GatewayBean();
                    // getString and getInt throw when a key is missing, jumping to the catch with
                    // no broadcast.
                    String gatewayid = extra.getString("gatewayid");
                    // This writes global state read by every request builder in this class, so all
                    // requests built after a type-2 push carry this id. The write comes before
                    // gatewayname and role are read, so a push that has gatewayid but lacks either
                    // of them still changes the id even though no broadcast follows.
                    Constants.GATEWAY_ID = gatewayid;
                    bean.setGatewayId(gatewayid);
                    String gatewayname = extra.getString("gatewayname");
                    bean.setGatewayName(gatewayname);
                    int role = extra.getInt("role");
                    bean.setRole(role);

                    // This intent carries no extras; receivers get only the action.
                    intent = new Intent("smarthome.intent.action.BING.GATEWAY");
                    break;

            }
            // Posted rather than sent at once. The intent is captured now, so a later call to
            // getJsonResult cannot replace it before it goes out.
            final Intent pending = intent;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Null when pushtype is neither 1 nor 2, or when sendBroad matched no
                    // contentType.
                    if (pending != null) {
                        context.sendBroadcast(pending);
                    }
                }
            });


        } catch (JSONException e) {
            // A parse failure ends here without posting anything, though the type-2 branch may
            // already have changed Constants.GATEWAY_ID.
            e.printStackTrace();
        }
    }

    /**
     * Maps a content code to a broadcast action and attaches result under the 'pushMessage' extra;
     * eight codes are handled: 3, 4, 5, 8, 10, 11, 12 and 4098. It only replaces the shared intent
     * field and sends nothing itself, so the broadcast happens only when getJsonResult posts it.
     * An unmatched code leaves the field as it was, which inside getJsonResult means null.
     */
    public void sendBroad(int contentType, String result) {
        switch (contentType) {
            case 3:
                intent = new Intent("smarthome.intent.action.PUSH_TEMPERATURE");
                intent.putExtra("pushMessage", result);
                break;
            case 4:
                intent = new Intent("smarthome.intent.action.PUSH_MOTION");
                intent.putExtra("pushMessage", result);
                break;
            case 5:
                intent = new Intent("smarthome.intent.action.PUSH_LUX");
                intent.putExtra("pushMessage", result);
                break;
            case 8:
                intent = new Intent("smarthome.intent.action.PUSH.SWITCH");
                intent.putExtra("pushMessage", result);
                break;
            case 10:
                intent = new Intent("smarthome.intent.action.PUSH.DOOR.SWITCH");
                intent.putExtra("pushMessage", result);
                break;
            case 11:
                intent = new Intent("smarthome.intent.action.PUSH.SMOKER.ALARM");
                intent.putExtra("pushMessage", result);
                break;
            case 12:
                intent = new Intent("smarthome.intent.action.PUSH_SIGLE_FIRE_SWITCH");
                intent.putExtra("pushMessage", result);
                break;
            // Handled like the other codes, with the same action-plus-pushMessage intent, but this
            // case also prints to standard output.
            case 4098:

                System.out.println("control time out");
                intent = new Intent("smarthome.intent.action.PUSH_NETWORK_FAIL");
                intent.putExtra("pushMessage", result);
                break;
        }
    }

    /**
     * 转化多个CtrlBean
     *
     * @param json
     * @return
     * @throws JSONException
     */
    public ArrayList<CtrlBean> parseCtrlTable(JSONObject json)
            throws JSONException {

        ArrayList<CtrlBean> beans = new ArrayList<CtrlBean>();
        // optJSONArray returns null when 'info' is missing or not an array, so callers must pass
        // an object that has an 'info' array.
        JSONArray infoArray = json.optJSONArray("info");
        // One CtrlBean per array element, kept in array order; an empty array yields an empty
        // list.
        for (int i = 0; i < infoArray.length(); i++) {
            // getJSONObject throws if an element is not an object, and the exception propagates to
            // the caller, discarding the beans built so far.
            JSONObject ctrlJson = infoArray.getJSONObject(i);
            CtrlBean bean = new CtrlBean();
            // optString gives an empty string and optInt gives 0 for missing keys, so absent
            // fields never fail the parse. Example: {"ctrlid":"7"} gives id "7", every other
            // string field empty and enable 0.
            bean.setId(ctrlJson.optString("ctrlid"));
            bean.setDevice_id(ctrlJson.optString("deviceid"));
            bean.setAction_id(ctrlJson.optString("actionid"));
            bean.setValue(ctrlJson.optString("value"));
            bean.setInit_time(ctrlJson.optString("inittime"));
            bean.setEnable(ctrlJson.optInt("enable"));
            beans.add(bean);
        }


        return beans;

    }

    /**
     * 包含模式
     *
     * @param ctrlId
     * @param value
     * @param time
     * @return
     */
    public JSONObject inclusionToJson(String ctrlId, String value, String time) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Produces {"type":7,"gatewayid":…,"userid":…,"msg":{"ctrlid","value","time"}};
            // controlToJson, exclusionToJson and deleteDeviceJson build the same msg shape and
            // differ only in this top-level type (1, 8 and 11).
            json.put("type", 7);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("ctrlid", ctrlId);
            msgJson.put("value", value);
            msgJson.put("time", time);
            json.put("msg", msgJson);
            Log.e("will", "json util inclusion to json" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // Every builder in this class handles JSONException this way: the partly built object
            // is dropped and null is returned, so callers must check for null before sending.
            json = null;
        }
        return json;
    }

    /**
     * 排除包含模式
     *
     * @param ctrlId
     * @param v
     * @param time
     * @return
     */
    public JSONObject exclusionToJson(String ctrlId, String v, String time) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Same message shape as inclusionToJson; only the type differs, 8 instead of 7.
            json.put("type", 8);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("ctrlid", ctrlId);
            msgJson.put("value", v);
            msgJson.put("time", time);
            json.put("msg", msgJson);
            Log.e("will", "json util exclusion to json" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 删除节点
     *
     * @param ctrlId
     * @param value
     * @param time
     * @return
     */
    public JSONObject deleteDeviceJson(String ctrlId, String value, String time) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Type 11 with the same ctrlid, value and time msg as controlToJson.
            json.put("type", 11);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("ctrlid", ctrlId);
            msgJson.put("value", value);
            msgJson.put("time", time);
            json.put("msg", msgJson);
            Log.e("will", "delete device json:" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 控制Json
     *
     * @param ctrlID
     * @param value
     * @param time
     * @return
     */
    public JSONObject controlToJson(String ctrlID, String value, String time) {

        JSONObject json = null;
        try {
            json = new JSONObject();
            // Type 1; the other single-control requests reuse this envelope and msg shape with a
            // different type number.
            json.put("type", 1);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("ctrlid", ctrlID);
            msgJson.put("value", value);
            msgJson.put("time", time);
            json.put("msg", msgJson);
            Log.e("will", "json util controlToJson" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    /**
     * 创建定时模式
     *
     * @param timingID
     * @param ctrlID
     * @param value
     * @param alarmTime
     * @param weeks
     * @param createTime
     * @return
     */
    public JSONObject createTimeJson(String timingID, String ctrlID,
                                     String value, String alarmTime, ArrayList<String> weeks,
                                     String deviceId, String createTime) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 4);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("timingid", timingID);
            msgJson.put("ctrlid", ctrlID);
            msgJson.put("value", value);
            msgJson.put("alarmtime", alarmTime);
            msgJson.put("deviceid", deviceId);
            JSONArray array = new JSONArray();
            // weeks is copied element by element into the 'loop' array in list order; an empty
            // list gives "loop":[].
            for (int i = 0; i < weeks.size(); i++) {
                array.put(weeks.get(i));
            }
            msgJson.put("loop", array);
            // Every timing request uses top-level type 4, and the request kind is the string in
            // msg.type: "1" here, "2" in modifyTimeJson, "3" in deleteTimeJson, and the caller's
            // value in controlTimeJson.
            msgJson.put("type", "1");
            json.put("msg", msgJson);
            // createtime sits at the top level beside msg, not inside it like the alarm fields.
            json.put("createtime", createTime);
            Log.e("will", "json util time" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    public JSONObject controlTimeJson(String timeID, String value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 4);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("timingid", timeID);
            // The caller's value fills the same msg.type key that the other timing builders set to
            // "1", "2" or "3"; no alarm time, loop or control fields are sent.
            msgJson.put("type", value);
            json.put("msg", msgJson);
            Log.e("will", "json control time" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    public JSONObject modifyTimeJson(String timingID, String ctrlID,
                                     String value, String alarmTime, ArrayList<String> weeks,
                                     String deviceId, String createTime) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 4);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("timingid", timingID);
            msgJson.put("ctrlid", ctrlID);
            msgJson.put("value", value);
            msgJson.put("alarmtime", alarmTime);
            msgJson.put("deviceid", deviceId);
            JSONArray array = new JSONArray();
            for (int i = 0; i < weeks.size(); i++) {
                array.put(weeks.get(i));
            }
            msgJson.put("loop", array);
            // The only difference from createTimeJson is this subtype, "2" instead of "1".
            msgJson.put("type", "2");
            json.put("msg", msgJson);
            json.put("createtime", createTime);
            Log.e("will", "json util time" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    public JSONObject deleteTimeJson(String timingID, String createTime,
                                     String deviceID) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 4);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("timingid", timingID);
            msgJson.put("deviceid", deviceID);
            // Only the timing id and device id go in msg, plus the top-level createtime; no
            // ctrlid, value, alarm time or loop.
            msgJson.put("type", "3");
            json.put("msg", msgJson);
            json.put("createtime", createTime);
            Log.e("will", "json util delete time" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    /**
     * 创建情景机器人
     *
     * @param sceneID
     * @param sceneName
     * @param list
     * @param begin
     * @param length
     * @param end
     * @return
     */
    public JSONObject createRobotJson(String sceneID, String sceneName,
                                      ArrayList<PositionBean> list, String begin, String length, String end) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 2);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("sceneid", sceneID);
            msgJson.put("scenename", sceneName);
            // Every scene request uses top-level type 2, and the request kind travels in
            // msg.value: "1" here, "2" in modifyRobotJson, "3" in deleteRobotJson, and the
            // caller's value in executeRobotJson and SceneMasterJson.
            msgJson.put("value", "1");

            JSONArray positionArray = new JSONArray();
            // Each PositionBean becomes one {ctrlid, value, deviceid} object in 'position',
            // keeping list order. Example: two beans with ctrl ids "3" and "9" give a two-element
            // array in that order; an empty list gives an empty array.
            for (int i = 0; i < list.size(); i++) {
                JSONObject positionJson = new JSONObject();
                positionJson.put("ctrlid", list.get(i).getCtrlId());
                positionJson.put("value", list.get(i).getValue());
                positionJson.put("deviceid", list.get(i).getDeviceId());
                positionArray.put(positionJson);
            }
            msgJson.put("position", positionArray);
            // begin, length and end are passed through as strings without checks.
            msgJson.put("begin", begin);
            msgJson.put("length", length);
            msgJson.put("end", end);

            json.put("msg", msgJson);
            Log.e("will", "create robot" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public JSONObject modifyRobotJson(String sceneID, String sceneName,
                                      ArrayList<PositionBean> list, String begin, String length, String end) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 2);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("sceneid", sceneID);
            msgJson.put("scenename", sceneName);
            // The only difference from createRobotJson is this "2"; both send the full position
            // list and time window.
            msgJson.put("value", "2");

            JSONArray positionArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject positionJson = new JSONObject();
                positionJson.put("ctrlid", list.get(i).getCtrlId());
                positionJson.put("value", list.get(i).getValue());
                positionJson.put("deviceid", list.get(i).getDeviceId());
                positionArray.put(positionJson);
            }
            msgJson.put("position", positionArray);
            msgJson.put("begin", begin);
            msgJson.put("length", length);
            msgJson.put("end", end);

            json.put("msg", msgJson);
            Log.e("will", "modify robot" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public JSONObject executeRobotJson(String sceneId, String value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 2);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("sceneid", sceneId);
            // Whatever the caller passes becomes msg.value, so "1", "2" or "3" here set the same
            // value as the create, modify or delete scene builders, but without their other
            // fields.
            msgJson.put("value", value);
            json.put("msg", msgJson);
            Log.e("will", "executeRobot" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }


    public JSONObject deleteRobotJson(String sceneId) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 2);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("sceneid", sceneId);
            // Only the scene id travels with this subtype.
            msgJson.put("value", "3");
            json.put("msg", msgJson);
            Log.e("will", "deleteRobot" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public JSONObject SceneMasterJson(String sceneId, String value, String ctrlId, String mapId) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 2);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            // Same type-2 envelope as the other scene builders, but msg also carries ctrlid and
            // mapid beside the caller's value.
            msgJson.put("sceneid", sceneId);
            msgJson.put("value", value);
            msgJson.put("ctrlid", ctrlId);
            msgJson.put("mapid", mapId);
            json.put("msg", msgJson);
            Log.e("will", "SceneMasterJson" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public JSONObject createLinkageJson(String linkageId, String linkageName,
                                        ArrayList<PositionBean> positionList, String begin,
                                        String length, String end, ArrayList<PositionBean> triggerList) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 3);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("linkageid", linkageId);
            msgJson.put("linkagename", linkageName);
            // Every linkage request uses top-level type 3 with the request kind in msg.type: "1"
            // here, "2" in editLinkageJson, "3" in deleteLinkageJson, "4" in startLinkageJson and
            // "5" in stopLinkageJson.
            msgJson.put("type", "1");

            JSONArray positionArray = new JSONArray();
            for (int i = 0; i < positionList.size(); i++) {
                JSONObject positionJson = new JSONObject();
                positionJson.put("ctrlid", positionList.get(i).getCtrlId());
                positionJson.put("value", positionList.get(i).getValue());
                positionJson.put("deviceid", positionList.get(i).getDeviceId());
                positionArray.put(positionJson);
            }
            msgJson.put("position", positionArray);
            msgJson.put("begin", begin);
            msgJson.put("length", length);
            msgJson.put("end", end);


            JSONArray triggerArray = new JSONArray();
            for (int i = 0; i < triggerList.size(); i++) {
                JSONObject positionJson = new JSONObject();
                positionJson.put("ctrlid", triggerList.get(i).getCtrlId());
                // Each trigger's value must be the text of a JSON array, and it goes out under
                // 'valueArray' rather than 'value'. Example: ["1","0"] becomes a two-element
                // array, while a plain 1 makes the JSONArray constructor throw and the whole
                // method return null.
                JSONArray jsonArray = new JSONArray(triggerList.get(i).getValue());
                positionJson.put("valueArray", jsonArray);
                positionJson.put("deviceid", triggerList.get(i).getDeviceId());
                triggerArray.put(positionJson);
            }
            msgJson.put("trigger", triggerArray);

            json.put("msg", msgJson);
            Log.e("will", "create linkage" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public JSONObject editLinkageJson(String linkageId, String linkageName,
                                      ArrayList<PositionBean> positionList, String begin,
                                      String length, String end, ArrayList<PositionBean> triggerList) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 3);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("linkageid", linkageId);
            msgJson.put("linkagename", linkageName);
            // The only difference from createLinkageJson is this "2"; trigger values must again be
            // JSON array text.
            msgJson.put("type", "2");

            JSONArray positionArray = new JSONArray();
            for (int i = 0; i < positionList.size(); i++) {
                JSONObject positionJson = new JSONObject();
                positionJson.put("ctrlid", positionList.get(i).getCtrlId());
                positionJson.put("value", positionList.get(i).getValue());
                positionJson.put("deviceid", positionList.get(i).getDeviceId());
                positionArray.put(positionJson);
            }
            msgJson.put("position", positionArray);
            msgJson.put("begin", begin);
            msgJson.put("length", length);
            msgJson.put("end", end);


            JSONArray triggerArray = new JSONArray();
            for (int i = 0; i < triggerList.size(); i++) {
                JSONObject positionJson = new JSONObject();
                positionJson.put("ctrlid", triggerList.get(i).getCtrlId());
                JSONArray jsonArray = new JSONArray(triggerList.get(i).getValue());
                positionJson.put("valueArray", jsonArray);
                positionJson.put("deviceid", triggerList.get(i).getDeviceId());
                triggerArray.put(positionJson);
            }
            msgJson.put("trigger", triggerArray);

            json.put("msg", msgJson);
            Log.e("will", "edit linkage" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public JSONObject startLinkageJson(String linkageId) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 3);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            // Only the linkage id and subtype are sent; stopLinkageJson and deleteLinkageJson
            // build the same shape with "5" and "3".
            msgJson.put("linkageid", linkageId);
            msgJson.put("type", "4");
            json.put("msg", msgJson);
            Log.e("will", "start linkage json" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;

    }

    public JSONObject stopLinkageJson(String linkageId) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 3);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("linkageid", linkageId);
            msgJson.put("type", "5");
            json.put("msg", msgJson);
            Log.e("will", "stop linkage json" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public JSONObject deleteLinkageJson(String linkageId) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 3);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            msgJson.put("linkageid", linkageId);
            msgJson.put("type", "3");
            json.put("msg", msgJson);
            Log.e("will", "delete linkage json" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public JSONObject deleteGatewayJson(String time) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 10);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();
            // Type 10 reuses the ctrlid, value and time msg shape of the single-control requests,
            // with ctrlid and value empty and only time filled; the gateway named is whichever id
            // Constants.GATEWAY_ID holds.
            msgJson.put("value", "");
            msgJson.put("ctrlid", "");
            msgJson.put("time", time);
            json.put("msg", msgJson);
            Log.e("will", "delete gateway json:" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }


    /**
     * 网关重连新的WIFI
     *
     * @param wifi_ssid
     * @param wifi_pwd
     * @return
     */
    public JSONObject changeWifiGatewayJson(String wifi_ssid, String wifi_pwd) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", 16);
            json.put("gatewayid", Constants.GATEWAY_ID);
            json.put("userid", Constants.USERID);
            JSONObject msgJson = new JSONObject();

            // Type 16; the SSID and password are sent as given, inside msg.
            msgJson.put("wifi_ssid", wifi_ssid);
            msgJson.put("wifi_pwd", wifi_pwd);


            json.put("msg", msgJson);
            // the password is kept out of the log
            Log.e("will", "change wifi gateway json, ssid:" + wifi_ssid);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
