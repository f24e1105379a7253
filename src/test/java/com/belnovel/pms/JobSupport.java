package com.belnovel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnovel.framework.uikit.base.ActivityCollector;
import com.belnovel.framework.uikit.utils.XmlDB;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.SplashActivity;
import com.belnovel.stubserver.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the job tests share: the backend stand-in on 127.0.0.1:8080 (the DEV address of the app's
 * environment config), started before the first application boots and fresh for every test, and
 * ways to let the main looper and the background work run as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {

    protected static StubServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (server == null) server = StubServer.start(8080);
    }

    @After
    public void freshBackend() throws IOException {
        // UserCenter keeps the token and account in a static; the next test's app starts without them
        UserCenter.instance().clearLoginState();
        UserCenter.instance().setUserAccount("");
        // and ActivityCollector its activities: the next app starts with none, as a new process would
        ActivityCollector.removeAllActivity();
        server.stop();
        server = StubServer.start(8080);
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper, and lets background threads work, until the condition holds. */
    protected static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's start has registered the device with the backend; gives its client id. */
    protected static String waitRegistered() {
        waitUntil("the device is registered", () -> !XmlDB.getInstance().getString(CommonConst.CLIENT_ID, "").isEmpty());
        return XmlDB.getInstance().getString(CommonConst.CLIENT_ID, "");
    }

    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Waits for the app to start an activity of the given class and returns its intent, without starting it. */
    protected static Intent started(Class<?> type) {
        final Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " is started", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the app to start an activity, then starts it as the system would. */
    protected static <T extends Activity> T next(Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the app on a fresh install, logs in on the login screen and returns the home screen it opens. */
    protected static <T extends Activity> T logIn(String account, String password, Class<T> home) {
        grantPermissions();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return logInOn(next(LoginActivity.class), account, password, home);
    }

    protected static <T extends Activity> T logInOn(LoginActivity login, String account, String password, Class<T> home) {
        ((EditText) login.findViewById(R.id.login_mobile_phone)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(home);
    }

    /** The visible view showing exactly this text. */
    protected static TextView byText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = byText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected static TextView byText(Activity activity, String text) {
        return byText(activity.getWindow().getDecorView(), text);
    }

    /** The texts of the visible TextViews (buttons and fields included) of a view tree. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static void assertShows(Activity activity, String text) {
        assertNotNull(activity);
        List<String> shown = texts(activity.getWindow().getDecorView());
        if (!shown.contains(text)) assertEquals("a view showing " + text, shown.toString());
    }
}
