/*
 * Settings screen whose only action is logging out. Tapping the logout row subscribes to the
 * server logout request, clears the local session through DCPMSApplation, opens LoginActivity and
 * finishes. The local steps run right after subscribing and do not wait for the server reply.
 */
package com.belnovel.pms.ui.person;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.router.Router;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.ui.LoginActivity;

/**
 * 设置页面
 */
public class SettingActivity extends DCPMSBaseActivity implements View.OnClickListener {

    private RelativeLayout loginOutRl;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_setting, true);
    }

    @Override
    protected void initView() {
        setMyTitle("设置");

        loginOutRl = (RelativeLayout) findViewById(R.id.login_out_rl);
        loginOutRl.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_out_rl) {
            // The subscriber adds nothing to super.onNext, because the local logout below does not
            // depend on the result.
            addSubscrebe(ApiWrapperDCPMS.logout().subscribe(new NewSubscriber<RestFullApi>(v.getContext()) {
                @Override
                public void onNext(RestFullApi result) {
                    super.onNext(result);
                }
            }));
            //本地删除
            DCPMSApplation.getInstance().logout();
            //跳转至登陆页面
            Router.build(LoginActivity.class).go(this);
            //finish界面
            finish();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

}
