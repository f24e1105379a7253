package com.belnovel.pms.widget.timerview;

/**
 * A countdown: initTime sets the time left, start runs it down to zero.
 */
public interface ITimer {

    void initTime(long millis);

    void start();

    void setOnCountTimeListener(OnCountTimeListener listener);

    interface OnCountTimeListener {
        /**
         * Called every second with the milliseconds left.
         */
        void countTime(long timer);

        void onEnd();
    }
}
