/*
 * Second step of changing the phone number. The user enters the new number, requests a
 * verification code for it, and then submits. The new number, the code and loginName (taken from
 * the key_phone extra) go to updateMobilephone, and success opens UpdatePhoneSuccessActivity. One
 * text watcher enables Submit while both trimmed fields are non-empty. The number and code formats
 * are checked only when a button is tapped.
 */
package com.belnovel.pms.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.ClearEditText;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.body.UserBody;
import com.belnovel.pms.net.model.body.ValidationCodeBody;
import com.belnovel.pms.utils.VcodeUtil;
import com.belnovel.pms.utils.VerifyUtils;

/**
 * 修改手机号码 第二步
 */
public class UpdatePhoneNextActivity extends DCPMSBaseActivity implements View.OnClickListener {

    private ClearEditText phoneVerification, newPhone;

    private TextView mCustomVerificationButton;//验证码按钮

    /**
     * 电话号码传递键，string 类型
     */
    public static final String key_phone = "PHOEN";

    /**
     * Set from the extra in initData, and null when the extra is absent; it is sent as the
     * request's loginName.
     */
    private String loginName;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_update_phone_next, true);
    }

    @Override
    protected void initView() {
        setMyTitle("修改手机号");
        mTitleBarView.initLeft("取消", 0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UpdatePhoneNextActivity.this.finish();
            }
        });
        mTitleBarView.initRight("提交", 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order, new number format and then code format; the first
                // failure stops the submit without any request.
                if (!VerifyUtils.checkMobileNum(newPhone.getText().toString().trim())) {
                    return;
                }

                if (!VerifyUtils.check4VerificationCode(phoneVerification.getText().toString().trim())) {
                    return;
                }

                final UserBody loginBody = new UserBody();
                loginBody.loginName = loginName;
                loginBody.mobilePhone = newPhone.getText().toString().trim();
                loginBody.validationCode = phoneVerification.getText().toString().trim();
                showProgress();
                // Both callbacks dismiss the progress indicator; on error the form keeps its
                // contents for a retry.
                addSubscrebe(ApiWrapperDCPMS.updateMobilephone(loginBody).subscribe(new NewSubscriber<RestFullApi>(v.getContext()) {
                    @Override
                    public void onNext(RestFullApi result) {
                        super.onNext(result);
                        dismissProgress();
                        // This screen is not finished, so going back from the success screen
                        // returns here.
                        startActivity(new Intent(UpdatePhoneNextActivity.this,UpdatePhoneSuccessActivity.class));
                    }

                    @Override
                    protected void onError(AppException e) {
                        super.onError(e);
                        dismissProgress();
                    }
                }));
            }
        });
        mTitleBarView.setBtnRightEnabled(false);
        phoneVerification = (ClearEditText) findViewById(R.id.phone_verification);
        newPhone = (ClearEditText) findViewById(R.id.new_phone);
        mCustomVerificationButton = (TextView) findViewById(R.id.mCustomVerificationButton);
        mCustomVerificationButton.setOnClickListener(this);

        phoneVerification.setOnTextWatcher(onTextWatcher);
        newPhone.setOnTextWatcher(onTextWatcher);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent().hasExtra(key_phone)) {
            loginName = getIntent().getStringExtra(key_phone);
        }
    }

    @Override
    public void onClick(View v) {
        // The code goes to the number typed in newPhone, so that number must pass checkMobileNum
        // first; an invalid number sends nothing and leaves the button enabled.
        if (v.getId() == R.id.mCustomVerificationButton) {
            if (!VerifyUtils.checkMobileNum(newPhone.getText().toString().trim())) {
                return;
            }
            // Disabled before the request so a second tap cannot start another one while the first
            // runs.
            mCustomVerificationButton.setEnabled(false);

            ValidationCodeBody body = new ValidationCodeBody();
            body.merchantId = 0L;
            body.mobilePhone = newPhone.getText().toString().trim();
            // Same fixed merchantId and businessType as the code request in NewPassActivity.
            body.businessType = 40L;
            showProgress();
            addSubscrebe(ApiWrapperDCPMS.sendValidationCode(body).subscribe(new NewSubscriber<RestFullApi>(v.getContext()) {
                @Override
                public void onNext(RestFullApi result) {
                    super.onNext(result);
                    dismissProgress();
                    // After the toast, the button is handed to VcodeUtil.setViewToVcode and is not
                    // re-enabled here.
                    ToastUtils.show(getResources().getString(R.string.send_phone_verification));
                    VcodeUtil.instance().setViewToVcode(mCustomVerificationButton);
                }

                @Override
                protected void onError(AppException e) {
                    super.onError(e);
                    dismissProgress();
                    // Re-enabled on failure so the user can request a code again.
                    mCustomVerificationButton.setEnabled(true);

                }
            }));

        }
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
            // Trimmed lengths are used, so a field holding only spaces keeps Submit disabled.
            if (phoneVerification.getText().toString().trim().length() > 0
                    && newPhone.getText().toString().trim().length() > 0) {// 验证码做另外检测
                mTitleBarView.setBtnRightEnabled(true);
            } else {
                mTitleBarView.setBtnRightEnabled(false);
            }
        }
    };
}
