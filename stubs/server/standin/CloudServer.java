/*
 * Stand-in for the product's cloud (test side, not the app's code): a small HTTP server on
 * 127.0.0.1 (port 80, or -Dstandin.cloud.port) that answers the app's calls from the home held
 * in Home, computed from each request and that state. stubs/hosts maps every host name the app
 * uses to 127.0.0.1, so the path alone picks the endpoint (see shared docs/cloud-api.md).
 * start() also starts the gateway (GatewayStandIn) and push (PushStandIn) stand-ins.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CloudServer {

	/** One endpoint: the request (JSON body plus query parameters) in, the answer out. */
	interface Endpoint {
		JSONObject answer(JSONObject request) throws Exception;
	}

	/** The routing table, keyed by normalised path. */
	static final Map<String, Endpoint> ROUTES = new HashMap<>();
	static Home home;

	/**
	 * Starts the server once per JVM. Later calls, from this or any other class loader, do nothing;
	 * a port already in use counts as "already started".
	 */
	public static synchronized void start() {
		synchronized (System.getProperties()) { // one lock shared by every class loader
			if (System.getProperty("standin.cloud.started") != null) {
				return;
			}
			try {
				home = new Home(System.getProperty("standin.home", "stubs/home.json"));
				HttpServer server = HttpServer.create(
						new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.cloud.port", 80)), 0);
				server.createContext("/", CloudServer::handle);
				server.start();
			} catch (BindException e) {
				// someone already serves this port
			} catch (Exception e) {
				throw new IllegalStateException("cloud stand-in did not start", e);
			}
			System.setProperty("standin.cloud.started", "true");
			GatewayStandIn.start(); // the gateway and the push service change and read the same home
			PushStandIn.start();
		}
	}

	/** Starts the server and blocks, for manual use. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("cloud stand-in on 127.0.0.1:" + Integer.getInteger("standin.cloud.port", 80));
		Thread.currentThread().join();
	}

	/**
	 * The request target split into {path, raw query or null}, the path with repeated '/' collapsed
	 * and no trailing '/'. Read off the raw target: java.net.URI would take "//api/..." for a host.
	 */
	static String[] target(HttpExchange exchange) {
		String raw = exchange.getRequestURI().toString().replaceFirst("#.*", "");
		raw = raw.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?]*", ""); // absolute form
		int q = raw.indexOf('?');
		String path = ("/" + (q < 0 ? raw : raw.substring(0, q))).replaceAll("/+", "/");
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return new String[] { path, q < 0 ? null : raw.substring(q + 1) };
	}

	private static void handle(HttpExchange exchange) {
		try {
			String[] target = target(exchange);
			String path = target[0];
			if (AccountRoutes.image(exchange, path) || LogRoutes.file(exchange, path)) {
				return;
			}
			Endpoint endpoint = ROUTES.get(path);
			int status = 200;
			JSONObject answer;
			JSONObject request = null;
			if (endpoint == null) {
				status = 404;
				answer = new JSONObject().put("code", 404).put("msg", "no such path: " + path);
			} else {
				try {
					request = request(exchange, target[1]);
					synchronized (home) {
						answer = endpoint.answer(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = 500;
					answer = new JSONObject().put("code", 500).put("msg", String.valueOf(e));
				}
			}
			if (Boolean.getBoolean("standin.cloud.log")) {
				System.out.println("[cloud] " + exchange.getRequestMethod() + " " + path + " " + request + " -> " + answer);
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	/** The JSON body (read fully, chunked or not), with the query string's parameters added. */
	private static JSONObject request(HttpExchange exchange, String query) throws Exception {
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		JSONObject request = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (!kv[0].isEmpty()) {
					request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
		}
		return request;
	}

	/** The envelope {code:200, result, msg}; callers add "info". */
	static JSONObject reply(int result, String msg) throws Exception {
		return new JSONObject().put("code", 200).put("result", result).put("msg", msg);
	}

	static JSONObject tokenFailed() throws Exception {
		return reply(1004, "token失效，请重新登录");
	}

	/** Device types in each category the list screens ask for (feature codes), and the sensors. */
	static final Map<String, String> FEATURES = Map.of("1", "2,14,15,16", "2", "8,9,10,11,12,13,17,26,31,32,33",
			"3", "5,6,7,19", "4", "1", "7", "13,24", "8", "20,22,23,34", "sensor", "8,9,10,11,12,20,22,23,26,34");

	static {
		// A1 login
		ROUTES.put("/api/app/user/login", req -> {
			String username = req.optString("username").trim();
			String password = req.optString("password").trim();
			if (username.isEmpty() || password.isEmpty()) {
				return reply(4000, "参数不完整");
			}
			JSONObject user = home.user(username);
			if (user == null || !user.optString("password").equalsIgnoreCase(password)) {
				return reply(1001, "账号或密码错误");
			}
			JSONObject info = new JSONObject().put("uid", user.optString("uid"))
					.put("accesstoken", home.newToken(user));
			for (String key : new String[] { "avatar", "nickname", "sipuid", "sippwd", "sipaddress" }) {
				info.put(key, user.optString(key));
			}
			// P5: a log-in from another phone pushes the phone the user was on (its push client id is still the user's)
			String phone = req.optString("deviceid").trim();
			if (user.has("loginphone") && !user.optString("loginphone").equals(phone)) {
				PushStandIn.push(user.optString("uid"), new JSONObject().put("pushtype", 5).put("title", "下线通知")
						.put("content", new JSONObject().put("content", "您的账号已在另一台手机上登录，如非本人操作，请尽快修改密码")));
			}
			user.put("loginphone", phone);
			return reply(2003, "登录成功").put("info", info);
		});

		// G1 gateways bound to the user
		ROUTES.put("/gateway/list", req -> {
			JSONObject user = home.session(req);
			if (user == null) {
				return tokenFailed();
			}
			String uid = user.optString("uid");
			JSONArray info = new JSONArray();
			for (JSONObject g : home.gatewaysOf(uid)) {
				info.put(new JSONObject().put("gatewayid", g.optString("gatewayid"))
						.put("gatewayname", g.optString("gatewayname"))
						.put("role", home.role(g, uid))
						.put("sipaccount", g.optString("sipaccount"))
						.put("secret", g.optString("secret"))
						.put("online", Home.num(g.opt("online"))));
			}
			return reply(2003, "获取成功").put("info", info);
		});

		// D1 device detail: the latest value of each ctrl row of the device
		ROUTES.put("/device/detail", req -> {
			JSONObject user = home.session(req);
			if (user == null) {
				return tokenFailed();
			}
			JSONObject g = boundGateway(req, user);
			JSONObject device = g == null ? null : home.device(g, req.optString("deviceid").trim());
			if (device == null) {
				return reply(2002, g == null ? "未绑定该网关" : "设备不存在");
			}
			JSONArray info = new JSONArray();
			for (JSONObject c : Home.items(device.optJSONArray("ctrls"))) {
				info.put(new JSONObject().put("ctrlid", c.optString("ctrlid")).put("value", c.optString("value"))
						.put("inittime", c.optString("inittime")));
			}
			return reply(2003, "获取成功").put("info", info);
		});

		// the gateway's ctrl table (every ctrl row of every device), for the app's local table
		ROUTES.put("/api/app/gateway/ctrl/list/v1", req -> {
			JSONObject user = home.session(req);
			if (user == null) {
				return tokenFailed();
			}
			JSONObject g = boundGateway(req, user);
			if (g == null) {
				return reply(2002, "未绑定该网关");
			}
			JSONArray info = new JSONArray();
			for (JSONObject d : Home.items(g.optJSONArray("devices"))) {
				for (JSONObject c : Home.items(d.optJSONArray("ctrls"))) {
					info.put(new JSONObject().put("ctrlid", c.optString("ctrlid")).put("deviceid", d.optString("deviceid"))
							.put("actionid", c.optString("actionid")).put("value", c.optString("value"))
							.put("inittime", c.optString("inittime")).put("enable", Home.num(c.opt("enable"))));
				}
			}
			return reply(2003, "获取成功").put("info", info);
		});

		// D2-D5 device lists: by category (feature), controllable (controll), trigger (condition) or type
		Endpoint deviceList = req -> {
			JSONObject user = home.session(req);
			if (user == null) {
				return tokenFailed();
			}
			JSONObject g = boundGateway(req, user);
			if (g == null) {
				return reply(2002, "未绑定该网关");
			}
			String types = FEATURES.get(req.optString("feature"));
			int type = Home.num(req.opt("devicetype"));
			JSONArray info = new JSONArray();
			for (JSONObject d : Home.items(g.optJSONArray("devices"))) {
				int t = Home.num(d.opt("devicetype"));
				boolean wanted = types != null ? ("," + types + ",").contains("," + t + ",")
						: req.has("controll") ? !("," + FEATURES.get("sensor") + ",").contains("," + t + ",")
						: req.has("condition") || type == 0 || type == t;
				if (wanted) {
					JSONObject first = Home.items(d.optJSONArray("ctrls")).get(0);
					info.put(new JSONObject().put("deviceid", d.optString("deviceid")).put("name", d.optString("name"))
							.put("location", d.optString("location")).put("devicetype", t)
							.put("actionid", first.optString("actionid")).put("value", first.optString("value"))
							.put("online", d.optString("online")));
				}
			}
			return reply(2003, "获取成功").put("info", info);
		};
		ROUTES.put("/device/list/by/condition", deviceList);
		ROUTES.put("/api/app/device/condition/list/v1", deviceList);
		ROUTES.put("/api/app/device/list/v1", deviceList);
		ROUTES.put("/device/list", deviceList);

		// G2 gateway base info
		ROUTES.put("/api/app/gateway/base/info/v1", req -> gatewayReply(req, (g, user) -> new JSONObject()
				.put("gatewayid", g.optString("gatewayid")).put("nickname", g.optString("gatewayname"))
				.put("onlinestatus", Home.num(g.opt("online"))).put("commonaddress", g.optString("city"))
				.put("manager", home.role(g, user.optString("uid")) == 1 ? user.optString("nickname") : "")
				.put("softversion", g.optString("softversion", "1.0.0")).put("firmwareversion", g.optString("firmwareversion", "1.0.0"))
				.put("activationtime", g.optString("activationtime", "2026-01-01 08:00:00"))));

		// S1 the gateway's scenes
		ROUTES.put("/app/search/robot", req -> gatewayReply(req, (g, user) -> {
			JSONArray info = new JSONArray();
			for (JSONObject r : Home.items(g.optJSONArray("robots"))) {
				JSONObject item = new JSONObject();
				for (String key : new String[] { "robotid", "robotname", "createtime", "enable", "length", "begin", "end", "user", "is_init" }) {
					item.put(key, r.optString(key));
				}
				info.put(item);
			}
			return info;
		}));

		// W1 outdoor weather of the gateway's city
		ROUTES.put("/app/weather/outdoor", req -> gatewayReply(req, (g, user) -> {
			JSONObject w = home.object("weather").optJSONObject(g.optString("city"));
			if (w == null) {
				return null;
			}
			return new JSONObject(w.toString()).put("area", g.optString("city")).put("date", Home.now().substring(0, 10));
		}));

		// W2 indoor climate: the mean of the gateway's sensor readings
		ROUTES.put("/app/weather/indoor", req -> gatewayReply(req, (g, user) -> new JSONObject()
				.put("temperature", mean(g, "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a"))
				.put("humidity", mean(g, "f9d0ce27-a7b2-11e5-b360-b8975ab8b53d"))
				.put("pm25", mean(g, "f9d0ce27-a7b2-11e5-b360-b8975ab8b541"))
				.put("co2", mean(g, "f9d0ce27-a7b2-11e5-b360-b8975ab8b540"))));

		// U2 / U3 push client id reports, kept per handset and per user
		ROUTES.put("/app/getui/reported/device/info", req -> pushReport(req, "deviceid", "pushclients.devices"));
		ROUTES.put("/app/getui/reported/info", req -> pushReport(req, "userid", "pushclients.users"));
		AccountRoutes.register();
		GatewayRoutes.register();
		SensorRoutes.register();
		AutomationRoutes.register();
		DeviceRoutes.register();
		LogRoutes.register();
	}

	interface GatewayAnswer {
		Object info(JSONObject gateway, JSONObject user) throws Exception;
	}

	/** Checks the session and the binding, then answers 2003 with the info computed for that gateway (2002 when null). */
	static JSONObject gatewayReply(JSONObject req, GatewayAnswer answer) throws Exception {
		JSONObject user = home.session(req);
		if (user == null) {
			return tokenFailed();
		}
		JSONObject g = boundGateway(req, user);
		Object info = g == null ? null : answer.info(g, user);
		return info == null ? reply(2002, g == null ? "未绑定该网关" : "暂无数据") : reply(2003, "获取成功").put("info", info);
	}

	/** The mean of the readings of one action over the gateway's indoor devices (not the outdoor sensors), "" when none has it. */
	static String mean(JSONObject g, String actionid) {
		double sum = 0;
		int n = 0;
		for (JSONObject d : Home.items(g.optJSONArray("devices"))) {
			int type = Home.num(d.opt("devicetype"));
			for (JSONObject c : Home.items(d.optJSONArray("ctrls"))) {
				if (type != 20 && type != 34 && actionid.equals(c.optString("actionid")) && !c.optString("value").isEmpty()) {
					sum += Double.parseDouble(c.optString("value"));
					n++;
				}
			}
		}
		return n == 0 ? "" : String.valueOf(Math.round(sum / n));
	}

	/** The request's gateway (gatewayid) if the user is bound to it, else null. */
	static JSONObject boundGateway(JSONObject req, JSONObject user) {
		JSONObject g = home.gateway(req.optString("gatewayid").trim());
		return g != null && home.role(g, user.optString("uid")) >= 0 ? g : null;
	}

	private static JSONObject pushReport(JSONObject req, String keyField, String where) throws Exception {
		String clientid = req.optString("clientid").trim();
		String key = req.optString(keyField).trim();
		if (clientid.isEmpty() || key.isEmpty()) {
			return reply(4000, "缺少" + (clientid.isEmpty() ? "clientid" : keyField));
		}
		home.object(where).put(key, clientid);
		return reply(2003, "上报成功");
	}
}
