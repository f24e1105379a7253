/*
 * Hands out SQLite connections for one database name and version, keeping a separate
 * SQLiteOpenHelper per thread for reads and for writes through ThreadLocals. One static
 * ReentrantLock serialises writes: getWriteConnection acquires it and never releases it. close()
 * on the same thread releases every hold and closes that thread's helpers. Each getWriteConnection
 * must therefore be paired with close on the same thread, or other writers block. The helpers'
 * onCreate and onUpgrade are empty, so no schema is created or migrated here.
 */
package com.belnovel.hybrid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnovel.framework.utils.log.CjiaLog;

import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class DataBaseHelper {
    static final String TAG = "DataBaseHelper";

    /**
     * One helper per thread, created lazily on first use and closed only by close() on that
     * thread.
     */
    private ThreadLocal<SQLiteOpenHelper> readHelper = new ThreadLocal<>();
    private ThreadLocal<SQLiteOpenHelper> writeHelper = new ThreadLocal<>();

    private Context appContext = null;

    private String databaseName = null;
    private int databaseVersion = 0;

    private static DataBaseHelper dbHelper = null;

    /**
     * Static, so it serialises write connections across every DataBaseHelper instance, not only
     * the shared one.
     */
    private static ReentrantLock mLock = new ReentrantLock();

    /**
     * The first call creates the shared instance. Later calls return it and ignore their
     * arguments.
     */
    static public synchronized DataBaseHelper shareInstance(Context context, String databaseName, int databaseVersion) {
        if (dbHelper == null) {
            dbHelper = new DataBaseHelper(context, databaseName, databaseVersion);
        }
        return dbHelper;
    }

    /**
     * The constructor is public, so other instances can exist. Each has its own ThreadLocal
     * helpers but shares the write lock.
     */
    public DataBaseHelper(Context context, String databaseName, int databaseVersion) {
        appContext = context;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }

    public SQLiteDatabase getReadConnection() {
        SQLiteOpenHelper helper = readHelper.get();
        SQLiteDatabase db = null;
        try {
            // The first call on this thread builds and caches a helper, and later calls reuse it.
            // After close() the cached helper stays and reopens the database on the next get.
            if (helper == null) {
                helper = new SQLiteOpenHelper(appContext, databaseName, null, databaseVersion) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {

                    }
                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }
                };
                readHelper.set(helper);
            }
            // Any exception is logged and null is returned, so callers must check for null.
            db = helper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            CjiaLog.e(TAG, "readConnection error");
        }
        return db;
    }

    public SQLiteDatabase getWriteConnection() {
        // Taken before the try and not released here, even when opening fails and null is
        // returned. The lock is reentrant, so each call on one thread adds another hold.
        mLock.lock();
        SQLiteOpenHelper helper = writeHelper.get();
        SQLiteDatabase db = null;
        try {
            if (helper == null) {
                helper = new SQLiteOpenHelper(appContext, databaseName, null, databaseVersion) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }
                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
                writeHelper.set(helper);
            }
            db = helper.getWritableDatabase();
            // Write-ahead logging lets the read connections keep reading while this connection
            // writes.
            db.enableWriteAheadLogging();
        } catch (Exception e) {
            CjiaLog.e(TAG, "writeConnection error");
            e.printStackTrace();
        }
        return db;
    }

    public void close() {
        // Only the calling thread's helpers are visible, so close must run on the thread that
        // opened the connections.
        SQLiteOpenHelper writeOpenHelper = writeHelper.get();
        SQLiteOpenHelper readOpenHelper = readHelper.get();

        if (writeOpenHelper != null) {
            writeOpenHelper.close();
            CjiaLog.i(TAG, "write connection " + writeOpenHelper.hashCode() + " closed");
            // Drops every hold this thread has on the write lock, however many getWriteConnection
            // calls it made. This runs only when a write helper exists.
            while (mLock.isHeldByCurrentThread()) {
                try {
                    mLock.unlock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (readOpenHelper != null) {
            readOpenHelper.close();
            CjiaLog.i(TAG, "read connection " + readOpenHelper.hashCode() + " closed");
        }
    }
}
