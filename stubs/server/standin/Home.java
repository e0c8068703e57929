/*
 * Stand-in for the product's cloud (test side, not the app's code): the home it serves, held in
 * memory. The state is the JSONObject parsed from stubs/home.json (-Dstandin.home); top-level
 * arrays hold the records ("users", "gateways", ...), and the helpers below find and change them.
 * Each gateway holds its devices ("devices", each with its "ctrls" rows) and the "robots",
 * "linkages" and "timers" that the gateway stand-in (GatewayStandIn) keeps as commands arrive.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class Home {

	final JSONObject state;

	Home(String file) throws Exception {
		state = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
	}

	/** A top-level array, created empty if absent. */
	JSONArray array(String name) throws Exception {
		if (state.optJSONArray(name) == null) {
			state.put(name, new JSONArray());
		}
		return state.getJSONArray(name);
	}

	/** An object at a dotted path ("a.b"), created empty along the way if absent. */
	JSONObject object(String path) throws Exception {
		JSONObject at = state;
		for (String name : path.split("\\.")) {
			if (at.optJSONObject(name) == null) {
				at.put(name, new JSONObject());
			}
			at = at.getJSONObject(name);
		}
		return at;
	}

	/** The items of a top-level array whose field, read as text, equals the value. */
	List<JSONObject> find(String array, String field, String value) {
		List<JSONObject> found = new ArrayList<>();
		JSONArray items = state.optJSONArray(array);
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null && value != null && value.trim().equals(item.optString(field))) {
				found.add(item);
			}
		}
		return found;
	}

	JSONObject first(String array, String field, String value) {
		List<JSONObject> found = find(array, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A number read leniently: JSON numbers, numeric strings ("1", " 2.0 "), else 0. */
	static int num(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return (int) Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- users and sessions

	JSONObject user(String username) {
		return first("users", "username", username);
	}

	/** The user whose session (userid + accesstoken) the request carries, or null. */
	JSONObject session(JSONObject request) {
		JSONObject user = first("users", "uid", request.optString("userid"));
		String token = request.optString("accesstoken").trim();
		return user != null && !token.isEmpty() && token.equals(user.optString("accesstoken")) ? user : null;
	}

	/** A fresh token, stored as the user's session. */
	String newToken(JSONObject user) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		user.put("accesstoken", token);
		return token;
	}

	// ---- gateways: each holds "users": [{uid, role}] (role 1 owner, 0 sub-user)

	JSONObject gateway(String gatewayid) {
		return first("gateways", "gatewayid", gatewayid);
	}

	/** The user's role on the gateway: 1 owner, 0 sub-user, -1 not bound. */
	int role(JSONObject gateway, String uid) {
		JSONArray users = gateway.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject binding = users.optJSONObject(i);
			if (binding != null && uid.equals(binding.optString("uid"))) {
				return num(binding.opt("role"));
			}
		}
		return -1;
	}

	List<JSONObject> gatewaysOf(String uid) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray gateways = state.optJSONArray("gateways");
		for (int i = 0; gateways != null && i < gateways.length(); i++) {
			JSONObject g = gateways.optJSONObject(i);
			if (g != null && role(g, uid) >= 0) {
				list.add(g);
			}
		}
		return list;
	}

	// ---- devices: gateway "devices": [{deviceid, devicetype, name, location, online ("0" online), ctrls: [
	//      {ctrlid, actionid, value, inittime, enable}]}]

	/** The array under that name in the object, created empty if absent. */
	static JSONArray list(JSONObject owner, String name) throws Exception {
		if (owner.optJSONArray(name) == null) {
			owner.put(name, new JSONArray());
		}
		return owner.getJSONArray(name);
	}

	/** The objects of an array, as a copy (the array may change meanwhile). */
	static List<JSONObject> items(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				list.add(array.optJSONObject(i));
			}
		}
		return list;
	}

	/** Removes the objects the test accepts; true if any went. */
	static boolean removeIf(JSONArray array, Predicate<JSONObject> test) {
		boolean removed = false;
		for (int i = array == null ? -1 : array.length() - 1; i >= 0; i--) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && test.test(item)) {
				array.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	JSONObject device(JSONObject gateway, String deviceid) {
		for (JSONObject d : items(gateway.optJSONArray("devices"))) {
			if (d.optString("deviceid").equals(deviceid)) {
				return d;
			}
		}
		return null;
	}

	/** The ctrl row with that id on the gateway, with its device: {device, ctrl}; or null. */
	JSONObject[] ctrl(JSONObject gateway, String ctrlid) {
		for (JSONObject d : items(gateway.optJSONArray("devices"))) {
			for (JSONObject c : items(d.optJSONArray("ctrls"))) {
				if (c.optString("ctrlid").equals(ctrlid)) {
					return new JSONObject[] { d, c };
				}
			}
		}
		return null;
	}

	/** Adds a device with a ctrl row per (action id, first value) pair; returns it. */
	JSONObject addDevice(JSONObject gateway, int devicetype, String name, String location, String... actionValues)
			throws Exception {
		String id = newId("d");
		JSONObject device = new JSONObject().put("deviceid", id).put("devicetype", devicetype).put("name", name)
				.put("location", location).put("online", "0").put("init_time", now());
		JSONArray ctrls = list(device, "ctrls");
		for (int i = 0; i + 1 < actionValues.length; i += 2) {
			ctrls.put(new JSONObject().put("ctrlid", "c-" + id.substring(1) + "-" + (i / 2 + 1))
					.put("actionid", actionValues[i]).put("value", actionValues[i + 1]).put("inittime", now())
					.put("enable", 1));
		}
		list(gateway, "devices").put(device);
		return device;
	}

	/** A new id: the prefix and the next number from 5001 on (seeded ids stay below). */
	String newId(String prefix) throws Exception {
		int next = state.optInt("_seq", 5000) + 1;
		state.put("_seq", next);
		return prefix + next;
	}

	/** The time now as "yyyy-MM-dd HH:mm:ss". */
	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
