package com.belnovel.pms.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The resend countdown of an SMS-code button: the button stays disabled and shows the seconds
 * left, then gets its text back and is enabled again.
 */
public class VcodeUtil {

    private static final VcodeUtil vcodeUtil = new VcodeUtil();
    private static final long COUNTDOWN_MS = 60 * 1000;
    private CountDownTimer timer;

    public static VcodeUtil instance() {
        return vcodeUtil;
    }

    public void setViewToVcode(final TextView view) {
        // One countdown at a time: a button still counting is released first.
        if (timer != null) {
            timer.cancel();
            timer.onFinish();
        }
        final CharSequence text = view.getText();
        view.setEnabled(false);
        timer = new CountDownTimer(COUNTDOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                view.setText(text);
                view.setEnabled(true);
            }
        }.start();
    }
}
