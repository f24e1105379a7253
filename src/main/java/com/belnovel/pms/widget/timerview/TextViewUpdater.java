package com.belnovel.pms.widget.timerview;

import android.view.View;
import android.widget.TextView;

/**
 * Writes the countdown into the views a DigitalTimerView inflates: the digits into the TextView
 * timeTextId of a time view, the separator into the TextView suffixTextId of a suffix view.
 */
public class TextViewUpdater {

    private final int timeTextId;
    private final int suffixTextId;

    public TextViewUpdater(int timeTextId, int suffixTextId) {
        this.timeTextId = timeTextId;
        this.suffixTextId = suffixTextId;
    }

    public void updateTime(View timeView, String time) {
        ((TextView) timeView.findViewById(timeTextId)).setText(time);
    }

    public void updateSuffix(View suffixView, String suffix) {
        ((TextView) suffixView.findViewById(suffixTextId)).setText(suffix);
    }
}
