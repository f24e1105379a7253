/*
 * Maps the method name sent by a web page to a new handler that carries out that request natively.
 * Each call builds a fresh handler bound to the given context and web view. Names are matched
 * exactly and case-sensitively: "copyTextToPasteboard" keeps its mixed case while the others are
 * all lower case. An unrecognised name returns null, and callers must check for that before using
 * the result.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.AbstractHybridHandlerFactory;
import com.belnovel.hybrid.HybridWebView;

public class HybridHandlerFactory extends AbstractHybridHandlerFactory
{
    /**
     * These constants are the bridge method names exactly as the page sends them. Renaming one
     * changes which page requests reach its handler.
     */
    public static final String HYBRID_METHOD_APPEAR = "appear";
    public static final String HYBRID_METHOD_GOTOPAGE = "gotopage";
    public static final String HYBRID_METHOD_GOBACK = "goback";
    public static final String HYBRID_METHOD_GOBACKSTACK = "gobackstack";
    public static final String HYBRID_METHOD_GETDEVICEINFO = "getdeviceinfo";
    public static final String HYBRID_METHOD_GETUSERINFO = "getuserinfo";
    public static final String HYBRID_METHOD_LOGIN = "login";
    public static final String HYBRID_METHOD_SETHEADER = "setheader";
    public static final String HYBRID_METHOD_NATIVELOCATION = "nativelocation";
    public static final String HYBRID_METHOD_GETENVIRONMENT = "getenvironmentinfo";
    public static final String HYBRID_METHOD_CHANGELOGINSTATUS = "changeloginstatus";
    public static final String HYBRID_METHOD_COPYTEXTTOPASTEBOARD = "copyTextToPasteboard";

    @Override
    public AbstractHybridHandler createHybridHandler(Context context,
                                                     HybridWebView webView, String key) {
        //获取可选的Hybrid
        AbstractHybridHandler baseHandler = null;

        // A string switch calls hashCode on the key, so a null key throws NullPointerException
        // instead of falling to default.
        switch (key) {

            case HYBRID_METHOD_APPEAR:
                //页面出现
                baseHandler = new HybridHandlerAppear(context, webView);
                break;
            case HYBRID_METHOD_GOTOPAGE:
                //页面跳转
                baseHandler = new HybridHandlerGoToPage(context, webView);
                break;
            case HYBRID_METHOD_GOBACK:
                //页面回退
                baseHandler = new HybridHandlerGoBack(context, webView);
                break;
            case HYBRID_METHOD_GOBACKSTACK:
                //指定页面回退
                baseHandler = new HybridHandlerGoBackStack(context, webView);
                break;
            case HYBRID_METHOD_GETDEVICEINFO:
                //获取设备信息
                baseHandler = new HybridHandlerGetDeviceInfo(context, webView);
                break;
            case HYBRID_METHOD_GETUSERINFO:
                //获取用户信息
                baseHandler = new HybridHandlerGetUserInfo(context, webView);
                break;
            case HYBRID_METHOD_LOGIN:
                //登录
                baseHandler = new HybridHandlerLogin(context, webView);
                break;
            // Unlike the other cases, "showloading" and "hideloading" are literal strings with no
            // constant, so a rename must be made here directly.
            case "showloading":
                //显示Loading加载框
                baseHandler = new HybridHandlerShowLoading(context, webView);
                break;
            case "hideloading":
                //隐藏Loading加载框
                baseHandler = new HybridHandlerHideLoading(context, webView);
                break;
            case HYBRID_METHOD_SETHEADER:
                //设置header
                baseHandler = new HybridHandlerSetHeader(context, webView);
                break;
            // Going by the handler's own code, this request always gets a failure reply on the
            // page's failed callback.
            case HYBRID_METHOD_NATIVELOCATION:
                baseHandler = new HybridHandlerNativeLocation(context, webView);
                break;
            case HYBRID_METHOD_GETENVIRONMENT:
                //获取环境信息
                baseHandler = new HybridHandlerGetEnvironmentInfo(context, webView);
                break;
            case HYBRID_METHOD_CHANGELOGINSTATUS:
                //变更登录状态
                baseHandler = new HybridHandlerChangeLoginStatus(context, webView);
                break;
            case HYBRID_METHOD_COPYTEXTTOPASTEBOARD:
                //复制文本
                baseHandler = new HybridHandlerCopyTextToPasteboard(context, webView);
                break;

            // Unknown names leave baseHandler null, which is what gets returned.
            default:
                break;
        }

        return baseHandler;
    }
}
