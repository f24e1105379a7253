/*
 * Runs an older main screen with a four-tab bottom bar: initData builds a CommonTabLayout tab
 * entry for each title and adds one fragment per tab. Tab index i selects mFragments.get(i).
 * Selecting a tab hides the visible fragment and shows or adds the chosen one, so every visited
 * fragment stays attached. Pressing back twice within two seconds exits the whole application.
 */
package com.belnovel.pms.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.tablayout.CommonTabLayout;
import com.belnovel.framework.uikit.widget.tablayout.TabEntity;
import com.belnovel.framework.uikit.widget.tablayout.listener.CustomTabEntity;
import com.belnovel.framework.uikit.widget.tablayout.listener.OnTabSelectListener;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.base.DCPMSBaseFragment;
import com.belnovel.pms.ui.fragments.main1.FragmentEarnings;
import com.belnovel.pms.ui.fragments.main1.FragmentOrder;
import com.belnovel.pms.ui.fragments.main1.FragmentPersonal;
import com.belnovel.pms.ui.fragments.main1.FragmentRoomStatus;

import java.util.ArrayList;

@Deprecated
public class Main1Activity extends DCPMSBaseActivity{

    private CommonTabLayout mainTabLayout;

    /**
     * Titles and both icon arrays are parallel by index, and their order must match the order
     * fragments are added to mFragments, because a tab position is used directly as a fragment
     * index.
     */
    private String[] mTitles = {"订单管理","房价房态","收支流水", "我的"};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_icon_order_n, R.mipmap.tab_icon_room_status_n,
            R.mipmap.tab_icon_earnings_n, R.mipmap.tab_icon_personal_n};
    private int[] mIconSelectIds = {
            R.mipmap.tab_icon_order_p, R.mipmap.tab_icon_room_status_p,
            R.mipmap.tab_icon_earnings_p, R.mipmap.tab_icon_personal_p};
    private int mCurrentIndex = 0;
    /**
     * Remembers the visible fragment so the next switchFragment can hide it.
     */
    private Fragment currentFragment;

    private ArrayList<DCPMSBaseFragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_main);
        setSwipeBackEnable(false);
    }

    @Override
    protected void initView() {
        mainTabLayout = (CommonTabLayout) findViewById(R.id.mainTabLayout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        mFragments.add(new FragmentOrder());
        mFragments.add(new FragmentRoomStatus());
        mFragments.add(new FragmentEarnings());
        mFragments.add(new FragmentPersonal());

        // The reselect callback below is empty, so tapping the current tab does nothing.
        mainTabLayout.setTabData(mTabEntities);
        mainTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switchTab(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Runs after the tab data and listener are set, so the bar and the content start on index
        // 0 together.
        switchTab(mCurrentIndex);
    }

    private void switchTab(int pos) {
        // Position -1 is ignored; a position past the list end would make mFragments.get throw.
        if(pos == -1) return;
        mCurrentIndex = pos;
        mainTabLayout.setCurrentTab(pos);
        switchFragment(mFragments.get(pos));
    }

    /**
     * Hide and show, rather than replace, keep each fragment and its views alive across switches;
     * a fragment is added to mHomeContent only on its first visit, which isAdded detects.
     */
    private void switchFragment(Fragment fragment) {
        if(fragment == null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(currentFragment != null) ft.hide(currentFragment);
        if(fragment.isAdded()) ft.show(fragment);
        else ft.add(R.id.mHomeContent, fragment);
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    long last_back_time = 0l;
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: a first press at t=10000 only shows the toast; a second at t=11500 is 1500 ms
        // later and exits, while one at t=12500 starts a new window.
        if ((currentTime - last_back_time) < 2000) {
            super.onBackPressed();
            DCPMSApplation.getInstance().exit();

        } else {
            last_back_time = currentTime;
            ToastUtils.show("连续点击退出..");
        }
    }

    /**
     * The body is empty and super is not called, so this activity writes nothing into the
     * saved-state bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
