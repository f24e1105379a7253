/*
 * Checks behaviour tracing, crash reporting and shake-triggered scene capture end to end.
 * Robolectric drives the screens, and what the app uploaded is read back from the backend's
 * traceLogs and traceScenes lists. Each test first waits for the device to be registered and
 * zeroes ACLifecycleCallBacks' static activity count. waitForTraces turns the received logs into
 * "event uiPath page" strings for the asserts to match. cached reads the batch the app keeps in
 * shared preferences while uploads fail. Taps are sent through the decor view as touch events, so
 * the app's touch tracking sees them.
 */
package com.belnovel.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.belnovel.framework.utils.FileUtils;
import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.person.FindPassActivity;
import com.belnovel.record.traceless.ACLifecycleCallBacks;
import com.belnovel.record.traceless.crash.CrashHandler;
import com.belnovel.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** Behaviour tracing, crash upload and scene capture, against the backend stand-in. */
public class TracingJobsTest extends JobSupport {

    @Before
    public void appStarted() throws Exception {
        grantPermissions();
        // the start registers the device, and tracing starts again with its id
        waitRegistered();
        // a process starts with no activity; those of earlier tests in this JVM were never stopped
        Field count = ACLifecycleCallBacks.class.getDeclaredField("activityCount");
        count.setAccessible(true);
        count.setInt(null, 0);
    }

    @Test
    public void behaviourIsUploadedInBatchesAndKeptWhileTheBackendIsDown() throws Exception {
        // With the backend stopped every upload fails, so the app has to keep its batch.
        server.stop();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // forgetting the password without an account: the code asks for one
        tap(login.get(), login.get().findViewById(R.id.forget_password));
        assertEquals(login.get().getString(R.string.login_please_enter_find_account), ShadowToast.getTextOfLatestToast());
        // Pausing and stopping the only screen sends the app to the background. Restarting it is
        // the next trip to the foreground, and its failed upload leaves the batch, appGoBackground
        // included, in the cache.
        login.pause().stop();
        login.restart().start().resume();
        waitUntil("the failed batch is kept", () -> cached().contains("appGoBackground"));

        // The new backend replaces the static server, so the helpers below read its fresh, empty
        // state.
        server = StubServer.start(8080);
        // the next start sends what was kept
        DCPMSApplation.getInstance().ActivityLifecycleReset();
        // Five is the number of traces asserted below; more may arrive.
        List<String> sent = waitForTraces(5);
        assertTrue(sent.toString(), sent.contains("appLifeCycle appInActive LoginActivity"));
        assertTrue(sent.toString(), sent.contains("pageIn null LoginActivity"));
        // The tapped forget-password text is traced as a view path from the decor view down to
        // AppCompatTextView[5].
        assertTrue(sent.toString(), sent.stream().anyMatch(t -> t.matches("click DecorView/ACRootLayout/.*/AppCompatTextView\\[5]/ LoginActivity")));
        assertTrue(sent.toString(), sent.contains("pageOut null LoginActivity"));
        assertTrue(sent.toString(), sent.contains("appLifeCycle appGoBackground LoginActivity"));
        // Once the kept batch has been sent the cache holds an empty JSON array, "[]", not an
        // empty string.
        assertEquals("[]", cached());

        // a second screen opened over the first: the app stays in the foreground
        ((EditText) login.get().findViewById(R.id.login_mobile_phone)).setText("13800000000");
        // With an account entered, the same tap now opens FindPassActivity instead of showing the
        // toast.
        tap(login.get(), login.get().findViewById(R.id.forget_password));
        // The steps run in Android's order: the new screen is created and resumed before the old
        // one stops. The activity count never falls to zero, so no background event is expected.
        login.pause();
        Robolectric.buildActivity(FindPassActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
        login.stop();
        // Waits for three traces beyond those already checked, then keeps only the new ones.
        List<String> next = waitForTraces(sent.size() + 3).subList(sent.size(), server.state.traceLogs.size());
        assertTrue(next.toString(), next.contains("pageIn null FindPassActivity"));
        for (String trace : next) assertTrue(next.toString(), !trace.startsWith("appLifeCycle"));
    }

    @Test
    public void anEventCollectedWhileABatchIsSentGoesOutWithTheNext() throws Exception {
        ActivityController<LoginActivity> login;
        // The backend stores uploads under this same lock, so holding it holds back the answer to
        // the first batch until the click has been collected.
        synchronized (server.state) {
            // the backend answers the first batch only after the next event is collected
            login = Robolectric.buildActivity(LoginActivity.class).setup();
            // Waits 4.5 s inside the lock before tapping, so the first batch has been sent and is
            // still unanswered when the click happens.
            long sending = System.currentTimeMillis() + 4500;
            waitUntil("the first batch is on its way", () -> System.currentTimeMillis() > sending);
            tap(login.get(), login.get().findViewById(R.id.forget_password));
        }
        // waitForTraces(0) returns whatever has arrived so far, so the outer wait repeats it until
        // the click shows up.
        waitUntil("the click goes out with the next batch",
                () -> waitForTraces(0).stream().anyMatch(t -> t.matches("click .*/AppCompatTextView\\[5]/ LoginActivity")));
    }

    @Test
    public void aRotationIsNoTripToTheBackground() {
        // recreate destroys the screen and builds a new instance, as a rotation does. The trace
        // must show two pageIn events, one appInActive and no appGoBackground.
        Robolectric.buildActivity(FindPassActivity.class).setup().recreate();
        waitUntil("the new screen is traced", () -> Collections.frequency(waitForTraces(0), "pageIn null FindPassActivity") == 2);
        List<String> sent = waitForTraces(0);
        assertTrue(sent.toString(), !sent.contains("appLifeCycle appGoBackground FindPassActivity"));
        assertEquals(sent.toString(), 1, Collections.frequency(sent, "appLifeCycle appInActive FindPassActivity"));
    }

    @Test
    public void aScreensOwnScrollListenerStillHearsItAfterATap() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The 5000-pixel content inside a 100 by 100 box gives the ScrollView room to scroll.
        ScrollView scroll = new ScrollView(login.get());
        View content = new View(login.get());
        content.setMinimumHeight(5000);
        scroll.addView(content);
        int[] heard = {0};
        // This listener belongs to the screen. The tap below must not displace it, and the scroll
        // to 50 checks that it still runs.
        scroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> heard[0] = y);
        login.get().addContentView(scroll, new ViewGroup.LayoutParams(100, 100));
        // Layout has to run first so that getGlobalVisibleRect gives the tap real bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
        tap(login.get(), scroll);
        scroll.scrollTo(0, 50);
        assertEquals(50, heard[0]);
    }

    @Test
    public void aCrashIsLoggedAndSentAtTheNextStart() throws Exception {
        // the handler ends the process after telling its listener; here the listener ends the
        // handler instead, so the test JVM lives on
        CrashHandler.getInstance().setAppCrashListener(() -> {
            throw new IllegalStateException("the process ends");
        });
        // The handler ended with the listener's exception, which shows the first crash reached the
        // listener.
        assertEquals("the process ends", crash(new IllegalStateException("boom")).getMessage());
        // The log sits under the app's crash/ folder as crashLog.txt; it must exist now and be
        // gone after the next start.
        File log = new File(FileUtils.getFilePath(RuntimeEnvironment.getApplication(), "crash/", "crashLog.txt"));
        assertTrue(log.isFile());
        waitUntil("the toast shows", () -> "非常抱歉,程序出现异常,即将退出!!".equals(ShadowToast.getTextOfLatestToast()));
        // a second crash within 10 s is not logged again, but passed on to the handler before
        assertEquals(null, crash(new IllegalStateException("boom again")));

        // the next start sends the log as a crash event, and deletes it
        DCPMSApplation.getInstance().ActivityLifecycleReset();
        waitUntil("the crash reaches the backend", () -> crashTrace() != null);
        // The crash event carries the log in uiPath, Base64-encoded; it is decoded as UTF-8 text.
        String sent = new String(Base64.decode(crashTrace(), Base64.DEFAULT), "UTF-8");
        // Only the first crash is in the sent log; the second, within 10 s, was not written.
        assertTrue(sent, sent.contains("IllegalStateException: boom") && !sent.contains("boom again"));
        assertTrue(!log.exists());
    }

    /**
     * An exception no code caught, handed to the default handler on the dying thread as the VM
     * does; returns what the handler ended with.
     */
    private static Throwable crash(RuntimeException e) throws InterruptedException {
        // A one-element array lets the lambda hand back the throwable. The result stays null when
        // the handler returns normally, as it does for the second crash above.
        Throwable[] end = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                // The default handler is called directly on a fresh thread, as the VM would for an
                // uncaught exception; catching its end keeps the thread from dying with it.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            } catch (Throwable handlerEnd) {
                end[0] = handlerEnd;
            }
        });
        thread.start();
        // The join is bounded at 10 s; if the thread is still running, end[0] may still be null.
        thread.join(10000);
        return end[0];
    }

    private static String crashTrace() {
        synchronized (server.state) {
            for (JsonObject t : server.state.traceLogs) {
                JsonObject info = t.getAsJsonObject("traceInfo");
                // Gives the uiPath of the first crash event received, or null while there is none,
                // which the wait above polls on.
                if (info.get("event").getAsString().equals("crash")) return info.get("uiPath").getAsString();
            }
            return null;
        }
    }

    @Test
    public void aShakeSendsTheSceneWhenTheSwitchIsOn() throws Exception {
        // The switch is read at the next start, so it is set before ActivityLifecycleReset.
        DCPMSApplation.getInstance().setIsCollectTraceBasisData(true);
        DCPMSApplation.getInstance().ActivityLifecycleReset(); // the next start reads the switch
        // Only create runs here, so the accelerometer can be added before the screen starts and
        // resumes.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).create();
        SensorManager sensors = (SensorManager) login.get().getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager has no accelerometer until one is added; getDefaultSensor in
        // move depends on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)); // the device has one
        login.start().postCreate(null).resume().visible();

        // A device lying flat reads about 9.8 on z from gravity alone.
        move(sensors, 0, 0, 9.8f);
        // a gentle tilt is no shake
        move(sensors, 1, 0, 9.8f);
        // The sleep and the idle give any scene upload time to be posted and sent; the list must
        // still be empty.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.state.traceScenes.size());

        move(sensors, 0, 0, 9.8f);
        // A jump of 40 on both x and y from rest is the shake that should send a scene.
        move(sensors, 40, 40, 9.8f);
        waitUntil("the scene is sent", () -> "场景数据发送成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject scene = server.state.traceScenes.get(0);
        assertEquals("LoginActivity", scene.get("page").getAsString());
        // The scene carries a non-empty image and a uiInfoList whose paths include the login
        // screen's AppCompatTextView[5].
        assertTrue(scene.get("image").getAsString().length() > 0);
        assertTrue(scene.get("uiInfoList").toString(), scene.get("uiInfoList").toString().contains("AppCompatTextView[5]/"));
    }

    @Test
    public void aShakeStillWorksAfterAPauseWithinTheSecond() throws Exception {
        DCPMSApplation.getInstance().setIsCollectTraceBasisData(true);
        DCPMSApplation.getInstance().ActivityLifecycleReset();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).create();
        SensorManager sensors = (SensorManager) login.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        login.start().postCreate(null).resume().visible();
        move(sensors, 0, 0, 9.8f);
        move(sensors, 40, 40, 9.8f);
        Thread.sleep(100);
        // The pause comes 100 ms after the shake, while that shake is still being handled.
        login.pause(); // within the second the shake takes
        // After 4.5 s and a resume, a second shake must still produce a second scene.
        long gapOver = System.currentTimeMillis() + 4500;
        waitUntil("the shake's gap is over", () -> System.currentTimeMillis() > gapOver);
        login.resume();
        move(sensors, 0, 0, 9.8f);
        move(sensors, 40, 40, 9.8f);
        waitUntil("the second scene is sent", () -> server.state.traceScenes.size() == 2);
    }

    /** The accelerometer reads these values, 80 ms after its last reading. */
    private static void move(SensorManager sensors, float x, float y, float z) throws InterruptedException {
        // The sleep comes before each reading, so consecutive readings are at least 80 ms apart in
        // wall time.
        Thread.sleep(80);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // sendSensorEventToListeners delivers the event to every listener registered for the
        // sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z}).build());
    }

    /** A tap as the window delivers it: down and up on the view's centre, through the decor view. */
    private static void tap(Activity activity, View view) {
        Rect r = new Rect();
        // The centre of the view's visible rectangle in window coordinates is where both events
        // land.
        view.getGlobalVisibleRect(r);
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // The up comes 50 ms after the down, well below the long-press timeout, so the view takes
        // it as a click.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        // Idling the main looper runs the click handlers that the touch posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String cached() {
        // This reads the app's kept batch of behaviour events; it is "" when nothing was ever
        // kept.
        return RuntimeEnvironment.getApplication().getSharedPreferences("cjia_trace", Context.MODE_PRIVATE)
                .getString("cacheUserBehavior", "");
    }

    /** What the backend received, as "event uiPath page", once it holds at least n. */
    private static List<String> waitForTraces(int n) {
        // out is refilled on every poll under the lock, so the list returned is the last full
        // snapshot.
        List<String> out = new ArrayList<>();
        waitUntil(n + " traces reach the backend", () -> {
            synchronized (server.state) {
                out.clear();
                for (JsonObject t : server.state.traceLogs) {
                    JsonObject info = t.getAsJsonObject("traceInfo");
                    // A trace without uiPath prints as null, which gives strings such as "pageIn
                    // null LoginActivity".
                    out.add(info.get("event").getAsString() + " " + (info.has("uiPath") ? info.get("uiPath").getAsString() : "null")
                            + " " + info.get("page").getAsString());
                }
                // With n of 0 the first poll succeeds, and the result is whatever has arrived so
                // far.
                return out.size() >= n;
            }
        });
        return out;
    }
}
