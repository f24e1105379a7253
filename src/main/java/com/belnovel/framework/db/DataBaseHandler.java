/*
 * Base for database access objects. initDB stores the context, file name and version in static
 * fields. Each constructor passes them to the shared DataBaseHelper to get a read or write
 * connection for the calling thread, kept in the protected connection field. copyDatabaseFile can
 * place a prepared database file from a raw resource under that same name. A write handler holds
 * the helper's lock until closeDataBase runs on the same thread.
 */
package com.belnovel.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnovel.framework.utils.FileUtils;
import com.belnovel.framework.utils.log.CjiaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;

abstract class DataBaseHandler {
	private static final String TAG = "DataBaseHandler";
	private  DataBaseHelper helper = null;
	private static Context appContext;
	private static String name;
	private static int version;
	protected SQLiteDatabase connection = null;

	/**
	 * The helper singleton keeps the values from its first creation, so initDB must run before the
	 * first handler, and later initDB changes are not picked up here.
	 */
	public DataBaseHandler(boolean isReadConnection){
		helper = DataBaseHelper.shareInstance(appContext, name, version);
		/**
		 * isReadConnection
		 *  true用于数据库查询
		 *  false用于数据库增删改操作
		 */
		if(isReadConnection){
			connection = helper.getReadConnection();
			CjiaLog.d(TAG,"helper:"+helper.hashCode()
					+" readConnection:"+Objects.hashCode(connection));
		} else {
			connection = helper.getWriteConnection();
			CjiaLog.d(TAG,"helper:"+helper.hashCode()
					+" writeConnection:"+Objects.hashCode(connection));
		}
	}

	public static void initDB(Context context, String dbName, int dbVersion){
		appContext = context;
		name = dbName;
		version = dbVersion;
	}

	public void closeDataBase(){
		helper.close();
	}

	/**
	 * Without overwrite, an existing file is kept untouched and nothing is copied; errors are
	 * printed, not thrown. The buffer is sized by available() and filled by one read call.
	 */
	public static void copyDatabaseFile(int resourceId, boolean isOverWrite) {
		CjiaLog.d(TAG,"start copy db file");
		String path = FileUtils.getDataBasePath(appContext);
		File dir = new File(path);
		if (!dir.exists()) {
			try {
				dir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				CjiaLog.e(TAG,"mkdir failed at " + dir);
			}
		}
		File file = new File(dir, name);
		FileOutputStream out;
		try {
			if (isOverWrite) {
				file.delete();
			} else {
				if(file.exists()) {
					return;
				}
			}
			file.createNewFile();
			InputStream fileInputStream = appContext.getResources().openRawResource(resourceId);

			byte[] buffer = new byte[fileInputStream.available()];
			fileInputStream.read(buffer);
			fileInputStream.close();

			out = new FileOutputStream(file);
			out.write(buffer);
			out.close();
			CjiaLog.d(TAG,"copy db file success");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CjiaLog.d(TAG,"end copy db file");
	}

	/**
	 * 查询用户创建的表的数量
	 */
	public int queryTableNumbers() {
		// Stays 0 when there is no connection; count(*) returns a single row, so the loop assigns
		// once.
		int currentTableNum = 0;
		if (connection != null) {
			Cursor cursor = connection.rawQuery("select count(*) from sqlite_master where type='table'", null);
			while (cursor.moveToNext()) {
				currentTableNum = cursor.getInt(0);
			}
			cursor.close();
		}
		return currentTableNum;
	}

	/**
	 * Needs a non-null connection; tableName is joined into the SQL text as is.
	 */
	public int queryRowsInTable(String tableName) {
		int currentTableRows = 0;
		Cursor cursor = connection.rawQuery("select count(*) from "+tableName, null);

		while(cursor.moveToNext()){
			currentTableRows = cursor.getInt(0);
		}
		cursor.close();
		return currentTableRows;
	}

	/**
	 * Wraps the statement in its own transaction, committed only if execSQL returns; an exception
	 * ends it without commit and propagates. Returns false only when there is no connection.
	 */
	public boolean executeSQL(String sql){
		boolean result = false;
		if(connection != null) {
			result = true;
			connection.beginTransaction();
			try {
				connection.execSQL(sql);
				connection.setTransactionSuccessful();
			} finally {
				connection.endTransaction();
			}
		}
		return result;
	}
}
