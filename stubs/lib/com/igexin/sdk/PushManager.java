/*
 * Stand-in for the push SDK's PushManager (com.igexin.sdk), compiled with the app.
 * Only the members the app calls. It hands out a client id at once: a random id made on the
 * first call and kept in the app's preferences, as a registered push client keeps its id.
 * Pushes reach the app as the SDK delivers them: a broadcast to the app's push receiver.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** Starts the app's push service, as the SDK does. */
	public void initialize(Context context, Class<?> serviceClass) {
		context.startService(new Intent(context, serviceClass));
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
