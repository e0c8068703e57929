/*
 * Stand-in for the push service's server (test side, not the app's code): UDP on 127.0.0.1 (port
 * 5224, or -Dstandin.push.port). The app's push-SDK stand-in sends "REGISTER <clientid>" and gets "OK";
 * push(userid, payload) finds the user's client id in the home (the cloud's U3 report keeps it under
 * pushclients.users) and sends "PUSH\n<payload json>" to the address that client registered from.
 * -Dstandin.push.log=true prints the traffic.
 */
package standin;

import org.json.JSONObject;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushStandIn {

	static DatagramSocket socket;
	static final Map<String, InetSocketAddress> clients = new ConcurrentHashMap<>(); // client id -> address

	static int port() {
		return Integer.getInteger("standin.push.port", 5224);
	}

	/** Starts the push server once per JVM (and the cloud); like CloudServer.start. */
	public static synchronized void start() {
		synchronized (System.getProperties()) { // one lock shared by every class loader
			if (System.getProperty("standin.push.started") != null) {
				return;
			}
			System.setProperty("standin.push.started", "true"); // first: CloudServer.start() calls back here
			CloudServer.start();
			try {
				socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port()));
			} catch (BindException e) {
				return; // someone already serves this port
			} catch (Exception e) {
				throw new IllegalStateException("push stand-in did not start", e);
			}
			GatewayStandIn.daemon(PushStandIn::serve, "standin-push").start();
		}
	}

	/**
	 * Sends the payload ({pushtype, title, content}, shared docs/gateway-protocol.md §5.1) to the user's
	 * push client; false if the user reported no client id or that client has not registered.
	 */
	public static boolean push(String userid, JSONObject payload) {
		start();
		if (socket == null) {
			return GatewayStandIn.remote(port(), "STANDIN push\n" + userid + "\n" + payload).equals("OK");
		}
		String clientid;
		synchronized (CloudServer.home) {
			JSONObject users = CloudServer.home.state.optJSONObject("pushclients") == null ? null
					: CloudServer.home.state.optJSONObject("pushclients").optJSONObject("users");
			clientid = users == null ? "" : users.optString(userid);
		}
		InetSocketAddress to = clients.get(clientid);
		if (to == null) {
			log("dropped for " + userid + " (client id '" + clientid + "' not registered): " + payload);
			return false;
		}
		send("PUSH\n" + payload, to);
		return true;
	}

	private static void serve() {
		byte[] buffer = new byte[65535];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
				InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
				log("<- " + from + " " + text);
				if (text.startsWith("REGISTER ")) {
					clients.put(text.substring(9).trim(), from);
					send("OK", from);
				} else if (text.startsWith("STANDIN push\n")) { // push(..) from another class loader
					String[] parts = text.split("\n", 3);
					send(push(parts[1], new JSONObject(parts[2])) ? "OK" : "DROPPED", from);
				} else {
					send("ERR unknown request", from);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void send(String text, InetSocketAddress to) {
		try {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(bytes, bytes.length, to));
			log("-> " + to + " " + text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void log(String text) {
		if (Boolean.getBoolean("standin.push.log")) {
			System.out.println("[push] " + text);
		}
	}
}
