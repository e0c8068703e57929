/*
 * Uses Robolectric to check that MyPjsipService.toBroadcast turns a gateway JSON message into an
 * Intent. The message's numeric type picks the Intent's action. A MsgBean extra carries the value,
 * type, id and time. Each test passes literal JSON strings and reads the bean back through the
 * bean helper.
 */
package com.calvemex.kuoer.smarthome.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The receive side: each gateway message becomes the broadcast and bean its screens wait for. */
@RunWith(RobolectricTestRunner.class)
public class GatewayMessageTest {

	/**
	 * Reads the MsgBean that toBroadcast stored under Constants.EXTRA_MSG; the cast throws
	 * ClassCastException if that extra holds another type.
	 */
	private static MsgBean bean(Intent intent) {
		return (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
	}

	@Test
	public void controlAckAndReportKeepCtrlValueAndTimeOfDay() throws Exception {
		Intent ack = MyPjsipService.toBroadcast("{\"type\":1,\"msg\":{\"ctrlid\":\"c1\",\"value\":\"255\"}}");
		assertEquals("smarthome.intent.action.BASIC_SET_ACK", ack.getAction());
		assertEquals("255", bean(ack).getValue());
		Intent report = MyPjsipService.toBroadcast(
				"{\"type\":5,\"msg\":{\"ctrlid\":\"c1\",\"value\":\"1\",\"inittime\":\"2026-12-17 08:30:00\"}}");
		assertEquals("smarthome.intent.action.AUTO_REPORT", report.getAction());
		assertEquals(5, bean(report).getType());
		assertEquals("c1", bean(report).getCtrlId());
		// Only the time of day is expected back, so the date part of inittime must be dropped by
		// the conversion.
		assertEquals("08:30:00", bean(report).getInitTime());
	}

	@Test
	public void timerLinkageAndDeviceIdsTravelAsCtrlId() throws Exception {
		// A timer message names its id timingid, yet the bean exposes it through getCtrlId; the
		// linkage and device messages below rely on the same mapping.
		assertEquals("t9", bean(MyPjsipService.toBroadcast("{\"type\":4,\"msg\":{\"timingid\":\"t9\",\"value\":\"7\"}}")).getCtrlId());
		Intent linkage = MyPjsipService.toBroadcast("{\"type\":3,\"msg\":{\"linkageid\":\"k2\",\"value\":\"9\"}}");
		assertEquals("smarthome.intent.action.LINKAGE", linkage.getAction());
		assertEquals("k2", bean(linkage).getCtrlId());
		Intent deleted = MyPjsipService.toBroadcast("{\"type\":11,\"msg\":{\"deviceid\":\"d7\",\"value\":\"1\"}}");
		assertEquals("smarthome.intent.action.DELETE_DEVICE", deleted.getAction());
		assertEquals("d7", bean(deleted).getCtrlId());
	}

	@Test
	public void everyTypeHasItsBroadcastAndUnknownTypesNone() throws Exception {
		// Indexed by type. Types 0, 6 and 12 to 15 have no action, so toBroadcast must return null
		// for them. Type 16 maps to CHANGE_WIFI, and no type above 16 is tried.
		String[] actions = { null, "BASIC_SET_ACK", "ROBOT", "LINKAGE", "TIMING", "AUTO_REPORT", null, "INCLUSION",
				"EXCLUSION", "DEVICE_STATE", "DELETE_GATEWAY", "DELETE_DEVICE", null, null, null, null, "CHANGE_WIFI" };
		for (int type = 0; type < actions.length; type++) {
			// Each message carries only value "0" and no id field, so every mapped type must build
			// its bean without one.
			Intent intent = MyPjsipService.toBroadcast("{\"type\":" + type + ",\"msg\":{\"value\":\"0\"}}");
			if (actions[type] == null) {
				assertNull(intent);
			} else {
				assertEquals("smarthome.intent.action." + actions[type], intent.getAction());
				assertEquals("0", bean(intent).getValue());
			}
		}
	}
}
