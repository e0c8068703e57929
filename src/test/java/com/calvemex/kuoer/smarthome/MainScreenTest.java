package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.AirConditionListActivity;
import com.calvemex.kuoer.smarthome.activity.BackgroundMusicActivity;
import com.calvemex.kuoer.smarthome.activity.CurtainListActivity;
import com.calvemex.kuoer.smarthome.activity.EmptyGatewayActivity;
import com.calvemex.kuoer.smarthome.activity.EnvironmentListActivity;
import com.calvemex.kuoer.smarthome.activity.HealthActivity;
import com.calvemex.kuoer.smarthome.activity.LinkageListActivity;
import com.calvemex.kuoer.smarthome.activity.MainActivity;
import com.calvemex.kuoer.smarthome.activity.NetworkDetectionActivity;
import com.calvemex.kuoer.smarthome.activity.NewWindActivity;
import com.calvemex.kuoer.smarthome.activity.RobotControlActivity;
import com.calvemex.kuoer.smarthome.activity.SecurityActivity;
import com.calvemex.kuoer.smarthome.activity.SocketActivity;
import com.calvemex.kuoer.smarthome.activity.WarmListActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.GatewayStandIn;

/** The main screen and staying logged in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Activity main;

	@Before
	public void setUp() {
		StandIns.start();
		main = StandIns.loginAndChooseGateway();
	}

	/**
	 * Looks the view up by resource name on main; a missing id fails the test with an
	 * AssertionError.
	 */
	private String text(String id) {
		return ((TextView) StandIns.view(main, id)).getText().toString();
	}

	@Test
	public void dashboardShowsWeatherAndRefreshReloadsIt() {
		// City and indoor temperature arrive separately, so both are awaited before the weather
		// text is read.
		StandIns.waitFor(() -> text("tv_currentCity_itemWeather").equals("北京") && text("tv_inside_itemWeather").endsWith("℃"));
		assertEquals("晴", text("tv_weather_itemWeather"));
		String before = text("tv_inside_itemWeather");
		// A new report for c-3003-2 gives the refresh something different to show; 22 is reported
		// back afterwards.
		GatewayStandIn.report("c-3003-2", "99");
		StandIns.click(main, "iv_fresh_weather");
		StandIns.waitFor(() -> !text("tv_inside_itemWeather").equals(before));
		GatewayStandIn.report("c-3003-2", "22");
		// A bad access token makes the next refresh's request fail; the toast is reset first so
		// the wait below sees only that refresh's error.
		Constants.ACCESSTOKEN = "expired";
		ShadowToast.reset();
		StandIns.click(main, "iv_fresh_weather");
		StandIns.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("天气信息失败"));
	}

	/**
	 * Opens a new SocketActivity for d3001 on each call and waits for its power text, so the
	 * selected state it returns is loaded afresh rather than read from an old screen, and polling
	 * it follows a scene's effect on the gateway.
	 */
	private boolean socketOn() {
		DeviceBean socket = new DeviceBean();
		socket.setDeviceId("d3001");
		socket.setName("插座");
		socket.setLocation("客厅");
		Activity screen = StandIns.open(new Intent(main, SocketActivity.class).putExtra(Constants.EXTRA_DEVICE_BEAN, socket));
		StandIns.waitFor(() -> ((TextView) StandIns.view(screen, "sc_power")).getText().length() > 0);
		return StandIns.view(screen, "cb_socket_switch").isSelected();
	}

	@Test
	public void presetModesRunTheirScenesOnTheGateway() {
		ShadowToast.reset();
		// The mode tile runs its scene; the toast confirms the gateway's success, then the socket
		// is polled until the scene has switched it off.
		StandIns.click(main, "layout_main_mode2");
		StandIns.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("离家执行成功！", ShadowToast.getTextOfLatestToast());
		StandIns.waitFor(() -> !socketOn());
		// The other mode switches the socket back on.
		StandIns.click(main, "layout_main_mode1");
		StandIns.waitFor(this::socketOn);
	}

	@Test
	public void tilesOpenTheirScreensOnlyWithAGateway() {
		// Insertion order fixes the click order; several tiles start the same class, so the tile
		// id is the failure message.
		Map<String, Class<?>> tiles = new LinkedHashMap<>();
		tiles.put("layout_main_cloudeye", CurtainListActivity.class);
		tiles.put("layout_main_robot", RobotControlActivity.class);
		tiles.put("layout_main_light", SecurityActivity.class);
		tiles.put("layout_main_aircondition", AirConditionListActivity.class);
		tiles.put("layout_main_outlet", EnvironmentListActivity.class);
		tiles.put("layout_main_curtain", LinkageListActivity.class);
		tiles.put("layout_main_security", SecurityActivity.class);
		tiles.put("layout_main_environment", EnvironmentListActivity.class);
		tiles.put("layout_main_add", LinkageListActivity.class);
		tiles.put("layout_main_music", BackgroundMusicActivity.class);
		tiles.put("layout_main_newWind", NewWindActivity.class);
		tiles.put("layout_main_warm", WarmListActivity.class);
		tiles.put("layout_main_health", HealthActivity.class);
		for (Map.Entry<String, Class<?>> tile : tiles.entrySet()) {
			StandIns.click(main, tile.getKey());
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own start only.
			assertEquals(tile.getKey(), tile.getValue().getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// With no gateway id every tile must start nothing.
		Constants.GATEWAY_ID = "";
		for (String tile : tiles.keySet()) {
			StandIns.click(main, tile);
			assertNull(tile, shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void backTwiceLeavesTheApp() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only warns and keeps MyPjsipService.app; the second clears it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(MyPjsipService.app != null);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNull(MyPjsipService.app);
	}

	@Test
	public void networkDetectionShowsTheGatewayState() {
		Activity detection = StandIns.open(new Intent(main, NetworkDetectionActivity.class));
		StandIns.waitFor(() -> ((TextView) StandIns.view(detection, "tv_detection_gateway")).getText().toString().equals("网关：在线"));
		// Taking g2001 offline and pressing retry must change the shown gateway state, so
		// detection has to query again.
		GatewayStandIn.setOnline("g2001", false);
		try {
			StandIns.click(detection, "btn_detection_retry");
			StandIns.waitFor(() -> ((TextView) StandIns.view(detection, "tv_detection_gateway")).getText().toString().equals("网关：离线"));
		} finally {
			GatewayStandIn.setOnline("g2001", true);
		}
	}

	@Test
	public void startingAgainSkipsTheFormToTheChosenGatewayOrTheEmptyScreen() {
		// Stored login state makes the launcher skip the form; with the role preferences cleared
		// it routes to the empty-gateway screen instead.
		Activity again = StandIns.launch();
		assertTrue(StandIns.next(again) instanceof MainActivity);
		main.getSharedPreferences("role", 0).edit().clear().commit();
		Activity third = StandIns.launch();
		assertTrue(StandIns.next(third) instanceof EmptyGatewayActivity);
	}

	@Test
	public void anOfflineGatewayCannotBeEntered() {
		GatewayStandIn.setOnline("g2001", false);
		try {
			Activity list = StandIns.open(new Intent(main, com.calvemex.kuoer.smarthome.activity.GatewayFinderActivity.class));
			ListView gateways = (ListView) StandIns.view(list, "lv_gatewaylist_all");
			// More than two rows are awaited, as in loginAndChooseGateway, and row 1 is the
			// gateway it enters.
			StandIns.waitFor(() -> gateways.getAdapter().getCount() > 2);
			ShadowToast.reset();
			// The toast is read straight after the click, so the refusal must happen inside the
			// click itself.
			gateways.performItemClick(null, 1, 1);
			assertEquals("网关不在线，无法进入", ShadowToast.getTextOfLatestToast());
		} finally {
			GatewayStandIn.setOnline("g2001", true);
		}
	}
}
