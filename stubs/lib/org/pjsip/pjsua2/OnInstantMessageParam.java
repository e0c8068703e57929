/*
 * Stand-in for the SIP library (pjsua2) under the app's MyPjsipService, compiled with the app:
 * what an incoming instant message carries.
 */
package org.pjsip.pjsua2;

public class OnInstantMessageParam {

	private final String msgBody;

	OnInstantMessageParam(String msgBody) {
		this.msgBody = msgBody;
	}

	public String getMsgBody() {
		return msgBody;
	}
}
