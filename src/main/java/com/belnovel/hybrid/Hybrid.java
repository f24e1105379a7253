/*
 * Keeps the app's local web bundle under the app data directory up to date. On the first start
 * after an app version change, launch moves any old hybrid directory aside and unpacks every asset
 * zip on a thread pool. The main-thread handler counts the finished tasks, saves the app version
 * and notifies the load listener. On later starts it does one of three things: it promotes
 * channels that were already unpacked, it unpacks downloaded channel zips in the background, or it
 * fetches the remote channel list and downloads newer zips. Replaced directories go to the temp
 * folder and are removed by a background deleter. configHybrid must run before launch, because
 * launch uses the context and handler that it sets.
 */
package com.belnovel.hybrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.thread.ThreadPoolProxyFactory;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.hybrid.hybridModel.Channel;
import com.belnovel.hybrid.listener.HybridConfigListener;
import com.belnovel.hybrid.listener.HybridLoadListener;
import com.belnovel.hybrid.utils.FileUtil;
import com.belnovel.hybrid.utils.L;
import com.belnovel.hybrid.utils.PackageManager;
import com.belnovel.record.traceless.behavior.BehaviorCollect;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

public class Hybrid {
    /**
     * Created lazily by getInstance, which checks for null once outside and once inside the class
     * lock.
     */
    private static Hybrid INSTANCE = null;

    /**
     * Filled through the config listener on first access by getPageHashMap and getWhiteHostSet.
     */
    public static HashMap<String, Class> pageHashMap = new HashMap<>();
    public static HashSet<String> whiteHostSet = new HashSet<>();

    /**
     * Set by launch, called once and then cleared by hybridLoadComplete or hybridLoadFailed, so
     * only the first outcome reaches it.
     */
    private HybridLoadListener hybridLoadListener;
    private HybridConfigListener hybridConfigListener;

    private static final String HYBRID_ASSET_NAME_PATH = "hybridResource";
    private static final String HYBRID_ASSET_NAME = "hybrid.zip";

    /**
     * All paths below are built from rootPath by initPath. They stay empty until a context is
     * known, and each getter re-runs initPath while its value is empty.
     */
    private String rootPath;
    private String hybridPath = "";
    private String webappPath = "";
    private String cachePath = "";
    private String tempPath = "";
    private String hybridDBPath = "";

    private Context context;
    private Thread getPackageThread;
    /**
     * True while a deletion thread runs, so clearTemp never has two deleters working at once.
     */
    private AtomicBoolean isDeleting = new AtomicBoolean();

    /**
     * Message codes handled by the handler created in configHybrid.
     */
    private static final int WHAT_UNZIP_COMPLETED = 0;
    private static final int WHAT_UNZIP_FAILED = 1;
    private static final int WHAT_DELETE = 2;

    /**
     * unzipCount is the number of zip assets counted by launch. unzipCompletedCount grows by one
     * for each successful unpack, and the first-launch load completes once it reaches unzipCount.
     */
    int unzipCount;
    int unzipCompletedCount;//计数,解压任务计数
    private Handler mHandler;

    private Hybrid() {
    }

    /**
     * If two threads both see null outside the lock, the second check inside the lock keeps them
     * from creating two instances.
     */
    public static Hybrid getInstance() {
        if (INSTANCE == null) {
            synchronized (Hybrid.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Hybrid();
                }
            }
        }
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the current set if it has entries. Otherwise it swaps in a new set for the config
     * listener to fill, so an empty or missing listener leads to a fresh attempt on every call.
     */
    public HashSet<String> getWhiteHostSet() {
        if (whiteHostSet != null && whiteHostSet.size() > 0) {
            return whiteHostSet;
        }
        whiteHostSet = new HashSet<>();
        if (hybridConfigListener != null) {
            hybridConfigListener.addWhiteHostSet(whiteHostSet);
        }
        return whiteHostSet;
    }

    /**
     * Same lazy fill as getWhiteHostSet, but for page classes keyed by string.
     */
    public HashMap<String, Class> getPageHashMap() {
        if (pageHashMap != null && pageHashMap.size() > 0) {
            return pageHashMap;
        }
        pageHashMap = new HashMap<>();
        if (hybridConfigListener != null) {
            hybridConfigListener.addPageHashMap(pageHashMap);
        }
        return pageHashMap;
    }

    /**
     * Must run before launch. It stores the application context and computes the paths. When an
     * unpacked hybrid directory already exists, it opens that directory's sqlite database through
     * ChannelManager, so channel queries in launch have data to read.
     */
    public Hybrid configHybrid(final Context context) {
        this.context = context.getApplicationContext();
        initPath(context);
        //检查是否存在已经解压好的Hybrid目录,存在则直接加载
        if (PackageManager.getInstance().isExistDir(getHybridPath())) {
            //说明hybrid目录已经存在,直接加载hybrid.sqlite数据库
            ChannelManager.getInstance().configChannelDB(this.context, getHybridDBPath());
        }
        // A Handler built without a Looper binds to the calling thread's looper, so configHybrid
        // needs a looper thread. Messages from pool threads are then handled one at a time on that
        // thread, so the counters need no locking.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_UNZIP_COMPLETED:
                        unzipCompletedCount++;
                        L.d("!" + "共" + unzipCount + "任务需要解压,解压完成+1=>" + unzipCompletedCount);
                        // Example: three zip assets give unzipCount 3, and only the third
                        // completion message saves the version and finishes the load. A failure
                        // does not raise the count, so in that round completion never fires, the
                        // version stays unsaved, and the next start counts as a first launch
                        // again.
                        if (unzipCompletedCount >= unzipCount) {
                            BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "unzipSucceed");
                            saveHybridAppVersion();
                            hybridLoadComplete();
                        }
                        break;
                    case WHAT_UNZIP_FAILED:
                        L.d("!" + "解压失败");
                        BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "unzipFailed");
                        // The listener is notified and then cleared, so later failure messages
                        // from the same round reach no one.
                        hybridLoadFailed();
                        break;
                    case WHAT_DELETE:
                        L.d("!" + "删除临时文件");
                        clearTemp();
                        break;
                    default:
                }
            }
        };
        return this;
    }

    /**
     * With a null context it logs and leaves the paths untouched, so the getters keep returning
     * empty strings. The layout is: root is the parent of the files directory, then hybrid, and
     * inside it webapp, cache, temp and hybrid.sqlite.
     */
    private void initPath(Context context) {
        if (context == null) {
            L.e("Hybrid initPath() context is null");
            return;
        }
        this.context = context.getApplicationContext();
        rootPath = this.context.getFilesDir().getParent();
        hybridPath = rootPath + File.separator + "hybrid";
        webappPath = hybridPath + File.separator + "webapp";
        cachePath = hybridPath + File.separator + "cache";
        tempPath = hybridPath + File.separator + "temp";
        hybridDBPath = hybridPath + File.separator + "hybrid.sqlite";
    }

    public String getRootPath() {
        // Lazy re-init only helps once context is set; before configHybrid, initPath gets null and
        // the value stays empty.
        if (TextUtils.isEmpty(rootPath)) {
            initPath(context);
        }
        return rootPath;
    }

    public String getCachePath() {
        if (TextUtils.isEmpty(cachePath)) {
            initPath(context);
        }
        return cachePath;
    }

    public String getHybridPath() {
        if (TextUtils.isEmpty(hybridPath)) {
            initPath(context);
        }
        return hybridPath;
    }

    public String getWebappPath() {
        if (TextUtils.isEmpty(webappPath)) {
            initPath(context);
        }
        return webappPath;
    }

    /**
     * Takes its own context, so the webapp path can be resolved before configHybrid has stored
     * one.
     */
    public String getWebappPath(Context context) {
        if (TextUtils.isEmpty(webappPath)) {
            initPath(context);
        }
        return webappPath;
    }

    public String getTempPath() {
        if (TextUtils.isEmpty(tempPath)) {
            initPath(context);
        }
        return tempPath;
    }

    public String getHybridDBPath() {
        if (TextUtils.isEmpty(hybridDBPath)) {
            initPath(context);
        }
        return hybridDBPath;
    }

    /**
     * Starts temp cleanup before notifying, so a completed load always triggers a deletion pass.
     */
    private void hybridLoadComplete() {
        clearTemp();
        if (hybridLoadListener != null) {
            hybridLoadListener.hybridLoadCompleted();
            hybridLoadListener = null;
        }
    }

    private void hybridLoadFailed() {
        clearTemp();
        if (hybridLoadListener != null) {
            hybridLoadListener.hybridLoadFailed();
            hybridLoadListener = null;
        }
    }

    public Hybrid setHybridConfigListener(final HybridConfigListener hybridConfigListener) {
        // Only the first listener that is set takes effect; later calls are ignored while one is
        // held.
        if (this.hybridConfigListener == null) {
            this.hybridConfigListener = hybridConfigListener;
        }
        return this;
    }

    /**
     * 启动框架服务
     */
    public void launch(HybridLoadListener loadListener) {
        hybridLoadListener = loadListener;
        L.d("Hybrid === 框架服务 === > 开始");
        //检查是否首次启动
        if (isFirstLaunch()) {
            L.d("首次启动");
            //是否已经存在Hybrid目录
            if (PackageManager.getInstance().isExistDir(getHybridPath())) {
                L.d("存在Hybrid目录");
                //将hybrid目录改名
                String hybridTemp = getHybridPath() + System.currentTimeMillis() + "_temp";
                PackageManager.getInstance().renameDir(getHybridPath(), hybridTemp);
                L.d(String.format("更名 %s Hybrid目录到 %s", getHybridPath(), hybridTemp));
                PackageManager.getInstance().addDelete(hybridTemp);
                L.d(String.format("将更名后的 %s 添加进待删除队列", hybridTemp));
            }

            //将hybrid文件夹中的资源解压到相应路径下
            try {
                // Counters reset before counting, so a repeated first-launch run does not carry
                // over earlier totals.
                unzipCount = 0;
                unzipCompletedCount = 0;
                // If the assets folder has no zip files, no task is submitted, no message is sent,
                // and the listener is not called in this branch.
                String[] childs = context.getAssets().list(HYBRID_ASSET_NAME_PATH);
                for (String name : childs) {
                    if (name.endsWith(".zip")) {
                        unzipCount++;
                        continue;
                    }
                }
                L.d("多线程解压|移动文件");
                // All zips are counted before any task is submitted, so unzipCount is final before
                // the handler sees the first completion.
                for (String name : childs) {
                    String filepath;
                    // The ".sqlite.zip" check must come first because such names also end in
                    // ".zip". These unpack into the hybrid directory itself. Other zips, such as
                    // "news.zip", unpack into webapp/news.
                    if (name.endsWith(".sqlite.zip")) {
                        //数据库文件的压缩包需要解压到hybrid下,使其在hybrid目录下存在一个hybrid.sqlite
                        L.d("*开始解压" + name);
                        filepath = HYBRID_ASSET_NAME_PATH + "/" + name;
                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new UnZipRunnable(filepath, getHybridPath()));
                    } else if (name.endsWith(".zip")) {
                        L.d("*开始解压" + name);
                        filepath = HYBRID_ASSET_NAME_PATH + "/" + name;
                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new UnZipRunnable(filepath, getWebappPath() + "/" + name.replace(".zip", "")));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Failing to list the assets is reported like a failed unpack, so the listener
                // still gets a failure callback.
                mHandler.sendEmptyMessage(WHAT_UNZIP_FAILED);
            }
        } else {
            L.d("不是首次启动");
            // Leftovers in temp from earlier runs are queued so the next deletion pass removes
            // them.
            checkTemp();
            if (PackageManager.getInstance().isExistDir(getHybridPath())) {
                //非首次启动,hybrid目录存在
                //检查是否存在状态为[已下载]的频道zip
                L.d("获取[已下载]状态的频道列表");
                // Priority order: downloaded but not yet unpacked channels, then unpacked updates
                // waiting for promotion, and only when neither exists, a remote check.
                ArrayList<Channel> unzipList = ChannelManager.getInstance().getChannelList(Channel.STATUS_DOWNLOADED);
                if (unzipList == null || unzipList.isEmpty()) {
                    //无需解压,检查[已解压]待升级的频道
                    L.d("获取[已解压]状态的频道列表");
                    ArrayList<Channel> upgradeList = ChannelManager.getInstance().getChannelList(Channel.STATUS_UNZIP);
                    if (upgradeList == null || upgradeList.isEmpty()) {
                        //直接加载完成
                        hybridLoadComplete();
                        //新一轮重置环境
                        if (getPackageThread != null) {
                            //取消上一次未完成的下载
                            PackageManager.getInstance().cancelDownload();
                        }
                        getPackageThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                L.d("获取频道安装包");
                                getPackage();
                                L.d("清除临时文件");
                                mHandler.sendEmptyMessage(WHAT_DELETE);
                                // The thread reference is cleared at the end, so the next launch
                                // only cancels when this run has not finished.
                                getPackageThread = null;
                            }
                        });
                        //获取新版本,并且下载
                        getPackageThread.start();
                    } else {
                        L.d("升级频道");
                        // Upgrade runs before completion is reported, so pages load from the
                        // promoted channel directories.
                        upgrade(upgradeList);
                        hybridLoadComplete();
                    }
                } else {
                    //加载到页面
                    hybridLoadComplete();
                    //有zip需要解压，开另外的线程解压
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The downloaded list is queried again inside the thread rather than
                            // reusing unzipList.
                            for (Channel channel : ChannelManager.getInstance().getChannelList(Channel.STATUS_DOWNLOADED)) {
                                unzip(channel);
                            }
                            L.d("清除临时文件");
                            mHandler.sendEmptyMessage(WHAT_DELETE);
                        }
                    }).start();
                }
            } else {
                // On a non-first launch with no hybrid directory, the listener gets neither
                // callback.
                L.e("hybrid目录不存在");
            }
        }
    }

    /**
     * 检查temp目录下是否有需要删除的文件或者文件夹,全部添加进待删除map,防止删除上次次未删除的垃圾文件
     */
    private void checkTemp() {
        // Each entry directly inside temp is queued by absolute path; nothing is deleted here.
        File tempFile = new File(getTempPath());
        if (tempFile.isDirectory()) {
            for (File file : tempFile.listFiles()) {
                PackageManager.getInstance().addDelete(file.getAbsolutePath());
            }
        }
    }

    /**
     * 判断是否为首次启动
     */
    private boolean isFirstLaunch() {
        // Example: a saved value of 0 means first launch. Saved 12 with current versionCode 13
        // means first launch. Saved 13 or higher does not. The value is saved only after all asset
        // unpacks succeed.
        int appVersion = getAppVersion(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("hybrid", Context.MODE_PRIVATE);
        int hybridAppVersion = sharedPreferences.getInt("hybrid_app_version", 0);
        return hybridAppVersion == 0 || hybridAppVersion < appVersion;
    }

    private void saveHybridAppVersion() {
        int appVersion = getAppVersion(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("hybrid", Context.MODE_PRIVATE);
        // apply() writes asynchronously; the in-memory preferences already hold the new value for
        // later reads.
        sharedPreferences.edit().putInt("hybrid_app_version", appVersion).apply();
    }

    /**
     * 获取APP的版本号
     */
    private int getAppVersion(Context context) {
        // Returns 0 if the package lookup fails, which makes isFirstLaunch true only when no
        // version has been saved.
        android.content.pm.PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取APP版本名称
     */
    private String getAppVersionName(Context context) {
        // Falls back to "0.0.0" on lookup failure; getPackage passes this value to compareChannel.
        android.content.pm.PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0.0.0";
    }

    /**
     * 退出App
     *
     * @param msg 退出时提示的信息
     */
    private void exit(final String msg) {
        // Both steps post to the main looper, so exit can be called from a pool thread. The toast
        // appears after 500 ms and the process ends about 1000 ms later, giving the toast time to
        // show.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
                //延迟退出，让Toast显示
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 1000);
            }
        }, 500);
    }

    //<======================================下载========================================>

    /**
     * 单个解压
     *
     * @param channel 频道
     */
    private void unzip(Channel channel) {
        // Example for channel "news": zip at cache/news.zip, staging at webapp/news_update, live
        // at webapp/news. The live directory is never touched here; upgrade later swaps the
        // staging directory in.
        L.d(String.format("【解压】解压频道 %s", channel.name));
        String zipFilePath = getZipPath(channel.name);
        //判断zip是否存在
        if (PackageManager.getInstance().isExistZip(zipFilePath)) {
            L.d("【解压】找到频道zip文件");
            //每次解压前都检查一次是否存在update目录
            String updateChannelPath = getUpdatePath(channel.name);
            // A stale staging directory is moved to temp first, so files from an older attempt
            // never mix with this unpack.
            if (PackageManager.getInstance().isExistDir(updateChannelPath)) {
                L.d("【解压】找到频道update目录");
                //update目录存在，移动到临时目录并添加进待删除队列
                String updateTemp = getTempPath(channel.name);
                PackageManager.getInstance().renameDir(updateChannelPath, updateTemp);
                PackageManager.getInstance().addDelete(updateTemp);
            } else {
                L.d("【解压】未找到频道update目录");
            }
            //解压到update目录
            String channelPath = getChannelPath(channel.name);
            //该频道是全量包时,不需要做部分更新的复制
            if (!channel.isFull()) {
                L.d("【解压】频道增量更新");
                PackageManager.getInstance().copyDir(channelPath, updateChannelPath);
            } else {
                L.d("【解压】频道全量更新");
            }
            // On success the status becomes STATUS_UNZIP, which launch then picks up for upgrade.
            if (PackageManager.getInstance().unZip(zipFilePath, updateChannelPath)) {
                L.d("【解压】频道" + channel.name + "解压到：" + updateChannelPath);
                //解压成功，修改状态为已解压
                ChannelManager.getInstance().setStatus(Channel.STATUS_UNZIP, channel.name);
                BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "unzipSucceed");
            } else {
                L.d("【解压】频道" + channel.name + "解压失败");
                BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "unzipFailed");
                //解压失败将状态，重置为未下载
                ChannelManager.getInstance().setStatus(Channel.STATUS_UNUPDATE, channel.name);
                //解压失败，删除掉不完整的update目录
                String needDelete = getTempPath(channel.name);
                PackageManager.getInstance().renameDir(updateChannelPath, needDelete);
                PackageManager.getInstance().addDelete(needDelete);
            }
            //无论成功失败,zip包都没有作用
            PackageManager.getInstance().deleteFile(zipFilePath);
        } else {
            //频道下载的zip不存在,需要将该频道记录变回未下载状态
            L.d("【解压】频道zip文件未找到");
            // A downloaded record without its zip is reset so the channel can be fetched again.
            ChannelManager.getInstance().setStatus(Channel.STATUS_UNUPDATE, channel.name);
        }
    }

    /**
     * 升级频道,将已解压的update目录替换为频道目录
     */
    private void upgrade(ArrayList<Channel> upgradeList) {
        // For each channel, the live directory moves to temp, the staging directory is renamed
        // into its place, and the status becomes STATUS_UPDATED.
        L.d("【替换包】开始升级频道");
        for (Channel channel : upgradeList) {
            String updatePath = getUpdatePath(channel.name);
            if (PackageManager.getInstance().isExistDir(updatePath)) {
                //update文件夹存在,那么先检查频道文件夹是否存在,存在就先删除
                String chanelpath = getChannelPath(channel.name);
                // Moving the live directory aside first frees the channel path for the rename that
                // follows.
                if (PackageManager.getInstance().isExistDir(chanelpath)) {
                    String needDelete = getTempPath(channel.name);
                    if (PackageManager.getInstance().renameDir(chanelpath, needDelete)) {
                        BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "replaceSucceed");
                    } else {
                        BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "replaceFailed");
                    }
                    PackageManager.getInstance().addDelete(needDelete);
                }
                if (PackageManager.getInstance().renameDir(updatePath, chanelpath)) {
                    BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "replaceSucceed");
                } else {
                    BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "replaceFailed");
                }
                ChannelManager.getInstance().setStatus(Channel.STATUS_UPDATED, channel.name);
                L.d(String.format("频道 %s 已更新", channel.name));
            } else {
                //update目录不存在,只能将状态重置,让其重新开始
                ChannelManager.getInstance().setStatus(Channel.STATUS_UNUPDATE, channel.name);
                L.d(String.format("频道update目录不存在，重置状态"));
            }
        }
    }

    //<======================================频道列表========================================>
    private void getPackage() {
        // Requests the remote list through ChannelManager. Each channel that compareChannel
        // accepts for the current version name is stored locally and then downloaded.
        L.d("【获取频道包】开始");
        //获取最新的频道信息,如果不需要更新,就不会下载数据
        ChannelManager.getInstance().requestChannelList(new ChannelManager.CallBack() {
            @Override
            public void requestSuccess(List<Channel> channelList) {
                L.e("【获取频道包】成功");
                BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "getUpdateListSucceed");
                if (channelList != null && !channelList.isEmpty()) {
                    for (Channel channel : channelList) {
                        //与本地记录比较
                        if (ChannelManager.getInstance().compareChannel(getAppVersionName(context), channel)) {
                            // The new record is stored before downloading, so the status updates
                            // made by the download and unzip steps apply to it.
                            ChannelManager.getInstance().replaceChannel(channel);
                            downloadByOkHttps(channel);
                        } else {
                            L.d(String.format("频道 %s 不需要升级", channel.name));
                        }
                    }
                } else {
                    L.d("【获取频道包】获取远程频道列表为空");
                }
            }

            @Override
            public void requestError(AppException ex) {
                L.e("【获取频道包】失败");
                BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "getUpdateListFailed");
            }
        });
    }

    /**
     * 下载
     */
    private void downloadByOkHttps(final Channel channel) {
        L.d("【下载】" + String.format("下载频道 %s", channel.name));
        // The cache file name given to FileCallBack is "<name>.zip" in the cache directory, the
        // same path that getZipPath returns, so unzip finds the downloaded file.
        final String zipPath = getZipPath(channel.name);
        //如果已经存在,需要先清理
        if (PackageManager.getInstance().isExistZip(zipPath)) {
            PackageManager.getInstance().deleteFile(zipPath);
        }
        PackageManager.getInstance().downloadZipByOkHttp(channel.downloadUrl, new FileCallBack(getCachePath(), channel.name + ".zip") {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed download removes the partial file and leaves the channel status
                // unchanged.
                PackageManager.getInstance().deleteFile(zipPath);
                L.d(String.format("【下载】下载频道 %s 失败", channel.name));
                BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "downloadFailed");
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onResponse(File file, int id) {
                L.d(String.format("【下载】下载频道 %s 成功", channel.name));
                BehaviorCollect.getInstance().onEventCustom(context, "hybrid", "downloadSucceed");
                // The channel is marked downloaded before unpacking. If unzip then fails, it
                // resets the status to STATUS_UNUPDATE.
                ChannelManager.getInstance().setStatus(Channel.STATUS_DOWNLOADED, channel.name);
                //下载完成直接解压
                unzip(channel);
            }
        });
    }

    private void clearTemp() {
        L.d("开始删除临时文件");
        // This quick check only avoids starting a thread. Two callers can both pass it, so the
        // compareAndSet inside the thread is what guarantees one deleter.
        if (isDeleting.get()) {
            L.d("删除线程正在执行中");
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!isDeleting.compareAndSet(false, true)) {
                    L.d("删除线程正在执行中");
                    return;
                }
                L.d("删除临时文件");
                try {
                    PackageManager.getInstance().deleteTemp();
                } finally {
                    // Reset in finally, so an exception in deleteTemp does not block all future
                    // cleanups.
                    isDeleting.set(false);
                }
            }
        }).start();
    }

    /**
     * 解压缩单线程类
     */
    private class UnZipRunnable implements Runnable {

        private String currUnZipFileName;
        private String currOutPath;

        private UnZipRunnable(String currUnZipFileName, String currOutPath) {
            this.currUnZipFileName = currUnZipFileName;
            this.currOutPath = currOutPath;
        }

        @Override
        public void run() {
            // Any unpack failure is treated as lack of storage. The app is scheduled to exit, and
            // the failure message is sent as well.
            if (PackageManager.getInstance().unZipAssetsToDir(context, currUnZipFileName, currOutPath)) {
                mHandler.sendEmptyMessage(WHAT_UNZIP_COMPLETED);
            } else {
                //解压失败视为空间不足,需要退出系统
                L.d("存储空间不足，请释放空间后再试！");
                exit("存储空间不足，请释放空间后再试！");
                mHandler.sendEmptyMessage(WHAT_UNZIP_FAILED);
            }
        }
    }

    /**
     * Also creates the temp directory when it is missing, so it exists before paths inside temp
     * are built. Returns cache/<name>.zip.
     */
    private String getZipPath(String name) {
        //如果temp目录不存在，创建文件夹以便后续使用
        if (!FileUtil.isExistsDir(getTempPath())) {
            FileUtil.mkdir(getTempPath());
        }
        String zipPath = name + ".zip";
        L.d(String.format("频道压缩文件所在路径 %s", getCachePath() + File.separator + zipPath));
        return getCachePath() + File.separator + zipPath;
    }

    private String getUpdatePath(String name) {
        // Staging directory for a channel: webapp/<name>_update.
        String updateChannelPath = name + "_update";
        L.d(String.format("频道升级文件路径 %s", getWebappPath() + File.separator + updateChannelPath));
        return getWebappPath() + File.separator + updateChannelPath;
    }

    private String getChannelPath(String channelName) {
        L.d(String.format("频道文件所在路径 %s", getWebappPath() + File.separator + channelName));
        return getWebappPath() + File.separator + channelName;
    }

    /**
     * Creates temp if needed and returns temp/<name><current millis>_temp. The clock suffix gives
     * repeated moves for the same channel different names unless they fall in the same
     * millisecond.
     */
    private String getTempPath(String name) {
        //如果temp目录不存在，创建文件夹以便后续使用
        if (!FileUtil.isExistsDir(getTempPath())) {
            FileUtil.mkdir(getTempPath());
        }
        String updateTemp = name + System.currentTimeMillis() + "_temp";
        L.d(String.format("频道临时文件路径 %s", getTempPath() + File.separator + updateTemp));
        return getTempPath() + File.separator + updateTemp;
    }
}
