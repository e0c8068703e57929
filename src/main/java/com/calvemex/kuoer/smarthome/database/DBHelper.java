/*
 * Opens camera.db at version 1, creates its camera table the first time the database is opened,
 * and owns the one CameraDao that uses it. getInstance hands out a single helper per process, so
 * every CameraDao call shares it.
 */
package com.calvemex.kuoer.smarthome.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地摄像头数据库：每个摄像头一行
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String TABLE_CAMERA = "camera";

	private static DBHelper instance;
	private final CameraDao cameraDao;

	private DBHelper(Context context) {
		super(context, "camera.db", null, 1);
		cameraDao = new CameraDao(this);
	}

	/**
	 * Synchronized so two threads cannot both see null and build two helpers; keeping the
	 * application context means the singleton never holds an Activity.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	public CameraDao getMyCameraDao() {
		return cameraDao;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CAMERA + " (camera_id TEXT PRIMARY KEY, camera_name TEXT,"
				+ " camera_pwd TEXT, camera_mac TEXT, camera_remark TEXT, camera_status INTEGER)");
	}

	/**
	 * Empty, so raising the version number alone keeps the existing camera table and its columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
