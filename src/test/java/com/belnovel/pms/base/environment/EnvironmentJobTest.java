/*
 * Drives the environment configuration screen under Robolectric. The first test reads the list
 * rows and is refused a long press on the PRD row. It then edits DEV's port in the long-press
 * dialog and switches to PRD by a plain tap. After each switch it checks the toast, the config
 * file in the app's files directory, the shared server address, and a restart through
 * SplashActivity with the process killed. The second test writes that file with an XML-escaped
 * ampersand in the H5 address and reads it back through EnvConfigLoader.
 */
package com.belnovel.pms.base.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.ui.SplashActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The environment screen lists the environments, edits DEV's address and switches. */
public class EnvironmentJobTest extends JobSupport {

    @Test
    public void environmentsAreListedEditedAndSwitched() throws Exception {
        // Permissions are granted before the activity is built, and setup() runs it through
        // create, start and resume so the list has an adapter to read.
        grantPermissions();
        EnvironmentConfigActivity screen = Robolectric.buildActivity(EnvironmentConfigActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.activity_environment_config_list);
        // Row 0 is DEV with port 8080 and the only visible check mark, so DEV is the current
        // environment when the screen opens.
        assertEquals("DEV http://127.0.0.1:8080 marked", row(list, 0));
        assertEquals("PRD https://mobile.app.example", row(list, 1));

        // only DEV may be edited
        longPress(list, 1);
        // A long press on a row other than DEV only toasts this refusal, so the latest dialog read
        // after the next long press is DEV's edit dialog.
        assertEquals("选择的配置不能修改，只有dev的配置可以修改！", ShadowToast.getTextOfLatestToast());

        // The dialog splits DEV's address into a host field (with scheme) and a port field; only
        // the port is changed, so 8080 becomes 8081.
        longPress(list, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("http://127.0.0.1", ((EditText) edit.findViewById(R.id.change_config_ip)).getText().toString());
        ((EditText) edit.findViewById(R.id.change_config_port)).setText("8081");
        edit.findViewById(R.id.dialog_positive).performClick();
        // Idling the main looper runs whatever the confirm click posted to the main thread before
        // the toast, file and address are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("请求地址切换到DEV环境"));
        // The new address is written into the DEV element under ServerURL, and it also becomes the
        // application-wide server address.
        assertTrue(config().contains("<ServerURL>\n<DEV>http://127.0.0.1:8081</DEV>"));
        assertEquals("http://127.0.0.1:8081", DCPMSApplation.serverAddress);
        // Consumes the restart and clears the kill record, so the PRD switch below is checked on
        // its own.
        assertRestarted();

        // A plain tap switches without editing; for PRD the address is the fixed CommonConst
        // value.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("请求地址切换到PRD环境"));
        assertTrue(config().contains("<Environment>PRD</Environment>"));
        assertEquals(CommonConst.PRD_ServerURL, DCPMSApplation.serverAddress);
        assertRestarted();
        // A fresh EnvConfigLoader read of the file reports PRD, so the choice is persisted and
        // does not live only in memory.
        assertEquals("PRD", EnvConfigLoader.init(RuntimeEnvironment.getApplication()).getCurrEnvironment());
    }

    @Test
    public void anAddressWithAnEscapedAmpersandIsReadWhole() throws Exception {
        // Same file the loader reads; config() returns its current text, and the H5 address, found
        // by its closing /h5api< text, gets a query with &amp; between two parameters.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), EnvConfigLoader.FileName);
        Files.write(file.toPath(), config().replace("/h5api<", "/h5api?a=1&amp;b=2<").getBytes(StandardCharsets.UTF_8));
        assertEquals("http://127.0.0.1:8080/h5api?a=1&b=2", EnvConfigLoader.init(RuntimeEnvironment.getApplication()).getCurrH5ServerURL());
    }

    /** A row's title and address, and whether it carries the mark of the current environment. */
    private static String row(ListView list, int position) {
        // Asks the adapter for a new row view rather than reading the list's children, so the row
        // exists even if the list has not laid it out.
        View row = list.getAdapter().getView(position, null, list);
        // The suffix " marked" is added only when the check indicator is VISIBLE; GONE and
        // INVISIBLE both count as unmarked.
        return ((TextView) row.findViewById(R.id.item_config_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_config_value)).getText()
                + (row.findViewById(R.id.item_config_isChecked).getVisibility() == View.VISIBLE ? " marked" : "");
    }

    /** What the list does on a long press of a row. */
    private static void longPress(ListView list, int position) {
        // Calls the registered long-click listener directly, with the position passed as both
        // position and id, then idles so any toast or dialog it posts is shown.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String config() throws Exception {
        // Same file name EnvConfigLoader uses, under the application's files directory, decoded as
        // UTF-8.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), EnvConfigLoader.FileName);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void assertRestarted() {
        // getNextStartedActivity consumes the intent, so each call sees only what the latest
        // switch started; if nothing was started, started is null and the next line throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The kill record is cleared after the check; otherwise the next assertRestarted would
        // pass on the earlier kill.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }
}
