package com.calvemex.kuoer.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AccountRoutes;
import standin.GatewayStandIn;

/**
 * The start: starts the stand-ins, launches the app from its launcher entry and prints the screen.
 * -Dsteps="type edt_name 13800138000; type edt_password 123456; click btn_login; item lv_gatewaylist_all 1"
 * acts on the screens as a person would (type into a view, click a view, click a list's row),
 * printing each screen the app moves to and each toast; "report <ctrlid> <value>" has the gateway
 * stand-in report a device reading; "code <id> <phone or e-mail>" types the last code the cloud sent to that name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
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
			} else {
				continue;
			}
			settle();
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
			}
			Activity next = StandIns.next(screen);
			if (next != null) {
				below.push(screen);
				screen = next;
				settle();
			}
			while (screen.isFinishing() && !below.isEmpty()) {
				screen = below.pop();
			}
			print(screen);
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
	}
}
