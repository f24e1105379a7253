/*
 * Builds the home screen's bottom tabs from the function codes held in AppCache. It offers up to
 * three hybrid web pages, plus a personal page that is always present. Each visible tab is a
 * BottomTabEntity that pairs a radio button with a fragment. initView hides all four buttons and
 * starts a version check. initData then builds the list, and each entry's constructor makes its
 * own button visible again. Switching always goes through switchTab, which checks the button in
 * selectTab and then hides the current fragment and shows the new one in switchFragment. Between
 * onStart and onStop the activity listens on EventBus for apk install events. It keeps an
 * install-permission event until the settings screen returns to onActivityResult.
 */
package com.belnovel.pms.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.uikit.base.BaseFragment;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.module.hybrid.CjiaHybridFragment;
import com.belnovel.pms.module.hybrid.HybridRouter;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.PostEmpty;
import com.belnovel.pms.net.model.Version;
import com.belnovel.pms.net.model.events.ApkDownLoadEvent;
import com.belnovel.pms.net.model.events.InstallPermissionSettingEvent;
import com.belnovel.pms.ui.fragments.main2.FragmentPersonal2;
import com.belnovel.pms.utils.CommonUtil;
import com.belnovel.pms.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面三：根据权限页面不同
 *
 */
public class Main3Activity extends DCPMSBaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by onNewIntent: a tab position, an action code, and the page URL used
     * by the open-hybrid action.
     */
    public static final String KEY_ARGUMENT_TABINDEX = "keyTabIndex";
    public static final String KEY_ARGUMENT_MAIN_ACTION = "keyAction";
    public static final String KEY_ARGUMENT_HYBRID_URL = "hybridUrl";
    /**
     * The default action when the extra is absent; onNewIntent acts only on codes above zero, and
     * of those only MAIN_ACTION_OPEN_HYBRID.
     */
    public static final int MAIN_ACTION_NULL = -1;
    public static final int MAIN_ACTION_OPEN_HYBRID = 1;

    private RadioGroup mainTabRadioGroup;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private RadioButton mRadioButton3;
    private RadioButton mRadioButton4;
    // 缓存Fragment
    private CjiaHybridFragment cjiaHybridFragment1;
    private CjiaHybridFragment cjiaHybridFragment2;
    private CjiaHybridFragment cjiaHybridFragment3;
    private FragmentPersonal2 mFragmentPersonal2;

    /**
     * Tabs the user can see, in display order; initData sets each entry's index to its position,
     * and switchTab and onNewIntent treat tab numbers as positions in this list.
     */
    private ArrayList<BottomTabEntity> mBottomTabEntities;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_main3);
        setSwipeBackEnable(false);
    }

    /**
     * Leaves the bundle untouched and does not call super, so no view or fragment state is saved
     * for recreation; the tabs are built again by initData.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the activity is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        mainTabRadioGroup = (RadioGroup) findViewById(R.id.mainTabRadioGroup);
        mRadioButton1 = (RadioButton) findViewById(R.id.mainTabButton1);
        mRadioButton2 = (RadioButton) findViewById(R.id.mainTabButton2);
        mRadioButton3 = (RadioButton) findViewById(R.id.mainTabButton3);
        mRadioButton4 = (RadioButton) findViewById(R.id.mainTabButton4);
        mRadioButton1.setOnClickListener(this);
        mRadioButton2.setOnClickListener(this);
        mRadioButton3.setOnClickListener(this);
        mRadioButton4.setOnClickListener(this);

        // All buttons start hidden; a button becomes visible only when a BottomTabEntity is built
        // for it in initData, which needs these fields already set.
        mRadioButton1.setVisibility(View.GONE);
        mRadioButton2.setVisibility(View.GONE);
        mRadioButton3.setVisibility(View.GONE);
        mRadioButton4.setVisibility(View.GONE);

        // No checked-change listener is used; tab changes come from the per-button onClick and are
        // mirrored by selectTab.
        mainTabRadioGroup.setOnCheckedChangeListener(null);

        // Asks the server for version info; a result with a non-empty title starts the update
        // flow, and errors are dropped silently.
        addSubscrebe(ApiWrapperDCPMS.isVersionUpdate(new PostEmpty()).subscribe(new NewSubscriber<Version>(Main3Activity.this) {
            @Override
            public void onNext(Version result) {
                if (!TextUtils.isEmpty(result.title)) CommonUtil.updateAppVersion(Main3Activity.this, result);
            }

            @Override
            protected void onError(AppException ex) {

            }
        }));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // All three hybrid pages are created up front, but a page is attached as a tab only if its
        // permission flag is set below.
        cjiaHybridFragment1 = CjiaHybridFragment.getInstance("", "building/index.html#/building/getHouseList");
        cjiaHybridFragment2 = CjiaHybridFragment.getInstance("", "building/index.html#/building/buildingHouseList");
        cjiaHybridFragment3 = CjiaHybridFragment.getInstance("", "building/index.html#/building/reviewApplyList");
        mFragmentPersonal2 = FragmentPersonal2.getInstance(true);

        boolean power1 = false, power2 = false, power3 = false;

        // Each flag turns true when any one of its six codes appears in the list; the !powerN
        // guard skips those comparisons once the flag is set.
        List<String> list = AppCache.getInstance().getFunctionList();
        for (String item : list) {
            if (!power1 && ("BUILDING_CONTRACT_LIST".equals(item)
                    || "BUILDING_CONTRACT_LIST1".equals(item)
                    || "BUILDING_CONTRACT_LIST2".equals(item)
                    || "BUILDING_CONTRACT_LIST3".equals(item)
                    || "BUILDING_CONTRACT_LIST4".equals(item)
                    || "BUILDING_CONTRACT_LIST5".equals(item)
            )) {
                power1 = true;
            }

            if (!power2 && ("BUILDING_CONSTRUCT_LIST".equals(item)
                    || "BUILDING_CONSTRUCT_LIST1".equals(item)
                    || "BUILDING_CONSTRUCT_LIST2".equals(item)
                    || "BUILDING_CONSTRUCT_LIST3".equals(item)
                    || "BUILDING_CONSTRUCT_LIST4".equals(item)
                    || "BUILDING_CONSTRUCT_LIST5".equals(item)
            )) {
                power2 = true;
            }

            if (!power3 && ("BUILDING_CONFIRM_LIST".equals(item)
                    || "BUILDING_CONFIRM_LIST1".equals(item)
                    || "BUILDING_CONFIRM_LIST2".equals(item)
                    || "BUILDING_CONFIRM_LIST3".equals(item)
                    || "BUILDING_CONFIRM_LIST4".equals(item)
                    || "BUILDING_CONFIRM_LIST5".equals(item)
            )) {
                power3 = true;
            }

            // Stops scanning as soon as all three tabs are granted, since no later code can change
            // the result.
            if (power1 && power2 && power3) {
                break;
            }
        }

        // The order is fixed as take-house, construct, review, mine, but each tab keeps its own
        // button. For example, the list ["BUILDING_CONSTRUCT_LIST2"] yields only construct
        // (mRadioButton2, index 0) and mine (mRadioButton4, index 1).
        mBottomTabEntities = new ArrayList<>();
        if (power1) {
            mBottomTabEntities.add(new Main3Activity.BottomTabEntity("拿房", getResources().getDrawable(R.drawable.selector_tab_takehourse), mRadioButton1, cjiaHybridFragment1));
        }
        if (power2) {
            mBottomTabEntities.add(new Main3Activity.BottomTabEntity("营建", getResources().getDrawable(R.drawable.selector_tab_construct), mRadioButton2, cjiaHybridFragment2));
        }
        if (power3) {
            mBottomTabEntities.add(new Main3Activity.BottomTabEntity("审核", getResources().getDrawable(R.drawable.selector_tab_approval), mRadioButton3, cjiaHybridFragment3));
        }

        // The personal tab is added unconditionally, so with an empty function list the screen
        // shows only this tab.
        mBottomTabEntities.add(new Main3Activity.BottomTabEntity("我的", getResources().getDrawable(R.drawable.selector_tab_icon_4), mRadioButton4, mFragmentPersonal2));

        // Index equals list position, which selectTab, onClick and onNewIntent rely on.
        for (int i = 0; i < mBottomTabEntities.size(); i++) {
            mBottomTabEntities.get(i).index = i;
        }

        if (mBottomTabEntities.size() > 0) {
            // Shows the first granted tab at startup.
            switchTab(mBottomTabEntities.get(0).index);
        }
    }

    /**
     * 点击切换
     *
     * @param index
     */
    private void switchTab(int index) {
        // Rejects -1 and positions past the end; with two tabs, index 2 returns without changing
        // anything.
        if (index == -1 || index > mBottomTabEntities.size() - 1) {
            return;
        }
        // The button state is updated first, then the content, so both end up on the same entry.
        selectTab(index);
        switchFragment(mBottomTabEntities.get(index).fragment);
    }

    /**
     * Walks every entry and checks only the one whose index matches, explicitly unchecking the
     * rest.
     */
    private void selectTab(int index) {
        for (int i = 0; i < mBottomTabEntities.size(); i++) {
            Main3Activity.BottomTabEntity entity = mBottomTabEntities.get(i);
            if (entity.index.intValue() == index) {
                entity.radioButton.setChecked(true);
            } else {
                entity.radioButton.setChecked(false);
            }
        }
    }

    /**
     * The fragment now shown, hidden by the next switchFragment call; null until the first switch.
     */
    private Fragment currentFragment;

    /**
     * 切换fragment
     *
     * @param fragment
     */
    private void switchFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Tabs are hidden rather than removed, so each fragment, and a hybrid page's loaded
        // content, survives switching away and back.
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        // The first visit adds the fragment to mHomeContent; later visits only show it again.
        // Re-selecting the current tab hides and shows it in one transaction.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.mHomeContent, fragment);
        }
        // Commits even if state has already been saved, instead of throwing IllegalStateException.
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view to its entry by id; a button without an entry is hidden and
        // never matches.
        for (Main3Activity.BottomTabEntity entity : mBottomTabEntities) {
            if (v.getId() == entity.radioButton.getId()) {
                switchTab(entity.index);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The tab extra is a list position, so its meaning depends on permissions: position 1 is
        // construct or review, depending on what was granted.
        int index = intent.getIntExtra(KEY_ARGUMENT_TABINDEX, -1);
        if (index >= 0 && index < mBottomTabEntities.size()) {
            switchTab(index);
        }

        int action = intent.getIntExtra(KEY_ARGUMENT_MAIN_ACTION, MAIN_ACTION_NULL);
        if (action > 0) {
            if (action == MAIN_ACTION_OPEN_HYBRID) {
                String url = intent.getStringExtra(KEY_ARGUMENT_HYBRID_URL);
                if (!TextUtils.isEmpty(url)) {
                    // Opens the URL as a separate hybrid browser page, not inside any tab.
                    HybridRouter.startHybridBrowserForPage(this, "", url);
                }
            }
        }
        // super runs after handling; getIntent() still returns the launching intent because
        // setIntent is not called.
        super.onNewIntent(intent);
    }


    /**
     * Time in milliseconds of the last unconfirmed back press; it starts at 0, so the first press
     * only shows the toast.
     */
    long last_back_time = 0;

    @Override
    public void onBackPressed() {
        // Presses at t and t+1500 ms exit the app; a press at t+2500 ms instead toasts again and
        // restarts the window from that time.
        long now = System.currentTimeMillis();
        if (now - last_back_time < 2000) { //2秒内连续点击两次，退出
            super.onBackPressed();
            DCPMSApplation.getInstance().exit();
            return;
        }
        last_back_time = now;
        ToastUtils.show("连续点击退出..");
    }


    /**
     * Holds the event whose apkFile is installed once the permission settings screen returns OK.
     */
    InstallPermissionSettingEvent mInstallPermissionSettingEvent;

    @Subscribe(threadMode = ThreadMode.MAIN)//强制在UI线程中执行
    public void onMessageEvent(ApkDownLoadEvent apkDownLoadevent) {
        // Installs the downloaded apk from the main thread as soon as the download event arrives.
        UpdateUtil.installProcess(Main3Activity.this, apkDownLoadevent.apkFile);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//强制在UI线程中执行
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onMessageEvent(InstallPermissionSettingEvent installPermissionSettingEvent) {
        // The event is kept before the settings screen opens, because its file is needed only when
        // onActivityResult runs.
        mInstallPermissionSettingEvent = installPermissionSettingEvent;
        UpdateUtil.startInstallPermissionSettingActivity(Main3Activity.this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installs only on RESULT_OK from the install-permission screen. The stored event is
        // cleared afterwards, so one grant installs the apk once.
        if (resultCode == RESULT_OK && requestCode == UpdateUtil.CODE_INSTALL_PERMISSION_SETTING) {
            if (mInstallPermissionSettingEvent != null) {
                UpdateUtil.installProcess(Main3Activity.this, mInstallPermissionSettingEvent.apkFile);
                mInstallPermissionSettingEvent = null;
            }
        }
    }

    /**
     * Inner tab record. Building one has side effects: its button is made visible and given the
     * title and top icon. index stays null until initData assigns it.
     */
    public class BottomTabEntity {
        public String title;
        public Drawable drawable;
        public Integer index;
        public RadioButton radioButton;
        public BaseFragment fragment;

        /**
         * Builds a tab with no icon, leaving the button's compound drawables unchanged.
         */
        public BottomTabEntity(String title, RadioButton radioButton, BaseFragment fragment) {
            this(title, null, radioButton, fragment);
        }

        public BottomTabEntity(String title, Drawable drawable, RadioButton radioButton, BaseFragment fragment) {
            this.title = title;
            this.drawable = drawable;
            this.radioButton = radioButton;
            this.fragment = fragment;

            this.radioButton.setVisibility(View.VISIBLE);
            this.radioButton.setText(this.title);
            if (drawable != null) {
                // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are
                // set to the minimum size first; without them the icon would have empty bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                this.radioButton.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

}
