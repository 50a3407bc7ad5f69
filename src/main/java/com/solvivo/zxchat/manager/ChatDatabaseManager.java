/*
 * Keeps one shared ChatDatabaseHelper and the writable database it opens, built on the first
 * getInstance call and reused afterwards; the Context passed to later calls is ignored. open()
 * returns that database, reopening it when it has been closed, and onUpgrade() runs the helper's
 * create-missing-tables pass on it.
 */
package com.solvivo.zxchat.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.zxchat.manager.database.ChatDatabaseHelper;

public class ChatDatabaseManager {

	private ChatDatabaseHelper mDatabaseHelper = null;
	private SQLiteDatabase mSqLiteDatabase = null;

	private ChatDatabaseManager(Context context) {
		mDatabaseHelper = new ChatDatabaseHelper(context);
		mSqLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	private static ChatDatabaseManager mDbManager;

	public static ChatDatabaseManager getInstance(Context context) {
		if (mDbManager == null) {
			mDbManager = new ChatDatabaseManager(context);
		}
		return mDbManager;
	}

	public SQLiteDatabase open()  {
		if (!mSqLiteDatabase.isOpen()) {
			mSqLiteDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mSqLiteDatabase;
	}

	public void close() {
	}
	/**
	 * 创建数据库中尚不存在的表
	 * */
	public void onUpgrade() {
		mDatabaseHelper.onUpgrade(mSqLiteDatabase);
	}

}
