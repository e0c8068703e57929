/*
 * Robolectric tests for the gateway jobs, run against GatewayRoutes (the cloud's gateway records),
 * GatewayStandIn (online state and reports) and BindStandIn (the hotspot bind). Most tests first
 * write a second gateway with second(), giving the users from binding(), then log in with form or
 * list, choose the gateway with choose or main, and open settings. setUp takes a snapshot of the
 * seeded gateway and tearDown writes it back and clears the two test gateways, so each test starts
 * from the same records. Binding tests run real-time countdown threads and wait on them with
 * waitUpTo instead of StandIns.waitFor.
 */
package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.BindGatewayRenameActivity;
import com.calvemex.kuoer.smarthome.activity.EmptyGatewayActivity;
import com.calvemex.kuoer.smarthome.activity.GatewayCityActivity;
import com.calvemex.kuoer.smarthome.activity.GatewayFinderActivity;
import com.calvemex.kuoer.smarthome.activity.LockActivity;
import com.calvemex.kuoer.smarthome.activity.MainActivity;
import com.calvemex.kuoer.smarthome.activity.SecurityPasswordActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.GatewayBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.MD5Util;
import com.calvemex.kuoer.smarthome.widget.gridPassword.GridPasswordView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BindStandIn;
import standin.GatewayRoutes;
import standin.GatewayStandIn;

/**
 * The gateway jobs: binding a new gateway over its hotspot, guest mode, unbinding, the gateway's
 * settings (details, name, Wi-Fi, security password, reset, switch) and its city. Tests that change a
 * gateway use a second one (g2401, made for the test, or g2402 bound through the binding stand-in); the
 * seeded g2001 is put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

	/**
	 * Login names: OWNER's account has uid u1001, which the bind test checks on the new gateway.
	 */
	private static final String OWNER = "13800138000", OTHER = "13900139000";
	/**
	 * LOCK is the one device second() gives the second gateway.
	 */
	private static final String SEEDED = "g2001", SECOND = "g2401", NEW = "g2402", LOCK = "d2401";
	/**
	 * Action id of the lock's switch ctrl in second(); the lock screen needs that row locally.
	 */
	private static final String SWITCH = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";

	/**
	 * Copy of the seeded gateway's record taken before each test, for tearDown.
	 */
	private JSONObject seeded;
	/**
	 * Application context for SharedPreferences and CtrlSQLiteHelp.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandIns.start();
		// Reset so that toasts left from earlier tests are not read.
		ShadowToast.reset();
		seeded = GatewayRoutes.gateway(SEEDED);
	}

	@After
	public void tearDown() {
		// Runs after a test whether it passed or failed; the two test gateways get null and the
		// seeded one gets its snapshot.
		GatewayRoutes.restore(SECOND, null);
		GatewayRoutes.restore(NEW, null);
		GatewayRoutes.restore(SEEDED, seeded);
	}

	// ---- a new gateway

	@Test
	public void bindNewGatewayOverItsHotspotThenNameIt() throws Exception {
		// BindStandIn.serial is static, so the test saves it and puts it back in finally for the
		// other tests.
		String serial = BindStandIn.serial;
		BindStandIn.serial = NEW;
		try {
			ActivityController<GatewayFinderActivity> list = list(OWNER);
			// Runs the binding up to the result screen; see startBinding.
			Activity result = startBinding(list).get();
			// the countdown thread polls the gateway list at 40 s left: about 20 s of real time
			waitUpTo(30, () -> StandIns.view(result, "layout_bindgatewayresult_success").isShown());
			// Success and failure layouts are exclusive, so both are checked.
			assertFalse(StandIns.view(result, "layout_bindgatewayresult_failure").isShown());
			JSONObject g = GatewayRoutes.gateway(NEW);
			assertEquals("家里的WiFi", g.getString("wifi_ssid")); // the gateway got the Wi-Fi details
			// The first user is the one who bound it, with role 1; the other tests use role 1 for
			// the owner and 0 for a sub-user.
			assertEquals("u1001", g.getJSONArray("users").getJSONObject(0).getString("uid"));
			assertEquals(1, g.getJSONArray("users").getJSONObject(0).getInt("role"));
			// naming it
			StandIns.click(result, "btn_start");
			Activity rename = StandIns.next(result);
			assertTrue(rename instanceof BindGatewayRenameActivity);
			StandIns.type(rename, "et_nickname_gatewayRename", "书房");
			StandIns.click(rename, "btn_ok_gatewayRename");
			StandIns.waitFor(rename::isFinishing);
			assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
			// Restarting the stopped list controller brings the list to the front so it reloads
			// from the cloud.
			list.restart().resume(); // back on the list
			StandIns.waitFor(() -> StandIns.screen(list.get()).contains("书房"));
			// The tests count a position above 0 as listed.
			assertTrue(row(list.get(), NEW) > 0);
		} finally {
			BindStandIn.serial = serial;
		}
	}

	@Test
	public void gatewayThatNeverAnswersEndsInFailure() throws Exception {
		String serial = BindStandIn.serial;
		BindStandIn.serial = NEW;
		// The gateway never answers, so the app's countdown runs out.
		BindStandIn.silent = true;
		ActivityController<? extends Activity> screen = null;
		try {
			screen = startBinding(list(OWNER));
			Activity result = screen.get();
			// the 60 s countdown runs on a thread that sleeps in real time
			waitUpTo(75, () -> StandIns.view(result, "layout_bindgatewayresult_failure").isShown());
			assertFalse(StandIns.view(result, "layout_bindgatewayresult_success").isShown());
			// No record exists for a gateway that never answered.
			assertNull(GatewayRoutes.gateway(NEW));
			StandIns.click(result, "btn_failure_bindGatewayResult");
			assertTrue(result.isFinishing());
		} finally {
			BindStandIn.silent = false;
			BindStandIn.serial = serial;
			if (screen != null) {
				// The result screen is taken down before release, so nothing of it is left running
				// for the next test.
				screen.pause().stop().destroy();
			}
			BindStandIn.release(); // the app's bind socket closes
		}
	}

	// ---- guest mode

	@Test
	public void guestModeOpensMainWithInertTiles() {
		Constants.GATEWAY_ID = ""; // a fresh start of the app
		// OTHER has no gateway here, so login leads to the empty-gateway screen.
		Activity empty = logIn(OTHER);
		assertTrue(empty instanceof EmptyGatewayActivity);
		StandIns.click(empty, "btn_guest_mode");
		// Accepts the dialog that guest mode asks to be confirmed.
		StandIns.confirm();
		assertTrue(empty.isFinishing());
		Activity main = StandIns.next(empty);
		assertTrue(main instanceof MainActivity);
		for (String tile : new String[] { "layout_main_weather", "layout_main_cloudeye", "layout_main_robot", "layout_main_light",
				"layout_main_aircondition", "layout_main_outlet", "layout_main_curtain", "layout_main_security",
				"layout_main_environment", "layout_main_add", "layout_main_music", "layout_main_newWind", "layout_main_warm",
				"layout_main_health" }) {
			StandIns.click(main, tile);
			// getNextStartedActivity removes what it returns, so a non-null value here belongs to
			// the tile just tapped.
			assertNull(tile, shadowOf(main).getNextStartedActivity());
		}
	}

	// ---- unbinding

	@Test
	public void ownerUnbindsGatewayFromListThroughTheGateway() throws Exception {
		// OWNER is the only user of the second gateway, with role 1.
		second(binding("u1001", 1));
		Activity list = list(OWNER).get();
		longPress(list, SECOND);
		StandIns.confirm();
		// An owner's unbind goes through the gateway, which empties the gateway's users.
		StandIns.waitFor(() -> GatewayRoutes.gateway(SECOND).optJSONArray("users").length() == 0);
		// the list asks the cloud again 15 s after the command: the main looper's clock is moved on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		StandIns.waitFor(() -> list.getString(R.string.gateway_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
		StandIns.waitFor(() -> row(list, SECOND) < 0 && row(list, SEEDED) > 0);
		// The seeded gateway keeps its one user, so unbinding touched only the second gateway.
		assertEquals(1, GatewayRoutes.gateway(SEEDED).getJSONArray("users").length());
	}

	@Test
	public void subUserUnbindsGatewayFromListThroughTheCloud() throws Exception {
		// u1002 owns the gateway and OWNER (u1001) has role 0, which makes OWNER a sub-user.
		second(binding("u1002", 1), binding("u1001", 0));
		Activity list = list(OWNER).get();
		longPress(list, SECOND);
		StandIns.confirm();
		// A sub-user's unbind goes through the cloud and does not wait 15 s, so no looper idling
		// is needed.
		StandIns.waitFor(() -> list.getString(R.string.gateway_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
		StandIns.waitFor(() -> row(list, SECOND) < 0 && row(list, SEEDED) > 0);
		JSONArray users = GatewayRoutes.gateway(SECOND).getJSONArray("users");
		assertEquals(1, users.length());
		// Only the sub-user's binding is removed; the owner stays.
		assertEquals("u1002", users.getJSONObject(0).getString("uid"));
	}

	// ---- the gateway's settings

	@Test
	public void settingsShowGatewayDetails() {
		Activity settings = settings(main(OWNER, SEEDED));
		// Waiting on the name shows the details have loaded before the other fields are read.
		StandIns.waitFor(() -> text(settings, "txt_gatewaysetting_name").equals("我的网关"));
		assertEquals("g2001", text(settings, "txt_gatewaysetting_code"));
		assertEquals("小明", text(settings, "txt_gatewaysetting_admin"));
		assertEquals("在线", text(settings, "txt_gatewaysetting_status"));
		assertEquals("1.0.0", text(settings, "txt_gatewaysetting_version"));
		// The activation time is only checked to be non-empty, not for its format.
		assertFalse(text(settings, "txt_gatewaysetting_initialtime").isEmpty());
	}

	@Test
	public void renameGateway() throws Exception {
		second(binding("u1001", 1));
		Activity settings = settings(main(OWNER, SECOND));
		// The name from second() shows settings has loaded the second gateway.
		StandIns.waitFor(() -> text(settings, "txt_gatewaysetting_name").equals("书房网关"));
		StandIns.click(settings, "rl_rename_gatewaySetting");
		// Rename is started without a result request, so the intent is taken from the shadow and
		// opened by hand.
		Intent asked = shadowOf(settings).getNextStartedActivity();
		Activity rename = StandIns.open(asked);
		StandIns.type(rename, "et_nickname_gatewayRename", "客厅里的第二个网关");
		StandIns.click(rename, "btn_ok_gatewayRename");
		// The first name has 9 characters, over the 8 allowed, so only a toast shows; the next
		// one, with 4, is accepted.
		assertEquals("名称字符不可以超过8个字符", ShadowToast.getTextOfLatestToast());
		StandIns.type(rename, "et_nickname_gatewayRename", "客厅网关");
		StandIns.click(rename, "btn_ok_gatewayRename");
		StandIns.waitFor(rename::isFinishing);
		assertEquals("修改名称成功", ShadowToast.getTextOfLatestToast());
		// Gives settings the rename's result code, with no data, so it reloads the name.
		shadowOf(settings).receiveResult(asked, shadowOf(rename).getResultCode(), null);
		StandIns.waitFor(() -> text(settings, "txt_gatewaysetting_name").equals("客厅网关"));
		assertEquals("客厅网关", GatewayRoutes.gateway(SECOND).getString("gatewayname"));
	}

	@Test
	public void moveGatewayToAnotherWifi() throws Exception {
		second(binding("u1001", 1));
		// The phone's visible networks: position 0 is the home network and position 1 the office
		// one.
		StandIns.wifi("家里的WiFi", "Office-5G");
		Activity settings = settings(main(OWNER, SECOND));
		StandIns.click(settings, "ll_gateway_change_wifi");
		Activity wan = StandIns.next(settings);
		StandIns.click(wan, "btn_checkgatewaystate_next");
		Activity bind = StandIns.next(wan);
		ListView ssids = (ListView) StandIns.view(bind, "lv_bindgateway_wifi");
		StandIns.waitFor(() -> ssids.getAdapter().getCount() == 2);
		// Picking row 1 puts its SSID into the SSID field.
		ssids.performItemClick(null, 1, 1);
		assertEquals("Office-5G", text(bind, "edt_ssid"));
		StandIns.type(bind, "edt_wifipwd", "office123");
		StandIns.click(bind, "btn_bindgateway_next");
		StandIns.waitFor(bind::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		// The new network is saved on the gateway's record.
		assertEquals("Office-5G", GatewayRoutes.gateway(SECOND).getString("wifi_ssid"));
	}

	@Test
	public void securityPasswordIsStoredAndOpensTheLock() throws Exception {
		second(binding("u1001", 1));
		Activity settings = settings(main(OWNER, SECOND));
		StandIns.click(settings, "ll_gateway_security_password");
		Activity check = StandIns.next(settings);
		// A wrong login password only shows a toast and opens nothing.
		StandIns.type(check, "edt_password_login", "654321"); // not the login password
		ShadowToast.reset();
		StandIns.click(check, "btn_sure_security");
		assertTrue(ShadowToast.getLatestToast() != null);
		assertNull(shadowOf(check).getNextStartedActivity());
		StandIns.type(check, "edt_password_login", "123456");
		StandIns.click(check, "btn_sure_security");
		Activity password = StandIns.next(check);
		assertTrue(password instanceof SecurityPasswordActivity);
		StandIns.type(password, "edt_password_security", "135790");
		StandIns.type(password, "edt_password_security_again", "135790");
		StandIns.click(password, "btn_sure_security_password");
		StandIns.waitFor(password::isFinishing);
		// The cloud stores the MD5 of the new security password.
		assertEquals(MD5Util.MD5("135790"), GatewayRoutes.gateway(SECOND).getString("secret"));
		// the gateway chosen again brings the new password; the lock asks for it
		StandIns.click(settings, "ll_gatewayName");
		// Choosing the gateway again is what brings the new password to the app.
		Activity main = choose(StandIns.next(settings), SECOND);
		StandIns.click(main, "layout_main_security");
		Activity security = StandIns.next(main);
		ListView devices = (ListView) StandIns.view(security, "lv_security");
		StandIns.waitFor(() -> devices.getAdapter().getCount() > 0);
		assertEquals(LOCK, ((DeviceBean) devices.getAdapter().getItem(0)).getDeviceId());
		CtrlSQLiteHelp ctrl = new CtrlSQLiteHelp(app);
		// The lock screen works from the lock's SWITCH row, so the ctrl rows must be loaded before
		// the lock is opened.
		StandIns.waitFor(() -> DBManager.getDBManager().selectData(ctrl, "device_id", LOCK, "action_id", SWITCH) != null);
		devices.performItemClick(null, 0, 0);
		Activity lock = StandIns.next(security);
		assertTrue(lock instanceof LockActivity);
		// The password set in second() no longer works, which shows the new one replaced it.
		unlock(lock, "888888");
		assertEquals("安防密码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		unlock(lock, "135790");
		assertEquals("安防密码正确！", ShadowToast.getTextOfLatestToast());
		// The lock only opens after the right password.
		StandIns.waitFor(() -> text(lock, "tv_lock_status").equals("打开"));
	}

	@Test
	public void subUserSeesNoOwnerActionsInSettings() {
		second(binding("u1002", 1), binding("u1001", 0));
		Activity settings = settings(main(OWNER, SECOND));
		StandIns.waitFor(() -> text(settings, "txt_gatewaysetting_name").equals("书房网关"));
		// A role-0 user gets no delete and no security password option, but does get reset.
		assertFalse(StandIns.view(settings, "btn_gateway_setting_delete").isShown());
		assertFalse(StandIns.view(settings, "ll_gateway_security_password").isShown());
		assertTrue(StandIns.view(settings, "btn_gateway_setting_reset").isShown());
	}

	@Test
	public void unbindTheOnlyGatewayLeadsToTheEmptyScreen() throws Exception {
		// OTHER's account is the only user of the second gateway, so unbinding it leaves that
		// account with none.
		second(binding("u1002", 1));
		Activity main = main(OTHER, SECOND);
		StandIns.click(main, "tv_main_gateway_setting");
		// Settings is started without a result request; its intent is kept to deliver the result
		// to main by hand.
		Intent asked = shadowOf(main).getNextStartedActivity();
		Activity settings = StandIns.open(asked);
		StandIns.click(settings, "btn_gateway_setting_delete");
		StandIns.confirm();
		StandIns.waitFor(settings::isFinishing); // the gateway's answer, not the 10 s poll
		assertEquals(settings.getString(R.string.gateway_unbind_success), ShadowToast.getTextOfLatestToast());
		assertTrue(StandIns.next(settings) instanceof EmptyGatewayActivity);
		assertEquals(0, GatewayRoutes.gateway(SECOND).getJSONArray("users").length());
		// Unbinding clears the lock's rows from the local ctrl table.
		assertNull(DBManager.getDBManager().selectData(new CtrlSQLiteHelp(app), "device_id", LOCK));
		// the main screen closes under it, opening nothing more
		shadowOf(main).receiveResult(asked, shadowOf(settings).getResultCode(), null);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void unbindAskedAgainAfterTheWaitIsCancelledStillUnbinds() throws Exception {
		second(binding("u1002", 1));
		Activity settings = settings(main(OTHER, SECOND));
		// With the gateway offline, the first unbind command gets no answer and the wait dialog
		// stays up.
		GatewayStandIn.setOnline(SECOND, false); // the gateway does not answer
		StandIns.click(settings, "btn_gateway_setting_delete");
		StandIns.confirm();
		// Cancelling the wait must not stop a second unbind from working.
		ShadowDialog.getLatestDialog().cancel(); // touched outside
		GatewayStandIn.setOnline(SECOND, true);
		StandIns.click(settings, "btn_gateway_setting_delete");
		StandIns.confirm();
		StandIns.waitFor(settings::isFinishing);
		assertEquals(settings.getString(R.string.gateway_unbind_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetBindingReturnsToTheList() throws Exception {
		// OWNER is the owner here and u1002 a sub-user; reset removes both.
		second(binding("u1001", 1), binding("u1002", 0));
		Activity settings = settings(main(OWNER, SECOND));
		StandIns.click(settings, "btn_gateway_setting_reset");
		StandIns.waitFor(settings::isFinishing);
		assertEquals("重置成功！", ShadowToast.getTextOfLatestToast());
		Activity list = StandIns.next(settings);
		assertTrue(list instanceof GatewayFinderActivity);
		StandIns.waitFor(() -> row(list, SEEDED) > 0);
		assertTrue(row(list, SECOND) < 0);
		// Reset empties the gateway's users, so the second gateway drops off the list.
		assertEquals(0, GatewayRoutes.gateway(SECOND).getJSONArray("users").length());
	}

	@Test
	public void switchGatewayClearsLocalStateAndOpensTheList() {
		second(binding("u1001", 1));
		Activity main = main(OWNER, SEEDED);
		CtrlSQLiteHelp ctrl = new CtrlSQLiteHelp(app);
		// The seeded gateway's rows are loaded first, so their removal below shows the switch
		// cleared them.
		StandIns.waitFor(() -> DBManager.getDBManager().selectData(ctrl, "device_id", "d3001") != null);
		Activity settings = settings(main);
		StandIns.click(settings, "ll_gatewayName");
		// Tapping the gateway name finishes settings at once and clears the ctrl table, both
		// preference files and MyPjsipService.buddy before the list opens.
		assertTrue(settings.isFinishing());
		assertNull(DBManager.getDBManager().selectData(ctrl, "device_id", "d3001"));
		assertTrue(app.getSharedPreferences("defaultGateway", 0).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("calvemex", 0).getAll().isEmpty());
		assertNull(MyPjsipService.buddy);
		Activity list = StandIns.next(settings);
		assertTrue(list instanceof GatewayFinderActivity);
		choose(list, SECOND);
		// Choosing a gateway sets the global GATEWAY_ID that the other requests use.
		assertEquals(SECOND, Constants.GATEWAY_ID);
		StandIns.waitFor(() -> DBManager.getDBManager().selectData(ctrl, "device_id", LOCK) != null);
	}

	@Test
	public void gatewayCitySetsTheDashboardWeather() throws Exception {
		second(binding("u1001", 1));
		Activity main = main(OWNER, SECOND);
		// The dashboard shows the weather for the gateway's city from second().
		StandIns.waitFor(() -> text(main, "tv_currentCity_itemWeather").equals("上海"));
		StandIns.click(main, "layout_main_weather");
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(GatewayCityActivity.class.getName(), asked.getComponent().getClassName());
		Activity city = StandIns.open(asked);
		StandIns.click(city, "btn_ok_gatewayCity");
		// Confirming with no province and city chosen only shows a toast.
		assertEquals("请选择网关所在省市信息！", ShadowToast.getTextOfLatestToast());
		ListView provinces = (ListView) StandIns.view(city, "listView_province");
		StandIns.waitFor(() -> provinces.getAdapter().getCount() == 3);
		provinces.performItemClick(null, 2, 2); // 广东
		ListView cities = (ListView) StandIns.view(city, "subListView_city");
		// Choosing a province loads its cities into the second list.
		StandIns.waitFor(() -> cities.getAdapter().getCount() == 2);
		cities.performItemClick(null, 1, 1); // 深圳
		StandIns.click(city, "btn_ok_gatewayCity");
		StandIns.waitFor(city::isFinishing);
		assertEquals("设置网关位置信息成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("深圳", GatewayRoutes.gateway(SECOND).getString("city"));
		// The city screen's result makes main reload the weather for the new city.
		shadowOf(main).receiveResult(asked, shadowOf(city).getResultCode(), null);
		StandIns.waitFor(() -> text(main, "tv_currentCity_itemWeather").equals("深圳"));
		// Weather for the new city as the weather service returns it for this test.
		assertEquals("阴", text(main, "tv_weather_itemWeather"));
	}

	// ---- helpers

	/** The second gateway, bound as given: name 书房网关, city 上海, security password 888888, a door lock. */
	private static void second(JSONObject... bindings) {
		try {
			// The bindings become the gateway's users in the order given; which users and roles
			// they have decides each test's case.
			JSONArray users = new JSONArray();
			for (JSONObject b : bindings) {
				users.put(b);
			}
			// Two ctrls for the lock, c-2401-1 for SWITCH and c-2401-2 for a second action, both
			// enabled.
			JSONArray ctrls = new JSONArray()
					.put(new JSONObject().put("ctrlid", "c-2401-1").put("actionid", SWITCH).put("value", "0")
							.put("inittime", "2026-01-01 08:00:00").put("enable", 1))
					.put(new JSONObject().put("ctrlid", "c-2401-2").put("actionid", "97e72359-a7b2-11e5-b360-b8975ab8b52a")
							.put("value", "0").put("inittime", "2026-01-01 08:00:00").put("enable", 1));
			JSONObject lock = new JSONObject().put("deviceid", LOCK).put("devicetype", 33).put("name", "门锁")
					.put("location", "书房").put("online", "0").put("ctrls", ctrls);
			// Writes the whole record under SECOND, replacing any earlier one.
			GatewayRoutes.put(SECOND, new JSONObject().put("gatewayname", "书房网关").put("sipaccount", SECOND).put("online", 1)
					.put("city", "上海").put("secret", MD5Util.MD5("888888")).put("activationtime", "2026-01-02 09:00:00")
					.put("users", users).put("devices", new JSONArray().put(lock)));
		} catch (Exception e) {
			// JSONObject.put declares JSONException; it becomes an assertion failure.
			throw new AssertionError(e);
		}
	}

	private static JSONObject binding(String uid, int role) {
		try {
			// A user binding: role 1 is treated as owner and 0 as sub-user in these tests.
			return new JSONObject().put("uid", uid).put("role", role);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in on the form: returns the form, which has started the next screen. */
	private static Activity form(String name) {
		// Starts at the login screen; every account uses the same login password.
		Activity login = StandIns.launch();
		StandIns.type(login, "edt_name", name);
		StandIns.type(login, "edt_password", "123456");
		StandIns.click(login, "btn_login");
		// Once login finishes, the form has started the next screen; it is returned so callers can
		// take that intent.
		StandIns.waitFor(login::isFinishing);
		return login;
	}

	/**
	 * Opens the screen that login started.
	 */
	private static Activity logIn(String name) {
		return StandIns.next(form(name));
	}

	/** Logs in to the gateway list, kept as a controller so that it can come back to the front. */
	@SuppressWarnings("unchecked")
	private static ActivityController<GatewayFinderActivity> list(String name) {
		// Built through Robolectric instead of StandIns so the test can pause, stop and restart
		// it.
		ActivityController<GatewayFinderActivity> list = (ActivityController<GatewayFinderActivity>) controller(
				shadowOf(form(name)).getNextStartedActivity());
		ListView gateways = (ListView) StandIns.view(list.get(), "lv_gatewaylist_all");
		// Returns only once the adapter holds more than two items.
		StandIns.waitFor(() -> gateways.getAdapter().getCount() > 2);
		return list;
	}

	private static ActivityController<? extends Activity> controller(Intent intent) {
		try {
			// setup() takes the screen through create, start and resume, with the intent it was
			// started with.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The list position of the gateway's row, or -1. */
	private static int row(Activity list, String gatewayId) {
		ListView lv = (ListView) StandIns.view(list, "lv_gatewaylist_all");
		// Stops at the first gateway with a matching id; rows that are not GatewayBean are
		// skipped.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof GatewayBean && gatewayId.equals(((GatewayBean) item).getGatewayId())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the gateway's row on the list: returns MainActivity. */
	private static Activity choose(Activity list, String gatewayId) {
		// Waits for the row, then taps it; the list finishes and opens the main screen.
		StandIns.waitFor(() -> row(list, gatewayId) > 0);
		int at = row(list, gatewayId);
		((ListView) StandIns.view(list, "lv_gatewaylist_all")).performItemClick(null, at, at);
		StandIns.waitFor(list::isFinishing);
		Activity main = StandIns.next(list);
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/**
	 * Logs in, shows the gateway list and chooses gatewayId.
	 */
	private static Activity main(String name, String gatewayId) {
		Activity list = list(name).get();
		return choose(list, gatewayId);
	}

	private static Activity settings(Activity main) {
		// Settings is taken with StandIns.next, unlike the tests that need its intent for
		// receiveResult.
		StandIns.click(main, "tv_main_gateway_setting");
		return StandIns.next(main);
	}

	private static void longPress(Activity list, String gatewayId) {
		ListView lv = (ListView) StandIns.view(list, "lv_gatewaylist_all");
		StandIns.waitFor(() -> row(list, gatewayId) > 0);
		int at = row(list, gatewayId);
		// Calls the list's long-click listener directly, with a null view, to bring up the unbind
		// dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, at, at);
	}


	/**
	 * Text of a TextView found through StandIns by id name.
	 */
	private static String text(Activity a, String id) {
		return ((TextView) StandIns.view(a, id)).getText().toString();
	}

	/** Taps the lock's switch and types the security password into the dialog it shows. */
	private static void unlock(Activity lock, String password) {
		StandIns.click(lock, "cb_lock_switch");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The password grid lives in the dialog's window, not in the screen's layout, so it is
		// looked up there by id.
		int id = lock.getResources().getIdentifier("gp_security_password", "id", lock.getPackageName());
		((GridPasswordView) dialog.getWindow().findViewById(id)).setPassword(password);
		// Setting the password is enough to have it checked; the dialog closes whether it was
		// right or wrong.
		StandIns.waitFor(() -> !dialog.isShowing());
	}

	/**
	 * Binding up to the gateway's answer: the list's "+", wireless, the home Wi-Fi and its password, then the
	 * phone joins the gateway's hotspot (the system's broadcast) and the user confirms. Returns the result screen.
	 */
	private ActivityController<? extends Activity> startBinding(ActivityController<GatewayFinderActivity> list) {
		// The phone sees the home network and the gateway's hotspot, in that order.
		StandIns.wifi("家里的WiFi", BindStandIn.hotspot());
		StandIns.click(list.get(), "layout_gatewaylist_add");
		Activity check = StandIns.next(list.get());
		// The list is paused and stopped as it would be behind the next screen, so restart() can
		// bring it back.
		list.pause().stop();
		StandIns.click(check, "ll_wireless_checkGatewayState");
		StandIns.click(check, "btn_checkgatewaystate_next");
		Activity bind = StandIns.next(check);
		ListView ssids = (ListView) StandIns.view(bind, "lv_bindgateway_wifi");
		StandIns.waitFor(() -> ssids.getAdapter().getCount() == 2);
		// Row 0 is the home network, which the gateway is told to join.
		ssids.performItemClick(null, 0, 0);
		StandIns.type(bind, "edt_wifipwd", "home1234");
		StandIns.click(bind, "btn_bindgateway_next");
		assertTrue(bind.isFinishing());
		// The result screen is built as a controller so the failure test can take it down.
		ActivityController<? extends Activity> result = controller(shadowOf(bind).getNextStartedActivity());
		// the app asks to join the hotspot; the phone joins it and says so (StandIns.waitFor)
		StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		StandIns.confirm();
		return result;
	}

	/** Like StandIns.waitFor, for the screens whose timers sleep in real time for longer than 20 s. */
	private static void waitUpTo(int seconds, BooleanSupplier condition) {
		// Deadline in ms, for example 75 s gives 75000.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// StandIns.waitFor is given a condition that already holds, so it returns at once
			// while its own time limit never applies.
			StandIns.waitFor(() -> true);
			try {
				// A short real sleep lets the screens' real-time threads move on between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
