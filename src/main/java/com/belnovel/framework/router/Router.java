/*
 * Starts Activities by class through a fluent request. build creates a RouteRequest, whose setters
 * store extras, intent flags, transition animations and a callback; go then builds the Intent,
 * starts it and reports the outcome through the callback. initialize only switches on RLog output
 * for debuggable builds, and addRouteTable lets a RouteTable fill the shared static class map.
 */
package com.belnovel.framework.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面路由：Router.build(XxxActivity.class).extras(bundle).go(context)
 */
public class Router {

    private static final Map<String, Class<? extends Activity>> activityTable = new HashMap<>();

    /**
     * debug 包打开路由日志
     */
    public static void initialize(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            RLog.openLog();
        }
    }

    public static void addRouteTable(RouteTable routeTable) {
        routeTable.handleActivityTable(activityTable);
    }

    public static RouteRequest build(Class<? extends Activity> target) {
        return new RouteRequest(target);
    }

    /**
     * 跳转到指定 Activity 的请求。按类跳转没有 uri，回调中的 uri 为 null
     */
    public static class RouteRequest {
        private final Class<? extends Activity> target;
        private final RouteOptions options = new RouteOptions();
        private int flags;
        private int enterAnim;
        private int exitAnim;
        private RouteCallback callback;

        RouteRequest(Class<? extends Activity> target) {
            this.target = target;
        }

        public RouteRequest extras(android.os.Bundle extras) {
            options.setBundle(extras);
            return this;
        }

        public RouteRequest addFlags(int flags) {
            // Flags accumulate: addFlags(A) followed by addFlags(B) keeps both bits.
            this.flags |= flags;
            return this;
        }

        /**
         * Passing 0 for both keeps the system's default transition, because go skips the override
         * in that case.
         */
        public RouteRequest anim(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            return this;
        }

        public RouteRequest callback(RouteCallback callback) {
            this.callback = callback;
            return this;
        }

        public void go(Context context) {
            Intent intent = new Intent(context, target);
            if (options.getBundle() != null) {
                intent.putExtras(options.getBundle());
            }
            intent.addFlags(flags);
            // 非 Activity 的 context 需要新任务栈
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                // If no Activity matches, the error path logs the failure, passes a null uri and
                // the exception message to the callback, and returns before any animation or
                // success callback.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                RLog.e("start " + target.getName() + " failed", e);
                if (callback != null) {
                    callback.error(null, e.getMessage());
                }
                return;
            }
            // overridePendingTransition exists only on Activity, so a non-Activity context never
            // gets the custom animation.
            if (context instanceof Activity && (enterAnim != 0 || exitAnim != 0)) {
                ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
            }
            RLog.i("start " + target.getName());
            if (callback != null) {
                callback.succeed(null);
            }
        }
    }
}
