/*
 * Runs the app's H5 package update against the stub server and checks its steps through the
 * T_Channel table, the webapp folder and the trace logs the server collects. The main case starts
 * the app several times. A rule that leaves out the app version changes nothing, a matching rule
 * downloads and unzips into a side folder, and the start after that moves the result into place.
 * Other cases check the avatar path without mounted storage, that a closed write connection lets
 * another thread open one, and that a missing zip reports a single failure.
 */
package com.belnovel.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belnovel.framework.net.callback.DownloadCallback;
import com.belnovel.hybrid.utils.DataBaseHelper;
import com.belnovel.hybrid.utils.FileUtil;
import com.belnovel.hybrid.utils.PackageManager;
import com.belnovel.pms.JobSupport;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.SplashActivity;
import com.belnovel.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** The H5 package update: a changed channel is downloaded at one start and put in place at the next. */
public class PackageUpdateJobTest extends JobSupport {

    /**
     * A fresh folder for each test, used as the server's extra H5 source and for the test's own
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aChangedChannelIsDownloadedThenPutInPlace() throws IOException {
        // the backend serves a pms channel whose page has changed
        File h5 = new File(tmp.getRoot(), "pms");
        Files.createDirectories(h5.toPath());
        // The served page differs from the installed one, which contains pms v1, so the two can be
        // told apart.
        Files.write(new File(h5, "index.html").toPath(), "<p>pms v2</p>".getBytes(StandardCharsets.UTF_8));
        waitRegistered();
        // The server is restarted only after registration, on the same port, now also serving the
        // changed channel from the temporary folder.
        server.stop();
        server = StubServer.start(8080, new File(StubServer.DEFAULT_SEED), tmp.getRoot());
        grantPermissions();

        start();
        assertEquals("1.0.0 3", channel("pms"));
        // a rule that leaves out 2.3.1: the list is read, nothing is downloaded
        rule("2.3.2~2.9.9");
        start();
        // Waits on the trace log rather than the table, since the table is expected to stay the
        // same and cannot show that the list was read.
        waitUntil("the list reaches the trace log", () -> traced("getUpdateListSucceed"));
        assertEquals("1.0.0 3", channel("pms"));

        rule("1.0.0~2.3.0,2.3.1");
        start();
        // Once unzipped, the new version appears in the table, while pms still holds the old page
        // and the new one sits in pms_update.
        waitUntil("the channel is unzipped", () -> channel("pms").equals("1.0.1 2"));
        String webapp = Hybrid.getInstance().getWebappPath();
        assertEquals("<p>pms v2</p>", read(webapp + "/pms_update/index.html"));
        assertTrue(read(webapp + "/pms/index.html").contains("pms v1"));

        // The next start moves pms_update over pms, and the order channel keeps its installed
        // version.
        start();
        assertEquals("1.0.1 3", channel("pms"));
        assertEquals("<p>pms v2</p>", read(webapp + "/pms/index.html"));
        assertEquals("1.0.0 3", channel("order"));
        // The trace uploads may trail the starts, so they are waited for rather than read at once.
        waitUntil("the steps reach the trace log",
                () -> traced("downloadSucceed") && traced("unzipSucceed") && traced("replaceSucceed"));
    }

    @Test
    public void noAvatarPathWhileStorageIsUnmounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(FileUtil.getUploadAvatarPath());
    }

    @Test
    public void closingTheWriteConnectionFreesItForAnotherThread() throws InterruptedException {
        final String db = new File(tmp.getRoot(), "w.sqlite").getPath();
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication(), db, 1);
        // The connection is asked for twice and the helper is closed once. The other thread can
        // open its own only if that close released it.
        helper.getWriteConnection();
        helper.getWriteConnection();
        helper.close();
        Thread writer = new Thread(() -> {
            DataBaseHelper other = new DataBaseHelper(RuntimeEnvironment.getApplication(), db, 1);
            other.getWriteConnection();
            other.close();
        });
        writer.setDaemon(true);
        writer.start();
        // A join with a limit keeps a blocked writer from hanging the test. A daemon thread that
        // is still alive fails the assertion and does not keep the JVM running.
        writer.join(5000);
        assertFalse(writer.isAlive());
    }

    @Test
    public void aMissingZipFailsOnce() throws InterruptedException {
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        PackageManager.getInstance().downloadZipByOkHttp("http://127.0.0.1:8080/download/none.zip",
                new DownloadCallback(tmp.getRoot().getPath(), "none.zip") {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        failures.add(t);
                    }

                    @Override
                    public void outFile(File file) {
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                    }
                });
        waitUntil("the download fails", () -> !failures.isEmpty());
        // The extra 200 ms gives a second report time to arrive, so a count of one shows the
        // failure is reported only once.
        Thread.sleep(200);
        assertEquals(1, failures.size());
    }

    /** A start of the app up to the login screen it shows. */
    private static void start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginActivity.class);
    }

    private static void rule(String rule) {
        // The server's threads read this state too, so it is changed under its lock, as traced
        // reads it.
        synchronized (server.state) {
            server.state.h5.addProperty("rule", rule);
        }
    }

    /** The version and status of a channel in T_Channel. */
    private static String channel(String name) {
        // Opened read-only and closed on each call, so the test holds no connection to the app's
        // database between checks.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Hybrid.getInstance().getHybridDBPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select version, status from T_Channel where name = ?", new String[]{name})) {
            // Gives null when the channel has no row.
            return c.moveToNext() ? c.getString(0) + " " + c.getInt(1) : null;
        } finally {
            db.close();
        }
    }

    private static boolean traced(String step) {
        synchronized (server.state) {
            for (JsonObject log : server.state.traceLogs) {
                JsonObject trace = log.getAsJsonObject("traceInfo");
                // Only hybrid events count, and their uiPath carries the step name.
                if (trace.get("event").getAsString().equals("hybrid") && trace.get("uiPath").getAsString().equals(step)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
