/*
 * A WebView that loads local web-app pages and remote pages and lets their scripts call native
 * code by navigating to hybrid-scheme URLs. init turns on JavaScript, storage and zoom and
 * installs a WebViewClient that intercepts those URLs. That client checks the current page against
 * the whitelist, then sends the parsed method first to a handler from the optional
 * AbstractHybridHandlerFactory and otherwise to HybridBridge. Results come back by running
 * javascript: URLs built from the callback name and JSON. The loadUrl override resolves relative
 * paths against the web-app directory, records curPagePath and fires the showloading handler
 * before loading; errors and completion go to the optional HybridWebViewListener.
 */
package com.belnovel.hybrid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnovel.hybrid.hybridModel.HybridMethod;
import com.belnovel.hybrid.utils.L;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HybridWebView extends WebView {

    private AbstractHybridHandlerFactory factory;

    /**
     * Directory of the current local page as a file URL, set by fullAndValidUrl; left unchanged
     * for http, https, javascript and absolute-path URLs.
     */
    public String curPagePath;
    private String curUrl;//当前网页地址，用于判断该网页是否在白名单内，如果不在白名单，不拦截伪协议
    /**
     * Name of a JavaScript function that appear and appearShow call with no arguments.
     */
    private String appearMethod;
    /**
     * Makes appearShow skip its first call; every call to appearShow clears it.
     */
    public boolean isfirstLoad = true;

    public void setAppearMethod(String appearMethod) {
        this.appearMethod = appearMethod;
    }

    public HybridWebView(Context context) {
        super(context);
        init(context);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Calls the page's appear function at once through WebView's own loadUrl, bypassing the path
     * handling and showloading handler of the override below.
     */
    public void appear() {
        L.i("appear()");
        if (!TextUtils.isEmpty(appearMethod)) {
            super.loadUrl("javascript:" + appearMethod + "()");
        }
    }

    /**
     * Runs the appear function 500 ms later, but not on the first call. Unlike appear it goes
     * through this class's loadUrl, so the showloading handler is also asked to run.
     */
    public void appearShow() {
        if (!TextUtils.isEmpty(appearMethod) && !isfirstLoad) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUrl("javascript:" + appearMethod + "()");
                }
            }, 500);
        }
        isfirstLoad = false;
    }

    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings ws = getSettings();

        ws.setUseWideViewPort(true);
        // 设置自动加载图片
        ws.setLoadsImagesAutomatically(true);
        // 启用js支持
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        /*** 设置savePassword ***/
        ws.setSavePassword(false);
        /*** 设置setSaveFormData ***/
        ws.setSaveFormData(false);
        /*** 定位设置enable ***/
        ws.setGeolocationEnabled(true);

        /* 使用软件渲染 */
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 将图片调整到适合webview的大小
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 以概览模式加载页面
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true); // 开启 DOM strage API 功能
        ws.setDatabaseEnabled(true);   //开启database存储 API 功能
        ws.setAllowFileAccess(true);

        ws.setAppCacheEnabled(true);//开启application Cache功能

        ws.setUserAgentString(ws.getUserAgentString() + " CjiaHybrid");

        // setAllowUniversalAccessFromFileURLs is looked up reflectively and set to false; if it is
        // not found, the exception is printed and setup continues.
        Class<? extends WebSettings> settingsClass = ws.getClass();
        try {

            /* 不允许本地文件页面中的Js跨源访问 */
            Method setAllowUniversalAccess = settingsClass.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (setAllowUniversalAccess != null) {
                setAllowUniversalAccess.invoke(ws, false);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        setWebViewClient(new MyWebViewClient());
        setWebChromeClient(new MyWebChromeClient());
    }

    public void setHybridHandlerFactory(AbstractHybridHandlerFactory handlerFactory) {
        this.factory = handlerFactory;
    }

    private HybridWebViewListener hybridWebViewListener;

    public void setHybridWebViewListener(HybridWebViewListener hybridWebViewListener) {
        this.hybridWebViewListener = hybridWebViewListener;
    }

    /**
     * funcParam is inserted verbatim, so it must already be a JavaScript expression such as a
     * quoted string or JSON text. For example, funcName f with funcParam {"a":1} runs f({"a":1}).
     */
    public void loadJS(String funcName, String funcParam) {
        loadUrl("javascript:" + funcName + "(" + funcParam + ")");
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Returns true when the URL was consumed, and tel: links open an ACTION_VIEW intent.
         * Hybrid-scheme URLs run only while curUrl is empty or passes the whitelist. Otherwise an
         * illegal-host error is reported and the URL falls through to default handling, as do all
         * other URLs.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                getContext().startActivity(intent);
                return true;

            } else if (HybridProxy.getInstance().intercept(url)) {

                // 如果当前浏览的网页不在白名单内，则不拦截伪协议
                if (TextUtils.isEmpty(curUrl)
                        || HybridProxy.getInstance().filter(curUrl)) {
                    HybridMethod hybridMethod = HybridProxy.getInstance().parse(url);

                    // An empty name means nothing followed the scheme prefix, for example the
                    // prefix alone or the prefix directly followed by the jsparams separator.
                    if (TextUtils.isEmpty(hybridMethod.name)) {
                        // 解析出错
                        if (null != hybridWebViewListener) {
                            hybridWebViewListener.hybridWebViewLoadFail(new HybridError(HybridError.HybridErrorParseCode, HybridError.HybridErrorParseDesc));
                        }
                        return true;
                    }
                    if (null != factory) {
                        // A handler from the factory takes precedence; when the factory is unset
                        // or returns null for this name, HybridBridge is tried next.
                        AbstractHybridHandler hybridHandler = factory.createHybridHandler(getContext(), HybridWebView.this, hybridMethod.name);
                        if (null != hybridHandler) {
                            hybridHandler.callNative(hybridMethod.parameters, new CallbackListener() {
                                @Override
                                public void callbackJS(String callback, String callbackParams) {
                                    // Calls WebView's loadUrl directly so a callback does not set
                                    // off the showloading handler or URL rewriting in this class's
                                    // loadUrl.
                                    HybridWebView.super.loadUrl("javascript:" + callback + "(" + callbackParams + ")");
                                }

                                @Override
                                public void callNative(String cmd, String param) {
                                    if (null != hybridWebViewListener) {
                                        L.d(cmd + "-->" + param);
                                        hybridWebViewListener.hybridHandlerCallbackJS(cmd, param);
                                    }
                                }
                            });
                            return true;
                        }
                    }

                    // invoke returns true when the name is not one of its built-in methods, which
                    // is reported as an invoke failure; the URL counts as consumed either way.
                    if (HybridBridge.getInstance().invoke(hybridMethod,
                            new CallbackListener() {
                                @Override
                                public void callbackJS(String callback, String callbackParams) {
                                    HybridWebView.super.loadUrl("javascript:" + callback + "(" + callbackParams + ")");
                                }

                                @Override
                                public void callNative(String cmd, String param) {
                                }
                            })) {
                        // 反射API失败
                        if (null != hybridWebViewListener) {
                            hybridWebViewListener.hybridWebViewLoadFail(new HybridError(HybridError.HybridErrorInvokeCode, HybridError.HybridErrorInvokeDesc));
                        }
                    }
                    return true;
                } else {
                    // 不合法的host
                    if (null != hybridWebViewListener) {
                        hybridWebViewListener.hybridWebViewLoadFail(new HybridError(HybridError.HybridErrorIllegalHostCode, HybridError.HybridErrorIllegalHostDesc));
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Platform load errors reuse the WebView error code and description as the HybridError.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (null != hybridWebViewListener) {
                hybridWebViewListener.hybridWebViewLoadFail(new HybridError(errorCode, description));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (null != hybridWebViewListener) {
                hybridWebViewListener.hybridWebViewLoadFinished();
            }
        }

        /**
         * Each page that starts loading stores its normalised URL in curUrl, which gates the
         * whitelist check for later hybrid calls; normalising also updates curPagePath.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            url = fullAndValidUrl(url);
            curUrl = url;
        }

        /**
         * Cancels the load on any SSL certificate error without asking the user.
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Asks the user in a dialog that cannot be dismissed without a choice. The answer goes to
         * the callback without being remembered, since the retain argument is false.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(getContext()).setMessage(origin + " 请求获取您的位置").setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    }).show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Ignores empty URLs and normalises the rest with fullAndValidUrl. When the factory yields a
     * showloading handler, it is called with an empty parameter before loading, and its callbacks
     * either run JavaScript or are forwarded to the listener.
     */
    @Override
    public void loadUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = fullAndValidUrl(url);
        if (null != this.factory) {
            AbstractHybridHandler hybridHandler = this.factory.createHybridHandler(getContext(), this, HybridBridge.HYBRID_METHOD_SHOWLOADING);
            if (null != hybridHandler) {
                hybridHandler.callNative("", new CallbackListener() {
                    @Override
                    public void callbackJS(String callback, String callbackParams) {
                        HybridWebView.super.loadUrl("javascript:" + callback + "(" + callbackParams + ")");
                    }

                    @Override
                    public void callNative(String cmd, String param) {
                        if (null != hybridWebViewListener) {
                            L.d(cmd + "-->" + param);
                            hybridWebViewListener.hybridHandlerCallbackJS(cmd, param);
                        }
                    }
                });
            }
        }

        super.loadUrl(url);
    }

    /**
     * 补齐及校验url
     */
    public String fullAndValidUrl(String url) {
        String projectPath = Hybrid.getInstance().getWebappPath(getContext());

        if (url.startsWith("file://")) {
            // A file URL updates curPagePath only when splitting on the web-app path gives two
            // parts and the remainder holds at least a directory and a file name; otherwise it is
            // logged and returned unchanged.
            String[] tempArr = url.split(projectPath);
            if (tempArr.length == 2) {
                String[] tempArr2 = tempArr[1].split("/");
                if (tempArr2.length > 2) {
                    curPagePath = "file://" + projectPath + "/" + tempArr2[1];
                } else {
                    L.e(url + "错误");
                }
            } else {
                L.e(url + "错误");
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("javascript:")) {
            // 网络地址和js保持原样
        } else if (url.startsWith("/")) {
            // 绝对路径保持原样
        } else {
            String tempUrl = url;
            if (tempUrl.contains("#")) {
                tempUrl = tempUrl.split("#")[0];
            }
            File file = new File(projectPath + "/" + tempUrl);
            String pathResult = file.getParent();

            curPagePath = "file://" + pathResult;
            url = "file://" + projectPath + "/" + url;
        }

        return url;
    }

    public HybridWebViewListener getHybridWebViewListener() {
        return hybridWebViewListener;
    }

}
