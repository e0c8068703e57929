/*
 * Robolectric tests that drive the device screens (device manager, the add-device wizard, product
 * info, device edit, light list) and check what they show against the cloud's device list and the
 * local ctrl table. A screen opened for a result goes through openFrom, which records its opener
 * and intent in openers; closed later reads that record to hand the result back, so every screen
 * passed to closed must first come from openFrom. Devices a test adds are taken away again by
 * remove, which polls the cloud until the id is gone.
 */
package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.AddDeviceStartActivity;
import com.calvemex.kuoer.smarthome.activity.DeviceEditActivity;
import com.calvemex.kuoer.smarthome.activity.DeviceManageActivity;
import com.calvemex.kuoer.smarthome.activity.DeviceStatusActivity;
import com.calvemex.kuoer.smarthome.activity.LightListActivity;
import com.calvemex.kuoer.smarthome.activity.ProductVersionActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.GatewayStandIn;

/** Adding, browsing, editing and removing devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * Action id used to look up a device's row in the local ctrl table; the same literal is SWITCH
	 * in the other test classes.
	 */
	private static final String ON_OFF = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";

	/**
	 * Screen reached after login and gateway choice; the tests start from it and also use it as
	 * the Context for CtrlSQLiteHelp and JsonUtils.
	 */
	private Activity main;
	/** For each screen opened for a result: the screen that opened it and the intent. */
	private final Map<Activity, Object[]> openers = new HashMap<>();

	/**
	 * Runs before every test, so each test begins on a freshly logged-in main screen with a
	 * gateway chosen.
	 */
	@Before
	public void setUp() {
		StandIns.start();
		main = StandIns.loginAndChooseGateway();
	}

	// ---- driving the screens

	/** Opens the screen that the given one started for a result last. */
	private Activity openFrom(Activity from) {
		// Takes the next start-for-result recorded by the shadow. If the screen started nothing,
		// started is null and the next line throws.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		Activity to = StandIns.open(started.intent);
		// The intent is kept because receiveResult pairs the result with the request the opener
		// made.
		openers.put(to, new Object[] { from, started.intent });
		return to;
	}

	/** Waits for the screen to close and hands its result to the screen that opened it. */
	private void closed(Activity to) {
		// Robolectric does not pass results back by itself, so this waits for the screen to finish
		// and then feeds its result code and data to the opener.
		StandIns.waitFor(to::isFinishing);
		// Null for a screen that did not come through openFrom, and the next line then throws.
		Object[] from = openers.get(to);
		shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/**
	 * Opens the device manager from the main screen and returns only after its list holds at least
	 * one device.
	 */
	private Activity deviceManager() {
		StandIns.click(main, "tv_main_device_manage");
		Activity manage = StandIns.next(main);
		// The list fills in only after the cloud answers, so an empty list means it is still
		// loading.
		StandIns.waitFor(() -> !devices(manage, "listView_device_manage").isEmpty());
		return manage;
	}

	@SuppressWarnings("unchecked")
	private static List<DeviceBean> devices(Activity screen, String listId) {
		// Reads the rows through the adapter in order, so an index here is also the row's list
		// position. No adapter yet gives an empty list.
		ListView list = (ListView) StandIns.view(screen, listId);
		List<DeviceBean> beans = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Every adapter item is cast to DeviceBean.
			beans.add((DeviceBean) list.getAdapter().getItem(i));
		}
		return beans;
	}

	/**
	 * Linear search by device id, rebuilding the list on every call; null when no row matches.
	 */
	private static DeviceBean device(Activity screen, String listId, String deviceId) {
		for (DeviceBean bean : devices(screen, listId)) {
			if (bean.getDeviceId().equals(deviceId)) {
				return bean;
			}
		}
		return null;
	}

	/** Taps the device's row in the device manager: the product info screen. */
	private Activity productInfo(Activity manage, String deviceId) {
		// The device can appear in the list after the screen opens, for example just after the
		// wizard adds it.
		StandIns.waitFor(() -> device(manage, "listView_device_manage", deviceId) != null);
		ListView list = (ListView) StandIns.view(manage, "listView_device_manage");
		int row = devices(manage, "listView_device_manage").indexOf(device(manage, "listView_device_manage", deviceId));
		// Both position and id are the row index, and the view is null; the click makes the
		// manager start product info for a result, which openFrom then opens.
		list.performItemClick(null, row, row);
		return openFrom(manage);
	}

	/** The view of the wizard's page, once it is the page shown. */
	private static View page(Activity wizard, int index) {
		// Waiting on getCurrentItem makes sure the step's fragment exists and is the one displayed
		// before its views are used.
		ViewPager pager = (ViewPager) StandIns.view(wizard, "viewpage");
		StandIns.waitFor(() -> pager.getCurrentItem() == index);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this tag finds the page at the given index.
		Fragment step = ((FragmentActivity) wizard).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
		return step.getView();
	}

	private static View in(View page, String idName) {
		// Resolves the id name in the app's package at runtime; an unknown name resolves to 0 and
		// findViewById returns null.
		return page.findViewById(page.getResources().getIdentifier(idName, "id", page.getContext().getPackageName()));
	}

	/** Taps "next" on the page once it is enabled (the gateway's answer enables it). */
	private static void next(Activity wizard, int index) {
		// The page is awaited first, so the button belongs to the step that is now shown.
		View button = in(page(wizard, index), "btn_next");
		StandIns.waitFor(button::isEnabled);
		button.performClick();
	}

	/** The wizard from the device manager's "+" through exclusion and inclusion, to step 4. */
	private Activity toStep4(Activity manage) {
		// The "+" opens the wizard for a result. Steps 0 to 2 each wait for the gateway to enable
		// "next", which takes the device through exclusion and inclusion.
		StandIns.click(manage, "imageView_navigation_has_menu_menu");
		Activity wizard = openFrom(manage);
		assertTrue(wizard instanceof AddDeviceStartActivity);
		next(wizard, 0);
		next(wizard, 1);
		next(wizard, 2);
		// Only waits for step 4 to be shown; naming and placing are left to the caller.
		page(wizard, 3);
		return wizard;
	}

	/** Adds a device with the wizard, named and put in the kitchen: returns its id. */
	private String add(Activity manage, String name) {
		// The kitchen row fills in the location, and both name and location must be set before
		// "add" closes the wizard.
		Activity wizard = toStep4(manage);
		View step4 = page(wizard, 3);
		((EditText) in(step4, "edit_nickname")).setText(name);
		in(step4, "rl_kitchen_step4").performClick();
		in(step4, "btn_add_success").performClick();
		// Delivers the wizard's result to the manager, which reloads its list.
		closed(wizard);
		// The wizard holds the included device's id, which is also the id the cloud lists.
		return ((AddDeviceStartActivity) wizard).getDeviceID();
	}

	/** Removes a device a test added, through the app's gateway link, and waits until the cloud has it no more. */
	private void remove(String deviceId) {
		// Builds the delete command with JsonUtils and sends it as a text message over the app's
		// SIP link, the way the app itself does.
		SipUtil.getSipUtilInstance().sendTextMessage(JsonUtils.getInstance(main).deleteDeviceJson(deviceId, "", "2026/01/01"));
		// Polling the cloud keeps one test's device from showing up in another's list.
		StandIns.waitFor(() -> !cloudDeviceIds().contains(deviceId));
	}

	/** The cloud's answer (info) to a call with the app's session. */
	private static Object cloud(String path) {
		try {
			// setDoOutput(true) makes HttpURLConnection send a POST, whose body is the JSON
			// written below.
			HttpURLConnection c = (HttpURLConnection) new URL(Constants.HOST + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				// The request body carries the session's user id, access token and gateway id,
				// plus devicetype "0".
				out.write(new JSONObject().put("userid", Constants.USERID).put("accesstoken", Constants.ACCESSTOKEN)
						.put("gatewayid", Constants.GATEWAY_ID).put("devicetype", "0").toString().getBytes(StandardCharsets.UTF_8));
			}
			// Returns the "info" member as it is: callers cast it to JSONArray for list calls.
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).get("info");
		} catch (Exception e) {
			// Any I/O or JSON error fails the test and keeps its cause.
			throw new AssertionError(e);
		}
	}

	private static List<String> cloudDeviceIds() {
		// Collects the deviceid of each entry in the cloud's device list; an entry without one
		// gives an empty string.
		JSONArray info = (JSONArray) cloud(Constants.API_APP_DEICE_LIST);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < info.length(); i++) {
			ids.add(info.optJSONObject(i).optString("deviceid"));
		}
		return ids;
	}

	private static String text(Activity screen, String id) {
		// Text of a TextView found through StandIns by id name.
		return ((TextView) StandIns.view(screen, id)).getText().toString();
	}

	/**
	 * Opens the light list from the main screen; it starts with a plain startActivity, so
	 * StandIns.next picks it up.
	 */
	private Activity lightList() {
		StandIns.click(main, "tv_main_light_list");
		Activity lights = StandIns.next(main);
		assertTrue(lights instanceof LightListActivity);
		return lights;
	}

	// ---- the jobs

	@Test
	public void addingADeviceExcludesIncludesNamesAndListsIt() {
		Activity manage = deviceManager();
		// Row count taken before adding, so the list later has to grow by exactly one.
		int before = devices(manage, "listView_device_manage").size();
		Activity wizard = toStep4(manage);
		// By step 4 the device is already included, so its id is known and the cloud lists it
		// before it is named.
		String id = ((AddDeviceStartActivity) wizard).getDeviceID();
		try {
			assertTrue(cloudDeviceIds().contains(id));
			// step 4 refreshed the ctrl table with the new device's rows
			CtrlSQLiteHelp table = new CtrlSQLiteHelp(main);
			// Entering step 4 loads the new device's ctrl rows, and this waits until its row for
			// ON_OFF exists locally.
			StandIns.waitFor(() -> DBManager.getDBManager().selectData(table, "device_id", id, "action_id", ON_OFF) != null);
			View step4 = page(wizard, 3);
			// Reset so that the next toast read can only come from this tap.
			ShadowToast.reset();
			in(step4, "btn_add_success").performClick();
			// With no name and no location, "add" only shows a toast and the wizard stays open.
			assertEquals("位置和名称不能为空", ShadowToast.getTextOfLatestToast());
			assertFalse(wizard.isFinishing());
			((EditText) in(step4, "edit_nickname")).setText("过道灯");
			in(step4, "rl_kitchen_step4").performClick();
			// The kitchen row writes its label into the location field.
			assertEquals("厨房", ((EditText) in(step4, "tv_locationName")).getText().toString());
			in(step4, "btn_add_success").performClick();
			closed(wizard);
			assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
			assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast());
			// Waiting on the count rather than the id also shows the new device did not replace
			// another row.
			StandIns.waitFor(() -> devices(manage, "listView_device_manage").size() == before + 1);
			DeviceBean added = device(manage, "listView_device_manage", id);
			assertEquals("过道灯", added.getName());
			assertEquals("厨房", added.getLocation());
			// The added device's type as the gateway reports it, checked against the number
			// directly.
			assertEquals(14, added.getDeviceType());
			Activity lights = lightList();
			// The light list loads on its own, so the new device is awaited there too.
			StandIns.waitFor(() -> device(lights, "listView_light_list", id) != null);
			assertEquals("厨房", device(lights, "listView_light_list", id).getLocation());
		} finally {
			// Runs even when an assertion fails, so the added device never stays in the cloud.
			remove(id);
		}
	}

	@Test
	public void backWhilePairingStopsTheInclusion() {
		Activity manage = deviceManager();
		// Cloud ids before the wizard opens; the comparison at the end also needs them in the same
		// order.
		List<String> before = cloudDeviceIds();
		StandIns.click(manage, "imageView_navigation_has_menu_menu");
		Activity wizard = openFrom(manage);
		next(wizard, 0);
		next(wizard, 1);
		// This toast from step 1 shows that inclusion has begun before the back key is sent.
		StandIns.waitFor(() -> "开始添加设备".equals(ShadowToast.getTextOfLatestToast()));
		// The key event goes straight to the wizard's onKeyDown, and the wizard must finish at
		// once.
		wizard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(wizard.isFinishing());
		long end = System.currentTimeMillis() + 2500; // longer than the gateway takes to include
		// Polls until 2.5 s of wall-clock time have passed, giving an inclusion that had not been
		// stopped time to reach the cloud.
		StandIns.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(before, cloudDeviceIds());
	}

	@Test
	public void browsingListsAllDevicesOrThoseOfOneType() {
		Activity manage = deviceManager();
		// The four devices of the chosen gateway all appear in the unfiltered list.
		for (String id : new String[] { "d3001", "d3002", "d3003", "d3004" }) {
			assertNotNull(id, device(manage, "listView_device_manage", id));
		}
		assertEquals("0", device(manage, "listView_device_manage", "d3002").getOnLine()); // online
		// Opened directly with EXTRA_DEVICE_TYPE 11, the same screen lists only devices of that
		// type.
		Activity gas = StandIns.open(new Intent(main, DeviceManageActivity.class).putExtra(Constants.EXTRA_DEVICE_TYPE, 11));
		// Without this wait, the loop below would pass on an empty list.
		StandIns.waitFor(() -> !devices(gas, "listView_device_manage").isEmpty());
		for (DeviceBean bean : devices(gas, "listView_device_manage")) {
			assertEquals(11, bean.getDeviceType());
		}
		assertNotNull(device(gas, "listView_device_manage", "d3002"));
	}

	@Test
	public void productInfoShowsVersionAndOnlineState() {
		Activity manage = deviceManager();
		// Opens product info for d3001 by tapping its row.
		Activity info = productInfo(manage, "d3001");
		assertTrue(info instanceof ProductVersionActivity);
		// Status and version arrive from the gateway after the screen opens, so both are awaited.
		StandIns.waitFor(() -> text(info, "pv_status").equals("在线") && !text(info, "pv_version").isEmpty());
		assertEquals("插座", text(info, "pv_name"));
		assertEquals("客厅", text(info, "pv_location"));
		// The time field is expected as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(info, "pv_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Setting ctrl c-3001-3 to "1" on the gateway makes the next product info screen show the
		// device as offline.
		GatewayStandIn.report("c-3001-3", "1");
		try {
			// A new product info screen is opened from the same manager, since the status is read
			// when the screen loads.
			Activity again = productInfo(manage, "d3001");
			StandIns.waitFor(() -> text(again, "pv_status").equals("离线"));
		} finally {
			// Puts the value back even on failure, so other tests see d3001 online.
			GatewayStandIn.report("c-3001-3", "0");
		}
	}

	@Test
	public void theStatusRowOpensTheStatusScreen() {
		Activity info = productInfo(deviceManager(), "d3002");
		// The status row uses a plain startActivity, so the intent is taken with
		// getNextStartedActivity instead of openFrom.
		StandIns.click(info, "pv_state");
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(DeviceStatusActivity.class.getName(), intent.getComponent().getClassName());
		// The whole DeviceBean is passed as a Serializable extra, not just the id.
		assertEquals("d3002", ((DeviceBean) intent.getSerializableExtra(Constants.EXTRA_DEVICE_BEAN)).getDeviceId());
		Activity status = StandIns.open(intent);
		assertEquals("设备状态", text(status, "tv_activity_title"));
		// The status screen sets no adapter on its list.
		assertNull(((ListView) StandIns.view(status, "listView_device_status")).getAdapter());
	}

	@Test
	public void renamingAndMovingShowsInTheLists() {
		Activity manage = deviceManager();
		// Adds the device in the kitchen, so the edit screen must show kitchen first.
		String id = add(manage, "台灯");
		try {
			Activity info = productInfo(manage, id);
			StandIns.click(info, "imageView_navigation_has_menu_menu");
			Activity edit = openFrom(info);
			assertTrue(edit instanceof DeviceEditActivity);
			assertEquals("台灯", text(edit, "edit_nickname_deviceEdit"));
			assertEquals("厨房", text(edit, "tv_locationName_deviceEdit"));
			// Tapping the saloon row changes the location; the assertions below expect it as 客厅.
			StandIns.type(edit, "edit_nickname_deviceEdit", "落地灯");
			StandIns.click(edit, "rl_saloon_deviceEdit");
			StandIns.click(edit, "btn_ok_deviceEdit");
			// Edit's result goes to product info, then product info's to the manager; in the other
			// order the manager would not be told to reload.
			closed(edit);
			closed(info);
			// The name is awaited because the manager reloads from the cloud after the result.
			StandIns.waitFor(() -> device(manage, "listView_device_manage", id) != null
					&& device(manage, "listView_device_manage", id).getName().equals("落地灯"));
			assertEquals("客厅", device(manage, "listView_device_manage", id).getLocation());
			Activity lights = lightList();
			// The light list reads the device again, so the rename and move show there too.
			StandIns.waitFor(() -> device(lights, "listView_light_list", id) != null);
			assertEquals("落地灯", device(lights, "listView_light_list", id).getName());
			assertEquals("客厅", device(lights, "listView_light_list", id).getLocation());
		} finally {
			remove(id);
		}
	}

	@Test
	public void anEmptyNameIsNotSent() {
		Activity info = productInfo(deviceManager(), "d3001");
		StandIns.click(info, "imageView_navigation_has_menu_menu");
		Activity edit = openFrom(info);
		// A single space counts as an empty name: the check below expects the toast and the screen
		// kept open, with nothing sent.
		StandIns.type(edit, "edit_nickname_deviceEdit", " ");
		ShadowToast.reset();
		StandIns.click(edit, "btn_ok_deviceEdit");
		assertEquals("位置和昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void removingADeviceTakesItOutOfTheListsAndTheCtrlTable() {
		Activity manage = deviceManager();
		// Removed through the edit screen itself, so this test has no finally block calling
		// remove.
		String id = add(manage, "壁灯");
		Activity info = productInfo(manage, id);
		StandIns.click(info, "imageView_navigation_has_menu_menu");
		Activity edit = openFrom(info);
		StandIns.click(edit, "btn_remove_deviceEdit");
		// Reset after the tap that opens the confirm dialog, so the toast read comes from the
		// removal.
		ShadowToast.reset();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		closed(edit);
		assertEquals("解除设备成功", ShadowToast.getTextOfLatestToast());
		closed(info);
		// d3001 being listed again shows the manager has reloaded after the removal, so a missing
		// id is a real absence and not an empty list.
		StandIns.waitFor(() -> device(manage, "listView_device_manage", "d3001") != null);
		assertNull(device(manage, "listView_device_manage", id));
		// The cloud's ctrl list for the gateway must hold no entry for the removed device.
		JSONArray ctrls = (JSONArray) cloud(Constants.API_APP_GATEWAY_CTRL_LIST);
		for (int i = 0; i < ctrls.length(); i++) {
			assertFalse(ctrls.optJSONObject(i).optString("deviceid").equals(id));
		}
	}

	@Test
	public void removingAnUnknownDeviceFails() {
		// Opened directly with extras and an id the gateway does not know, to get its failure
		// answer.
		Activity edit = StandIns.open(new Intent(main, DeviceEditActivity.class).putExtra("deviceName", "插座")
				.putExtra("deviceLocation", "客厅").putExtra(Constants.EXTRA_DEVICE_ID, "d3499"));
		StandIns.click(edit, "btn_remove_deviceEdit");
		ShadowToast.reset();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The failure toast comes after the gateway answers, so it is awaited instead of read at
		// once.
		StandIns.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("解除设备失败", ShadowToast.getTextOfLatestToast());
		// On failure the edit screen stays open.
		assertFalse(edit.isFinishing());
	}
}
