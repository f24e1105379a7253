/*
 * Supplies the hybrid library with a host whitelist and a map from wake-up key to activity class.
 * CjiaHybridFragment installs a new instance on each resume, and PageInvoke switches on the same
 * key constants.
 */
package com.belnovel.pms.module.hybrid;

import com.belnovel.framework.uikit.ui.CommonBrowserActivity;
import com.belnovel.hybrid.listener.HybridConfigListener;
import com.belnovel.pms.ui.Main2Activity;

import java.util.HashMap;
import java.util.HashSet;

public class HybridConfig implements HybridConfigListener {

    public static final String wakeUpKey_nativeHome = "nativeHome";
    public static final String wakeUpKey_openWebInApp = "openWebInApp";
    public static final String wakeUpKey_innOrderDetail = "innOrderDetail";
    public static final String wakeUpKey_openBrowser  = "openBrowser";
    public static final String wakeUpKey_CjiaHybrid  = "CjiaHybrid";

    /**
     * Fills the whitelist with one IP address and five domain suffixes.
     */
    @Override
    public void addWhiteHostSet(HashSet<String> whiteHost) {
        //设置H5白名单，*.site-two.example可以写成 ".site-two.example".
        whiteHost.add("10.1.41.7");
        whiteHost.add(".site-one.example");
        whiteHost.add(".site-two.example");
        whiteHost.add(".site-three.example");
        whiteHost.add(".site-four.example");
        whiteHost.add(".site-five.example");

    }

    @Override
    public void addPageHashMap(HashMap<String, Class> hashMap) {
        //页面跳转需要注册。H5和native交互，根据key查询到value的Activity,然后跳转。
        hashMap.put(wakeUpKey_openWebInApp,CommonBrowserActivity.class);
        hashMap.put(wakeUpKey_CjiaHybrid,CjiaHybrid.class);
        // PageInvoke's openBrowser branch never starts this class; it fires an ACTION_VIEW intent
        // for the url instead.
        hashMap.put(wakeUpKey_openBrowser,CjiaHybrid.class);
        hashMap.put(wakeUpKey_nativeHome,Main2Activity.class);
    }

}
