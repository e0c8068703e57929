/*
 * Part of the gateway stand-in (test side, not the app's code): a new gateway waiting on its hotspot
 * "KuoEr-<serial>" for the first-time binding (shared docs/gateway-protocol.md §1). It listens on UDP
 * 127.0.0.1 port 8602 (-Dstandin.bind.port); under test the app sends there (-Dsmarthome.bind.address /
 * -Dsmarthome.bind.port) instead of broadcasting to 255.255.255.255:8601. On {wifi_ssid, wifi_pwd, user_id}
 * it binds itself to the user whose sipuid is user_id (sole owner, role 1, online, SIP account = serial,
 * name 新网关) and answers the sender {gateway_sn: serial, result: 1}; result 0 and no binding for an empty
 * Wi-Fi name or an unknown user. The app takes the gateway id from the hotspot SSID it sees, so tests put
 * hotspot() into the phone's scan results. Started once per JVM by GatewayRoutes.register().
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BindStandIn {

	/** The waiting gateway's serial (-Dstandin.bind.serial, default g2002): its id, SIP account and hotspot name. */
	public static volatile String serial = System.getProperty("standin.bind.serial", "g2002");
	/** When true the gateway hears nothing: no answer, no binding (the failure path). */
	public static volatile boolean silent;

	static DatagramSocket socket;
	static volatile InetSocketAddress lastSender;

	/** The SSID of the gateway's hotspot, "KuoEr-<serial>". */
	public static String hotspot() {
		return "KuoEr-" + serial;
	}

	static void start() {
		synchronized (System.getProperties()) { // once per JVM, whatever the class loader
			if (System.getProperty("standin.bind.started") != null) {
				return;
			}
			System.setProperty("standin.bind.started", "true");
			try {
				socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.bind.port", 8602)));
			} catch (BindException e) {
				return; // someone already serves this port
			} catch (Exception e) {
				throw new IllegalStateException("bind stand-in did not start", e);
			}
			GatewayStandIn.daemon(BindStandIn::serve, "standin-bind").start();
		}
	}

	private static void serve() {
		byte[] buffer = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				socket.receive(p);
				lastSender = (InetSocketAddress) p.getSocketAddress();
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
				if (!silent && CloudServer.home != null && text.startsWith("{")) {
					byte[] out = bind(new JSONObject(text)).toString().getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(out, out.length, lastSender));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Binds the gateway to the user named by user_id; the answer for the app. */
	static JSONObject bind(JSONObject req) throws Exception {
		Home home = CloudServer.home;
		String id = serial;
		int result = 0;
		synchronized (home) {
			JSONObject user = home.first("users", "sipuid", req.optString("user_id"));
			if (user != null && !req.optString("wifi_ssid").trim().isEmpty()) {
				JSONObject g = home.gateway(id);
				if (g == null) {
					g = new JSONObject().put("gatewayid", id).put("sipaccount", id).put("gatewayname", "新网关");
					home.array("gateways").put(g);
				}
				g.put("online", 1).put("wifi_ssid", req.optString("wifi_ssid")).put("activationtime", Home.now())
						.put("users", new JSONArray().put(new JSONObject().put("uid", user.optString("uid")).put("role", 1)
								.put("binddate", Home.now())));
				result = 1;
			}
		}
		return new JSONObject().put("gateway_sn", id).put("result", result);
	}

	/**
	 * After a silent run: sends a non-JSON datagram to the app's bind socket (the last sender, else
	 * 127.0.0.1:8601), so an app whose countdown has ended, or whose screen is gone, closes it instead
	 * of blocking on port 8601 for its 300 s receive timeout.
	 */
	public static void release() {
		InetSocketAddress to = lastSender != null ? lastSender : new InetSocketAddress("127.0.0.1", 8601);
		try (DatagramSocket s = new DatagramSocket()) {
			byte[] out = "standin: release".getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(out, out.length, to));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
