package com.calvemex.kuoer.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;

import standin.BindStandIn;
import standin.CloudServer;

/** Starts the stand-ins and drives the app's screens, for the tests and the start. */
public final class StandIns {

	private StandIns() {
	}

	public static void start() {
		// the last test's gateway link goes, so no late message of it reaches this test's app
		if (MyPjsipService.app != null) {
			MyPjsipService.app.deinit();
		}
		CloudServer.start();
		joined.clear();
		wifi("家里的WiFi", BindStandIn.hotspot());
	}

	/** The networks the phone has joined at the app's asking, by network id. */
	private static final Set<Integer> joined = new HashSet<>();

	private static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static WifiInfo wifiInfo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		return info;
	}

	/** The phone is on its home Wi-Fi and sees these networks too. */
	public static void wifi(String home, String... others) {
		List<ScanResult> seen = new ArrayList<>();
		seen.add(ShadowScanResult.newInstance(home, "02:00:00:00:01:00", "[WPA2-PSK-CCMP][ESS]", -40, 2412));
		for (int i = 0; i < others.length; i++) {
			seen.add(ShadowScanResult.newInstance(others[i], "02:00:00:00:01:0" + (i + 1), "[ESS]", -55, 2437));
		}
		shadowOf(wifiManager()).setScanResults(seen);
		shadowOf(wifiManager()).setConnectionInfo(wifiInfo(home));
	}

	/** The phone's part: it joins each network the app adds and says so with the system's broadcast. */
	private static void joinAddedNetworks() {
		for (WifiConfiguration c : wifiManager().getConfiguredNetworks()) {
			if (joined.add(c.networkId)) {
				WifiInfo info = wifiInfo(c.SSID.replace("\"", ""));
				shadowOf(wifiManager()).setConnectionInfo(info);
				NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
						.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
			}
		}
	}

	/** Launches the activity that the manifest marks MAIN/LAUNCHER, as a phone's launcher does. */
	public static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return open(intent);
	}

	/** Logs in as the seeded user and chooses the seeded gateway: returns MainActivity. */
	public static Activity loginAndChooseGateway() {
		Activity login = launch();
		type(login, "edt_name", "13800138000");
		type(login, "edt_password", "123456");
		click(login, "btn_login");
		waitFor(login::isFinishing);
		Activity list = next(login);
		ListView gateways = (ListView) view(list, "lv_gatewaylist_all");
		waitFor(() -> gateways.getAdapter().getCount() > 2);
		gateways.performItemClick(null, 1, 1);
		waitFor(list::isFinishing);
		return next(list);
	}

	/** Opens the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the screen that the given one started last, or returns null. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : open(intent);
	}

	/** Runs the main looper, its clock keeping pace with the real one, until the condition holds, or fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			joinAddedNetworks();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static View view(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View v = activity.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return v;
	}

	public static void type(Activity activity, String idName, String text) {
		((EditText) view(activity, idName)).setText(text);
	}

	/** Clicks "yes" in the dialog on screen. */
	public static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	public static void click(Activity activity, String idName) {
		view(activity, idName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a person sees on the screen, one per line. */
	public static String screen(Activity activity) {
		return screen(activity.getWindow().getDecorView());
	}

	/** The texts a person sees in a view, such as a dialog's window, one per line. */
	public static String screen(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				sb.append(v instanceof EditText ? "[" + text + "]" : text).append('\n');
			}
		}
		if (v.isSelected() && v.getId() != View.NO_ID) {
			sb.append("(").append(v.getResources().getResourceEntryName(v.getId())).append(": selected)\n");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
