/*
 * Entry screen that checks storage permissions, starts the hybrid layer, picks the main screen and
 * then opens any page that a push message or link asked for. onResume sends the user to
 * PermissionsActivity while either storage permission is missing, and onActivityResult closes the
 * screen on a denial. Otherwise the hybrid layer is launched, and its completion callback chooses
 * Main2Activity or Main3Activity from the cached module, or LoginActivity for any other value.
 * Once the main screen exists, entrance reads the page code and data, and pointToPointWarkRouse
 * opens them as a hybrid router page before this screen finishes.
 */
package com.belnovel.pms.module;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belnovel.framework.router.RouteCallback;
import com.belnovel.framework.router.Router;
import com.belnovel.framework.uikit.base.ActivityCollector;
import com.belnovel.framework.uikit.utils.permissions.PermissionsActivity;
import com.belnovel.framework.uikit.utils.permissions.PermissionsChecker;
import com.belnovel.framework.utils.log.CjiaLog;
import com.belnovel.hybrid.Hybrid;
import com.belnovel.hybrid.listener.HybridLoadListener;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.module.hybrid.HybridConfig;
import com.belnovel.pms.module.hybrid.HybridRouter;
import com.belnovel.pms.ui.LoginActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

public class RouterActivity extends DCPMSBaseActivity {

    /**
     * Both storage permissions must be granted before the hybrid layer is launched.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Tags the permission request so that onActivityResult can pick out its result.
     */
    private static final int REQUEST_CODE_PERMISSION = 50000;
    private PermissionsChecker mPermissionsChecker;
    /**
     * Push message read from the launch intent in entrance.
     */
    private MiPushMessage miPushMessage;

    public static final String MI_MESSAGE = "message";

    @Override
    protected void setContentView() {
        setContentViewOption(R.layout.activity_router, false);
        mPermissionsChecker = new PermissionsChecker(this);
    }

    @Override
    protected void setContentViewRealize() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again when the permission screen returns, so this check repeats after
        // every answer the user gives.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            PermissionsActivity.startActivityForResult(this, REQUEST_CODE_PERMISSION, PERMISSIONS);
        } else {
            Hybrid.getInstance().configHybrid(DCPMSApplation.getAppContext()).setHybridConfigListener(new HybridConfig()).launch(new HybridLoadListener() {
                @Override
                public void hybridLoadCompleted() {
                    // Only modules 2 and 3 have a main screen; any other value, for example 0,
                    // leaves the path empty and sends the user to login.
                    int module = AppCache.getInstance().getModule();
                    String activityPath = "";
                    if (module == 2) {
                        activityPath = "com.belnovel.pms.ui.Main2Activity";
                    } else if (module == 3) {
                        activityPath = "com.belnovel.pms.ui.Main3Activity";
                    }

                    if (TextUtils.isEmpty(activityPath)) {
                        Router.build(LoginActivity.class).go(RouterActivity.this);
                        finish();
                        return;
                    }

                    try {
                        // The main screen is loaded by class name, so a name that matches no class
                        // ends in the catch below with only a log entry.
                        Class clazz = Class.forName(activityPath);
                        // A main screen already in the activity stack is not started again;
                        // otherwise entrance waits until routing to it succeeds.
                        if (ActivityCollector.isActivityExist(clazz)) {
                            CjiaLog.d("MainActivity isActivityExist-------------true");
                            entrance();
                        } else {
                            CjiaLog.d("MainActivity isActivityExist-------------false");
                            Router.build(clazz).callback(new RouteCallback() {
                                @Override
                                public void succeed(Uri uri) {
                                    entrance();
                                }

                                @Override
                                public void error(Uri uri, String errorMsg) {

                                }
                            }).go(RouterActivity.this);
                        }
                    } catch (ClassNotFoundException e) {
                        CjiaLog.e("MainActivity ClassNotFoundException");
                        e.printStackTrace();
                    }

                }

                @Override
                public void hybridLoadFailed() {
                    finish();
                }
            });
        }

    }

    /**
     * A push message extra takes precedence over a link; with neither, nothing is opened and the
     * screen just finishes.
     */
    private void entrance() {
        if (getIntent().hasExtra(MI_MESSAGE)) {
            miPushMessage = (MiPushMessage) getIntent().getSerializableExtra(MI_MESSAGE);
            // A null message returns early and skips finish().
            if (miPushMessage == null) {
                return;
            }
            Map<String, String> miPushMap = miPushMessage.getExtra();
            String pageUrl = miPushMap.get("code");
            String params = miPushMap.get("data");

            pointToPointWarkRouse(pageUrl, params, "CJIA");
        } else {
            Uri data = getIntent().getData();
            if (data != null) {
                String pageUrl = data.getQueryParameter("code");
                String params = data.getQueryParameter("data");
                String exsourceid = data.getQueryParameter("pmid");
                // A link without pmid uses the default source CJIA.
                pointToPointWarkRouse(pageUrl, params, TextUtils.isEmpty(exsourceid) ? "CJIA" : exsourceid);
            }
        }
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // A denied result closes this screen. Any other result leaves onResume to check
            // again.
            if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
                finish();
            }
        }
    }

    /**
     * Example: code order, data "a b" and source CJIA give
     * router/index.html#/router/order/?data=a%20b&pmid=CJIA. An empty code opens nothing.
     */
    private void pointToPointWarkRouse(String code, String data, String exsourceid) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        // A source other than the default CJIA is stored in AppCache, and updateCjiaHead runs
        // before the page opens.
        if (!exsourceid.equals("CJIA")) {
            AppCache.getInstance().setExsourceid(exsourceid);
            DCPMSApplation.getInstance().updateCjiaHead();
        }
        HybridRouter.startHybridBrowserForPage(this, "", "router/index.html#/router/" + Uri.encode(code)
                + "/?data=" + (TextUtils.isEmpty(data) ? "" : Uri.encode(data)) + "&pmid=" + Uri.encode(exsourceid));
    }
}
