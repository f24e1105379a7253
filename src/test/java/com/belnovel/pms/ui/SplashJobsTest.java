/*
 * Starts SplashActivity over a login seeded with LoginJobsTest.storedLogin and checks where it
 * leads: to the account's main screen, or back to login when the backend lists no business line. A
 * cached module settles the choice for an account with two lines.
 */
package com.belnovel.pms.ui;

import static com.belnovel.pms.ui.LoginJobsTest.storedLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnovel.pms.JobSupport;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.base.cache.UserCenter;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Auto-login at start: a stored login goes straight to its main screen, or back to login. */
public class SplashJobsTest extends JobSupport {

    @Test
    public void storedLoginOpensItsMainScreen() {
        storedLogin("13800000000");
        start();
        next(Main2Activity.class);
        assertTrue(UserCenter.instance().isLogin());
        // After the automatic login, the cached function list holds this account's codes.
        assertTrue(AppCache.getInstance().getFunctionList().contains("WORKSPACE_BACKLOG_ADD"));
    }

    @Test
    public void noBusinessLineLogsOut() {
        storedLogin("13800000000");
        synchronized (server.state) {
            // An empty groups array leaves the account without a business line, so the start-up
            // login is refused and cleared.
            server.state.user("13800000000").groups = new JsonArray();
        }
        start();
        next(LoginActivity.class);
        assertEquals("登录失败,无权限操作", ShadowToast.getTextOfLatestToast());
        assertFalse(UserCenter.instance().isLogin());
    }

    @Test
    public void storedChoiceSkipsTheDialog() {
        storedLogin("both");
        // Module 3 is the value the choice dialog caches for Main3Activity.
        AppCache.getInstance().setModule(3);
        start();
        // without the stored choice, both business lines would ask again
        next(Main3Activity.class);
    }

    private static void start() {
        grantPermissions();
        // setup creates, starts and resumes the splash, so its start-up login begins at once.
        Robolectric.buildActivity(SplashActivity.class).setup();
    }
}
