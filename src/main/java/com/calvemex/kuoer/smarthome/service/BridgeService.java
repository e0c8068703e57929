/*
 * Relays camera SDK callbacks to the listener registered for each kind. Listeners sit in static
 * fields, one per kind, so registering a new one replaces the old one and passing null stops
 * delivery. Each callback calls its listener directly on the SDK's thread, so a listener has to
 * move any UI work to the main thread itself.
 */
package com.calvemex.kuoer.smarthome.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 摄像头 SDK（NativeCaller）的回调入口：SDK 在自己的线程里调用这里的静态方法，
 * 再转给各界面通过 setXxxInterface 注册的接口
 */
public class BridgeService extends Service {

	/**
	 * Each field holds at most one listener, which stays referenced until it is replaced or set to
	 * null.
	 */
	private static AddCameraInterface addCameraInterface;
	private static IpcamClientInterface ipcamClientInterface;
	private static UserInterface userInterface;
	private static CameraParamsInterface cameraParamsInterface;
	private static WifiInterface wifiInterface;
	private static AlarmInterface alarmInterface;
	private static SDCardInterface sdCardInterface;

	/**
	 * Returning null refuses binding, so the service can be started but not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Replaces any earlier listener; passing null stops search results from being delivered.
	 */
	public static void setAddCameraInterface(AddCameraInterface face) {
		addCameraInterface = face;
	}

	public static void setIpcamClientInterface(IpcamClientInterface face) {
		ipcamClientInterface = face;
	}

	public static void setUserInterface(UserInterface face) {
		userInterface = face;
	}

	public static void setCameraParamsInterface(CameraParamsInterface face) {
		cameraParamsInterface = face;
	}

	public static void setWifiInterface(WifiInterface face) {
		wifiInterface = face;
	}

	public static void setAlarmInterface(AlarmInterface face) {
		alarmInterface = face;
	}

	public static void setSDCardInterface(SDCardInterface face) {
		sdCardInterface = face;
	}

	// ---------------- SDK 回调 ----------------

	/** 局域网搜索到一台摄像头 */
	public static void callBackSearchResult(int cameraType, String mac, String name, String did, String ip, int port) {
		// Copying the field into a local first means a listener cleared from another thread
		// between the null check and the call cannot cause a NullPointerException.
		AddCameraInterface face = addCameraInterface;
		if (face != null) {
			face.callBackSearchResultData(cameraType, mac, name, did, ip, port);
		}
	}

	/** 连接消息，type 0 为连接状态，param 为状态值（2 在线） */
	public static void callBackMsgNotify(String did, int type, int param) {
		// Connection messages go to two listeners, the client listener first and then the user
		// listener; either one may be absent.
		IpcamClientInterface client = ipcamClientInterface;
		if (client != null) {
			client.BSMsgNotifyData(did, type, param);
		}
		UserInterface user = userInterface;
		if (user != null) {
			user.callBackPPPPMsgNotifyData(did, type, param);
		}
	}

	/** get_status.cgi 的应答 */
	public static void callBackCameraStatus(String did, int status) {
		IpcamClientInterface client = ipcamClientInterface;
		if (client != null) {
			client.CameraStatus(did, status);
		}
	}

	/** 三组用户名和密码：访客、操作员、管理员 */
	public static void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2,
			String user3, String pwd3) {
		// Uses the same fan-out as callBackMsgNotify: the credentials reach the client listener,
		// then the user listener.
		IpcamClientInterface client = ipcamClientInterface;
		if (client != null) {
			client.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
		}
		UserInterface user = userInterface;
		if (user != null) {
			user.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
		}
	}

	/** 设置参数的结果，1 成功 0 失败 */
	public static void callBackSetSystemParamsResult(String did, int paramType, int result) {
		// Only the user listener receives this result; with none registered it is dropped.
		UserInterface user = userInterface;
		if (user != null) {
			user.callBackSetSystemParamsResult(did, paramType, result);
		}
	}

	/** 画面参数：亮度、对比度 */
	public static void callBackCameraParams(String did, int brightness, int contrast) {
		// Delivered only to the listener of this kind, so the values are lost when none is
		// registered.
		CameraParamsInterface face = cameraParamsInterface;
		if (face != null) {
			face.callBackCameraParams(did, brightness, contrast);
		}
	}

	/** 摄像头当前连接的 Wi-Fi，空为有线 */
	public static void callBackWifiParams(String did, String ssid) {
		WifiInterface face = wifiInterface;
		if (face != null) {
			face.callBackWifiParams(did, ssid);
		}
	}

	/** 移动侦测：armed 1 开 0 关，灵敏度 1~10 */
	public static void callBackAlarmParams(String did, int armed, int sensitivity) {
		AlarmInterface face = alarmInterface;
		if (face != null) {
			face.callBackAlarmParams(did, armed, sensitivity);
		}
	}

	/** SD 卡：总容量和可用空间（MB，总容量 0 为无卡），record 1 为正在录像 */
	public static void callBackSDCardParams(String did, int total, int free, int record) {
		SDCardInterface face = sdCardInterface;
		if (face != null) {
			face.callBackSDCardParams(did, total, free, record);
		}
	}

	// ---------------- 界面接口 ----------------

	public interface AddCameraInterface {
		/**
		 * Arguments arrive in the same order callBackSearchResult receives them: type, MAC, name,
		 * id, IP address, port.
		 */
		void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
				String strIpAddr, int port);
	}

	/**
	 * Receives connection messages, get_status replies and credentials forwarded from the
	 * callbacks above.
	 */
	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void CameraStatus(String did, int status);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3,
				String pwd3);
	}

	/**
	 * Declares callBackUserParams with the same signature as IpcamClientInterface, so one class
	 * can implement both interfaces.
	 */
	public interface UserInterface {
		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3,
				String pwd3);

		void callBackSetSystemParamsResult(String did, int paramType, int result);

		void callBackPPPPMsgNotifyData(String did, int type, int param);
	}

	public interface CameraParamsInterface {
		void callBackCameraParams(String did, int brightness, int contrast);
	}

	public interface WifiInterface {
		void callBackWifiParams(String did, String ssid);
	}

	public interface AlarmInterface {
		void callBackAlarmParams(String did, int armed, int sensitivity);
	}

	public interface SDCardInterface {
		void callBackSDCardParams(String did, int total, int free, int record);
	}
}
