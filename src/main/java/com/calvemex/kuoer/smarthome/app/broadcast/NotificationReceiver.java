/*
 * Reacts to a broadcast carrying push data. If this app's task is in front, it opens the screen
 * chosen by a marker extra. Otherwise it launches the app from its launcher entry and leaves the
 * push data in static fields for the app to read. The markers ("unbind", "ad", "gateway_status")
 * are the ones PushMassageReceiver puts on the broadcast intents behind its notifications.
 */
package com.calvemex.kuoer.smarthome.app.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvemex.kuoer.smarthome.activity.AdActivity;
import com.calvemex.kuoer.smarthome.activity.DialogAlarmActivity;
import com.calvemex.kuoer.smarthome.activity.GatewayFinderActivity;
import com.calvemex.kuoer.smarthome.activity.GatewayPushActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.application.CustomApplication;

import java.util.List;

/**
 * 接受推送后启动对应的activity
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The whole bundle is passed on, so the opened activity gets the same keys the push
        // receiver filled, such as title, content, msgType and, for device pushes, the device
        // bean.
        Bundle bundle = intent.getExtras();
        if (isTopActivity(context)) {
            Intent intentAct = null;
            // Each marker must have the same string as key and value. The order decides ties:
            // unbind beats ad, ad beats gateway_status, and anything else, such as a device-status
            // push, falls through to the alarm dialog.
            if ("unbind".equals(intent.getStringExtra("unbind"))) {
                intentAct = new Intent(context, GatewayFinderActivity.class);
            } else if ("ad".equals(intent.getStringExtra("ad"))) {
                intentAct = new Intent(context, AdActivity.class);
                intentAct.putExtras(bundle);
            } else if ("gateway_status".equals(intent.getStringExtra("gateway_status"))) {
                intentAct = new Intent(context, GatewayPushActivity.class);
                intentAct.putExtras(bundle);
            } else {
                intentAct = new Intent(context, DialogAlarmActivity.class);
                intentAct.putExtras(bundle);
            }
            // NEW_TASK is needed because a receiver's context is not an activity.
            intentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentAct);
        } else {
            startApplication(context);
            // For unbind the app is only launched. For other pushes the bundle and flag are stored
            // for the starting app. gatewayid replaces the global gateway id only when it is
            // non-empty, so a device push with a gatewayid sets it and an ad push without one
            // leaves it alone.
            if (!"unbind".equals(intent.getStringExtra("unbind"))) {
                CustomApplication.bundle = bundle;
                CustomApplication.flag = true;
                String gatewayId = bundle.getString("gatewayid");
                if (!TextUtils.isEmpty(gatewayId)) {
                    Constants.GATEWAY_ID = gatewayId;
                }
            }

        }
    }

    /**
     * check current application is at the top of recent list.
     */
    protected static boolean isTopActivity(Context context) {
        boolean isTopActivity = false;
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested. An empty list leaves the result false.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            System.out.println("---------------包名-----------" + tasksInfo.get(0).topActivity.getPackageName());
            // 应用程序位于堆栈的顶层
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                isTopActivity = true;
            }
        }
        return isTopActivity;
    }

    /**
     * 根据包名启动APP
     */
    public static void startApplication(Context context) {
        //获得包管理器
        String pkgName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        //通过PackageManager获取Class为Main并且Category为Launcher的Intent
        Intent queryIntent = pm.getLaunchIntentForPackage(pkgName);
        queryIntent.setFlags(110);
        queryIntent.setFlags(0x14200000);
        context.startActivity(queryIntent);
    }
}
