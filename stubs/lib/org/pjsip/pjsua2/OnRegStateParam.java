/*
 * Stand-in for the SIP library (pjsua2) under the app's MyPjsipService, compiled with the app:
 * the registrar's answer to an account's REGISTER (its SIP status code).
 */
package org.pjsip.pjsua2;

public class OnRegStateParam {

	private final int code;

	OnRegStateParam(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
