/*
 * Global holder for the server root, API paths, mutable session state and Intent extra keys. Each
 * path is relative and is appended to HOST to form a request URL. The static session fields start
 * as null or 0, are written by the login and gateway-selection code, and are read wherever a
 * request or command needs the current user or gateway. ONLINE is also written by MyPjsipService:
 * 1 after a registration answered with code 200, 0 for any other code or after teardown.
 */
package com.calvemex.kuoer.smarthome.app;

// 全局常量与会话信息
public class Constants {

	// ---------------- 服务器 ----------------
	// 服务器根地址，所有接口路径都拼在它后面，必须以 "/" 结尾
	public static final String HOST = "http://api.smarthome.example/";

	// 应用内广播的接收权限（signature）：别的应用发出的同名广播收不到
	public static final String BROADCAST_PERMISSION = "com.calvemex.kuoer.smarthome.permission.BROADCAST";

	// 账户
	public static final String USER_GETAUTHCODE = "users/getAuthCode";
	/**
	 * Paths are joined straight onto HOST, so none of them starts with a slash; for example HOST
	 * plus users/doRegister gives the registration URL.
	 */
	public static final String USER_DOREGISTER = "users/doRegister";
	public static final String USERS_PROFILE = "users/profile";
	public static final String USER_RESETPWD = "users/resetPwd";
	public static final String SEARCH_TERMS_SERVICE = "search/terms/service";
	public static final String API_APP_USER_LOGOUT = "api/app/user/logout";
	public static final String API_APP_USER_REMOVE_GATEWAY_BYMAIN = "api/app/user/remove/gateway/bymain";

	// 网关
	public static final String GATEWAY_LIST = "gateway/list";
	/**
	 * Paths with an api/app prefix and a v1 suffix sit beside plain ones in the same group, and
	 * all are concatenated to HOST in the same way.
	 */
	public static final String API_APP_GATEWAY_BASE_INFO = "api/app/gateway/base/info/v1";
	public static final String EDIT_GATEWAY_NAME = "edit/gateway/name";
	public static final String API_APP_GATEWAY_SECRET_UPDATE = "api/app/gateway/secret/update/v1";
	public static final String API_APP_GATEWAY_USER_LIST = "api/app/gateway/user/list/v1";
	public static final String APP_REMOVE_BIND = "app/remove/bind";
	public static final String API_APP_REMOVE_GATEWAY_BIND = "api/app/remove/gateway/bind/v1";
	public static final String APP_INVITE_TOUSER = "app/invite/touser";
	public static final String SEARCH_GATEWAY_IP = "search/gateway/ip";

	// 设备
	public static final String DEVICE_DETAIL = "device/detail";
	public static final String DEVICE_LIST_BY_CONDITION = "device/list/by/condition";
	public static final String API_APP_DEVICE_CONDITION_LIST = "api/app/device/condition/list/v1";
	public static final String API_APP_DEICE_LIST = "api/app/device/list/v1";
	public static final String DEVICE_LIST = "device/list";
	public static final String EDITOR_DEVICE_NAME = "editor/device/name";
	public static final String APP_DEVICE_GETDEVICEVERSION = "app/device/getDeviceVersion";

	// 日志 / 消息
	public static final String API_APP_GATEWAY_DEVICE_LOG_FIRST = "api/app/gateway/device/log/first/v1";
	public static final String API_APP_GATEWAY_DEVICE_LOG = "api/app/gateway/device/log/v1";
	public static final String API_APP_ALERT_LOG_LIST_FIRST = "api/app/alert/log/list/first/v1";
	public static final String API_APP_ALERT_LOG_LIST = "api/app/alert/log/list/v1";
	public static final String API_APP_MESSAGE_CENTER_LIST = "api/app/message/center/list/v1";
	public static final String SEARCH_GATEWAY_LOG = "search/gateway/log";
	public static final String RELOAD_GATEWAY_LOG = "reload/gateway/log";

	// 情景 / 联动 / 定时
	public static final String APP_SEARCH_ROBOT = "app/search/robot";
	public static final String APP_INFO_ROBOT = "app/info/robot";
	public static final String API_APP_GATEWAY_ROBOT_MAPPING_LIST = "api/app/gateway/robot/mapping/list/v1";
	public static final String APP_SEARCH_LINKAGE_LIST = "app/search/linkage/list";
	public static final String APP_SEARCH_LINKAGE_INFO = "app/search/linkage/info";
	public static final String APP_SEARCH_TIMER = "app/search/timer";

	// 天气
	public static final String APP_WEATHER_OUTDOOR = "app/weather/outdoor";
	public static final String APP_WEATHER_INDOOR = "app/weather/indoor";

	// 反馈
	public static final String APP_FEEDBACK = "app/feedback";
	public static final String API_APP_FEEDBACK_FAULT = "api/app/feedback/fault/v1";
	// 网关控制表（HttpUtil.pullCtrlData）、邀请码（InviteSubUsersActivity）
	public static final String API_APP_GATEWAY_CTRL_LIST = "api/app/gateway/ctrl/list/v1";
	public static final String API_APP_GATEWAY_INVITE_CODE = "api/app/gateway/invite/code/v1";

	// ---------------- 会话信息（登录 / 选择网关时写入） ----------------
	public static String USERID;
	/**
	 * Like every String field here, this stays null until code writes it, so a read before login
	 * gets null.
	 */
	public static String ACCESSTOKEN;
	public static String AVATAR;
	public static String NICKNAME;
	public static String LOGIN_TIME;
	public static String PHONE;
	public static String EMAIL;
	/**
	 * Int session fields default to 0 until assigned.
	 */
	public static int PLATFORM;
	// 手机设备标识，登录/注册时作为 deviceid 上传
	public static String DEVICE_ID;
	// SIP 账号
	public static String SIPUID;
	/**
	 * SIP credentials and server address held for the session; null until set.
	 */
	public static String SIPPWD;
	public static String SIPADDRESS;
	// 当前网关
	public static String GATEWAY_ID;
	/**
	 * CustomApplication.setGatewayBean writes GATEWAY_ID and GATEWAYACCOUNT together, and on null
	 * clears them along with SECURITYPWD; GATEWAY_RENAME and GATEWAYLISTSIZE are not touched
	 * there.
	 */
	public static String GATEWAYACCOUNT;
	public static String GATEWAY_RENAME;
	public static String SECURITYPWD;
	public static int GATEWAYLISTSIZE;
	// 绑定网关时输入的 WiFi
	public static String WIFISSID;
	public static String WIFIPWD;
	// 登录超时标志（置 1）
	public static int RESET;
	// 在线标志（1 = 在线）
	public static int ONLINE;

	// ---------------- Intent extra key ----------------
	public static final String EXTRA_MSG = "extra_msg";
	/**
	 * MyPjsipService puts each parsed gateway message under EXTRA_MSG, so receivers must read it
	 * with this same key.
	 */
	public static final String EXTRA_DEVICE_BEAN = "extra_device_bean";
	public static final String EXTRA_DEVICE_LIST = "extra_device_list";
	public static final String EXTRA_DEVICE_STATE_LIST = "extra_device_state_list";
	public static final String EXTRA_DEVICE_STATE = "extra_device_state";
	public static final String EXTRA_DEVICE_TYPE = "extra_device_type";
	public static final String EXTRA_DEVICE_ID = "extra_device_id";
	public static final String EXTRA_ADD_DEVICE_TYPE = "extra_add_device_type";
	public static final String EXTRA_ACTION_ID = "extra_action_id";
	public static final String EXTRA_VALUE = "extra_value";
	public static final String EXTRA_RULE = "extra_rule";
	public static final String EXTRA_POSITION_LIST = "extra_position_list";
	public static final String EXTRA_TRIGGER_LIST = "extra_trigger_list";
	public static final String EXTRA_LINKAGE_ID = "extra_linkage_id";
	public static final String EXTRA_LINKAGE_NAME = "extra_linkage_name";
	public static final String EXTRA_ROBOT_BEAN = "extra_robot_bean";
	public static final String EXTRA_ROBOT_NAME = "extra_robot_name";
	public static final String EXTRA_TIMING_SHOW_BEAN = "extra_timing_show_bean";
	public static final String EXTRA_WIFI_NAME = "extra_wifi_name";
	public static final String EXTRA_WIFI_PWD = "extra_wifi_pwd";
	public static final String EXTRA_CURRENT_WIFI_SSID = "extra_current_wifi_ssid";
	/**
	 * AppUpdateService reads these two when started: the download URL, and a path whose last
	 * segment names the saved package.
	 */
	public static final String EXTRA_APK_URL = "extra_apk_url";
	public static final String EXTRA_FILE_PATH = "extra_file_path";

	// 联动条件取值范围，格式 "[min,max]"，开关类为 "[0,0]" / "[1,1]"
	public static String isValue(int min, int max) {
		// Builds the range text for a linkage condition, e.g. isValue(10, 30) gives [10,30].
		return "[" + min + "," + max + "]";
	}
}
