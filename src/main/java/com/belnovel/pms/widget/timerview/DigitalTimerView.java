/*
 * Shows a countdown in three time views (hours, minutes, seconds) with a suffix view between each
 * pair, built on the first initTime call. They are built from the layouts given to setSubTimeView
 * and setSuffixView and written through the updater from setViewUpdater, so all three must be set
 * before that call. Each initTime call stops the previous timer and builds a new one, but only
 * start runs it. Every tick redraws the digits and reports the time left to the listener; at the
 * end all units show 00 and onEnd fires.
 */
package com.belnovel.pms.widget.timerview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A countdown shown as hh:mm:ss: one time view per unit, a suffix view between them, both
 * inflated from the layouts given and written through the TextViewUpdater. Ticks stop when the
 * view leaves the window.
 */
public class DigitalTimerView extends LinearLayout implements ITimer {

    /**
     * Layout resource ids inflated once, on the first initTime.
     */
    private int timeLayout, suffixLayout;
    private ViewGroup.LayoutParams timeParams, suffixParams;
    private TextViewUpdater updater;
    private OnCountTimeListener listener;
    private CountDownTimer timer;
    /**
     * Time views in order: hours, minutes, seconds.
     */
    private final View[] timeViews = new View[3];

    public DigitalTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DigitalTimerView setSubTimeView(int layoutId, ViewGroup.LayoutParams params) {
        timeLayout = layoutId;
        timeParams = params;
        return this;
    }

    public DigitalTimerView setSuffixView(int layoutId, ViewGroup.LayoutParams params) {
        suffixLayout = layoutId;
        suffixParams = params;
        return this;
    }

    public void setViewUpdater(TextViewUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void setOnCountTimeListener(OnCountTimeListener listener) {
        this.listener = listener;
    }

    /**
     * Stops a running countdown and shows the new time left.
     */
    @Override
    public void initTime(long millis) {
        // Cancelling first keeps an old timer from writing into the same views as the new one.
        if (timer != null) {
            timer.cancel();
        }
        // Children are built only once, so layouts or params changed after the first initTime have
        // no effect.
        if (getChildCount() == 0) {
            for (int i = 0; i < timeViews.length; i++) {
                if (i > 0) {
                    // A suffix goes before every time view except the first, giving five children:
                    // time, ":", time, ":", time.
                    updater.updateSuffix(add(suffixLayout, suffixParams), ":");
                }
                timeViews[i] = add(timeLayout, timeParams);
            }
        }
        // The starting value is shown at once, before start is called.
        show(millis);
        // One tick per 1000 ms; the timer is only created here and runs when start is called.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
                if (listener != null) {
                    listener.countTime(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                show(0);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        };
    }

    @Override
    public void start() {
        // Must follow initTime, which creates the timer; before that, timer is still null.
        timer.start();
    }

    private View add(int layoutId, ViewGroup.LayoutParams params) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // Without params, the view keeps the layout params inflated from its own root for this
        // LinearLayout.
        addView(view, params != null ? params : view.getLayoutParams());
        return view;
    }

    private void show(long millis) {
        // Rounds up to whole seconds, e.g. 1500 ms shows as 2 seconds, and 0 stays 0.
        long seconds = (millis + 999) / 1000;
        // For example, 3725000 ms is 3725 s, which shows as 01:02:05; hours are not capped, so 100
        // hours shows as "100".
        long[] units = {seconds / 3600, seconds / 60 % 60, seconds % 60};
        for (int i = 0; i < units.length; i++) {
            updater.updateTime(timeViews[i], String.format("%02d", units[i]));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel stops further ticks without calling onFinish, so the listener gets no onEnd when
        // the view is detached.
        if (timer != null) {
            timer.cancel();
        }
    }
}
