/*
 * Builds the tracing module's runtime settings. Builder collects options, and build first fills a
 * missing user-defined map with an empty one, then calls the private constructor. The constructor
 * does the setup work: it initializes CrashHandler and sets its listener when crash collection is
 * on, always initializes SharedPreferencesUtils, and copies the context, map and basic-data flag.
 */
package com.belnovel.record;

import android.content.Context;

import com.belnovel.record.traceless.crash.CrashHandler;
import com.belnovel.record.utils.SharedPreferencesUtils;

import java.util.HashMap;

public class TraceSystemConfiguration {
    public Context context;
    /**
     * The field initializer is replaced in the constructor by the builder's map, which
     * initEmptyFieldsWithDefaultValues has made non-null, so after build this is never null.
     */
    public HashMap<String,Object> userDefinedConfing = new HashMap<String,Object>();//用来存放userDefinedConfing的key-value的Map
    public boolean collectBasisData = false;//是否收集基础数据


    /**
     * Setup runs here and not in the builder, so every build call initializes the crash handler
     * and preferences again.
     */
    private TraceSystemConfiguration(Builder builder) {
        context = builder.context;
        if (builder.collectCrash) {//崩溃日志收集
            // The handler is initialized before its listener is set, keeping the same order on
            // every build.
            CrashHandler.getInstance().init(builder.context);//初始化崩溃收集
            CrashHandler.getInstance().setAppCrashListener(builder.appCrashListener);//设置存储崩溃信息监听
        }
        SharedPreferencesUtils.getInstance().init(builder.context);
        userDefinedConfing = builder.userDefinedConfing;
        collectBasisData = builder.collectBasisData;//是否自动收集基础数据

    }

    public static class Builder {
        private boolean collectCrash = false;//是否收集crash信息
        private CrashHandler.AppCrashListener appCrashListener = null;
        private boolean collectBasisData = false;//是否自动收集基础数据
        private Context context;
        private HashMap<String,Object> userDefinedConfing;

        public Builder(Context context) {
            // Keeps the application context, so the configuration does not hold the narrower
            // context that was passed in.
            this.context = context.getApplicationContext();
        }

        /**
         * Unlike the two-argument overload, this leaves appCrashListener as it was, which is null
         * by default.
         */
        public Builder collectCrash(boolean collectCrash) {
            this.collectCrash = collectCrash;
            return this;
        }

        /**
         *
         * @param collectCrash 是否收集崩溃日志
         * @param appCrashListener 存储崩溃信息监听
         */
        public Builder collectCrash(boolean collectCrash, CrashHandler.AppCrashListener appCrashListener) {
            this.collectCrash = collectCrash;
            this.appCrashListener = appCrashListener;
            return this;
        }

        public Builder collectBasisData(boolean collectBasisData) {
            this.collectBasisData = collectBasisData;
            return this;

        }

        /**
         * @param userDefinedConfing 用户自定义配置
         */
        public Builder userDefinedConfing(HashMap<String, Object> userDefinedConfing) {
            this.userDefinedConfing = userDefinedConfing;
            return this;
        }
        public TraceSystemConfiguration build() {
            initEmptyFieldsWithDefaultValues();
            return new TraceSystemConfiguration(this);
        }

        /**
         * Only the map has a default; every other field keeps its initial value when its setter is
         * not called.
         */
        private void initEmptyFieldsWithDefaultValues() {
            if (userDefinedConfing == null) {
                userDefinedConfing = new HashMap<String, Object>();
            }
        }
    }
}
