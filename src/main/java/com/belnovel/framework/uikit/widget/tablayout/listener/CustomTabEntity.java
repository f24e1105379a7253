/*
 * Supplies a tab's title and its selected and unselected icon resource ids.
 */
package com.belnovel.framework.uikit.widget.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    /**
     * 0 means no icon.
     */
    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
