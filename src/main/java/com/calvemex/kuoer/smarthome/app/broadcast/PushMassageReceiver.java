/*
 * Turns an incoming push broadcast into a system notification or, for one push type, directly into
 * an activity. A JSON payload's pushtype chooses the branch. Most notifications carry a content
 * intent that is a package-limited broadcast with action RECEIVER_NOTIFICATION, plus marker extras
 * and a bundle for the next step. In the five-argument showNotification, the int is both the
 * PendingIntent request code and the notification id. The four-argument form always posts under id
 * 2, so pushes that share an id replace each other's notification.
 */
package com.calvemex.kuoer.smarthome.app.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.LoginExceptionActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.ZWAVE;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;

import org.json.JSONException;
import org.json.JSONObject;

/*
 这是一个接收推送内容的广播
 */
public class PushMassageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        // Only action 10001 is acted on. Any other action returns without doing anything.
        switch (bundle.getInt("action")) {
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                // new String(byte[]) decodes using the platform default charset.
                String data = new String(payload);
                String contentMsg = "";
                String url = "";
                Log.e("will", data);
                int type = 0;
                try {
                    JSONObject json = new JSONObject(data);

                    JSONObject  jsonContent = json.getJSONObject("content");
                    // For pushtype 3, content.content is not read, and content.title becomes the
                    // notification text (kept in url). For other types content.content is
                    // required: if it is missing, getString throws JSONException, the catch below
                    // swallows it, and nothing is posted.
                    if (json.getInt("pushtype") != 3) {
                        contentMsg = jsonContent.getString("content");
                    } else {
                        url = jsonContent.optString("title");
                    }


                    // Pushtypes not listed fall to default and post nothing.
                    switch (json.getInt("pushtype")) {
                        case 6://push data for gateway connect status
                        {
                            Intent gatewayIntent = new Intent("android.intent.action.RECEIVER_NOTIFICATION");
                            gatewayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            gatewayIntent.setPackage(context.getPackageName());
                            // This marker makes NotificationReceiver open GatewayPushActivity. The
                            // request code and notification id are both 6.
                            gatewayIntent.putExtra("gateway_status", "gateway_status");
                            Bundle bun_gateway = new Bundle();
                            bun_gateway.putString("msgType", json.getInt("pushtype") + "");
                            bun_gateway.putString("content", contentMsg);
                            bun_gateway.putString("title", json.getString("title"));
                            gatewayIntent.putExtras(bun_gateway);
                            showNotification(context, contentMsg, json.getString("title"), gatewayIntent, 6);

                        }
                        break;
                        case 1: //push data for device real-time status
                        {
                            JSONObject jsonObject = jsonContent;
                            String logActionId = jsonObject.getString("actionid");//用于记录日志的ID
                            String devId = jsonObject.getString("deviceid");//设备Id
                            String devType = jsonObject.getString("devicetype");//设备的类型，Int类型

                            // devicetype must be a decimal integer string. It is kept as an int
                            // and later turned back into a string to choose the notification, so
                            // "10" gives 10 and then "10".
                            type = Integer.parseInt(devType);

                            String name = jsonObject.getString("name");//设备的名称
                            String value = jsonObject.getString("value");//设备的状态值
                            String location = jsonObject.getString("location"); //位置名称


                            DeviceBean deviceBean = new DeviceBean();
                            deviceBean.setActionId(logActionId);
                            deviceBean.setDeviceId(devId);
                            deviceBean.setDeviceType(type);
                            deviceBean.setName(name);
                            deviceBean.setValue(value);
                            deviceBean.setLocation(location);

                            Intent intentAct = new Intent("android.intent.action.RECEIVER_NOTIFICATION");
                            intentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentAct.setPackage(context.getPackageName());
                            if (deviceBean != null) {
                                Bundle bun = new Bundle();
                                bun.putString("title", json.getString("title"));
                                bun.putString("content", contentMsg);
                                bun.putString("msgType", json.getInt("pushtype") + "");
                                // gatewayid is required here. When the app is not in front,
                                // NotificationReceiver copies it into Constants.GATEWAY_ID.
                                bun.putString("gatewayid", jsonContent.getString("gatewayid"));
                                bun.putSerializable(Constants.EXTRA_DEVICE_BEAN, deviceBean);
                                intentAct.putExtras(bun);
                            }
                            // Device types outside the set handled there build this intent but
                            // post no notification.
                            selectNotifictionType(type + "", context, contentMsg, json, intentAct);
                        }
                        break;
                        case 2: {
                            // Type 1 is not 0, so this notification has no content intent; it is
                            // posted under id 2.
                            showNotification(context, contentMsg, json.getString("title"),1);
                        }
                        break;
                        case 3: {
                            Intent intentAct = new Intent("android.intent.action.RECEIVER_NOTIFICATION");
                            intentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentAct.setPackage(context.getPackageName());
                            intentAct.putExtra("ad", "ad");
                            Bundle bun = new Bundle();
                            bun.putString("msgType", json.getInt("pushtype") + "");
                            // The ad target comes from content.url, while the text shown is
                            // content.title.
                            bun.putString("url", jsonContent.getString("url"));
                            intentAct.putExtras(bun);
                            // Request code and id 2 match the four-argument showNotification, so
                            // an ad notification and a plain or unbind notification replace each
                            // other.
                            showNotification(context, url, json.getString("title"), intentAct, 2);
                        }
                        break;
                        case 4: {
                            // Type 0 gives the notification a content intent with the unbind
                            // marker.
                            showNotification(context, contentMsg, json.getString("title"),0);
                        }
                        break;
                        case 5: {
                            // Pushtype 5 skips notifications and opens LoginExceptionActivity at
                            // once. NEW_TASK is needed from a receiver context.
                            Intent intentIn = new Intent(context, LoginExceptionActivity.class);
                            intentIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentIn.putExtra("msg", contentMsg);
                            intentIn.putExtra("title", json.getString("title"));
                            context.startActivity(intentIn);
                        }
                        break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    // Malformed JSON, or a missing required key, drops the whole push after the
                    // stack trace is printed.
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    public void showNotification(Context context, String content, String title, Intent intent, int type) {


        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and an
        // intent that matches on action and package (extras are not compared) is reused, and its
        // extras are replaced, so the latest push's bundle is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .build();

        // Auto-cancel removes the notification once it is tapped; DEFAULT_SOUND plays the default
        // notification sound.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        // Posting with an id already shown replaces that notification, so two device pushes of
        // type 8 leave only one visible.
        mNotificationManager.notify(type, notification);

    }

    public void showNotification(Context context, String content, String title,int type) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        // Only type 0 gets a content intent. Any other value, such as the 1 passed for pushtype 2,
        // leaves the notification with nothing to do on tap.
        if(type==0){
            Intent intentAct = new Intent("android.intent.action.RECEIVER_NOTIFICATION");
            intentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentAct.setPackage(context.getPackageName());
            intentAct.putExtra("unbind", "unbind");
            // Request code 2 is the same as the ad notification's, and both intents share action
            // and package. FLAG_UPDATE_CURRENT therefore lets the later one's extras apply to the
            // shared PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intentAct, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        // The id is always 2, whatever type is passed.
        mNotificationManager.notify(2, notification);

    }

    /**
     * Each case label is a constant string built from an int constant ("8", "9", "10", "11", "12")
     * or a literal code. Each type maps to the same number as its notification id, so type 0x0C
     * gives "12" and id 12. Any other type string posts nothing.
     */
    private void selectNotifictionType(String type, Context context, String msg, JSONObject json, Intent intentAct) throws JSONException {
        switch (type) {
            case ZWAVE.BASIC_ONOFF_TYP + "":
                showNotification(context, msg, json.getString("title"), intentAct, 8);
                break;
            case ZWAVE.MULTIPLE_SWITCHES_TYP + "":
                showNotification(context, msg, json.getString("title"), intentAct, 9);
                break;
            case ZWAVE.POSITION_TPY + "":
                // 0x0A also equals SENSOR_DOOR_TYPE, so door-sensor pushes land in this case too.
                showNotification(context, msg, json.getString("title"), intentAct, 10);
                break;
            case ZWAVE.SMOKER_STATE + "":
                showNotification(context, msg, json.getString("title"), intentAct, 11);
                break;
            case ZWAVE.SINGLE_FIRE_SWITCH + "":
                showNotification(context, msg, json.getString("title"), intentAct, 12);
                break;
            case "20":
                showNotification(context, msg, json.getString("title"), intentAct, 20);
                break;
            case "22":
                showNotification(context, msg, json.getString("title"), intentAct, 22);
                break;
            case "23":
                showNotification(context, msg, json.getString("title"), intentAct, 23);
                break;
            case "33":
                showNotification(context, msg, json.getString("title"), intentAct, 33);
                break;
            case "34":
                showNotification(context, msg, json.getString("title"), intentAct, 34);
                break;
        }
    }

}
