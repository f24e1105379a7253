/*
 * Second step of password recovery. The user requests a verification code for the phone passed in
 * key_phone, then enters the code and the new password twice and submits a reset. initData stores
 * that phone. sendValidation sends it with the code request, and findPass sends it as loginName,
 * together with the code and the password, to ApiWrapperDCPMS.resetPassword. One shared text
 * watcher enables the confirm button only while all three fields are non-empty; the stricter
 * checks run in findPass. Each request shows a progress indicator, and both its success and error
 * callbacks dismiss it.
 */
package com.belnovel.pms.ui.person;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.router.Router;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.ClearEditText;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.body.UserBody;
import com.belnovel.pms.net.model.body.ValidationCodeBody;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.utils.VcodeUtil;
import com.belnovel.pms.utils.VerifyUtils;

/**
 * 输入新密码 找回密码第二步
 */
public class NewPassActivity extends DCPMSBaseActivity implements View.OnClickListener {

    private ClearEditText phoneVerification, newPass, againNewPass;
    private TextView mCustomVerificationButton;//验证码按钮

    /**
     * 电话号码传递键，string 类型
     */
    public static final String key_phone = "PHONE";

    /**
     * Set only from the launching intent in initData, and null when that extra is absent; both
     * requests use it.
     */
    private String phone;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_new_pass, true);
    }

    @Override
    protected void initView() {
        setMyTitle(R.string.title_new_password);
        mTitleBarView.initLeft(getString(R.string.cancel), 0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NewPassActivity.this.finish();
            }
        });
        mTitleBarView.initRight(getString(R.string.confirm), 0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                findPass();
            }
        });
        // Disabled until the shared watcher sees all three fields filled.
        mTitleBarView.setBtnRightEnabled(false);
        phoneVerification = (ClearEditText) findViewById(R.id.phone_verification);
        newPass = (ClearEditText) findViewById(R.id.new_pass);
        againNewPass = (ClearEditText) findViewById(R.id.again_new_pass);
        mCustomVerificationButton = (TextView) findViewById(R.id.mCustomVerificationButton);
        mCustomVerificationButton.setOnClickListener(this);

        // One watcher instance serves all three fields, so any edit re-evaluates the whole form.
        phoneVerification.setOnTextWatcher(onTextWatcher);
        newPass.setOnTextWatcher(onTextWatcher);
        againNewPass.setOnTextWatcher(onTextWatcher);
        newPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        againNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Checks run in order and stop at the first failure: code format, then each password through
     * checkLoginPassword, then equality. The checks see the untrimmed text, while the request body
     * carries trimmed values.
     */
    private void findPass() {
        if (!VerifyUtils.check4VerificationCode(phoneVerification.getText().toString())) {
            return;
        }
        if (!VerifyUtils.checkLoginPassword(this, newPass.getText().toString())) {
            return;
        }
        if (!VerifyUtils.checkLoginPassword(this, againNewPass.getText().toString())) {
            return;
        }
        // The comparison is on untrimmed strings, so "abc123" and "abc123 " count as different and
        // trigger the mismatch toast.
        if (!newPass.getText().toString().equals(againNewPass.getText().toString())) {
            ToastUtils.show(R.string.find_pass_both);
            return;
        }

        final UserBody loginBody = new UserBody();
        loginBody.validationCode = phoneVerification.getText().toString().trim();
        loginBody.password = newPass.getText().toString().toString().trim();
        // The reset targets the number carried over from step one, not anything typed on this
        // screen.
        loginBody.loginName = phone;
        showProgress();
        addSubscrebe(ApiWrapperDCPMS.resetPassword(loginBody).subscribe(new NewSubscriber<RestFullApi>(
                NewPassActivity.this) {
            @Override
            public void onNext(RestFullApi result) {
                super.onNext(result);
                dismissProgress();
                // On success a toast is shown and LoginActivity is opened through the router; this
                // activity is not finished here.
                ToastUtils.show("找回成功");
                //跳转至登录界面
                Router.build(LoginActivity.class).go(NewPassActivity.this);
            }

            @Override
            protected void onError(AppException e) {
                super.onError(e);
                // On error the form keeps its contents, so the user can correct it and retry.
                dismissProgress();
            }
        }));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Runs after initView, but only the requests read phone, so the order does not matter for
        // it.
        if (getIntent().hasExtra(key_phone)) {
            phone = getIntent().getStringExtra(key_phone);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mCustomVerificationButton) {
            sendValidation();
        }
    }

    /**
     * The button is disabled before the request so that repeated taps cannot send another one. On
     * success the button is handed to VcodeUtil.setViewToVcode and is not re-enabled here. On
     * error it is re-enabled so the user can ask again.
     */
    private void sendValidation() {
        ValidationCodeBody body = new ValidationCodeBody();
        // Fixed merchantId and businessType, the same values that UpdatePhoneNextActivity sends
        // for its code request.
        body.merchantId = 0L;
        body.businessType = 40L;
        body.mobilePhone = phone;

        //屏蔽按钮
        mCustomVerificationButton.setEnabled(false);

        showProgress();
        addSubscrebe(ApiWrapperDCPMS.sendValidationCode(body).subscribe(new NewSubscriber<RestFullApi>(
                NewPassActivity.this) {
            @Override
            public void onNext(RestFullApi result) {
                super.onNext(result);
                dismissProgress();
                VcodeUtil.instance().setViewToVcode(mCustomVerificationButton);
            }

            @Override
            protected void onError(AppException e) {
                super.onError(e);
                dismissProgress();
                mCustomVerificationButton.setEnabled(true);

            }
        }));
    }

    private ClearEditText.OnTextWatcher onTextWatcher = new ClearEditText.OnTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // TextUtils.isEmpty does not trim, so on this screen a field holding only spaces
            // counts as filled and can enable the button.
            if (!TextUtils.isEmpty(phoneVerification.getText().toString())
                    && !TextUtils.isEmpty(newPass.getText().toString())
                    && !TextUtils.isEmpty(againNewPass.getText().toString())) {// 验证码做另外检测
                mTitleBarView.setBtnRightEnabled(true);
            } else {
                mTitleBarView.setBtnRightEnabled(false);
            }

        }
    };
}
