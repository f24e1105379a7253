/*
 * First step of password recovery: collects a phone number and hands the trimmed number to
 * NewPassActivity under its key_phone extra. The field can be prefilled from the launching
 * intent's findMobile extra. setContentViewRealize reads that extra into findMobile, initView
 * wires the title bar and the text watcher, and initData copies findMobile into the field. The
 * next-step button stays disabled until the trimmed field is non-empty, and the number format is
 * only checked when it is tapped.
 */
package com.belnovel.pms.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.belnovel.framework.uikit.widget.ClearEditText;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.utils.VerifyUtils;

/**
 * 找回密码第一步
 */

public class FindPassActivity extends DCPMSBaseActivity {

    /**
     * Intent extra key that callers use to prefill the phone field; it is read in
     * setContentViewRealize.
     */
    public static final String key_MOBILE = "findMobile";

    /**
     * Empty by default, so that without the extra initData writes an empty string into the field.
     */
    public String findMobile = "";

    private ClearEditText editText;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_find_pass_next, true);
        // The extra is optional; without it findMobile keeps its empty default.
        if (getIntent().hasExtra(key_MOBILE)) {
            findMobile = getIntent().getStringExtra(key_MOBILE);
        }
    }

    @Override
    protected void initView() {
        setMyTitle(R.string.title_find_password);

        mTitleBarView.initLeft(getString(R.string.cancel), 0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FindPassActivity.this.finish();
            }
        });

        editText = (ClearEditText) findViewById(R.id.find_pass_phone);

        mTitleBarView.initRight(getString(R.string.next_step), 0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The watcher only proves the text is non-empty, so the number format is checked
                // here; on rejection nothing is started and this screen stays open.
                if (VerifyUtils.checkMobileNum(editText.getText().toString().trim())) {
                    Intent intent = new Intent(FindPassActivity.this, NewPassActivity.class);
                    // The same trimmed string that passed the check is sent; this activity is not
                    // finished, so going back returns here.
                    intent.putExtra(NewPassActivity.key_phone, editText.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });
        // Starts disabled; the watcher below re-enables it.
        mTitleBarView.setBtnRightEnabled(false);
        editText.setOnTextWatcher(new ClearEditText.OnTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means a field holding only spaces, such as "  ", keeps the button
                // disabled.
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    mTitleBarView.setBtnRightEnabled(true);
                } else {
                    mTitleBarView.setBtnRightEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on initView having run first, since editText is assigned there.
        editText.setText(findMobile);
    }

}
