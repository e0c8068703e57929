/*
 * Lazily created singleton that turns a JSONObject into its string form and passes it to
 * MyPjsipService.pjsipSendMsg; it holds no other state.
 */
package com.calvemex.kuoer.smarthome.util;

import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;

import org.json.JSONObject;

public class SipUtil {
	
	private static SipUtil instance;
	
	private SipUtil() {
	}
	
	public static SipUtil getSipUtilInstance() {
		if (instance == null) {
			instance = new SipUtil();
		}
		return instance;
	}
	
	public void sendTextMessage(JSONObject json) {
		MyPjsipService.pjsipSendMsg(json.toString());
	}

}
