/*
 * First step of changing the phone number. It shows the current number from UserCenter, masked
 * through CommonUtil.addPassPhone, asks for the password, and sends the number and the trimmed
 * password to verifyMobile. On success it opens UpdatePhoneNextActivity with the current number in
 * its key_phone extra, which that step sends as loginName. The next button is enabled only while
 * the password field is non-empty.
 */
package com.belnovel.pms.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.uikit.widget.ClearEditText;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.utils.CommonUtil;

/**
 * 修改手机号码 第一步
 */

public class UpdatePhoneActivity extends DCPMSBaseActivity {

    private ClearEditText pass;
    private TextView phoneTv;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_update_phone, true);
    }

    @Override
    protected void initView() {
        setMyTitle("修改手机号码");

        mTitleBarView.initLeft("取消", 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mTitleBarView.initRight("下一步", 0, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The password gets no local check beyond being non-empty; the server reply
                // decides whether the user can continue.
                showProgress();
                addSubscrebe(ApiWrapperDCPMS.verifyMobile(UserCenter.instance().getUser().mobile, pass.getText().toString().trim()).subscribe(new NewSubscriber<RestFullApi>(v.getContext()) {
                    @Override
                    public void onNext(RestFullApi result) {
                        super.onNext(result);
                        dismissProgress();
                        Intent intent = new Intent(UpdatePhoneActivity.this, UpdatePhoneNextActivity.class);
                        // The current number, not a new one, is passed, because the next step uses
                        // it to identify the account.
                        intent.putExtra(UpdatePhoneNextActivity.key_phone, UserCenter.instance().getUser().mobile);
                        startActivity(intent);
                    }

                    @Override
                    protected void onError(AppException e) {
                        super.onError(e);
                        // A failed verification clears the password, so the user has to enter it
                        // again.
                        pass.setText("");
                        dismissProgress();
                    }
                }));
            }
        });
        mTitleBarView.setBtnRightEnabled(false);
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        pass = (ClearEditText) findViewById(R.id.pass);

        pass.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The masked number is shown only when a user is cached; otherwise phoneTv keeps its
        // layout text.
        if (UserCenter.instance().getUser() != null) {
            phoneTv.setText(CommonUtil.addPassPhone(UserCenter.instance().getUser().mobile));
        }

        pass.setOnTextWatcher(new ClearEditText.OnTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The length is taken without trimming, so a single space is enough to enable the
                // button.
                if (pass.getText().toString().length() != 0) {
                    mTitleBarView.setBtnRightEnabled(true);
                } else {
                    mTitleBarView.setBtnRightEnabled(false);
                }
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

}
