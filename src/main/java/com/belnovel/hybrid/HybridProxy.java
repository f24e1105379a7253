/*
 * Decides which URLs a HybridWebView treats as native calls and turns them into HybridMethod
 * objects. intercept recognises the hybrid scheme prefix. filter checks that the page making the
 * call is a local file or sits on a whitelisted host taken from Hybrid. parse splits the URL into
 * a method name and URL-decoded parameters.
 */
package com.belnovel.hybrid;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovel.hybrid.hybridModel.HybridMethod;
import com.belnovel.hybrid.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Locale;

public class HybridProxy {

    private static HybridProxy INSTANCE = null;

    private final String HybridScheme = "cjiahybrid://";
    private final String ParseSeperator = "?jsparams=";

    private HybridProxy() {

    }

    public static HybridProxy getInstance() {
        if (null == INSTANCE) {
            synchronized (HybridProxy.class) {
                if (null == INSTANCE) {
                    INSTANCE = new HybridProxy();
                    return INSTANCE;
                }
            }
        }
        return INSTANCE;
    }

    // 拦截
    public boolean intercept(String url) {
        if (TextUtils.isEmpty(url)) {
            L.e("拦截的url为空");
            return false;
        }

        if (url.startsWith(HybridScheme)) {
            return true;
        } else {
            L.d(url + "不是伪协议");
            return false;
        }
    }

    // 入口白名单
    public boolean filter(String curUrl) {
        // file URLs pass without the whitelist. An unset or empty whitelist rejects every other
        // URL, and so does a URL with no host.
        Uri uri = Uri.parse(curUrl);
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return true;
        }
        HashSet<String> whiteHostSet = Hybrid.getInstance().getWhiteHostSet();
        if (null == whiteHostSet || whiteHostSet.isEmpty()) {
            L.e("访问白名单尚未配置");
            return false;
        }
        String curHost = uri.getHost();
        if (!TextUtils.isEmpty(curHost)) {
            curHost = curHost.toLowerCase(Locale.US);
            for (String host : whiteHostSet) {
                if (matchesHost(curHost, host)) {
                    return true;
                }
            }
        }
        L.d(curUrl + "不在白名单内");
        return false;
    }

    /**
     * Matches case-insensitively either the host itself or any subdomain, after dropping one
     * leading dot from the entry. Example: entry .news.test becomes news.test, so news.test and
     * m.news.test match. fakenews.test does not, because the suffix must include the dot.
     */
    private boolean matchesHost(String curHost, String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String allowed = host.trim().toLowerCase(Locale.US);
        if (allowed.startsWith(".")) {
            allowed = allowed.substring(1);
        }
        if (allowed.isEmpty()) {
            return false;
        }
        return curHost.equals(allowed) || curHost.endsWith("." + allowed);
    }

    // 解析
    public HybridMethod parse(String hybridStr) {
        // Assumes hybridStr starts with the scheme prefix, as intercept checks. Example: the
        // prefix followed by getdata?jsparams=%7B%22key%22%3A%22a%22%7D gives name getdata and
        // parameters {"key":"a"}. Without the separator the whole rest is the name, and parameters
        // is empty.
        String name, paramString = "";
        int i = hybridStr.indexOf(ParseSeperator);
        if (i == -1) {
            // 没有参数
            L.d(hybridStr + "没有参数");
            i = hybridStr.length();
        } else {
            paramString = hybridStr.substring(hybridStr.indexOf(ParseSeperator)
                    + ParseSeperator.length());
        }
        name = hybridStr.substring(HybridScheme.length(), i);

        HybridMethod hybridMethod = new HybridMethod();
        hybridMethod.name = name;
        try {
            hybridMethod.parameters = URLDecoder.decode(paramString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return hybridMethod;
    }

}
