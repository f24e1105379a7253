/*
 * Holds an error code and description for HybridWebViewListener.hybridWebViewLoadFail. The
 * constants pair codes 10000 to 10004 with fixed descriptions; HybridWebView uses the parse,
 * invoke and illegal-host pairs and passes raw WebView error codes for load failures.
 */
package com.belnovel.hybrid;

public class HybridError {
    public int code;
    public String desc;

    public HybridError() {}

    public HybridError(int codeNum, String descStr) {
        this.code = codeNum;
        this.desc = descStr;
    }

    //错误
    public static final int HybridErrorOtherCode = 10000;
    public static final String HybridErrorOtherDesc = "其他错误";
    public static final int HybridErrorParseCode = 10001;
    public static final String HybridErrorParseDesc = "解析方法出错";
    public static final int HybridErrorInvokeCode = 10002;
    public static final String HybridErrorInvokeDesc = "反射API失败";
    public static final int HybridErrorIllegalHostCode = 10003;
    public static final String HybridErrorIllegalHostDesc = "不合法的host";
    public static final int HybridErrorNoVCCode = 10004;
    public static final String HybridErrorNoVCDesc = "没有可以跳转的页面";

}
