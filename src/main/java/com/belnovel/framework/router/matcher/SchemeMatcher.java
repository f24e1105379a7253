/*
 * Matches a requested URI against a registered target string by checking absoluteness, scheme,
 * authority and path in that order, returning false at the first difference. On a full match it
 * copies the requested URI's query parameters into the caller's RouteOptions bundle as strings.
 * onMatched then builds a plain explicit Intent for the target class, or returns null when there
 * is none.
 */
package com.belnovel.framework.router.matcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belnovel.framework.router.RouteOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 支持scheme版本的协议
 * 规则：
 * scheme相同；
 * host都为空，或相同且非空；
 * host非空时path相同；
 */
public class SchemeMatcher extends Matcher {

    public SchemeMatcher(int priority) {
        super(priority);
    }

    @Override
    public boolean match(Context context, Uri originalUri, @Nullable String uriTarget,
                         RouteOptions options) {

        if (isEmpty(uriTarget)) {
            return false;
        }
        // The target string is parsed again on every call. A target without a scheme is relative
        // and fails the next check; once both URIs are absolute their schemes are non-null, so the
        // scheme equals call cannot hit null, and the comparison is case-sensitive.
        Uri uri = Uri.parse(uriTarget);

        //必须是绝对路径
        if (!originalUri.isAbsolute() || !uri.isAbsolute()) {
            return false;
        }

        //scheme必须相同
        if (!originalUri.getScheme().equals(uri.getScheme())) {
            return false;
        }

        //authority都为空
        if (isEmpty(originalUri.getAuthority()) && isEmpty(uri.getAuthority())) {
            // Example: "app:home" against "app:home" has no authority on either side and matches
            // here, with no path check and no parameters copied.
            return true;
        }

        //authority必须相同
        if (isEmpty(originalUri.getAuthority()) || isEmpty(uri.getAuthority())) {
            return false;
        }
        if (!originalUri.getAuthority().equals(uri.getAuthority())) {
            return false;
        }

        //path必须相同
        String originPath = cutSlash(originalUri.getPath());
        String uriPath = cutSlash(uri.getPath());
        if (!originPath.equals(uriPath)) {
            return false;
        }

        // Only the requested URI's query is read; any query on the target string is neither
        // compared nor copied. Parameter parsing happens only after every other check has passed,
        // so a failed match leaves options untouched.
        if (originalUri.getQuery() != null) {
            Map<String, String> mParams = new HashMap<>();
            parseParams(mParams, originalUri.getQuery());

            if (!mParams.isEmpty()) {
                // The Bundle is created and stored in options when absent, so later steps see the
                // same instance; a key already present in it is overwritten with the query value.
                Bundle bundle = options.getBundle();
                if (bundle == null) {
                    bundle = new Bundle();
                    options.setBundle(bundle);
                }

                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }

        return true;
    }

    @Override
    public Intent onMatched(Context context, Uri originalUri, @Nullable Class<? extends Activity> uriTargetClass) {
        if (uriTargetClass == null) {
            return null;
        }
        return new Intent(context, uriTargetClass);
    }

    /**
     * Removes one slash per recursive call, leading slashes first and then trailing ones: "//a/b/"
     * becomes "a/b", and "/" becomes "".
     */
    private String cutSlash(String path) {
        if (path.startsWith("/")) {
            return cutSlash(path.substring(1));
        } else if (path.endsWith("/")) {
            return cutSlash(path.substring(0, path.length() - 1));
        } else {
            return path;
        }
    }
}
