/*
 * Part of the cloud stand-in (test side, not the app's code): the gateway endpoints of shared
 * docs/cloud-api.md (G3 rename, G4 area, G5 security password) and the province and city lists on the
 * fixed host (W3, W4), added to CloudServer.ROUTES by register(), which also starts the binding stand-in
 * (BindStandIn). The lists come from the home's "regions" {country: [{province, provinceID, cities:
 * [{city, cityID}]}]}; the gateway's "city" picks its outdoor weather (the home's "weather", by city).
 * Tests read and arrange a gateway with gateway(id), put(id, fields) and restore(id, snapshot).
 */
package standin;

import static standin.CloudServer.ROUTES;
import static standin.CloudServer.boundGateway;
import static standin.CloudServer.home;
import static standin.CloudServer.reply;
import static standin.CloudServer.tokenFailed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class GatewayRoutes {

	interface OnGateway {
		JSONObject answer(JSONObject gateway, JSONObject user, JSONObject request) throws Exception;
	}

	static void register() {
		// G3 rename, any bound user: nickname of 1-8 characters; 2002 when it already has that name
		ROUTES.put("/edit/gateway/name", req -> onGateway(req, (g, user, r) -> {
			String name = r.optString("nickname").trim();
			if (name.isEmpty() || name.length() > 8) {
				return reply(4000, "名称应为1-8个字符");
			}
			if (name.equals(g.optString("gatewayname"))) {
				return reply(2002, "已是该名称");
			}
			g.put("gatewayname", name);
			return reply(2003, "修改名称成功");
		}));

		// G4 area (the app posts to "//api/..."; CloudServer collapses the slashes): a city of the province
		ROUTES.put("/api/app/gateway/area/update/v1", req -> onGateway(req, (g, user, r) -> {
			String province = r.optString("province").trim(), city = r.optString("city").trim();
			JSONObject p = find(home.object("regions").optJSONArray(r.optString("country").trim()), "province", province);
			if (p == null || find(p.optJSONArray("cities"), "city", city) == null) {
				return reply(4000, "参数不完整");
			}
			if (city.equals(g.optString("city")) && province.equals(g.optString("province", province))) {
				return reply(2002, "已是该位置");
			}
			g.put("province", province).put("city", city);
			return reply(2003, "设置网关位置成功");
		}));

		// G5 security password, owner only: stores the MD5 the app sends; the gateway list returns it as secret.
		// (The app checks the login password itself, against its stored one; the request carries none.)
		ROUTES.put("/api/app/gateway/secret/update/v1", req -> onGateway(req, (g, user, r) -> {
			String secret = r.optString("secret").trim();
			if (!secret.matches("[0-9a-fA-F]{32}")) {
				return reply(4000, "参数不完整");
			}
			if (home.role(g, user.optString("uid")) != 1) {
				return reply(2002, "只有主用户可以设置安防密码");
			}
			g.put("secret", secret);
			return reply(2003, "安防密码设置成功");
		}));

		// W3 provinces of a country, W4 cities of a province (GET, query country / provinceID; no session)
		ROUTES.put("/app/country/province/list", req -> {
			JSONArray provinces = home.object("regions").optJSONArray(req.optString("country").trim());
			if (provinces == null) {
				return reply(4000, "参数不完整");
			}
			JSONArray info = new JSONArray();
			for (JSONObject p : Home.items(provinces)) {
				info.put(new JSONObject().put("province", p.optString("province")).put("provinceID", p.optString("provinceID")));
			}
			return reply(2003, "获取成功").put("info", info);
		});
		ROUTES.put("/app/country/province/city/list", req -> {
			JSONArray provinces = home.object("regions").optJSONArray(req.optString("country", "cn").trim());
			JSONObject p = find(provinces, "provinceID", req.optString("provinceID").trim());
			if (p == null) {
				return reply(4000, "参数不完整");
			}
			JSONArray info = new JSONArray();
			for (JSONObject c : Home.items(p.optJSONArray("cities"))) {
				info.put(new JSONObject().put("city", c.optString("city")).put("cityID", c.optString("cityID")));
			}
			return reply(2003, "获取成功").put("info", info);
		});

		// test control (not an app endpoint): the gateway as the home holds it; "put" sets fields on it (made if
		// absent); "restore" makes it that object again, in its place (gone when null)
		ROUTES.put("/standin/gateway", req -> {
			String id = req.optString("gatewayid").trim();
			JSONArray gateways = home.array("gateways");
			JSONObject g = home.gateway(id);
			if (req.has("restore")) {
				JSONObject back = req.optJSONObject("restore");
				int at = gateways.length();
				for (int i = 0; i < gateways.length(); i++) {
					at = gateways.opt(i) == g ? i : at;
				}
				if (g != null && back == null) {
					gateways.remove(at);
				} else if (back != null) {
					gateways.put(at, back);
				}
				return reply(2003, "ok");
			}
			JSONObject fields = req.optJSONObject("put");
			if (fields != null && g == null) {
				g = new JSONObject().put("gatewayid", id);
				gateways.put(g);
			}
			for (String key : fields == null ? List.<String>of() : AccountRoutes.keys(fields)) {
				g.put(key, fields.get(key));
			}
			return g == null ? reply(2002, "没有该网关") : reply(2003, "ok").put("info", g);
		});

		BindStandIn.start();
	}

	// ---- test helpers (any class loader: they ask the running server)

	/** The gateway as the home holds it now (a copy), or null. */
	public static JSONObject gateway(String id) {
		return control(id, null, null).optJSONObject("info");
	}

	/** Puts the fields on the gateway, made if absent (e.g. its "users" bindings, "devices", "city"). */
	public static void put(String id, JSONObject fields) {
		control(id, "put", fields);
	}

	/** Makes the gateway the snapshot that gateway(id) gave again, or drops it when the snapshot is null. */
	public static void restore(String id, JSONObject snapshot) {
		control(id, "restore", snapshot == null ? JSONObject.NULL : snapshot);
	}

	private static JSONObject control(String id, String op, Object value) {
		try {
			JSONObject body = new JSONObject().put("gatewayid", id);
			if (op != null) {
				body.put(op, value);
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
					+ Integer.getInteger("standin.cloud.port", 80) + "/standin/gateway").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cloud stand-in did not answer", e);
		}
	}

	/** Checks the session (1004), the gateway id (4000) and the binding (2001), then lets the action answer. */
	static JSONObject onGateway(JSONObject req, OnGateway action) throws Exception {
		JSONObject user = home.session(req);
		if (user == null) {
			return tokenFailed();
		}
		if (req.optString("gatewayid").trim().isEmpty()) {
			return reply(4000, "参数不完整");
		}
		JSONObject g = boundGateway(req, user);
		return g == null ? reply(2001, "未绑定该网关") : action.answer(g, user, req);
	}

	/** The first object of the array whose field equals the value (not empty), or null. */
	static JSONObject find(JSONArray array, String field, String value) {
		for (JSONObject item : Home.items(array)) {
			if (!value.isEmpty() && value.equals(item.optString(field))) {
				return item;
			}
		}
		return null;
	}
}
