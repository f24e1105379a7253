/*
 * Keeps channel package records in a local SQLite table T_Channel and fetches the server's channel
 * list. The process-wide instance from getInstance must be given a database through
 * configChannelDB before any table method runs, since they all use the shared connection.
 * requestChannelList delivers the server list to a CallBack; compareChannel checks a server entry
 * against its local row and ChannelVersionManager's rules, and replaceChannel and setStatus write
 * records back. Table methods return null or false when the connection's integrity check fails.
 */
package com.belnovel.hybrid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.ex.SubAPICallback;
import com.belnovel.hybrid.hybridModel.Channel;
import com.belnovel.hybrid.hybridModel.ChannelList;
import com.belnovel.hybrid.model.PostEmpty;
import com.belnovel.hybrid.net.ApiWrapperHybrid;
import com.belnovel.hybrid.utils.DataBaseHelper;
import com.belnovel.hybrid.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道对象的管理器，负责从网络获取频道信息
 * 及本地频道数据库的读写操作
 */

public class ChannelManager {

    private Context context;
    private DataBaseHelper helper = null;
    private SQLiteDatabase connection = null;
    private ChannelVersionManager versionManager;
    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * built instance.
     */
    private static volatile ChannelManager INSTANCE = null;

    private ChannelManager() {
        versionManager = new ChannelVersionManager();
    }

    public static ChannelManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ChannelManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChannelManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Must run before any table method: until then connection is null and those methods
     * dereference it.
     */
    public void configChannelDB(Context context, String dbName) {
        this.context = context;
        helper = new DataBaseHelper(context, dbName, 1);
        if (helper != null) {
            connection = helper.getWriteConnection();
        } else {
            L.e("连接数据库出错, 数据库helper为null");
        }
        if (connection == null) {
            L.e("连接数据库出错, 数据库连接为null");
        } else {
            L.d("数据库已连接");
        }
    }

    public void requestChannelList(final CallBack callBack) {
        // The request is asynchronous; the CallBack is invoked later from the subscriber, and a
        // null CallBack is tolerated on both paths.
        ApiWrapperHybrid.searchHybirdUpdate(new PostEmpty()).subscribe(new SubAPICallback<ChannelList>() {

            @Override
            public void onCompleted() {

            }

            @Override
            protected void onError(AppException exception) {
                L.e(exception != null ? exception.getMessage() : "");
                if (callBack != null) {
                    callBack.requestError(exception);
                }
            }

            @Override
            public void onNext(ChannelList result) {
                if (callBack != null) {
                    // Only the response's updateChannelList is handed on; onCompleted does
                    // nothing.
                    callBack.requestSuccess(result.updateChannelList);
                }
            }
        });
    }


    /**
     * 获取本地全部频道对象的列表
     *
     * @param pkgStatus: 频道包的状态
     * @return 本地频道对象的列表
     */
    public ArrayList<Channel> getChannelList(int pkgStatus) {
        Channel channel = null;
        // Returns null when the integrity check fails and an empty list when no row has this
        // status.
        if (connection.isDatabaseIntegrityOk()) {
            L.d("开始获取本地频道列表");
            Cursor c = null;
            ArrayList<Channel> result = new ArrayList<Channel>();
            // pkgStatus is an int, so concatenation puts only its digits into the query.
            String query = "select name,version,rule,downloadUrl from T_Channel where status=" + pkgStatus;
            c = connection.rawQuery(query, null);
            // Column indexes 0 to 3 follow the select order name, version, rule, downloadUrl;
            // status comes from the argument because every row matched it.
            while (c.moveToNext()) {
                String name = c.getString(0);
                String version = c.getString(1);
                String rule = c.getString(2);
                String downloadUrl = c.getString(3);
                channel = new Channel();
                channel.name = name;
                channel.version = version;
                channel.rule = rule;
                channel.downloadUrl = downloadUrl;
                channel.status = pkgStatus;
                result.add(channel);
            }
            c.close();
            L.d("获取本地频道列表结束");
            return result;
        } else {
            L.d("数据库连接异常");
            return null;
        }
    }

    /**
     * Returns true whenever no exception is thrown, even if no row has that name; false on an
     * exception or a failed integrity check.
     */
    public boolean setStatus(int status, String name) {
        if (connection.isDatabaseIntegrityOk()) {
            SQLiteStatement sqLiteStatement = null;
            boolean result = true;
            L.d("开始设置频道状态");
            try {
                sqLiteStatement = connection.compileStatement("update T_Channel set status=? where name=?");
                // The update commits only if setTransactionSuccessful is reached; otherwise
                // endTransaction in finally rolls it back, and the statement is closed either way.
                connection.beginTransaction();
                sqLiteStatement.bindLong(1, status);
                sqLiteStatement.bindString(2, name);
                sqLiteStatement.executeInsert();
                connection.setTransactionSuccessful();
                L.d("设置频道状态结束");
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                connection.endTransaction();
                if (sqLiteStatement != null) {
                    sqLiteStatement.close();
                }
            }
            return result;
        } else {
            L.d("数据库连接异常");
            return false;
        }
    }

    /**
     * 比较服务端返回的频道包信息与本地频道包信息
     * 如果应用版本符合升级规则，且本地版本和服务端版本不同
     * 则需要更新本地频道包
     *
     * @param version   应用版本
     * @param serverPkg 服务端下发的频道包
     * @return 如果本地频道包需要更新,返回true
     */
    public boolean compareChannel(String version, Channel serverPkg) {
        L.d(String.format("比对频道 【%s】", serverPkg.name));

        // localPkg is null only when getChannel's integrity check fails; a missing row still
        // yields an object.
        Channel localPkg = getChannel(serverPkg.name);
        if (localPkg == null) {
            L.d("获取到本地频道对象为null");
            return false;
        }

        // 首先判断版本号的格式是否正确, 不正确不做任何升级动作
        L.d("校验版本号格式（应用版本|本地频道包|目标频道包）");
        // All three versions must fit the x.y.z format first, because compareVersion parses three
        // numeric parts.
        if (!versionManager.isVersionCorrect(version) ||
                !versionManager.isVersionCorrect(localPkg.version) ||
                !versionManager.isVersionCorrect(serverPkg.version)) {
            L.d("校验版本号格式错误");
            return false;
        }

        L.d("校验版本号格式正确");
        //其次, 判断应用版本是否符合频道包的升级规则, 不符合不需要升级
        if (!versionManager.isVersionInRule(version, serverPkg.rule)) {
            L.d("native版本不在升级规则内");
            return false;
        }
        L.d("native版本在升级规则内");

        // 服务端版本与本地版本不一致时需要更新
        if (versionManager.compareVersion(serverPkg.version, localPkg.version) == ChannelVersionManager.VERSION_EQUAL) {
            L.d("本地频道版本和服务端下发版本一致，不需要更新");
            return false;
        }

        L.d("本地频道版本和服务端下发版本不一致，需要强制更新为服务端下发的版本");
        return true;
    }

    /**
     * 替换/新增频道信息
     *
     * @param channel 频道对象
     * @return 成功返回true
     */
    public boolean replaceChannel(Channel channel) {
        L.d(String.format("替换频道数据记录 %s", channel.name));

        boolean result = true;
        if (connection.isDatabaseIntegrityOk()) {
            SQLiteStatement sqLiteStatement = null;
            try {
                // REPLACE removes any row of T_Channel conflicting on a unique key and inserts
                // this one, so one call either adds or overwrites a record.
                sqLiteStatement = connection.compileStatement("replace into T_Channel (name,version,rule,downloadUrl,status) values(?,?,?,?,?)");
                connection.beginTransaction();
                // bindString rejects null, so a null name, version, rule or downloadUrl throws
                // here; the catch returns false and the transaction rolls back.
                sqLiteStatement.bindString(1, channel.name);
                sqLiteStatement.bindString(2, channel.version);
                sqLiteStatement.bindString(3, channel.rule);
                sqLiteStatement.bindString(4, channel.downloadUrl);
                sqLiteStatement.bindLong(5, channel.status);
                sqLiteStatement.executeInsert();
                connection.setTransactionSuccessful();
                L.d("替换频道成功！结束!");
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                connection.endTransaction();
                if (sqLiteStatement != null) {
                    sqLiteStatement.close();
                }
            }
        } else {
            result = false;
            L.d("替换失败，数据库连接异常！");
        }
        return result;
    }

    /**
     * If several rows match, the loop keeps the last; if none match, the fields keep Channel's
     * defaults and name stays unset.
     */
    private Channel getChannel(String channelName) {
        if (connection.isDatabaseIntegrityOk()) {
            Channel localPkg = new Channel();
            Cursor c = null;
            String query = "select version,rule,downloadUrl,status from T_Channel where name=?";
            // String.valueOf turns a null name into the literal "null".
            c = connection.rawQuery(query, new String[]{String.valueOf(channelName)});
            while (c.moveToNext()) {
                localPkg.name = channelName;
                localPkg.version = c.getString(0);
                localPkg.rule = c.getString(1);
                localPkg.downloadUrl = c.getString(2);
                localPkg.status = c.getInt(3);
            }
            c.close();
            return localPkg;
        } else {
            return null;
        }
    }

    /**
     * Receives requestChannelList's outcome; requestError may receive null, since onError checks
     * for it.
     */
    public interface CallBack {
        //请求成功结果回调
        void requestSuccess(List<Channel> result);

        //请求失败结果回调
        void requestError(AppException e);
    }
}
