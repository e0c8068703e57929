/*
 * Part of the cloud stand-in (test side, not the app's code): the device endpoints of shared
 * docs/cloud-api.md §3 that the device manager and the add-device wizard call besides the lists
 * (D6 name and room, D7 product version), added to CloudServer.ROUTES by register(). A device's
 * "version" and "init_time" (set when the gateway includes it) are read from the home; a device
 * without them shows the gateway's firmware version and activation time.
 */
package standin;

import static standin.CloudServer.ROUTES;
import static standin.CloudServer.boundGateway;
import static standin.CloudServer.home;
import static standin.CloudServer.reply;
import static standin.CloudServer.tokenFailed;

import org.json.JSONObject;

public class DeviceRoutes {

	interface OnDevice {
		JSONObject answer(JSONObject gateway, JSONObject device, JSONObject request) throws Exception;
	}

	static void register() {
		// D6 name and room of a device (device manager edit, last step of the wizard)
		ROUTES.put("/editor/device/name", req -> onDevice(req, (g, d, r) -> {
			String name = r.optString("nickname").trim(), location = r.optString("location").trim();
			if (name.isEmpty() || location.isEmpty()) {
				return reply(4000, "参数不完整");
			}
			d.put("name", name).put("location", location);
			return reply(2003, "修改成功");
		}));

		// D7 product version and the time the device joined
		ROUTES.put("/app/device/getDeviceVersion", req -> onDevice(req, (g, d, r) -> reply(2003, "获取成功")
				.put("info", new JSONObject().put("version", d.optString("version", g.optString("firmwareversion", "1.0.0")))
						.put("init_time", d.optString("init_time", g.optString("activationtime", "2026-01-01 08:00:00"))))));
	}

	/** Checks the session, the binding and the device (deviceid), then answers. */
	static JSONObject onDevice(JSONObject req, OnDevice answer) throws Exception {
		JSONObject user = home.session(req);
		if (user == null) {
			return tokenFailed();
		}
		JSONObject g = boundGateway(req, user);
		JSONObject d = g == null ? null : home.device(g, req.optString("deviceid").trim());
		if (d == null) {
			return reply(2002, g == null ? "未绑定该网关" : "设备不存在");
		}
		return answer.answer(g, d, req);
	}
}
