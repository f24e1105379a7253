package com.belnovel.framework.router.matcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belnovel.framework.router.RouteOptions;

import java.util.Map;

/**
 * 匹配器，用于判断目标地址是否指向当前页面
 */

public abstract class Matcher implements Comparable<Matcher> {
    /**
     * Default only; the constructor always overwrites it.
     */
    private int priority = 10;

    /**
     * 优先级的值越大，排序越靠前
     *
     * @param priority 优先级
     */
    public Matcher(int priority) {
        this.priority = priority;
    }

    /**
     * 判断目标地址是否指向当前页面
     *
     * @param context          上下文
     * @param originalUri      目标地址
     * @param uriTarget        原设计页面的地址
     * @param options Bundle
     * @return true:表示是当前页面的地址，会在onMatched方法中继续处理其他逻辑；false:表示不是当前页面的地址
     */
    public abstract boolean match(Context context, Uri originalUri, @Nullable String uriTarget,
                                  RouteOptions options);

    /**
     * 匹配成功以后处理相关逻辑
     *
     * @param context       上下文对象
     * @param originalUri   目标URI
     * @param uriTargetClass 当前页面
     * @return 返回执行当前Activity的Intent
     */
    public abstract Intent onMatched(Context context, Uri originalUri,
                                     @Nullable Class<? extends Activity> uriTargetClass);

    //解析参数
    protected void parseParams(Map<String, String> params, String queryString) {
        // A null or empty query leaves params unchanged.
        if (queryString == null || queryString.isEmpty()) {
            return;
        }

        // Example: "id=7&flag&x=&a=b=c" yields id=7 and a=b=c. Items without '=' or with nothing
        // after it are dropped, the value is everything after the first '=', and a repeated key
        // keeps its last value.
        for (String item : queryString.split("&")) {
            if (item.contains("=")) {
                String[] keyValue = item.split("=");
                if (keyValue.length > 1) {
                    params.put(keyValue[0], item.substring(keyValue[0].length() + 1));
                }
            }
        }
    }

    protected boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    /**
     * Higher priority sorts first. Only the same instance compares as 0, so two matchers with
     * equal priority never tie and the argument is ordered first.
     */
    @Override
    public int compareTo(@NonNull Matcher matcher) {
        if (this == matcher) {
            return 0;
        }
        if (this.priority > matcher.priority) {
            return -1;
        }
        return 1;
    }
}
