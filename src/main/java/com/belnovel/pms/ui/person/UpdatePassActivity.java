/*
 * Changes the logged-in user's password from an old-password field and a new-password field. One
 * text watcher enables the confirm button only while both trimmed fields are non-empty. On click,
 * the new password is checked against a pattern, and a UserBody is built with the account from
 * UserCenter and sent to updatePassword. On success UpdatePhoneSuccessActivity is opened.
 */
package com.belnovel.pms.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.ClearEditText;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.body.UserBody;
import com.belnovel.pms.utils.VerifyUtils;

/**
 * 修改密码
 */

public class UpdatePassActivity extends DCPMSBaseActivity {

    private ClearEditText pass, newPass;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_update_pass, true);
    }

    @Override
    protected void initView() {
        setMyTitle("修改密码");

        mTitleBarView.initRight("确定", 0, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The pattern accepts 6 to 20 ASCII letters or digits and nothing else: "abc123"
                // passes, while "abc12" (five characters) and "abc 123" fail. It is applied to the
                // untrimmed text, so surrounding spaces also fail. The old password is checked for
                // nothing beyond being non-empty.
                if (VerifyUtils.validation("^[a-zA-Z0-9]{6,20}$", newPass.getText().toString())) {
                    UserBody body = new UserBody();
                    // The progress indicator shown here is dismissed by both the success and the
                    // error callback.
                    showProgress();
                    body.loginName = UserCenter.instance().getUserAccout();
                    body.oldPassword = pass.getText().toString().trim();
                    body.newPassword = newPass.getText().toString().trim();
                    // resetType and an empty validationCode are fixed for this path; this screen
                    // collects no verification code.
                    body.resetType = 2L;
                    body.validationCode = "";
                    addSubscrebe(ApiWrapperDCPMS.updatePassword(body).subscribe(new NewSubscriber<RestFullApi>(v.getContext()) {
                        @Override
                        public void onNext(RestFullApi result) {
                            super.onNext(result);
                            dismissProgress();
                            // This screen is not finished, so going back from the success screen
                            // returns here.
                            startActivity(new Intent(UpdatePassActivity.this,UpdatePhoneSuccessActivity.class));
                        }

                        @Override
                        protected void onError(AppException e) {
                            super.onError(e);
                            dismissProgress();
                        }
                    }));
                } else {
                    // On rejection only the toast is shown and no request is sent.
                    ToastUtils.show(R.string.update_pass_verify);
                }

            }
        });
        // Disabled until the watcher sees both fields filled.
        mTitleBarView.setBtnRightEnabled(false);
        pass = (ClearEditText) findViewById(R.id.pass);

        newPass = (ClearEditText) findViewById(R.id.new_pass);
        newPass.setTransformationMethod(PasswordTransformationMethod.getInstance());

        pass.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Both fields share one watcher, so editing either re-evaluates both.
        newPass.setOnTextWatcher(onTextWatcher);
        pass.setOnTextWatcher(onTextWatcher);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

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
            // Trimmed lengths are used, so a field holding only spaces keeps the button disabled.
            if (pass.getText().toString().trim().length() > 0 && newPass.getText().toString().trim().length() > 0) {
                mTitleBarView.setBtnRightEnabled(true);
            } else {
                mTitleBarView.setBtnRightEnabled(false);
            }
        }
    };

}
