package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.EmailBindActivity;
import com.calvemex.kuoer.smarthome.activity.EmptyGatewayActivity;
import com.calvemex.kuoer.smarthome.activity.GatewayFinderActivity;
import com.calvemex.kuoer.smarthome.activity.LoginActivity;
import com.calvemex.kuoer.smarthome.activity.LoginExceptionActivity;
import com.calvemex.kuoer.smarthome.activity.MainActivity;
import com.calvemex.kuoer.smarthome.activity.UserManageActitvity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;
import com.calvemex.kuoer.smarthome.bean.UserInfoBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.MD5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.AccountRoutes;

/** Account and sharing: register, reset, bind, profile, log out, the gateway's users, forced out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * OWNER has gateway g2001 and hands out invitations; SUB has none until it joins. Both log in
	 * with 123456.
	 */
	private static final String OWNER = "13800138000", SUB = "13900139000";

	/**
	 * Runs before each test; clearing toasts means assertions on the latest toast only see this
	 * test's toasts.
	 */
	@Before
	public void setUp() {
		StandIns.start();
		ShadowToast.reset();
	}

	// ---- the account

	@Test
	public void registerWithCodeThenLogIn() throws Exception {
		Activity login = StandIns.launch();
		StandIns.click(login, "tv_regitster");
		Activity register = StandIns.next(login);
		StandIns.type(register, "edt_username", "13700137000");
		StandIns.click(register, "tv_get_verify_code");
		// Waits for the server's answer to the code request, so lastCode reads the code that this
		// request produced.
		waitToast("验证码已发送，请注意查收！");
		StandIns.type(register, "edt_verify_code", AccountRoutes.lastCode("13700137000"));
		StandIns.type(register, "edt_nickname", "新用户abc");
		StandIns.type(register, "edt_pwd", "abc123");
		StandIns.type(register, "edt_pwd_again", "abc123");
		StandIns.click(register, "btn_register");
		// Registering finishes only the register screen, so the login activity launched above is
		// still there for the login that follows.
		StandIns.waitFor(register::isFinishing);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		// back on the login form: the new user logs in (no gateway yet)
		assertTrue(logIn(login, "13700137000", "abc123") instanceof EmptyGatewayActivity);
	}

	@Test
	public void registerRefusesBadNicknameAndPassword() throws Exception {
		// A 2-character nickname is refused first. Then a 5-character password with '#' gets the
		// password-rule message even though the repeat field still holds abc123, so the format
		// check runs before any comparison of the two.
		Activity login = StandIns.launch();
		StandIns.click(login, "tv_regitster");
		Activity register = StandIns.next(login);
		StandIns.type(register, "edt_nickname", "ab");
		StandIns.type(register, "edt_pwd", "abc123");
		StandIns.type(register, "edt_pwd_again", "abc123");
		StandIns.click(register, "btn_register");
		assertEquals("昵称请输入4到16位英文和数字", ShadowToast.getTextOfLatestToast());
		StandIns.type(register, "edt_nickname", "新用户abc");
		StandIns.type(register, "edt_pwd", "ab#12");
		StandIns.click(register, "btn_register");
		assertEquals("密码由4到16位数字、字母组成", ShadowToast.getTextOfLatestToast());
		// A refused form leaves the button enabled, so the user can correct the input and try
		// again.
		assertTrue(StandIns.view(register, "btn_register").isEnabled());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		Activity login = StandIns.launch();
		StandIns.click(login, "tv_forget_pwd");
		Activity forget = StandIns.next(login);
		// The finally block puts 123456 back for OWNER even if an assertion fails midway, since
		// the other tests log OWNER in with it.
		try {
			StandIns.type(forget, "edt_forget_username", OWNER);
			StandIns.click(forget, "tv_forget_get_code");
			waitToast("验证码已发送");
			StandIns.type(forget, "edt_forget_verify_code", AccountRoutes.lastCode(OWNER));
			StandIns.type(forget, "edt_forget_pwd", "newpass1");
			StandIns.click(forget, "btn_forget_reset");
			StandIns.waitFor(forget::isFinishing);
			assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
			// the old password stops working, the new one logs in
			StandIns.type(login, "edt_name", OWNER);
			StandIns.type(login, "edt_password", "123456");
			StandIns.click(login, "btn_login");
			waitToast("账号或密码错误！");
			// OWNER already has a gateway, so a successful login leads to the gateway list and not
			// the empty-gateway screen.
			assertTrue(logIn(login, OWNER, "newpass1") instanceof GatewayFinderActivity);
		} finally { // the seeded password back
			// A fresh code is requested first, because resetPwd takes the latest one; the password
			// goes over as its MD5 hash, and the result code is asserted so a failed restore fails
			// the test.
			cloud("users/getAuthCode", new JSONObject().put("username", OWNER));
			assertEquals(2003, cloud("users/resetPwd", new JSONObject().put("username", OWNER)
					.put("authcode", AccountRoutes.lastCode(OWNER)).put("password", MD5Util.MD5("123456"))).optInt("result"));
		}
	}

	@Test
	public void bindEmailFromProfile() throws Exception {
		Activity users = usersScreen(StandIns.loginAndChooseGateway());
		StandIns.click(users, "img_avatar");
		Activity bind = StandIns.next(users);
		assertTrue(bind instanceof EmailBindActivity);
		// The email address goes into the field named edt_phonebind_phone, and the code is read
		// back for that address.
		StandIns.type(bind, "edt_phonebind_phone", "xiaoming@example.com");
		StandIns.click(bind, "txt_phonebind_getCode");
		waitToast("验证码已发送");
		StandIns.type(bind, "edt_phonebind_code", AccountRoutes.lastCode("xiaoming@example.com"));
		StandIns.click(bind, "btn_phonebind_submit");
		StandIns.waitFor(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// After binding, Constants.PHONE holds the bound-status text, not the address.
		assertEquals("已绑定", Constants.PHONE);
		// Reads the profile back with the current userid and token, so the email is checked on the
		// server as well as on screen.
		JSONObject profile = cloud("users/profile", session());
		assertEquals("xiaoming@example.com", profile.getJSONObject("info").getString("email"));
	}

	@Test
	public void profileShowsNicknameAndAvatar() throws Exception {
		Activity users = usersScreen(StandIns.loginAndChooseGateway());
		assertEquals("小明", text(users, "tv_user_name"));
		assertEquals("在线", text(users, "tv_local")); // the gateway link registered
		assertFalse(text(users, "tv_time").isEmpty());
		ImageView avatar = (ImageView) StandIns.view(users, "img_avatar");
		// The avatar loads asynchronously, so the test waits until the ImageView holds a
		// BitmapDrawable before measuring it.
		StandIns.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals(16, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth()); // the cloud's 16x16 PNG
	}

	@Test
	public void logOutEndsSessionAndClearsLocalData() throws Exception {
		Activity users = usersScreen(StandIns.loginAndChooseGateway());
		// The session is captured before logging out, so the old userid and token can be replayed
		// afterwards.
		JSONObject session = session();
		StandIns.click(users, "btn_user_manage_reset");
		// Confirms the log-out dialog; the users screen then finishes and starts the login form.
		StandIns.confirm();
		Activity form = StandIns.next(users);
		assertTrue(users.isFinishing());
		assertTrue(form instanceof LoginActivity);
		assertNull(StandIns.next(form)); // no auto-login
		// The server may end the session after the UI has moved on, so the profile call with the
		// old session is polled until it answers 1004.
		StandIns.waitFor(() -> cloud("users/profile", session).optInt("result") == 1004);
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app.getSharedPreferences("role", 0).getAll().isEmpty());
		// Reading with a default of true means a missing key fails the test, so the flag must be
		// stored as false.
		assertFalse(app.getSharedPreferences("userinfo", 0).getBoolean("islogin", true));
		// The locally stored device row d3001 must be gone.
		assertNull(DBManager.getDBManager().selectData(new CtrlSQLiteHelp(app), "device_id", "d3001"));
		assertNull(Constants.GATEWAY_ID); // the next user's guest mode commands no gateway
		assertNull(MyPjsipService.buddy);
		// the next start shows the form again
		Activity again = StandIns.launch();
		assertNull(StandIns.next(again));
		assertTrue(StandIns.view(again, "btn_login").isShown());
	}

	// ---- the gateway's users

	@Test
	public void inviteAndJoinWithCode() throws Exception {
		// leave() in finally removes SUB from g2001 whether or not the join happened, so the
		// owner's user list is back to its seeded state.
		try {
			String code = invite();
			// The code shown on screen must be the last one the server issued for g2001.
			assertEquals(AccountRoutes.lastInviteCode("g2001"), code);
			// otherPhone() clears the saved preferences, so SUB logs in as on a fresh install and,
			// having no gateway, lands on the screen with the invite button.
			Activity empty = logIn(otherPhone(), SUB, "123456");
			StandIns.click(empty, "btn_gateway_invite");
			Activity join = StandIns.next(empty);
			// A wrong code is refused with a toast, and the join screen stays open for a second
			// try.
			StandIns.type(join, "edt_sub_add_gateway", "abc");
			StandIns.click(join, "btn_sub_add_gateway");
			waitToast("邀请码错误，请确认后重新输入");
			StandIns.type(join, "edt_sub_add_gateway", code);
			StandIns.click(join, "btn_sub_add_gateway");
			StandIns.waitFor(join::isFinishing);
			assertEquals("已加入网关“我的网关”", ShadowToast.getTextOfLatestToast());
			// The join screen's result code is handed to the empty-gateway screen through its
			// shadow, and that screen then opens the gateway list.
			shadowOf(empty).receiveResult(join.getIntent(), shadowOf(join).getResultCode(), null);
			Activity list = StandIns.next(empty);
			assertTrue(list instanceof GatewayFinderActivity);
			StandIns.waitFor(() -> StandIns.screen(list).contains("我的网关"));
		} finally {
			leave();
		}
	}

	@Test
	public void ownerSeesSubUsersAndSubUserSeesEveryone() throws Exception {
		try {
			join(invite());
			// The owner's list holds only the other members, so it has exactly one row, and that
			// row is SUB.
			ListView mine = (ListView) StandIns.view(usersScreen(main(otherPhone(), OWNER)), "lv_user");
			StandIns.waitFor(() -> mine.getAdapter().getCount() > 0);
			assertEquals(SUB, ((UserInfoBean) mine.getAdapter().getItem(0)).getUserName());
			assertEquals(1, mine.getAdapter().getCount());
			// Seen from SUB, both members are listed, and the menu item reads unbind instead of
			// invite.
			Activity theirs = usersScreen(main(otherPhone(), SUB));
			ListView all = (ListView) StandIns.view(theirs, "lv_user");
			StandIns.waitFor(() -> all.getAdapter().getCount() == 2);
			assertEquals("解绑", text(theirs, "tv_complete_menuText"));
		} finally {
			leave();
		}
	}

	@Test
	public void ownerRemovesSubUser() throws Exception {
		try {
			join(invite());
			Activity users = usersScreen(main(otherPhone(), OWNER));
			ListView list = (ListView) StandIns.view(users, "lv_user");
			StandIns.waitFor(() -> list.getAdapter().getCount() == 1);
			// Calls the long-click listener directly on position 0, the only row, with a null view
			// instead of sending a touch.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			StandIns.confirm();
			waitToast("解绑成功");
			// By the time the success toast is seen, the adapter is already empty.
			assertEquals(0, list.getAdapter().getCount());
			// the sub-user has no gateway any more
			assertTrue(logIn(otherPhone(), SUB, "123456") instanceof EmptyGatewayActivity);
		} finally {
			leave();
		}
	}

	@Test
	public void subUserLeavesGateway() throws Exception {
		try {
			join(invite());
			Activity main = main(otherPhone(), SUB);
			Activity users = usersScreen(main);
			StandIns.click(users, "tv_complete_menuText");
			StandIns.confirm();
			StandIns.waitFor(users::isFinishing);
			assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
			// A new Intent naming the users screen is passed as the request together with that
			// screen's result code, and MainActivity then opens the gateway list.
			shadowOf(main).receiveResult(new Intent(main, UserManageActitvity.class), shadowOf(users).getResultCode(), null);
			Activity list = StandIns.next(main);
			assertTrue(list instanceof GatewayFinderActivity);
			// The count reaching 0 shows that the reloaded list has no gateway left.
			StandIns.waitFor(() -> Constants.GATEWAYLISTSIZE == 0); // the gateway left the list
			assertEquals(2, ((ListView) StandIns.view(list, "lv_gatewaylist_all")).getAdapter().getCount()); // header and footer only
		} finally {
			leave();
		}
	}

	// ---- forced out

	@Test
	public void logInOnAnotherPhoneForcesThisOneOut() throws Exception {
		StandIns.loginAndChooseGateway();
		// The credentials of the seeded login. A copy with deviceid phone-2 logs in as a second
		// device, and the unchanged object logs in again in finally.
		JSONObject otherPhone = new JSONObject().put("username", OWNER).put("password", MD5Util.MD5("123456"));
		try {
			// The login from another device makes the app open LoginExceptionActivity, which is
			// found by scanning the started intents.
			cloud("api/app/user/login", new JSONObject(otherPhone.toString()).put("deviceid", "phone-2"));
			Intent[] opened = new Intent[1];
			// A one-element array lets the lambda hand the found intent out to the test.
			StandIns.waitFor(() -> (opened[0] = nextStarted(LoginExceptionActivity.class)) != null);
			Activity notice = StandIns.open(opened[0]);
			assertTrue(StandIns.screen(notice).contains("下线通知"));
			assertTrue(StandIns.screen(notice).contains("您的账号已在另一台手机上登录"));
			// Confirming the notice leads to the login form, with no automatic login after it.
			StandIns.click(notice, "btn_gateway_push_certain");
			Activity form = StandIns.next(notice);
			assertTrue(form instanceof LoginActivity);
			assertNull(StandIns.next(form));
		} finally {
			// the other phone takes the user's pushes, then this phone logs in again: no push reaches this app
			cloud("app/getui/reported/info", new JSONObject().put("userid", "u1001").put("clientid", "client-2"));
			cloud("api/app/user/login", otherPhone);
		}
	}

	// ---- helpers

	private static String text(Activity a, String id) {
		return ((TextView) StandIns.view(a, id)).getText().toString();
	}

	private static void waitToast(String text) {
		// Compares only the latest toast, so a matching toast that a later one has replaced does
		// not count.
		StandIns.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}


	/** Logs in on the form and returns the screen it leads to. */
	private static Activity logIn(Activity login, String name, String password) {
		StandIns.type(login, "edt_name", name);
		StandIns.type(login, "edt_password", password);
		StandIns.click(login, "btn_login");
		// Waits for the form to finish, so this suits only logins expected to succeed; a refused
		// login leaves the form open.
		StandIns.waitFor(login::isFinishing);
		return StandIns.next(login);
	}

	/** The login form on another phone (nothing remembered from the last user). */
	private static Activity otherPhone() {
		Context app = RuntimeEnvironment.getApplication();
		// Clears the preference files named here, so the launch starts with no remembered user or
		// default gateway; commit() writes synchronously, before the launch.
		for (String prefs : new String[] { "user", "userinfo", "role", "calvemex", "defaultGateway" }) {
			app.getSharedPreferences(prefs, 0).edit().clear().commit();
		}
		return StandIns.launch();
	}

	/** Logs in and picks the gateway: returns MainActivity. */
	private static Activity main(Activity login, String name) {
		Activity list = logIn(login, name, "123456");
		ListView gateways = (ListView) StandIns.view(list, "lv_gatewaylist_all");
		// More than two rows means at least one gateway besides the header and footer rows;
		// position 1 is the first gateway.
		StandIns.waitFor(() -> gateways.getAdapter().getCount() > 2);
		gateways.performItemClick(null, 1, 1);
		StandIns.waitFor(list::isFinishing);
		Activity main = StandIns.next(list);
		assertTrue(main instanceof MainActivity);
		return main;
	}

	private static Activity usersScreen(Activity main) {
		StandIns.click(main, "tv_main_user_manage");
		return StandIns.next(main);
	}

	/** The owner asks for an invitation code on the users screen. */
	private static String invite() {
		// Logs OWNER in afresh each time, so the users screen shows the owner's invite item.
		Activity users = usersScreen(main(otherPhone(), OWNER));
		assertEquals("邀请", text(users, "tv_complete_menuText"));
		StandIns.click(users, "tv_complete_menuText");
		Activity invite = StandIns.next(users);
		StandIns.click(invite, "btn_invite_get_code");
		// The code arrives asynchronously, so the test waits until the text view is filled.
		StandIns.waitFor(() -> !text(invite, "tv_invite_code").isEmpty());
		return text(invite, "tv_invite_code");
	}

	/** The second user joins with the code. */
	private static void join(String code) {
		// Repeats the join steps of inviteAndJoinWithCode but checks only that the join screen
		// finishes.
		Activity empty = logIn(otherPhone(), SUB, "123456");
		StandIns.click(empty, "btn_gateway_invite");
		Activity join = StandIns.next(empty);
		StandIns.type(join, "edt_sub_add_gateway", code);
		StandIns.click(join, "btn_sub_add_gateway");
		StandIns.waitFor(join::isFinishing);
	}

	/** Restores the seeded sharing: the second user leaves the gateway if it joined. */
	private static void leave() throws Exception {
		// Logs SUB in over HTTP for a fresh uid and token, then asks the server to unbind it from
		// g2001; the unbind result is not checked.
		JSONObject login = cloud("api/app/user/login", new JSONObject().put("username", SUB).put("password", MD5Util.MD5("123456")));
		JSONObject info = login.getJSONObject("info");
		cloud("app/remove/bind", new JSONObject().put("userid", info.getString("uid"))
				.put("accesstoken", info.getString("accesstoken")).put("gatewayid", "g2001"));
	}

	private static JSONObject session() throws Exception {
		// Builds the request body from the session the app holds in Constants.
		return new JSONObject().put("userid", Constants.USERID).put("accesstoken", Constants.ACCESSTOKEN);
	}

	/** The next started screen of this class, skipping others, or null. */
	private static Intent nextStarted(Class<?> screen) {
		Intent intent;
		// Drains the application's queue of started activities and discards other intents; each
		// call consumes what it reads.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** Posts JSON to the cloud stand-in, as the app does. */
	private static JSONObject cloud(String path, JSONObject body) {
		try {
			// The port comes from the system property standin.cloud.port, default 80; writing a
			// body to the connection makes HttpURLConnection send a POST.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("standin.cloud.port", 80) + "/" + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// The reply is decoded as UTF-8 and parsed as one JSON object.
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Network and JSON errors become AssertionError, so callers, including waitFor
			// lambdas, need no checked exceptions.
			throw new AssertionError(e);
		}
	}
}
