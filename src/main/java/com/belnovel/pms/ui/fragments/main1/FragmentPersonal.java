/*
 * Shows the signed-in user's name and phone number, with entries to change the phone number or
 * password, contact the service line, and open settings. initView finds the views and attaches
 * this class as the click listener for the four rows, and also puts a message entry in the title
 * bar. setView fills the text from UserCenter's current user, so it relies on initView having
 * already found those text views. Clicks are routed by view id to a new activity or to a call
 * dialog.
 */
package com.belnovel.pms.ui.fragments.main1;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.framework.uikit.widget.tablayout.MsgView;
import com.belnovel.pms.R;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.DCPMSBaseFragment;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.ui.person.SettingActivity;
import com.belnovel.pms.ui.person.UpdatePassActivity;
import com.belnovel.pms.ui.person.UpdatePhoneActivity;
import com.belnovel.pms.utils.CommonUtil;
import com.belnovel.pms.widget.DCTitleBarView;

public class FragmentPersonal extends DCPMSBaseFragment implements View.OnClickListener{

    private TextView myName;
    private DCTitleBarView mTitleBarView;
    private TextView phoneTv;

    @Override
    protected void initView(View view) {
        mTitleBarView = (DCTitleBarView) view.findViewById(R.id.mTitleBarView);
        mTitleBarView.initCenterTitle("我的");
        initReghtTitleBarView();

        myName = (TextView) view.findViewById(R.id.my_name);

        view.findViewById(R.id.personal_update_phone).setOnClickListener(this);
        view.findViewById(R.id.personal_update_pass).setOnClickListener(this);
        view.findViewById(R.id.personal_connect_us).setOnClickListener(this);
        view.findViewById(R.id.personal_setting).setOnClickListener(this);
        phoneTv=(TextView)view.findViewById(R.id.phone);
    }
    /**
     * Inflates a custom view for the right side of the title bar; tapping it opens the message
     * list page in the hybrid browser.
     */
    private void initReghtTitleBarView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_message,null);
        mTitleBarView.initRightCustom(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.startHybridBrowserForPage(mContext, "","message/index.html#/message/messageList");
            }
        });
        MsgView msgView=(MsgView)view.findViewById(R.id.msg_view );
    }
    @Override
    protected int setContentViewLayoutId() {
        return R.layout.fragment_personal;
    }
    @Override
    protected void setView() {
        // The mobile number goes through CommonUtil.addPassPhone before it is displayed.
        phoneTv.setText(CommonUtil.addPassPhone(UserCenter.instance().getUser().mobile));
        myName.setText(UserCenter.instance().getUser().displayName);
    }

    @Override
    public void onClick(View view) {
        // Routed by view id; any id not listed here does nothing.
        switch (view.getId()) {
            case R.id.personal_update_phone:
                startActivity(new Intent(getContext(), UpdatePhoneActivity.class));
                break;
            case R.id.personal_update_pass:
                startActivity(new Intent(getContext(), UpdatePassActivity.class));
                break;
            case R.id.personal_connect_us:
                tellCjiaServer();
                break;
            case R.id.personal_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation in a two-button dialog. Only the positive button dials
     * CommonConst.CJIA_PHONE, and cancel just closes the dialog.
     */
    private void tellCjiaServer() {
        CustomDialogHelper.TwoButtonDialog(getContext(), "", getString(R.string.cjia_server_call), "通话", "取消", new CustomDialogHelper.OnDialogActionListener() {
            @Override
            public void doPositiveAction() {
                CommonUtil.call(getContext(), CommonConst.CJIA_PHONE);
            }

            @Override
            public void doCancelAction() {

            }
        });
    }
}
