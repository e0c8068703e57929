package com.calvemex.kuoer.smarthome;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: starts the stand-ins, launches the app from its launcher entry and prints the screen.
 * -Dsteps="type edt_name 13800138000; type edt_password 123456; click btn_login" acts on the screens
 * as a person would, printing each screen the app moves to.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		StandIns.start();
		Activity screen = StandIns.launch();
		print(screen);
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split("\\s+", 3);
			if (w[0].equals("type")) {
				StandIns.type(screen, w[1], w.length > 2 ? w[2] : "");
			} else if (w[0].equals("click")) {
				StandIns.click(screen, w[1]);
				final Activity from = screen;
				try {
					StandIns.waitFor(() -> from.isFinishing() || ShadowToast.getLatestToast() != null);
				} catch (AssertionError e) {
					System.out.println("(no answer yet)");
				}
				if (ShadowToast.getLatestToast() != null) {
					System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
					ShadowToast.reset();
				}
				Activity next = StandIns.next(screen);
				if (next != null) {
					screen = next;
					StandIns.waitFor(() -> true);
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					StandIns.waitFor(() -> true);
				}
				print(screen);
			}
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.print(StandIns.screen(screen));
	}
}
