/*
 * Part of the cloud stand-in (test side, not the app's code): the gateway endpoints of shared
 * docs/cloud-api.md (G3 rename, G4 area, G5 security password) and the province and city lists on the
 * fixed host (W3, W4), added to CloudServer.ROUTES by register(), which also starts the binding stand-in
 * (BindStandIn). The lists come from the home's "regions" {country: [{province, provinceID, cities:
 * [{city, cityID}]}]}; the gateway's "city" picks its outdoor weather (the home's "weather", by city).
 */
package standin;

import static standin.CloudServer.ROUTES;
import static standin.CloudServer.boundGateway;
import static standin.CloudServer.home;
import static standin.CloudServer.reply;
import static standin.CloudServer.tokenFailed;

import org.json.JSONArray;
import org.json.JSONObject;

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

		BindStandIn.start();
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
