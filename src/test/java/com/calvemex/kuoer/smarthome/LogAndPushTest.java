package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.AboutCalvemexActivity;
import com.calvemex.kuoer.smarthome.activity.AdActivity;
import com.calvemex.kuoer.smarthome.activity.DialogAlarmActivity;
import com.calvemex.kuoer.smarthome.activity.FeedbackNewActivity;
import com.calvemex.kuoer.smarthome.activity.GasActivity;
import com.calvemex.kuoer.smarthome.activity.GatewayFinderActivity;
import com.calvemex.kuoer.smarthome.activity.GatewayPushActivity;
import com.calvemex.kuoer.smarthome.activity.LoginActivity;
import com.calvemex.kuoer.smarthome.activity.MainActivity;
import com.calvemex.kuoer.smarthome.activity.SocketActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.AppUpdateService;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.LogBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.widget.AutoListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import standin.GatewayStandIn;
import standin.LogRoutes;
import standin.PushStandIn;

/** Logs and messages, about, update and feedback, pushes. */
@RunWith(RobolectricTestRunner.class)
public class LogAndPushTest {

	private static final String GAS = "c-3002-1";
	private Application app;
	private Activity main;

	@Before
	public void setUp() {
		StandIns.start();
		// Clears toasts from earlier tests, which would otherwise satisfy waits on
		// getTextOfLatestToast at once.
		ShadowToast.reset();
		app = RuntimeEnvironment.getApplication();
		main = StandIns.loginAndChooseGateway();
	}

	// ---- logs and messages

	/** Opens the living-room socket d3001 once the ctrl table knows it. */
	private Activity openSocket() {
		CtrlSQLiteHelp ctrl = new CtrlSQLiteHelp(app);
		// The socket screen looks up its ctrls in the local table, so it is opened only after the
		// row for c-3001-3 has been written.
		StandIns.waitFor(() -> DBManager.getDBManager().selectData(ctrl, "id", "c-3001-3") != null);
		DeviceBean bean = new DeviceBean();
		bean.setDeviceId("d3001");
		bean.setName("插座");
		bean.setLocation("客厅");
		bean.setDeviceType(1);
		return StandIns.open(new Intent(main, SocketActivity.class).putExtra(Constants.EXTRA_DEVICE_BEAN, bean));
	}

	/**
	 * Toggles the socket so its newest log row is known, then checks the first page, the older
	 * page loaded by scrolling, and a pull-down that reloads just the first page; the finally
	 * block toggles back to the starting state.
	 */
	@Test
	public void deviceLogShowsTheNewestTenThenOlderOnesAndRefreshes() {
		Activity socket = openSocket();
		View toggle = StandIns.view(socket, "cb_socket_switch");
		// Waits for the power reading so the toggle's selected state reflects the device before it
		// is recorded.
		StandIns.waitFor(() -> ((TextView) StandIns.view(socket, "sc_power")).getText().length() > 0);
		boolean before = toggle.isSelected();
		toggle.performClick();
		StandIns.waitFor(() -> toggle.isSelected() != before);
		try {
			StandIns.click(socket, "sc_log");
			AutoListView list = (AutoListView) StandIns.view(StandIns.next(socket), "lv_log");
			StandIns.waitFor(() -> rows(list) >= 10); // ten, or a few more when the tenth shares its second
			int first = rows(list);
			// The newest row names the action opposite to the recorded state: if before was true
			// the click switched the socket off, so the row must start with today's date and the
			// switch-off text.
			assertTrue(row(list, 0), row(list, 0).startsWith(LocalDate.now() + " " + (before ? "关闭设备" : "开启设备")));
			// Event times are compared as strings, so every row loaded after scrolling must sort
			// strictly below the first page's last time, e.g. any time earlier that day.
			String last = ((LogBean) item(list, first - 1)).getEventTime();
			scrollToEnd(list);
			StandIns.waitFor(() -> rows(list) > first);
			for (int i = first; i < rows(list); i++) {
				assertTrue(((LogBean) item(list, i)).getEventTime().compareTo(last) < 0);
			}
			pullDown(list);
			// Refresh replaces the rows rather than appending, so the count returns to the first
			// page's size.
			StandIns.waitFor(() -> rows(list) == first);
		} finally {
			// The restoring click waits until the toggle is clickable, then waits for the selected
			// state to match before.
			StandIns.waitFor(toggle::isClickable);
			toggle.performClick();
			StandIns.waitFor(() -> toggle.isSelected() == before);
		}
	}

	@Test
	public void deviceLogShowsADecimalEnergyReading() {
		// The decimal reading is reported before the screen opens, so the newest log row carries
		// it with the energy unit appended.
		GatewayStandIn.report("c-3001-2", "12.5");
		try {
			Activity socket = openSocket();
			StandIns.click(socket, "sc_log");
			AutoListView list = (AutoListView) StandIns.view(StandIns.next(socket), "lv_log");
			StandIns.waitFor(() -> rows(list) > 0);
			assertTrue(row(list, 0), row(list, 0).contains("12.5kw·h"));
		} finally {
			GatewayStandIn.report("c-3001-2", "12");
		}
	}

	@Test
	public void gatewayLogShowsEachDevicesLatestReport() {
		GatewayStandIn.report("c-3004-1", "720");
		try {
			AutoListView list = (AutoListView) StandIns.view(open("tv_main_log_record"), "autoListView_logRecord");
			StandIns.waitFor(() -> rows(list) >= 10);
			int first = rows(list);
			// The newest gateway log row ends with the detector's location, name and the 720 just
			// reported.
			assertTrue(row(list, 0), row(list, 0).endsWith("客厅二氧化碳检测仪:上报720"));
			scrollToEnd(list);
			StandIns.waitFor(() -> rows(list) > first);
		} finally {
			GatewayStandIn.report("c-3004-1", "650");
		}
	}

	@Test
	public void alarmLogListsAlarmsNotTheirClearing() {
		// Raising then clearing the alarm adds one event each; the two newest rows must both be
		// leak alarms, so the clearing never shows between them.
		GatewayStandIn.report(GAS, "1");
		GatewayStandIn.report(GAS, "0");
		AutoListView list = (AutoListView) StandIns.view(open("tv_main_alarm_record"), "lv_alarm_record_log");
		StandIns.waitFor(() -> rows(list) >= 3);
		assertTrue(row(list, 0), row(list, 0).matches(LocalDate.now() + " \\S+ 厨房燃气传感器检测到燃气泄漏"));
		// Only the newest row is pinned to today; the second may come from any date.
		assertTrue(row(list, 1), row(list, 1).matches("\\S+ \\S+ 厨房燃气传感器检测到燃气泄漏"));
	}

	@Test
	public void alarmLogWithAnExpiredLoginSaysSoAndStopsWaiting() {
		Constants.ACCESSTOKEN = "expired";
		open("tv_main_alarm_record");
		StandIns.waitFor(() -> "登录连接超时!".equals(ShadowToast.getTextOfLatestToast()));
		StandIns.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messageCentreShowsGatewayEventsThenOlderMessages() {
		// Offline then online makes the two newest message rows the online notice followed by the
		// offline one.
		GatewayStandIn.setOnline("g2001", false);
		GatewayStandIn.setOnline("g2001", true);
		AutoListView list = (AutoListView) StandIns.view(open("tv_main_message_center"), "lv_message_center");
		// The first page holds exactly ten rows; the user's new-device login message is only found
		// after scrolling loads older ones.
		StandIns.waitFor(() -> rows(list) == 10);
		assertTrue(row(list, 0), row(list, 0).matches(LocalDate.now() + " g2001 已上线\\(\\d\\d:\\d\\d\\)"));
		assertTrue(row(list, 1), row(list, 1).contains("g2001 已离线("));
		scrollToEnd(list);
		StandIns.waitFor(() -> rows(list) > 10);
		boolean userMessage = false;
		for (int i = 0; i < rows(list); i++) {
			userMessage |= row(list, i).contains(" 13800138000 在新设备上登录(");
		}
		assertTrue(userMessage);
	}

	// ---- about, update, feedback

	@Test
	public void aboutShowsTheVersion() {
		assertEquals("1.0", ((TextView) StandIns.view(open("tv_main_about_us"), "tv_version_aboutUs")).getText().toString());
	}

	@Test
	public void updateCheckSaysLatestOrDownloadsTheNewerVersion() {
		Activity about = open("tv_main_about_us");
		StandIns.click(about, "ll_versionDetection");
		StandIns.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// setAppVersion returns the previous offered version, restored in the finally block;
		// version 2 is newer than the app's "1.0", so the second check offers a download.
		int old = LogRoutes.setAppVersion(2);
		try {
			StandIns.click(about, "ll_versionDetection");
			StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本，是否下载？", shadowOf(offer).getMessage().toString());
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // labelled "yes"
			// Drains the started-service queue until an AppUpdateService intent shows up; other
			// services are discarded and the last matching intent wins.
			Intent[] service = new Intent[1];
			StandIns.waitFor(() -> {
				Intent i;
				while ((i = shadowOf(app).getNextStartedService()) != null) {
					service[0] = i.getComponent().getClassName().equals(AppUpdateService.class.getName()) ? i : service[0];
				}
				return service[0] != null;
			});
			// The captured intent is run by building the service directly, with flags 0 and start
			// id 1.
			Robolectric.buildService(AppUpdateService.class, service[0]).create().startCommand(0, 1);
			Intent[] install = new Intent[1];
			StandIns.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			// The install intent views the downloaded file, which must be 256 × 1024 = 262144
			// bytes long.
			assertEquals(256 * 1024, new File(install[0].getData().getPath()).length());
			// Notification 100 tracks the download; the test waits until its progress reaches 100
			// before reading the finished title.
			StandIns.waitFor(() -> notifications().getNotification(100) != null && shadowOf(notifications().getNotification(100)).getProgress() == 100);
			Notification done = notifications().getNotification(100);
			assertEquals("新版本下载完成", shadowOf(done).getContentTitle().toString());
		} finally {
			LogRoutes.setAppVersion(old);
		}
	}

	@Test
	public void companyPageOpensInTheWebView() {
		Activity about = open("tv_main_about_us");
		StandIns.click(about, "ll_web");
		Activity page = StandIns.next(about);
		assertTrue(page instanceof AboutCalvemexActivity);
		assertEquals(app.getString(R.string.calvemex_address), shadowOf((WebView) StandIns.view(page, "webview_calvemex")).getLastLoadedUrl());
	}

	@Test
	public void hotlineDialsAndWeChatAccountIsCopied() {
		Activity about = open("tv_main_about_us");
		StandIns.click(about, "ll_phone");
		// The hotline uses ACTION_DIAL, so the number is only put in the dialler, not called.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-0000-000", dial.getDataString());
		StandIns.click(about, "ll_wechat");
		assertEquals("example_official_account", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已复制示例公众号成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSent() {
		Activity form = feedbackForm();
		StandIns.type(form, "et_phone", "13800138000");
		StandIns.type(form, "et_address", "北京市朝阳区");
		StandIns.click(form, "cb_5"); // 其他问题 alone is content enough
		StandIns.click(form, "btn_feedback");
		// The form finishes only after a successful submit, so finishing marks success.
		StandIns.waitFor(form::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		Activity form = feedbackForm();
		StandIns.type(form, "et_phone", "13800138000");
		StandIns.click(form, "btn_feedback");
		StandIns.waitFor(() -> "操作失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
	}

	// ---- pushes

	@Test
	public void alarmPushTapShowsTheAlarmThenTheDevice() throws Exception {
		// With MainActivity on top of the task, the tap opens the alarm screen directly instead of
		// starting the app.
		inFront(true);
		GatewayStandIn.report(GAS, "1");
		try {
			tap(notification(11));
			Activity alarm = StandIns.open(started(DialogAlarmActivity.class));
			assertTrue(StandIns.screen(alarm).contains("厨房燃气传感器检测到燃气泄漏"));
			StandIns.click(alarm, "btn_alarm_certain");
			assertTrue(StandIns.next(alarm) instanceof GasActivity);
		} finally {
			GatewayStandIn.report(GAS, "0");
		}
	}

	@Test
	public void gatewayOfflinePushTapShowsTheNotice() throws Exception {
		inFront(true);
		GatewayStandIn.setOnline("g2001", false);
		try {
			tap(notification(6));
			Activity notice = StandIns.open(started(GatewayPushActivity.class));
			assertTrue(StandIns.screen(notice).contains("网关状态"));
			assertTrue(StandIns.screen(notice).contains("我的网关 已离线"));
			StandIns.click(notice, "btn_gateway_push_certain");
			assertTrue(notice.isFinishing());
		} finally {
			GatewayStandIn.setOnline("g2001", true);
		}
	}

	@Test
	public void advertPushTapOpensItsPage() throws Exception {
		inFront(true);
		String url = "http://www.smarthome.example/ad/curtain";
		JSONObject payload = new JSONObject().put("pushtype", 3).put("title", "新品推荐")
				.put("content", new JSONObject().put("title", "智能窗帘限时优惠").put("url", url));
		// PushStandIn.push returns false while it cannot deliver, so the wait retries until the
		// payload reaches user u1001.
		StandIns.waitFor(() -> PushStandIn.push("u1001", payload));
		Notification n = notification(2);
		assertEquals("智能窗帘限时优惠", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		tap(n);
		Activity ad = StandIns.open(started(AdActivity.class));
		assertEquals(url, shadowOf((WebView) StandIns.view(ad, "webview_dialog_alarm")).getLastLoadedUrl());
	}

	@Test
	public void unbindPushTapOpensTheGatewayList() throws Exception {
		inFront(true);
		JSONObject payload = new JSONObject().put("pushtype", 4).put("title", "解除绑定")
				.put("content", new JSONObject().put("content", "网关 我的网关 已被主用户解除绑定"));
		StandIns.waitFor(() -> PushStandIn.push("u1001", payload));
		tap(notification(2));
		started(GatewayFinderActivity.class);
	}

	@Test
	public void pushThatStartsTheAppIsShownAfterAutoLogin() throws Exception {
		// With no task in front, the tap starts LoginActivity, which logs in from saved details,
		// opens the home screen and then the alarm.
		inFront(false);
		GatewayStandIn.report(GAS, "1");
		try {
			tap(notification(11));
			Activity start = StandIns.open(started(LoginActivity.class));
			Activity home = StandIns.next(start);
			assertTrue(home instanceof MainActivity);
			Activity alarm = StandIns.next(home);
			assertTrue(alarm instanceof DialogAlarmActivity);
			assertTrue(StandIns.screen(alarm).contains("厨房燃气传感器检测到燃气泄漏"));
		} finally {
			GatewayStandIn.report(GAS, "0");
		}
	}

	@Test
	public void pushThatStartsTheAppIsShownAfterTheLoginForm() throws Exception {
		inFront(false);
		// Clearing the islogin flag with commit, which writes before returning, makes
		// LoginActivity show its form; after logging in the app goes to the gateway list, then the
		// offline notice.
		main.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).commit();
		GatewayStandIn.setOnline("g2001", false);
		try {
			tap(notification(6));
			Activity login = StandIns.open(started(LoginActivity.class));
			StandIns.type(login, "edt_name", "13800138000");
			StandIns.type(login, "edt_password", "123456");
			StandIns.click(login, "btn_login");
			StandIns.waitFor(login::isFinishing);
			Activity list = StandIns.next(login);
			assertTrue(list instanceof GatewayFinderActivity);
			Activity notice = StandIns.next(list);
			assertTrue(notice instanceof GatewayPushActivity);
			assertTrue(StandIns.screen(notice).contains("我的网关 已离线"));
		} finally {
			GatewayStandIn.setOnline("g2001", true);
		}
	}

	// ---- helpers

	private Activity open(String entry) {
		StandIns.click(main, entry);
		return StandIns.next(main);
	}

	private Activity feedbackForm() {
		Activity about = open("tv_main_about_us");
		StandIns.click(about, "ll_sugg_feedback");
		Activity form = StandIns.next(about);
		assertTrue(form instanceof FeedbackNewActivity);
		return form;
	}

	private static ListAdapter rowsOf(AutoListView list) {
		// AutoListView wraps its adapter in a HeaderViewListAdapter, so counts and items here
		// exclude its header and footer rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int rows(AutoListView list) {
		return rowsOf(list).getCount();
	}

	private static Object item(AutoListView list, int i) {
		return rowsOf(list).getItem(i);
	}

	/** The texts of a row, joined by spaces. */
	private static String row(AutoListView list, int i) {
		// A null convertView makes the adapter build a fresh row; each child is cast to TextView,
		// so a row holding any other view type throws ClassCastException.
		ViewGroup v = (ViewGroup) rowsOf(list).getView(i, null, list);
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < v.getChildCount(); c++) {
			sb.append(c == 0 ? "" : " ").append(((TextView) v.getChildAt(c)).getText());
		}
		return sb.toString();
	}

	/** Scrolls down to the last row and lets the list come to rest there. */
	private static void scrollToEnd(AutoListView list) {
		// Scrolls half a list height per try until the last position, which counts the footer, is
		// visible; the idle scroll state is then sent by hand so the list loads its next page.
		StandIns.waitFor(() -> {
			list.scrollListBy(list.getHeight() / 2);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top. */
	private static void pullDown(AutoListView list) {
		// Scrolls back to the top first, since the pull gesture is only handled there.
		StandIns.waitFor(() -> {
			list.scrollListBy(-list.getHeight() / 2);
			return list.getFirstVisiblePosition() == 0;
		});
		long t = android.os.SystemClock.uptimeMillis();
		// A drag from y 10 to y 300 at x 50, a pull of 290 pixels, with every event stamped at the
		// same time t; each event is recycled after dispatch.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_UP, 300 } }) {
			MotionEvent event = MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Whether the app's task is in front (a push tap then opens its screen at once) or not (it starts the app). */
	private void inFront(boolean front) {
		// One task whose top is MainActivity when front is true, or no tasks at all.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(front ? List.of(task) : List.of());
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf(notificationManager());
	}

	private Notification notification(int id) {
		StandIns.waitFor(() -> notifications().getNotification(id) != null);
		return notifications().getNotification(id);
	}

	/** Taps the notification: its intent is sent, as the notification shade does. */
	private static void tap(Notification n) throws Exception {
		n.contentIntent.send();
		StandIns.waitFor(() -> true);
	}

	/** The screen of that class the app started (from anywhere), skipping others. */
	private Intent started(Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		// Drains every started activity, keeping the last one naming the wanted class; intents
		// without a component are skipped, and any others taken off the queue here are lost to
		// later checks.
		StandIns.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
