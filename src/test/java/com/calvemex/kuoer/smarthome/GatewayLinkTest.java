/*
 * Robolectric tests for the gateway link: commands sent from device screens go out to the gateway
 * and come back as state on the screens, and a report pushed with GatewayStandIn.report shows up
 * on the screen and as a notification. setUp logs in, chooses the gateway and waits until the
 * local ctrl table holds d3001's SWITCH row, so every test starts with the ctrl rows loaded.
 * openDevice builds the DeviceBean by hand and opens a device screen straight away, without going
 * through the lists.
 */
package com.calvemex.kuoer.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.activity.GasActivity;
import com.calvemex.kuoer.smarthome.activity.SocketActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.DeviceBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;

/** Commands reach the gateway stand-in and its answers reach the screens. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLinkTest {

	/**
	 * Action id of d3001's row in the local ctrl table; setUp waits for it.
	 */
	private static final String SWITCH = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
	private CtrlSQLiteHelp ctrl;

	@Before
	public void setUp() {
		StandIns.start();
		StandIns.loginAndChooseGateway();
		// Helper over the ctrl table; lookups go through DBManager.selectData with column/value
		// pairs.
		ctrl = new CtrlSQLiteHelp(RuntimeEnvironment.getApplication());
		StandIns.waitFor(() -> DBManager.getDBManager().selectData(ctrl, "device_id", "d3001", "action_id", SWITCH) != null);
	}

	private static Activity openDevice(Class<? extends Activity> screen, String id, String name, int type) {
		DeviceBean device = new DeviceBean();
		device.setDeviceId(id);
		device.setName(name);
		device.setLocation("客厅");
		device.setDeviceType(type);
		// The bean travels as EXTRA_DEVICE_BEAN, which is how the device screens receive their
		// device.
		return StandIns.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Constants.EXTRA_DEVICE_BEAN, device));
	}

	@Test
	public void choosingAGatewayLoadsItsCtrlTable() {
		// d3002's row for another action shows that choosing the gateway loaded rows for more than
		// one device.
		assertEquals("d3002", DBManager.getDBManager().selectData(ctrl, "device_id", "d3002", "action_id",
				"b2eab897-0cda-11e6-920c-005056b543f6").getDevice_id());
	}

	@Test
	public void socketSwitchesOnAndOffThroughTheGateway() {
		Activity socket = openDevice(SocketActivity.class, "d3001", "插座", 1);
		android.view.View toggle = StandIns.view(socket, "cb_socket_switch");
		// The power reading arriving shows the screen has the gateway's current state, so the
		// toggle's selection can be trusted.
		StandIns.waitFor(() -> ((TextView) StandIns.view(socket, "sc_power")).getText().length() > 0);
		boolean before = toggle.isSelected();
		toggle.performClick();
		// The toggle changes only when the gateway answers, not on the tap itself.
		StandIns.waitFor(() -> toggle.isSelected() != before);
		// the cloud's device detail shows the new state too
		Activity again = openDevice(SocketActivity.class, "d3001", "插座", 1);
		// A second screen reads the state afresh, so the change must have reached the cloud's
		// device detail.
		StandIns.waitFor(() -> StandIns.view(again, "cb_socket_switch").isSelected() != before);
		// The toggle is unclickable while a command is pending; tapping too soon would be ignored.
		StandIns.waitFor(toggle::isClickable);
		toggle.performClick();
		StandIns.waitFor(() -> toggle.isSelected() == before);
	}

	@Test
	public void gasAlarmShowsOnScreenAndAsNotification() {
		Activity gas = openDevice(GasActivity.class, "d3002", "燃气传感器", 11);
		TextView alarm = (TextView) StandIns.view(gas, "tv_alarm_gas");
		// Waits for the screen to show the safe state before the alarm is reported.
		StandIns.waitFor(() -> alarm.getText().toString().equals("安全"));
		// Raising ctrl c-3002-1 to "1" must show the alarm, its time and a notification; it is set
		// back to "0" at the end.
		GatewayStandIn.report("c-3002-1", "1");
		StandIns.waitFor(() -> alarm.getText().toString().equals("报警"));
		assertFalse(((TextView) StandIns.view(gas, "tv_alarm_updateTime_gas")).getText().toString().isEmpty());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		StandIns.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// Only checks that the first notification has non-empty text under the "android.text"
		// extra.
		assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString().length() > 0);
		GatewayStandIn.report("c-3002-1", "0");
	}
}
