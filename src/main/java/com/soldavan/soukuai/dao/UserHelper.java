/*
 * Stores users in an SQLite table where the isLogin column marks the current user with "1" and
 * every other row with "0". A process-wide instance, tied to the Application context, builds a
 * UserEntity from the marked row, saves a user as the only marked row inside a transaction, clears
 * the mark on logout and rewrites the marked row's password. All methods open the database through
 * DatabaseHelper on the calling thread.
 */
package com.soldavan.soukuai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldavan.soukuai.user.entity.UserEntity;

/**
 * 登录用户的存取。password 列保存密码的 Base64，由调用者传入该形式。
 */
public class UserHelper {
	private static final String LOGIN = "1";
	private static final String NOT_LOGIN = "0";

	private DatabaseHelper dbHelper;
	private Context appContext;
	private static UserHelper userHelper;

	/**
	 * Synchronized so that concurrent first calls build a single helper. Any Context works because
	 * only its application context is kept, and the identity check replaces the helper when that
	 * context differs.
	 */
	public static synchronized UserHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// a new Application (a new process, or a new test) gets its own helper
		if (userHelper == null || userHelper.appContext != app) {
			userHelper = new UserHelper(app);
		}
		return userHelper;
	}

	private UserHelper(Context context) {
		appContext = context;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * 已登录的用户，未登录时为null
	 */
	public UserEntity getLoginedUser() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The limit "1" returns at most one row; because addUser leaves only one row marked, that
		// row is the current user.
		Cursor c = db.query(DatabaseHelper.TABLE_USER, null, "isLogin = ?", new String[] { LOGIN },
				null, null, null, "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// Columns are looked up by name, so their order in the table does not matter.
			return new UserEntity(col(c, "frameTableAlias"), col(c, "userId"), col(c, "name"),
					col(c, "account"), col(c, "password"), col(c, "age"), col(c, "sex"), col(c, "phone"),
					col(c, "mobile"), col(c, "email"), col(c, "gradeId"), col(c, "description"),
					col(c, "state"), col(c, "headimgsrc"), col(c, "hasThird"), col(c, "score"),
					col(c, "siteId"), col(c, "frozenMoney"), col(c, "jifen"), col(c, "money"),
					col(c, "tag"), col(c, "continuousNum"), col(c, "random"), true);
		} finally {
			c.close();
		}
	}

	private static String col(Cursor c, String name) {
		// getColumnIndexOrThrow raises IllegalArgumentException when the table lacks the named
		// column, instead of returning a bad index.
		return c.getString(c.getColumnIndexOrThrow(name));
	}

	/**
	 * 保存（或替换）该用户并设为唯一的已登录用户
	 */
	public void addUser(UserEntity user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", user.getId());
		values.put("name", user.getName());
		values.put("account", user.getAccount());
		values.put("password", user.getPassword());
		values.put("age", user.getAge());
		values.put("sex", user.getSex());
		values.put("phone", user.getPhone());
		values.put("mobile", user.getMobile());
		values.put("email", user.getEmail());
		values.put("gradeId", user.getGradeId());
		values.put("description", user.getDescription());
		values.put("state", user.getState());
		values.put("headimgsrc", user.getHeadimgsrc());
		values.put("hasThird", user.getHasThird());
		values.put("score", user.getScore());
		values.put("siteId", user.getSiteId());
		values.put("frozenMoney", user.getFrozenMoney());
		values.put("jifen", user.getJifen());
		values.put("money", user.getMoney());
		values.put("tag", user.getTag());
		values.put("continuousNum", user.getContinuousNum());
		values.put("random", user.getRandom());
		values.put("frameTableAlias", user.getFrameTableAlias());
		values.put("isLogin", LOGIN);

		// Clearing the old mark and inserting the new row run in one transaction, so a failed
		// insert rolls back the cleared mark and the previous user stays logged in. Example: with
		// A marked, addUser(B) leaves A at "0" and B at "1"; through CONFLICT_REPLACE, a row that
		// collides with B on a unique constraint is replaced.
		db.beginTransaction();
		try {
			clearLogin(db);
			db.insertWithOnConflict(DatabaseHelper.TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 退出登录：取消登录标记
	 */
	public void logout() {
		// Only the mark changes; the user's row and its saved fields remain in the table.
		clearLogin(dbHelper.getWritableDatabase());
	}

	/**
	 * 修改已登录用户保存的密码（Base64）
	 */
	public void updatePassword(String base64Password) {
		ContentValues values = new ContentValues();
		values.put("password", base64Password);
		// Changes only the marked row; with nobody logged in it updates zero rows and reports
		// nothing.
		dbHelper.getWritableDatabase().update(DatabaseHelper.TABLE_USER, values, "isLogin = ?",
				new String[] { LOGIN });
	}

	/**
	 * Works on the database handle it is given, so when called from addUser it runs inside that
	 * transaction.
	 */
	private void clearLogin(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("isLogin", NOT_LOGIN);
		db.update(DatabaseHelper.TABLE_USER, values, "isLogin = ?", new String[] { LOGIN });
	}
}
