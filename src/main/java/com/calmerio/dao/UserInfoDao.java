/*
 * Caches the current user's profile in the per-user SQLite database and reads it back. add
 * replaces the row for a bean's uid, getUserInfoBeanList and getFaceById read the row for
 * AppContent.getUserId_2(), and updateItemById changes one column of it. The database file is
 * picked from the user id when the object is built, while each query reads the id again at call
 * time. add, getFaceById and updateItemById close the database when done, and the helper opens it
 * again on the next call.
 */
package com.calmerio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmerio.app.AppContent;
import com.calmerio.bean.JKBean;
import com.calmerio.bean.UserInfoBean;
import com.calmerio.db.DatabaseHelper;

public class UserInfoDao {
	private DatabaseHelper dbOpenHelper;
	private static final String TAG = "UserInfoDao";

	public UserInfoDao(Context context) {
		// The file is fixed here; if the id changes later, queries look up the new id inside this
		// same file.
		dbOpenHelper = new DatabaseHelper(context, AppContent.getUserId_2());
	}

	/**
	 * 添加一个用户信息
	 * 
	 * @param bean
	 */
	public void add(UserInfoBean bean, boolean isDelete) {
		// A null bean or null profile is ignored without touching the database.
		if (null == bean || null == bean.self) {
			return;
		}
		UserInfoBean.KeyList item = bean.self;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		Cursor c = null;
		try {
			if (db.isOpen()) {
				// The table has no key, so the uid's old row is deleted first and readers get this
				// one. Column order must match the eleven values, e.g. item.name goes to
				// realname and item.nick to nickname.
				db.execSQL("delete from " + DatabaseHelper.CATCH_TABLE_USER + " where uid = ?",
						new Object[] { item.uid });
				db.execSQL(
						"insert into " + DatabaseHelper.CATCH_TABLE_USER
								+ " (uid,realname,face,gender,nickname,email,idno,"
								+ "agrees,collections,level,title) "
								+ "values (?, ?, ?, ? , ?,?, ?, ?, ? , ?,?)",
						new Object[] { item.uid, item.name, item.face,
								item.gender, item.nick, item.email, item.idno,
								item.agrees, item.collections, item.level,
								item.title });
			}

		} finally {
			// Sits in finally so the transaction ends and the database closes on every path,
			// including when db was not open.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			if (null != c) {
				c.close();
			}
		}
	}

	public void updateItemByUserID(JKBean bean) {
		if (null == bean || null == bean.till) {
			return;
		}
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("available", bean.till.available);
			db.close();
		}
	}

	/**
	 * Gets the helper's database and closes it if it is open; the helper opens a fresh one on the
	 * next get.
	 */
	public void closeDatabase() {

		if (dbOpenHelper != null) {
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}

	}

	/**
	 * Never returns null: with no row for the current uid, an empty record comes back. uid is
	 * not copied from the row.
	 */
	public UserInfoBean.KeyList getUserInfoBeanList() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		UserInfoBean.KeyList info = new UserInfoBean.KeyList();
		try {
			if (db.isOpen()) {
				cursor = db.rawQuery("select * from "
						+ DatabaseHelper.CATCH_TABLE_USER + " where "
						+ "uid = ?",
						new String[] { AppContent.getUserId_2() });

				if (null != cursor) {
					cursor.moveToFirst();
					// Only the first row is read; add deletes the uid's old row before inserting,
					// so normally just one row exists.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						info.face = cursor.getString(cursor
								.getColumnIndex("face"));

						info.agrees = cursor.getString(cursor
								.getColumnIndex("agrees"));
						info.collections = cursor.getString(cursor
								.getColumnIndex("collections"));

						info.email = cursor.getString(cursor
								.getColumnIndex("email"));
						info.gender = cursor.getString(cursor
								.getColumnIndex("gender"));
						info.idno = cursor.getString(cursor
								.getColumnIndex("idno"));
						info.name = cursor.getString(cursor
								.getColumnIndex("realname"));
						info.nick = cursor.getString(cursor
								.getColumnIndex("nickname"));
						info.title = cursor.getString(cursor
								.getColumnIndex("title"));
						info.level = cursor.getString(cursor
								.getColumnIndex("level"));

					}
				}

			}
		} finally {

			if (null != cursor) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * Returns the face column of the current uid's row, or null when there is no such row.
	 */
	public String getFaceById() {
		String face = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		try {
			if (db.isOpen()) {
				c = db.rawQuery("select * from "
						+ DatabaseHelper.CATCH_TABLE_USER + " where "
						+ "uid = ?",
						new String[] { AppContent.getUserId_2() });

				if (null != c) {
					c.moveToFirst();
					if (c.getCount() > 0) {
						c.moveToFirst();
						face = c.getString(c.getColumnIndex("face"));
					}
				}

			}
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			if (null != c) {
				c.close();
			}
		}
		return face;
	}
	
	/**
	 * itemName is joined into the SQL text as the column name, e.g. "face" gives update user_table
	 * set face = ? where uid = ?, so it must be a column of the user table; valueStr and the uid
	 * are bound. No row changes if the current uid has none.
	 */
	public void updateItemById(String itemName, String valueStr) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		try {
			if (db.isOpen()) {
				db.execSQL("update " + DatabaseHelper.CATCH_TABLE_USER
						+ " set " + itemName + " = ?" + " where " + "uid = ?",
						new String[] { valueStr, AppContent.getUserId_2() });
			}
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			if (null != c) {
				c.close();
			}
		}
	}
}
