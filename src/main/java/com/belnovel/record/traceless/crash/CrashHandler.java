/*
 * Installs itself as the JVM default uncaught-exception handler and remembers the handler that was
 * there before. On a crash with a non-null exception, and no handled crash in the last 10 seconds
 * (tracked in SharedPreferences), it shows a toast on its own looper thread. It then prepends the
 * device info, a timestamp and the stack traces to the crash log file, sleeps 3 seconds, notifies
 * the listener and kills the process. Otherwise the previous handler gets the exception when one
 * exists. init must run first so that mContext is set for the toast, device info and file path.
 */
package com.belnovel.record.traceless.crash;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.belnovel.framework.utils.DeviceUtils;
import com.belnovel.framework.utils.FileUtils;
import com.belnovel.record.TraceConstants;
import com.belnovel.record.utils.L;
import com.belnovel.record.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UncaughtException 异常处理类，负责收集异常，当程序错误时会回调到这里
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    //系统默认异常处理
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    //CrashHandler 单例对象
    private static CrashHandler mInstance;

    //程序Context
    private Context mContext;

    //日期格式类，用于保存各种格式的时间
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    //暴露在外的奔溃回调
    private AppCrashListener appCrashListener ;
    /**
     * A null listener is ignored and any earlier listener stays registered.
     */
    public void setAppCrashListener(AppCrashListener crashListener) {
        if (crashListener!= null)
            this.appCrashListener=crashListener;
    }
    public interface AppCrashListener {
        /**
         * 此时crash已经被保存
         */
        void appCrash();
    }


    protected CrashHandler() {
    }

    //取得CrashHandler单例
    public static synchronized CrashHandler getInstance() {
        //判断 mInstance 是否已经被new出来
        if (mInstance == null) {
            synchronized (CrashHandler.class){
                if (mInstance == null) {
                    mInstance = new CrashHandler();
                }
            }
        }
        return mInstance;
    }


    //初始化
    public void init(Context context) {
        mContext = context;
        // Skips saving itself as the previous handler when init runs twice, which would otherwise
        // make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    //当UncaughtException发生时会转入该函数来处理 回调
    @Override
    public void uncaughtException( Thread thread, Throwable ex) {
        //自定义处理
        if (!handleException(ex) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            //Sleep 等待收集错误信息和显示提示
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                L.e(e.getMessage());
            }
            //回调，退出app
            if (appCrashListener!=null)
                appCrashListener.appCrash();
            // Reached both after a handled crash and when handling was declined but no previous
            // handler exists, so the process is killed in either case.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }


    //自定义错误处理，收集错误信息并保存到文件.

    /**
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false
     */
    private boolean handleException(Throwable ex) {
        // A null throwable is left to the previous handler.
        if (ex == null) {
            return false;
        }
        //判断是否加入崩溃任务避免多次连续崩溃
        if (checkLastCash()){
            // checkLastCash has already stored the current time when it returns true.
            L.d( "处理");
        }else{
            L.d( "不处理");
            return false;
        }
        //收集设备参数信息
        StringBuilder deviceInfo = DeviceUtils.collectDeviceInfo(mContext);

        //添加自定义信息
        addCustomInfo();

        // 显示Toast 使用一个线程来显示Toast
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread; loop keeps this thread alive until
                // the process is killed.
                Looper.prepare();
                Toast.makeText(mContext,  "非常抱歉,程序出现异常,即将退出!!", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }

        }.start();

        //保存日志文件
        saveCrashInfo2File(deviceInfo,ex);
        return true;

    }


    /**
     * 避免奔溃相隔十秒之内，多次加入崩溃任务
     */
    public boolean checkLastCash(){
        boolean shoudHandle=true;
        // A default of 0 means the first crash is always handled. Example: a crash stored at 5,000
        // ms and a new one at 12,000 ms differ by 7,000, which is less than 10,000, so it returns
        // false and keeps 5,000. The window is therefore measured from the last handled crash.
        long crashTime= SharedPreferencesUtils.getInstance().getLong(TraceConstants.key_LAST_CRASH_TIME,0);
        long currentTime= System.currentTimeMillis();
        //如果两次间隔10秒以外才添加
        if (currentTime-crashTime<1000*10) {
            shoudHandle=false;
        }else{
            //保存本次崩溃时间
            SharedPreferencesUtils.getInstance().saveLong(TraceConstants.key_LAST_CRASH_TIME,currentTime);
        }
        return shoudHandle;
    }

    //添加用户自定义信息
    private void addCustomInfo(){
        L.i( "addCustomInfo: 程序出错了...");
    }



    /**
     * 保存错误信息到文件中
     * @param deviceInfo
     * @param ex
     * @return   返回文件路径
     */
    private String saveCrashInfo2File(StringBuilder deviceInfo, Throwable ex) {

        //添加时间
        deviceInfo.append("------------------------------------时间："+timeFormat.format(new Date())+ "------------------------------------"+"\n");



        //收集错误信息
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The loop then prints each cause's trace once more, in order from the direct cause down.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        deviceInfo.append(result+"\n");
        deviceInfo.append("--------------------------------------------------------------------------------------------------"+"\n");

        try {
            // The new entry is placed before the old file contents in the text written back, so
            // the latest crash is at the top.
            String fileName =FileUtils.getFilePath(mContext,"crash/","crashLog.txt");

            //可追加读取上次出现的错误
            if (  (new File(fileName).exists()))
                deviceInfo.append(FileUtils.readString(fileName,"Utf-8"));

            //写入内容包含设备信息，当前异常信息，之前的日志
            FileUtils.writeString(fileName, deviceInfo.toString(),"Utf-8");

            return fileName;
        } catch (Exception e) {
            L.e(e.getMessage() );
            return null;
        }
    }
}
