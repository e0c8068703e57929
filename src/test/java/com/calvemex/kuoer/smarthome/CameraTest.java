package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.AddCameraActivity;
import com.calvemex.kuoer.smarthome.activity.AddCameraListActivity;
import com.calvemex.kuoer.smarthome.activity.CameraDetailActivity;
import com.calvemex.kuoer.smarthome.activity.CameraListActivity;
import com.calvemex.kuoer.smarthome.activity.CameraSettingActivity;
import com.calvemex.kuoer.smarthome.activity.PictureAndVideoActivity;
import com.calvemex.kuoer.smarthome.activity.WifiSetActivity;
import com.calvemex.kuoer.smarthome.activity.util.WifiUtil;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.database.CameraDao;
import com.calvemex.kuoer.smarthome.database.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Cameras: the camera list, adding cameras, watching one and its settings, through the
 * local camera store and the stand-in camera SDK. Each test that changes a camera uses a camera of
 * its own UID (the stand-in makes any new UID a camera on its first connection), so the stand-in's
 * cameras stay as other tests expect them.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		// each test has a new application; the app's singletons would keep the previous one's context
		for (Class<?> type : new Class<?>[] { DBHelper.class, WifiUtil.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			if (instance.get(null) instanceof DBHelper) {
				((DBHelper) instance.get(null)).close();
			}
			instance.set(null, null);
		}
	}

	// ---------------- helpers ----------------

	private void store(String uid, String name, String pwd) {
		CameraBean bean = new CameraBean();
		bean.setDevice_id(uid);
		bean.setDeviceName(name);
		bean.setDevicePwd(pwd);
		bean.setDeviceMac("");
		bean.setRemark("");
		bean.setDevicestatus(-1);
		CameraDao.getInstance(app).insert(bean);
	}

	private static String text(Activity activity, String id) {
		return ((TextView) StandIns.view(activity, id)).getText().toString();
	}

	/** The rows the list shows, each as its texts joined by a space. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(texts(list.getChildAt(i)).trim()).append('\n');
		}
		return sb.toString();
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static <T extends View> T find(View v, Class<T> type, int index) {
		int[] n = { index };
		return find(v, type, n);
	}

	private static <T extends View> T find(View v, Class<T> type, int[] n) {
		if (type.isInstance(v) && n[0]-- == 0) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type, n);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ListView cameraList(Activity list) {
		return (ListView) StandIns.view(list, "swipe_menu_list");
	}

	/** Opens the camera list as MainActivity does (no extras), keeping it so that it can be resumed. */
	private ActivityController<CameraListActivity> openList() {
		return Robolectric.buildActivity(CameraListActivity.class, new Intent(app, CameraListActivity.class)).setup();
	}

	/** Opens the screen that the given one started last, keeping its controller. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> nextController(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
	}

	private static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static void toast(String expected) {
		StandIns.waitFor(() -> ShadowToast.showedToast(expected));
	}

	/** The list auto-connects the only stored camera; tapping it opens its detail, which connects it again. */
	private ActivityController<Activity> detail(String uid, String name, String pwd) throws Exception {
		store(uid, name, pwd);
		Activity list = openList().get();
		StandIns.waitFor(() -> rows(cameraList(list)).equals(name + " 在线\n"));
		cameraList(list).performItemClick(cameraList(list).getChildAt(0), 0, 0);
		ActivityController<Activity> detail = nextController(list);
		assertTrue(detail.get() instanceof CameraDetailActivity);
		StandIns.waitFor(() -> text(detail.get(), "activity_camera_detail_status").equals("状态:在线"));
		return detail;
	}

	/** Camera settings, opened from the detail screen of a camera of its own. */
	private Activity settings(String uid) throws Exception {
		Activity detail = detail(uid, "门口", "888888").get();
		StandIns.click(detail, "activity_camera_detail_setting");
		Activity settings = StandIns.next(detail);
		assertTrue(settings instanceof CameraSettingActivity);
		return settings;
	}

	/** A settings screen opened from a row of the system tab. */
	private static Activity open(Activity settings, String row) {
		StandIns.click(settings, row);
		return StandIns.next(settings);
	}

	// ---------------- the list ----------------

	/** From the main screen's camera entry, the stored cameras with their states; tapping an offline one retries (here with a wrong password). */
	@Test
	public void listShowsStoredCamerasAndTheirConnectionState() {
		store("IPCAM00011GARAG", "车库", "666666");
		store("IPCAM00001LOCAL", "门口", "000000");
		Activity main = StandIns.loginAndChooseGateway();
		StandIns.click(main, "tv_main_camera_list");
		Activity list = StandIns.next(main);
		assertTrue(list instanceof CameraListActivity);
		StandIns.waitFor(() -> rows(cameraList(list)).equals("车库 在线\n门口 未知状态\n"));
		ShadowToast.reset();
		cameraList(list).performItemClick(cameraList(list).getChildAt(1), 1, 1);
		assertEquals("设备不在线,", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		StandIns.waitFor(() -> rows(cameraList(list)).equals("车库 在线\n门口 密码错误\n"));
	}

	@Test
	public void emptyListShowsTheNoCameraTip() {
		Activity list = openList().get();
		StandIns.waitFor(() -> StandIns.view(list, "txt_tip_no_camera").getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cameraList(list).getVisibility());
	}

	/** Swiping a row open shows its delete item; confirming removes the camera from the store. */
	@Test
	public void swipeRemovesACamera() {
		store("IPCAM00001LOCAL", "门口", "888888");
		store("IPCAM00012SWIPE", "车库", "888888");
		Activity list = openList().get();
		ListView rows = cameraList(list);
		StandIns.waitFor(() -> rows(rows).startsWith("门口 在线\n车库"));
		View row = rows.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		float x = rows.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 40, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 400, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 400, y, 0));
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		StandIns.confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(CameraDao.getInstance(app).isExists("camera_id", "IPCAM00001LOCAL"));
		StandIns.waitFor(() -> rows(rows).equals("车库 在线\n"));
	}

	// ---------------- adding ----------------

	/** A UID of the wrong length is refused; a right one is stored and the list shows it connected. */
	@Test
	public void addByUid() {
		ActivityController<CameraListActivity> list = openList();
		StandIns.click(list.get(), "txt_add_camera");
		Activity type = StandIns.next(list.get());
		StandIns.type(type, "edt_camera_id", "IPCAM0003");
		StandIns.click(type, "txt_next_step");
		assertEquals("请输入15位正确的UID", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(type).getNextStartedActivity());
		StandIns.type(type, "edt_camera_id", "IPCAM00003BYUID");
		StandIns.click(type, "txt_next_step");
		Activity add = StandIns.next(type);
		assertEquals("IPCAM00003BYUID", text(add, "edt_camera_id"));
		StandIns.type(add, "edt_camera_name", "客厅");
		StandIns.type(add, "edt_camera_pwd", "666666");
		StandIns.click(add, "btn_conform");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		list.pause().resume();
		StandIns.waitFor(() -> rows(cameraList(list.get())).equals("客厅 在线\n"));
	}

	/** The UID read from the QR code (spaces and dashes dropped) goes to the add form. */
	@Test
	public void addByQrCode() {
		Activity list = openList().get();
		StandIns.click(list, "txt_add_camera");
		Activity type = StandIns.next(list);
		StandIns.click(type, "rl_sweep");
		Activity sweep = StandIns.next(type);
		StandIns.type(sweep, "activity_sweep_uid", "ipcam 00004-qrcod");
		StandIns.click(sweep, "activity_sweep_next");
		Activity add = StandIns.next(sweep);
		assertTrue(add instanceof AddCameraActivity);
		assertEquals("IPCAM00004QRCOD", text(add, "edt_camera_id"));
		StandIns.type(add, "edt_camera_name", "阳台");
		StandIns.type(add, "edt_camera_pwd", "888888");
		StandIns.click(add, "btn_conform");
		assertEquals("阳台", CameraDao.getInstance(app).select("camera_id", "IPCAM00004QRCOD").getDeviceName());
	}

	/** LAN search needs Wi-Fi; it finds the camera on the LAN, which is bound once. */
	@Test
	public void addFoundByLanSearch() {
		ActivityController<CameraListActivity> list = openList();
		StandIns.click(list.get(), "txt_add_camera");
		Activity type = StandIns.next(list.get());
		setWifi(false);
		StandIns.click(type, "rl_lan_search");
		assertEquals("请确认wifi是否打开并连接", ShadowToast.getTextOfLatestToast());
		setWifi(true);
		StandIns.click(type, "rl_lan_search");
		Activity search = StandIns.next(type);
		StandIns.waitFor(search::isFinishing);
		Activity found = StandIns.next(search);
		assertTrue(found instanceof AddCameraListActivity);
		bind(found, "IPCAM00001LOCAL");
		toast("绑定成功");
		list.pause().resume();
		StandIns.waitFor(() -> rows(cameraList(list.get())).equals("IPCAM 在线\n"));
	}

	/** Taps "立即绑定" on the row of the camera with this UID. */
	private static void bind(Activity found, String uid) {
		ListView rows = (ListView) StandIns.view(found, "list_search_camera");
		StandIns.waitFor(() -> rows(rows).contains(uid));
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).startsWith(uid)) {
				find(rows.getChildAt(i), android.widget.Button.class, 0).performClick();
				return;
			}
		}
	}

	/** Wi-Fi setup hands the phone's network to the new camera, which the following search finds and binds. */
	@Test
	public void addThroughWifiSetup() {
		ActivityController<CameraListActivity> list = openList();
		StandIns.click(list.get(), "txt_add_camera");
		Activity type = StandIns.next(list.get());
		setWifi(true);
		StandIns.click(type, "rl_wifi_config");
		assertTrue(type.isFinishing());
		Activity set = StandIns.next(type);
		assertTrue(set instanceof WifiSetActivity);
		StandIns.type(set, "activity_wifi_set_ssid", "MyHome");
		StandIns.type(set, "activity_wifi_set_pwd", "12345678");
		StandIns.click(set, "activity_wifi_set_next");
		Activity search = StandIns.next(set);
		StandIns.waitFor(search::isFinishing);
		Activity found = StandIns.next(search);
		bind(found, "IPCAM00002SETUP");
		toast("绑定成功");
		list.pause().resume();
		StandIns.waitFor(() -> rows(cameraList(list.get())).equals("IPCAM 在线\n"));
	}

	// ---------------- watching and settings ----------------

	/** An online camera opens its detail, which connects and shows the state; the way to its settings opens. */
	@Test
	public void watchACamera() throws Exception {
		Activity detail = detail("IPCAM00001LOCAL", "门口", "888888").get();
		assertEquals("门口", text(detail, "activity_camera_detail_title"));
		assertEquals("UID:IPCAM00001LOCAL", text(detail, "activity_camera_detail_id"));
		assertTrue(StandIns.view(detail, "activity_camera_detail_setting").isEnabled());
		StandIns.click(detail, "activity_camera_detail_setting");
		Activity settings = StandIns.next(detail);
		assertTrue(settings instanceof CameraSettingActivity);
		assertTrue(StandIns.screen(settings).contains("状态:在线"));
	}

	/** The video tab reads the camera's picture; a change reaches the camera; reset puts the defaults back. */
	@Test
	public void videoTabAndReset() throws Exception {
		Activity settings = settings("IPCAM00008VIDEO");
		assertEquals(View.INVISIBLE, StandIns.view(settings, "activity_camera_setting_resetting").getVisibility());
		StandIns.click(settings, "activity_camera_set_radiobutton_video");
		StandIns.waitFor(() -> StandIns.screen(settings).contains("亮度:0\n对比度:128\n"));
		View frame = StandIns.view(settings, "frameLayout");
		SeekBar brightness = find(frame, SeekBar.class, 0);
		brightness.setProgress(200);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		StandIns.click(settings, "activity_camera_setting_resetting");
		StandIns.confirm();
		StandIns.waitFor(() -> brightness.getProgress() == 0);
		assertTrue(StandIns.screen(settings).contains("亮度:0\n对比度:128\n"));
	}

	/** Renaming stores the name and the system tab shows it. */
	@Test
	public void renameACamera() throws Exception {
		Activity settings = settings("IPCAM00009NAMES");
		assertEquals("门口", text(settings, "fragment_system_device_name"));
		StandIns.click(settings, "fragment_system_device_info");
		Intent request = shadowOf(settings).getNextStartedActivity();
		Activity change = StandIns.open(request);
		assertEquals("门口", text(change, "activity_change_camera_info_edittext"));
		StandIns.type(change, "activity_change_camera_info_edittext", "前门");
		StandIns.click(change, "activity_change_camera_info_done");
		StandIns.waitFor(change::isFinishing);
		shadowOf(settings).receiveResult(request, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		StandIns.waitFor(() -> text(settings, "fragment_system_device_name").equals("前门"));
		assertEquals("前门", CameraDao.getInstance(app).select("camera_id", "IPCAM00009NAMES").getDeviceName());
	}

	/** The old password is checked; the new one is set on the camera, which reboots, and connects with it. */
	@Test
	public void changePasswords() throws Exception {
		ActivityController<Activity> detail = detail("IPCAM00010PASSW", "门口", "888888");
		StandIns.click(detail.get(), "activity_camera_detail_setting");
		Activity settings = StandIns.next(detail.get());
		Activity pwd = open(settings, "rl_fragment_system_pass");
		StandIns.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		StandIns.type(pwd, "activity_pass_word_setting_editext_primary", "111111");
		StandIns.type(pwd, "activity_pass_word_setting_editext_new", "123456");
		StandIns.type(pwd, "activity_pass_word_setting_editext_new_twice", "123456");
		StandIns.click(pwd, "activity_pass_word_setting_done");
		assertEquals("原始密码不正确", ShadowToast.getTextOfLatestToast());
		StandIns.type(pwd, "activity_pass_word_setting_editext_primary", "888888");
		StandIns.click(pwd, "activity_pass_word_setting_done");
		toast("用户设置成功,摄像机正在重启");
		StandIns.waitFor(() -> "123456".equals(CameraDao.getInstance(app).select("camera_id", "IPCAM00010PASSW").getDevicePwd()));
		assertTrue(pwd.isFinishing());
		detail.pause().resume();
		StandIns.waitFor(() -> text(detail.get(), "activity_camera_detail_status").equals("状态:在线"));
	}

	/** The camera's current network is shown; a new one is set on the camera. */
	@Test
	public void cameraWifiSettings() throws Exception {
		Activity settings = settings("IPCAM00011WIFIS");
		Activity wifi = open(settings, "rl_fragment_system_wifi");
		StandIns.waitFor(() -> text(wifi, "activity_wifi_setting_current").equals("当前网络:有线连接"));
		StandIns.click(wifi, "activity_wifi_setting_done");
		assertEquals("Wi-Fi名称不能为空", ShadowToast.getTextOfLatestToast());
		StandIns.type(wifi, "activity_wifi_setting_ssid", "Home-5G");
		StandIns.type(wifi, "activity_wifi_setting_pwd", "12345678");
		StandIns.click(wifi, "activity_wifi_setting_done");
		toast("设置成功");
		assertTrue(wifi.isFinishing());
		Activity again = open(settings, "rl_fragment_system_wifi");
		StandIns.waitFor(() -> text(again, "activity_wifi_setting_current").equals("当前网络:Home-5G"));
	}

	/** The SD card is read; recording is switched on at the camera. */
	@Test
	public void cameraStorage() throws Exception {
		Activity settings = settings("IPCAM00012STORE");
		Activity store = open(settings, "rl_fragment_system_store");
		StandIns.waitFor(() -> text(store, "activity_store_status").equals("SD卡状态:未录像"));
		assertEquals("总容量:8192MB", text(store, "activity_store_total"));
		StandIns.click(store, "activity_store_record");
		StandIns.waitFor(() -> text(store, "activity_store_status").equals("SD卡状态:正在录像"));
	}

	/** Motion alarm is armed and its sensitivity changed at the camera, as a reopened screen shows. */
	@Test
	public void motionAlarm() throws Exception {
		Activity settings = settings("IPCAM00013ALARM");
		Activity alarm = open(settings, "rl_fragment_system_warning");
		StandIns.waitFor(() -> text(alarm, "activity_warning_alarm_sensitivity_text").equals("灵敏度:5"));
		CheckBox armed = (CheckBox) StandIns.view(alarm, "activity_warning_alarm_armed");
		assertFalse(armed.isChecked());
		StandIns.click(alarm, "activity_warning_alarm_armed");
		SeekBar sensitivity = (SeekBar) StandIns.view(alarm, "activity_warning_alarm_sensitivity");
		sensitivity.setProgress(7);
		shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
		Activity again = open(settings, "rl_fragment_system_warning");
		StandIns.waitFor(() -> text(again, "activity_warning_alarm_sensitivity_text").equals("灵敏度:8"));
		assertTrue(((CheckBox) StandIns.view(again, "activity_warning_alarm_armed")).isChecked());
	}

	/** Counts and dates of the saved pictures and videos (small files left out), then each gallery. */
	@Test
	public void browseSavedPicturesAndVideos() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ipcameracao/IPCAM00014MEDIA");
		write(new File(dir, "takepic/IPCAM00014MEDIA_2026-12-17_083000.jpg"), 2048);
		write(new File(dir, "takepic/IPCAM00014MEDIA_2026-12-18_090000.jpg"), 100);
		write(new File(dir, "video/2026-12-16_200000_IPCAM00014MEDIA.avi"), 4096);
		Activity settings = settings("IPCAM00014MEDIA");
		Activity preview = open(settings, "rl_fragment_system_pic_and_video");
		StandIns.waitFor(() -> text(preview, "activity_camera_info_preview_pic_count").equals("图片(1)"));
		assertEquals("最近更新时间:2026-12-17", text(preview, "activity_camera_info_preview_pic_update_time"));
		assertEquals("录像(1)", text(preview, "activity_camera_info_preview_videos_count"));
		assertEquals("最近更新时间:2026-12-16", text(preview, "activity_camera_info_preview_video_update_time"));
		Activity pictures = open(preview, "rl_activity_camera_info_preview_pictures");
		assertTrue(pictures instanceof PictureAndVideoActivity);
		ListView list = (ListView) StandIns.view(pictures, "activity_picture_and_video_list");
		StandIns.waitFor(() -> list.getChildCount() == 1);
		assertEquals("IPCAM00014MEDIA_2026-12-17_083000.jpg  (2KB)", rows(list).trim());
		Activity videos = open(preview, "rl_activity_camera_info_preview_videos");
		ListView videoList = (ListView) StandIns.view(videos, "activity_picture_and_video_list");
		StandIns.waitFor(() -> rows(videoList).equals("2026-12-16_200000_IPCAM00014MEDIA.avi  (4KB)\n"));
	}

	private static void write(File file, int size) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
	}
}
