/*
 * On startup, the application object picks the server addresses for the current environment, sets
 * up routing, Umeng analytics, the Retrofit client and MiPush, and registers the device when no
 * client id is stored. It then installs trace-collecting activity callbacks. getCjiaHead builds
 * request headers from stored state (client id, user token, channel), and they are pushed to the
 * Retrofit client again on login, device registration or updateCjiaHead. configEnv fills the
 * static server addresses; onCreate and changeEnvironment both run it before initialising
 * Retrofit. Switching environment logs out, clears the client id and restarts the process.
 */
package com.belnovel.pms.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.belnovel.framework.net.RetrofitCjiaM;
import com.belnovel.framework.net.http.CjiaHeader;
import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.router.RouteTable;
import com.belnovel.framework.router.Router;
import com.belnovel.framework.uikit.base.ActivityCollector;
import com.belnovel.framework.uikit.base.BaseApplication;
import com.belnovel.framework.uikit.utils.XmlDB;
import com.belnovel.framework.utils.DeviceUtils;
import com.belnovel.framework.utils.log.CjiaLog;
import com.belnovel.pms.R;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.base.environment.EnvConfigLoader;
import com.belnovel.pms.base.environment.Environment;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.ClientRegisterResult;
import com.belnovel.pms.net.model.User;
import com.belnovel.pms.net.model.body.ClientRegisterBody;
import com.belnovel.pms.ui.Main2Activity;
import com.belnovel.pms.ui.SplashActivity;
import com.belnovel.record.TraceSystemConfiguration;
import com.belnovel.record.traceless.ACLifecycleCallBacks;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCPMSApplation extends BaseApplication {

    /**
     * Set by initConfig and read back through getEnvironment. The static address fields below
     * start empty and are assigned only by configEnv.
     */
    public static Environment environment;
    private static DCPMSApplation ldApplation;
    private boolean isCollectTraceBasisData;
    public static String CURRENT_ENV = "";
    public static String serverAddress = "";
    public static String securityAddress = "";
    public static String imageAddress = "";
    public static String messageCollectorAddress = "";
    public static String mainServerAddress = "";

    /**
     * Held in memory only, so it is false again after the process restarts.
     */
    private boolean downLoadNotifiIsShow = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    public static DCPMSApplation getInstance() {
        if (ldApplation == null) {
            ldApplation = new DCPMSApplation();
        }
        return ldApplation;
    }

    public boolean isCollectTraceBasisData() {
        // Reads the persisted flag on every call, defaulting to false, so the value survives
        // restarts; the field only mirrors the last read.
        isCollectTraceBasisData = XmlDB.getInstance().getBoolean("isCollectTraceBasisData", false);
        return isCollectTraceBasisData;
    }

    public void setIsCollectTraceBasisData(boolean isCollectTraceBasisData) {
        XmlDB.getInstance().saveBoolean("isCollectTraceBasisData", isCollectTraceBasisData);
        this.isCollectTraceBasisData = isCollectTraceBasisData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ldApplation = this;
        // Order matters. initConfig fills serverAddress, which the Retrofit init uses. initDevice
        // sends a request through that client, so it comes after. The activity callbacks read the
        // finished header last.
        initConfig();
        initRouter();
        initUmeng();
        RetrofitCjiaM.getInstance().init(getAppContext(), serverAddress, getCjiaHead());
        initDevice();
        CjiaLog.init(false);
        initMiPush();
        activityLifecycleCallbacksInit(getAppContext());
    }

    public void updateCjiaHead() {
        RetrofitCjiaM.getInstance().setCjiaHeader(getCjiaHead());
    }

    public CjiaHeader getCjiaHead() {

        String clientId = XmlDB.getInstance().getString(CommonConst.CLIENT_ID, "");

        CjiaHeader myHeader = new CjiaHeader();
        myHeader.applicationCode = (CommonConst.APP_CODE);
        // A null or empty channel from the package meta-data falls back to SOURCE_CODE.
        myHeader.sourceId = (getCurrentChannel() != null && getCurrentChannel().length() > 0 ? getCurrentChannel() : CommonConst.SOURCE_CODE);
        myHeader.version = (DeviceUtils.getAppInfo(getAppContext()).appVersionName);
        // Until registration succeeds the stored id is empty, so the header carries the literal
        // NoClientId.
        myHeader.clientId = (TextUtils.isEmpty(clientId) ? "NoClientId" : clientId);
        myHeader.userToken = (UserCenter.instance().getUserToken());
        myHeader.exSourceId = (AppCache.getInstance().getExsourceid());
        myHeader.channel = CommonConst.CHANNEL;
        myHeader.subChannel = CommonConst.SUB_CHANNEL;
        return myHeader;
    }

    private void initConfig() {
        //读取配置地址或服务地址到静态变量中
        environment = EnvConfigLoader.init(getAppContext());
        //初始化接口地址，配置文件地址或服务配置地址
        configEnv(environment);
    }

    private void configEnv(Environment environment) {
        // The PRD branch ignores the Environment's own URLs and uses the CommonConst ones instead.
        try {
            CURRENT_ENV = environment.getCurrEnvironment();
            if (CURRENT_ENV.equals("PRD")) {
                serverAddress = CommonConst.PRD_ServerURL;
                securityAddress = CommonConst.PRD_SecurityURL;
                imageAddress = CommonConst.PRD_ImageURL;
                messageCollectorAddress = CommonConst.PRD_MessageCollectorServerURL;
                mainServerAddress = CommonConst.PRD_MainServerURL;
            } else {
                serverAddress = environment.getCurrServerURL();
                securityAddress = environment.getCurrSecurityURL();
                imageAddress = environment.getCurrImageURL();
                messageCollectorAddress = environment.getCurrMessageCollectorServerURL();
                mainServerAddress = environment.getCurrMainServerURL();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            throw e;
        }
    }

    public void initRouter() {
        Router.initialize(this);
        Router.addRouteTable(new RouteTable() {
            @Override
            public void handleActivityTable(Map<String, Class<? extends Activity>> table) {
            }
        });
    }

    public void initUmeng() {
        //禁止默认的页面统计方式
        MobclickAgent.setDebugMode(false);
        // Automatic activity tracking is off; DCPMSBaseActivity reports each screen itself through
        // MobclickAgent.onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(getAppContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public void initMiPush() {
        // Push registration runs only in the main process, while the logger below is installed in
        // every process that creates the application.
        if (shouldInit()) {//此处判断进程，准确执行初始化服务
            MiPushClient.registerPush(this, getString(R.string.MIPUSH_APPID), getString(R.string.MIPUSH_APPKEY));
        }
        //小米Mipush的日志输入
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                //不支持
            }

            @Override
            public void log(String content, Throwable t) {
                CjiaLog.d(content, t);
            }

            @Override
            public void log(String content) {
                CjiaLog.d(content);
            }
        };
        Logger.setLogger(this, newLogger);

    }

    private boolean shouldInit() {
        // The current process is accepted only if its pid appears in the running list under a
        // process name equal to the package name.
        ActivityManager am = ((ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前app渠道号
     */
    public String getCurrentChannel() {
        //获取渠道号参数
        PackageManager pm = getAppContext().getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the UMENG_CHANNEL key is absent; getCjiaHead
            // handles that null as well as the empty string returned after a failed lookup.
            return appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void changeEnvironment(Environment environment) {
        // Steps run in this order: log out, swap addresses, and clear the client id so initDevice
        // registers against the new server. Then the Retrofit client is rebuilt with the new
        // address and the app is relaunched.
        logout();
        configEnv(environment);
        XmlDB.getInstance().saveString(CommonConst.CLIENT_ID, "");
        RetrofitCjiaM.getInstance().init(getAppContext(), serverAddress, getCjiaHead());
        initDevice();
        restartApp(getAppContext());
    }

    private void initDevice() {
        // Registration runs only when no client id is stored: on first start, after an environment
        // change, or after an earlier registration failed.
        String clientId = XmlDB.getInstance().getString(CommonConst.CLIENT_ID, "");
        if (TextUtils.isEmpty(clientId)) {
            ClientRegisterBody clientRegisterBody = new ClientRegisterBody();

            clientRegisterBody.os = CommonConst.PLATFORM;
            clientRegisterBody.lastCityCode = "";
            clientRegisterBody.deviceInfo = Build.PRODUCT;
            clientRegisterBody.lastAppVersion = DeviceUtils.getAppInfo(getAppContext()).appVersionName;
            clientRegisterBody.deviceMfd = Build.MANUFACTURER;
            clientRegisterBody.deviceModelId = Build.MODEL;
            clientRegisterBody.lastOsVersion = Build.VERSION.RELEASE;
            ApiWrapperDCPMS.doClientRegister(clientRegisterBody)
                    .subscribe(new NewSubscriber<ClientRegisterResult>(getAppContext()) {
                        @Override
                        public void onNext(ClientRegisterResult domain) {
                            super.onNext(domain);
                            // Once the id is saved, push registration, the request header and the
                            // trace callbacks are each refreshed so they pick up the new id.
                            XmlDB.getInstance().saveString(CommonConst.CLIENT_ID, domain.clientId);
                            initMiPush();
                            updateCjiaHead();
                            ActivityLifecycleReset();
                        }

                        @Override
                        protected void onError(AppException ex) {
                            // Nothing is stored on error, so the next start attempts registration
                            // again.
                            super.onError(ex);
                        }
                    });
        }
    }

    /**
     * 注册Activity监听
     *
     * @param context
     */
    public void activityLifecycleCallbacksInit(Context context) {
        CjiaHeader header = getCjiaHead();
        // These are header values as of this call. Only isLogin changes later, through login and
        // logout; ActivityLifecycleReset rebuilds the rest.
        HashMap<String, Object> kv = new HashMap<>();
        kv.put("clientId", header.clientId);
        kv.put("appCode",header.applicationCode);
        kv.put("channel", header.sourceId);//当前业务将sourceId和channel设置为一样的
        kv.put("head",header);
        kv.put("isLogin", UserCenter.instance().isLogin());

        TraceSystemConfiguration configuration = new TraceSystemConfiguration.Builder(context)
                .collectCrash(true)
                .collectBasisData(isCollectTraceBasisData())
                .userDefinedConfing(kv).build();
        ACLifecycleCallBacks.getInstance().init(configuration);
        registerActivityLifecycleCallbacks(ACLifecycleCallBacks.getInstance());
    }

    /**
     * 释放Activity监听
     */
    public void ActivityLifecycleReset() {
        // The same singleton is registered on every init, so it is unregistered first to avoid
        // duplicate callbacks. Re-init then rebuilds the trace configuration from the current
        // header.
        unregisterActivityLifecycleCallbacks(ACLifecycleCallBacks.getInstance());
        ACLifecycleCallBacks.getInstance().destory();
        activityLifecycleCallbacksInit(getAppContext());
    }

    /**
     * 模块之间数据交互
     *
     * @param user
     */
    public void login(User user) {
        UserCenter.instance().setUser(user);
        // The header is rebuilt after the user is set, so later requests carry the new user token.
        RetrofitCjiaM.getInstance().setCjiaHeader(getCjiaHead());

        ACLifecycleCallBacks.getInstance().setUserDefinedConfingByKey("isLogin", true);//处理登录登出操作
    }

    public void logout() {
        UserCenter.instance().clearLoginState();//清空
        ACLifecycleCallBacks.getInstance().setUserDefinedConfingByKey("isLogin", false);//处理登录登出操作
        AppCache.getInstance().setFunctionList(new ArrayList<>());
        AppCache.getInstance().setModule(0);
    }

    public void exit() {
        ActivityCollector.removeAllActivity();
        // All tracked activities are finished before the VM exits with status 0.
        System.exit(0);
    }

    public void goBackMain2(Context context, int keyValue, int keyAction, String hybridUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("keyTabIndex", keyValue);
        bundle.putInt("keyAction", keyAction);
        bundle.putString("hybridUrl", hybridUrl);
        Router.build(Main2Activity.class).extras(bundle).go(context);
    }

    public static void restartApp(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK lets a non-activity context such as the application start an activity. The
        // start is requested before this process kills itself, so SplashActivity comes up in a
        // fresh process.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void restartApp2(){
        // Unlike restartApp, this keeps the current process and relaunches the package's launcher
        // activity, clearing activities above it.
        Intent intent = getInstance().getPackageManager().getLaunchIntentForPackage(getInstance().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getInstance().startActivity(intent);
    }

    public boolean isDownLoadNotifiIsShow() {
        return downLoadNotifiIsShow;
    }

    public void setDownLoadNotifiIsShow(boolean downLoadNotifiIsShow) {
        this.downLoadNotifiIsShow = downLoadNotifiIsShow;
    }
}
