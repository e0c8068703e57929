/*
 * Stand-in for the SIP library (pjsua2) under the app's MyPjsipService, compiled with the app.
 * Buddy: a peer "sip:user@domain" that the account sends instant messages (SIP MESSAGE) to,
 * through the registrar of the domain.
 */
package org.pjsip.pjsua2;

import java.io.IOException;

public class Buddy {

	private Account account;
	private String user;

	public void create(Account account, String user) {
		this.account = account;
		this.user = user;
	}

	public void sendInstantMessage(String content) throws IOException {
		account.endpoint.send(account.domain, "MESSAGE sip:" + user + "@" + account.domain + " SIP/2.0",
				"From: <sip:" + account.user + "@" + account.domain + ">\r\nTo: <sip:" + user + "@" + account.domain
						+ ">\r\nContent-Type: application/json\r\n", content);
	}

	public void delete() {
		account = null;
	}
}
