/*
 * Part of the cloud stand-in (test side, not the app's code): what the gateway holds of scenes,
 * linkages and timers (shared docs/cloud-api.md §5, S2-S6), added to CloudServer.ROUTES by
 * register(). The gateway stand-in (GatewayStandIn) keeps them in the gateway's "robots",
 * "robotmaps", "linkages" and "timers" as the app's commands arrive; each answer is read off those
 * and the gateway's devices (name, location, type) and ctrl rows.
 */
package standin;

import static standin.CloudServer.FEATURES;
import static standin.CloudServer.ROUTES;
import static standin.CloudServer.gatewayReply;
import static standin.CloudServer.home;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutomationRoutes {

	/** Keys of a scene panel, "0" to "7" (shown as 1 to 8). */
	static final int PANEL_KEYS = 8;

	static void register() {
		// S2 the devices a scene may use: join 1 with the value of each of the scene's positions on the device, else join 0
		ROUTES.put("/app/info/robot", req -> gatewayReply(req, (g, user) -> {
			JSONObject robot = GatewayStandIn.find(g.optJSONArray("robots"), "robotid", req.optString("robotid").trim());
			if (robot == null) {
				return null;
			}
			JSONArray info = new JSONArray();
			for (JSONObject d : Home.items(g.optJSONArray("devices"))) {
				if (("," + FEATURES.get("sensor") + ",").contains("," + Home.num(d.opt("devicetype")) + ",")) {
					continue; // only controllable devices act in a scene
				}
				boolean joined = false;
				for (JSONObject p : Home.items(robot.optJSONArray("position"))) {
					JSONObject[] dc = home.ctrl(g, p.optString("ctrlid"));
					if (dc != null && dc[0] == d) {
						info.put(device(d).put("join", 1).put("value", p.optString("value")).put("ctrlid", p.optString("ctrlid"))
								.put("enable", String.valueOf(Home.num(dc[1].opt("enable")))).put("position", d.optString("location"))
								.put("robotid", robot.optString("robotid")));
						joined = true;
					}
				}
				if (!joined) {
					info.put(device(d).put("join", 0));
				}
			}
			return info;
		}));

		// S3 the keys of a scene panel and the scene each runs ("" when unbound)
		ROUTES.put("/api/app/gateway/robot/mapping/list/v1", req -> gatewayReply(req, (g, user) -> {
			String deviceid = req.optString("deviceid").trim();
			if (home.device(g, deviceid) == null) {
				return null;
			}
			JSONArray info = new JSONArray();
			for (int key = 0; key < PANEL_KEYS; key++) {
				JSONObject robot = null;
				for (JSONObject m : Home.items(g.optJSONArray("robotmaps"))) {
					if (m.optString("deviceid").equals(deviceid) && m.optString("keyid").equals(String.valueOf(key))) {
						robot = GatewayStandIn.find(g.optJSONArray("robots"), "robotid", m.optString("robotid"));
					}
				}
				info.put(new JSONObject().put("keyid", String.valueOf(key)).put("robotid", robot == null ? "" : robot.optString("robotid"))
						.put("robotname", robot == null ? "" : robot.optString("robotname")));
			}
			return info;
		}));

		// S4 the linkages
		ROUTES.put("/app/search/linkage/list", req -> gatewayReply(req, (g, user) -> {
			JSONArray info = new JSONArray();
			for (JSONObject l : Home.items(g.optJSONArray("linkages"))) {
				JSONObject item = new JSONObject();
				for (String key : new String[] { "linkageid", "linkagename", "length", "begin", "end", "createtime", "triggered", "enable" }) {
					item.put(key, l.optString(key));
				}
				info.put(item);
			}
			return info;
		}));

		// S5 one linkage: its actions (linkagelist) and conditions (triggeredlist)
		ROUTES.put("/app/search/linkage/info", req -> gatewayReply(req, (g, user) -> {
			JSONObject l = GatewayStandIn.find(g.optJSONArray("linkages"), "linkageid", req.optString("linkageid").trim());
			if (l == null || !l.optString("triggered").equals(req.optString("triggered").trim())) {
				return null;
			}
			JSONArray actions = new JSONArray(), conditions = new JSONArray();
			for (JSONObject p : Home.items(l.optJSONArray("position"))) {
				JSONObject[] dc = home.ctrl(g, p.optString("ctrlid"));
				if (dc != null) {
					actions.put(row(dc, p.optString("ctrlid")).put("value", p.optString("value")));
				}
			}
			for (JSONObject t : Home.items(l.optJSONArray("trigger"))) {
				JSONObject[] dc = home.ctrl(g, t.optString("ctrlid"));
				if (dc != null) {
					conditions.put(row(dc, t.optString("ctrlid")).put("valueArray", String.valueOf(t.opt("valueArray")).replaceAll("[\\s\"]", ""))
							.put("rule", t.optString("rule")).put("triggeredid", l.optString("triggered")));
				}
			}
			return new JSONObject().put("linkagelist", actions).put("triggeredlist", conditions);
		}));

		// S6 the timers of a device
		ROUTES.put("/app/search/timer", req -> gatewayReply(req, (g, user) -> {
			String deviceid = req.optString("deviceid").trim();
			JSONArray info = new JSONArray();
			for (JSONObject t : Home.items(g.optJSONArray("timers"))) {
				if (t.optString("deviceid").equals(deviceid)) {
					JSONObject item = new JSONObject().put("loop", t.optJSONArray("loop") != null ? t.optJSONArray("loop") : new JSONArray());
					for (String key : new String[] { "timerid", "deviceid", "createtime", "value", "ctrlid", "enable", "alarmtime" }) {
						item.put(key, t.optString(key));
					}
					info.put(item);
				}
			}
			return info;
		}));
	}

	/** {devicetype, nickname, deviceid} of a device. */
	static JSONObject device(JSONObject d) throws Exception {
		return new JSONObject().put("devicetype", Home.num(d.opt("devicetype"))).put("nickname", d.optString("name"))
				.put("deviceid", d.optString("deviceid"));
	}

	/** A linkage row for a ctrl row {device, ctrl}: the device, the ctrl id, its enable and the device's place. */
	static JSONObject row(JSONObject[] dc, String ctrlid) throws Exception {
		return device(dc[0]).put("ctrlid", ctrlid).put("enable", String.valueOf(Home.num(dc[1].opt("enable"))))
				.put("position", dc[0].optString("location"));
	}
}
