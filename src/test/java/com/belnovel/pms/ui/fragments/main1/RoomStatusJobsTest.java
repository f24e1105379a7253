package com.belnovel.pms.ui.fragments.main1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.Main1Activity;
import com.belnovel.pms.base.cache.UserCenter;
import com.belnovel.stubserver.State;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main1's 房价房态 tab: the room-status calendar and its price, stock and open/close changes. */
public class RoomStatusJobsTest extends JobSupport {

    private Main1Activity main;
    private View tab;

    /** Logs in as the owner on the login screen, starts Main1 and switches to 房价房态. */
    private void openRoomStatus(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_mobile_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("logged in", () -> UserCenter.instance().isLogin());
        main = Robolectric.buildActivity(Main1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Main1Activity.class)).setup().get();
        // the activity's own tab bar follows the content (FragmentOrder holds one of the same id)
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mHomeContent).getParent()).getChildAt(1);
        ((ViewGroup) tabs).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentRoomStatus) tab = f.getView();
        }
    }

    private static String key(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** The day cell of a date, paging the picker's months to it. */
    private TextView day(LocalDate d) {
        View picker = tab.findViewById(R.id.datePicker);
        ViewGroup header = (ViewGroup) ((ViewGroup) picker).getChildAt(0);
        for (int i = 0; i < 8 && picker.findViewWithTag(key(d)) == null; i++) header.getChildAt(0).performClick();
        for (int i = 0; i < 8 && picker.findViewWithTag(key(d)) == null; i++) header.getChildAt(2).performClick();
        return (TextView) picker.findViewWithTag(key(d));
    }

    private void waitShows(LocalDate d, String text) {
        waitUntil(key(d) + " shows " + text, () -> day(d).getText().toString().endsWith(text));
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void assertToast(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarOfEachRoomModel() {
        LocalDate today = LocalDate.now();
        // an owner without room models is told so
        openRoomStatus("13800000002");
        waitUntil("a dialog shows", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您当前没有任何可用的房型"));
        ShadowDialog.getLatestDialog().dismiss();
        // the unit passes to this owner; 刷新 loads its models
        synchronized (server.state) {
            server.state.units.get(0).ownerId = 3;
        }
        withText(tab, "刷新").performClick();
        waitShows(today, "¥388\n余3");
        assertEquals("今天\n¥388\n余3", day(today).getText().toString());
        waitShows(today.plusDays(180), "¥388\n余3");
        assertShows(main, "海景大床房");

        // the title opens the choice of the owner's units and room models
        ((View) withText(tab, "海景大床房").getParent()).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        waitUntil("the units and models are listed", () -> withText(popup.getContentView(), "海景公寓") != null);
        withText(popup.getContentView(), "家庭套房").performClick();
        assertFalse(popup.isShowing());
        waitShows(today, "¥588\n余2");
        assertShows(main, "家庭套房");

        // 刷新 shows what changed on the backend meanwhile
        synchronized (server.state) {
            State.Cell cell = new State.Cell();
            cell.status = "DBL";
            server.state.calendar.computeIfAbsent(2002L, k -> new java.util.HashMap<>()).put(today.plusDays(1), cell);
        }
        withText(tab, "刷新").performClick();
        waitShows(today.plusDays(1), "¥588\n关房");
    }
}
