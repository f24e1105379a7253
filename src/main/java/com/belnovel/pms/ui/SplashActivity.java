/*
 * Startup screen. It first makes sure four storage and location permissions are granted, using
 * PermissionsActivity, and exits the app if they are denied. With permissions in place it launches
 * the hybrid module once. A failed launch finishes this screen; a successful one leads to fade.
 * fade routes a logged-out user to LoginActivity. For a stored login it refreshes the token,
 * clears the operator cache and fetches the function groups. The result then decides between
 * Main2Activity, Main3Activity and a dialog for choosing between them. A rejected or failed fetch
 * logs out and returns to login.
 */
package com.belnovel.pms.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.router.Router;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.utils.permissions.PermissionsActivity;
import com.belnovel.framework.uikit.utils.permissions.PermissionsChecker;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.framework.utils.log.CjiaLog;
import com.belnovel.hybrid.Hybrid;
import com.belnovel.hybrid.listener.HybridLoadListener;
import com.belnovel.pms.R;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.module.hybrid.HybridConfig;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 启动动画
 */
public class SplashActivity extends DCPMSBaseActivity {

    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Set before hybridInit and never cleared, so later onResume calls with permissions granted do
     * nothing.
     */
    private boolean hybridStarted;
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_splash, false, false, true);
        // 创建权限检测器
        mPermissionsChecker = new PermissionsChecker(this);
    }

    /**
     * Empty on purpose: everything starts from onResume, after the permission check.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        // This runs again on return from the permissions screen, so the check repeats. Hybrid
        // setup starts once, when all permissions are granted.
        super.onResume();

        // 缺少权限时, 进入权限配置页面
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            // After the permission screen closes, onActivityResult handles a denial; otherwise
            // onResume runs again and repeats the check.
            PermissionsActivity.startActivityForResult(this, CommonConst.PERMISSION_REQUEST_CODE, PERMISSIONS);
        } else if (!hybridStarted) {
            hybridStarted = true;
            hybridInit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拒绝时, 关闭页面, 缺少主要权限, 无法运行
        if (requestCode == CommonConst.PERMISSION_REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            // Only an explicit denial exits; any other result falls back to the check in the next
            // onResume.
            DCPMSApplation.getInstance().exit();
        }
    }

    /**
     * hybrid
     */
    private void hybridInit() {
        CjiaLog.e("***********hybridInit**************");
        // Configures the hybrid module with the application context and HybridConfig. Loading
        // completes asynchronously into one of the two callbacks below.
        Hybrid.getInstance().configHybrid(DCPMSApplation.getAppContext())
                .setHybridConfigListener(new HybridConfig())
                .launch(new HybridLoadListener() {
                    @Override
                    public void hybridLoadCompleted() {
                        fade();
                    }

                    @Override
                    public void hybridLoadFailed() {
                        // On load failure the splash finishes without routing anywhere.
                        SplashActivity.this.finish();
                    }
                });
    }

    private void fade() {
        // Waits 200 ms, then decides the route from the stored login state; only the subscriber
        // callbacks are moved to the main thread by observeOn.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        boolean autoLogin = false;
                        if (UserCenter.instance().isLogin()) {
                            autoLogin = true;
                        }
                        if (autoLogin) { //自动登录
                            // The refresh is started and not awaited; its result does not affect
                            // the route.
                            ApiWrapperDCPMS.refreshUserToken();//接口返回就不管了就让其在后台运行
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<ApiWrapperDCPMS.AnalysisFunctionResult>>() {
                    @Override
                    public Observable<ApiWrapperDCPMS.AnalysisFunctionResult> call(Boolean autoLogin) {
                        // With a login, the operator cache for the token is cleared and the
                        // function-group request becomes the stream the subscriber receives.
                        if (autoLogin) {
                            ApiWrapperDCPMS.delOperatorCache(UserCenter.instance().getUserToken());
                            return ApiWrapperDCPMS.searchListGroupFunctions(UserCenter.instance().getUserToken());
                        }
                        // Without a login, this goes straight to LoginActivity, and the empty
                        // observable ensures onNext never runs.
                        Router.build(LoginActivity.class).anim(android.R.anim.fade_in, android.R.anim.fade_out).go(SplashActivity.this);
                        SplashActivity.this.finish();
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NewSubscriber<ApiWrapperDCPMS.AnalysisFunctionResult>(SplashActivity.this) {
                    @Override
                    public void onNext(ApiWrapperDCPMS.AnalysisFunctionResult result) {
                        super.onNext(result);
                        if (result.logicIsLogin) {
                            // A positive module in AppCache overrides the server's choice. With
                            // whichModule 4 from the server and 3 cached, the app opens
                            // Main3Activity directly with no dialog. Only the values 2, 3 and 4
                            // are acted on below.
                            int module = AppCache.getInstance().getModule();
                            if(module > 0) {
                                result.whichModule = module;
                            }

                           if (result.whichModule == 2) {
                               Router.build(Main2Activity.class).go(SplashActivity.this);
                               SplashActivity.this.finish();
                           } else if (result.whichModule == 3) {
                                Router.build(Main3Activity.class).go(SplashActivity.this);
                                SplashActivity.this.finish();
                           } else if (result.whichModule == 4) {
                               // Module 4 lets the user pick a home screen; the splash stays open
                               // until a choice is made.
                               openChoiceModuleDialog(SplashActivity.this);
                           }
                        } else { //踢出
                            // The server reports the user as no longer logged in: logs out and
                            // sends them back to login.
                            ToastUtils.show("登录失败,无权限操作");
                            DCPMSApplation.getInstance().logout();
                            Router.build(LoginActivity.class).go(SplashActivity.this);
                            SplashActivity.this.finish();
                        }
                    }

                    @Override
                    protected void onError(AppException ex) {
                        // Any request error is treated like a rejected login, after the progress
                        // indicator is dismissed.
                        super.onError(ex);
                        dismissProgress();
                        ToastUtils.show("登录失败,无权限操作");
                        DCPMSApplation.getInstance().logout();
                        Router.build(LoginActivity.class).go(SplashActivity.this);
                        SplashActivity.this.finish();
                    }
                });
    }


    /**
     * Shows a dialog with one entry per home screen. A tap opens that screen with a push
     * animation, finishes the splash and dismisses the dialog. The dialog is built on this
     * activity, while routing uses the passed activity.
     */
    public void openChoiceModuleDialog(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_change_module, null);
        TextView module2View = (TextView) view.findViewById(R.id.module2);
        TextView module3View = (TextView) view.findViewById(R.id.module3);
        final Dialog dialog = CustomDialogHelper.CustomViewDialog(this, false, view, "",null, false);

        module2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.build(Main2Activity.class).anim(R.anim.push_right_in, R.anim.push_left_out).go(activity);
                SplashActivity.this.finish();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        module3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the first choice, but opens Main3Activity.
                Router.build(Main3Activity.class).anim(R.anim.push_right_in, R.anim.push_left_out).go(activity);
                SplashActivity.this.finish();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

}
