/*
 * Runtime exception that carries a numeric error category from ErrorType, plus an optional server
 * result code and message. The two-argument constructor leaves responseCode at 0, which separates
 * local failures such as JSON parse errors from errors reported by the server.
 */
package com.belnovel.framework.net.http.ex;

/**
 * 错误结果
 */

public class AppException extends RuntimeException {

    public
    /**
     * 错误类型
     * 100001 json解析异常
     * 100002 超时
     * 100003 服务错误
     * 100004 拦截到错误IO流
     * 100005 服务器返回异常
     * 100006 用户自定义的异常
     */
    int type;

    public long responseCode;
    public String responseMessage;

    public AppException(int type, String msg) {
        super(msg);
        this.type = type;
        this.responseCode = 0;
        this.responseMessage = msg;
    }

    /**
     * responseMessage holds the same text as msg, so it can be read as a field as well as through
     * getMessage.
     */
    public AppException(int type, long responseCode, String msg) {
        super(msg);
        this.type = type;
        this.responseCode = responseCode;
        this.responseMessage = msg;
    }

    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public final static class ErrorType {
        /**
         * 解析错误
         */
        public final static int PARSE_JSON = 100001;
        /**
         * 超时
         */
        public final static int TIMEOUT = 100002;
        /**
         * 服务器错误
         */
        public final static int SERVER = 100003;
        /**
         * IO错误
         */
        public final static int IO = 100004;

        /**
         * MANUAL is the type both header interceptors use when the server's resultCode header is
         * not the success code.
         */
        public final static int MANUAL = 100005;

        /**
         * 用户定义的异常
         */
        public final static int USER_DEFINED = 100006;

    }
}
