/*
 * Stand-in for the SIP library (pjsua2) under the app's MyPjsipService, compiled with the app.
 * Account: registers "sip:user@domain" with the registrar of its domain (REGISTER with its contact
 * and password), hears the registrar's answer through onRegState and receives the instant messages sent to it through onInstantMessage.
 */
package org.pjsip.pjsua2;

import java.io.IOException;

public class Account {

	Endpoint endpoint;
	String user;
	String domain;

	public void create(Endpoint endpoint, String user, String domain, String password) throws IOException {
		this.endpoint = endpoint;
		this.user = user;
		this.domain = domain;
		endpoint.accounts.add(this);
		endpoint.send(domain, "REGISTER sip:" + domain + " SIP/2.0",
				"From: <sip:" + user + "@" + domain + ">\r\nContact: <sip:" + user + "@" + endpoint.contact()
						+ ">\r\nAuthorization: " + password + "\r\n", "");
	}

	/** Called on the transport's thread with the registrar's answer to the REGISTER. */
	public void onRegState(OnRegStateParam prm) {
	}

	/** Called on the transport's thread for each MESSAGE sent to this account. */
	public void onInstantMessage(OnInstantMessageParam prm) {
	}

	public void delete() {
		endpoint.accounts.remove(this);
	}
}
