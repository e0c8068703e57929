/*
 * Runs reads and bulk writes on the ctrl table through whichever CtrlSQLiteHelp each call
 * receives. The singleton itself carries nothing between calls, so the database used depends only
 * on the helper passed in.
 */
package com.calvemex.kuoer.smarthome.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvemex.kuoer.smarthome.bean.CtrlBean;

import java.util.List;

/**
 * 控制表的查询
 */
public class DBManager {

	private static DBManager instance;

	public static synchronized DBManager getDBManager() {
		if (instance == null) {
			instance = new DBManager();
		}
		return instance;
	}

	/** 清空控制表 */
	public void cleanTable(CtrlSQLiteHelp help) {
		help.getWritableDatabase().delete(CtrlSQLiteHelp.TABLE, null, null);
	}

	/** 用云端拉取的控制表整体替换本地控制表（一个事务内先清空再写入） */
	public void replaceData(CtrlSQLiteHelp help, List<CtrlBean> beans) {
		SQLiteDatabase db = help.getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting inside the transaction means any later failure, a null list included, rolls
			// back to the old rows, because setTransactionSuccessful is never reached.
			db.delete(CtrlSQLiteHelp.TABLE, null, null);
			for (CtrlBean bean : beans) {
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("device_id", bean.getDevice_id());
				values.put("action_id", bean.getAction_id());
				values.put("value", bean.getValue());
				values.put("init_time", bean.getInit_time());
				values.put("enable", bean.getEnable());
				// With a repeated id the last bean wins: "1"/"a" followed by "1"/"b" leaves one
				// row with value "b". An empty list leaves the table empty.
				db.insertWithOnConflict(CtrlSQLiteHelp.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 按一列查询一行，没有时返回 null */
	public CtrlBean selectData(CtrlSQLiteHelp help, String column, String value) {
		return select(help, column + "=?", new String[] { value });
	}

	/** 按两列查询一行，没有时返回 null */
	public CtrlBean selectData(CtrlSQLiteHelp help, String column1, String value1, String column2, String value2) {
		return select(help, column1 + "=? AND " + column2 + "=?", new String[] { value1, value2 });
	}

	/**
	 * Builds a bean from the first matching row only and ignores any further matches; the cursor
	 * is closed in finally on both the null path and the bean path.
	 */
	private CtrlBean select(CtrlSQLiteHelp help, String where, String[] args) {
		Cursor cursor = help.getReadableDatabase().query(CtrlSQLiteHelp.TABLE, null, where, args, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			CtrlBean bean = new CtrlBean();
			bean.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
			bean.setDevice_id(cursor.getString(cursor.getColumnIndexOrThrow("device_id")));
			bean.setAction_id(cursor.getString(cursor.getColumnIndexOrThrow("action_id")));
			bean.setValue(cursor.getString(cursor.getColumnIndexOrThrow("value")));
			bean.setInit_time(cursor.getString(cursor.getColumnIndexOrThrow("init_time")));
			bean.setEnable(cursor.getInt(cursor.getColumnIndexOrThrow("enable")));
			return bean;
		} finally {
			cursor.close();
		}
	}
}
