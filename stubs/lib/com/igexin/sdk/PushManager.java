/*
 * Stand-in for the push SDK's PushManager (com.igexin.sdk), compiled with the app.
 * Only the members the app calls. It hands out a client id at once (a random id made on the
 * first call and kept in the app's preferences), registers it with the push service over UDP
 * (host sdk.push.vendor.example, port 5224) and hands each push it gets to the app as the SDK
 * does: a broadcast "com.igexin.sdk.action.<PUSH_APPID>" with action 10001 and the payload bytes.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class PushManager {

	private static final String PUSH_HOST = "sdk.push.vendor.example";
	private static final int PUSH_PORT = 5224;
	private static PushManager instance;
	private DatagramSocket socket;
	private volatile Context appContext;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** Starts the app's push service and registers the client id with the push service. */
	public synchronized void initialize(Context context, Class<?> serviceClass) {
		context.startService(new Intent(context, serviceClass));
		appContext = context.getApplicationContext();
		final String clientid = getClientid(context);
		try {
			if (socket == null) {
				socket = new DatagramSocket();
				Thread reader = new Thread(this::receive, "push-sdk");
				reader.setDaemon(true);
				reader.start();
			}
		} catch (IOException e) {
			Log.e("PushManager", "no push connection", e);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] register = ("REGISTER " + clientid).getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(register, register.length, InetAddress.getByName(PUSH_HOST), PUSH_PORT));
				} catch (IOException e) {
					Log.e("PushManager", "register failed", e);
				}
			}
		}).start();
	}

	private void receive() {
		byte[] buf = new byte[65535];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				if (new String(packet.getData(), 0, Math.min(5, packet.getLength()), StandardCharsets.UTF_8).equals("PUSH\n")) {
					Context context = appContext;
					String appid = context.getPackageManager().getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
					Intent intent = new Intent("com.igexin.sdk.action." + appid);
					intent.setPackage(context.getPackageName());
					intent.putExtra("action", 10001);
					intent.putExtra("payload", Arrays.copyOfRange(packet.getData(), 5, packet.getLength()));
					context.sendBroadcast(intent);
				}
			} catch (IOException | PackageManager.NameNotFoundException e) {
				Log.e("PushManager", "push not delivered", e);
			}
		}
	}

	public String getClientid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
		String id = sp.getString("clientid", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", id).apply();
		}
		return id;
	}
}
