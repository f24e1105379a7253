/*
 * Drives the login screen under Robolectric against the stub backend held in JobSupport's `server`
 * field, and checks toasts, started activities, the user and app caches and the backend's token
 * map. Each test opens the screen with openLogin, fills fields with type and presses views by
 * their shown text with tap. tap idles the main looper after the click, so posted UI work runs
 * before the next assertion. Answers that come later are awaited with waitUntil on the latest
 * toast or through dialogShowing. storedLogin seeds a live token and hands the matching User to
 * the application, and SplashJobsTest reuses it for runs that start already logged in.
 */
package com.belnovel.pms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.ui.person.FindPassActivity;
import com.belnovel.pms.net.model.User;
import com.belnovel.pms.ui.person.NewPassActivity;
import com.belnovel.pms.ui.person.UpdatePassActivity;
import com.belnovel.pms.utils.VerifyUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in with a password or an SMS code, the forgotten password and the register explanation. */
public class LoginJobsTest extends JobSupport {

    @Test
    public void passwordLoginOpensMain2() {
        // Three attempts on one screen. "abc12" has five characters and fails the local length
        // rule. "abc124" reaches the backend and is refused. "abc123" is the seed password and
        // opens Main2Activity.
        LoginActivity login = openLogin();
        type(login, R.id.login_mobile_phone, "13800000000");
        type(login, R.id.login_password, "abc12");
        tap(login, "登录");
        assertToast("密码需要6~20位的字母和数字组合");
        // An empty token map shows that no login was granted for the short password.
        assertTrue(server.state.tokens.isEmpty());

        type(login, R.id.login_password, "abc124");
        tap(login, "登录");
        // The refusal comes back later, so the latest toast is polled here, while the local checks
        // above are asserted at once.
        waitUntil("the refusal", () -> "登录失败,无权限操作".equals(ShadowToast.getTextOfLatestToast()));
        // A null next started activity shows that the refused login opened no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(UserCenter.instance().isLogin());

        type(login, R.id.login_password, "abc123");
        tap(login, "登录");
        next(Main2Activity.class);
        // The app's stored user token is the key under which the backend recorded the login, which
        // ties the session to the seed owner's account.
        assertEquals("王房东", server.state.tokens.get(UserCenter.instance().getUserToken()).displayName);
        // After login, the cached function list holds the account's permission codes, and one of
        // them is checked as a sample.
        assertTrue(AppCache.getInstance().getFunctionList().contains("CTORDER_MGR_UPDATE"));
    }

    @Test
    public void emailLoginWithBothLinesStoresTheChoice() {
        LoginActivity login = openLogin();
        type(login, R.id.login_mobile_phone, "both@example");
        type(login, R.id.login_password, "abc123");
        tap(login, "登录");
        // An address without a domain suffix gets the same toast as the ten-digit phone in
        // smsCodeLogin.
        assertToast("请输入正确的手机号");

        type(login, R.id.login_mobile_phone, "both@example.com");
        tap(login, "登录");
        // This account has two business lines, so a choice dialog opens; picking "拿房营建" leads to
        // Main3Activity and caches module 3.
        tap(dialogShowing("拿房营建"), "拿房营建");
        next(Main3Activity.class);
        assertEquals(3, AppCache.getInstance().getModule());
        // The stored account is the part of the email before the at sign.
        assertEquals("both", UserCenter.instance().getUserAccout());
    }

    @Test
    public void disabledAccountShowsItsDialog() {
        LoginActivity login = openLogin();
        type(login, R.id.login_mobile_phone, "13800000003");
        type(login, R.id.login_password, "abc123");
        tap(login, "登录");
        // Account ...0003 logs in with the seed password but ends in this dialog instead of a main
        // screen.
        assertTrue(texts(dialogShowing("该账号已停用，请联系禾木")).contains("联系禾木"));
    }

    @Test
    public void smsCodeLogin() {
        LoginActivity login = openLogin();
        // This switches the form to SMS-code login, and the phone field stays shared.
        tap(login, "动态密码登录");
        // The number has ten digits, one short, so the code request is refused locally.
        type(login, R.id.login_mobile_phone, "1380000000");
        tap(login, "获取验证码");
        assertToast("请输入正确的手机号");

        type(login, R.id.login_mobile_phone, "13800000001");
        tap(login, "获取验证码");
        waitUntil("the code is sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView button = (TextView) login.findViewById(R.id.verification);
        assertFalse(button.isEnabled());
        // During the countdown the button shows the seconds left, 0 to 69 by the pattern, followed
        // by "s".
        assertTrue(button.getText().toString().matches("[1-6]?[0-9]s"));
        // Advancing the main looper's clock by sixty seconds runs the whole countdown, after which
        // the button resets and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());

        type(login, R.id.dynamic_login_password, "123");
        tap(login, "登录");
        assertToast("短信验证码错误");
        // The code is read back from what the backend recorded for this phone, so the test needs
        // no fixed code.
        type(login, R.id.dynamic_login_password, server.state.lastSmsCode("13800000001"));
        tap(login, "登录");
        // SMS login of this account opens Main3Activity, not Main2Activity.
        next(Main3Activity.class);
        assertTrue(UserCenter.instance().isLogin());
    }

    @Test
    public void forgottenPassword() {
        LoginActivity login = openLogin();
        type(login, R.id.login_mobile_phone, "owner@example.com");
        // With an email in the field, the recovery link only shows a toast; only the phone number
        // below opens FindPassActivity.
        tap(login, "忘记密码？");
        assertToast("请输入禾木邮箱");
        type(login, R.id.login_mobile_phone, "13800000000");
        tap(login, "忘记密码？");

        FindPassActivity find = next(FindPassActivity.class);
        // The number typed on the login screen is carried over to the recovery screen.
        assertEquals("13800000000", ((TextView) find.findViewById(R.id.find_pass_phone)).getText().toString());
        tap(find, "下一步");
        NewPassActivity reset = next(NewPassActivity.class);
        tap(reset, "获取验证码");
        // The wait lasts until the backend has recorded a code for the phone.
        waitUntil("the code is sent", () -> server.state.lastSmsCode("13800000000") != null);
        type(reset, R.id.phone_verification, server.state.lastSmsCode("13800000000"));
        type(reset, R.id.new_pass, "new456");
        type(reset, R.id.again_new_pass, "new457");
        tap(reset, "确定");
        // The mismatched confirmation is caught before the password changes, which the refused old
        // password below would otherwise not show.
        assertToast("两次输入的密码不一致");
        type(reset, R.id.again_new_pass, "new456");
        tap(reset, "确定");
        // A successful reset returns to a new LoginActivity, where the old password must now be
        // refused and the new one accepted.
        LoginActivity again = next(LoginActivity.class);
        assertEquals("找回成功", ShadowToast.getTextOfLatestToast());

        type(again, R.id.login_mobile_phone, "13800000000");
        type(again, R.id.login_password, "abc123");
        tap(again, "登录");
        waitUntil("the old password is refused", () -> "登录失败,无权限操作".equals(ShadowToast.getTextOfLatestToast()));
        type(again, R.id.login_password, "new456");
        tap(again, "登录");
        next(Main2Activity.class);
    }

    @Test
    public void registerExplains() {
        LoginActivity login = openLogin();
        tap(login, "没有账号？如何注册");
        assertTrue(texts(dialogShowing("房东账号由禾木开通，请联系禾木注册")).contains("联系禾木"));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        // The session starts already logged in, and the change-password screen is built directly.
        storedLogin("13800000000");
        grantPermissions();
        UpdatePassActivity change = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
        type(change, R.id.pass, "abc123");
        type(change, R.id.new_pass, "abc");
        tap(change, "确定");
        // "abc" is rejected by the same length rule as at login.
        assertToast("密码需要6~20位的字母和数字组合");

        // Emptying the backend's tokens expires the stored session, so the next request reports a
        // lost login.
        synchronized (server.state) {
            server.state.tokens.clear();
        }
        type(change, R.id.new_pass, "abc456");
        tap(change, "确定");
        View dialog = dialogShowing("登录已失效，请重新登录");
        assertTrue(texts(dialog).contains("提示"));
        // Tapping 登录 in the expiry dialog clears the local login and opens the login screen.
        tap(dialog, "登录");
        assertFalse(UserCenter.instance().isLogin());
        next(LoginActivity.class);
        // The password is unchanged, so the request made with the cleared token had no effect.
        assertEquals("abc123", server.state.user("13800000000").password);
    }

    @Test
    public void aLonePointIsNoAmount() {
        // A lone point has no digits and must not pass as an amount.
        assertFalse(VerifyUtils.checkAmount(RuntimeEnvironment.getApplication(), "."));
    }

    /** The app holds a login of the account from an earlier run, with a live token on the backend. */
    static void storedLogin(String account) {
        // The token is made per account and registered under that account's seed user. Backend
        // calls that carry it act as that account, and the name and mobile are copied from the
        // same seed user.
        User user = new User();
        user.userToken = "stored-" + account;
        user.accountName = server.state.user(account).accountName;
        user.mobile = server.state.user(account).mobile;
        synchronized (server.state) {
            server.state.tokens.put(user.userToken, server.state.user(account));
        }
        // The application records the login locally, so screens started later find an existing
        // session.
        DCPMSApplation.getInstance().login(user);
    }

    static LoginActivity openLogin() {
        // Permissions are granted before setup, because setup runs the activity's whole start-up.
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling lets the start-up work posted to the main looper finish before typing or tapping.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * This sets the text directly, without focus or key events, so the id must name a TextView.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, String text) {
        // The search starts at the window's decor view, so a view anywhere on the screen is found
        // by its text.
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the visible, enabled view showing the text, as a finger would. */
    static void tap(View root, String text) {
        View view = byText(root, text);
        // The failure message lists every text under the root, which shows what was on screen when
        // the text is missing.
        assertNotNull("a view showing " + text + " in " + texts(root), view);
        // A disabled view fails the test instead of silently ignoring the click.
        assertTrue(text + " is enabled", view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a showing dialog with the text and gives its view tree. */
    static View dialogShowing(String text) {
        // The latest dialog may only appear after a backend answer, so it is polled; a showing
        // dialog without the text keeps the wait going.
        waitUntil("a dialog showing " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void assertToast(String text) {
        // Only the latest toast counts, so an earlier toast with the same text does not pass.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
