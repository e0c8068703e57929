/*
 * Part of the cloud stand-in (test side, not the app's code): the account and sharing endpoints
 * (shared docs/cloud-api.md A2-A8, G6-G10, the reset-password and invite-code calls, M3), added to
 * CloudServer.ROUTES by register(). State kept in the home: "authcodes" {name: {code, time, uid,
 * purpose "account"|"bind", used}}, "invites" {code: {gatewayid, uid, time}}, "terms" {package: text};
 * gateway bindings are the gateway's "users" [{uid, role, binddate}]. Tests read the codes that
 * were "sent" with lastCode / lastInviteCode (over HTTP, so from any class loader).
 */
package standin;

import static standin.CloudServer.ROUTES;
import static standin.CloudServer.boundGateway;
import static standin.CloudServer.home;
import static standin.CloudServer.reply;
import static standin.CloudServer.tokenFailed;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AccountRoutes {

	static final Random RANDOM = new Random();
	static final String PHONE = "^1\\d{10}$", EMAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";

	static long codeLife() { // auth codes expire after -Dstandin.code.seconds (300)
		return Integer.getInteger("standin.code.seconds", 300) * 1000L;
	}

	static void register() {
		// A2: a code for a phone/e-mail. The register screen (it sends appkey) wants a new name: taken -> 5000,
		// else 2003 with a pending uid. The reset screen (no appkey) wants a registered name: 2003 with its uid, else 1001.
		ROUTES.put("/users/getAuthCode", req -> {
			String name = req.optString("username").trim();
			if (!name.matches(PHONE) && !name.matches(EMAIL)) {
				return reply(4000, "请输入正确的手机号或邮箱");
			}
			JSONObject user = home.user(name), old = home.object("authcodes").optJSONObject(name);
			String uid;
			if (req.has("appkey")) {
				if (owner(name) != null) {
					return reply(5000, "该用户已被注册");
				}
				boolean pending = old != null && old.optString("purpose").equals("account") && home.first("users", "uid", old.optString("uid")) == null;
				uid = pending ? old.optString("uid") : home.newId("u"); // a repeated request keeps the pending uid
			} else if (user == null) {
				return reply(1001, "该账号未注册");
			} else {
				uid = user.optString("uid");
			}
			newCode(name, uid, "account");
			return reply(2003, "验证码已发送").put("info", new JSONObject().put("uid", uid));
		});

		// A3: register with the code; 2003 with info.uid (the pending uid from A2)
		ROUTES.put("/users/doRegister", req -> {
			String name = req.optString("username").trim(), password = req.optString("password").trim();
			String nickname = req.optString("nickname").trim();
			if (name.isEmpty() || password.isEmpty() || nickname.isEmpty()) {
				return reply(4000, "参数不完整");
			}
			if (owner(name) != null) {
				return reply(5000, "该用户已被注册");
			}
			JSONObject code = useCode(name, req.optString("authcode"), "account", null);
			if (code == null) {
				return reply(2001, "验证码错误或已过期");
			}
			String uid = code.optString("uid");
			JSONObject user = new JSONObject().put("uid", uid).put("username", name).put("password", password)
					.put("nickname", nickname).put("avatar", "avatar/" + uid + ".png")
					.put("sipuid", uid).put("sippwd", "sip" + (100000 + RANDOM.nextInt(900000)))
					.put("sipaddress", "sip.smarthome.example").put(name.contains("@") ? "email" : "phone", name)
					.put("registertime", Home.now());
			home.array("users").put(user);
			return reply(2003, "注册成功").put("info", new JSONObject().put("uid", uid));
		});

		// reset password (ForgetPasswordActivity): username, authcode, password (MD5)
		ROUTES.put("/users/resetPwd", req -> {
			String name = req.optString("username").trim(), password = req.optString("password").trim();
			if (name.isEmpty() || password.isEmpty()) {
				return reply(4000, "参数不完整");
			}
			JSONObject user = home.user(name);
			if (user == null) {
				return reply(1001, "该账号未注册");
			}
			if (useCode(name, req.optString("authcode"), "account", user.optString("uid")) == null) {
				return reply(2001, "验证码错误或已过期");
			}
			user.put("password", password);
			return reply(2003, "密码已重置");
		});

		// A4: the terms text for the package named in "pagename"
		ROUTES.put("/search/terms/service", req -> {
			String text = home.object("terms").optString(req.optString("pagename").trim(), null);
			return text == null ? reply(2002, "暂无服务条款") : reply(2003, "获取成功").put("info", new JSONObject().put("content", text));
		});

		// A5: logout ends the session (the token stops working)
		ROUTES.put("/api/app/user/logout", req -> {
			JSONObject user = home.session(req);
			if (user == null) {
				return tokenFailed();
			}
			user.remove("accesstoken");
			return reply(2003, "已退出登录");
		});

		// A6: profile; the avatar path (no leading '/') is served as an image by image(..)
		ROUTES.put("/users/profile", req -> {
			JSONObject user = home.session(req);
			if (user == null) {
				return tokenFailed();
			}
			return reply(2003, "获取成功").put("info", new JSONObject().put("uid", user.optString("uid"))
					.put("username", user.optString("username")).put("nickname", user.optString("nickname"))
					.put("avatar", user.optString("avatar", "avatar/" + user.optString("uid") + ".png"))
					.put("phone", contact(user, "phone")).put("email", contact(user, "email")));
		});

		// A7/A8: bind a phone/e-mail to the signed-in user; result both top-level and in info (cloud-api §11.2)
		ROUTES.put("/users/getBindAuthCode", req -> {
			JSONObject user = home.session(req);
			String name = req.optString("username").trim();
			if (user == null) {
				return bindReply(1004, "token失效，请重新登录");
			} else if (!name.matches(PHONE) && !name.matches(EMAIL)) {
				return bindReply(4000, "请输入正确的手机号或邮箱");
			} else if (owner(name) != null) {
				return bindReply(5000, "该账号已被使用");
			}
			newCode(name, user.optString("uid"), "bind");
			return bindReply(2003, "验证码已发送");
		});
		ROUTES.put("/users/doBind", req -> {
			JSONObject user = home.session(req);
			String name = req.optString("username").trim();
			if (user == null) {
				return bindReply(1004, "token失效，请重新登录");
			} else if (owner(name) != null) {
				return bindReply(5000, "该账号已被使用");
			} else if (useCode(name, req.optString("authcode"), "bind", user.optString("uid")) == null) {
				return bindReply(2001, "验证码错误或已过期");
			}
			user.put(name.contains("@") ? "email" : "phone", name);
			return bindReply(2003, "绑定成功");
		});

		// G6: every user bound to the gateway with its role (the owner's screen keeps the role-0 ones)
		ROUTES.put("/api/app/gateway/user/list/v1", req -> CloudServer.gatewayReply(req, (g, me) -> {
			org.json.JSONArray info = new org.json.JSONArray();
			for (JSONObject b : Home.items(g.optJSONArray("users"))) {
				JSONObject u = home.first("users", "uid", b.optString("uid"));
				if (u != null) {
					info.put(new JSONObject().put("userid", u.optString("uid")).put("username", u.optString("username"))
							.put("nickname", u.optString("nickname")).put("role", Home.num(b.opt("role")))
							.put("headimg", u.optString("avatar")).put("phone", contact(u, "phone"))
							.put("email", contact(u, "email"))
							.put("binddate", b.optString("binddate", g.optString("activationtime", "2026-01-01 08:00:00"))));
				}
			}
			return info;
		}));

		// invite code (InviteSubUsersActivity): owner only; one live code per gateway
		ROUTES.put("/api/app/gateway/invite/code/v1", req -> {
			JSONObject user = home.session(req);
			JSONObject g = user == null ? null : boundGateway(req, user);
			if (user == null) {
				return tokenFailed();
			} else if (g == null || home.role(g, user.optString("uid")) != 1) {
				return reply(2002, g == null ? "未绑定该网关" : "只有主用户可以邀请子用户");
			}
			JSONObject invites = home.object("invites");
			dropInvites(g);
			String code;
			do {
				code = String.format("%06d", RANDOM.nextInt(1000000));
			} while (invites.has(code));
			invites.put(code, new JSONObject().put("gatewayid", g.optString("gatewayid"))
					.put("uid", user.optString("uid")).put("time", System.currentTimeMillis()));
			return reply(2003, "获取成功").put("info", new JSONObject().put("code", code)
					.put("gatewayid", g.optString("gatewayid")).put("gatewayname", g.optString("gatewayname")));
		});

		// G10: the code joins the caller to its gateway as a sub-user (role 0); the code is used up
		ROUTES.put("/app/invite/touser", req -> {
			JSONObject user = home.session(req);
			if (user == null) {
				return tokenFailed();
			}
			String code = req.optString("code").trim();
			JSONObject invite = home.object("invites").optJSONObject(code);
			JSONObject g = invite == null ? null : home.gateway(invite.optString("gatewayid"));
			if (g == null || System.currentTimeMillis() - invite.optLong("time") > 24 * 3600 * 1000L) {
				return reply(3001, "邀请码错误");
			} else if (home.role(g, user.optString("uid")) >= 0) {
				return reply(3001, "您已绑定该网关");
			}
			home.object("invites").remove(code);
			Home.list(g, "users").put(new JSONObject().put("uid", user.optString("uid")).put("role", 0).put("binddate", Home.now()));
			return reply(2003, "已加入网关“" + g.optString("gatewayname") + "”")
					.put("info", new JSONObject().put("gatewayid", g.optString("gatewayid")).put("role", 0));
		});

		// G9: the owner removes a sub-user (receiverid)
		ROUTES.put("/api/app/user/remove/gateway/bymain", req -> {
			JSONObject user = home.session(req);
			JSONObject g = user == null ? null : boundGateway(req, user);
			String receiver = req.optString("receiverid").trim();
			if (user == null) {
				return tokenFailed();
			} else if (g == null || home.role(g, user.optString("uid")) != 1) {
				return reply(2002, g == null ? "未绑定该网关" : "只有主用户可以删除子用户");
			} else if (home.role(g, receiver) != 0) {
				return reply(2002, "该用户不是此网关的子用户");
			}
			unbind(g, receiver, true);
			return reply(2003, "解绑成功").put("info", new JSONObject());
		});

		// G7: a sub-user leaves the gateway (the owner unbinds through the gateway instead)
		ROUTES.put("/app/remove/bind", req -> {
			JSONObject user = home.session(req);
			JSONObject g = user == null ? null : boundGateway(req, user);
			if (user == null) {
				return tokenFailed();
			} else if (g == null || home.role(g, user.optString("uid")) != 0) {
				return reply(2002, g == null ? "未绑定该网关" : "主用户请在网关设置中解绑");
			}
			unbind(g, user.optString("uid"), false);
			return reply(2003, "解绑成功").put("info", new JSONObject());
		});

		// G8: reset the binding: a sub-user leaves; the owner frees the gateway (every binding and its invite go)
		ROUTES.put("/api/app/remove/gateway/bind/v1", req -> {
			JSONObject user = home.session(req);
			JSONObject g = user == null ? null : boundGateway(req, user);
			if (user == null) {
				return tokenFailed();
			} else if (g == null) {
				return reply(2002, "未绑定该网关");
			}
			String uid = user.optString("uid");
			if (home.role(g, uid) == 1) {
				for (JSONObject b : Home.items(g.optJSONArray("users"))) {
					unbind(g, b.optString("uid"), !b.optString("uid").equals(uid));
				}
				dropInvites(g);
			} else {
				unbind(g, uid, false);
			}
			return reply(2003, "重置成功");
		});

		// test control (not an app endpoint): the last code sent to a name, or a gateway's live invite code
		ROUTES.put("/standin/codes", req -> {
			String code = null;
			if (req.has("username")) {
				JSONObject c = home.object("authcodes").optJSONObject(req.optString("username").trim());
				code = c == null ? null : c.optString("code");
			} else {
				for (String c : keys(home.object("invites"))) {
					code = home.object("invites").getJSONObject(c).optString("gatewayid").equals(req.optString("gatewayid").trim()) ? c : code;
				}
			}
			return code == null ? reply(2002, "没有验证码") : reply(2003, "ok").put("info", new JSONObject().put("code", code));
		});
	}

	// ---- helpers

	/** The user whose username, phone or e-mail is this name, or null. */
	static JSONObject owner(String name) {
		for (String field : new String[] { "username", "phone", "email" }) {
			JSONObject u = home.first("users", field, name);
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	/** The user's phone or e-mail: as bound, else the username when it is one. */
	static String contact(JSONObject user, String field) {
		String name = user.optString("username");
		return user.optString(field, name.matches(field.equals("phone") ? PHONE : EMAIL) ? name : "");
	}

	static java.util.List<String> keys(JSONObject o) {
		java.util.List<String> list = new java.util.ArrayList<>();
		o.keys().forEachRemaining(list::add);
		return list;
	}

	/** Drops the gateway's invitation codes. */
	static void dropInvites(JSONObject g) throws Exception {
		for (String c : keys(home.object("invites"))) {
			if (home.object("invites").getJSONObject(c).optString("gatewayid").equals(g.optString("gatewayid"))) {
				home.object("invites").remove(c);
			}
		}
	}

	static void newCode(String name, String uid, String purpose) throws Exception {
		home.object("authcodes").put(name, new JSONObject().put("code", String.format("%06d", RANDOM.nextInt(1000000)))
				.put("time", System.currentTimeMillis()).put("uid", uid).put("purpose", purpose));
	}

	/** The stored code entry if the code matches, is unused and fresh, has the purpose (and uid, if given); it is used up. */
	static JSONObject useCode(String name, String code, String purpose, String uid) throws Exception {
		JSONObject c = home.object("authcodes").optJSONObject(name);
		if (c == null || c.optBoolean("used") || !c.optString("code").equals(code.trim()) || !c.optString("purpose").equals(purpose)
				|| System.currentTimeMillis() - c.optLong("time") > codeLife() || (uid != null && !uid.equals(c.optString("uid")))) {
			return null;
		}
		return c.put("used", true);
	}

	static JSONObject bindReply(int result, String msg) throws Exception {
		return reply(result, msg).put("info", new JSONObject().put("result", result).put("msg", msg));
	}

	/** Removes the user's binding to the gateway; a removed user who did not ask gets an unbind push. */
	static void unbind(JSONObject g, String uid, boolean tell) throws Exception {
		Home.removeIf(Home.list(g, "users"), b -> uid.equals(b.optString("uid")));
		if (tell) {
			PushStandIn.push(uid, GatewayStandIn.payload(4, "解除绑定",
					new JSONObject().put("content", "您已被移出网关 " + g.optString("gatewayname"))));
		}
	}

	// ---- test helpers (any class loader: they ask the running server)

	/** The last code sent for this phone/e-mail (register, reset or bind), or null. */
	public static String lastCode(String username) {
		return ask("username", username);
	}

	/** The gateway's live invitation code, or null. */
	public static String lastInviteCode(String gatewayid) {
		return ask("gatewayid", gatewayid);
	}

	private static String ask(String key, String value) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("standin.cloud.port", 80)
					+ "/standin/codes?" + key + "=" + URLEncoder.encode(value, "UTF-8")).openConnection();
			JSONObject info = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("info");
			return info == null ? null : info.optString("code");
		} catch (Exception e) {
			throw new IllegalStateException("cloud stand-in did not answer", e);
		}
	}

	// ---- M3: avatars as images

	/**
	 * Answers GET /avatar/<uid>.png with a small PNG of one colour (from the uid) and returns true; false for
	 * any other path. ROUTES only carries JSON, so CloudServer.handle must call this first.
	 */
	static boolean image(HttpExchange exchange, String path) throws Exception {
		if (!path.matches("/avatar/[^/]+\\.png")) {
			return false;
		}
		byte[] body = png(0x808080 | path.hashCode() & 0x7f7f7f, 16);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		return true;
	}

	/** A size x size PNG filled with one RGB colour. */
	static byte[] png(int rgb, int size) throws Exception {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				z.write(0); // filter: none
				for (int x = 0; x < size; x++) {
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 }); // 8-bit RGB
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
