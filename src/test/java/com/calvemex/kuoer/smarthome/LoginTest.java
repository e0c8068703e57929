package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvemex.kuoer.smarthome.activity.GatewayFinderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Activity login;

	@Before
	public void setUp() {
		StandIns.start();
		login = StandIns.launch();
	}

	@Test
	public void seededUserReachesGatewayList() {
		StandIns.type(login, "edt_name", "13800138000");
		StandIns.type(login, "edt_password", "123456");
		StandIns.click(login, "btn_login");
		StandIns.waitFor(login::isFinishing);
		Activity list = StandIns.next(login);
		assertTrue(list instanceof GatewayFinderActivity);
		StandIns.waitFor(() -> StandIns.screen(list).contains("我的网关"));
		// the password is not kept as typed
		assertNotEquals("123456", login.getSharedPreferences("user", 0).getString("password", ""));
	}

	@Test
	public void wrongPasswordShowsToastAndStays() {
		StandIns.type(login, "edt_name", "13800138000");
		StandIns.type(login, "edt_password", "654321");
		StandIns.click(login, "btn_login");
		StandIns.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号或密码错误！", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIns.view(login, "btn_login").isEnabled());
	}

	@Test
	public void emptyUserNameIsRefusedBeforeAnyRequest() {
		StandIns.type(login, "edt_password", "123456");
		StandIns.click(login, "btn_login");
		// Read with no waitFor, so the refusal must come from the click itself, before any
		// request.
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
	}
}
