/*
 * Checks the earnings tab of Main1Activity and its month and entry screens against income rows
 * seeded into the stub backend's state. main1 logs in on the login screen and builds
 * Main1Activity, and openTab clicks one of Main1's own tabs and returns the new fragment's view.
 * Tests seed incomes with income while holding server.state's monitor, poll the RecyclerView
 * adapter's count, read rows by position with row and refresh with pull. Two tests stop the server
 * to make a load fail, and backAfterFailure starts a new one on port 8080 with the old tokens and
 * incomes, so the app's login still holds.
 */
package com.belnovel.pms.ui.earnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnovel.framework.uikit.widget.ultra.loadmore.RLPtrFrameLayout;
import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.ui.LoginActivity;
import com.belnovel.pms.ui.Main1Activity;
import com.belnovel.pms.ui.Main2Activity;
import com.belnovel.stubserver.State;
import com.belnovel.stubserver.StubServer;

import java.io.IOException;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main1's 收支流水 tab: months with totals, paging, refresh, explanation, empty; a month's entries and one entry; failed loads tried again. */
public class EarningsJobsTest extends JobSupport {

    /** Logs the seed owner in on the login screen, then starts Main1 by its explicit intent. */
    public static Main1Activity main1() {
        grantPermissions();
        // Logging in on the screen itself stores the session as a user would, and started checks
        // that the password login asked for Main2Activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_mobile_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        started(Main2Activity.class);
        // Main1Activity is built on its own with an explicit intent, not taken from the started
        // intent.
        return Robolectric.buildActivity(Main1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Main1Activity.class)).setup().get();
    }

    /** Taps one of Main1's tabs for the first time: the view of the fragment it adds. */
    public static View openTab(Main1Activity main, int tab) {
        // the order tab holds a mainTabLayout of its own: Main1's is the one beside mHomeContent
        ViewGroup content = (ViewGroup) main.findViewById(R.id.mHomeContent);
        ((ViewGroup) ((ViewGroup) content.getParent()).getChildAt(1)).getChildAt(tab).performClick();
        // Idling commits the fragment transaction, and the fragment added last is the last child
        // of mHomeContent.
        shadowOf(Looper.getMainLooper()).idle();
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** A finger tap: a disabled view takes it without a click. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (1,1), 50 ms apart, form a tap. Unlike performClick, dispatching these
        // events lets a disabled view consume them without running its listener, which the early ?
        // check needs.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull down from the top of a list, released past the refresh height. */
    static void pull(RLPtrFrameLayout list) {
        long t = SystemClock.uptimeMillis();
        // The pointer goes down at y 10 and moves 190 and then 200 pixels to y 400 before lifting.
        // No idle follows, so callers wait for the refreshed rows themselves.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** The texts of the list row at an adapter position, scrolled into view. */
    static List<String> row(RecyclerView rows, int position) {
        // Scrolling and idling make the RecyclerView bind the position; without that,
        // findViewHolderForAdapterPosition has no attached holder to return.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return texts(rows.findViewHolderForAdapterPosition(position).itemView);
    }

    static void income(YearMonth month, int day, String time, long flow, long amount, String fee, String number, String remark) {
        // Every income belongs to owner 1 and is stamped with the given day and HH:mm time.
        // Amounts are in hundredths, so 10000 shows as 100.00, and flowType 1 counts as outgo, as
        // the 150.00 payout below shows.
        State.Income i = new State.Income();
        i.ownerId = 1;
        i.date = month.atDay(day).atTime(LocalTime.parse(time));
        i.flowType = flow;
        i.amount = amount;
        i.feeTypeText = fee;
        i.orderNumber = number;
        i.remark = remark;
        server.state.incomes.add(i);
    }

    /** Waits until the app tells of the backend out of reach, then starts it again with what it knew. */
    static void backAfterFailure(StubServer down) throws IOException {
        // The failed request reports later, so the toast is polled.
        waitUntil("the failure is told", () -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The field is replaced, so the rest of the test reads and changes the new server's state.
        server = StubServer.start(8080);
        synchronized (server.state) {
            // Tokens are copied so the stored login stays valid, and incomes replace the new
            // server's own rows so the data matches what the app saw.
            server.state.tokens.putAll(down.state.tokens);
            server.state.incomes.clear();
            server.state.incomes.addAll(down.state.incomes);
        }
    }

    @Test
    public void monthsWithTotalsPagingRefreshAndExplanation() {
        YearMonth now = YearMonth.now();
        // year is this calendar year's net in hundredths. Each month in the year adds 10000,
        // except k == 1, whose 150.00 payout gives -5000. In March, for example, k=0 and k=1 fall
        // in the year, so year = 10000 - 5000 = 5000, shown as 50.00.
        long year = 0;
        synchronized (server.state) {
            server.state.incomes.clear();
            // eleven months two apart (two years at least), 100.00 in each; the second one also pays out 150.00
            for (int k = 0; k < 11; k++) {
                income(now.minusMonths(2 * k), 1, "09:00", 0, 10000, "房费收入", "", "");
                if (now.minusMonths(2 * k).getYear() == now.getYear()) year += k == 1 ? -5000 : 10000;
            }
            income(now.minusMonths(2), 2, "10:00", 1, 15000, "退款", "", "");
        }
        Main1Activity main = main1();
        View tab;
        TextView question;
        synchronized (server.state) {
            // Keeping server.state locked while the tab opens holds back the first answer, so the
            // ? tap happens before any data arrives.
            tab = openTab(main, 2);
            // the ? button of the title bar (bar, right place, button) before the first answer: nothing opens
            question = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.mTitleBarView)).getChildAt(0)).getChildAt(2)).getChildAt(0);
            Dialog before = ShadowDialog.getLatestDialog();
            tap(question);
            // The same latest dialog means the early tap opened nothing.
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        RLPtrFrameLayout list = (RLPtrFrameLayout) tab.findViewById(R.id.mRLPtrFrameLayout);
        RecyclerView rows = list.getRecyclerView();
        // Twelve items are the header, a page of ten months and a footer row; the eleventh month
        // arrives with page two, for thirteen.
        waitUntil("the months show", () -> rows.getAdapter().getItemCount() == 12);
        List<String> header = row(rows, 0);
        // The header shows this year's net from year first, then the overall net: 11 × 100.00 −
        // 150.00 = 950.00.
        assertEquals(String.format("%.2f", year / 100.0), header.get(0));
        assertEquals("950.00", header.get(1));
        assertEquals("[" + now.getYear() + "年, " + String.format("%02d月", now.getMonthValue()) + ", 收入\t\t100.00, 支出\t\t0.00, +100.00]",
                row(rows, 1).toString());
        List<String> second = row(rows, 2); // a year title first when it opens a year
        assertEquals("[" + String.format("%02d月", now.minusMonths(2).getMonthValue()) + ", 收入\t\t100.00, 支出\t\t150.00, -50.00]",
                second.subList(second.size() - 4, second.size()).toString());

        // the end of the list loads the second page
        rows.scrollBy(0, 100000);
        // Scrolling far past the end starts load more.
        waitUntil("the second page shows", () -> rows.getAdapter().getItemCount() == 13);
        for (int k = 0; k < 11; k++) {
            YearMonth month = now.minusMonths(2 * k);
            // A row opens a year when it is the first month or its year differs from the month
            // listed before it, which is two months later.
            boolean newYear = k == 0 || month.getYear() != now.minusMonths(2 * k - 2).getYear();
            List<String> shown = row(rows, k + 1);
            assertEquals(newYear, shown.contains(month.getYear() + "年"));
            assertTrue(shown.contains(String.format("%02d月", month.getMonthValue())));
        }
        assertEquals("没有更多数据了", row(rows, 12).get(0));

        // a refresh starts again from the first page, with what the backend knows now
        synchronized (server.state) {
            // Adding 20.00 to this month raises the overall net to 970.00 and this month's net to
            // +120.00.
            income(now, 1, "11:00", 0, 2000, "房费收入", "", "");
        }
        // The list is scrolled back to the top first, because the pull must start from the top.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(list);
        // Twelve items again means the refresh replaced both pages with page one.
        waitUntil("the refreshed months show", () -> rows.getAdapter().getItemCount() == 12);
        assertEquals("970.00", row(rows, 0).get(1));
        assertTrue(row(rows, 1).contains("+120.00"));

        // Now that data has arrived, the same ? button opens the explanation dialog.
        tap(question);
        List<String> dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.contains("收支流水说明"));
        assertTrue(dialog.contains("收入：订单完成离店后结算的房费\n\n支出：平台服务费及退款\n\n每月净收入 = 收入 - 支出\n\n"));
    }

    @Test
    public void monthEntriesAndOneEntry() {
        YearMonth now = YearMonth.now();
        synchronized (server.state) {
            server.state.incomes.clear();
            // One income of 1,164.00 and a same-day payout of 116.40 share order DC1007, and only
            // the payout has a remark.
            income(now, 1, "09:05", 0, 116400, "房费收入", "DC1007", "");
            income(now, 1, "15:00", 1, 11640, "平台服务费", "DC1007", "按房费10%收取");
        }
        View tab = openTab(main1(), 2);
        RecyclerView months = ((RLPtrFrameLayout) tab.findViewById(R.id.mRLPtrFrameLayout)).getRecyclerView();
        // The three items are the header, one month and the footer.
        waitUntil("the month shows", () -> months.getAdapter().getItemCount() == 3);
        // Clicking the month's row opens EarningsMonthActivity.
        months.findViewHolderForAdapterPosition(1).itemView.performClick();
        EarningsMonthActivity month = next(EarningsMonthActivity.class);
        assertShows(month, now.getYear() + "年" + String.format("%02d月", now.getMonthValue()) + "份账单");
        RLPtrFrameLayout list = (RLPtrFrameLayout) month.findViewById(R.id.mRecyclerView);
        RecyclerView rows = list.getRecyclerView();
        waitUntil("the entries show", () -> rows.getAdapter().getItemCount() == 3);
        String day = String.format("%02d-01", now.getMonthValue());
        // getValue runs from 1 for Monday to 7 for Sunday, so subtracting one indexes a
        // Monday-first list of weekday characters.
        String week = "(周" + "一二三四五六日".charAt(now.atDay(1).getDayOfWeek().getValue() - 1) + ")";
        // The 15:00 payout comes before the 09:05 income, so entries are newest first, with signed
        // amounts and thousands separators.
        assertEquals("[" + day + ", " + week + ", 15:00, 平台服务费, -116.40]", row(rows, 0).toString());
        assertEquals("[" + day + ", " + week + ", 09:05, 房费收入, +1,164.00]", row(rows, 1).toString());

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        EarningsMonthInfoActivity info = next(EarningsMonthInfoActivity.class);
        for (String text : new String[]{"流水明细", "出账金额", "116.40", "平台服务费", now.atDay(1) + " 15:00:00", "DC1007", "按房费10%收取"}) {
            assertShows(info, text);
        }
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        info = next(EarningsMonthInfoActivity.class);
        // The income's empty remark is shown as 无.
        for (String text : new String[]{"入账金额", "1,164.00", "房费收入", now.atDay(1) + " 09:05:00", "无"}) {
            assertShows(info, text);
        }

        // entries gone on the backend: a refresh shows the month's empty text
        synchronized (server.state) {
            server.state.incomes.clear();
        }
        pull(list);
        // With no entries left, the month screen shows its empty text after the refresh.
        waitUntil("the empty text shows", () -> texts(month.getWindow().getDecorView()).contains("暂无月份相关收支"));
    }

    @Test
    public void noIncomeShowsTheEmptyView() {
        synchronized (server.state) {
            server.state.incomes.clear();
        }
        View tab = openTab(main1(), 2);
        // With no incomes at all, the tab hides the list and shows no_data_layout.
        waitUntil("the empty view shows", () -> tab.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.mRLPtrFrameLayout).getVisibility());
    }

    @Test
    public void failedLoadMoreLoadsTheSamePageAgain() throws IOException {
        YearMonth now = YearMonth.now();
        synchronized (server.state) {
            server.state.incomes.clear();
            // Eleven consecutive months are one more than a page.
            for (int k = 0; k < 11; k++) income(now.minusMonths(k), 1, "09:00", 0, 10000, "房费收入", "", "");
        }
        View tab = openTab(main1(), 2);
        RecyclerView rows = ((RLPtrFrameLayout) tab.findViewById(R.id.mRLPtrFrameLayout)).getRecyclerView();
        waitUntil("the first page shows", () -> rows.getAdapter().getItemCount() == 12);
        // down keeps the stopped server's state so backAfterFailure can copy it.
        StubServer down = server;
        down.stop();
        rows.scrollBy(0, 100000);
        backAfterFailure(down);
        // Scrolling back up and then to the end starts load more a second time.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.scrollBy(0, 100000);
        waitUntil("the second page shows", () -> rows.getAdapter().getItemCount() == 13);
        // Position 11 holds the eleventh month, ten months back, so the retry asked for page two
        // again rather than skipping it.
        assertTrue(row(rows, 11).contains(String.format("%02d月", now.minusMonths(10).getMonthValue())));
    }

    @Test
    public void failedRefreshOfAMonthCanBePulledAgain() throws IOException {
        YearMonth now = YearMonth.now();
        synchronized (server.state) {
            server.state.incomes.clear();
            income(now, 1, "09:05", 0, 116400, "房费收入", "DC1007", "");
        }
        View tab = openTab(main1(), 2);
        RecyclerView months = ((RLPtrFrameLayout) tab.findViewById(R.id.mRLPtrFrameLayout)).getRecyclerView();
        waitUntil("the month shows", () -> months.getAdapter().getItemCount() == 3);
        months.findViewHolderForAdapterPosition(1).itemView.performClick();
        EarningsMonthActivity month = next(EarningsMonthActivity.class);
        RLPtrFrameLayout list = (RLPtrFrameLayout) month.findViewById(R.id.mRecyclerView);
        // The single entry plus one more item gives two.
        waitUntil("the entry shows", () -> list.getRecyclerView().getAdapter().getItemCount() == 2);
        StubServer down = server;
        down.stop();
        pull(list);
        backAfterFailure(down);
        synchronized (server.state) {
            // The second entry is added only after the failure, so three items can only come from
            // a successful second pull.
            income(now, 2, "10:00", 0, 5000, "房费收入", "DC1008", "");
        }
        // A pull after a failed refresh must still start a new refresh.
        pull(list);
        waitUntil("the second pull refreshes", () -> list.getRecyclerView().getAdapter().getItemCount() == 3);
    }
}
