/*
 * Runs a fresh install's first start through SplashActivity. Without permissions it asks for them
 * first. Once they are granted and the splash resumes, it opens the login screen and leaves the
 * unzipped pms page and the hybrid database on disk. It also registers the device with the backend
 * and puts the client id it gets into the request header.
 */
package com.belnovel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnovel.framework.net.RetrofitCjiaM;
import com.belnovel.framework.uikit.utils.permissions.PermissionsActivity;
import com.belnovel.hybrid.Hybrid;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.SplashActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A fresh install starts: channels unzipped, device registered, login shown. */
public class StartTest extends JobSupport {

    @Test
    public void freshInstallReachesLogin() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // without the permissions the app asks for them first
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());
        grantPermissions();
        // Pausing and resuming makes the splash go on now that the permissions are granted.
        splash.pause().resume();

        LoginActivity login = next(LoginActivity.class);
        assertShows(login, "登录");
        assertTrue(new File(Hybrid.getInstance().getWebappPath(), "pms/index.html").isFile());
        assertTrue(new File(Hybrid.getInstance().getHybridDBPath()).isFile());

        // Registration may finish after the login screen shows, so it is waited for before the
        // backend and the header are checked.
        String clientId = waitRegistered();
        assertTrue(server.state.clients.containsKey(clientId));
        assertEquals(clientId, RetrofitCjiaM.getInstance().getCjiaHeader().clientId);
    }
}
