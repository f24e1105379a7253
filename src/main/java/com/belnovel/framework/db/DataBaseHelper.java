/*
 * A single shared helper that opens SQLite connections per thread: each thread keeps its own read
 * and write SQLiteOpenHelper in ThreadLocals and reuses them on later calls. Opening for write
 * takes a static ReentrantLock, so only one thread writes at a time, and close on that thread
 * releases it. The helpers' create and upgrade callbacks are empty, so the schema must already
 * exist in the database file.
 */
package com.belnovel.framework.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnovel.framework.utils.log.CjiaLog;

import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class DataBaseHelper {
	static final String TAG = "DataBaseHelper";
	private static DataBaseHelper dbHelper = null;
	/**
	 * close() does not clear these, so a closed helper is reused and reopened by the next call on
	 * that thread.
	 */
	private ThreadLocal<SQLiteOpenHelper> readHelper = new ThreadLocal<SQLiteOpenHelper>();
	private ThreadLocal<SQLiteOpenHelper> writeHelper = new ThreadLocal<SQLiteOpenHelper>();
	private Context appContext = null;
	private String databaseName = null;
	private int databaseVersion = 0;
	private static ReentrantLock mLock = new ReentrantLock();

	public DataBaseHelper(Context appContext, String databaseName, int databaseVersion) {
		this.appContext = appContext;
		this.databaseName = databaseName;
		this.databaseVersion = databaseVersion;
	}

	/**
	 * Arguments matter only on the first call; later calls return the existing instance unchanged.
	 */
	public static synchronized DataBaseHelper shareInstance(Context appContext, String databaseName, int databaseVersion) {
		if (dbHelper == null) {
			dbHelper = new DataBaseHelper(appContext, databaseName, databaseVersion);
		}
		return dbHelper;
	}

	public SQLiteDatabase getReadConnection() {
		SQLiteDatabase connection = null;
		SQLiteOpenHelper mHelper = readHelper.get();
		try {
			if (mHelper == null) {
				mHelper = new SQLiteOpenHelper(appContext, databaseName, null, databaseVersion) {
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

					}

					@Override
					public void onCreate(SQLiteDatabase db) {
					}
				};
				readHelper.set(mHelper);
			}
			// Returns null if opening throws.
			connection = mHelper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			CjiaLog.e(TAG,"readConnection error");
		}
		return connection;
	}

	public SQLiteDatabase getWriteConnection() {
		SQLiteDatabase connection = null;
		// Once the connection is open the lock stays held until close(); if opening fails it is
		// released here. Other threads block here meanwhile, while the same thread may re-enter.
		mLock.lock();
		SQLiteOpenHelper mHelper = writeHelper.get();
		try {
			if (mHelper == null) {
				mHelper = new SQLiteOpenHelper(appContext, databaseName, null, databaseVersion) {
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

					}

					@Override
					public void onCreate(SQLiteDatabase db) {
					}
				};
				writeHelper.set(mHelper);
			}
			connection = mHelper.getWritableDatabase();
			// Write-ahead logging lets readers on other connections proceed while this one writes.
			connection.enableWriteAheadLogging();
		} catch (Exception e) {
			CjiaLog.e(TAG,"writeConnection error");
			e.printStackTrace();
			mLock.unlock();
		}
		return connection;
	}

	public void close() {
		SQLiteOpenHelper writeHelper = this.writeHelper.get();
		SQLiteOpenHelper readHelper = this.readHelper.get();
		if (writeHelper != null) {
			writeHelper.close();
			CjiaLog.i(TAG,"write connection "+writeHelper.hashCode() + " closed");
			// isLocked is true when any thread holds the lock, and unlock from a thread not
			// holding it throws IllegalMonitorStateException, caught here. Each call releases one
			// hold, so two getWriteConnection calls on a thread need two closes.
			if(mLock.isLocked()) {
				try {
					mLock.unlock();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (readHelper != null) {
			readHelper.close();
			CjiaLog.i(TAG,"read connection "+readHelper.hashCode() + " closed");
		}
	}
}
