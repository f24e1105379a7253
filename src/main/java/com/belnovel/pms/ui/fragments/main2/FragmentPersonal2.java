/*
 * Personal-center tab that shows the signed-in account and the app version, and offers password
 * change and logout. Callers build it through getInstance, which stores whether a message icon is
 * wanted in the fragment arguments. initView reads that flag, binds the views and registers this
 * fragment as click listener for four rows. setView then fills in the account and version text,
 * and onClick handles the rows it has a case for.
 */
package com.belnovel.pms.ui.fragments.main2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.router.Router;
import com.belnovel.framework.utils.DeviceUtils;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.DCPMSBaseFragment;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.module.hybrid.HybridRouter;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.person.UpdatePassActivity;
import com.belnovel.pms.widget.DCTitleBarView;

public class FragmentPersonal2 extends DCPMSBaseFragment implements View.OnClickListener {
    private DCTitleBarView mTitleBarView;
    private boolean hasMessageIcon;
    private TextView userInfoAccount;
    private ImageView userInfoIcon;
    private TextView appVersion;
    public static final String key_MESSAGE = "has_message_icon";

    /**
     * Packs the flag into the arguments Bundle instead of a field, so the framework restores it if
     * the fragment is recreated; initView reads it back under key_MESSAGE.
     */
    public static FragmentPersonal2 getInstance(boolean hasMessageIcon) {
        FragmentPersonal2 personal = new FragmentPersonal2();
        Bundle bundle = new Bundle();
        bundle.putBoolean(key_MESSAGE, hasMessageIcon);
        personal.setArguments(bundle);
        return personal;
    }

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.fragment_personal2;
    }

    @Override
    protected void initView(View container) {
        // Defaults to false when the key is absent, so no message icon is added to the title bar.
        hasMessageIcon = getArguments().getBoolean(key_MESSAGE, false);
        mTitleBarView = (DCTitleBarView) container.findViewById(R.id.mTitleBarView);
        mTitleBarView.initCenterTitle("我的");
        if (hasMessageIcon) {
            // The right-hand title icon opens the message screen through HybridRouter, using the
            // base fragment's context.
            mTitleBarView.initRight("", R.mipmap.icon_message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HybridRouter.gotoMessage(mContext);
                }
            });
        }

        userInfoAccount = (TextView) container.findViewById(R.id.personal_userinfo_account);
        userInfoIcon = (ImageView) container.findViewById(R.id.personal_userinfo_icon);
        appVersion = (TextView) container.findViewById(R.id.app_version);

        // All four rows share this fragment as listener; onClick dispatches by view id, and ids
        // without a case fall through to the empty default.
        container.findViewById(R.id.personal_userinfo).setOnClickListener(this);
        container.findViewById(R.id.personal_update_pwd).setOnClickListener(this);
        container.findViewById(R.id.personal_app_version).setOnClickListener(this);
        container.findViewById(R.id.personal_exit).setOnClickListener(this);
    }

    @Override
    protected void setView() {
        userInfoAccount.setText(UserCenter.instance().getUserAccout());
        // Prefixes the version name with V, so a version name of 2.3.1 is shown as V2.3.1.
        appVersion.setText("V" + DeviceUtils.getAppInfo(mContext).appVersionName);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_update_pwd:
                startActivity(new Intent(getContext(), UpdatePassActivity.class));
                break;
            case R.id.personal_exit:
                // Sends the logout request and registers the subscription with the base fragment.
                // Without waiting for its result, the next steps clear local session state, open
                // the login screen and finish the hosting activity.
                addSubscrebe(ApiWrapperDCPMS.logout().subscribe(new NewSubscriber<RestFullApi>(v.getContext()) {
                    @Override
                    public void onNext(RestFullApi restFullApi) {
                        super.onNext(restFullApi);
                    }
                }));
                DCPMSApplation.getInstance().logout();
                Router.build(LoginActivity.class).go(mContext);
                getActivity().finish();
                break;
            default:
        }
    }
}
