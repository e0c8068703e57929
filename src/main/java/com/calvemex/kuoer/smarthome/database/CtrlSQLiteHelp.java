/*
 * Creates and opens ctrl.db at version 1, with one ctrl table keyed by a text id.
 */
package com.calvemex.kuoer.smarthome.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 控制表：每个设备的每个动作一行
 */
public class CtrlSQLiteHelp extends SQLiteOpenHelper {

	public static final String TABLE = "ctrl";

	public CtrlSQLiteHelp(Context context) {
		super(context, "ctrl.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id primary key lets DBManager.replaceData overwrite a row with the same id through
		// CONFLICT_REPLACE.
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, device_id TEXT, action_id TEXT,"
				+ " value TEXT, init_time TEXT, enable INTEGER)");
	}

	/**
	 * Does nothing, so raising the version number alone keeps the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
