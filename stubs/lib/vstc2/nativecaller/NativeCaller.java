/*
 * Stand-in for the camera SDK's NativeCaller (vstc2.nativecaller, a native P2P bridge in the real
 * SDK), compiled with the app. Only the static methods the app calls.
 * It plays the cameras itself: it keeps them in memory by UID and answers on its own thread, as the
 * SDK's native thread does, through BridgeService's static callbacks. One camera is on the LAN from
 * the start (StartSearch finds it; user admin, password 888888). A second one is new and waits for
 * Wi-Fi details (StartWifiConfig); until then it is on no network. Any other UID becomes a camera on
 * its first StartPPPP, with the user and password given there as its admin account.
 */
package vstc2.nativecaller;

import com.calvemex.kuoer.smarthome.service.BridgeService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeCaller {

	// 连接消息类型 0 的状态值
	private static final int MSG_TYPE_STATUS = 0;
	private static final int STATUS_CONNECTING = 0;
	private static final int STATUS_ONLINE = 2;
	private static final int STATUS_DISCONNECT = 4;
	private static final int STATUS_OFFLINE = 6;
	private static final int STATUS_WRONG_USER_PWD = 8;
	// PPPPGetSystemParams 的参数类型
	private static final int PARAMS_CAMERA = 3;
	private static final int PARAMS_USER = 4;
	private static final int PARAMS_WIFI = 5;
	private static final int PARAMS_ALARM = 6;
	private static final int PARAMS_SDCARD = 7;
	// PPPPCameraControl 的参数
	private static final int CONTROL_BRIGHTNESS = 1;
	private static final int CONTROL_CONTRAST = 2;

	/** 一台摄像头：三组账号（访客、操作员、管理员）、画面参数、网络、移动侦测、SD 卡、是否已连接 */
	private static class Camera {
		final String did;
		final String mac;
		final String name;
		final String[] users = { "", "", "" };
		final String[] pwds = { "", "", "" };
		int brightness = 0;
		int contrast = 128;
		boolean onNetwork = true;      // 新摄像头收到 Wi-Fi 信息前为 false
		String wifiSsid = "";          // 空为有线
		String wifiPwd = "";
		boolean motionArmed;
		int motionSensitivity = 5;     // 1~10
		final int sdTotal = 8 * 1024;  // MB，一张 8G 卡
		final int sdFree = sdTotal;    // 不模拟录像数据，可用空间不变
		boolean sdRecord;
		boolean connected;

		Camera(String did, String name, String adminUser, String adminPwd) {
			this.did = did;
			int h = did.hashCode();  // 由 UID 得出的本地管理 MAC
			this.mac = String.format("02:00:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
			this.name = name;
			users[2] = adminUser;
			pwds[2] = adminPwd;
		}

		boolean login(String user, String pwd) {
			for (int i = 0; i < 3; i++) {
				if (!users[i].isEmpty() && users[i].equals(user) && pwds[i].equals(pwd)) {
					return true;
				}
			}
			return false;
		}
	}

	/** 只在 device 线程上读写 */
	private static final Map<String, Camera> cameras = new LinkedHashMap<>();
	private static final ExecutorService device = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "NativeCaller");
		thread.setDaemon(true);
		return thread;
	});
	private static volatile boolean inited;
	private static volatile boolean searching;

	static {
		cameras.put("IPCAM00001LOCAL", new Camera("IPCAM00001LOCAL", "IPCAM", "admin", "888888"));
		Camera fresh = new Camera("IPCAM00002SETUP", "IPCAM", "admin", "888888");
		fresh.onNetwork = false;
		cameras.put(fresh.did, fresh);
	}

	public static void Init() {
		inited = true;
	}

	/** 关闭所有连接 */
	public static void Free() {
		inited = false;
		device.execute(() -> {
			for (Camera camera : cameras.values()) {
				camera.connected = false;
			}
		});
	}

	public static void StartSearch() {
		searching = true;
		device.execute(() -> {
			for (Camera camera : cameras.values()) {
				if (searching && camera.onNetwork) {
					BridgeService.callBackSearchResult(0, camera.mac, camera.name, camera.did, "127.0.0.1", 81);
				}
			}
		});
	}

	public static void StopSearch() {
		searching = false;
	}

	/** 连接摄像头：先报“连接中”，再报“在线”“用户名密码错误”或（不在网络上时）“不在线”；未 Init 时返回 -1 */
	public static int StartPPPP(String did, String user, String pwd, int mode, String server) {
		if (!inited) {
			return -1;
		}
		device.execute(() -> {
			Camera camera = cameras.get(did);
			if (camera == null) {
				camera = new Camera(did, "IPCAM", user, pwd);
				cameras.put(did, camera);
			}
			BridgeService.callBackMsgNotify(did, MSG_TYPE_STATUS, STATUS_CONNECTING);
			if (!camera.onNetwork) {
				BridgeService.callBackMsgNotify(did, MSG_TYPE_STATUS, STATUS_OFFLINE);
				return;
			}
			camera.connected = camera.login(user, pwd);
			BridgeService.callBackMsgNotify(did, MSG_TYPE_STATUS, camera.connected ? STATUS_ONLINE : STATUS_WRONG_USER_PWD);
		});
		return 0;
	}

	public static void StopPPPP(String did) {
		device.execute(() -> {
			Camera camera = cameras.get(did);
			if (camera != null) {
				camera.connected = false;
			}
		});
	}

	/** 读参数：4 账号，3 画面参数，5 Wi-Fi，6 移动侦测，7 SD 卡；摄像头未连接时没有应答 */
	public static void PPPPGetSystemParams(String did, int type) {
		device.execute(() -> {
			Camera camera = session(did);
			if (camera == null) {
				return;
			}
			if (type == PARAMS_USER) {
				BridgeService.callBackUserParams(did, camera.users[0], camera.pwds[0], camera.users[1],
						camera.pwds[1], camera.users[2], camera.pwds[2]);
			} else if (type == PARAMS_CAMERA) {
				BridgeService.callBackCameraParams(did, camera.brightness, camera.contrast);
			} else if (type == PARAMS_WIFI) {
				BridgeService.callBackWifiParams(did, camera.wifiSsid);
			} else if (type == PARAMS_ALARM) {
				BridgeService.callBackAlarmParams(did, camera.motionArmed ? 1 : 0, camera.motionSensitivity);
			} else if (type == PARAMS_SDCARD) {
				BridgeService.callBackSDCardParams(did, camera.sdTotal, camera.sdFree, camera.sdRecord ? 1 : 0);
			}
		});
	}

	/** 让摄像头改连这个 Wi-Fi；设置后回报当前 Wi-Fi */
	public static void PPPPWifiSetting(String did, String ssid, String pwd) {
		device.execute(() -> {
			Camera camera = session(did);
			if (camera != null) {
				camera.wifiSsid = ssid;
				camera.wifiPwd = pwd;
				BridgeService.callBackWifiParams(did, camera.wifiSsid);
			}
		});
	}

	/** 移动侦测：armed 1 开 0 关，灵敏度 1~10；设置后回报当前值 */
	public static void PPPPAlarmSetting(String did, int armed, int sensitivity) {
		device.execute(() -> {
			Camera camera = session(did);
			if (camera != null && sensitivity >= 1 && sensitivity <= 10) {
				camera.motionArmed = armed == 1;
				camera.motionSensitivity = sensitivity;
				BridgeService.callBackAlarmParams(did, camera.motionArmed ? 1 : 0, camera.motionSensitivity);
			}
		});
	}

	/** SD 卡录像：record 1 开 0 关；设置后回报 SD 卡参数 */
	public static void PPPPSDRecordSetting(String did, int record) {
		device.execute(() -> {
			Camera camera = session(did);
			if (camera != null) {
				camera.sdRecord = record == 1;
				BridgeService.callBackSDCardParams(did, camera.sdTotal, camera.sdFree, camera.sdRecord ? 1 : 0);
			}
		});
	}

	/** 手机把 Wi-Fi 名称和密码发给附近等待配网的新摄像头，它们随即连上网络 */
	public static void StartWifiConfig(String ssid, String pwd) {
		device.execute(() -> {
			for (Camera camera : cameras.values()) {
				if (!camera.onNetwork) {
					camera.wifiSsid = ssid;
					camera.wifiPwd = pwd;
					camera.onNetwork = true;
				}
			}
		});
	}

	/** 设置三组账号，结果 1 成功，未连接时 0 */
	public static void PPPPUserSetting(String did, String user1, String pwd1, String user2, String pwd2,
			String user3, String pwd3) {
		device.execute(() -> {
			Camera camera = session(did);
			if (camera != null) {
				String[] users = { user1, user2, user3 };
				String[] pwds = { pwd1, pwd2, pwd3 };
				for (int i = 0; i < 3; i++) {
					camera.users[i] = users[i];
					camera.pwds[i] = pwds[i];
				}
			}
			BridgeService.callBackSetSystemParamsResult(did, PARAMS_USER, camera != null ? 1 : 0);
		});
	}

	/** 重启：连接断开 */
	public static void PPPPRebootDevice(String did) {
		device.execute(() -> {
			Camera camera = session(did);
			if (camera != null) {
				camera.connected = false;
				BridgeService.callBackMsgNotify(did, MSG_TYPE_STATUS, STATUS_DISCONNECT);
			}
		});
	}

	/** 画面控制：1 亮度，2 对比度；设置后回报当前画面参数 */
	public static void PPPPCameraControl(String did, int param, int value) {
		device.execute(() -> {
			Camera camera = session(did);
			if (camera == null) {
				return;
			}
			if (param == CONTROL_BRIGHTNESS) {
				camera.brightness = value;
			} else if (param == CONTROL_CONTRAST) {
				camera.contrast = value;
			} else {
				return;
			}
			BridgeService.callBackCameraParams(did, camera.brightness, camera.contrast);
		});
	}

	/** 透传 CGI 命令；支持 get_status.cgi?loginuse=..&loginpas=..，回报在线或用户名密码错误 */
	public static void TransferMessage(String did, String cgi, int type) {
		device.execute(() -> {
			Camera camera = session(did);
			if (camera == null || !cgi.startsWith("get_status.cgi?")) {
				return;
			}
			Map<String, String> query = new LinkedHashMap<>();
			for (String pair : cgi.substring(cgi.indexOf('?') + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			boolean ok = camera.login(query.get("loginuse"), query.get("loginpas"));
			BridgeService.callBackCameraStatus(did, ok ? STATUS_ONLINE : STATUS_WRONG_USER_PWD);
		});
	}

	/** 已连接的摄像头，否则 null */
	private static Camera session(String did) {
		Camera camera = cameras.get(did);
		return camera != null && camera.connected ? camera : null;
	}
}
