/*
 * Drives the scene, linkage and timer screens under Robolectric after logging in and choosing the
 * gateway. Commands go out through the app's own SIP messaging, and results are read from toasts,
 * list rows and the device detail on the local HTTP server. Screens started for a result are
 * opened with forResult(), which keeps their request intents in requests; back() hands the result
 * to the parent. rowView() scrolls a ListView and idles the main looper so rows are laid out
 * before they are read. Each test that changes gateway data undoes it in finally by sending the
 * reverse command and waiting for its toast, so the seeded scenes, linkage and timer stay as
 * described above.
 */
package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.SocketActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.bean.LinkageBean;
import com.calvemex.kuoer.smarthome.bean.PositionBean;
import com.calvemex.kuoer.smarthome.bean.RobotControlBean;
import com.calvemex.kuoer.smarthome.bean.TimingShowBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import standin.GatewayStandIn;

/**
 * Scenes, linkages and timers on the gateway stand-in, and the rules their
 * answers rest on: odd codes succeed, even ones fail, "11" refuses a linkage condition already in use.
 * Seeded: scenes r3301 观影 (socket on) and r3302 阅读 (socket off), the scene panel d3301 (key 1 runs
 * 观影), the door sensor d3302, linkage l3301 门磁联动 (door open -> socket on, stopped) and timer t3301
 * on the socket (07:30 on, Monday to Friday).
 */
@RunWith(RobolectricTestRunner.class)
public class AutomationTest {

	/**
	 * Ctrl ids of the socket, the scene panel and the door sensor; their middle numbers match the
	 * device ids d3001, d3301 and d3302.
	 */
	private static final String SOCKET = "c-3001-1", PANEL = "c-3301-1", DOOR = "c-3302-1";
	private Activity main;
	/**
	 * Maps each screen opened by forResult() to the intent that started it, so back() can pass
	 * that same intent to receiveResult; entries are removed on the way back.
	 */
	private final Map<Activity, Intent> requests = new HashMap<>();

	@Before
	public void setUp() {
		StandIns.start();
		main = StandIns.loginAndChooseGateway();
		CtrlSQLiteHelp ctrl = new CtrlSQLiteHelp(RuntimeEnvironment.getApplication());
		// Tests start only once the panel's ctrl row is stored in the local database, since
		// several of them look for d3301.
		StandIns.waitFor(() -> DBManager.getDBManager().selectData(ctrl, "id", PANEL) != null);
		// Clears the toasts from the login, so each test's toast checks see only its own.
		ShadowToast.reset();
	}

	// ---- scenes

	@Test
	public void sceneListRunsASceneAndItsDeviceChanges() {
		// Records the socket's value, forces it off through the gateway and restores it in
		// finally, so running the scene must show a change to 1.
		String before = ctrlValue("d3001", SOCKET);
		GatewayStandIn.report(SOCKET, "0");
		try {
			Activity list = tile("layout_main_robot");
			ListView lv = list(list, "lv_robotControl");
			int row = waitRow(lv, b -> ((RobotControlBean) b).getRobotName().equals("观影"));
			rowView(lv, row).findViewById(id("iv_execute_robotControl")).performClick();
			// The toast naming the scene is checked without waiting, so it is shown on the click
			// itself; the success resource toast is awaited after it.
			assertTrue(ShadowToast.showedToast("观影执行成功！"));
			waitToast(R.string.execute_robot_success);
			StandIns.waitFor(() -> ctrlValue("d3001", SOCKET).equals("1"));
		} finally {
			GatewayStandIn.report(SOCKET, before);
		}
	}

	@Test
	public void createASceneWithANameAndDeviceActions() {
		Activity list = tile("layout_main_robot");
		StandIns.click(list, "imageView_navigation_has_menu_menu");
		Activity create = StandIns.next(list);
		StandIns.click(create, "ll_create_robot");
		// ll_create_robot starts the name screen for a result; back() returns the typed name,
		// which the create screen then shows.
		Activity name = forResult(create);
		StandIns.type(name, "et_add_robot_name", "测试场景");
		StandIns.click(name, "tv_complete_menuText");
		back(create, name);
		assertEquals("测试场景", text(create, "tv_create_robot"));
		StandIns.click(create, "tv_complete_menuText");
		Activity add = StandIns.next(create);
		ListView lv = list(add, "listView_addRobot");
		waitRow(lv, b -> ((DeviceBean) b).getDeviceId().equals("d3301"));
		// sort: the panel is dragged above the socket
		StandIns.view(add, "iv_sort_addRobotHeader").performClick();
		int socket = row(lv, b -> ((DeviceBean) b).getDeviceId().equals("d3001"));
		int panel = row(lv, b -> ((DeviceBean) b).getDeviceId().equals("d3301"));
		drag(lv, panel, socket);
		// After the drop the panel sits at the socket's old position, so the socket's row is
		// looked up again before it is clicked.
		assertEquals("d3301", ((DeviceBean) lv.getItemAtPosition(socket)).getDeviceId());
		socket = row(lv, b -> ((DeviceBean) b).getDeviceId().equals("d3001"));
		lv.performItemClick(rowView(lv, socket), socket, socket);
		Activity action = forResult(add);
		choose(action, "spinner_itemAction", "打开");
		StandIns.click(action, "tv_complete_menuText");
		back(add, action);
		assertEquals("打开", ((TextView) rowView(lv, socket).findViewById(id("tv_state_itemAddRobot"))).getText().toString());
		StandIns.click(add, "tv_complete_menuText");
		Activity again = StandIns.next(add);
		// id stays null until the new scene is found, so the finally block deletes only a scene
		// this test made.
		String id = null;
		try {
			waitToast(R.string.create_robot_success);
			ListView robots = list(again, "lv_robotControl");
			int row = waitRow(robots, b -> ((RobotControlBean) b).getRobotName().equals("测试场景"));
			id = ((RobotControlBean) robots.getItemAtPosition(row)).getRobotId();
			// its detail (edit screen) shows the chosen action
			robots.performItemClick(rowView(robots, row), row, row);
			Activity detail = StandIns.next(again);
			ListView devices = list(detail, "lv_editRobot");
			int socketRow = waitRow(devices, b -> ((DeviceBean) b).getDeviceId().equals("d3001"));
			assertEquals("打开", text(rowView(devices, socketRow), "tv_state_editRobotNew"));
		} finally {
			if (id != null) {
				// Deletes by the id the gateway gave the scene, and waits for the delete toast so
				// no other test sees it.
				restore(JsonUtils.getInstance(main).deleteRobotJson(id), R.string.delete_robot_success);
			}
		}
	}

	@Test
	public void editASceneNameAndAction() {
		Activity list = tile("layout_main_robot");
		ListView lv = list(list, "lv_robotControl");
		int row = waitRow(lv, b -> ((RobotControlBean) b).getRobotName().equals("阅读"));
		lv.performItemClick(rowView(lv, row), row, row);
		Activity edit = StandIns.next(list);
		try {
			ListView devices = list(edit, "lv_editRobot");
			int socket = waitRow(devices, b -> ((DeviceBean) b).getDeviceId().equals("d3001"));
			assertEquals("插座", text(rowView(devices, socket), "tv_name_editRobotNew"));
			assertEquals("关闭", text(rowView(devices, socket), "tv_state_editRobotNew"));
			StandIns.type(edit, "et_name_editRobot", "阅读灯");
			devices.performItemClick(rowView(devices, socket), socket, socket);
			Activity action = forResult(edit);
			choose(action, "spinner_itemAction", "打开");
			StandIns.click(action, "tv_complete_menuText");
			back(edit, action);
			assertEquals("打开", ((TextView) rowView(devices, socket).findViewById(id("tv_state_editRobotNew"))).getText().toString());
			StandIns.click(edit, "tv_complete_menuText");
			// Saving finishes the edit screen at once; the gateway's answer comes later, as the
			// toast.
			assertTrue(edit.isFinishing());
			waitToast(R.string.modify_robot_success);
			waitRow(lv, b -> ((RobotControlBean) b).getRobotName().equals("阅读灯"));
		} finally {
			// Puts r3302 back under its seeded name with the socket at 0.
			restore(JsonUtils.getInstance(main).modifyRobotJson("r3302", "阅读", positions(SOCKET, "d3001", "0"), SOCKET, "1", SOCKET), R.string.modify_robot_success);
		}
	}

	@Test
	public void deleteASceneButNotAPreset() {
		Activity list = tile("layout_main_robot");
		ListView lv = list(list, "lv_robotControl");
		// A preset scene, isInit "1": the long press and confirm must be refused with the
		// cannot-delete message.
		int preset = waitRow(lv, b -> ((RobotControlBean) b).getIsInit().equals("1"));
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView(lv, preset), preset, preset);
		StandIns.confirm();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.preinstall_robot_can_not_delete), ShadowToast.getTextOfLatestToast());
		// a scene of the user's own: made here, deleted from the list
		send(JsonUtils.getInstance(main).createRobotJson("", "临时场景", positions(SOCKET, "d3001", "0"), SOCKET, "1", SOCKET));
		int row = waitRow(lv, b -> ((RobotControlBean) b).getRobotName().equals("临时场景"));
		// Clears earlier toasts so the wait below can only match this deletion's toast.
		ShadowToast.reset();
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView(lv, row), row, row);
		StandIns.confirm();
		waitToast(R.string.delete_robot_success);
		// Requiring count > 0 keeps a list that is empty mid-reload from passing as "row gone".
		StandIns.waitFor(() -> lv.getCount() > 0 && row(lv, b -> ((RobotControlBean) b).getRobotName().equals("临时场景")) < 0);
	}

	@Test
	public void assignASceneToAPanelKey() {
		Activity panel = openPanel();
		ListView keys = list(panel, "lv_scene_master");
		// The row with key id 1 starts without a scene, so its run icon is not selected.
		int key = waitRow(keys, b -> ((RobotControlBean) b).getKeyId().equals("1"));
		assertFalse(rowView(keys, key).findViewById(id("iv_execute_scene_master")).isSelected());
		keys.performItemClick(rowView(keys, key), key, key);
		Activity edit = forResult(panel);
		try {
			ListView scenes = list(edit, "lv_scene_edit");
			int scene = waitRow(scenes, b -> ((RobotControlBean) b).getRobotName().equals("阅读"));
			scenes.performItemClick(rowView(scenes, scene), scene, scene);
			StandIns.click(edit, "tv_complete_menuText");
			waitToast("操作成功");
			back(panel, edit);
			// Waits for the reloaded list to hold all 8 rows with this key shown as assigned.
			StandIns.waitFor(() -> keys.getCount() == 8 && rowView(keys, key).findViewById(id("iv_execute_scene_master")).isSelected());
			assertEquals("阅读", text(rowView(keys, key), "tv_name_scene_master"));
		} finally {
			// The restore waits for the toast text given here after sending the mapping command
			// for r3302 on this panel key.
			restore(JsonUtils.getInstance(main).SceneMasterJson("r3302", "8", PANEL, "1"), R.string.delete_robot_success);
		}
	}

	@Test
	public void runAndRemoveAPanelKeyMapping() {
		String before = ctrlValue("d3001", SOCKET);
		// Forces the socket off so running the mapped scene must change it to 1; the recorded
		// value is put back in finally.
		GatewayStandIn.report(SOCKET, "0");
		try {
			Activity panel = openPanel();
			ListView keys = list(panel, "lv_scene_master");
			int key = waitRow(keys, b -> ((RobotControlBean) b).getKeyId().equals("0"));
			assertEquals("观影", text(rowView(keys, key), "tv_name_scene_master"));
			rowView(keys, key).findViewById(id("iv_execute_scene_master")).performClick();
			// Running a key shows its toast on the click, so it is checked without waiting.
			assertTrue(ShadowToast.showedToast("执行成功！"));
			StandIns.waitFor(() -> ctrlValue("d3001", SOCKET).equals("1"));
			keys.getOnItemLongClickListener().onItemLongClick(keys, rowView(keys, key), key, key);
			StandIns.confirm();
			waitToast(R.string.delete_robot_success);
			StandIns.waitFor(() -> keys.getCount() == 8 && !rowView(keys, key).findViewById(id("iv_execute_scene_master")).isSelected());
			// A key without a scene shows an empty name.
			assertEquals("", text(rowView(keys, key), "tv_name_scene_master"));
		} finally {
			// Maps key id 0 back to r3301 without waiting for a toast, then restores the socket's
			// value.
			send(JsonUtils.getInstance(main).SceneMasterJson("r3301", "6", PANEL, "0"));
			GatewayStandIn.report(SOCKET, before);
		}
	}

	// ---- linkages

	@Test
	public void linkageListStartsAndStopsALinkage() {
		// The layout_main_curtain tile opens the linkage list here, as layout_main_add does below.
		Activity list = tile("layout_main_curtain");
		ListView lv = list(list, "lv_linkageList");
		int row = waitRow(lv, b -> ((LinkageBean) b).getLinkageId().equals("l3301"));
		View toggle = rowView(lv, row).findViewById(id("sc_state_linkageList"));
		// l3301 is seeded stopped, so its switch starts unselected; one click starts it and the
		// next stops it.
		assertFalse(toggle.isSelected());
		toggle.performClick();
		waitToast("执行联动成功");
		// The row view is fetched again because the list may rebuild its rows after the gateway's
		// answer.
		StandIns.waitFor(() -> rowView(lv, row).findViewById(id("sc_state_linkageList")).isSelected());
		rowView(lv, row).findViewById(id("sc_state_linkageList")).performClick();
		waitToast("停止联动成功");
		StandIns.waitFor(() -> !rowView(lv, row).findViewById(id("sc_state_linkageList")).isSelected());
	}

	@Test
	public void createALinkageFromAConditionAndAnAction() {
		Activity list = tile("layout_main_add");
		ListView lv = list(list, "lv_linkageList");
		waitRow(lv, b -> ((LinkageBean) b).getLinkageId().equals("l3301"));
		StandIns.click(list, "imageView_navigation_has_menu_menu");
		Activity add = forResult(list);
		// Without a name, the add screen refuses with a toast and starts nothing.
		StandIns.click(add, "tv_complete_menuText"); // no name yet
		waitToast("请输入联动名称");
		assertNull(StandIns.next(add));
		StandIns.click(add, "ll_linkage_add");
		Activity name = forResult(add);
		StandIns.type(name, "et_add_linkage_name", "关门开灯");
		StandIns.click(name, "tv_complete_menuText");
		back(add, name);
		StandIns.click(add, "tv_complete_menuText");
		Activity create = StandIns.next(add);
		// The add screen finishes after starting the create screen, and its result goes back to
		// the list before the steps are filled in.
		back(list, add);
		// step 1: the door closes
		StandIns.click(create, "ll_step1_linkage");
		Activity condition = forResult(create);
		ListView devices = list(condition, "lv_linkageSetCondition");
		int door = waitRow(devices, b -> ((DeviceBean) b).getDeviceId().equals("d3302"));
		devices.performItemClick(rowView(devices, door), door, door);
		Activity doorAction = forResult(condition);
		// btn_close_sensor picks the door-closed state; the step text then shows the device name
		// and state joined by '-'.
		StandIns.click(doorAction, "btn_close_sensor");
		StandIns.click(doorAction, "tv_complete_menuText");
		back(condition, doorAction);
		StandIns.click(condition, "tv_complete_menuText");
		back(create, condition);
		assertEquals("门磁-关闭", text(create, "ll_step1Show_linkage"));
		// step 2: the socket turns on
		StandIns.click(create, "ll_step2_linkage");
		Activity execute = forResult(create);
		ListView targets = list(execute, "lv_linkageExecute");
		int socket = waitRow(targets, b -> ((DeviceBean) b).getDeviceId().equals("d3001"));
		targets.performItemClick(rowView(targets, socket), socket, socket);
		Activity socketAction = forResult(execute);
		choose(socketAction, "spinner_itemAction", "打开");
		StandIns.click(socketAction, "tv_complete_menuText");
		back(execute, socketAction);
		StandIns.click(execute, "tv_complete_menuText");
		back(create, execute);
		assertEquals("插座-打开", text(create, "ll_step2Show_linkage"));
		StandIns.click(create, "tv_complete_menuText");
		// Saving finishes the create screen at once; the toast and the new row come after the
		// gateway answers.
		assertTrue(create.isFinishing());
		String id = null;
		try {
			waitToast("创建联动成功");
			int row = waitRow(lv, b -> ((LinkageBean) b).getLinkageName().equals("关门开灯"));
			id = ((LinkageBean) lv.getItemAtPosition(row)).getLinkageId();
			// A newly created linkage is listed as running.
			assertTrue(rowView(lv, row).findViewById(id("sc_state_linkageList")).isSelected());
		} finally {
			if (id != null) {
				restore(JsonUtils.getInstance(main).deleteLinkageJson(id), "删除联动成功");
			}
		}
	}

	@Test
	public void aConditionAlreadyInUseIsRefused() {
		Activity list = tile("layout_main_curtain");
		ListView lv = list(list, "lv_linkageList");
		waitRow(lv, b -> ((LinkageBean) b).getLinkageId().equals("l3301"));
		// The row count before the refused create must be the same after it, with the refusal
		// toast in between.
		int count = lv.getCount();
		// door open is l3301's condition
		send(JsonUtils.getInstance(main).createLinkageJson("", "重复条件", positions(SOCKET, "d3001", "0"), SOCKET, "1", SOCKET,
				positions(DOOR, "d3302", Constants.isValue(1, 1))));
		waitToast("重复设置联动条件失败");
		assertEquals(count, lv.getCount());
	}

	@Test
	public void editALinkageNameAndAction() {
		Activity list = tile("layout_main_curtain");
		ListView lv = list(list, "lv_linkageList");
		int row = waitRow(lv, b -> ((LinkageBean) b).getLinkageId().equals("l3301"));
		lv.performItemClick(rowView(lv, row), row, row);
		// Clicking a linkage opens its name screen first, and that screen then starts the edit
		// screen.
		Activity named = forResult(list);
		try {
			assertEquals("门磁联动", text(named, "tv_linkage_add"));
			StandIns.click(named, "ll_linkage_add");
			Activity name = forResult(named);
			StandIns.type(name, "et_add_linkage_name", "门磁联动2");
			StandIns.click(name, "tv_complete_menuText");
			back(named, name);
			StandIns.click(named, "tv_complete_menuText");
			Activity edit = StandIns.next(named);
			// Waits until the edit screen has loaded l3301's action before reading the step texts.
			StandIns.waitFor(() -> text(edit, "ll_step2Show_linkage").equals("插座-打开"));
			assertEquals("门磁-打开", text(edit, "ll_step1Show_linkage"));
			StandIns.click(edit, "ll_step2_linkage");
			Activity execute = forResult(edit);
			ListView targets = list(execute, "lv_linkageExecute");
			int socket = waitRow(targets, b -> ((DeviceBean) b).getDeviceId().equals("d3001"));
			targets.performItemClick(rowView(targets, socket), socket, socket);
			Activity action = forResult(execute);
			choose(action, "spinner_itemAction", "关闭");
			StandIns.click(action, "tv_complete_menuText");
			back(execute, action);
			StandIns.click(execute, "tv_complete_menuText");
			back(edit, execute);
			assertEquals("插座-关闭", text(edit, "ll_step2Show_linkage"));
			StandIns.click(edit, "tv_complete_menuText");
			assertTrue(edit.isFinishing());
			waitToast("修改联动成功");
			waitRow(lv, b -> ((LinkageBean) b).getLinkageName().equals("门磁联动2"));
		} finally {
			// Restores l3301's name and socket action with the same door condition the seed uses.
			restore(JsonUtils.getInstance(main).editLinkageJson("l3301", "门磁联动", positions(SOCKET, "d3001", "1"), SOCKET, "1", SOCKET,
					positions(DOOR, "d3302", Constants.isValue(1, 1))), "修改联动成功");
		}
	}

	@Test
	public void resettingAnActionTwiceTakesItOffTheLinkage() {
		Activity list = tile("layout_main_curtain");
		ListView lv = list(list, "lv_linkageList");
		int row = waitRow(lv, b -> ((LinkageBean) b).getLinkageId().equals("l3301"));
		lv.performItemClick(rowView(lv, row), row, row);
		Activity named = forResult(list);
		StandIns.click(named, "tv_complete_menuText");
		Activity edit = StandIns.next(named);
		StandIns.waitFor(() -> text(edit, "ll_step2Show_linkage").equals("插座-打开"));
		StandIns.click(edit, "ll_step2_linkage");
		Activity execute = forResult(edit);
		ListView targets = list(execute, "lv_linkageExecute");
		int socket = waitRow(targets, b -> ((DeviceBean) b).getDeviceId().equals("d3001"));
		// Two long-press and confirm rounds on the socket row take its action off, leaving step 2
		// empty.
		for (int i = 0; i < 2; i++) {
			targets.getOnItemLongClickListener().onItemLongClick(targets, rowView(targets, socket), socket, socket);
			StandIns.confirm();
		}
		StandIns.click(execute, "tv_complete_menuText");
		back(edit, execute);
		// The edit screen is never saved, so no command changes l3301 on the gateway.
		assertEquals("", text(edit, "ll_step2Show_linkage"));
	}

	@Test
	public void deleteALinkage() {
		Activity list = tile("layout_main_curtain");
		ListView lv = list(list, "lv_linkageList");
		waitRow(lv, b -> ((LinkageBean) b).getLinkageId().equals("l3301"));
		// A linkage made here only to be deleted; its condition value is built with isValue(0, 0)
		// instead of l3301's isValue(1, 1).
		send(JsonUtils.getInstance(main).createLinkageJson("", "待删除联动", positions(SOCKET, "d3001", "0"), SOCKET, "1", SOCKET,
				positions(DOOR, "d3302", Constants.isValue(0, 0))));
		int row = waitRow(lv, b -> ((LinkageBean) b).getLinkageName().equals("待删除联动"));
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView(lv, row), row, row);
		StandIns.confirm();
		waitToast("删除联动成功");
		StandIns.waitFor(() -> lv.getCount() > 0 && row(lv, b -> ((LinkageBean) b).getLinkageName().equals("待删除联动")) < 0);
	}

	// ---- timers

	@Test
	public void deviceTimersStopAndStart() {
		Activity timers = openTimers();
		ListView lv = list(timers, "lv_set_time");
		int row = waitRow(lv, b -> ((TimingShowBean) b).getTimerId().equals("t3301"));
		assertEquals("07:30", text(rowView(lv, row), "tv_alarmTime_itemTimingSet"));
		assertEquals("开", text(rowView(lv, row), "tv_value_itemTimingSet"));
		View toggle = rowView(lv, row).findViewById(id("sc_state_timingList"));
		// t3301 is seeded running, so its switch starts selected; it is stopped and then started
		// again, each step confirmed by a toast and a redrawn row.
		assertTrue(toggle.isSelected());
		toggle.performClick();
		waitToast(R.string.stop_time_success);
		StandIns.waitFor(() -> !rowView(lv, row).findViewById(id("sc_state_timingList")).isSelected());
		rowView(lv, row).findViewById(id("sc_state_timingList")).performClick();
		waitToast(R.string.start_time_success);
		StandIns.waitFor(() -> rowView(lv, row).findViewById(id("sc_state_timingList")).isSelected());
	}

	@Test
	public void createATimerWithTimeWeekdaysAndAction() {
		Activity timers = openTimers();
		ListView lv = list(timers, "lv_set_time");
		waitRow(lv, b -> ((TimingShowBean) b).getTimerId().equals("t3301"));
		StandIns.click(timers, "imageView_navigation_has_menu_menu");
		Activity set = StandIns.next(timers);
		StandIns.click(set, "tv_complete_menuText");
		// Saving before an action is chosen is refused with the select-action toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_timing_set_action), ShadowToast.getTextOfLatestToast());
		// Drags the hour picker down 30 rows, then up 7; the hour of the new timer is checked as
		// 07 below.
		swipe(StandIns.view(set, "pv_hour_timingSet"), 30);
		swipe(StandIns.view(set, "pv_hour_timingSet"), -7);
		StandIns.click(set, "cb_saturday_timingSet");
		StandIns.click(set, "cb_sunday_timingSet");
		StandIns.click(set, "ll_executeAction_timingSet");
		Activity action = forResult(set);
		choose(action, "spinner_itemAction", "关闭");
		StandIns.click(action, "tv_complete_menuText");
		back(set, action);
		assertEquals("关闭", text(set, "tv_action_timingSet"));
		StandIns.click(set, "tv_complete_menuText");
		assertTrue(set.isFinishing());
		String id = null;
		try {
			waitToast(R.string.create_time_success);
			// The new timer is found by its loop, Saturday and Sunday being "6" and "7".
			int row = waitRow(lv, b -> ((TimingShowBean) b).getLoop().equals(Arrays.asList("6", "7")));
			TimingShowBean timer = (TimingShowBean) lv.getItemAtPosition(row);
			id = timer.getTimerId();
			// The alarm time has the form yyyy-MM-dd HH:mm:ss, so substring(11, 13) is the hour.
			assertEquals("07", timer.getAlarmTime().substring(11, 13));
			assertEquals("关", text(rowView(lv, row), "tv_value_itemTimingSet"));
		} finally {
			if (id != null) {
				restore(JsonUtils.getInstance(main).deleteTimeJson(id, "2026-01-01 08:00:00", "d3001"), R.string.delete_time_success);
			}
		}
	}

	@Test
	public void editATimer() {
		Activity timers = openTimers();
		ListView lv = list(timers, "lv_set_time");
		int row = waitRow(lv, b -> ((TimingShowBean) b).getTimerId().equals("t3301"));
		lv.performItemClick(rowView(lv, row), row, row);
		Activity modify = StandIns.next(timers);
		try {
			// Friday starts checked; clicking it drops day "5", so the loop becomes 1 to 4.
			assertTrue(((android.widget.CheckBox) StandIns.view(modify, "cb_friday_timingSet")).isChecked());
			StandIns.click(modify, "cb_friday_timingSet");
			StandIns.click(modify, "ll_executeAction_timingSet");
			Activity action = forResult(modify);
			choose(action, "spinner_itemAction", "关闭");
			StandIns.click(action, "tv_complete_menuText");
			back(modify, action);
			StandIns.click(modify, "tv_complete_menuText");
			waitToast(R.string.modify_time_success);
			// Requiring count > 0 skips the moment when the list is cleared for reloading.
			StandIns.waitFor(() -> lv.getCount() > 0 && text(rowView(lv, row), "tv_value_itemTimingSet").equals("关"));
			TimingShowBean timer = (TimingShowBean) lv.getItemAtPosition(row);
			assertEquals(Arrays.asList("1", "2", "3", "4"), timer.getLoop());
			// substring(11, 16) is HH:mm, which must stay 07:30.
			assertEquals("07:30", timer.getAlarmTime().substring(11, 16));
		} finally {
			// Puts t3301 back to on at 07:30 on days 1 to 5.
			restore(JsonUtils.getInstance(main).modifyTimeJson("t3301", SOCKET, "1", "2026-01-01 07:30:00",
					new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5")), "d3001", "2026-01-01 08:00:00"), R.string.modify_time_success);
		}
	}

	@Test
	public void deleteATimer() {
		Activity timers = openTimers();
		ListView lv = list(timers, "lv_set_time");
		waitRow(lv, b -> ((TimingShowBean) b).getTimerId().equals("t3301"));
		// Creates a timer at 22:15 on day 6 and finds it afterwards by its alarm time, since its
		// id is not known here.
		send(JsonUtils.getInstance(main).createTimeJson("0", SOCKET, "0", "2026-01-01 22:15:00",
				new ArrayList<>(Arrays.asList("6")), "d3001", "2026-01-01 08:00:00"));
		int row = waitRow(lv, b -> ((TimingShowBean) b).getAlarmTime().equals("2026-01-01 22:15:00"));
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView(lv, row), row, row);
		StandIns.confirm();
		waitToast(R.string.delete_time_success);
		StandIns.waitFor(() -> lv.getCount() > 0 && row(lv, b -> ((TimingShowBean) b).getAlarmTime().equals("2026-01-01 22:15:00")) < 0);
	}

	// ---- the rule the lists read the answers by: odd codes succeed, even ones fail

	@Test
	public void failedCommandsShowTheFailureToasts() {
		// Each command names an id the gateway does not hold; the matching screen is opened first
		// so a list is showing to turn the answer into its failure toast.
		tile("layout_main_robot");
		send(JsonUtils.getInstance(main).executeRobotJson("r9999", "4"));
		waitToast(R.string.execute_robot_failure);
		send(JsonUtils.getInstance(main).modifyRobotJson("r9999", "无此场景", positions(SOCKET, "d3001", "1"), SOCKET, "1", SOCKET));
		waitToast(R.string.modify_robot_failure);
		tile("layout_main_curtain");
		send(JsonUtils.getInstance(main).deleteLinkageJson("l9999"));
		waitToast("删除联动失败");
		send(JsonUtils.getInstance(main).startLinkageJson("l9999"));
		waitToast("执行联动失败");
		openTimers();
		send(JsonUtils.getInstance(main).controlTimeJson("t9999", "5"));
		waitToast(R.string.stop_time_failure);
		send(JsonUtils.getInstance(main).createTimeJson("0", "c-9999-1", "1", "2026-01-01 07:00:00",
				new ArrayList<>(Arrays.asList("1")), "d3001", "2026-01-01 08:00:00"));
		waitToast(R.string.create_time_failure);
	}

	// ---- helpers

	/** Clicks a dashboard tile and returns the screen it opens. */
	private Activity tile(String id) {
		StandIns.click(main, id);
		return StandIns.next(main);
	}

	/** The scene panel from the security list (SecurityActivity ▸ type 17). */
	private Activity openPanel() {
		// Clicking the panel's row in the security list opens the panel screen.
		Activity security = tile("layout_main_security");
		ListView lv = list(security, "lv_security");
		int row = waitRow(lv, b -> ((DeviceBean) b).getDeviceId().equals("d3301"));
		lv.performItemClick(rowView(lv, row), row, row);
		return StandIns.next(security);
	}

	/** The socket's timers (SocketActivity ▸ timing). */
	private Activity openTimers() {
		// Builds the DeviceBean that the socket screen reads from its intent extra; only these
		// fields are set.
		DeviceBean socket = new DeviceBean();
		socket.setDeviceId("d3001");
		socket.setName("插座");
		socket.setLocation("客厅");
		socket.setDeviceType(1);
		Activity screen = StandIns.open(new Intent(main, SocketActivity.class).putExtra(Constants.EXTRA_DEVICE_BEAN, socket));
		StandIns.click(screen, "sc_time");
		return StandIns.next(screen);
	}

	private static int id(String name) {
		// Looks up a view id by resource name at run time; getIdentifier returns 0 when there is
		// no such id.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}

	private static ListView list(Activity a, String id) {
		return (ListView) StandIns.view(a, id);
	}

	/** The text of a view, or the texts of a layout's text views joined by "," */
	private static String text(Activity a, String id) {
		return text(StandIns.view(a, id));
	}

	private static String text(View row, String id) {
		return text(row.findViewById(id(id)));
	}

	/**
	 * A TextView gives its text, a ViewGroup joins the non-empty texts of its descendants depth
	 * first with commas, and any other view gives "". Example: children "a", "", "b" give "a,b".
	 */
	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			sb.append(sb.length() > 0 && !t.isEmpty() ? "," : "").append(t);
		}
		return sb.toString();
	}

	/** The list position of the first item that passes, or -1. */
	private static int row(ListView lv, Predicate<Object> test) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) { // the adapter's count: a list may be cleared before it is told
			Object item = lv.getAdapter().getItem(i);
			// Null items are skipped and never reach the predicate, so the predicates can cast
			// freely.
			if (item != null && test.test(item)) {
				return i;
			}
		}
		return -1;
	}

	private static int waitRow(ListView lv, Predicate<Object> test) {
		StandIns.waitFor(() -> row(lv, test) >= 0);
		// Searches again after the wait, so the position returned belongs to the list as it is
		// now.
		return row(lv, test);
	}

	/** The laid-out row view at a list position, scrolled into view. */
	private static View rowView(ListView lv, int position) {
		// setSelection scrolls the position into view, and idling runs the layout; the child index
		// is the position less the first visible one, e.g. position 5 with first visible 3 gives
		// child 2.
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Opens the screen the activity started for a result. */
	private Activity forResult(Activity parent) {
		// Takes the next intent the parent started, so it must be called before the parent starts
		// anything else, or the wrong screen opens.
		Intent intent = shadowOf(parent).getNextStartedActivity();
		Activity child = StandIns.open(intent);
		requests.put(child, intent);
		return child;
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private void back(Activity parent, Activity child) {
		StandIns.waitFor(child::isFinishing);
		// Delivers the original request intent with the child's result code and data to the
		// parent, then idles so the parent's handling runs before the next step.
		shadowOf(parent).receiveResult(requests.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a drop-down (NiceSpinner) and picks the item with that text. */
	private static void choose(Activity a, String id, String item) {
		StandIns.click(a, id);
		// The drop-down shows as a ListPopupWindow, and the latest one Robolectric recorded is the
		// one just opened.
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(items.getItemAtPosition(i))) {
				items.performItemClick(items.getChildAt(i), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				// The spinner must now show the picked text.
				assertEquals(item, text(a, id));
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Drags a row by its handle onto another row's place. */
	private static void drag(ListView lv, int from, int to) {
		View handle = rowView(lv, from).findViewById(id("iv_drag_itemAddRobot"));
		int[] at = new int[2], list = new int[2];
		handle.getLocationInWindow(at);
		lv.getLocationInWindow(list);
		// Touch points are relative to the list: the handle's centre in window coordinates, less
		// the list's origin.
		float x = at[0] - list[0] + handle.getWidth() / 2f, y = at[1] - list[1] + handle.getHeight() / 2f;
		View target = lv.getChildAt(to - lv.getFirstVisiblePosition());
		// The drop point is the vertical centre of the destination row; getTop is already relative
		// to the list.
		float toY = target.getTop() + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down at the handle, one move to the target's centre, then an up there; step[1] picks
		// the start or the target y, and all events share one timestamp.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1 }, { MotionEvent.ACTION_UP, 1 } }) {
			MotionEvent e = MotionEvent.obtain(t, t, step[0], x, step[1] == 0 ? y : toY, 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a picker down by that many of its five shown rows (up when negative), one row a move. */
	private static void swipe(View picker, int rows) {
		long t = SystemClock.uptimeMillis();
		// A row is one fifth of the picker's height, and each move shifts the touch by one row
		// from the centre. Example: height 250 and rows -7 give seven moves of -50 px.
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f, row = picker.getHeight() / 5f;
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		picker.dispatchTouchEvent(down);
		for (int i = 1; i <= Math.abs(rows); i++) {
			y += Math.signum(rows) * row;
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}


	private static void waitToast(int res) {
		waitToast(RuntimeEnvironment.getApplication().getString(res));
	}

	private static void waitToast(String text) {
		// Matches any toast shown since the last reset, then resets, so the same text later must
		// be shown again to match.
		StandIns.waitFor(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	/** Sends a command that puts back what a test changed, and waits for the open list's toast of the gateway's answer. */
	private static void restore(JSONObject command, int answer) {
		restore(command, RuntimeEnvironment.getApplication().getString(answer));
	}

	private static void restore(JSONObject command, String answer) {
		// Resets first, so a toast with the same text shown earlier in the test cannot satisfy the
		// wait.
		ShadowToast.reset();
		send(command);
		waitToast(answer);
	}

	/** Sends a command to the gateway the way the screens do. */
	private static void send(JSONObject command) {
		// Nothing is returned here; tests see the answer through the open screen's toasts and
		// lists.
		SipUtil.getSipUtilInstance().sendTextMessage(command);
	}

	private static ArrayList<PositionBean> positions(String ctrlid, String deviceid, String value) {
		PositionBean p = new PositionBean();
		p.setCtrlId(ctrlid);
		p.setDeviceId(deviceid);
		p.setValue(value);
		// The JsonUtils builders take a mutable ArrayList of PositionBean, so the single position
		// is wrapped in one.
		return new ArrayList<>(Arrays.asList(p));
	}

	/** The value of a device's ctrl row as the cloud gives it (device detail). */
	private static String ctrlValue(String deviceid, String ctrlid) {
		try {
			// Posts the current session, gateway and device to device/detail on the local server;
			// the port is read as in AccountTest, default 80.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("standin.cloud.port", 80) + "/device/detail").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(new JSONObject().put("userid", Constants.USERID).put("accesstoken", Constants.ACCESSTOKEN)
						.put("gatewayid", Constants.GATEWAY_ID).put("deviceid", deviceid).toString().getBytes(StandardCharsets.UTF_8));
			}
			// Scans info for the row with a matching ctrlid and returns its value; optString gives
			// "" when the value is absent.
			org.json.JSONArray info = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("info");
			for (int i = 0; i < info.length(); i++) {
				if (info.getJSONObject(i).optString("ctrlid").equals(ctrlid)) {
					return info.getJSONObject(i).optString("value");
				}
			}
			throw new AssertionError("no ctrl row " + ctrlid);
		} catch (Exception e) {
			// The not-found AssertionError above is an Error, not an Exception, so it passes this
			// catch unwrapped; network and JSON errors are wrapped here.
			throw new AssertionError(e);
		}
	}
}
