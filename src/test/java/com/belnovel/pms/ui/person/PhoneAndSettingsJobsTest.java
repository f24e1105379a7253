/*
 * Exercises the 我的 tab of Main1 (tab index 3) and the screens it starts. The tests check the
 * masked phone and the name, the contact dialog and its dial intent, and logout from
 * SettingActivity. They also change the phone number through a password check, an SMS code and a
 * fresh login. main1, openTab and tap come from EarningsJobsTest. The backend's answers, such as
 * 密码错误 or the code it sent, are read from server.state under its lock.
 */
package com.belnovel.pms.ui.person;

import static com.belnovel.pms.ui.earnings.EarningsJobsTest.main1;
import static com.belnovel.pms.ui.earnings.EarningsJobsTest.openTab;
import static com.belnovel.pms.ui.earnings.EarningsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.Main2Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main1's 我的 tab and what it opens: settings with logout, and the change of phone. */
public class PhoneAndSettingsJobsTest extends JobSupport {

    @Test
    public void personalShowsTheUserAndOpensWhatItNames() {
        View tab = openTab(main1(), 3);
        // The middle four digits are masked: 13800000000 is shown as 138****0000.
        assertTrue(texts(tab).contains("138****0000"));
        assertTrue(texts(tab).contains("王房东"));

        byText(tab, "修改手机号").performClick();
        started(UpdatePhoneActivity.class);
        byText(tab, "修改密码").performClick();
        started(UpdatePassActivity.class);
        byText(tab, "设置").performClick();
        started(SettingActivity.class);

        // the call is asked first: 取消 dials nothing, 通话 dials the service line
        byText(tab, "联系我们").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("拨打禾木客服电话 4000000000？"));
        byText(ask.getWindow().getDecorView(), "取消").performClick();
        // A null next started activity shows that 取消 launched nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        byText(tab, "联系我们").performClick();
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通话").performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL only opens the dialler with the number filled in; it does not place the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        View tab = openTab(main1(), 3);
        String token = UserCenter.instance().getUserToken();
        // The token is live before logout, so the wait below shows that the backend removed it.
        assertTrue(server.state.tokens.containsKey(token));
        byText(tab, "设置").performClick();
        SettingActivity setting = next(SettingActivity.class);
        setting.findViewById(R.id.login_out_rl).performClick();
        started(LoginActivity.class);
        // The local session ends as soon as the row is clicked, while the backend's removal
        // arrives later.
        assertFalse(UserCenter.instance().isLogin());
        assertTrue(setting.isFinishing());
        waitUntil("the backend drops the token", () -> {
            synchronized (server.state) {
                return !server.state.tokens.containsKey(token);
            }
        });
    }

    @Test
    public void changePhoneThenLogInWithTheNewOne() {
        View tab = openTab(main1(), 3);
        byText(tab, "修改手机号").performClick();
        UpdatePhoneActivity check = next(UpdatePhoneActivity.class);
        assertShows(check, "138****0000");
        TextView nextButton = byText(check, "下一步");
        // The button stays disabled while the password field is empty; any text, here the six
        // characters of wrong1, enables it.
        assertFalse(nextButton.isEnabled());
        EditText pass = (EditText) check.findViewById(R.id.pass);
        pass.setText("wrong1");
        assertTrue(nextButton.isEnabled());
        tap(nextButton);
        // The backend's verifyMobile answers 密码错误 when the password does not match the caller's.
        waitUntil("the backend refuses the password", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the app empties the field, so the correct password is typed into a
        // blank field.
        assertEquals("", pass.getText().toString());
        pass.setText("abc123");
        tap(nextButton);
        UpdatePhoneNextActivity phone = next(UpdatePhoneNextActivity.class);

        EditText newPhone = (EditText) phone.findViewById(R.id.new_phone);
        EditText code = (EditText) phone.findViewById(R.id.phone_verification);
        TextView send = (TextView) phone.findViewById(R.id.mCustomVerificationButton);
        // Ten digits are one short of the 11 the app needs. The app refuses the number itself, so
        // its toast is checked at once without waiting for the backend.
        newPhone.setText("1390000009");
        send.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        newPhone.setText("13900000099");
        send.performClick();
        // 13900000099 has 11 digits and matches the backend's 1[0-9]{10} check; 验证码已发送 is the
        // resultMessage of sendCode.
        waitUntil("the code is sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String sent;
        synchronized (server.state) {
            // The code the backend generated for that number, read under the lock, is what a user
            // would get by SMS.
            sent = server.state.lastSmsCode("13900000099");
        }
        // 12 is too short to be a code; its toast is checked right after the tap, without waiting
        // for the backend.
        code.setText("12");
        tap(byText(phone, "提交"));
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        // The backend's useCode compares the code and then removes it, so each code works for one
        // update only.
        code.setText(sent);
        tap(byText(phone, "提交"));
        UpdatePhoneSuccessActivity success = next(UpdatePhoneSuccessActivity.class);
        synchronized (server.state) {
            // updateMobile changed the calling user, the first user in the list, to the new
            // number.
            assertEquals("13900000099", server.state.users.get(0).mobile);
        }

        byText(success, "重新登录").performClick();
        LoginActivity login = next(LoginActivity.class);
        // The success screen's 重新登录 ends the local session before the login screen opens.
        assertFalse(UserCenter.instance().isLogin());
        ((EditText) login.findViewById(R.id.login_mobile_phone)).setText("13900000099");
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
        // The password is still abc123; only the phone changed, so logging in by the new number
        // must succeed.
        login.findViewById(R.id.btn_login).performClick();
        started(Main2Activity.class);
        assertEquals("13900000099", UserCenter.instance().getUser().mobile);
    }
}
