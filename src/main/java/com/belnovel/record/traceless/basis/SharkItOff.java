/*
 * Watches the accelerometer while an activity is resumed and turns a shake into one scene capture.
 * onSensorChanged accepts readings at most every 70 ms and compares a scaled speed of change
 * against a threshold. Each hit starts a thread that posts start, again and end messages 500 ms
 * apart to the handler made in resumed. The handler captures on start, vibrates on start and
 * again, and on end schedules a 2-second timer that clears the static gap flag, so start messages
 * are ignored until then. paused unregisters the listener and drops the handler.
 */
package com.belnovel.record.traceless.basis;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.belnovel.record.utils.L;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 摇一摇功能
 */
public class SharkItOff implements SensorEventListener {

    //传感器的更新间隔为70毫秒
    private final static int UPTATE_INTERVAL_TIME = 70;

    //加速度感应器对象
    private SensorManager mSensorManager;
    //加速度传感器
    private Sensor mAccelerometerSensor;

    /**
     * Starts at 0, so the first reading yields a huge interval and a near-zero speed, even though
     * the stored x, y and z also start at 0.
     */
    private long lastUpdateTime;

    //保存上次传感器的数据
    private float lastX;
    private float lastY;
    private float lastZ;

    private final static int max_X = 50;

    private final static int max_Y = 50;

    private final static int max_Z = 17;

    //SPEED_SHRESHOLD 触发摇一摇的速度阈值
    private final static int SPEED_SHRESHOLD = 3000;
    //摇一摇Handler事件
    private static final int START_SHAKE = 1;
    private static final int AGAIN_SHAKE = 2;
    private static final int END_SHAKE = 3;
    /**
     * Static, so every handler shares it. It is set on the handler thread and cleared on the Timer
     * thread.
     */
    private static boolean isShakeGap = false;//是否摇晃间隔
    private static SharkItOff mSharkItOff;
    /**
     * Replaced on every resumed call and nulled by paused. onShake copies it before starting its
     * thread.
     */
    private MyHandler mHandler;

    public static SharkItOff getInstance() {
        if (mSharkItOff == null) {
            mSharkItOff = new SharkItOff();
        }
        return mSharkItOff;
    }

    /**
     * 开始摇一摇
     */
    public void resumed(Activity activity) {
        // The implicit no-argument Handler constructor binds to the calling thread's looper.
        // Messages, and with them the capture, therefore run on the thread that called resumed.
        mHandler = new MyHandler(activity);
        //获取传感器管理服务
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            //加速度传感器
            mAccelerometerSensor = mSensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER);
            //注册事件
            if (mAccelerometerSensor != null) {
                mSensorManager.registerListener(this, mAccelerometerSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * 停止摇一摇
     */
    public void paused() {
        if (mSensorManager != null) {
            //取消监听传感器事件
            mSensorManager.unregisterListener(this);
        }
        mHandler = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //现在检测时间
        long currentUpdateTime = System.currentTimeMillis();
        //两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;

        //判断是否达到了检测时间间隔
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            // A reading less than 70 ms after the last accepted one is dropped, and the stored
            // time and values are left unchanged.
            return;
        }
        // 现在才真正开初更新时间
        lastUpdateTime = currentUpdateTime;

        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        //计算偏移值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // 将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;

        // Change magnitude per millisecond, times 10000. Deltas of 3, 4 and 0 over 100 ms give 5 /
        // 100 * 10000 = 500, below 3000. A change of 24 over 70 ms gives about 3429 and triggers.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                / timeInterval * 10000;
        if (speed >= SPEED_SHRESHOLD) {
            onShake();
        }
    }

    //开启线程依次发送摇一摇消息
    private void onShake() {
        // Posts START, AGAIN and END 500 ms apart. All handling happens on the handler's thread,
        // not on this one. All three go to the handler the shake began with, so a pause in
        // between still gets END, which ends the gap.
        final MyHandler handler = mHandler;
        // Sustained shaking calls onShake on each accepted reading, so several of these threads
        // can run at once. The gap flag lets only the first start message capture.
        Thread t = new Thread() {
            public void run() {
                super.run();
                try {
                    //开始震动 标示开始检测到摇晃
                    handler.obtainMessage(START_SHAKE).sendToTarget();
                    Thread.sleep(500);
                    //再次震动
                    handler.obtainMessage(AGAIN_SHAKE).sendToTarget();
                    Thread.sleep(500);
                    //结束摇晃
                    handler.obtainMessage(END_SHAKE).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e("【摇一摇】Exception==>" + e.getMessage());
                }
            }
        };
        t.start();
    }

    //弱引用持有Activity的Handler
    private static class MyHandler extends Handler {
        private WeakReference<Activity> mReference;
        private Activity mActivity;
        private Vibrator mVibrator;
        private Timer mTimer = new Timer();
        private EndShakeTask endShakeTask;

        public MyHandler(Activity activity) {
            mReference = new WeakReference<Activity>(activity);
            if (null != mReference) {
                mActivity = mReference.get();
                mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SHAKE:
                    // The flag is checked and set on the handler thread, so two queued start
                    // messages can't both pass.
                    if (isShakeGap) {
                        L.d("【摇一摇】不能频繁的摇一摇,停止摇一摇后2秒重置状态。");
                        return;
                    }
                    isShakeGap = true;
                    if (null != mReference) {
                        // takeScreenShot runs synchronously here, so vibration starts only after
                        // it returns.
                        BasisDataCollect.getInstance().takeScreenShot(mReference.get());
                    }
                    mVibrator.vibrate(300);
                    break;
                case AGAIN_SHAKE:
                    mVibrator.vibrate(300);
                    break;
                case END_SHAKE:
                    // Each end message cancels this handler's pending reset and starts a new
                    // 2-second one. With end messages at 1.0 s and 1.8 s, the flag clears at 3.8
                    // s. A task scheduled by an earlier handler is not cancelled here.
                    if (mTimer == null) mTimer = new Timer();
                    if (endShakeTask != null) {
                        L.d("【摇一摇】重置任务重新计时2秒");
                        endShakeTask.cancel();
                        endShakeTask = null;
                    }
                    endShakeTask = new EndShakeTask();
                    mTimer.schedule(endShakeTask, 2000);//延时重置摇动标记（2秒内不能再次摇动）
                    break;
            }
        }

        public class EndShakeTask extends TimerTask {

            @Override
            public void run() {
                L.d("【摇一摇】摇一摇标记重置，再次摇动收集可触发截图");
                // Runs on the Timer's own thread. After it, the next start message can capture
                // again.
                isShakeGap = false;
            }
        }
    }
}
