/*
 * Robolectric tests that drive the room-status tab of Main1 against the stub backend in
 * server.state, whose room models and per-day calendar the tests both seed and check. Each test
 * first calls openRoomStatus, which fills the main and tab fields that every later helper reads.
 * Day cells are found through a tag built by key, paging the date picker when needed, and
 * waitShows waits on a cell's text. Backend edits are made inside synchronized(server.state).
 * Dialogs are taken from ShadowDialog, and toasts are read after idling the main looper.
 */
package com.belnovel.pms.ui.fragments.main1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main1's 房价房态 tab: the room-status calendar and its price, stock and open/close changes. */
public class RoomStatusJobsTest extends JobSupport {

    /**
     * Both are set by openRoomStatus; tab stays null if no FragmentRoomStatus is among Main1's
     * fragments.
     */
    private Main1Activity main;
    private View tab;

    /** Logs in as the owner on the login screen, starts Main1 and switches to 房价房态. */
    private void openRoomStatus(String phone) {
        // Every owner shares the password "abc123", so the phone number alone picks the owner.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_mobile_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done only once the stub server's token map holds the token the app saved
        // in UserCenter; Main1 is started after this so its first requests carry that token.
        waitUntil("logged in", () -> server.state.tokens.containsKey(UserCenter.instance().getUserToken()));
        main = Robolectric.buildActivity(Main1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Main1Activity.class)).setup().get();
        // the activity's own tab bar follows the content (FragmentOrder holds one of the same id)
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mHomeContent).getParent()).getChildAt(1);
        ((ViewGroup) tabs).getChildAt(1).performClick();
        // Runs the work posted by the tab click so that FragmentRoomStatus and its view exist
        // before the fragments are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        // If several FragmentRoomStatus instances were present, the last one scanned wins.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentRoomStatus) tab = f.getView();
        }
    }

    /**
     * No zero padding is applied, so month 3 and day 5 give "...-3-5", and the result must match
     * the tags of the picker's day cells exactly.
     */
    private static String key(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** The day cell of a date, paging the picker's months to it. */
    private TextView day(LocalDate d) {
        View picker = tab.findViewById(R.id.datePicker);
        ViewGroup header = (ViewGroup) ((ViewGroup) picker).getChildAt(0);
        // Clicks header child 0 up to eight times, then header child 2 up to eight times, stopping
        // as soon as a cell with the tag exists; a date beyond those pages yields null rather than
        // an exception.
        for (int i = 0; i < 8 && picker.findViewWithTag(key(d)) == null; i++) header.getChildAt(0).performClick();
        for (int i = 0; i < 8 && picker.findViewWithTag(key(d)) == null; i++) header.getChildAt(2).performClick();
        return (TextView) picker.findViewWithTag(key(d));
    }

    private void waitShows(LocalDate d, String text) {
        // Matching the end of the text ignores the cell's first line, such as 今天 on today's cell.
        waitUntil(key(d) + " shows " + text, () -> day(d).getText().toString().endsWith(text));
    }

    /** The dialog the app shows last, once it shows the view of the given id. */
    private static Dialog dialogWith(int id) {
        // Also requiring the view of the given id keeps an earlier dialog, still the latest one,
        // from being taken for the expected one.
        waitUntil("a dialog with its view shows", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps the weekday boxes of the dialog's OneWeekDayView, Monday first. */
    private static void tapWeekdays(Dialog dialog, int... days) {
        ViewGroup week = (ViewGroup) dialog.findViewById(R.id.oneWeekDayView);
        // Index d - 1 maps 1 to the first of the seven boxes, so each value must be in 1..7.
        waitUntil("the weekdays are shown", () -> week.getChildCount() == 7);
        for (int d : days) week.getChildAt(d - 1).performClick();
    }

    /** The backend's own values of a room model's day, made on first use. */
    private static State.Cell ownCell(long model, LocalDate day) {
        // Creates the model's map and the day's cell when absent, so setting a field on the result
        // records a backend value for that day.
        return server.state.calendar.computeIfAbsent(model, k -> new HashMap<>()).computeIfAbsent(day, k -> new State.Cell());
    }

    private void assertToast(String text) {
        // The toast is posted through the main looper; without idling, the previous toast's text
        // would be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarOfEachRoomModel() {
        LocalDate today = LocalDate.now();
        // an owner without room models is told so
        openRoomStatus("13800000002");
        waitUntil("the owner is told", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您当前没有任何可用的房型"));
        ShadowDialog.getLatestDialog().dismiss();
        // the unit passes to this owner; 刷新 loads its models
        synchronized (server.state) {
            // Handing unit 0 to owner 3 gives that owner the unit's models; the edit is
            // synchronized like every other write to the shared state.
            server.state.units.get(0).ownerId = 3;
        }
        byText(tab, "刷新").performClick();
        waitShows(today, "¥388\n余3");
        assertEquals("今天\n¥388\n余3", day(today).getText().toString());
        // A day 180 days ahead is also filled, which makes day() page the picker forward.
        waitShows(today.plusDays(180), "¥388\n余3");
        assertShows(main, "海景大床房");

        // the title opens the choice of the owner's units and room models
        ((View) byText(tab, "海景大床房").getParent()).performClick();
        // Robolectric records the popup shown by the title click, so the test can reach its
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        waitUntil("the units and models are listed", () -> byText(popup.getContentView(), "海景公寓") != null);
        byText(popup.getContentView(), "家庭套房").performClick();
        assertFalse(popup.isShowing());
        waitShows(today, "¥588\n余2");
        assertShows(main, "家庭套房");

        // 刷新 shows what changed on the backend meanwhile
        synchronized (server.state) {
            // The test expects a day with status DBL to be shown as 关房, while its price stays as
            // before.
            ownCell(2002, today.plusDays(1)).status = "DBL";
        }
        byText(tab, "刷新").performClick();
        waitShows(today.plusDays(1), "¥588\n关房");
    }

    @Test
    public void basePriceAndStock() {
        LocalDate today = LocalDate.now();
        openRoomStatus("13800000000");
        waitShows(today, "¥388\n余3");
        synchronized (server.state) {
            // The backend keeps prices in hundredths, so 50000 is shown as ¥500.
            ownCell(2001, today.plusDays(1)).price = 50000L;
        }
        byText(tab, "基础房价").performClick();
        Dialog dialog = dialogWith(R.id.bisic_roomprice_price);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("基础房价/库存修改（海景大床房）"));
        assertEquals("388", ((EditText) dialog.findViewById(R.id.bisic_roomprice_price)).getText().toString());
        assertEquals("3", ((EditText) dialog.findViewById(R.id.bisic_roomprice_repertory)).getText().toString());

        // The checks fire in this order: both fields empty, price empty, price outside 1..999999,
        // stock outside 1..99; each save below hits exactly one of them.
        type(dialog, R.id.bisic_roomprice_price, "");
        type(dialog, R.id.bisic_roomprice_repertory, "");
        dialog.findViewById(R.id.bisic_roomprice_save).performClick();
        assertToast("请输入基础房价和有效库存数");
        type(dialog, R.id.bisic_roomprice_repertory, "5");
        dialog.findViewById(R.id.bisic_roomprice_save).performClick();
        assertToast("请输入基础房价");
        type(dialog, R.id.bisic_roomprice_price, "0");
        dialog.findViewById(R.id.bisic_roomprice_save).performClick();
        assertToast("基础房价只能录入大于等于1小于等于999999的整数");
        type(dialog, R.id.bisic_roomprice_price, "400");
        type(dialog, R.id.bisic_roomprice_repertory, "0");
        dialog.findViewById(R.id.bisic_roomprice_save).performClick();
        assertToast("有效库存数量为1~99的整数");
        // None of the rejected saves reached the backend, so the base price is still 38800.
        assertEquals(38800, server.state.model(2001).basePrice);

        type(dialog, R.id.bisic_roomprice_repertory, "5");
        dialog.findViewById(R.id.bisic_roomprice_save).performClick();
        waitShows(today, "¥400\n余5");
        // A typed price of 400 reaches the backend as 40000; the dialog closes only after a valid
        // save.
        assertEquals(40000, server.state.model(2001).basePrice);
        assertEquals(5, server.state.model(2001).baseCount);
        // split with limit 2 drops the cell's first line and keeps the price and stock lines
        // together.
        assertFalse(dialog.isShowing());
        // a day with its own price keeps it
        assertEquals("¥500\n余5", day(today.plusDays(1)).getText().toString().split("\n", 2)[1]);
    }

    @Test
    public void openAndCloseRooms() {
        // Seven days, from tomorrow on, so the range holds each weekday exactly once.
        LocalDate from = LocalDate.now().plusDays(1), to = from.plusDays(6);
        openRoomStatus("13800000000");
        waitShows(to, "¥388\n余3");
        byText(tab, "开关房").performClick();
        // Without a chosen range, 开关房 only shows a toast.
        assertToast("请选择日期");

        day(from).performClick();
        day(to).performClick();
        byText(tab, "开关房").performClick();
        Dialog dialog = dialogWith(R.id.close_room_btn);
        assertEquals(from.format(State.DATE) + "-" + to.format(State.DATE),
                ((TextView) dialog.findViewById(R.id.select_dates)).getText().toString());
        // Tapping all seven boxes leaves none chosen, which shows the boxes start chosen and each
        // tap toggles one.
        tapWeekdays(dialog, 1, 2, 3, 4, 5, 6, 7);
        dialog.findViewById(R.id.close_room_btn).performClick();
        assertToast("请至少选择一个星期几");
        // only the first day's weekday closes
        tapWeekdays(dialog, from.getDayOfWeek().getValue());
        dialog.findViewById(R.id.close_room_btn).performClick();
        waitShows(from, "¥388\n关房");
        waitShows(to, "¥388\n余3");
        // DBL marks the closed day, and EBL the open day after it that was not chosen.
        assertEquals("DBL", server.state.cellOf(2001, from).status);
        assertEquals("EBL", server.state.cellOf(2001, from.plusDays(1)).status);

        // the closed day alone opens again: the first tap clears the range, the second chooses the day
        day(from).performClick();
        day(from).performClick();
        byText(tab, "开关房").performClick();
        // For a single closed day the dialog offers open_room_btn and shows one date instead of a
        // range.
        dialog = dialogWith(R.id.open_room_btn);
        assertEquals(from.format(State.DATE), ((TextView) dialog.findViewById(R.id.select_date)).getText().toString());
        dialog.findViewById(R.id.open_room_btn).performClick();
        waitShows(from, "¥388\n余3");
        assertEquals("EBL", server.state.cellOf(2001, from).status);
    }

    @Test
    public void changeStock() {
        // A three-day range, all starting at the base stock of 3.
        LocalDate from = LocalDate.now().plusDays(1), to = from.plusDays(2);
        openRoomStatus("13800000000");
        waitShows(to, "¥388\n余3");
        day(from).performClick();
        day(to).performClick();
        byText(tab, "改库存").performClick();
        Dialog dialog = dialogWith(R.id.change_repertory_save);
        type(dialog, R.id.change_repertory_num, "2");
        dialog.findViewById(R.id.change_repertory_save).performClick();
        // A count with no plus or minus choice is rejected first.
        assertToast("请选择操作类型");
        dialog.findViewById(R.id.change_repertory_radio_plus).performClick();
        type(dialog, R.id.change_repertory_num, "0");
        dialog.findViewById(R.id.change_repertory_save).performClick();
        assertToast("有效库存数量为1~99的整数");
        type(dialog, R.id.change_repertory_num, "2");
        dialog.findViewById(R.id.change_repertory_save).performClick();
        // Plus 2 on a stock of 3 gives 5 for each day of the range, while the day after the range
        // keeps 3.
        waitShows(to, "¥388\n余5");
        assertEquals("¥388\n余5", day(from).getText().toString().split("\n", 2)[1]);
        assertEquals(3, (long) server.state.cellOf(2001, to.plusDays(1)).count);

        // one day: the dialog shows its stock, and a reduction takes from it
        day(from).performClick();
        day(from).performClick();
        byText(tab, "改库存").performClick();
        dialog = dialogWith(R.id.change_repertory_save);
        // With a single day chosen, the dialog shows that day's current stock; reducing 5 by 4
        // leaves 1.
        assertEquals("5", ((TextView) dialog.findViewById(R.id.change_repertory_currNum)).getText().toString());
        dialog.findViewById(R.id.change_repertory_radio_reduce).performClick();
        type(dialog, R.id.change_repertory_num, "4");
        dialog.findViewById(R.id.change_repertory_save).performClick();
        waitShows(from, "¥388\n余1");
        assertEquals(1, (long) server.state.cellOf(2001, from).count);
    }

    @Test
    public void changePrice() {
        LocalDate from = LocalDate.now().plusDays(1), to = from.plusDays(6);
        openRoomStatus("13800000000");
        waitShows(to, "¥388\n余3");
        byText(tab, "改房价").performClick();
        // As with 开关房, no chosen range means only a toast.
        assertToast("请选择日期");
        day(from).performClick();
        day(to).performClick();
        byText(tab, "改房价").performClick();
        Dialog dialog = dialogWith(R.id.change_roomprice_save);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("改房价（海景大床房）"));
        dialog.findViewById(R.id.change_roomprice_save).performClick();
        // Empty input is rejected first, then 0, since only integers above 0 pass.
        assertToast("抱歉，价格不能为空");
        type(dialog, R.id.change_roomprice_input, "0");
        dialog.findViewById(R.id.change_roomprice_save).performClick();
        assertToast("抱歉，只支持大于0的整数");
        type(dialog, R.id.change_roomprice_input, "450");
        dialog.findViewById(R.id.change_roomprice_save).performClick();
        waitShows(from, "¥450\n余3");
        waitShows(to, "¥450\n余3");
        // 450 is stored as 45000 on each day of the range, and the next day keeps the base 38800.
        assertEquals(45000, (long) server.state.cellOf(2001, to).price);
        assertEquals(38800, (long) server.state.cellOf(2001, to.plusDays(1)).price);
    }
}
