/*
 * Stand-in for the home gateway, a device (test side, not the app's code): a SIP registrar plus the
 * gateway itself, over UDP on 127.0.0.1 (port 5060, or -Dstandin.sip.port). The app registers
 * (REGISTER) and sends its JSON commands as SIP MESSAGEs to the gateway's account; the gateway acts on
 * the home that CloudServer serves (Home) and answers with MESSAGEs to the registered contact of every
 * user bound to it (shared docs/gateway-protocol.md §2, §3.4). Tests raise spontaneous events with
 * report(..) and setOnline(..); -Dstandin.sip.log=true prints the traffic.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayStandIn {

	static final String ON_OFF = "c30da48a-a7b2-11e5-b360-b8975ab8b52a", LEVEL = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a",
			ONLINE = "97e72359-a7b2-11e5-b360-b8975ab8b52a", ENERGY = "a1748f8e-a7b3-11e5-b360-b8975ab8b52a",
			IR_CODE = "69fd1f7d-4e20-11e6-a31f-005056b543f6", DOOR = "c0d677e8-a7b3-11e5-b360-b8975ab8b52a",
			SMOKE = "c7bc1ed2-a7b3-11e5-b360-b8975ab8b52a", GAS = "b2eab897-0cda-11e6-920c-005056b543f6",
			FLOOD = "c0563f30-0cda-11e6-920c-005056b543f6";

	/** Alarm actions: a value "1" raises a pushtype-1 push with this text. */
	static final Map<String, String> ALARMS = Map.of(GAS, "检测到燃气泄漏", SMOKE, "检测到烟雾", FLOOD, "检测到漏水",
			DOOR, "门被打开");

	/**
	 * What inclusion adds, by device type (-Dstandin.inclusion.type, default 14): the name, then
	 * (action id, first value) pairs. A new device type is one more row.
	 */
	static final Map<Integer, String[]> KINDS = Map.of(
			1, new String[] { "插座", ON_OFF, "0", ENERGY, "0", ONLINE, "0" },
			11, new String[] { "燃气传感器", GAS, "0", ONLINE, "0" },
			14, new String[] { "一路开关", ON_OFF, "0", ONLINE, "0" });

	/** A registered user: where its MESSAGEs go, and the domain it registered with. */
	record Contact(InetSocketAddress address, String domain) {
	}

	static DatagramSocket socket;
	static Home home;
	static ScheduledExecutorService timer;
	static ScheduledFuture<?> pendingJoin;
	static final Map<String, Contact> contacts = new ConcurrentHashMap<>(); // by sip uid
	static final AtomicInteger cseq = new AtomicInteger();
	static final Pattern SIP_URI = Pattern.compile("sip:([^@>;\\s]+)@([^>;:\\s]+)(?::(\\d+))?");

	static int port() {
		return Integer.getInteger("standin.sip.port", 5060);
	}

	/**
	 * Starts the gateway once per JVM (and the cloud, whose home it shares). Later calls, from this or
	 * any other class loader, do nothing; a port already in use counts as "already started".
	 */
	public static synchronized void start() {
		synchronized (System.getProperties()) { // one lock shared by every class loader
			if (System.getProperty("standin.sip.started") != null) {
				return;
			}
			System.setProperty("standin.sip.started", "true"); // first: CloudServer.start() calls back here
			CloudServer.start();
			try {
				socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port()));
			} catch (BindException e) {
				return; // someone already serves this port
			} catch (Exception e) {
				throw new IllegalStateException("gateway stand-in did not start", e);
			}
			home = CloudServer.home;
			timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-gateway-timer"));
			daemon(GatewayStandIn::serve, "standin-gateway").start();
		}
	}

	static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	// ---- spontaneous events, for tests

	/**
	 * The device reports a new value for a ctrl row: the home changes, the gateway's users get a type 5
	 * (and a type 9 for the online-state row), an alarm value "1" also raises a push, linkages run.
	 */
	public static void report(String ctrlid, String value) {
		start();
		if (socket == null) {
			remote(port(), "STANDIN report\n" + ctrlid + "\n" + value);
			return;
		}
		locally(() -> {
			for (JSONObject g : Home.items(home.state.optJSONArray("gateways"))) {
				JSONObject[] dc = home.ctrl(g, ctrlid);
				if (dc != null) {
					set(g, dc, value, 0);
					return;
				}
			}
			throw new IllegalArgumentException("no ctrl row " + ctrlid);
		});
	}

	/** The gateway goes on or off line: its online flag changes and its users get a pushtype-6 push. */
	public static void setOnline(String gatewayid, boolean online) {
		start();
		if (socket == null) {
			remote(port(), "STANDIN online\n" + gatewayid + "\n" + online);
			return;
		}
		locally(() -> {
			JSONObject g = home.gateway(gatewayid);
			if (g == null) {
				throw new IllegalArgumentException("no gateway " + gatewayid);
			}
			g.put("online", online ? 1 : 0);
			home.array("messages").put(new JSONObject().put("msgid", home.newId("m")).put("gatewayid", gatewayid) // the message centre (LogRoutes)
					.put("type", "gatewayOnline").put("trans", online ? " 已上线" : " 已离线").put("time", Home.now()));
			for (String uid : boundUids(g)) {
				PushStandIn.push(uid, payload(6, "网关状态", new JSONObject().put("content",
						g.optString("gatewayname") + (online ? " 已上线" : " 已离线"))));
			}
		});
	}

	/** Runs the action now, holding the home; checked exceptions come out unchecked. */
	static void locally(Action action) {
		synchronized (home) {
			try {
				action.run();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Sends a control line to the stand-in that owns the port (another class loader) and waits for "OK". */
	static String remote(int port, String text) {
		try (DatagramSocket s = new DatagramSocket()) {
			byte[] out = text.getBytes(StandardCharsets.UTF_8);
			s.setSoTimeout(5000);
			s.send(new DatagramPacket(out, out.length, new InetSocketAddress("127.0.0.1", port)));
			DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
			s.receive(in);
			String answer = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
			if (answer.startsWith("ERR")) {
				throw new IllegalArgumentException(answer);
			}
			return answer;
		} catch (java.io.IOException e) {
			throw new IllegalStateException("no stand-in answers on port " + port, e);
		}
	}

	// ---- SIP

	private static void serve() {
		byte[] buffer = new byte[65535];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(p);
				handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8),
						(InetSocketAddress) p.getSocketAddress());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** A SIP message: start line, headers by lower-case name, body (Content-Length bytes). */
	static final class Sip {
		final String start;
		final Map<String, String> headers = new HashMap<>();
		final String body;

		Sip(String text) {
			int split = text.indexOf("\r\n\r\n");
			String[] lines = (split < 0 ? text : text.substring(0, split)).split("\r\n");
			start = lines[0].trim();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon > 0) {
					headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
				}
			}
			byte[] rest = (split < 0 ? "" : text.substring(split + 4)).getBytes(StandardCharsets.UTF_8);
			int length = Math.min(rest.length, headers.containsKey("content-length")
					? Home.num(headers.get("content-length")) : rest.length);
			body = new String(rest, 0, Math.max(0, length), StandardCharsets.UTF_8);
		}

		String header(String name) {
			return headers.getOrDefault(name, "");
		}
	}

	/** The user, host and port (or null) of the first sip: URI in the text; null if none. */
	static String[] uri(String text) {
		Matcher m = SIP_URI.matcher(text);
		return m.find() ? new String[] { m.group(1), m.group(2), m.group(3) } : null;
	}

	static void handle(String text, InetSocketAddress from) throws Exception {
		if (text.startsWith("STANDIN ")) {
			control(text.split("\n"), from);
			return;
		}
		Sip m = new Sip(text);
		log("<- " + from + " " + m.start + (m.body.isEmpty() ? "" : " " + m.body));
		String method = m.start.split(" ")[0];
		if (m.start.startsWith("SIP/2.0")) {
			return; // the app's answers to the gateway's MESSAGEs
		} else if (method.equals("REGISTER")) {
			String[] user = uri(m.header("from"));
			String[] contact = uri(m.header("contact"));
			JSONObject known;
			synchronized (home) {
				known = user == null ? null : home.first("users", "sipuid", user[0]);
			}
			boolean ok = known != null && known.optString("sippwd").equals(m.header("authorization"));
			if (ok && "0".equals(m.header("expires"))) {
				contacts.remove(user[0]);
			} else if (ok) {
				contacts.put(user[0], new Contact(contact == null || contact[2] == null ? from
						: new InetSocketAddress(contact[1], Integer.parseInt(contact[2])),
						m.start.replaceAll("^\\S+\\s+(?:sip:)?(?:[^@\\s]*@)?([^\\s;>:]+).*", "$1"))); // the request's domain
			}
			answer(m, from, ok ? "200 OK" : "403 Forbidden");
		} else if (method.equals("MESSAGE")) {
			String[] to = uri(m.start);
			String[] sender = uri(m.header("from"));
			synchronized (home) {
				JSONObject g = to == null ? null : home.first("gateways", "sipaccount", to[0]);
				JSONObject user = sender == null ? null : home.first("users", "sipuid", sender[0]);
				JSONObject command = m.body.trim().startsWith("{") ? new JSONObject(m.body) : null;
				if (g == null) {
					answer(m, from, "404 Not Found");
				} else if (user == null || !contacts.containsKey(sender[0]) || home.role(g, user.optString("uid")) < 0) {
					answer(m, from, "403 Forbidden");
				} else if (Home.num(g.opt("online")) != 1) {
					answer(m, from, "480 Temporarily Unavailable"); // setOnline(id, false)
				} else if (command == null) {
					answer(m, from, "400 Bad Request");
				} else {
					answer(m, from, "200 OK");
					command(g, user, command);
				}
			}
		} else {
			answer(m, from, "501 Not Implemented");
		}
	}

	/** The cross-class-loader form of report / setOnline (see remote). */
	private static void control(String[] line, InetSocketAddress from) throws Exception {
		String answer = "OK";
		try {
			if (line[0].equals("STANDIN report")) {
				report(line[1], line[2]);
			} else if (line[0].equals("STANDIN online")) {
				setOnline(line[1], Boolean.parseBoolean(line[2]));
			} else {
				answer = "ERR unknown " + line[0];
			}
		} catch (RuntimeException e) {
			answer = "ERR " + e.getMessage();
		}
		send(answer, from);
	}

	static void answer(Sip m, InetSocketAddress to, String status) throws Exception {
		StringBuilder b = new StringBuilder("SIP/2.0 ").append(status).append("\r\n");
		for (String h : new String[] { "Via", "From", "To", "Call-ID", "CSeq" }) {
			if (m.headers.containsKey(h.toLowerCase())) {
				b.append(h).append(": ").append(m.header(h.toLowerCase())).append("\r\n");
			}
		}
		send(b.append("Content-Length: 0\r\n\r\n").toString(), to);
	}

	static void send(String text, InetSocketAddress to) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(bytes, bytes.length, to));
		log("-> " + to + " " + text.replace("\r\n", " | "));
	}

	static void log(String text) {
		if (Boolean.getBoolean("standin.sip.log")) {
			System.out.println("[gateway] " + text);
		}
	}

	/** The uids of the users bound to the gateway. */
	static List<String> boundUids(JSONObject g) {
		List<String> uids = new ArrayList<>();
		for (JSONObject binding : Home.items(g.optJSONArray("users"))) {
			uids.add(binding.optString("uid"));
		}
		return uids;
	}

	/** The gateway's answer {type, gatewayid, msg{ctrlid, value, inittime}} to each bound user's contact. */
	static void tell(JSONObject g, int type, String ctrlid, String value) throws Exception {
		tell(boundUids(g), g, type, ctrlid, value);
	}

	static void tell(List<String> uids, JSONObject g, int type, String ctrlid, String value) throws Exception {
		String body = new JSONObject().put("type", type).put("gatewayid", g.optString("gatewayid"))
				.put("msg", new JSONObject().put("ctrlid", ctrlid).put("value", value).put("inittime", Home.now()))
				.toString();
		for (String uid : uids) {
			JSONObject user = home.first("users", "uid", uid);
			String sipuid = user == null ? uid : user.optString("sipuid");
			Contact c = contacts.get(sipuid);
			if (c == null) {
				log("not registered, dropped for " + sipuid + ": " + body);
				continue;
			}
			send("MESSAGE sip:" + sipuid + "@" + c.address().getHostString() + ":" + c.address().getPort() + " SIP/2.0\r\n"
					+ "From: <sip:" + g.optString("sipaccount") + "@" + c.domain() + ">\r\n"
					+ "To: <sip:" + sipuid + "@" + c.domain() + ">\r\n"
					+ "Call-ID: " + UUID.randomUUID() + "\r\n"
					+ "CSeq: " + cseq.incrementAndGet() + " MESSAGE\r\n"
					+ "Content-Type: application/json\r\n"
					+ "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body, c.address());
		}
	}

	/** Runs the action ~1 s later (-Dstandin.gateway.delay ms) on the timer thread, holding the home. */
	static ScheduledFuture<?> later(Action action) {
		return timer.schedule(() -> {
			synchronized (home) {
				try {
					action.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, Long.getLong("standin.gateway.delay", 1000), TimeUnit.MILLISECONDS);
	}

	interface Action {
		void run() throws Exception;
	}

	static JSONObject payload(int pushtype, String title, JSONObject content) throws Exception {
		return new JSONObject().put("pushtype", pushtype).put("title", title).put("content", content);
	}

	// ---- the gateway (called holding the home)

	static void command(JSONObject g, JSONObject user, JSONObject command) throws Exception {
		JSONObject msg = command.optJSONObject("msg") != null ? command.optJSONObject("msg") : new JSONObject();
		String ctrlid = msg.optString("ctrlid"), value = msg.optString("value");
		int type = command.optInt("type");
		switch (type) {
		case 1 -> control(g, ctrlid, value);
		case 2 -> scene(g, user, msg);
		case 3 -> linkage(g, msg);
		case 4 -> timing(g, msg, command.optString("createtime", Home.now()));
		case 7, 8 -> {
			if (!value.equals("0")) { // "1" stop
				if (pendingJoin != null) {
					pendingJoin.cancel(false);
				}
				tell(g, type, "", value);
				return;
			}
			tell(g, type, "", "0");
			pendingJoin = later(() -> {
				String id = "";
				if (type == 7) {
					int kind = Integer.getInteger("standin.inclusion.type", 14);
					String[] k = KINDS.getOrDefault(kind, KINDS.get(14));
					String[] pairs = java.util.Arrays.copyOfRange(k, 1, k.length);
					id = home.addDevice(g, KINDS.containsKey(kind) ? kind : 14, k[0], "", pairs).optString("deviceid");
				}
				tell(g, type, id, "2");
			});
		}
		case 10 -> {
			String uid = user.optString("uid");
			boolean owner = home.role(g, uid) == 1;
			List<String> gone = new ArrayList<>();
			Home.removeIf(Home.list(g, "users"), b -> (owner || uid.equals(b.optString("uid"))) && gone.add(b.optString("uid")));
			tell(gone, g, 10, "", "1");
			for (String other : gone) {
				if (!other.equals(uid)) {
					PushStandIn.push(other, payload(4, "解除绑定", new JSONObject().put("content",
							"网关 " + g.optString("gatewayname") + " 已被主用户解除绑定")));
				}
			}
		}
		case 11 -> tell(g, 11, ctrlid, removeDevice(g, ctrlid) ? "1" : "0");
		case 16 -> {
			g.put("wifi_ssid", msg.optString("wifi_ssid"));
			tell(g, 16, "", "0");
		}
		default -> log("unknown command type " + type);
		}
	}

	/** Type 1: set a ctrl row; ack (type 1) and report (type 5); "255" if unknown or the device is off line. */
	static void control(JSONObject g, String ctrlid, String value) throws Exception {
		JSONObject[] dc = home.ctrl(g, ctrlid);
		if (dc == null || "1".equals(dc[0].optString("online"))) {
			tell(g, 1, ctrlid, "255");
			return;
		}
		String action = dc[1].optString("actionid");
		if (action.equals(IR_CODE)) {
			dc[1].put("value", value).put("inittime", Home.now()); // stored, no answer awaited
			return;
		}
		if (action.equals(LEVEL) && value.equals("-1")) {
			value = dc[1].optString("value"); // pause: the position stays
		}
		tell(g, 1, ctrlid, value);
		set(g, dc, value, 0);
	}

	/** Stores a value of a ctrl row {device, ctrl}, reports it, raises an alarm push, runs matching linkages. */
	static void set(JSONObject g, JSONObject[] dc, String value, int depth) throws Exception {
		JSONObject device = dc[0], ctrl = dc[1];
		String action = ctrl.optString("actionid"), ctrlid = ctrl.optString("ctrlid");
		ctrl.put("value", value).put("inittime", Home.now());
		home.array("logs").put(new JSONObject().put("logid", home.newId("m")).put("gatewayid", g.optString("gatewayid")) // the device log (LogRoutes)
				.put("deviceid", device.optString("deviceid")).put("ctrlid", ctrlid).put("actionid", action).put("value", value).put("eventtime", Home.now()));
		tell(g, 5, ctrlid, value);
		if (action.equals(ONLINE)) {
			device.put("online", value);
			tell(g, 9, ctrlid, value);
		}
		if (value.equals("1") && ALARMS.containsKey(action) && !"0".equals(device.optString("alertpush"))) {
			JSONObject content = new JSONObject().put("content", device.optString("location") + device.optString("name")
					+ ALARMS.get(action)).put("actionid", action).put("deviceid", device.optString("deviceid"))
					.put("devicetype", String.valueOf(Home.num(device.opt("devicetype"))))
					.put("name", device.optString("name")).put("value", value)
					.put("location", device.optString("location")).put("gatewayid", g.optString("gatewayid"));
			for (String uid : boundUids(g)) {
				PushStandIn.push(uid, payload(1, "报警消息", content));
			}
		}
		for (JSONObject l : depth < 3 ? Home.items(g.optJSONArray("linkages")) : List.<JSONObject>of()) {
			if (Set.of("1", "7", "10").contains(l.optString("enable"))) {
				for (JSONObject t : Home.items(l.optJSONArray("trigger"))) {
					if (t.optString("ctrlid").equals(ctrlid) && inRange(t.opt("valueArray"), value)) {
						run(g, l.optJSONArray("position"), depth + 1);
						break;
					}
				}
			}
		}
	}

	/** Whether the value lies within a trigger's "[min,max]" (a JSON array or its text). */
	static boolean inRange(Object range, String value) {
		try {
			JSONArray r = range instanceof JSONArray ? (JSONArray) range : new JSONArray(String.valueOf(range));
			double v = Double.parseDouble(value);
			return v >= Double.parseDouble(r.getString(0)) && v <= Double.parseDouble(r.getString(r.length() - 1));
		} catch (Exception e) {
			return false;
		}
	}

	/** Applies each position {ctrlid, value} of a scene or linkage, with type 5 reports. */
	static void run(JSONObject g, JSONArray positions, int depth) throws Exception {
		for (JSONObject p : Home.items(positions)) {
			JSONObject[] dc = home.ctrl(g, p.optString("ctrlid"));
			if (dc != null && !"1".equals(dc[0].optString("online"))) {
				String value = p.optString("value");
				set(g, dc, dc[1].optString("actionid").equals(LEVEL) && value.equals("-1") ? dc[1].optString("value") : value, depth);
			}
		}
	}

	/** Type 11: removes the device, its ctrl rows and what refers to them. */
	static boolean removeDevice(JSONObject g, String deviceid) throws Exception {
		JSONObject device = home.device(g, deviceid);
		if (device == null) {
			return false;
		}
		Set<String> ctrls = new HashSet<>();
		Home.items(device.optJSONArray("ctrls")).forEach(c -> ctrls.add(c.optString("ctrlid")));
		Home.removeIf(Home.list(g, "devices"), d -> d == device);
		Home.removeIf(g.optJSONArray("timers"), t -> ctrls.contains(t.optString("ctrlid")));
		Home.removeIf(g.optJSONArray("robotmaps"), m -> deviceid.equals(m.optString("deviceid")));
		for (String list : new String[] { "robots", "linkages" }) {
			for (JSONObject item : Home.items(g.optJSONArray(list))) {
				Home.removeIf(item.optJSONArray("position"), p -> ctrls.contains(p.optString("ctrlid")));
				Home.removeIf(item.optJSONArray("trigger"), p -> ctrls.contains(p.optString("ctrlid")));
				span(item);
			}
		}
		return true;
	}

	/** begin / length / end of a scene or linkage from its positions (first ctrlid, count, last ctrlid). */
	static void span(JSONObject item) throws Exception {
		JSONArray p = Home.list(item, "position");
		item.put("length", String.valueOf(p.length()))
				.put("begin", p.length() == 0 ? "" : p.getJSONObject(0).optString("ctrlid"))
				.put("end", p.length() == 0 ? "" : p.getJSONObject(p.length() - 1).optString("ctrlid"));
	}

	static JSONObject find(JSONArray list, String field, String id) {
		for (JSONObject item : Home.items(list)) {
			if (!id.isEmpty() && item.optString(field).equals(id)) {
				return item;
			}
		}
		return null;
	}

	/** Type 2, msg value: 1 create, 2 modify, 3 delete, 4 run, 6 bind a panel key, 8 unbind it, 9 run a key. */
	static void scene(JSONObject g, JSONObject user, JSONObject msg) throws Exception {
		JSONArray robots = Home.list(g, "robots"), maps = Home.list(g, "robotmaps");
		String op = msg.optString("value"), key = msg.optString("mapid"), panel = msg.optString("ctrlid");
		JSONObject robot = find(robots, "robotid", msg.optString("sceneid"));
		switch (op) {
		case "1", "2" -> {
			boolean ok = !msg.optString("scenename").trim().isEmpty() && (op.equals("1") || robot != null);
			if (ok && op.equals("1")) {
				robot = new JSONObject().put("robotid", home.newId("r")).put("createtime", Home.now()).put("enable", "1")
						.put("user", user.optString("uid")).put("is_init", "0");
				robots.put(robot);
			}
			if (ok) {
				robot.put("robotname", msg.optString("scenename").trim())
						.put("position", msg.optJSONArray("position") != null ? msg.optJSONArray("position") : new JSONArray());
				span(robot);
			}
			String id = ok ? robot.optString("robotid") : "", code = op.equals("1") ? (ok ? "1" : "2") : (ok ? "3" : "4");
			later(() -> tell(g, 2, id, code));
		}
		case "3" -> {
			JSONObject r = robot;
			boolean ok = r != null && !Set.of("1", "2", "3", "4", "5").contains(r.optString("is_init"))
					&& Home.removeIf(robots, x -> x == r);
			Home.removeIf(maps, m -> ok && m.optString("robotid").equals(r.optString("robotid")));
			tell(g, 2, msg.optString("sceneid"), ok ? "5" : "6");
		}
		case "4", "9" -> {
			for (JSONObject m : op.equals("9") && robot == null ? Home.items(maps) : List.<JSONObject>of()) {
				if (m.optString("ctrlid").equals(panel) && m.optString("keyid").equals(key)) {
					robot = find(robots, "robotid", m.optString("robotid"));
				}
			}
			if (robot != null) {
				run(g, robot.optJSONArray("position"), 0);
			}
			tell(g, 2, robot == null ? "" : robot.optString("robotid"), robot != null ? "7" : "8");
		}
		case "6" -> {
			JSONObject[] dc = home.ctrl(g, panel);
			boolean ok = dc != null && robot != null && !key.isEmpty();
			if (ok) {
				Home.removeIf(maps, m -> m.optString("ctrlid").equals(panel) && m.optString("keyid").equals(key));
				maps.put(new JSONObject().put("deviceid", dc[0].optString("deviceid")).put("ctrlid", panel)
						.put("keyid", key).put("robotid", robot.optString("robotid")));
			}
			tell(g, 2, panel, ok ? "1" : "2");
		}
		case "8" -> tell(g, 2, panel, Home.removeIf(maps,
				m -> m.optString("ctrlid").equals(panel) && m.optString("keyid").equals(key)) ? "5" : "6");
		default -> log("unknown scene value " + op);
		}
	}

	/** Type 3, msg type: 1 create, 2 modify, 3 delete, 4 start, 5 stop; "11" answers a duplicate trigger. */
	static void linkage(JSONObject g, JSONObject msg) throws Exception {
		JSONArray linkages = Home.list(g, "linkages");
		String op = msg.optString("type"), id = msg.optString("linkageid");
		JSONObject linkage = find(linkages, "linkageid", id);
		switch (op) {
		case "1", "2" -> {
			String code = op.equals("1") ? "1" : "3";
			JSONArray triggers = msg.optJSONArray("trigger") != null ? msg.optJSONArray("trigger") : new JSONArray();
			if (op.equals("2") && linkage == null) {
				code = "4";
			}
			for (JSONObject other : Home.items(linkages)) {
				for (JSONObject t : other == linkage ? List.<JSONObject>of() : Home.items(other.optJSONArray("trigger"))) {
					for (JSONObject n : Home.items(triggers)) {
						if (n.optString("ctrlid").equals(t.optString("ctrlid")) && String.valueOf(n.opt("valueArray"))
								.replaceAll("[\\s\"]", "").equals(String.valueOf(t.opt("valueArray")).replaceAll("[\\s\"]", ""))) {
							code = "11";
						}
					}
				}
			}
			if (code.equals("1")) {
				linkage = new JSONObject().put("linkageid", home.newId("l")).put("triggered", home.newId("tr"))
						.put("createtime", Home.now()).put("enable", "1");
				linkages.put(linkage);
			}
			if (code.equals("1") || code.equals("3")) {
				linkage.put("linkagename", msg.optString("linkagename").trim()).put("trigger", triggers)
						.put("position", msg.optJSONArray("position") != null ? msg.optJSONArray("position") : new JSONArray());
				span(linkage);
			}
			String answerId = linkage != null ? linkage.optString("linkageid") : id, answer = code;
			later(() -> tell(g, 3, answerId, answer));
		}
		case "3" -> tell(g, 3, id, Home.removeIf(linkages, l -> l.optString("linkageid").equals(id)) ? "5" : "6");
		case "4", "5" -> {
			String code = linkage == null ? (op.equals("4") ? "8" : "10") : (op.equals("4") ? "7" : "9");
			if (linkage != null) {
				linkage.put("enable", code); // the linkage list reads these codes as its switch state
			}
			tell(g, 3, id, code);
		}
		default -> log("unknown linkage type " + op);
		}
	}

	/** Type 4, msg type: 1 create, 2 modify, 3 delete, 4 enable, 5 disable. */
	static void timing(JSONObject g, JSONObject msg, String createtime) throws Exception {
		JSONArray timers = Home.list(g, "timers");
		String op = msg.optString("type"), id = msg.optString("timingid");
		JSONObject row = find(timers, "timerid", id);
		switch (op) {
		case "1", "2" -> {
			JSONObject[] dc = home.ctrl(g, msg.optString("ctrlid"));
			boolean ok = dc != null && (op.equals("1") || row != null);
			if (ok && op.equals("1")) {
				row = new JSONObject().put("timerid", home.newId("t")).put("createtime", createtime).put("enable", "1");
				timers.put(row);
			}
			if (ok) {
				JSONArray loop = msg.optJSONArray("loop");
				row.put("ctrlid", msg.optString("ctrlid")).put("value", msg.optString("value"))
						.put("alarmtime", msg.optString("alarmtime")).put("deviceid", dc[0].optString("deviceid"))
						.put("loop", loop != null && (loop.length() > 0 || op.equals("1")) ? loop
								: row.optJSONArray("loop") != null ? row.optJSONArray("loop") : new JSONArray());
			}
			String answerId = ok ? row.optString("timerid") : id, code = op.equals("1") ? (ok ? "1" : "2") : (ok ? "3" : "4");
			later(() -> tell(g, 4, answerId, code));
		}
		case "3" -> tell(g, 4, id, Home.removeIf(timers, t -> t.optString("timerid").equals(id)) ? "5" : "6");
		case "4", "5" -> {
			String code = row == null ? (op.equals("4") ? "8" : "10") : (op.equals("4") ? "7" : "9");
			if (row != null) {
				row.put("enable", code);
			}
			tell(g, 4, id, code);
		}
		default -> log("unknown timing type " + op);
		}
	}
}
