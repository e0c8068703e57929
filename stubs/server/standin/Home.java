/*
 * Stand-in for the product's cloud (test side, not the app's code): the home it serves, held in
 * memory. The state is the JSONObject parsed from stubs/home.json (-Dstandin.home); top-level
 * arrays hold the records ("users", "gateways", ...), and the helpers below find and change them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
}
