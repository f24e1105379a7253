/*
 * Covers the two home activities. For Main2Activity it checks the four tabs, the + dialog whose
 * entries follow the user's function list, and new intents that pick a tab and open a hybrid page.
 * For Main3Activity it checks that only the tabs the user's functions allow are shown, and that
 * tab indices count the shown tabs only. Each test edits the test server's user before logging in,
 * so the permissions come from the login response. The static helpers find the first WebView in a
 * view tree, the shown fragment, and check that a tab or a newly started CjiaHybrid loaded an
 * existing file under the webapp path.
 */
package com.belnovel.pms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.belnovel.hybrid.Hybrid;
import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.base.cache.AppCache;
import com.belnovel.pms.module.hybrid.CjiaHybrid;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

/** The two home screens: their tabs, the + entries and the intents they take. */
public class HomeJobsTest extends JobSupport {

    /** The URL last loaded by the first WebView of a view tree. */
    static String loadedUrl(View root) {
        // Searches depth first with children in order; a WebView ends the search only if it has
        // loaded a URL, and any other view that is not a group gives null.
        if (root instanceof WebView) return shadowOf((WebView) root).getLastLoadedUrl();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            String url = loadedUrl(((ViewGroup) root).getChildAt(i));
            if (url != null) return url;
        }
        return null;
    }

    static Fragment shownTab(FragmentActivity home) {
        // Returns the first fragment that is added and not hidden, or null if none, which makes
        // assertTabPage throw.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    /** The page of the shown tab, which must be the unzipped channel file. */
    static void assertTabPage(FragmentActivity home, String page) {
        String url = loadedUrl(shownTab(home).getView());
        String file = Hybrid.getInstance().getWebappPath() + "/" + page;
        assertEquals("file://" + file, url);
        // The file part is cut at the first '#', so for pms/index.html#/worktable the existence
        // check is on <webapp>/pms/index.html.
        assertTrue(new File(file.substring(0, file.indexOf('#'))).isFile());
    }

    static void assertOpensPage(String page) {
        CjiaHybrid browser = next(CjiaHybrid.class);
        // Searches the whole decor view, because the WebView sits inside the activity's container.
        assertEquals("file://" + Hybrid.getInstance().getWebappPath() + "/" + page, loadedUrl(browser.getWindow().getDecorView()));
    }

    @Test
    public void main2TabsEntriesAndIntents() throws InterruptedException {
        // the owner may add orders and viewings, not memos
        JsonArray functions = server.state.user("owner").groups.get(0).getAsJsonObject().getAsJsonArray("functionNumberList");
        // Removing index 1 from the owner's first group leaves the two functions that become the
        // two entries checked below.
        functions.remove(1);
        Main2Activity home = logIn("13800000000", "abc123", Main2Activity.class);

        String[] pages = {"pms/index.html#/worktable", "pms/index.html#/housingResourcesList", "order/index.html#/order/tenancy"};
        int[] buttons = {R.id.mainTabButton1, R.id.mainTabButton2, R.id.mainTabButton3};
        assertTabPage(home, pages[0]);
        // Clicks run from the third tab back to the first, so every click changes the shown tab
        // and the loop ends on the first tab.
        for (int i = 2; i >= 0; i--) {
            home.findViewById(buttons[i]).performClick();
            waitUntil("tab " + i, () -> true);
            assertTabPage(home, pages[i]);
            assertTrue(((RadioButton) home.findViewById(buttons[i])).isChecked());
        }
        home.findViewById(R.id.mainTabButton4).performClick();
        waitUntil("我的", () -> true);
        // The fourth tab has no page to check; it unchecks the first button and shows the account
        // name.
        assertFalse(((RadioButton) home.findViewById(R.id.mainTabButton1)).isChecked());
        assertShows(home, "owner");

        home.findViewById(R.id.mainTabMiddleButton).performClick();
        waitUntil("the entries", () -> ShadowDialog.getLatestDialog() != null);
        Dialog entries = ShadowDialog.getLatestDialog();
        ViewGroup list = entries.findViewById(R.id.home_entrance_layout);
        // The entries follow the order of the remaining functions; the second opens the
        // reservation page and dismisses the dialog.
        assertEquals(2, list.getChildCount());
        assertEquals("[添加订单, 添加看房单]", texts(list).toString());
        list.getChildAt(1).performClick();
        assertOpensPage("order/index.html#/order/reservationCreate");
        assertFalse(entries.isShowing());

        // the app asks the home screen for a tab and a page (after the 400 ms the page router lets pass)
        Thread.sleep(450);
        // Tab index 1 selects the second tab, and MAIN_ACTION_OPEN_HYBRID with a URL also opens
        // that page in a CjiaHybrid on top.
        Intent intent = new Intent(home, Main2Activity.class).putExtra(Main2Activity.KEY_ARGUMENT_TABINDEX, 1)
                .putExtra(Main2Activity.KEY_ARGUMENT_MAIN_ACTION, Main2Activity.MAIN_ACTION_OPEN_HYBRID)
                .putExtra(Main2Activity.KEY_ARGUMENT_HYBRID_URL, "order/index.html#/order/increaseOrder");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, intent);
        waitUntil("tab 1", () -> true);
        assertTabPage(home, pages[1]);
        assertOpensPage("order/index.html#/order/increaseOrder");

        // with no function allowed the + button refuses
        AppCache.getInstance().setFunctionList(new ArrayList<>());
        home.findViewById(R.id.mainTabMiddleButton).performClick();
        assertEquals("无权限操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void main3ShowsTheHeldTabsThenMe() {
        // the builder holds construction and review, not take-over
        JsonObject group = server.state.user("builder").groups.get(0).getAsJsonObject();
        JsonArray functions = group.getAsJsonArray("functionNumberList");
        // Removing the first function and renaming the new first one to BUILDING_CONSTRUCT_LIST3
        // leaves the builder with construction and review only.
        functions.remove(0);
        functions.get(0).getAsJsonObject().addProperty("functionNumber", "BUILDING_CONSTRUCT_LIST3");
        Main3Activity home = logIn("13800000001", "abc123", Main3Activity.class);

        // The first tab is GONE, so the radio group's texts list only the three shown tabs.
        assertEquals(View.GONE, home.findViewById(R.id.mainTabButton1).getVisibility());
        assertEquals("[营建, 审核, 我的]", texts(home.findViewById(R.id.mainTabRadioGroup)).toString());
        assertTabPage(home, "building/index.html#/building/buildingHouseList");
        home.findViewById(R.id.mainTabButton3).performClick();
        waitUntil("审核", () -> true);
        assertTabPage(home, "building/index.html#/building/reviewApplyList");

        // tab indices count the shown tabs only: 2 is 我的, 3 is past the end
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent().putExtra(Main3Activity.KEY_ARGUMENT_TABINDEX, 3));
        assertTrue(((RadioButton) home.findViewById(R.id.mainTabButton3)).isChecked());
        // Index 2 is the third shown tab, which is the fourth button, 我的.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent().putExtra(Main3Activity.KEY_ARGUMENT_TABINDEX, 2));
        waitUntil("我的", () -> true);
        assertTrue(((RadioButton) home.findViewById(R.id.mainTabButton4)).isChecked());
        assertShows(home, "builder");

        // the backend has no newer version: no update screen
        Intent started;
        // Consumes every intent started since login; none of them may be the update screen.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(AppUpdateActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
