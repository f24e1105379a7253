/*
 * Implementations register routes by putting entries into the supplied map, which maps string keys
 * to the Activity classes they open.
 */
package com.belnovel.framework.router;

import android.app.Activity;

import java.util.Map;

/**
 * 路由链接的封装。
 * 须实现在当前类中,把你所有的resource注册进去，并且实现注册表为当前接口的实现类。
 */

public interface RouteTable {

    void handleActivityTable(final Map<String, Class<? extends Activity>> activityTable);
}
