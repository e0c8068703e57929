/*
 * Reads and writes the camera table in DBHelper's database, turning each row into a CameraBean and
 * back. query and toValues hold the only mapping between bean fields and the camera_* columns, so
 * a schema change must update both along with DBHelper.onCreate. Each lookup takes a column name
 * and a value; the value is bound as a ? argument, and the column name goes straight into the SQL,
 * so it must be a column of the table.
 */
package com.calvemex.kuoer.smarthome.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calvemex.kuoer.smarthome.bean.CameraBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头表的增删改查，column 为列名（如 "camera_id"），值都作为参数传入
 */
public class CameraDao {

	private final DBHelper helper;

	CameraDao(DBHelper helper) {
		this.helper = helper;
	}

	/**
	 * Goes through the DBHelper singleton, so every caller shares one DAO and one database helper.
	 */
	public static CameraDao getInstance(Context context) {
		return DBHelper.getInstance(context).getMyCameraDao();
	}

	/**
	 * Returns true when at least one row matches, because moveToFirst fails on an empty cursor;
	 * the cursor is closed in finally either way.
	 */
	public boolean isExists(String column, String value) {
		Cursor cursor = helper.getReadableDatabase().query(DBHelper.TABLE_CAMERA, null, column + "=?",
				new String[] { value }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * SQLiteDatabase.insert returns -1 instead of throwing when camera_id already exists, so a
	 * duplicate leaves the stored row unchanged.
	 */
	public void insert(CameraBean bean) {
		helper.getWritableDatabase().insert(DBHelper.TABLE_CAMERA, null, toValues(bean));
	}

	/** 按 camera_id 更新；没有这一行或写库出错时抛 SQLException */
	public void update(CameraBean bean) throws SQLException {
		try {
			// toValues also writes camera_id with the same value used in the WHERE clause, so the
			// key does not change. Example: device_id "A" with no row "A" gives rows 0 and
			// SQLException "no camera A".
			int rows = helper.getWritableDatabase().update(DBHelper.TABLE_CAMERA, toValues(bean), "camera_id=?",
					new String[] { bean.getDevice_id() });
			if (rows == 0) {
				throw new SQLException("no camera " + bean.getDevice_id());
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public List<CameraBean> select() {
		return query(null, null);
	}

	/** 没有匹配的行时返回空的 CameraBean（device_id 为 null） */
	public CameraBean select(String column, String value) {
		// When several rows match, only the first one SQLite returns is used.
		List<CameraBean> beans = query(column + "=?", new String[] { value });
		return beans.isEmpty() ? new CameraBean() : beans.get(0);
	}

	public void delete(String column, String value) {
		helper.getWritableDatabase().delete(DBHelper.TABLE_CAMERA, column + "=?", new String[] { value });
	}

	/**
	 * An empty result gives an empty list, never null; getColumnIndexOrThrow throws
	 * IllegalArgumentException if a column is missing.
	 */
	private List<CameraBean> query(String where, String[] args) {
		List<CameraBean> beans = new ArrayList<>();
		Cursor cursor = helper.getReadableDatabase().query(DBHelper.TABLE_CAMERA, null, where, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				CameraBean bean = new CameraBean();
				bean.setDevice_id(cursor.getString(cursor.getColumnIndexOrThrow("camera_id")));
				bean.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("camera_name")));
				bean.setDevicePwd(cursor.getString(cursor.getColumnIndexOrThrow("camera_pwd")));
				bean.setDeviceMac(cursor.getString(cursor.getColumnIndexOrThrow("camera_mac")));
				bean.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("camera_remark")));
				bean.setDevicestatus(cursor.getInt(cursor.getColumnIndexOrThrow("camera_status")));
				beans.add(bean);
			}
		} finally {
			cursor.close();
		}
		return beans;
	}

	/**
	 * Writes all six columns, so any null bean field becomes NULL in the row.
	 */
	private ContentValues toValues(CameraBean bean) {
		ContentValues values = new ContentValues();
		values.put("camera_id", bean.getDevice_id());
		values.put("camera_name", bean.getDeviceName());
		values.put("camera_pwd", bean.getDevicePwd());
		values.put("camera_mac", bean.getDeviceMac());
		values.put("camera_remark", bean.getRemark());
		values.put("camera_status", bean.getDevicestatus());
		return values;
	}
}
