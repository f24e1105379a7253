/*
 * Stand-in for the Xiaomi push SDK (MiPush), which is not rebuilt: the logger interface the app
 * implements, with the members it overrides.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
