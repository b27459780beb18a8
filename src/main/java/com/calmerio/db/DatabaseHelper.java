/*
 * Opens a SQLite database per user and creates the user profile table in it. onCreate makes only
 * that table, and an upgrade from an older version drops it and creates it again, so cached
 * profile rows are lost.
 */
package com.calmerio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite file per user, named calmerio_<userId>.db, e.g. user 42 gives calmerio_42.db.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "calmerio";
	/**
	 * Raising this makes Android call onUpgrade on existing files, which rebuilds the user table.
	 */
	private static final int DB_VERSION = 2;
	public static final String CATCH_TABLE_USER = "user_table";
	private static final String CATCH_TABLE_HOT = "hot_table";
	private static final String CATCH_TABLE_NEW = "new_table";
	private static final String CATCH_TABLE_EXPERT_VIEW = "expert_view_table";
	private static final String CATCH_TABLE_EXPERT_LIST = "expert_list_table";
	private static final String CATCH_TABLE_JBP = "jbp_table";

	/**
	 * All columns are TEXT and none is a key, so a uid can repeat unless callers delete first, as
	 * UserInfoDao.add does; add writes eleven of these columns.
	 */
	private static final String CREATE_USER = "create table " + CATCH_TABLE_USER +
	// 基本信息
			" (uid TEXT, realname TEXT, face TEXT, gender TEXT, nickname TEXT, email TEXT, idno TEXT,"
			+ " agrees TEXT, collections TEXT, level TEXT, title TEXT, phone TEXT, password TEXT, state TEXT,"
			// 流动资金
			+ " gradeid TEXT, qq TEXT, sign TEXT, isopen TEXT, available TEXT, frozen TEXT, prereceive TEXT,"
			// 在投资金
			+ " preprofit TEXT, received TEXT, earnings TEXT,"
			// 红利
			+ " times TEXT, funds TEXT, reds TEXT, have_red TEXT, expend TEXT,"
			// 其他
			+ " reg_uri TEXT, card_uri TEXT, birthday TEXT );";
	private static final String CREATE_HOT = "create table " + CATCH_TABLE_HOT
			+ " (subject_id INTEGER, from_user_id INTEGER, from_user_name TEXT, from_user_face TEXT,"
			+ " send_time INTEGER, send_date TEXT, num_follow INTEGER, num_browser INTEGER,"
			+ " num_favorite INTEGER, subject TEXT, content TEXT, is_opt INTEGER"
			+ "is_favorite INTEGER" + "is_readed INTEGER );";
	private static final String CREATE_NEW = "create table " + CATCH_TABLE_NEW
			+ " (subject_id INTEGER, kind_id INTEGER, from_user_id INTEGER, from_user_name TEXT,"
			+ " send_time INTEGER, subject TEXT, is_readed INTEGER );";
	private static final String CREATE_EXPERT_VIEW = "create table "
			+ CATCH_TABLE_EXPERT_VIEW
			+ " (subject_id INTEGER, from_user_id INTEGER, from_user_name TEXT,"
			+ " send_time INTEGER, send_date TEXT, subject TEXT, content TEXT, num_follow INTEGER,"
			+ " follow_user_name INTEGER, follow_user_face TEXT, has_child INTEGER, child_content TEXT,"
			+ " is_favorite INTEGER" + "is_readed INTEGER );";
	private static final String CREATE_EXPERT_LIST = "create table "
			+ CATCH_TABLE_EXPERT_LIST + " (expert_id INTEGER, expert_name TEXT,"
			+ " expert_face TEXT, expert_info TEXT  );";
	private static final String CREATE_JBP = "create table "
			+ CATCH_TABLE_JBP + " (product_id INTEGER, product_name TEXT,"
			+ " product_finance TEXT, product_income TEXT "
			+" product_duration TEXT "
			+" product_remaining_days TEXT "
			+ " );";

	public DatabaseHelper(Context context, String userId) {
		// The user id becomes part of the file name, so a null id gives calmerio_null.db.
		super(context, DB_NAME + "_" + userId + ".db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is first created, and creates the user table alone.
		db.execSQL(CREATE_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any older version, e.g. a file at 1 opened with version 2, drops and recreates the user
		// table; the database then has no profile rows.
		if (oldVersion < DB_VERSION) {
			db.execSQL("DROP TABLE IF EXISTS " + CATCH_TABLE_USER);
			onCreate(db);
		}
	}
	
}
