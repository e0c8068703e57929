/*
 * Part of the cloud stand-in (test side, not the app's code): logs, messages, feedback and the app
 * update (shared docs/cloud-api.md L1-L7, M2, U1), added to CloudServer.ROUTES by register().
 * Computed from the home: "logs" [{logid, gatewayid, deviceid, ctrlid, actionid, value, eventtime}]
 * (seeded older entries, and one for each value the gateway stand-in applies or reports), "messages"
 * [{msgid, gatewayid, uid (none: every user), type, trans, time}], "feedbacks" (what M2 stores) and
 * "appversions" {package: {version, date}}, whose version a test changes with setAppVersion (over
 * HTTP, so from any class loader). file(..) serves the update's package.
 */
package standin;

import static standin.CloudServer.ROUTES;
import static standin.CloudServer.gatewayReply;
import static standin.CloudServer.home;
import static standin.CloudServer.reply;
import static standin.CloudServer.tokenFailed;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class LogRoutes {

	static final String APP = "com.calvemex.kuoer.smarthome";

	static void register() {
		// L1 / L2 a device's log, newest first; L2 continues before "date"
		CloudServer.Endpoint deviceLog = req -> gatewayReply(req, (g, user) -> {
			JSONArray info = new JSONArray();
			for (JSONObject e : page(logs(g, x -> x.optString("deviceid").equals(req.optString("deviceid").trim())),
					"eventtime", req.optString("date"), req.optInt("pagecount", 10))) {
				JSONObject d = home.device(g, e.optString("deviceid"));
				info.put(new JSONObject().put("value", e.optString("value")).put("ctrlid", e.optString("ctrlid"))
						.put("userid", e.optString("userid")).put("eventtime", e.optString("eventtime"))
						.put("deviceid", e.optString("deviceid")).put("devicetype", d == null ? 0 : Home.num(d.opt("devicetype"))));
			}
			return info;
		});
		ROUTES.put("/api/app/gateway/device/log/first/v1", deviceLog);
		ROUTES.put("/api/app/gateway/device/log/v1", deviceLog);

		// L3 / L4 the alarm log: the log's alarm values ("1" of an alarm action), newest first
		CloudServer.Endpoint alarmLog = req -> gatewayReply(req, (g, user) -> {
			JSONArray info = new JSONArray();
			for (JSONObject e : page(logs(g, x -> x.optString("value").equals("1") && GatewayStandIn.ALARMS.containsKey(x.optString("actionid"))),
					"eventtime", req.optString("date"), req.optInt("pagecount", 10))) {
				info.put(new JSONObject().put("content", name(g, e) + GatewayStandIn.ALARMS.get(e.optString("actionid")))
						.put("date", e.optString("eventtime")));
			}
			return info;
		});
		ROUTES.put("/api/app/alert/log/list/first/v1", alarmLog);
		ROUTES.put("/api/app/alert/log/list/v1", alarmLog);

		// L6 / L7 the gateway log: every device's entries, newest first; L7 continues before "eventtime"
		CloudServer.Endpoint gatewayLog = req -> gatewayReply(req, (g, user) -> {
			JSONArray info = new JSONArray();
			for (JSONObject e : page(logs(g, x -> true), "eventtime", req.optString("eventtime"), 10)) {
				JSONObject d = home.device(g, e.optString("deviceid"));
				info.put(new JSONObject().put("devicetype", d == null ? 0 : Home.num(d.opt("devicetype")))
						.put("devicename", d == null ? "" : d.optString("name")).put("nickname", name(g, e))
						.put("status", status(e.optString("actionid"), e.optString("value")))
						.put("user", e.optString("userid")).put("eventtime", e.optString("eventtime")));
			}
			return info;
		});
		ROUTES.put("/search/gateway/log", gatewayLog);
		ROUTES.put("/reload/gateway/log", gatewayLog);

		// L5 the message centre: the gateway's messages for this user, newest first, from "start"
		ROUTES.put("/api/app/message/center/list/v1", req -> gatewayReply(req, (g, user) -> {
			List<JSONObject> all = new ArrayList<>();
			for (JSONObject m : Home.items(home.state.optJSONArray("messages"))) {
				if (m.optString("gatewayid").equals(g.optString("gatewayid")) && m.optString("uid", user.optString("uid")).equals(user.optString("uid"))) {
					all.add(0, m);
				}
			}
			all.sort(Comparator.comparing((JSONObject m) -> m.optString("time")).reversed());
			int start = Math.max(0, Home.num(req.opt("start"))), count = req.has("pageCount") ? Home.num(req.opt("pageCount")) : 10;
			JSONArray list = new JSONArray();
			for (JSONObject m : all.subList(Math.min(start, all.size()), Math.min(start + count, all.size()))) {
				list.put(new JSONObject().put("trans", m.optString("trans")).put("time", m.optString("time")).put("type", m.optString("type")));
			}
			return new JSONObject().put("list", list).put("userInfo", new JSONObject()
					.put("phone", AccountRoutes.contact(user, "phone")).put("email", AccountRoutes.contact(user, "email")));
		}));

		// M2 fault feedback: a contact and some content (checked items or text) are needed; stored
		ROUTES.put("/api/app/feedback/fault/v1", req -> {
			JSONObject user = home.session(req);
			if (user == null) {
				return tokenFailed();
			}
			String contact = req.optString("contact").trim();
			JSONArray content = req.optJSONArray("content") != null ? req.optJSONArray("content") : new JSONArray();
			if (contact.isEmpty()) {
				return reply(4000, "请填写联系方式");
			}
			boolean empty = true;
			for (int i = 0; i < content.length(); i++) {
				empty &= content.optString(i).trim().isEmpty();
			}
			if (empty) {
				return reply(2002, "反馈内容不能为空");
			}
			home.array("feedbacks").put(new JSONObject().put("uid", user.optString("uid")).put("contact", contact)
					.put("address", req.optString("address").trim()).put("content", content).put("time", Home.now()));
			return reply(2003, "提交成功");
		});

		// U1 the latest version of a package (GET ?name=); result 1 when known
		ROUTES.put("/app/version", req -> {
			String name = req.optString("name").trim();
			JSONObject v = home.object("appversions").optJSONObject(name);
			if (v == null) {
				return reply(2002, "没有该应用");
			}
			int version = Home.num(v.opt("version"));
			return reply(1, "获取成功").put("info", new JSONObject().put("version", version).put("date", v.optString("date"))
					.put("url", "http://api.vendor.example/app/download/" + name + "-" + version + ".apk"));
		});

		// test hook: sets the package's version, answers the one before
		ROUTES.put("/standin/appversion", req -> {
			JSONObject v = home.object("appversions").optJSONObject(req.optString("name"));
			int before = Home.num(v.opt("version"));
			v.put("version", Home.num(req.opt("version"))).put("date", Home.now().substring(0, 10));
			return reply(2003, "ok").put("info", new JSONObject().put("version", before));
		});
	}

	/** The gateway's log entries that pass the test, newest first (the later one first within a second). */
	static List<JSONObject> logs(JSONObject g, Predicate<JSONObject> test) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : Home.items(home.state.optJSONArray("logs"))) {
			if (e.optString("gatewayid").equals(g.optString("gatewayid")) && test.test(e)) {
				list.add(e);
			}
		}
		Collections.reverse(list);
		list.sort(Comparator.comparing((JSONObject e) -> e.optString("eventtime")).reversed());
		return list;
	}

	/**
	 * Up to count entries older than the cursor (all when it is empty). A page never splits a second:
	 * the entries sharing the last one's time come too, so the next page can start strictly before it.
	 */
	static List<JSONObject> page(List<JSONObject> newestFirst, String field, String cursor, int count) {
		List<JSONObject> page = new ArrayList<>();
		for (JSONObject e : newestFirst) {
			String time = e.optString(field);
			if (cursor.trim().isEmpty() || time.compareTo(cursor.trim()) < 0) {
				if (page.size() >= count && !time.equals(page.get(page.size() - 1).optString(field))) {
					break;
				}
				page.add(e);
			}
		}
		return page;
	}

	/** The entry's device as the user knows it: location and name. */
	static String name(JSONObject g, JSONObject entry) {
		JSONObject d = home.device(g, entry.optString("deviceid"));
		return d == null ? "" : d.optString("location") + d.optString("name");
	}

	/** What an entry did, in words. */
	static String status(String action, String value) {
		if (GatewayStandIn.ALARMS.containsKey(action)) {
			return value.equals("1") ? GatewayStandIn.ALARMS.get(action) : "报警清除";
		}
		switch (action) {
		case GatewayStandIn.ON_OFF:
			return value.equals("1") ? "开启" : "关闭";
		case GatewayStandIn.LEVEL:
			return "打开" + value + "%";
		case GatewayStandIn.ONLINE:
			return value.equals("0") ? "在线" : "离线";
		default:
			return "上报" + value;
		}
	}

	/**
	 * Answers GET /app/download/<package>-<version>.apk with the package's bytes (a stand-in file of
	 * -Dstandin.apk.kb, 256 KB) and returns true; false for any other path.
	 */
	static boolean file(HttpExchange exchange, String path) throws Exception {
		if (!path.matches("/app/download/[^/]+-\\d+\\.apk")) {
			return false;
		}
		byte[] body = new byte[Integer.getInteger("standin.apk.kb", 256) * 1024];
		byte[] seed = path.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < body.length; i++) {
			body[i] = seed[i % seed.length];
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		return true;
	}

	// ---- test helper (any class loader: it asks the running server)

	/** Sets the version the update check offers for the app; returns the one before. */
	public static int setAppVersion(int version) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("standin.cloud.port", 80)
					+ "/standin/appversion?name=" + APP + "&version=" + version).openConnection();
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("info").getInt("version");
		} catch (Exception e) {
			throw new IllegalStateException("cloud stand-in did not answer", e);
		}
	}
}
