/*
 * Holds the current pull distance in pixels; PtrFrameLayout.moveTo writes it, and the next move
 * and the release check read it back.
 */
package com.belnovel.framework.uikit.widget.ultra.indicator;

/**
 * 下拉的位置，单位px
 */
public class PtrIndicator {

    private int mCurrentPosY;

    public int getCurrentPosY() {
        return mCurrentPosY;
    }

    public void setCurrentPos(int currentPosY) {
        mCurrentPosY = currentPosY;
    }
}
