/*
 * Drives the logged-in 我的 tab of Main2Activity against the test backend, whose data the tests read
 * from server.state. One test checks the shown account and version, then logs out. The other
 * changes the password in UpdatePassActivity and logs in again with the new one.
 */
package com.belnovel.pms.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.Main2Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的: account and version, change password, log out. */
public class PasswordJobsTest extends JobSupport {

    @Test
    public void meShowsAccountAndLogsOut() {
        Main2Activity home = logIn("owner@example.com", "abc123", Main2Activity.class);
        String token = UserCenter.instance().getUserToken();
        // The token is live on the backend before logout, so the later wait shows that logout
        // removed it.
        assertTrue(server.state.tokens.containsKey(token));
        home.findViewById(R.id.mainTabButton4).performClick();
        waitUntil("我的", () -> true);
        assertShows(home, "owner");
        assertShows(home, "V2.3.1");

        home.findViewById(R.id.personal_exit).performClick();
        assertShows(next(LoginActivity.class), "登录");
        assertTrue(home.isFinishing());
        // The local token is cleared at once, but the backend drops it only when the logout call
        // arrives, hence the wait below.
        assertEquals("", UserCenter.instance().getUserToken());
        waitUntil("the backend drops the token", () -> {
            // server.state is read under its own lock, because the backend changes it while
            // answering the app's calls.
            synchronized (server.state) {
                return !server.state.tokens.containsKey(token);
            }
        });
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        // Logs in by mobile number; the same user is later looked up by the account name owner.
        Main2Activity home = logIn("13800000000", "abc123", Main2Activity.class);
        home.findViewById(R.id.mainTabButton4).performClick();
        waitUntil("我的", () -> true);
        home.findViewById(R.id.personal_update_pwd).performClick();
        UpdatePassActivity change = next(UpdatePassActivity.class);
        EditText old = (EditText) change.findViewById(R.id.pass);
        EditText neu = (EditText) change.findViewById(R.id.new_pass);

        // five characters: refused before any call
        old.setText("abc123");
        neu.setText("abc45");
        byText(change.getWindow().getDecorView(), "确定").performClick();
        // The toast is the app's own update_pass_verify text, so the length check ran in the app
        // before anything was sent.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_pass_verify), ShadowToast.getTextOfLatestToast());

        // a wrong old password: the backend's message
        old.setText("abc124");
        neu.setText("abc456");
        byText(change.getWindow().getDecorView(), "确定").performClick();
        // The backend's changePassword answers 原密码错误 when oldPassword does not match, and the app
        // shows that message as it is.
        waitUntil("the backend's answer", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc123", server.state.user("owner").password);

        // The new-password field still holds abc456, so only the old password needs correcting.
        old.setText("abc123");
        byText(change.getWindow().getDecorView(), "确定").performClick();
        UpdatePhoneSuccessActivity done = next(UpdatePhoneSuccessActivity.class);
        assertShows(done, "修改成功");
        assertEquals("abc456", server.state.user("owner").password);
        done.findViewById(R.id.mBaseButton).performClick();
        // Leaving the success screen clears the local token, so the next login must use the new
        // password.
        assertEquals("", UserCenter.instance().getUserToken());
        logInOn(next(LoginActivity.class), "13800000000", "abc456", Main2Activity.class);
    }
}
