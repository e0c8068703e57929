/*
 * Stand-in for the product's cloud (test side, not the app's code): an HTTP server on
 * 127.0.0.1 (port 80, or -Dstandin.cloud.port) that answers the app's calls from the home in
 * Home, computed from each request and that state. Every host name the app uses is mapped to
 * 127.0.0.1 by stubs/hosts, so paths alone tell the endpoints apart.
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

	interface Endpoint {
		JSONObject answer(JSONObject request) throws Exception;
	}

	private static final Map<String, Endpoint> ROUTES = new HashMap<>();
	static Home home;

	/** Starts the server once per JVM; later calls, from any class loader, do nothing. */
	public static synchronized void start() {
		if (System.getProperty("standin.cloud.started") != null) {
			return;
		}
		try {
			home = new Home(System.getProperty("standin.home", "stubs/home.json"));
			routes();
			HttpServer server = HttpServer.create(
					new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.cloud.port", 80)), 0);
			server.createContext("/", CloudServer::handle);
			server.start();
		} catch (BindException e) {
			// already serving in this JVM
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("standin.cloud.started", "true");
	}

	public static void main(String[] args) {
		start();
	}

	private static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
			Endpoint endpoint = ROUTES.get(path);
			byte[] body;
			int status = 200;
			if (endpoint == null) {
				status = 404;
				body = "{}".getBytes(StandardCharsets.UTF_8);
			} else {
				JSONObject request = request(exchange);
				synchronized (CloudServer.class) {
					body = endpoint.answer(request).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	/** The JSON body, with the query string's parameters added. */
	private static JSONObject request(HttpExchange exchange) throws Exception {
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		JSONObject request = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return request;
	}

	static JSONObject reply(int result, String msg) throws Exception {
		return new JSONObject().put("code", 200).put("result", result).put("msg", msg);
	}

	private static void routes() {
		ROUTES.put("/api/app/user/login", req -> {
			JSONObject user = home.user(req.optString("username"));
			if (user == null || !user.optString("password").equalsIgnoreCase(req.optString("password"))) {
				return reply(1001, "账号或密码错误");
			}
			JSONObject info = new JSONObject().put("uid", user.optString("uid"))
					.put("accesstoken", home.newToken(user));
			for (String key : new String[] { "avatar", "nickname", "sipuid", "sippwd", "sipaddress" }) {
				info.put(key, user.optString(key));
			}
			return reply(2003, "登录成功").put("info", info);
		});
		ROUTES.put("/gateway/list", req -> {
			JSONObject user = home.session(req);
			if (user == null) {
				return reply(1004, "token失效");
			}
			JSONArray info = new JSONArray();
			for (JSONObject g : home.gatewaysOf(user.optString("uid"))) {
				info.put(new JSONObject().put("gatewayid", g.optString("gatewayid"))
						.put("gatewayname", g.optString("gatewayname"))
						.put("role", home.role(g, user.optString("uid")))
						.put("sipaccount", g.optString("sipaccount"))
						.put("secret", g.optString("secret"))
						.put("online", g.optInt("online")));
			}
			return reply(2003, "成功").put("info", info);
		});
		Endpoint pushReport = req -> {
			if (req.optString("clientid").isEmpty()) {
				return reply(4000, "缺少clientid");
			}
			home.record("pushclients", new JSONObject().put("clientid", req.optString("clientid"))
					.put("deviceid", req.optString("deviceid")).put("userid", req.optString("userid")));
			return reply(2003, "成功");
		};
		ROUTES.put("/app/getui/reported/device/info", pushReport);
		ROUTES.put("/app/getui/reported/info", pushReport);
	}
}
