/*
 * Part of the cloud stand-in (test side, not the app's code): the per-device alarm push switches of
 * shared docs/cloud-api.md D8, added to CloudServer.ROUTES by register(). A device's "alertpush" ("0"
 * off, anything else or absent on) is what the gateway stand-in (GatewayStandIn.set) reads before it
 * raises an alarm push. The list is of the device types the app posts alarm notifications for
 * (PushMassageReceiver).
 */
package standin;

import static standin.CloudServer.ROUTES;
import static standin.CloudServer.reply;
import static standin.GatewayRoutes.onGateway;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensorRoutes {

	static final String ALERT_TYPES = ",8,9,10,11,12,20,22,23,33,34,";

	static void register() {
		// the gateway's alarm devices with their push switch (status 1 on, 0 off)
		ROUTES.put("/api/app/gateway/device/alert/push/switch/list/v1", req -> onGateway(req, (g, user, r) -> {
			JSONArray info = new JSONArray();
			for (JSONObject d : Home.items(g.optJSONArray("devices"))) {
				int type = Home.num(d.opt("devicetype"));
				if (ALERT_TYPES.contains("," + type + ",")) {
					info.put(new JSONObject().put("deviceid", d.optString("deviceid")).put("name", d.optString("name"))
							.put("location", d.optString("location")).put("devicetype", type)
							.put("status", "0".equals(d.optString("alertpush")) ? 0 : 1));
				}
			}
			return reply(2003, "获取成功").put("info", info);
		}));

		// D8 switch one device's alarm pushes on (1) or off (0)
		ROUTES.put("/api/app/gateway/device/alert/push/switch/update/v1", req -> onGateway(req, (g, user, r) -> {
			String status = r.optString("status").trim();
			JSONObject device = CloudServer.home.device(g, r.optString("deviceid").trim());
			if (!status.equals("0") && !status.equals("1")) {
				return reply(4000, "参数不完整");
			}
			if (device == null) {
				return reply(2002, "设备不存在");
			}
			device.put("alertpush", status);
			return reply(2003, status.equals("1") ? "报警推送已开启" : "报警推送已关闭");
		}));
	}
}
