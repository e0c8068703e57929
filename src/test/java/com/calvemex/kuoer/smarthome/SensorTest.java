package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.CarbonActivity;
import com.calvemex.kuoer.smarthome.activity.GasActivity;
import com.calvemex.kuoer.smarthome.activity.LockActivity;
import com.calvemex.kuoer.smarthome.activity.ManipulatorActivity;
import com.calvemex.kuoer.smarthome.activity.OutdoorTriangleDetailActivity;
import com.calvemex.kuoer.smarthome.activity.OutdoorTriangleSwitchActivity;
import com.calvemex.kuoer.smarthome.activity.PMActivity;
import com.calvemex.kuoer.smarthome.activity.ScalesActivity;
import com.calvemex.kuoer.smarthome.activity.SensorActivity;
import com.calvemex.kuoer.smarthome.activity.TriangleDetailActivity;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.widget.NotificationDeviceListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.GatewayStandIn;

/** Sensors, environment and security, with devices d3002-d3004 and d3201-d3210. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

	private Activity main;

	@Before
	public void setUp() {
		StandIns.start();
		main = StandIns.loginAndChooseGateway();
		// setUp waits until the local control table holds the row with id c-3210-1, so each test
		// starts after the device data has been stored.
		CtrlSQLiteHelp ctrl = new CtrlSQLiteHelp(RuntimeEnvironment.getApplication());
		StandIns.waitFor(() -> DBManager.getDBManager().selectData(ctrl, "id", "c-3210-1") != null);
	}

	/** Opens a dashboard tile's screen. */
	private Activity tile(String id) {
		// Returns null if the click started nothing, as StandIns.next does.
		StandIns.click(main, id);
		return StandIns.next(main);
	}

	/** Taps the list row of a device, once the list shows it; returns the intent it started. */
	private static Intent tapRow(Activity list, String listId, String deviceId) {
		ListView lv = (ListView) StandIns.view(list, listId);
		// The list fills asynchronously, so tapRow waits for the device's row before tapping it.
		StandIns.waitFor(() -> position(lv, deviceId) >= 0);
		int position = position(lv, deviceId);
		// performItemClick gets the row's position and id from the adapter; the view argument is
		// the child at the same index.
		lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
		// Returns, and removes from the shadow's queue, the intent of the screen the tap started,
		// without opening it; null if none.
		return shadowOf(list).getNextStartedActivity();
	}

	private static int position(ListView lv, String deviceId) {
		// The adapter is checked on every round because the list may have none yet; -1 means no
		// adapter or no row for the id, and each item is cast to DeviceBean.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (deviceId.equals(((DeviceBean) lv.getAdapter().getItem(i)).getDeviceId())) {
				return i;
			}
		}
		return -1;
	}

	/** The screen of a device reached from a list row. */
	private static Activity openRow(Activity list, String listId, String deviceId) {
		return StandIns.open(tapRow(list, listId, deviceId));
	}

	private static String text(Activity a, String id) {
		return ((TextView) StandIns.view(a, id)).getText().toString();
	}

	private static void waitText(Activity a, String id, String expected) {
		// Exact text match, polled by waitFor until it holds or 20 s pass.
		StandIns.waitFor(() -> text(a, id).equals(expected));
	}

	private static void waitToast(String expected) {
		// Compares the text too, so an older toast with other words does not end the wait; tests
		// reset the toast first where the same words could already be showing.
		StandIns.waitFor(() -> ShadowToast.getLatestToast() != null && expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void environmentListShowsSensorsAndOpensEachTypesScreen() {
		Activity env = tile("layout_main_environment");
		Map<String, Class<?>> screens = new LinkedHashMap<>();
		// One device of each screen type, keyed by device id.
		screens.put("d3004", CarbonActivity.class);
		screens.put("d3003", PMActivity.class);
		screens.put("d3201", OutdoorTriangleDetailActivity.class);
		screens.put("d3202", OutdoorTriangleSwitchActivity.class);
		for (Map.Entry<String, Class<?>> s : screens.entrySet()) {
			// tapRow only takes the started intent, so env stays the screen being tapped for the
			// next device.
			assertEquals(s.getKey(), s.getValue().getName(), tapRow(env, "listView_environment_list", s.getKey()).getComponent().getClassName());
		}
		String shown = StandIns.screen(env);
		// Rows show name and location joined by a dot.
		assertTrue(shown, shown.contains("户外传感器.阳台") && shown.contains("PM2.5检测仪.卧室"));
		// d3206 is on the security list, so it must be absent here.
		assertEquals(-1, position((ListView) StandIns.view(env, "listView_environment_list"), "d3206")); // no security devices
	}

	@Test
	public void carbonSensorShowsItsBandAndFollowsReports() {
		Activity co2 = openRow(tile("layout_main_environment"), "listView_environment_list", "d3004");
		// The seeded reading of 650 shows with its ppm unit, and the band label and temperature
		// below come with it.
		waitText(co2, "tv_CO2_carbon", "650ppm");
		assertEquals("优秀", text(co2, "tv_carbon_num"));
		assertEquals("24℃", text(co2, "tv_temperature_carbon"));
		try {
			// 1200 moves the reading into a different band label; 650 is reported back in finally.
			GatewayStandIn.report("c-3004-1", "1200");
			waitText(co2, "tv_CO2_carbon", "1200ppm");
			assertEquals("浑浊", text(co2, "tv_carbon_num"));
		} finally {
			GatewayStandIn.report("c-3004-1", "650");
		}
	}

	@Test
	public void pmSensorShowsItsBandAndFollowsReports() {
		Activity pm = openRow(tile("layout_main_environment"), "listView_environment_list", "d3003");
		waitText(pm, "tv_pm_pmDetail", "42μg/m³");
		assertEquals("良", text(pm, "tv_pm_value"));
		try {
			GatewayStandIn.report("c-3003-1", "160");
			// Wait on the band label, which changes with the report of 160, then check the value
			// text.
			waitText(pm, "tv_pm_value", "重度污染");
			assertEquals("160μg/m³", text(pm, "tv_pm_pmDetail"));
		} finally {
			GatewayStandIn.report("c-3003-1", "42");
		}
	}

	@Test
	public void outdoorSensorShowsWeatherAndFollowsReports() {
		Activity out = openRow(tile("layout_main_environment"), "listView_environment_list", "d3201");
		// The seeded outdoor readings are checked field by field once the ultraviolet text has
		// loaded.
		waitText(out, "tv_ultraviolet_outdoorTriangleDetail", "3le");
		assertEquals("30℃", text(out, "tv_tem_outdoorTriangleDetail"));
		assertEquals("2级", text(out, "tv_windSpeed_outdoorTriangleDetail"));
		assertEquals("适宜", text(out, "tv_light_outdoorTriangleDetail"));
		assertEquals("无雨", text(out, "tv_rainFall_outdoorTriangleDetail"));
		assertEquals("55%", text(out, "tv_humidity_outdoorTriangleDetail"));
		try {
			// Channel 4 of d3201 drives the rain label: 30 gives a different label from the
			// restored 0.
			GatewayStandIn.report("c-3201-4", "30");
			waitText(out, "tv_rainFall_outdoorTriangleDetail", "大雨");
		} finally {
			GatewayStandIn.report("c-3201-4", "0");
		}
	}

	@Test
	public void windLightRainSwitchFollowsReports() {
		Activity sw = openRow(tile("layout_main_environment"), "listView_environment_list", "d3202");
		waitText(sw, "tv_windSpeed_outdoorTriangleSwitch", "无");
		assertEquals("正常", text(sw, "tv_light_outdoorTriangleSwitch"));
		try {
			GatewayStandIn.report("c-3202-1", "1");
			// Channel 1 of d3202 drives the wind label: 1 and 0 show different texts.
			waitText(sw, "tv_windSpeed_outdoorTriangleSwitch", "有");
		} finally {
			GatewayStandIn.report("c-3202-1", "0");
		}
	}

	@Test
	public void scalesShowAWeighing() {
		// The scales also sit on the security list.
		Activity scales = openRow(tile("layout_main_security"), "lv_security", "d3203");
		waitText(scales, "tv_scales", "60.5Kg");
		try {
			GatewayStandIn.report("c-3203-1", "62.3");
			waitText(scales, "tv_scales", "62.3Kg");
			// A weighing also fills in its time.
			assertFalse(text(scales, "tv_scales_time").isEmpty());
		} finally {
			GatewayStandIn.report("c-3203-1", "60.5");
		}
	}

	@Test
	public void healthListsTheScalesAndOpensThem() {
		Activity health = tile("layout_main_health");
		ListView list = (ListView) StandIns.view(health, "lv_health");
		StandIns.waitFor(() -> list.getAdapter().getCount() > 0);
		// Exactly one device, the scales, belongs on the health list.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("体重秤", ((DeviceBean) list.getAdapter().getItem(0)).getName());
		// Position and id are both 0, the single row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity scales = StandIns.next(health);
		assertEquals(ScalesActivity.class, scales.getClass());
		waitText(scales, "tv_scales", "60.5Kg");
	}

	@Test
	public void securityListShowsSecurityDevicesAndOpensEachTypesScreen() {
		Activity security = tile("layout_main_security");
		Map<String, Class<?>> screens = new LinkedHashMap<>();
		screens.put("d3204", SensorActivity.class);
		screens.put("d3205", TriangleDetailActivity.class);
		screens.put("d3206", GasActivity.class);
		// Several ids share a screen class: d3206, d3002 and d3207 all open GasActivity, d3210 and
		// d3209 ManipulatorActivity.
		screens.put("d3002", GasActivity.class);
		screens.put("d3207", GasActivity.class);
		screens.put("d3203", ScalesActivity.class);
		screens.put("d3210", ManipulatorActivity.class);
		screens.put("d3209", ManipulatorActivity.class);
		screens.put("d3208", LockActivity.class);
		for (Map.Entry<String, Class<?>> s : screens.entrySet()) {
			assertEquals(s.getKey(), s.getValue().getName(), tapRow(security, "lv_security", s.getKey()).getComponent().getClassName());
		}
		assertTrue(StandIns.screen(security).contains("门窗传感器.大门"));
		// d3201 is an environment device and must be absent here.
		assertEquals(-1, position((ListView) StandIns.view(security, "lv_security"), "d3201")); // no environment devices
	}

	@Test
	public void doorContactShowsOpeningAndVibration() {
		Activity door = openRow(tile("layout_main_security"), "lv_security", "d3204");
		waitText(door, "tv_sensor_door", "关闭");
		waitText(door, "tv_sensor_shock", "无震动");
		try {
			// Channel 1 drives the door's opening text and channel 2 its vibration text; both are
			// raised, then lowered again in finally.
			GatewayStandIn.report("c-3204-1", "1");
			GatewayStandIn.report("c-3204-2", "1");
			waitText(door, "tv_sensor_door", "打开");
			waitText(door, "tv_sensor_shock", "有震动");
			assertFalse(text(door, "tv_sensor_door_time").isEmpty());
		} finally {
			GatewayStandIn.report("c-3204-1", "0");
			GatewayStandIn.report("c-3204-2", "0");
		}
	}

	@Test
	public void motionSensorShowsPresenceTemperatureAndBrightness() {
		Activity triangle = openRow(tile("layout_main_security"), "lv_security", "d3205");
		waitText(triangle, "tv_light_triangleDetail", "光照：暗");
		assertEquals("34℃", text(triangle, "tv_temperature_triangleDetail"));
		assertEquals("无人", text(triangle, "tv_move_triangleDetail"));
		try {
			// Channel 2 drives presence and channel 3 brightness; 700 gives a different brightness
			// label from the restored 200.
			GatewayStandIn.report("c-3205-2", "1");
			GatewayStandIn.report("c-3205-3", "700");
			waitText(triangle, "tv_move_triangleDetail", "有人");
			waitText(triangle, "tv_light_triangleDetail", "光照：较亮");
		} finally {
			GatewayStandIn.report("c-3205-2", "0");
			GatewayStandIn.report("c-3205-3", "200");
		}
	}

	@Test
	public void smokeSensorShowsTheAlarmRaised() {
		Activity smoke = openRow(tile("layout_main_security"), "lv_security", "d3206");
		// Smoke and flood sensors share GasActivity and its alarm text.
		waitText(smoke, "tv_alarm_gas", "安全");
		try {
			GatewayStandIn.report("c-3206-1", "1");
			waitText(smoke, "tv_alarm_gas", "报警");
		} finally {
			GatewayStandIn.report("c-3206-1", "0");
		}
	}

	@Test
	public void floodSensorShowsTheAlarmRaised() {
		Activity flood = openRow(tile("layout_main_security"), "lv_security", "d3207");
		waitText(flood, "tv_alarm_gas", "安全");
		try {
			GatewayStandIn.report("c-3207-1", "1");
			waitText(flood, "tv_alarm_gas", "报警");
		} finally {
			GatewayStandIn.report("c-3207-1", "0");
		}
	}

	/** Types a password into the dialog the lock's switch opens. */
	private static void enterPassword(Activity lock, String password) {
		// The switch opens the password dialog; the grid is looked up in the dialog's window, not
		// the activity's.
		StandIns.click(lock, "cb_lock_switch");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No button is pressed after the text is set; the tests then wait for the verdict toast.
		View grid = dialog.getWindow().findViewById(lock.getResources().getIdentifier("gp_security_password", "id", lock.getPackageName()));
		((EditText) ((ViewGroup) grid).getChildAt(0)).setText(password);
	}

	@Test
	public void lockOpensOnlyWithTheSecurityPassword() {
		Activity lock = openRow(tile("layout_main_security"), "lv_security", "d3208");
		waitText(lock, "tv_lock_status", "关闭");
		try {
			ShadowToast.reset();
			// The login password is refused; 888888 is accepted as the security password and opens
			// the lock.
			enterPassword(lock, "123456");
			waitToast("安防密码错误，请重新输入！");
			enterPassword(lock, "888888");
			waitToast("安防密码正确！");
			waitText(lock, "tv_lock_status", "打开");
			assertFalse(text(lock, "tv_lock_time").isEmpty());
		} finally {
			// Resets the lock's channel to 0 whatever state the test reached.
			GatewayStandIn.report("c-3208-1", "0");
		}
	}

	private static boolean switchOn(Activity screen) {
		return ((CheckBox) StandIns.view(screen, "cb_manipulator_switch")).isChecked();
	}

	@Test
	public void manipulatorSwitchesThroughTheGatewayAndFollowsReports() {
		Activity arm = openRow(tile("layout_main_security"), "lv_security", "d3209");
		waitText(arm, "tv_manipulator_status", "在线");
		// The device starts with the switch off.
		assertFalse(switchOn(arm));
		try {
			StandIns.click(arm, "cb_manipulator_switch");
			// it stays on while the gateway's answers come back
			long end = System.currentTimeMillis() + 1500;
			// waitFor serves as a loop here: the assertion runs on every round and the condition
			// turns true only after 1.5 s, so the switch being off at any moment fails the test.
			StandIns.waitFor(() -> {
				assertTrue(switchOn(arm));
				return System.currentTimeMillis() > end;
			});
			// the gateway holds the new state: a fresh screen loads it from the cloud
			Activity again = openRow(tile("layout_main_security"), "lv_security", "d3209");
			StandIns.waitFor(() -> switchOn(again));
			// the loaded state sends no command back, so the switch still takes taps
			assertTrue(StandIns.view(again, "cb_manipulator_switch").isClickable());
			// A report of 0 reaches the first screen, still open, and turns its switch off.
			GatewayStandIn.report("c-3209-1", "0");
			StandIns.waitFor(() -> !switchOn(arm));
		} finally {
			GatewayStandIn.report("c-3209-1", "0");
		}
	}

	@Test
	public void audibleAlarmSoundsAndIsSilenced() {
		Activity alarm = openRow(tile("layout_main_security"), "lv_security", "d3210");
		waitText(alarm, "tv_manipulator_status", "在线");
		View toggle = StandIns.view(alarm, "cb_manipulator_switch");
		try {
			StandIns.click(alarm, "cb_manipulator_switch");
			// Each round opens a fresh screen, so the state read is what the gateway stored, not
			// the tapped screen's own box.
			StandIns.waitFor(() -> switchOn(openRow(tile("layout_main_security"), "lv_security", "d3210")));
			StandIns.waitFor(toggle::isClickable); // 3 s between taps
			StandIns.click(alarm, "cb_manipulator_switch");
			StandIns.waitFor(() -> !switchOn(openRow(tile("layout_main_security"), "lv_security", "d3210")));
			// The tapped screen itself also ends off.
			assertFalse(switchOn(alarm));
		} finally {
			GatewayStandIn.report("c-3210-1", "0");
		}
	}

	@Test
	public void alarmPushBecomesANotificationWhoseTapLeadsToTheDevice() {
		// the app is in front
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = main.getComponentName();
		// Only this task is listed, with main on top.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
		try {
			GatewayStandIn.report("c-3206-1", "1");
			// The smoke alarm's notification is awaited under id 10.
			StandIns.waitFor(() -> shadowOf(notifications()).getNotification(10) != null);
			shadowOf(notifications()).getNotification(10).contentIntent.send();
			Intent[] started = new Intent[1];
			// The one-element array carries the intent out of the lambda; the started activity is
			// read from the application, since the notification's intent is sent from outside any
			// activity.
			StandIns.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			Activity dialog = StandIns.open(started[0]);
			assertEquals("报警消息", text(dialog, "tv_alarm_title"));
			assertEquals("客厅烟雾传感器检测到烟雾", text(dialog, "tv_alarm_content"));
			// Confirming the dialog opens the smoke sensor's screen, which shows the raised alarm.
			StandIns.click(dialog, "btn_alarm_certain");
			Activity smoke = StandIns.next(dialog);
			assertEquals(GasActivity.class, smoke.getClass());
			waitText(smoke, "tv_alarm_gas", "报警");
		} catch (android.app.PendingIntent.CanceledException e) {
			// A cancelled pending intent fails the test.
			throw new AssertionError(e);
		} finally {
			GatewayStandIn.report("c-3206-1", "0");
		}
	}

	/** The row of the alarm push list for a device (location + name), once the list shows it. */
	private static CheckBox pushSwitch(Activity settings, String device) {
		View[] found = new View[1];
		// Searches the whole window depth first until a row with the device's text appears, since
		// the list loads asynchronously.
		StandIns.waitFor(() -> (found[0] = find(settings.getWindow().getDecorView(), device)) != null);
		// The switch is found by id within the same row as the text.
		return (CheckBox) ((ViewGroup) found[0].getParent()).findViewById(
				settings.getResources().getIdentifier("notification_item_switch", "id", settings.getPackageName()));
	}

	private static View find(View v, String text) {
		// The grandparent check keeps matches inside the push list, so the same text elsewhere on
		// screen is ignored.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())
				&& v.getParent().getParent() instanceof NotificationDeviceListView) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void alarmPushesSwitchOffAndOnPerDevice() {
		// The gateway setting item opens the screen with the per-device push list.
		Activity settings = tile("tv_main_gateway_setting");
		CheckBox door = pushSwitch(settings, "大门门窗传感器");
		assertTrue(door.isChecked());
		try {
			ShadowToast.reset();
			// Starts checked; a click turns the push off and the toast names the device.
			door.performClick();
			waitToast("大门门窗传感器报警推送已关闭");
			// the row bound again, as when scrolled back into view, shows the new state
			ListView pushes = (ListView) door.getParent().getParent();
			// A null convertView makes the adapter build the row anew, so the unchecked box proves
			// the adapter's data changed, not just the clicked view.
			View rebound = pushes.getAdapter().getView(pushes.getPositionForView(door), null, pushes);
			assertFalse(((CheckBox) rebound.findViewById(door.getId())).isChecked());
			// the door's alarm raises no push now; the smoke alarm after it still does
			GatewayStandIn.report("c-3204-1", "1");
			GatewayStandIn.report("c-3206-1", "1");
			// The smoke notification under id 10, reported after the door, shows both reports have
			// been handled, so the missing id 8 means the door raised no push.
			StandIns.waitFor(() -> shadowOf(notifications()).getNotification(10) != null);
			assertNull(shadowOf(notifications()).getNotification(8));
			// reopened, the list shows the stored state; switched back on
			CheckBox again = pushSwitch(tile("tv_main_gateway_setting"), "大门门窗传感器");
			assertFalse(again.isChecked());
			again.performClick();
			waitToast("大门门窗传感器报警推送已开启");
			// Reporting 0 then 1 gives the door a fresh alarm, now pushed under id 8.
			GatewayStandIn.report("c-3204-1", "0");
			GatewayStandIn.report("c-3204-1", "1");
			StandIns.waitFor(() -> shadowOf(notifications()).getNotification(8) != null);
		} finally {
			GatewayStandIn.report("c-3204-1", "0");
			GatewayStandIn.report("c-3206-1", "0");
		}
	}
}
