/*
 * Login screen with two tabs: tab 0 logs in by phone number and SMS code, tab 1 by account (phone
 * or email) and password. A shared text watcher keeps the login button enabled only while both
 * fields the current tab needs are non-blank; login checks them again, builds a UserBody and sends
 * it, then routes by the returned module number or offers a choice dialog. A global-layout
 * listener compares the root view's visible bottom with the first value it measured to detect the
 * soft keyboard, and hides the logo and register row while it is open. Back must be pressed twice
 * within two seconds to leave the app.
 */
package com.belnovel.pms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.router.Router;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.BaseButton;
import com.belnovel.framework.uikit.widget.ClearEditText;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.framework.uikit.widget.tablayout.CommonTabLayout;
import com.belnovel.framework.uikit.widget.tablayout.TabEntity;
import com.belnovel.framework.uikit.widget.tablayout.listener.CustomTabEntity;
import com.belnovel.framework.uikit.widget.tablayout.listener.OnTabSelectListener;
import com.belnovel.pms.R;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.body.UserBody;
import com.belnovel.pms.net.model.body.ValidationCodeBody;
import com.belnovel.pms.ui.person.FindPassActivity;
import com.belnovel.pms.utils.AndroidAdjustResizeBugFix;
import com.belnovel.pms.utils.CommonUtil;
import com.belnovel.pms.utils.VcodeUtil;
import com.belnovel.pms.utils.VerifyUtils;

import java.util.ArrayList;

public class LoginActivity extends DCPMSBaseActivity implements View.OnClickListener {
    /**
     * Titles in tab order: index 0 is SMS-code login and index 1 password login; justLoginEnabled,
     * changeLogin and login all rely on this order.
     */
    private String mTitles[] = {"动态密码登录", "普通密码登录"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private CommonTabLayout mainTabLayout;
    private TextView verification, forgetPassword;
    private BaseButton loginBnt;
    private ClearEditText dynamicLoginPasswordEt;
    private ClearEditText loginPasswordEt;
    private ClearEditText loginMobilePhoneEt;
    private RelativeLayout dynamicPassRl;
    private ImageView logo;
    private LinearLayout registerLayout;

    private int BIZLINE_20 = 20;
    /**
     * Attached to all three inputs; after any edit it re-evaluates whether the login button can be
     * enabled.
     */
    private ClearEditText.OnTextWatcher onTextWatcher = new ClearEditText.OnTextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            justLoginEnabled();
        }
    };
    /**
     * Time of the last back press that showed the exit hint, in milliseconds; a new press within
     * 2000 ms of it exits.
     */
    long last_back_time = 0;
    /**
     * mBackEnable follows the keyboard state set by the layout listener; if mIsBtnBack is true,
     * that listener finishes the activity once the keyboard closes.
     */
    private boolean mBackEnable = false;
    private boolean mIsBtnBack = false;



    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_login);
        AndroidAdjustResizeBugFix.assistActivity(this);
    }

    /**
     * Tab 1 needs account and password non-blank after trimming; any other tab needs account and
     * SMS code. Whitespace-only input counts as empty, so "   " keeps the button disabled.
     */
    private void justLoginEnabled(){
        if(mainTabLayout.getCurrentTab() == 1){
            if(loginPasswordEt.getText().toString().trim().length() > 0 && loginMobilePhoneEt.getText().toString().trim().length() > 0){
                loginBnt.setEnabled(true);
            }else {
                loginBnt.setEnabled(false);
            }
        }else {
            if(dynamicLoginPasswordEt.getText().toString().trim().length() > 0 && loginMobilePhoneEt.getText().toString().trim().length() > 0){
                loginBnt.setEnabled(true);
            }else {
                loginBnt.setEnabled(false);
            }
        }
    }

    @Override
    protected void initView() {
        rootView = findViewById(R.id.login_root_view);
        // Added here and removed again in onDestroy.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        setSwipeBackEnable(false);

        mainTabLayout = (CommonTabLayout) findViewById(R.id.mainTabLayout);
        logo = (ImageView) findViewById(R.id.logo);
        dynamicPassRl = (RelativeLayout) findViewById(R.id.dynamic_pass_Rl);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
        loginBnt = (BaseButton) findViewById(R.id.btn_login);
        dynamicLoginPasswordEt = (ClearEditText) findViewById(R.id.dynamic_login_password);
        loginPasswordEt = (ClearEditText) findViewById(R.id.login_password);
        // Masks the password characters as they are typed.
        loginPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        loginMobilePhoneEt = (ClearEditText) findViewById(R.id.login_mobile_phone);
        verification = (TextView) findViewById(R.id.verification);

        dynamicLoginPasswordEt.setOnTextWatcher(onTextWatcher);
        loginPasswordEt.setOnTextWatcher(onTextWatcher);
        loginMobilePhoneEt.setOnTextWatcher(onTextWatcher);

        verification.setOnClickListener(this);
        loginBnt.setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);

        registerLayout = (LinearLayout) findViewById(R.id.ll_register);
        findViewById(R.id.btn_goto_register).setOnClickListener(this);
        logo.setOnClickListener(this);
        loginMobilePhoneEt.setText(UserCenter.instance().getUserAccout());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }

        mainTabLayout.setTabData(mTabEntities);
        mainTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                changeLogin(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Opens on the password tab, and the direct changeLogin(1) call applies that tab's fields,
        // hint and icon right away.
        mainTabLayout.setCurrentTab(1);
        changeLogin(1);

    }

    /**
     * Shows the secret field for the chosen tab and adapts the shared account field: tab 0 takes
     * digits only with a phone icon, tab 1 text or email with a user icon. The forgot-password
     * link is INVISIBLE rather than GONE on tab 0, so it keeps its space in the layout. Each
     * branch re-checks the button because the required fields change.
     */
    private void changeLogin(int position) {
        if (position == 0) {
            loginPasswordEt.setVisibility(View.GONE);
            dynamicPassRl.setVisibility(View.VISIBLE);
            forgetPassword.setVisibility(View.INVISIBLE);
            loginMobilePhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            loginMobilePhoneEt.setHint(getString(R.string.login_please_enter_phone_number));

            Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_mobile);
            // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing unless
            // the bounds are set first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            loginMobilePhoneEt.setCompoundDrawables(drawable, null, null, null);
            justLoginEnabled();
        } else if (position == 1) {
            dynamicPassRl.setVisibility(View.GONE);
            loginPasswordEt.setVisibility(View.VISIBLE);
            forgetPassword.setVisibility(View.VISIBLE);
            loginMobilePhoneEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            loginMobilePhoneEt.setHint(getString(R.string.login_please_enter_find_account));

            Drawable drawable = getResources().getDrawable( R.drawable.selector_icon_login_user);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            loginMobilePhoneEt.setCompoundDrawables(drawable, null, null, null);
            justLoginEnabled();
        }
        // Drops focus from the account field after the tab switch while leaving it focusable for
        // the next tap.
        loginMobilePhoneEt.clearFocus();
        loginMobilePhoneEt.setFocusable(true);

    }

    /**
     * Validates again before sending, because the button only checks for non-blank input. Tab 0
     * needs a valid mobile number and SMS code; tab 1 accepts an email or a mobile number, and the
     * untrimmed password must be 6 to 20 ASCII letters or digits, e.g. "abc123" passes while "abc
     * 12" and "abc12" fail. Only the password failure shows a toast here.
     */
    public void login(){

        if(mainTabLayout.getCurrentTab() == 0) {
            if (!VerifyUtils.checkMobileNum(loginMobilePhoneEt.getText().toString().trim())) {
                return;
            } else if (!VerifyUtils.check4VerificationCode(dynamicLoginPasswordEt.getText().toString().trim())) {
                return;
            }
        }else if(mainTabLayout.getCurrentTab() == 1){
            if(!VerifyUtils.isEmail(loginMobilePhoneEt.getText().toString().trim())
                    && !VerifyUtils.checkMobileNum(loginMobilePhoneEt.getText().toString().trim())) {
                return;
            } else if(!VerifyUtils.validation("^[a-zA-Z0-9]{6,20}$",
                    loginPasswordEt.getText().toString())){
                ToastUtils.show(R.string.update_pass_verify);
                return;
            }

        }

        // The same input fills both loginName and mobilePhone, and both secret fields are sent
        // whichever tab is active.
        UserBody body = new UserBody();
        body.loginName = loginMobilePhoneEt.getText().toString().trim();
        body.mobilePhone = loginMobilePhoneEt.getText().toString().trim();
        // Tab 0 (SMS code) gives loginType 2 and tab 1 (password) gives 1.
        body.loginType = 2 - mainTabLayout.getCurrentTab();
        body.password = loginPasswordEt.getText().toString().trim();
        body.validationCode = dynamicLoginPasswordEt.getText().toString().trim();

        // showProgress is balanced by dismissProgress in both onNext and onError below.
        showProgress();
        addSubscrebe(ApiWrapperDCPMS.loginWithFunc(body)
                .subscribe(new NewSubscriber<ApiWrapperDCPMS.AnalysisFunctionResult>(this) {
                    @Override
                    public void onNext(ApiWrapperDCPMS.AnalysisFunctionResult analysisFunctionResult) {
                        super.onNext(analysisFunctionResult);
                        dismissProgress();
                        // whichModule 1 stays on this screen, 2 and 3 open their main screens, 4
                        // lets the user choose, and any other value does nothing. When
                        // logicIsLogin is false, the session is logged out again.
                        if(analysisFunctionResult.logicIsLogin) {
                            if (analysisFunctionResult.whichModule == 1) {
                                //第一个模块不跳转
                            }else if(analysisFunctionResult.whichModule == 2){

                                //跳转到第二个模块
                                Router.build(Main2Activity.class).go(LoginActivity.this);

                            }else if(analysisFunctionResult.whichModule == 3){
                                Router.build(Main3Activity.class).go(LoginActivity.this);
                            }else if(analysisFunctionResult.whichModule == 4){
                                openChoiceModuleDialog(LoginActivity.this);
                            }
                        }else{
                            ToastUtils.show("登录失败,无权限操作");
                            DCPMSApplation.getInstance().logout();
                        }
                    }

                    @Override
                    protected void onError(final AppException ex) {
                        dismissProgress();
                        // Response code -30 shows the server's message with a button that dials
                        // CJIA_PHONE; every other error shows the no-permission toast and logs
                        // out. Unlike in getVerification, super.onError is not called here.
                        if(ex.responseCode == -30){
                            CustomDialogHelper.OnePositiveButtonDialog(LoginActivity.this,
                                    "", ex.responseMessage, "联系禾木", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtil.call(v.getContext(), CommonConst.CJIA_PHONE);
                                        }
                                    });
                        }else{
                            ToastUtils.show("登录失败,无权限操作");
                            DCPMSApplation.getInstance().logout();
                        }
                    }
                }));
    }

    /**
     * Each choice stores its module number in AppCache before opening that module's screen and
     * then closes the dialog.
     */
    public void openChoiceModuleDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_change_module, null);
        TextView module2 = (TextView) view.findViewById(R.id.module2);
        TextView module3 = (TextView) view.findViewById(R.id.module3);

        final Dialog dialog = CustomDialogHelper.CustomViewDialog(this, false, view, "", null, false);

        //跳转到第二个模块
        module2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCache.getInstance().setModule(2);
                Router.build(Main2Activity.class).go(activity);
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });

        //跳转到第三个模块
        module3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCache.getInstance().setModule(3);
                Router.build(Main3Activity.class).go(activity);
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_goto_register:
                // Registration is not done in the app; the dialog shows an explanation and a
                // button that dials CJIA_PHONE.
                CustomDialogHelper.OnePositiveButtonDialog(view.getContext(), "", getResources().getString(R.string.login_register_explain), "联系禾木", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.call(v.getContext(), CommonConst.CJIA_PHONE);
                    }
                });
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.forget_password:
                // An empty account only shows the hint. An email must pass isCjiaEmail and then
                // only shows a toast pointing to the CAS side, while a valid mobile number opens
                // FindPassActivity with the number. Any other input does nothing.
                if (loginMobilePhoneEt.getText().toString().trim().length() > 0) {
                    if(VerifyUtils.isEmail(loginMobilePhoneEt.getText().toString().trim())){
                        if(!VerifyUtils.isCjiaEmail(loginMobilePhoneEt.getText().toString().trim())){
                            ToastUtils.show("请输入禾木邮箱");
                            return;
                        }
                        ToastUtils.show("请在cas端找回密码");
                    }else if(VerifyUtils.checkMobileNum(loginMobilePhoneEt.getText().toString().trim())){
                        Bundle bundle = new Bundle();
                        bundle.putString(FindPassActivity.key_MOBILE, loginMobilePhoneEt.getText().toString().trim());
                        Router.build(FindPassActivity.class)
                                .extras(bundle)
                                .go(this);
                    }
                } else {
                    ToastUtils.show(getString(R.string.login_please_enter_find_account));
                }
                break;
            case R.id.verification:
                // An SMS code is only requested for a valid mobile number.
                if (!VerifyUtils.checkMobileNum(loginMobilePhoneEt.getText().toString().trim()))
                    return;
                getVerification();
                break;
            default:
                break;
        }
    }

    private void getVerification(){
        ValidationCodeBody body = new ValidationCodeBody();
        body.mobilePhone = loginMobilePhoneEt.getText().toString().trim();
        body.merchantId = 0L;
        body.businessType = 40L;
        // Disabled before the request so repeated taps send nothing more. It is enabled again only
        // on error; on success the view is handed to VcodeUtil.setViewToVcode and not re-enabled
        // here.
        verification.setEnabled(false);
        showProgress();
        addSubscrebe(ApiWrapperDCPMS.sendValidationCode(body).subscribe(new NewSubscriber<RestFullApi>(this) {
            @Override
            public void onNext(RestFullApi restFullApi) {
                dismissProgress();
                ToastUtils.show(getResources().getString(R.string.send_phone_verification));
                VcodeUtil.instance().setViewToVcode(verification);
            }

            @Override
            protected void onError(AppException ex) {
                super.onError(ex);
                dismissProgress();
                verification.setEnabled(true);
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // The first press records the time and shows a hint, and a second press inside 2000 ms
        // exits the app. E.g. presses at 10000 and 11500 exit; at 10000 and 12500 the second press
        // only shows the hint again and restarts the window.
        long currentTime = System.currentTimeMillis();
        if((currentTime - last_back_time) < 2000){
            super.onBackPressed();
            DCPMSApplation.getInstance().exit();
        }else{
            last_back_time = currentTime;
            ToastUtils.show("连续点击退出..");
        }

    }



    private View rootView;
    /**
     * MIN_VALUE marks that no baseline exists yet; the first layout pass stores the visible bottom
     * and changes nothing else.
     */
    private int rootBottom = Integer.MIN_VALUE;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootView.getGlobalVisibleRect(rect);
            if (rootBottom == Integer.MIN_VALUE) {
                rootBottom = rect.bottom;
                return;
            }
            // A visible bottom above the baseline means the lower part is covered; e.g. with a
            // baseline of 1920 and a current bottom of 1100, the logo and register row are hidden.
            if (rect.bottom < rootBottom) {
                //软键盘显示出来了
                logo.setVisibility(View.GONE);
                registerLayout.setVisibility(View.GONE);
                mBackEnable = false;
            } else {
                //软键盘被隐藏了
                logo.setVisibility(View.VISIBLE);
                registerLayout.setVisibility(View.VISIBLE);
                mBackEnable = true;
                // Finishes only if a back request is pending when the keyboard closes.
                if (mIsBtnBack) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // removeOnGlobalLayoutListener exists only from API 16, so the older
        // removeGlobalOnLayoutListener name is used up to and including JELLY_BEAN.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }else {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        super.onDestroy();
    }
}
