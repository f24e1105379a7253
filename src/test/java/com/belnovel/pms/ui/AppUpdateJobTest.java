/*
 * Checks the forced-update flow end to end. The test server is set to offer a newer, forced
 * version before login, and login on the Main2 home then starts AppUpdateActivity. Its confirm
 * button downloads the package with a progress notification. It then asks for the unknown-sources
 * install permission through a dialog and the settings screen. Finally it starts a view intent for
 * the APK through the app's FileProvider, and readAll pulls one entry from the saved APK to
 * compare with the served bytes.
 */
package com.belnovel.pms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;

import java.io.DataInputStream;
import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A newer version on the backend: the update screen, the download and the install. */
public class AppUpdateJobTest extends JobSupport {

    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        // Both properties are changed under the state's own monitor, so the server's request
        // handling sees them together.
        synchronized (server.state) {
            server.state.appVersion.addProperty("version", "2.4.0");
            server.state.appVersion.addProperty("force", true);
        }
        // a device with mounted storage, where this app may not install packages yet
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Main2Activity home = logIn("13800000000", "abc123", Main2Activity.class);

        AppUpdateActivity update = next(AppUpdateActivity.class);
        assertShows(update, "发现新版本");
        assertShows(update, "修复已知问题");
        assertShows(update, "房价日历支持按星期批量修改");
        // A forced update hides the cancel button and swallows back, so the activity does not
        // finish.
        assertEquals(View.GONE, update.findViewById(R.id.app_update_cancel).getVisibility());
        update.onBackPressed();
        assertFalse(update.isFinishing());

        update.findViewById(R.id.app_update_confirm).performClick();
        NotificationManager notifications = (NotificationManager) update.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts its notification under id 10001 with a maximum of 100, so progress
        // runs from 0 to 100.
        Notification progress = shadowOf(notifications).getNotification(10001);
        assertEquals("版本更新", shadowOf(progress).getContentTitle());
        assertEquals(100, shadowOf(progress).getMax());
        // The confirm button's label changes once the download starts, and a second tap only
        // toasts that label instead of starting another download.
        assertEquals("正在下载...", ((TextView) update.findViewById(R.id.app_update_confirm)).getText().toString());
        // a second tap while downloading
        update.findViewById(R.id.app_update_confirm).performClick();
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());

        // downloaded: the app asks for the install permission in the settings
        waitUntil("the install permission is asked", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("安装应用需要打开未知来源权限，请去设置中开启权限"));
        // The dialog's settings button starts the settings screen for a result from the home
        // activity, not from the update screen.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设置").performClick();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The permission is granted before the result comes back, so the app's result handling
        // goes on to install.
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);

        Intent[] install = new Intent[1];
        waitUntil("the install intent", () -> {
            // Other started activities are skipped until a view intent appears.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) install[0] = started;
            return install[0] != null;
        });
        assertEquals("content", install[0].getData().getScheme());
        assertEquals(update.getString(R.string.FILE_PROVIDER), install[0].getData().getAuthority());
        // The content URI's path maps to temp/DCPMS.apk under external storage, the same file the
        // zip check below opens.
        assertEquals("/external/temp/DCPMS.apk", install[0].getData().getPath());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The read grant lets the installer open the content URI.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Environment.getExternalStorageDirectory(), "temp/DCPMS.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            // The saved file opens as a zip whose stub.txt entry matches the served bytes exactly,
            // so the whole body was written.
            assertArrayEquals(("Stand-in APK of version 2.4.0 from the stub backend\n").getBytes("UTF-8"),
                    readAll(zip, "stub.txt"));
        }
        // the notification now shows the finished download and installs on a tap
        Notification done = shadowOf(notifications).getNotification(10001);
        // The notification under the same id is updated in place; it now shows 100, and its tap
        // intent carries the same content URI.
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(install[0].getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
    }

    private static byte[] readAll(ZipFile zip, String entry) throws Exception {
        // The buffer is sized from the entry's declared size, and readFully throws if the stream
        // ends early, so a short entry fails rather than passing with trailing zeros.
        byte[] bytes = new byte[(int) zip.getEntry(entry).getSize()];
        new DataInputStream(zip.getInputStream(zip.getEntry(entry))).readFully(bytes);
        return bytes;
    }
}
