package com.belnovel.record.traceless;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.belnovel.framework.utils.DeviceUtils;
import com.belnovel.record.TraceConfigManage;
import com.belnovel.record.TraceConstants;
import com.belnovel.record.TraceSystemConfiguration;
import com.belnovel.record.model.HardInfo;
import com.belnovel.record.model.SoftInfo;
import com.belnovel.record.traceless.basis.BasisDataCollect;
import com.belnovel.record.traceless.behavior.BehaviorCollect;
import com.belnovel.record.utils.L;

/**
 * description: App的声明周期监听器，和Application处于同一个生命周期
 * 判断App是处于前台还是后台
 */

public class ACLifecycleCallBacks implements Application.ActivityLifecycleCallbacks {
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "Trace configuration can not be initialized with null";
    private static final String WARNING_RE_INIT_CONFIG = "Try to initialize Trace which had already been initialized before. " + "To re-init ImageLoader with new configuration call destory() at first.";

    public TraceSystemConfiguration configuration;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile ACLifecycleCallBacks instance;
    /**
     * Counts started activities that have not yet stopped. Zero or below means the app is treated
     * as being in the background. Kept across destory(), since the activities stay started.
     */
    private static int activityCount = 0;
    /**
     * Set when the last stop was for a configuration change (a rotation), so that stop and the
     * new activity's start are no trip to the background.
     */
    private static boolean changingConfigurations = false;

    protected ACLifecycleCallBacks() {
    }

    /**
     * Returns singleton class instance
     */
    public static ACLifecycleCallBacks getInstance() {
        if (instance == null) {
            synchronized (ACLifecycleCallBacks.class) {
                if (instance == null) {
                    instance = new ACLifecycleCallBacks();
                }
            }
        }
        return instance;
    }


    /**
     * Initializes Trace instance with configuration. <br />
     * If a configuration was set before ( {@link #init(TraceSystemConfiguration)} method has
     * been called before) the previous configuration is kept and a warning is logged.
     *
     * @param configuration {@linkplain TraceSystemConfiguration Trace configuration}
     * @throws IllegalArgumentException if <b>configuration</b> parameter is null
     */
    public void init(TraceSystemConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // Only the first configuration is kept. Later calls log a warning but still reload the
        // online config and resend the cached behaviours.
        if (this.configuration == null) {
            this.configuration = configuration;
        } else {
            L.w(WARNING_RE_INIT_CONFIG);
        }
        //加载线上配置
        TraceConfigManage.loadTraceConfig();

        //加载本地缓存数据进行发送
        BehaviorCollect.getInstance().sendCacheUserBehavior(this.configuration.context);

    }

    /**
     * Throws until init has run, and again after destory. The resume and pause callbacks call
     * this, so init must come before the first activity resumes.
     */
    public TraceSystemConfiguration getConfiguration() {
        if (configuration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        } else {
            return configuration;
        }
    }

    public Object getUserDefinedConfingByKey(String key) {
        if (getConfiguration().userDefinedConfing == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // A missing key yields an empty string, while a key stored with a null value yields null.
        if (getConfiguration().userDefinedConfing.containsKey(key)) {
            return getConfiguration().userDefinedConfing.get(key);
        }
        return "";
    }

    public void setUserDefinedConfingByKey(String key, Object value) {
        if (getConfiguration().userDefinedConfing == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        getConfiguration().userDefinedConfing.put(key, value);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //do nothing
    }

    /**
     * 从后台回到前台时记录激活事件
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before the increment, so the very first activity start, including at launch,
        // also records an activation.
        if (appIsBackground() && !changingConfigurations) {
            L.d("激活");
            BehaviorCollect.getInstance().onEventCustom(activity, TraceConstants.EVENT_APPLIFECYCLE, TraceConstants.EVENT_APPLIFECYCLE_APPINACTIVE);
        }
        changingConfigurations = false;
        ++activityCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BehaviorCollect.getInstance().onResume(activity);
        if (getConfiguration().collectBasisData) {
            BasisDataCollect.getInstance().onResume(activity);
        }
        // Runs on every resume. The ACRootLayout check keeps an activity that resumes again from
        // being wrapped twice.
        changeRootView(activity);
    }

    /**
     * 在 DecorView 的最后一个子View外包一层 ACRootLayout，已包过则跳过
     */
    public void changeRootView(Activity activity) {
        ViewGroup decorView;
        if (activity.getWindow().getDecorView() instanceof ViewGroup) {
            decorView = (ViewGroup) activity.getWindow().getDecorView();

            int lastOldViewIndex = (decorView.getChildCount() - 1 < 0) ? 0 : decorView.getChildCount() - 1;
            View lastOldView = decorView.getChildAt(lastOldViewIndex);
            if (!(lastOldView instanceof ACRootLayout)) {
                creatCoverFrameLayout(activity, decorView);
            }

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BehaviorCollect.getInstance().onPause(activity);
        if (getConfiguration().collectBasisData) {
            BasisDataCollect.getInstance().onPause();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //do nothing
    }

    /**
     * 所有Activity都停止时记录进入后台事件
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented before the check, so only the stop that brings the count to zero records
        // going to the background.
        --activityCount;
        changingConfigurations = activity.isChangingConfigurations();
        if (appIsBackground() && !changingConfigurations) {
            L.d("后台");
            BehaviorCollect.getInstance().onEventCustom(activity, TraceConstants.EVENT_APPLIFECYCLE, TraceConstants.EVENT_APPLIFECYCLE_APPGOBACKGROUND);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //do nothing
    }

    /**
     * 获取硬件信息
     */
    public HardInfo getHardInfo(Context context) {
        HardInfo hardinfo = new HardInfo(DeviceUtils.getScreenW(context), DeviceUtils.getScreenH(context), DeviceUtils.getScreenDPI(context)); //硬件信息
        hardinfo.networkStatus = DeviceUtils.getNetWorkType(context);

        return hardinfo;
    }

    /**
     * 获取软件信息
     */
    public SoftInfo getSoftInfo(Context context) {
        return new SoftInfo(context);
    }


    private ACRootLayout creatCoverFrameLayout(Activity activity, ViewGroup decorView) {
        if (activity == null) {
            return null;
        }
        // The constructor inserts the layout into the decor view itself. The return value is not
        // needed for the wrap to take effect.
        return new ACRootLayout(activity, decorView);
    }

    /**
     * Destroys ACLifecycleCallBacks: disposes the {@linkplain #init(TraceSystemConfiguration) initialized configuration}
     * and the singleton instance, and pauses basis data collection.
     */
    public void destory() {
        // After this, getInstance builds a fresh instance that needs init again. Basis data
        // collection is paused whether or not it was enabled.
        configuration = null;
        instance = null;
        BasisDataCollect.getInstance().onPause();
    }

    /**
     * 判断是否在后台
     */
    public boolean appIsBackground() {
        if (activityCount <= 0) {
            return true;
        }
        return false;
    }
}
