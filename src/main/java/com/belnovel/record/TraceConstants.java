/*
 * Shared constants for the tracing module: cache limits, storage keys, event names, the OS type
 * string and keys for user-defined configuration values. Event names come in groups, such as the
 * app lifecycle, hybrid package and push groups, each a parent name followed by its sub-event
 * names.
 */
package com.belnovel.record;

public class TraceConstants {
    /**
     * Upper bound on cached user behavior entries; the unit and enforcement live where it is read.
     */
    public static final long CACHE_USER_BEHAVIOR_MAX_SIZE = 500;

    public static final long SEND_USER_BEHAVIOR_DELAY = 3000;

    /**
     * Storage keys under which cached behavior and the last crash time are kept.
     */
    public static final String key_CACHE_USER_BEHAVIOR = "cacheUserBehavior";
    public static final String key_LAST_CRASH_TIME = "last_crash_time";

    public static final String EVENT_APPLIFECYCLE = "appLifeCycle";
    public static final String EVENT_APPLIFECYCLE_APPFIRSTOPEN = "appFirstOpen";//app首次开启
    public static final String EVENT_APPLIFECYCLE_APPENTER = "appEnter";//app进入
    public static final String EVENT_APPLIFECYCLE_APPEXIT = "appExit";//app退出
    public static final String EVENT_APPLIFECYCLE_APPGOBACKGROUND = "appGoBackground";//app处于后台
    public static final String EVENT_APPLIFECYCLE_APPINACTIVE = "appInActive";//app处于未激活
    public static final String EVENT_CLICK = "click";//点击事件
    public static final String EVENT_CRASH = "crash";//崩溃日志
    public static final String EVENT_HYBRID = "hybrid";//h5离线包
    public static final String EVENT_HYBRID_GETUPDATELIST_SUCCEED = "getUpdateListSucceed";//获取离线包更新列表成功
    public static final String EVENT_HYBRID_DOWNLOAD_SUCCEED = "downloadSucceed";//下载离线包成功
    public static final String EVENT_HYBRID_UNZIP_SUCCEED = "unzipSucceed";//解压离线包成功
    public static final String EVENT_HYBRID_UNZIP_FAILED = "unzipFailed";//解压离线包失败
    public static final String EVENT_HYBRID_REPLACE_SUCCEED = "replaceSucceed";//替换本地离线包成功
    public static final String EVENT_HYBRID_REPLACE_FAILED = "replaceFailed";//替换本地离线包失败
    public static final String EVENT_HYBRID_DOWNLOAD_FAILED = "downloadFailed";//下载离线包失败
    public static final String EVENT_HYBRID_GETUPDATELIST_FAILED = "getUpdateListFailed";//获取离线包更新列表失败
    public static final String EVENT_PAGEIN = "pageIn";//进入页面
    public static final String EVENT_PAGEOUT = "pageOut";//退出
    public static final String EVENT_PUSH = "push";//推送事件
    public static final String EVENT_PUSH_PUSHOPEN = "pushOpen";//推送消息点击
    public static final String EVENT_PUSH_PUSHRECEIVE = "pushReceive";//推送消息到达

    /**
     * Copied into HardInfo.osType by its constructor.
     */
    public static final String OS_TYPE = "Android";

    /**
     * Keys looked up in the user-defined configuration: clientId by HardInfo, appCode and channel
     * by SoftInfo, and isLogin by UserInfo.
     */
    public static final String USER_DEFINED_CHANNEL = "channel";
    public static final String USER_DEFINED_CLIENTID = "clientId";
    public static final String USER_DEFINED_HEAD = "head";
    public static final String USER_DEFINED_APPCODE = "appCode";
    public static final String USER_DEFINED_ISLOGIN = "isLogin";


}
