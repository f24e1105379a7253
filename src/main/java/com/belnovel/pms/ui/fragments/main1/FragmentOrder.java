/*
 * Hosts four order lists behind a tab bar, one child fragment per tab. The titles and the
 * fragments are matched by index, so the two lists must keep the same order. setView builds both
 * lists, then shows the first tab. Each switch hides the fragment shown before and either shows
 * the target or adds it into the content container the first time.
 */
package com.belnovel.pms.ui.fragments.main1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belnovel.framework.uikit.widget.tablayout.CommonTabLayout;
import com.belnovel.framework.uikit.widget.tablayout.TabEntity;
import com.belnovel.framework.uikit.widget.tablayout.listener.CustomTabEntity;
import com.belnovel.framework.uikit.widget.tablayout.listener.OnTabSelectListener;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseFragment;
import com.belnovel.pms.ui.fragments.main1.order.FragmentAllOrder;
import com.belnovel.pms.ui.fragments.main1.order.FragmentTodayCheckIn;
import com.belnovel.pms.ui.fragments.main1.order.FragmentTodayCheckOut;
import com.belnovel.pms.ui.fragments.main1.order.FragmentWillConfirm;

import java.util.ArrayList;

public class FragmentOrder extends DCPMSBaseFragment{
    private CommonTabLayout mainTabLayout;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private String[] mTitles = {"待确认", "今日入住", "今日离店", "全部订单"};
    /**
     * Index of the selected tab; setView opens this tab first.
     */
    private int mCurrentIndex = 0;
    /**
     * The fragment now visible, hidden on the next switch; null until the first switch.
     */
    private Fragment currentFragment;
    private ArrayList<DCPMSBaseFragment> mFragments = new ArrayList<>();
    /**
     * The superclass version is not called, so this fragment puts nothing into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle saveState) {

    }


    @Override
    protected int setContentViewLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initView(View view) {
        mainTabLayout = (CommonTabLayout) view.findViewById(R.id.mainTabLayout);


    }

    @Override
    protected void setView() {
        // Tab entities are created here, not in the field initialiser, so each call to setView
        // appends four more.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }
        mFragments.add(new FragmentWillConfirm());
        mFragments.add(new FragmentTodayCheckIn());
        mFragments.add(new FragmentTodayCheckOut());
        mFragments.add(new FragmentAllOrder());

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
        switchTab(mCurrentIndex);

    }

    private void switchTab(int index) {
        // Index -1 is ignored; any other index must be within the four fragments.
        if (index == -1) {
            return;
        }

        mCurrentIndex = index;
        // Also moves the tab indicator when the switch comes from code rather than from a tap.
        mainTabLayout.setCurrentTab(index);
        switchFragment(mFragments.get(index));
    }

    private void switchFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        // Uses the activity's fragment manager, so mOrderContent must be reachable in the
        // activity's view hierarchy.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        // A fragment added earlier is shown again rather than added a second time, so it keeps its
        // view and data across tab switches.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.mOrderContent, fragment);
        }
        // The commit still goes through after state has been saved, at the cost of possibly losing
        // the transaction on restore.
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
    }

}
