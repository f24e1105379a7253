/*
 * Keeps pending user behaviors as a single list in SharedPreferences, and turns a crash log file
 * left on disk into a behavior ready to send. Reading the list also empties the stored copy, so
 * cacheUserBehaviors reads, appends and writes the whole list back. The crash path reads the file
 * once, deletes it, and stores the Base64 text in the trace's uiPath.
 */
package com.belnovel.record.traceless;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.belnovel.framework.utils.FileUtils;
import com.belnovel.record.TraceConstants;
import com.belnovel.record.model.TraceInfo;
import com.belnovel.record.model.UserBehavior;
import com.belnovel.record.model.UserInfo;
import com.belnovel.record.utils.L;
import com.belnovel.record.utils.SharedPreferencesUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

/**
 * description:  用户行为及崩溃日志的本地缓存
 */

public class CacheManage {

    public static void cacheUserBehaviors(ArrayList<UserBehavior> userBehaviors) {
        ArrayList<UserBehavior> tempUserBehaviors = getCacheUserBehaviors();
        // Once the stored list has reached CACHE_USER_BEHAVIOR_MAX_SIZE, the new behaviors are
        // dropped. The old list is still saved, because reading it cleared the store.
        if (tempUserBehaviors.size() < TraceConstants.CACHE_USER_BEHAVIOR_MAX_SIZE) {
            tempUserBehaviors.addAll(userBehaviors);
            L.d("缓存用户行为，待发送的数量为" + tempUserBehaviors.size());
        } else {
            L.e("缓存用户行为达到阀值，待发送的数量为" + tempUserBehaviors.size());
        }

        SharedPreferencesUtils.getInstance().saveObject2XmlDB(TraceConstants.key_CACHE_USER_BEHAVIOR, tempUserBehaviors);

    }

    public static ArrayList<UserBehavior> getCacheUserBehaviors() {
        ArrayList<UserBehavior> userBehaviors = SharedPreferencesUtils.getInstance().getObject4XmlDB(TraceConstants.key_CACHE_USER_BEHAVIOR, new TypeToken<ArrayList<UserBehavior>>() {
        });

        // Clearing here turns every read into a take: a caller that does not save the list again
        // loses it.
        clearCacheUserBehaviors();
        if (userBehaviors == null) {
            userBehaviors = new ArrayList<>();
        }
        return userBehaviors;
    }

    public static void clearCacheUserBehaviors() {
        SharedPreferencesUtils.getInstance().saveObject2XmlDB(TraceConstants.key_CACHE_USER_BEHAVIOR, new ArrayList<UserBehavior>());
    }


    public static UserBehavior getCacheCrashLog(Context context) {
        String filePath = FileUtils.getFilePath(context, "crash/", "crashLog.txt");
        String crashLog = "";
        File defCrashInfo = new File(filePath);
        if (defCrashInfo.exists()) {
            crashLog = FileUtils.readString(filePath, "Utf-8");
            L.e("crashLog==>" + crashLog);
            // The file is deleted whether or not it held text, so an empty log is thrown away and
            // never read again.
            defCrashInfo.delete();
            if (!TextUtils.isEmpty(crashLog)) {
                // 包装成Bean，下面发送
                UserBehavior userBehavior = new UserBehavior();
                userBehavior.traceInfo = new TraceInfo(TraceConstants.EVENT_CRASH);
                // 进行base64编码后上传
                crashLog = Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT);
                userBehavior.traceInfo.uiPath = crashLog;
                userBehavior.hardInfo = ACLifecycleCallBacks.getInstance().getHardInfo(context);
                userBehavior.softInfo = ACLifecycleCallBacks.getInstance().getSoftInfo(context);
                userBehavior.userInfo = new UserInfo();
                return userBehavior;
            }
        }
        // Null means there was no file, or the file was empty.
        return null;
    }

}
