/*
 * Shows a confirmation screen after the phone number has been changed, and the only way forward is
 * back to login. Swipe-back and the back key are both turned off. The single button starts
 * LoginActivity and then logs the application out through DCPMSApplation.
 */
package com.belnovel.pms.ui.person;

import android.os.Bundle;
import android.view.View;

import com.belnovel.framework.router.Router;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.ui.LoginActivity;

/**
 * 修改手机号成功
 */
public class UpdatePhoneSuccessActivity extends DCPMSBaseActivity implements View.OnClickListener {

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_update_phone_success, true);
        setSwipeBackEnable(false);

    }


    @Override
    protected void initView() {
        setSwipeBackEnable(false);
        setMyTitle("修改成功");
        mTitleBarView.initLeft("", 0, null);
        findViewById(R.id.mBaseButton).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle uiBundle) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBaseButton:
                Router.build(LoginActivity.class).go(this);
                DCPMSApplation.getInstance().logout();
                break;
        }
    }

    /**
     * Left empty so the back key does nothing, which makes the button the only way to leave this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }
}
