package com.belnovel.framework.router.matcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.belnovel.framework.router.RouteOptions;

/**
 * 简单的协议匹配器
 * 规则：
 * 完整链接相同且非空
 */
public class SimpleMatcher extends Matcher {

    public SimpleMatcher(int priority) {
        super(priority);
    }

    @Override
    public boolean match(Context context, Uri originalUri, @Nullable String uriTarget,
                         RouteOptions options) {
        // Compares the whole string, query and fragment included. Nothing from the query is copied
        // into options.
        return !isEmpty(uriTarget) && originalUri.toString().equals(uriTarget);
    }

    @Override
    public Intent onMatched(Context context, Uri originalUri, @Nullable Class<? extends Activity> uriTargetClass) {
        // A null class gives no Intent.
        if (uriTargetClass == null) {
            return null;
        }
        return new Intent(context, uriTargetClass);
    }
}
