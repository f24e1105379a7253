/*
 * Runs the main screen: four RadioButtons switch between three hybrid web fragments and a personal
 * fragment, and a middle button opens a shortcut dialog filtered by the permission codes in
 * AppCache. initView also requests a version check, and initData builds the fragments and shows
 * tab 0. Other screens can reuse this activity through onNewIntent extras to pick a tab or open a
 * hybrid page. While the activity is started it listens on EventBus for APK-download and
 * install-permission events. A permission event is kept until onActivityResult returns from the
 * settings screen, and then the install resumes.
 */
package com.belnovel.pms.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.uikit.base.BaseFragment;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.tablayout.TabEntity;
import com.belnovel.framework.uikit.widget.tablayout.listener.CustomTabEntity;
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
import com.belnovel.pms.widget.dialog.HomeEntranceDialogF;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Main2Activity extends DCPMSBaseActivity implements View.OnClickListener{
    //fragment缓存
    private CjiaHybridFragment cjiaHybridFragment1;
    /**
     * Each hybrid fragment is created once in initData and kept, so switching tabs reuses the same
     * web page.
     */
    private CjiaHybridFragment cjiaHybridFragment2;
    private CjiaHybridFragment cjiaHybridFragment3;
    private FragmentPersonal2 mFragmentPersonal2;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private RadioButton mRadioButton3;
    private RadioButton mRadioButton4;
    private RadioGroup mainTabRadioGroup;
    private RelativeLayout mainTabMiddleButton;


    /**
     * These five-entry arrays include an untitled add slot at index 2, while tab switching is
     * driven by the four-entry mRadioButtons and mFragments lists.
     */
    private String[] mTitles = {"订单管理", "房价房态", "", "收支流水", "我的"};
    private int[] mIconUnselectIds = {
            R.mipmap.tab_icon_order_n, R.mipmap.tab_icon_room_status_n, R.mipmap.tab_icon_add,
            R.mipmap.tab_icon_earnings_n, R.mipmap.tab_icon_personal_n};
    private int[] mIconSelectIds = {
            R.mipmap.tab_icon_order_p, R.mipmap.tab_icon_room_status_p, R.mipmap.tab_icon_add,
            R.mipmap.tab_icon_earnings_p, R.mipmap.tab_icon_personal_p};
    private int mCurrentIndex = 0;
    /**
     * The fragment currently shown, hidden by the next switchFragment.
     */
    private Fragment currentFragment;

    /**
     * Button i and fragment i share an index; selectTab and switchTab depend on both lists keeping
     * the same order.
     */
    private ArrayList<RadioButton> mRadioButtons = new ArrayList<>();
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * Extra keys read by onNewIntent: a tab index, an action code, and the URL used by the
     * open-hybrid action.
     */
    public static final String KEY_ARGUMENT_TABINDEX = "keyTabIndex";
    public static final String KEY_ARGUMENT_MAIN_ACTION = "keyAction";
    public static final String KEY_ARGUMENT_HYBRID_URL = "hybridUrl";
    /**
     * An action value of -1 means no action; onNewIntent acts only on values above it.
     */
    public static final int MAIN_ACTION_NULL = -1;
    public static final int MAIN_ACTION_OPEN_HYBRID = 1;


    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_main1);
        setSwipeBackEnable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop pairs the calls, so events arrive
        // only while started and EventBus never sees a second registration of this instance.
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
        mRadioButtons.add(mRadioButton1);
        mRadioButtons.add(mRadioButton2);
        mRadioButtons.add(mRadioButton3);
        mRadioButtons.add(mRadioButton4);

        // No group listener is used; checked state is set by hand in selectTab from the click
        // handler.
        mainTabRadioGroup.setOnCheckedChangeListener(null);

        mainTabMiddleButton = (RelativeLayout) findViewById(R.id.mainTabMiddleButton);
        mainTabMiddleButton.setOnClickListener(this);

        // If the version response has a non-empty title, the update flow starts; on error nothing
        // happens and the screen works as usual.
        addSubscrebe(ApiWrapperDCPMS.isVersionUpdate(new PostEmpty()).subscribe(new NewSubscriber<Version>(Main2Activity.this) {
            @Override
            public void onNext(Version version) {
                //升级
                if (!TextUtils.isEmpty(version.title)) {
                    CommonUtil.updateAppVersion(Main2Activity.this, version);
                }
            }

            @Override
            protected void onError(AppException e) {
            }
        }));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        cjiaHybridFragment1 = CjiaHybridFragment.getInstance("", "pms/index.html#/worktable");
        cjiaHybridFragment2 = CjiaHybridFragment.getInstance("", "pms/index.html#/housingResourcesList");
        cjiaHybridFragment3 = CjiaHybridFragment.getInstance("", "order/index.html#/order/tenancy");
        mFragmentPersonal2 = FragmentPersonal2.getInstance(false);

        mFragments.add(cjiaHybridFragment1);
        mFragments.add(cjiaHybridFragment2);
        mFragments.add(cjiaHybridFragment3);
        mFragments.add(mFragmentPersonal2);


        // Shows tab 0 once the buttons from initView and the fragments above exist.
        switchTab(mCurrentIndex);
    }

    private void switchTab(int pos) {
        // Position -1 is ignored; other out-of-range values are filtered by the caller, as
        // onNewIntent does.
        if (pos == -1) return;
        mCurrentIndex = pos;
        selectTab(pos);
        switchFragment(mFragments.get(pos));
    }

    private void selectTab(int pos) {
        // Sets every button explicitly, checking only pos; for example, pos 2 checks the third
        // button and unchecks the other three.
        for (int i = 0; i < mRadioButtons.size(); i++) {
            if (i == pos) {
                mRadioButtons.get(i).setChecked(true);
            } else {
                mRadioButtons.get(i).setChecked(false);
            }
        }
    }

    /**
     * Same hide/show scheme as the tab switch: a fragment is added to mHomeContent on its first
     * use and shown afterwards, so web pages keep their state.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment == null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) ft.hide(currentFragment);
        if (fragment.isAdded()) ft.show(fragment);
        else ft.add(R.id.mHomeContent, fragment);
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * Returns false when the cached list is null or has no element equal to the code; the match is
     * exact and case-sensitive.
     */
    private boolean hasFunctionCode(String functionCode) {
        ArrayList<String> functionList = AppCache.getInstance().getFunctionList();
        for (int i = 0; functionList != null && i < functionList.size(); i++) {
            if (functionList.get(i).equals(functionCode)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainTabButton1:
                switchTab(0);
                break;
            case R.id.mainTabButton2:
                switchTab(1);
                break;
            case R.id.mainTabButton3:
                switchTab(2);
                break;
            case R.id.mainTabButton4:
                switchTab(3);
                break;
            // Each shortcut is active only if the user holds its function code, and active ones
            // keep a fixed order. Example: a list holding only WORKSPACE_BACKLOG_ADD gives a
            // one-item dialog with the memo entry. If none are active, a toast is shown and no
            // dialog opens.
            case R.id.mainTabMiddleButton:
                HomeEntranceDialogF.EntranceItem entranceItem1 = new HomeEntranceDialogF.EntranceItem();
                entranceItem1.showText = "添加订单";
                entranceItem1.imageResId = R.mipmap.icon_home_entrance_order;
                entranceItem1.itemCode = "CTORDER_MGR_UPDATE";
                entranceItem1.isActive = hasFunctionCode("CTORDER_MGR_UPDATE");

                HomeEntranceDialogF.EntranceItem entranceItem2 = new HomeEntranceDialogF.EntranceItem();
                entranceItem2.showText = "添加备忘";
                entranceItem2.imageResId = R.mipmap.icon_home_entrance_remark;
                entranceItem2.itemCode = "WORKSPACE_BACKLOG_ADD";
                entranceItem2.isActive = hasFunctionCode("WORKSPACE_BACKLOG_ADD");

                HomeEntranceDialogF.EntranceItem entranceItem3 = new HomeEntranceDialogF.EntranceItem();
                entranceItem3.showText = "添加看房单";
                entranceItem3.imageResId = R.mipmap.icon_home_entrance_look;
                entranceItem3.itemCode = "RESERVATION_MGR_ADD";
                entranceItem3.isActive = hasFunctionCode("RESERVATION_MGR_ADD");

                ArrayList<HomeEntranceDialogF.EntranceItem> entranceItems = new ArrayList<>();
                if (entranceItem1.isActive) {
                    entranceItems.add(entranceItem1);
                }
                if (entranceItem2.isActive) {
                    entranceItems.add(entranceItem2);
                }
                if (entranceItem3.isActive) {
                    entranceItems.add(entranceItem3);
                }
                if (entranceItems.size() == 0) {
                    ToastUtils.show("无权限操作");
                    return;
                }
                HomeEntranceDialogF entranceDialogF = HomeEntranceDialogF.newInstance();
                entranceDialogF.setListDate(entranceItems);
                entranceDialogF.setOnDialogClickListener(new HomeEntranceDialogF.OnDialogClickListener() {
                    @Override
                    public void onClickEntrance(String itemCode) {
                        // The dialog hands back the itemCode set above, so these strings must stay
                        // identical to the codes given to the items.
                        if (itemCode.equals("CTORDER_MGR_UPDATE")) {
                            //添加订单
                            HybridRouter.gotoIncreaseOrder(Main2Activity.this);
                        } else if (itemCode.equals("WORKSPACE_BACKLOG_ADD")) {
                            //添加备忘
                            HybridRouter.gotoIncreaseMemo(Main2Activity.this);
                        } else if (itemCode.equals("RESERVATION_MGR_ADD")) {
                            //添加看房
                            HybridRouter.gotoAddReservation(Main2Activity.this);
                        }
                    }
                });
                entranceDialogF.show(getSupportFragmentManager());
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Defaults to -1 when the extra is missing, so no switch happens; only indices 0 to 3 pass
        // the bounds check.
        int tab = intent.getIntExtra(KEY_ARGUMENT_TABINDEX, -1);
        if (tab >= 0 && tab < mFragments.size()) {
            switchTab(tab);
        }

        int action = intent.getIntExtra(KEY_ARGUMENT_MAIN_ACTION, MAIN_ACTION_NULL);
        // Only MAIN_ACTION_OPEN_HYBRID is handled, and a missing or empty URL is ignored.
        if (action > MAIN_ACTION_NULL) {
            switch (action) {
                case MAIN_ACTION_OPEN_HYBRID:
                    String url = intent.getStringExtra(KEY_ARGUMENT_HYBRID_URL);
                    if (!TextUtils.isEmpty(url)) {
                        HybridRouter.startHybridBrowserForPage(Main2Activity.this, "", url);
                    }
                    break;
            }
        }

        super.onNewIntent(intent);
    }

    long last_back_time = 0l;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: presses at 5000 and 6200 ms are 1200 ms apart, under 2000, so the second exits
        // the application; otherwise the time is stored and a hint toast is shown.
        if ((currentTime - last_back_time) < 2000) {
            super.onBackPressed();
            DCPMSApplation.getInstance().exit();

        } else {
            last_back_time = currentTime;
            ToastUtils.show("连续点击退出..");
        }
    }

    /**
     * Delivered on the main thread, where the downloaded APK file is handed to the install
     * process.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApkDownLoadEvent downLoadEvent) {
        UpdateUtil.installProcess(this, downLoadEvent.apkFile);
    }

    /**
     * Holds the pending install request while the permission settings screen is open, so
     * onActivityResult can finish the install.
     */
    InstallPermissionSettingEvent mInstallPermissionSettingEvent;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InstallPermissionSettingEvent event) {
        // The event is kept because the settings screen reports back only through
        // onActivityResult, with no file attached.
        mInstallPermissionSettingEvent = event;
        UpdateUtil.startInstallPermissionSettingActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // return from the unknown-sources install permission screen
                case UpdateUtil.CODE_INSTALL_PERMISSION_SETTING:
                    if (mInstallPermissionSettingEvent != null) {
                        UpdateUtil.installProcess(this, mInstallPermissionSettingEvent.apkFile);
                        // Cleared after use so that a later result with the same request code does
                        // not start the install again.
                        mInstallPermissionSettingEvent = null;
                    }
                    break;
            }
        }
    }

    /**
     * The body is empty and super is not called, so no instance state is written to the bundle
     * here.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
