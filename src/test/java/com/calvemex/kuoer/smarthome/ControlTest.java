/*
 * Robolectric tests that drive the app's device lists and control screens for the seeded devices
 * d3101 to d3114, then check both what the screens show and what the cloud's device-detail call
 * reports. setUp logs in, chooses a gateway and keeps the main screen in the main field; each test
 * opens a list from it, finds a device's row by id, taps a row switch or opens the device's
 * screen, and presses buttons or drags sliders. The helpers wait for views, list rows, toasts and
 * cloud values instead of asserting at once, because commands and state updates arrive
 * asynchronously. Each test that changes a ctrl value puts it back through GatewayStandIn.report
 * in a finally block, so a failing assertion still leaves the next test with the values its first
 * checks expect.
 */
package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.AirConditionActivity;
import com.calvemex.kuoer.smarthome.activity.AirConditionControlActivity;
import com.calvemex.kuoer.smarthome.activity.AirIrCodeNewActivity;
import com.calvemex.kuoer.smarthome.activity.CurtainDetailActivity;
import com.calvemex.kuoer.smarthome.activity.RoadSwitchActivity;
import com.calvemex.kuoer.smarthome.activity.SocketActivity;
import com.calvemex.kuoer.smarthome.activity.ThreeControlNewActivity;
import com.calvemex.kuoer.smarthome.activity.ThreeSwitchActivity;
import com.calvemex.kuoer.smarthome.activity.VerticalWindowDetailActivity;
import com.calvemex.kuoer.smarthome.activity.WarmActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.GatewayStandIn;

/** Lights, switches, curtains, windows, climate and energy, seeded devices d3101-d3114. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	/**
	 * Main screen reached after login and gateway choice; every test opens its lists from here,
	 * either directly or through device().
	 */
	private Activity main;

	/**
	 * Runs before each test: start first, then login, then a wait until the local ctrl table holds
	 * c-3114-3, a ctrl row of d3114, the highest seeded device.
	 */
	@Before
	public void setUp() {
		StandIns.start();
		main = StandIns.loginAndChooseGateway();
		// Helper built on the Robolectric application context, as the app's own screens use, so
		// selectData reads the rows the app has stored.
		CtrlSQLiteHelp ctrl = new CtrlSQLiteHelp(RuntimeEnvironment.getApplication());
		StandIns.waitFor(() -> DBManager.getDBManager().selectData(ctrl, "id", "c-3114-3") != null);
	}

	// ---- helpers

	/** Clicks a view and returns the screen it opened. */
	private static Activity open(Activity from, String id) {
		StandIns.click(from, id);
		Activity next = StandIns.next(from);
		// StandIns.next gives null when the click started no screen; the message names the clicked
		// id so a failure shows which entry did nothing.
		assertTrue(id + " opened nothing", next != null);
		return next;
	}

	/** Waits for the list to show the device; returns its position. */
	private static int position(ListView list, String deviceId) {
		// One-element array because the lambda cannot assign a local variable; -1 means the device
		// is not in the list yet.
		int[] at = { -1 };
		StandIns.waitFor(() -> {
			// The adapter check keeps the loop from reading an empty list before the screen has
			// loaded it; the loop does not stop at a match, so if a device appears twice the last
			// position wins.
			for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
				if (deviceId.equals(((DeviceBean) list.getItemAtPosition(i)).getDeviceId())) {
					at[0] = i;
				}
			}
			// waitFor keeps asking until the device shows up, so a list filled later by a network
			// answer is still found.
			return at[0] >= 0;
		});
		return at[0];
	}

	/** The row view the list shows for the device. */
	private static View row(Activity screen, String listId, String deviceId) {
		ListView list = (ListView) StandIns.view(screen, listId);
		int at = position(list, deviceId);
		// getChildAt indexes only the visible rows, so the list is first scrolled to the row;
		// afterwards the child index is the position minus the first visible position, for example
		// position 12 with row 10 first visible gives child 2.
		list.setSelection(at);
		// After setSelection the row may not be laid out yet, so this waits until the child at
		// that index exists.
		StandIns.waitFor(() -> list.getChildAt(at - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** The state view of the device's row (its switch). */
	private static View rowSwitch(Activity screen, String listId, String deviceId, String switchId) {
		// Every row holds a view with the same id name, so the search is limited to the device's
		// own row; id() turns the name into the resource id.
		return row(screen, listId, deviceId).findViewById(id(screen, switchId));
	}

	/** Taps the device's row: returns the screen it opened, or null. */
	private static Activity tapRow(Activity screen, String listId, String deviceId) {
		ListView list = (ListView) StandIns.view(screen, listId);
		int at = position(list, deviceId);
		// Passes the row view, its position and the adapter's item id, the same arguments a real
		// tap gives the list's item click listener, so the screen's own rules decide what opens.
		list.performItemClick(row(screen, listId, deviceId), at, list.getItemIdAtPosition(at));
		// Null when the tap started nothing, which anOfflineCurtainDoesNotOpen relies on.
		return StandIns.next(screen);
	}

	/** Opens the list from its entry on the main screen, then the device's row; checks the screen it opened. */
	private Activity device(String entry, String listId, String deviceId, Class<? extends Activity> screen) {
		Activity opened = tapRow(open(main, entry), listId, deviceId);
		// The message includes the screen that did open, or null, so a wrong screen type is
		// visible in the failure.
		assertTrue(deviceId + " opened " + opened, screen.isInstance(opened));
		return opened;
	}

	/** Waits for the text view to show the text. */
	private static void shows(Activity screen, String id, String text) {
		// The text is read again on each check, so a label set late by a network answer still
		// passes.
		StandIns.waitFor(() -> text(screen, id).equals(text));
	}

	private static int id(Activity screen, String name) {
		// getIdentifier returns 0 for a name that is not an id in the app's package.
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	private static String text(Activity screen, String id) {
		return ((TextView) StandIns.view(screen, id)).getText().toString();
	}

	private static boolean checked(Activity screen, String group, String button) {
		// getCheckedRadioButtonId gives -1 when nothing is checked, which never equals a resolved
		// id, so this is true only when that exact button is checked.
		return ((RadioGroup) StandIns.view(screen, group)).getCheckedRadioButtonId() == id(screen, button);
	}

	private static boolean open(ImageView image) {
		// The switch icon counts as open only when its drawable was created from
		// R.drawable.switch_open; any other icon, or no drawable, counts as closed.
		return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.switch_open;
	}

	private static boolean switchOpen(Activity screen, String id) {
		return open((ImageView) StandIns.view(screen, id));
	}

	/** Drags the bar's thumb to the value and lets go, as a finger would. */
	private static void slide(DiscreteSeekBar bar, int value) {
		// Width is 0 until the bar is laid out, and the x position below depends on it.
		StandIns.waitFor(() -> bar.getWidth() > 0);
		// The track is taken to start and end 8 dp inside the bar's edges, scaled by screen
		// density to pixels.
		float radius = 8 * bar.getResources().getDisplayMetrics().density;
		// Maps 0-100 linearly onto the track; for a 400 px bar at density 2 the radius is 16, so
		// value 70 gives x = 16 + 368 × 0.7 = 273.6.
		float x = radius + (bar.getWidth() - 2 * radius) * value / 100f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same x, 50 ms apart with no move events in between, make the bar
		// jump to that point and report its value when the finger is lifted.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
	}

	/** Clicks once the button takes clicks again (the screens lock it for a while after a command). */
	private static void press(Activity screen, String id) {
		View button = StandIns.view(screen, id);
		// Pressing while the button is locked would be ignored by the screen, and the test would
		// then wait on a change that never comes.
		StandIns.waitFor(button::isClickable);
		StandIns.click(screen, id);
	}

	/** The value of a ctrl row as the cloud's device detail gives it. */
	private static String cloudValue(String deviceId, String ctrlId) {
		try {
			// setDoOutput(true) turns the request into a POST carrying the JSON body written
			// below, built from the user, token and gateway in Constants plus the device id.
			HttpURLConnection c = (HttpURLConnection) new URL(Constants.HOST + Constants.DEVICE_DETAIL).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(new JSONObject().put("userid", Constants.USERID).put("accesstoken", Constants.ACCESSTOKEN)
					.put("gatewayid", Constants.GATEWAY_ID).put("deviceid", deviceId).toString().getBytes(StandardCharsets.UTF_8));
			// The answer's "info" array holds one object per ctrl row, each with "ctrlid" and
			// "value"; the first row whose ctrlid matches gives the result.
			JSONArray info = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("info");
			for (int i = 0; i < info.length(); i++) {
				if (info.getJSONObject(i).getString("ctrlid").equals(ctrlId)) {
					return info.getJSONObject(i).getString("value");
				}
			}
			// Null when the device has no such ctrl row.
			return null;
		} catch (Exception e) {
			// Any network or JSON failure is rethrown as an AssertionError carrying the cause, so
			// it fails the test.
			throw new AssertionError(e);
		}
	}

	private static void awaitCloud(String deviceId, String ctrlId, String value) {
		// value.equals(null) is false, so a missing ctrl row keeps the wait going instead of
		// matching.
		StandIns.waitFor(() -> value.equals(cloudValue(deviceId, ctrlId)));
	}

	private static void toast(String text) {
		// Only the most recent toast is compared, so tests call ShadowToast.reset() before the
		// action to avoid matching a toast shown earlier.
		StandIns.waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- L. lights and switches

	@Test
	public void lightListTogglesEachLight() {
		Activity list = open(main, "tv_main_light_list");
		try {
			// Tapping the row switch of d3103 or d3104 must change nothing and leave no dialog
			// showing.
			for (String gangs : new String[] { "d3103", "d3104" }) { // their channels are switched on their own screens
				rowSwitch(list, "listView_light_list", gangs, "cb_state_lightList").performClick();
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
			for (String device : new String[] { "d3101", "d3102" }) {
				rowSwitch(list, "listView_light_list", device, "cb_state_lightList").performClick();
				// The row is looked up again on each check, because the list may rebuild its row
				// views when the new state arrives.
				StandIns.waitFor(() -> rowSwitch(list, "listView_light_list", device, "cb_state_lightList").isSelected());
			}
			// The dimmer's row switch sends the full level 100, while the one-gang switch's on
			// value is 1, as oneGangSwitchSwitches checks.
			assertEquals("100", cloudValue("d3101", "c-3101-1"));
			// A fresh list from the main screen shows that the on state was stored, not just kept
			// in the first list's views.
			Activity again = open(main, "tv_main_light_list");
			for (String device : new String[] { "d3101", "d3102" }) {
				StandIns.waitFor(() -> rowSwitch(again, "listView_light_list", device, "cb_state_lightList").isSelected());
				rowSwitch(again, "listView_light_list", device, "cb_state_lightList").performClick();
				StandIns.waitFor(() -> !rowSwitch(again, "listView_light_list", device, "cb_state_lightList").isSelected());
			}
			assertEquals("0", cloudValue("d3102", "c-3102-1"));
		} finally {
			GatewayStandIn.report("c-3101-1", "0");
			GatewayStandIn.report("c-3102-1", "0");
		}
	}

	@Test
	public void dimmerDimsFromZeroToHundred() {
		// The dimmer d3101 uses the curtain detail screen: its 0-100 slider and its full open and
		// full close buttons set the light's level.
		Activity dimmer = device("tv_main_light_list", "listView_light_list", "d3101", CurtainDetailActivity.class);
		DiscreteSeekBar bar = (DiscreteSeekBar) StandIns.view(dimmer, "discreteSeekBar_curtainDetail");
		try {
			slide(bar, 70);
			awaitCloud("d3101", "c-3101-1", "70");
			StandIns.waitFor(() -> bar.getProgress() == 70);
			// The full open button drives the same slider to 100.
			press(dimmer, "btn_full_open_curtain");
			StandIns.waitFor(() -> bar.getProgress() == 100);
			// A new instance from the same intent shows 100 only if the level was stored, not just
			// kept in the first screen's bar.
			Activity again = StandIns.open(dimmer.getIntent());
			StandIns.waitFor(() -> ((DiscreteSeekBar) StandIns.view(again, "discreteSeekBar_curtainDetail")).getProgress() == 100);
			// Goes on with the first screen; the reopened one was only used to read back the
			// stored level.
			press(dimmer, "btn_full_close_curtain");
			StandIns.waitFor(() -> bar.getProgress() == 0);
		} finally {
			GatewayStandIn.report("c-3101-1", "0");
		}
	}

	@Test
	public void oneGangSwitchSwitches() {
		Activity light = device("tv_main_light_list", "listView_light_list", "d3102", SocketActivity.class);
		View toggle = StandIns.view(light, "cb_socket_switch");
		shows(light, "tv_activity_title", "一路开关");
		try {
			toggle.performClick();
			awaitCloud("d3102", "c-3102-1", "1");
			StandIns.waitFor(toggle::isSelected);
			// The screen locks the switch after a command, so the second click waits until it is
			// clickable again or it would be ignored.
			StandIns.waitFor(toggle::isClickable);
			toggle.performClick();
			StandIns.waitFor(() -> !toggle.isSelected());
			assertEquals("0", cloudValue("d3102", "c-3102-1"));
		} finally {
			GatewayStandIn.report("c-3102-1", "0");
		}
	}

	@Test
	public void twoGangSwitchSwitchesEachChannelOnItsOwn() {
		Activity gangs = device("tv_main_light_list", "listView_light_list", "d3103", RoadSwitchActivity.class);
		try {
			press(gangs, "iv_two_roadSwitch");
			StandIns.waitFor(() -> switchOpen(gangs, "iv_two_roadSwitch"));
			// Channel two is switched alone: channel one's icon stays closed and its cloud value
			// stays 0.
			assertTrue(!switchOpen(gangs, "iv_one_roadSwitch"));
			assertEquals("0", cloudValue("d3103", "c-3103-1"));
			// Reopened from the same intent, the screen must show channel two's stored state
			// before the remaining presses.
			Activity again = StandIns.open(gangs.getIntent());
			StandIns.waitFor(() -> switchOpen(again, "iv_two_roadSwitch"));
			press(again, "iv_one_roadSwitch");
			StandIns.waitFor(() -> switchOpen(again, "iv_one_roadSwitch"));
			press(again, "iv_two_roadSwitch");
			StandIns.waitFor(() -> !switchOpen(again, "iv_two_roadSwitch"));
			// Turning channel two off must not turn channel one off.
			assertTrue(switchOpen(again, "iv_one_roadSwitch"));
		} finally {
			GatewayStandIn.report("c-3103-1", "0");
			GatewayStandIn.report("c-3103-2", "0");
		}
	}

	@Test
	public void threeGangSwitchSwitchesItsThirdChannel() {
		Activity gangs = device("tv_main_light_list", "listView_light_list", "d3104", ThreeSwitchActivity.class);
		try {
			press(gangs, "iv_three_threeSwitch");
			StandIns.waitFor(() -> switchOpen(gangs, "iv_three_threeSwitch"));
			awaitCloud("d3104", "c-3104-3", "1");
			// Only the third channel changes; the first stays at 0 in the cloud.
			assertEquals("0", cloudValue("d3104", "c-3104-1"));
			press(gangs, "iv_three_threeSwitch");
			StandIns.waitFor(() -> !switchOpen(gangs, "iv_three_threeSwitch"));
		} finally {
			GatewayStandIn.report("c-3104-3", "0");
		}
	}

	// ---- C. curtains and windows

	@Test
	public void curtainListOpensAndClosesEachCurtain() {
		// layout_main_cloudeye is the main screen's entry for the curtain and window list.
		Activity list = open(main, "layout_main_cloudeye");
		String[] curtains = { "d3105", "d3106", "d3107" };
		try {
			for (String device : curtains) {
				rowSwitch(list, "listView_curtain_list", device, "cb_state_curtainList").performClick();
				StandIns.waitFor(() -> rowSwitch(list, "listView_curtain_list", device, "cb_state_curtainList").isSelected());
				// The ctrl id is built from the device id: "d3105".substring(1) is "3105", giving
				// "c-3105-1", whose value must become 100 once the row switch opens that device.
				awaitCloud(device, "c-" + device.substring(1) + "-1", "100");
			}
			for (String device : curtains) {
				rowSwitch(list, "listView_curtain_list", device, "cb_state_curtainList").performClick();
				StandIns.waitFor(() -> !rowSwitch(list, "listView_curtain_list", device, "cb_state_curtainList").isSelected());
			}
			// After the second loop d3106 must read 0 in the cloud as well as in its row.
			assertEquals("0", cloudValue("d3106", "c-3106-1"));
		} finally {
			for (String device : curtains) {
				GatewayStandIn.report("c-" + device.substring(1) + "-1", "0");
			}
		}
	}

	@Test
	public void curtainOpensPausesClosesAndFollowsTheSlider() {
		Activity curtain = device("layout_main_cloudeye", "listView_curtain_list", "d3105", CurtainDetailActivity.class);
		DiscreteSeekBar bar = (DiscreteSeekBar) StandIns.view(curtain, "discreteSeekBar_curtainDetail");
		try {
			press(curtain, "btn_full_open_curtain");
			StandIns.waitFor(() -> bar.getProgress() == 100);
			// A pause after full open must leave the stored position at 100.
			press(curtain, "btn_pause_curtain");
			awaitCloud("d3105", "c-3105-1", "100");
			press(curtain, "btn_full_close_curtain");
			StandIns.waitFor(() -> bar.getProgress() == 0);
			// After full close, the slider sends its own position, 40, which the cloud and a
			// reopened screen must then show.
			slide(bar, 40);
			awaitCloud("d3105", "c-3105-1", "40");
			Activity again = StandIns.open(curtain.getIntent());
			StandIns.waitFor(() -> ((DiscreteSeekBar) StandIns.view(again, "discreteSeekBar_curtainDetail")).getProgress() == 40);
		} finally {
			GatewayStandIn.report("c-3105-1", "0");
		}
	}

	@Test
	public void verticalWindowOpensClosesAndWarnsWhenTheGatewayIsOffline() {
		Activity window = device("layout_main_cloudeye", "listView_curtain_list", "d3106", VerticalWindowDetailActivity.class);
		try {
			press(window, "btn_full_open_verticalWindow");
			// The vertical window shows its position as a percentage label, which this compares as
			// whole text.
			shows(window, "tv_verticalWindow_bili", "打开：100%");
			press(window, "btn_pause_verticalWindow");
			press(window, "btn_full_close_verticalWindow");
			shows(window, "tv_verticalWindow_bili", "打开：0%");
			slide((DiscreteSeekBar) StandIns.view(window, "discreteSeekBar_verticalWindowDetail"), 30);
			shows(window, "tv_verticalWindow_bili", "打开：30%");
			awaitCloud("d3106", "c-3106-1", "30");
			// Gateway g2001 goes offline; ShadowToast is reset so only a toast from reopening the
			// screen can match.
			GatewayStandIn.setOnline("g2001", false);
			ShadowToast.reset();
			StandIns.open(window.getIntent());
			toast("您的网关已离线，请检查后重试！");
		} finally {
			// The gateway is set back online even on failure, since later tests send commands
			// through it.
			GatewayStandIn.setOnline("g2001", true);
			GatewayStandIn.report("c-3106-1", "0");
		}
	}

	@Test
	public void verticalWindowWarnsWhenACommandAfterAnAnsweredOneGetsNoAnswer() {
		Activity window = device("layout_main_cloudeye", "listView_curtain_list", "d3106", VerticalWindowDetailActivity.class);
		try {
			press(window, "btn_full_open_verticalWindow");
			shows(window, "tv_verticalWindow_bili", "打开：100%");
			GatewayStandIn.setOnline("g2001", false); // nothing is answered from here on
			// With the gateway offline the pause gets no answer; press then waits through the lock
			// until the button is clickable again.
			press(window, "btn_pause_verticalWindow"); // times out after 5 s
			press(window, "btn_full_close_verticalWindow");
			String warning = window.getString(R.string.network_error_warming);
			// The close command after the unanswered pause must end in an alert dialog carrying
			// the app's network_error_warming string.
			StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& warning.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		} finally {
			GatewayStandIn.setOnline("g2001", true);
			GatewayStandIn.report("c-3106-1", "0");
		}
	}

	@Test
	public void sunshadeRollsToTheSliderPosition() {
		Activity sunshade = device("layout_main_cloudeye", "listView_curtain_list", "d3107", CurtainDetailActivity.class);
		DiscreteSeekBar bar = (DiscreteSeekBar) StandIns.view(sunshade, "discreteSeekBar_curtainDetail");
		try {
			slide(bar, 60);
			awaitCloud("d3107", "c-3107-1", "60");
			// Full open after a slider move must take the bar from 60 to 100.
			press(sunshade, "btn_full_open_curtain");
			StandIns.waitFor(() -> bar.getProgress() == 100);
		} finally {
			GatewayStandIn.report("c-3107-1", "0");
		}
	}

	@Test
	public void threeWayControllerTurnsLeftPausesAndTurnsRight() {
		Activity control = device("layout_main_cloudeye", "listView_curtain_list", "d3108", ThreeControlNewActivity.class);
		try {
			press(control, "btn_right_threeControl");
			shows(control, "tv_state_threeControl", "右转");
			press(control, "btn_pause_threeControl");
			shows(control, "tv_state_threeControl", "暂停");
			press(control, "btn_left_threeControl");
			shows(control, "tv_state_threeControl", "左转");
			// After the last command, turning left, c-3108-1 reads 0; the finally block also puts
			// c-3108-2 back to -1.
			awaitCloud("d3108", "c-3108-1", "0");
		} finally {
			GatewayStandIn.report("c-3108-1", "0");
			GatewayStandIn.report("c-3108-2", "-1");
		}
	}

	// ---- H. climate and music

	@Test
	public void airConditioningListShowsBothKinds() {
		Activity list = open(main, "layout_main_aircondition");
		// Both devices appear in the one climate list, each with its own name label.
		View ac = row(list, "lv_airConditionList", "d3109"), ir = row(list, "lv_airConditionList", "d3110");
		assertEquals("空调.卧室", ((TextView) ac.findViewById(id(list, "tv_name_airConditionList"))).getText().toString());
		assertEquals("空调控制器.客厅", ((TextView) ir.findViewById(id(list, "tv_name_airConditionList"))).getText().toString());
	}

	@Test
	public void airConditionerPowerModeSetPointAndFan() {
		Activity ac = device("layout_main_aircondition", "lv_airConditionList", "d3109", AirConditionActivity.class);
		try {
			// The set point starts at 26, the value the finally block writes back to c-3109-2.
			shows(ac, "tv_setPoint_airCondition", "26℃");
			press(ac, "iv_switch_airCondition");
			// Switching on must open the switch icon and check the auto mode button together.
			StandIns.waitFor(() -> switchOpen(ac, "iv_switch_airCondition") && checked(ac, "rg_mode_airCondition", "rb_auto_airCondition"));
			press(ac, "rb_cool_airCondition");
			// The cool button must set c-3109-1 to 2, while powering off sets it to 0.
			awaitCloud("d3109", "c-3109-1", "2");
			StandIns.waitFor(() -> checked(ac, "rg_mode_airCondition", "rb_cool_airCondition"));
			press(ac, "btn_plus_airCondition");
			// One press of plus raises the set point by one degree, 26 to 27.
			awaitCloud("d3109", "c-3109-2", "27");
			press(ac, "rb_high_airCondition");
			StandIns.waitFor(() -> checked(ac, "rg_wind_airCondition", "rb_high_airCondition"));
			Activity again = StandIns.open(ac.getIntent());
			// A reopened screen must show all three settings at once: 27℃, cool and high fan.
			StandIns.waitFor(() -> text(again, "tv_setPoint_airCondition").equals("27℃")
					&& checked(again, "rg_mode_airCondition", "rb_cool_airCondition")
					&& checked(again, "rg_wind_airCondition", "rb_high_airCondition"));
			press(again, "iv_switch_airCondition");
			StandIns.waitFor(() -> !switchOpen(again, "iv_switch_airCondition"));
			assertEquals("0", cloudValue("d3109", "c-3109-1"));
		} finally {
			GatewayStandIn.report("c-3109-1", "0");
			GatewayStandIn.report("c-3109-2", "26");
			GatewayStandIn.report("c-3109-3", "0");
		}
	}

	@Test
	public void irControllerSetsItsMode() {
		Activity ir = device("layout_main_aircondition", "lv_airConditionList", "d3110", AirConditionControlActivity.class);
		try {
			press(ir, "rb_heat_airCondition");
			// Choosing a mode on the IR controller also turns its switch on.
			StandIns.waitFor(() -> checked(ir, "rg_mode_airCondition", "rb_heat_airCondition") && switchOpen(ir, "iv_switch_airCondition"));
			awaitCloud("d3110", "c-3110-1", "1");
		} finally {
			GatewayStandIn.report("c-3110-1", "0");
		}
	}

	@Test
	public void irControllerLearnsABrandAndModel() {
		Activity ir = device("layout_main_aircondition", "lv_airConditionList", "d3110", AirConditionControlActivity.class);
		Activity code = open(ir, "ll_irCode_airConditionControl");
		assertTrue(code instanceof AirIrCodeNewActivity);
		try {
			ListView brands = (ListView) StandIns.view(code, "listView");
			// A null view is enough for performItemClick here: the first brand, position and id 0,
			// fills the model list.
			brands.performItemClick(null, 0, 0); // 海尔
			ListView models = (ListView) StandIns.view(code, "subListView");
			models.performItemClick(null, 1, 1); // 型号2
			ShadowToast.reset();
			// The toast and finish are checked right after the click, with no wait, so both happen
			// during the click itself; the cloud value follows later.
			StandIns.click(code, "tv_complete_menuText");
			assertEquals("IR码配置成功！", ShadowToast.getTextOfLatestToast());
			assertTrue(code.isFinishing());
			awaitCloud("d3110", "c-3110-4", "75");
		} finally {
			GatewayStandIn.report("c-3110-4", "0");
		}
	}

	@Test
	public void freshAirManualModeSetsTheFanLevel() {
		Activity freshAir = open(main, "layout_main_newWind");
		Activity manual = open(freshAir, "ll_man_newWind");
		try {
			// The manual screen starts with standard fan checked; the finally block writes 5 back
			// to c-3111-3, in place of the 6 that strong sets.
			StandIns.waitFor(() -> checked(manual, "rg_wind_newWindManMode", "rb_standard_newWindManMode"));
			assertEquals("新风.客厅", text(manual, "tv_location_newWindManMode"));
			press(manual, "rb_strong_newWindManMode");
			awaitCloud("d3111", "c-3111-3", "6");
			StandIns.waitFor(() -> checked(manual, "rg_wind_newWindManMode", "rb_strong_newWindManMode"));
			Activity again = StandIns.open(manual.getIntent());
			StandIns.waitFor(() -> checked(again, "rg_wind_newWindManMode", "rb_strong_newWindManMode"));
		} finally {
			GatewayStandIn.report("c-3111-3", "5");
		}
	}

	@Test
	public void heaterFromTheHeaterList() {
		Activity heater = device("layout_main_warm", "lv_warmList", "d3112", WarmActivity.class);
		try {
			// Starts at 20℃, the value the finally block writes back to c-3112-2.
			shows(heater, "tv_setPoint_warm", "20℃");
			press(heater, "iv_switch_warm");
			// Switching the heater on checks the heat mode.
			StandIns.waitFor(() -> switchOpen(heater, "iv_switch_warm") && checked(heater, "rg_mode_warm", "rb_heat_warm"));
			press(heater, "rb_auto_warm");
			StandIns.waitFor(() -> checked(heater, "rg_mode_warm", "rb_auto_warm"));
			press(heater, "btn_minus_warm");
			// One press of minus lowers the set point from 20 to 19.
			awaitCloud("d3112", "c-3112-2", "19");
			Activity again = StandIns.open(heater.getIntent());
			StandIns.waitFor(() -> text(again, "tv_setPoint_warm").equals("19℃") && checked(again, "rg_mode_warm", "rb_auto_warm"));
		} finally {
			GatewayStandIn.report("c-3112-1", "0");
			GatewayStandIn.report("c-3112-2", "20");
		}
	}

	@Test
	public void backgroundMusicPlaysAndChangesTrackVolumeAndSource() {
		Activity music = open(main, "layout_main_music");
		try {
			StandIns.waitFor(() -> text(music, "tv_activity_title").equals("背景音乐") && text(music, "tv_location_bgMusic").equals("客厅"));
			press(music, "iv_switch_bgMusic");
			StandIns.waitFor(() -> text(music, "tv_state_bgMusic").equals("开机") && switchOpen(music, "iv_switch_bgMusic"));
			press(music, "btn_play_bgMusic");
			StandIns.waitFor(() -> text(music, "tv_state_bgMusic").equals("播放") && text(music, "btn_play_bgMusic").equals("暂停"));
			press(music, "btn_play_bgMusic");
			shows(music, "tv_state_bgMusic", "暂停");
			// Each pair is a button and the value c-3113-1 must reach after it; waiting for each
			// value before the next press means no value can come from an earlier command.
			String[][] steps = { { "btn_soundIncrease_bgMusic", "5" }, { "btn_soundDecrease_bgMusic", "4" },
					{ "btn_previous_bgMusic", "6" }, { "btn_next_bgMusic", "7" }, { "rb_ram_bgMusic", "12" } };
			for (String[] step : steps) {
				press(music, step[0]);
				awaitCloud("d3113", "c-3113-1", step[1]);
			}
			// Choosing the ram source also checks its button in the source group.
			StandIns.waitFor(() -> checked(music, "rg_source_bgMusic", "rb_ram_bgMusic"));
			press(music, "iv_switch_bgMusic");
			StandIns.waitFor(() -> text(music, "tv_state_bgMusic").equals("关机") && !switchOpen(music, "iv_switch_bgMusic"));
		} finally {
			GatewayStandIn.report("c-3113-1", "0");
		}
	}

	// ---- E. energy

	@Test
	public void energyListTogglesASocketAndItsScreenShowsTheConsumption() {
		Activity list = open(main, "tv_main_energy_list");
		try {
			// Toggles the socket from the energy list row, then checks both the row and the cloud.
			rowSwitch(list, "lv_energy_list", "d3114", "cb_state_energyList").performClick();
			StandIns.waitFor(() -> rowSwitch(list, "lv_energy_list", "d3114", "cb_state_energyList").isSelected());
			awaitCloud("d3114", "c-3114-1", "1");
			Activity socket = tapRow(list, "lv_energy_list", "d3114");
			assertTrue(socket instanceof SocketActivity);
			// The socket screen opened from the row must show the consumption label and a selected
			// switch, matching the row's on state.
			StandIns.waitFor(() -> text(socket, "sc_power").equals("3kw·h") && StandIns.view(socket, "cb_socket_switch").isSelected());
			// The socket screen is closed before the list is used again.
			socket.finish();
			rowSwitch(list, "lv_energy_list", "d3114", "cb_state_energyList").performClick();
			StandIns.waitFor(() -> !rowSwitch(list, "lv_energy_list", "d3114", "cb_state_energyList").isSelected());
		} finally {
			GatewayStandIn.report("c-3114-1", "0");
		}
	}

	// ---- the rules the lists and screens rest on

	@Test
	public void eachListOpensTheScreenOfTheDeviceType() {
		// The same list is tapped once per device; each tap only checks the type of screen
		// started.
		Activity lights = open(main, "tv_main_light_list");
		assertTrue(tapRow(lights, "listView_light_list", "d3101") instanceof CurtainDetailActivity);
		assertTrue(tapRow(lights, "listView_light_list", "d3102") instanceof SocketActivity);
		assertTrue(tapRow(lights, "listView_light_list", "d3103") instanceof RoadSwitchActivity);
		assertTrue(tapRow(lights, "listView_light_list", "d3104") instanceof ThreeSwitchActivity);
		Activity curtains = open(main, "layout_main_cloudeye");
		assertTrue(tapRow(curtains, "listView_curtain_list", "d3105") instanceof CurtainDetailActivity);
		assertTrue(tapRow(curtains, "listView_curtain_list", "d3106") instanceof VerticalWindowDetailActivity);
		assertTrue(tapRow(curtains, "listView_curtain_list", "d3107") instanceof CurtainDetailActivity);
		assertTrue(tapRow(curtains, "listView_curtain_list", "d3108") instanceof ThreeControlNewActivity);
		assertTrue(tapRow(open(main, "tv_main_energy_list"), "lv_energy_list", "d3114") instanceof SocketActivity);
		Activity climate = open(main, "layout_main_aircondition");
		assertTrue(tapRow(climate, "lv_airConditionList", "d3109") instanceof AirConditionActivity);
		assertTrue(tapRow(climate, "lv_airConditionList", "d3110") instanceof AirConditionControlActivity);
		assertTrue(tapRow(open(main, "layout_main_warm"), "lv_warmList", "d3112") instanceof WarmActivity);
	}

	@Test
	public void anOfflineCurtainDoesNotOpen() {
		// d3105 is reported offline through c-3105-2 before its list is opened, so the list shows
		// it offline from the start.
		GatewayStandIn.report("c-3105-2", "1");
		try {
			Activity curtains = open(main, "layout_main_cloudeye");
			ShadowToast.reset();
			// The tap must start no screen and show the device-offline toast instead.
			assertNull(tapRow(curtains, "listView_curtain_list", "d3105"));
			assertEquals("该设备不在线，请检查后重试！", ShadowToast.getTextOfLatestToast());
		} finally {
			GatewayStandIn.report("c-3105-2", "0");
		}
	}

	@Test
	public void aDeviceGoingOfflineIsShownAndItsControlsTimeOut() {
		Activity gangs = device("tv_main_light_list", "listView_light_list", "d3103", RoadSwitchActivity.class);
		try {
			shows(gangs, "tv_location_roadSwitch", "卧室");
			ShadowToast.reset();
			// Reporting c-3103-3 as 1 while the screen is open must bring up the offline toast.
			GatewayStandIn.report("c-3103-3", "1");
			toast("设备已离线");
			press(gangs, "iv_one_roadSwitch");
			// A press on an offline device gets the control-timeout toast, and neither the cloud
			// value nor the icon changes.
			toast("控制超时，请重试！");
			assertEquals("0", cloudValue("d3103", "c-3103-1"));
			assertTrue(!switchOpen(gangs, "iv_one_roadSwitch"));
		} finally {
			GatewayStandIn.report("c-3103-3", "0");
		}
	}
}
