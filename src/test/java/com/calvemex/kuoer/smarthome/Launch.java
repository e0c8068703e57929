package com.calvemex.kuoer.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calvemex.kuoer.smarthome.app.Constants;

import standin.AccountRoutes;
import standin.GatewayStandIn;
import standin.PushStandIn;

/**
 * The start: starts the stand-ins, launches the app from its launcher entry and prints the screen.
 * -Dsteps="type edt_name 13800138000; type edt_password 123456; click btn_login; item lv_gatewaylist_all 1"
 * acts on the screens as a person would (type into a view, click a view, click a list's row, click a view
 * in a list's row, confirm the dialog shown, wait), printing each screen the app moves to, dialog and toast;
 * "report <ctrlid> <value>" has the gateway stand-in report a device reading; "code <id> <phone or e-mail>"
 * types the last code the cloud sent to that name; "push <json>" has the push service deliver that payload
 * to the logged-in user's phone, which shows and taps the notification it raises.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launch {

	@Test
	public void start() throws Exception {
		// the phone's id, which Robolectric's phone lacks, set before the app starts
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f2c7e19a0b34d86");
		StandIns.start();
		Activity screen = StandIns.launch();
		Deque<Activity> below = new ArrayDeque<>(); // the screens under this one, for when it closes
		settle();
		print(screen);
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split("\\s+", 3);
			if (w[0].equals("type")) {
				StandIns.type(screen, w[1], w.length > 2 ? w[2] : "");
				continue;
			} else if (w[0].equals("code")) {
				StandIns.type(screen, w[1], AccountRoutes.lastCode(w[2]));
				continue;
			} else if (w[0].equals("click")) {
				StandIns.click(screen, w[1]);
			} else if (w[0].equals("report")) {
				GatewayStandIn.report(w[1], w[2]);
			} else if (w[0].equals("item")) {
				ListView list = (ListView) StandIns.view(screen, w[1]);
				int position = Integer.parseInt(w[2]);
				list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
			} else if (w[0].equals("rowclick")) {
				String[] row = w[2].split("\\s+");
				View in = ((ListView) StandIns.view(screen, w[1])).getChildAt(Integer.parseInt(row[0]));
				in.findViewById(screen.getResources().getIdentifier(row[1], "id", screen.getPackageName())).performClick();
			} else if (w[0].equals("ok")) {
				StandIns.confirm();
			} else if (w[0].equals("wait")) {
				for (int i = 0; i < Integer.parseInt(w[1]); i += 2) {
					settle();
				}
			} else if (w[0].equals("push")) {
				push(new JSONObject(step.trim().substring(4)));
			} else {
				continue;
			}
			settle();
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
			}
			Activity next;
			while ((next = StandIns.next(screen)) != null) { // the screen it opened, and any that one opened
				below.push(screen);
				screen = next;
				settle();
			}
			while (screen.isFinishing() && !below.isEmpty()) {
				screen = below.pop();
				new Instrumentation().callActivityOnResume(screen); // back in front
				settle();
			}
			print(screen);
		}
	}

	/** The push service delivers the payload to the logged-in user; the phone shows, and the user taps, what it raises. */
	private static void push(JSONObject payload) throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> before = shadowOf(nm).getAllNotifications();
		if (!PushStandIn.push(Constants.USERID, payload)) {
			System.out.println("push: not delivered (no one logged in on this phone)");
		}
		settle();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (!before.contains(n)) {
				System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
				if (n.contentIntent != null) {
					n.contentIntent.send();
				}
			}
		}
	}

	/** Lets the app and the stand-ins answer for a while. */
	private static void settle() {
		long end = System.currentTimeMillis() + 2000;
		StandIns.waitFor(() -> System.currentTimeMillis() > end);
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.print(StandIns.screen(screen));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog");
			System.out.print(StandIns.screen(dialog.getWindow().getDecorView()));
		}
	}
}
