/*
 * Stand-in for the product's cloud (test side, not the app's code): the home it serves,
 * held in memory and seeded from stubs/home.json.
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

	/** The items of a top-level array whose field equals the value. */
	List<JSONObject> find(String array, String field, String value) {
		List<JSONObject> found = new ArrayList<>();
		JSONArray items = state.optJSONArray(array);
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (value != null && value.equals(item.optString(field))) {
				found.add(item);
			}
		}
		return found;
	}

	JSONObject first(String array, String field, String value) {
		List<JSONObject> found = find(array, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	JSONObject user(String username) {
		return first("users", "username", username);
	}

	/** The user whose session the request carries, or null. */
	JSONObject session(JSONObject request) {
		JSONObject user = first("users", "uid", request.optString("userid"));
		String token = request.optString("accesstoken");
		return user != null && !token.isEmpty() && token.equals(user.optString("token")) ? user : null;
	}

	String newToken(JSONObject user) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		user.put("token", token);
		return token;
	}

	/** The user's role on the gateway: 1 owner, 0 sub-user, -1 not bound. */
	int role(JSONObject gateway, String uid) {
		JSONArray users = gateway.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			if (uid.equals(users.optJSONObject(i).optString("uid"))) {
				return users.optJSONObject(i).optInt("role");
			}
		}
		return -1;
	}

	List<JSONObject> gatewaysOf(String uid) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray gateways = state.optJSONArray("gateways");
		for (int i = 0; gateways != null && i < gateways.length(); i++) {
			if (role(gateways.optJSONObject(i), uid) >= 0) {
				list.add(gateways.optJSONObject(i));
			}
		}
		return list;
	}

	void record(String array, JSONObject item) throws Exception {
		if (!state.has(array)) {
			state.put(array, new JSONArray());
		}
		state.getJSONArray(array).put(item);
	}
}
