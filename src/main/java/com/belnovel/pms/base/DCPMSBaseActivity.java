/*
 * Base screen that reports each activity's resume and pause to Umeng analytics. On every resume it
 * sends the user back to SplashActivity if any required storage or location permission is missing.
 */
package com.belnovel.pms.base;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belnovel.framework.router.Router;
import com.belnovel.framework.uikit.utils.permissions.PermissionsChecker;
import com.belnovel.framework.utils.log.CjiaLog;
import com.belnovel.pms.base.decorator.BaseActivityDecorator;
import com.belnovel.pms.module.RouterActivity;
import com.belnovel.pms.ui.SplashActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class DCPMSBaseActivity extends BaseActivityDecorator {

    private PermissionsChecker mPermissionsChecker; // 权限检测器

    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before the first onResume uses it.
        mPermissionsChecker = new PermissionsChecker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Checked on each resume, so permissions revoked while the app was in the background are
        // caught when the user returns.
        if(mPermissionsChecker.lacksPermissions(PERMISSIONS)){
            // SplashActivity and RouterActivity never redirect, so Splash is not relaunched on top
            // of itself. The test compares simple class names only, so any class sharing either
            // name is exempt too.
            if (!(this.getClass().getSimpleName().equals(SplashActivity.class.getSimpleName())||this.getClass().getSimpleName().equals(RouterActivity.class.getSimpleName()))){
                // CLEAR_TOP finishes activities above an existing SplashActivity instead of
                // stacking another copy.
                Router.build(SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).go(this);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CjiaLog.d("-----------------------onDestroy() is active-----------------------");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CjiaLog.d("-----------------------onNewIntent() is active-----------------------");
    }
}
