/*
 * Stand-in for the SIP library (pjsua2) under the app's MyPjsipService, compiled with the app.
 * Only the members the app calls. Endpoint: one UDP transport on this machine and the thread that
 * reads it, handing MESSAGE requests to the account they are for and answering them 200 OK, and
 * the registrar's answers to REGISTER to the account that registered.
 */
package org.pjsip.pjsua2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Endpoint {

	static final int SIP_PORT = 5060;

	DatagramSocket socket;
	final List<Account> accounts = new CopyOnWriteArrayList<>();
	private int cseq;

	/**
	 * In this stub the body is empty; in pjsua2 this call creates the library instance and must
	 * come before any other Endpoint call.
	 */
	public void libCreate() {
	}

	public void transportCreate() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		Thread reader = new Thread(this::read, "pjsua2-transport");
		reader.setDaemon(true);
		reader.start();
	}

	public void libDestroy() {
		for (Account account : accounts) {
			account.delete();
		}
		if (socket != null) {
			socket.close();
		}
	}

	String contact() {
		return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
	}

	synchronized void send(String host, String startLine, String headers, String body) throws IOException {
		byte[] content = body.getBytes(StandardCharsets.UTF_8);
		String text = startLine + "\r\n" + headers + "CSeq: " + (++cseq) + " " + startLine.split(" ")[0]
				+ "\r\nContent-Length: " + content.length + "\r\n\r\n" + body;
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(InetAddress.getByName(host), SIP_PORT)));
	}

	private void read() {
		byte[] buf = new byte[65535];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				int split = text.indexOf("\r\n\r\n");
				String head = split < 0 ? text : text.substring(0, split);
				String body = split < 0 ? "" : text.substring(split + 4);
				if (head.startsWith("SIP/2.0 ") && header(head, "CSeq").endsWith("REGISTER")) {
					String from = user(header(head, "From"));
					for (Account account : accounts) {
						if (account.user.equals(from)) {
							account.onRegState(new OnRegStateParam(Integer.parseInt(head.split(" ")[1])));
						}
					}
				} else if (head.startsWith("MESSAGE ")) {
					answer(packet.getSocketAddress(), head);
					String to = user(head.split(" ")[1]);
					for (Account account : accounts) {
						if (account.user.equals(to)) {
							account.onInstantMessage(new OnInstantMessageParam(body));
						}
					}
				}
			} catch (IOException e) {
				// socket closed
			}
		}
	}

	private void answer(SocketAddress to, String head) throws IOException {
		byte[] data = ("SIP/2.0 200 OK\r\nCSeq: " + header(head, "CSeq") + "\r\nContent-Length: 0\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, to));
	}

	static String header(String head, String name) {
		for (String line : head.split("\r\n")) {
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
				return line.substring(name.length() + 1).trim();
			}
		}
		return "";
	}

	/** "sip:user@host:port" or "<sip:user@host>" → "user" */
	static String user(String uri) {
		String u = uri.replace("<", "").replace(">", "").replace("sip:", "");
		return u.contains("@") ? u.substring(0, u.indexOf('@')) : u;
	}
}
