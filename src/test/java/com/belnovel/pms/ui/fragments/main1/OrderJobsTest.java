/*
 * Tests Main1Activity's four tabs and the order lists in its order tab against the stub backend's
 * seeded orders. openMain1 logs in by calling ApiWrapperDCPMS.loginWithFunc directly, then builds
 * Main1Activity. list finds the shown fragment in mOrderContent and its RLPtrFrameLayout, rows
 * reads the adapter's loaded data, and row lays the list out at 480×800 so view holders exist.
 * Tests change server.state under its monitor and poll with waitUntil. To make loads fail they
 * stop the server and bring a new one up with backUp, which keeps the logins. copies and tenMore
 * add orders so that lists run past a ten-row page.
 */
package com.belnovel.pms.ui.fragments.main1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovel.framework.uikit.widget.ultra.loadmore.RLPtrFrameLayout;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperAdapter;
import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.model.DcOrder;
import com.belnovel.pms.net.model.body.UserBody;
import com.belnovel.pms.ui.Main1Activity;
import com.belnovel.stubserver.State;
import com.belnovel.stubserver.StubServer;

import java.io.IOException;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main1's tabs and the order lists of its 订单管理 tab. */
public class OrderJobsTest extends JobSupport {

    /** Logs the seed owner in the app's own way and opens the four-tab home. */
    public static Main1Activity openMain1() {
        login();
        return Robolectric.buildActivity(Main1Activity.class).setup().get();
    }

    public static void login() {
        grantPermissions();
        UserBody body = new UserBody();
        // The seed phone is used as both login name and mobile, with loginType 1 and the seed
        // password.
        body.loginName = body.mobilePhone = "13800000000";
        body.loginType = 1;
        body.password = "abc123";
        // A one-element array lets the lambda set a flag that the polling condition reads.
        final boolean[] done = {false};
        ApiWrapperDCPMS.loginWithFunc(body).subscribe(r -> done[0] = true);
        // Only an emitted result sets the flag, so a failed login shows up as a wait that never
        // ends.
        waitUntil("logged in", () -> done[0]);
    }

    /** The shown fragment of a container. */
    static Fragment shown(Main1Activity main, int container) {
        // A container can hold more than one fragment, and the first one that is not hidden is
        // taken.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == container && !f.isHidden()) return f;
        }
        throw new AssertionError("nothing shown in the container");
    }

    static void tab(View tabs, int index) {
        ((ViewGroup) tabs).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the shown order tab. */
    public static RLPtrFrameLayout list(Main1Activity main) {
        // The lookup goes through the fragment shown in mOrderContent, so the result follows the
        // order sub-tab last selected.
        return shown(main, R.id.mOrderContent).getView().findViewById(R.id.mRLPtrFrameLayout);
    }

    @SuppressWarnings("unchecked")
    public static List<DcOrder> rows(RLPtrFrameLayout list) {
        // The adapter is taken to be a SuperAdapter of DcOrder, and getData gives the rows loaded
        // so far, which the tests count.
        return ((SuperAdapter<DcOrder>) list.getRecyclerView().getAdapter()).getData();
    }

    /** Lays the list out as a screen would, then gives a row on it. */
    public static View row(RLPtrFrameLayout list, int position) {
        RecyclerView view = list.getRecyclerView();
        // Measuring and laying out at 480×800 makes the RecyclerView create holders for the rows
        // that fit; a position outside that window gives null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = view.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    static String footer(RLPtrFrameLayout list) {
        // The footer is a TextView that shows the load-more state.
        return ((TextView) ((SuperAdapter<?>) list.getRecyclerView().getAdapter()).getFooterView()).getText().toString();
    }

    static void scrollToEnd(RLPtrFrameLayout list) {
        // Laying out first gives the RecyclerView a size, so the scroll can move and reach the
        // end.
        row(list, 0); // laid out first
        list.getRecyclerView().scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String day(long order, boolean in) {
        State.Order o = server.state.order(order);
        // The date is formatted with the stub's DATE pattern, the same way a row shows it.
        return (in ? o.checkIn : o.checkOut).format(State.DATE);
    }

    /** The colour of a row's status text. */
    static int color(View row) {
        Spanned status = (Spanned) ((TextView) row.findViewById(R.id.order_status)).getText();
        // The status must be a Spanned with at least one TextAppearanceSpan, and the first span's
        // colour is taken.
        return status.getSpans(0, status.length(), TextAppearanceSpan.class)[0].getTextColor().getDefaultColor();
    }

    static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // All four events share one time, with the pointer going down at y 0, moving to 300 and
        // 600, and lifting at 600, all at x 100.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /** Starts the backend again in place of a stopped one, its logins kept. */
    static void backUp(StubServer down) {
        try {
            // The new server keeps its own seed orders; only the tokens are copied over, so the
            // stored login is accepted.
            server = StubServer.start(8080);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        server.state.tokens.putAll(down.state.tokens);
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        Main1Activity main = openMain1();
        // Main1's tab bar is the second child of mHomeContent's parent.
        View tabs = ((ViewGroup) main.findViewById(R.id.mHomeContent).getParent()).getChildAt(1);
        assertTrue(texts(tabs).containsAll(Arrays.asList("订单管理", "房价房态", "收支流水", "我的")));
        assertTrue(shown(main, R.id.mHomeContent) instanceof FragmentOrder);
        Class<?>[] pages = {FragmentOrder.class, FragmentRoomStatus.class, FragmentEarnings.class, FragmentPersonal.class};
        // The order 1, 2, 3, 0 visits each other tab and then returns to the order tab.
        for (int i : new int[] {1, 2, 3, 0}) {
            tab(tabs, i);
            assertEquals(pages[i], shown(main, R.id.mHomeContent).getClass());
        }

        // one press only warns
        main.onBackPressed();
        assertEquals("连续点击退出..", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A SecurityManager that refuses System.exit turns the app's exit into a SecurityException
        // the test can catch, while checkPermission allows everything else so the run goes on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A second press in a row exits, and isFinishing then shows that the activity was
            // finished before the exit call.
            main.onBackPressed();
            fail("the app did not exit");
        } catch (SecurityException exited) {
            assertTrue(main.isFinishing());
        } finally {
            // Removing the manager restores normal exits for the tests that follow.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void listsByStatusPageAndRefresh() {
        Main1Activity main = openMain1();
        RLPtrFrameLayout list = list(main);
        // The first sub-tab, 待确认, lists the two seed orders awaiting confirmation.
        waitUntil("待确认 is listed", () -> rows(list).size() == 2);
        List<String> first = texts(row(list, 0));
        // The row's texts are expected in layout order, ending with a deadline one day after
        // booking and the two action buttons.
        assertEquals(Arrays.asList("订单号：" + server.state.order(1002).number, "待确认", "家庭套房\t(海景公寓)", "两室一厅\t\t1间",
                day(1002, true) + "\u2014" + day(1002, false) + "\t\t共1晚", "￥588.00", "陈静\t\t13900000002", "联系客人",
                server.state.order(1002).booked.plusDays(1).format(State.DATE_TIME), "拒绝", "有房"), first);
        // Pending status is drawn in 0xFFE53935, and the confirmed row below must use another
        // colour.
        assertEquals(0xFFE53935, color(row(list, 0)));

        View orderTabs = shown(main, R.id.mHomeContent).getView().findViewById(R.id.mainTabLayout);
        tab(orderTabs, 1);
        RLPtrFrameLayout checkIns = list(main);
        waitUntil("今日入住 is listed", () -> rows(checkIns).size() == 3);
        assertEquals(1004, rows(checkIns).get(1).orderBasicInfo.orderId);
        assertTrue(texts(row(checkIns, 1)).contains("已确认"));
        assertTrue(color(row(checkIns, 1)) != 0xFFE53935);
        // A confirmed order's row hides layout_bnt, the action buttons.
        assertEquals(View.GONE, row(checkIns, 1).findViewById(R.id.layout_bnt).getVisibility());
        tab(orderTabs, 2);
        RLPtrFrameLayout checkOuts = list(main);
        waitUntil("今日离店 is listed", () -> rows(checkOuts).size() == 2);

        tab(orderTabs, 3);
        RLPtrFrameLayout all = list(main);
        // Ten rows fill page one, and the eleventh order comes with page two.
        waitUntil("全部订单 page 1", () -> rows(all).size() == 10);
        assertEquals("上拉加载更多", footer(all));
        scrollToEnd(all);
        waitUntil("全部订单 page 2", () -> rows(all).size() == 11);
        assertEquals("没有更多数据了", footer(all));
        // the last page reached, scrolling asks for nothing more
        scrollToEnd(all);
        assertEquals("没有更多数据了", footer(all));

        synchronized (server.state) {
            // Order 1011 is cancelled on the backend, and the refresh must show it as CAN at
            // position 2.
            server.state.order(1011).status = "CAN";
        }
        // The list is scrolled to the top before pulling, because the pull refreshes only from
        // there.
        all.getRecyclerView().scrollBy(0, -100000);
        pull(all);
        waitUntil("page 1 again", () -> rows(all).size() == 10 && rows(all).get(2).orderBasicInfo.status.equals("CAN"));
        assertEquals("上拉加载更多", footer(all));
        // a cancelled order hides its guest
        all.getRecyclerView().scrollToPosition(2);
        assertEquals(View.GONE, row(all, 2).findViewById(R.id.layout_check_in).getVisibility());
    }

    /** The same paging on 今日离店, whose stop test differs from the other tabs'. */
    @Test
    public void checkOutListStopsAtItsLastPage() {
        // With the two seed rows, nine copies of 1006 make eleven check-outs, one more than a
        // page.
        copies(server.state, 1006, 2000, 9);
        Main1Activity main = openMain1();
        tab(shown(main, R.id.mHomeContent).getView().findViewById(R.id.mainTabLayout), 2);
        RLPtrFrameLayout list = list(main);
        waitUntil("今日离店 page 1", () -> rows(list).size() == 10);
        scrollToEnd(list);
        waitUntil("今日离店 page 2", () -> rows(list).size() == 11);
        assertEquals("没有更多数据了", footer(list));
    }

    @Test
    public void emptyAndFailedLoads() {
        synchronized (server.state) {
            // Moving both pending seed orders to BKD leaves 待确认 empty.
            server.state.order(1001).status = "BKD";
            server.state.order(1002).status = "BKD";
        }
        Main1Activity main = openMain1();
        View overlay = shown(main, R.id.mOrderContent).getView().findViewById(R.id.mLoadingOverLayView);
        waitUntil("the empty state", () -> texts(overlay).contains("暂无订单"));
        // Child 1 of the overlay is its image, and it must come from the empty-order icon.
        ImageView image = (ImageView) ((ViewGroup) overlay).getChildAt(1);
        assertEquals(R.mipmap.icon_order_empty, shadowOf(image.getDrawable()).getCreatedFromResId());

        // the backend is out of reach: the first load of 全部订单 fails
        StubServer down = server;
        // With the server stopped, the first load of the next sub-tab fails.
        down.stop();
        tab(shown(main, R.id.mHomeContent).getView().findViewById(R.id.mainTabLayout), 3);
        View failed = shown(main, R.id.mOrderContent).getView().findViewById(R.id.mLoadingOverLayView);
        waitUntil("the failure overlay", () -> texts(failed).contains("重新加载"));
        assertTrue(texts(failed).contains("加载失败"));
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        backUp(down);
        ((ViewGroup) failed).getChildAt(3).performClick();
        waitUntil("the retry loads", () -> failed.getVisibility() == View.GONE && rows(list(main)).size() == 10);
    }

    /** Ten more orders like 1001, awaiting confirmation: 待确认 gets a second page and 全部订单 a third. */
    static void tenMore(State state) {
        copies(state, 1001, 3000, 10);
    }

    /** n more orders like the given one, with ids from firstId. */
    static void copies(State state, int like, int firstId, int n) {
        synchronized (state) {
            for (int i = 0; i < n; i++) {
                // Each copy takes the model's owner, room model, status, booking time and dates,
                // and its number gets the loop index appended.
                State.Order o = state.order(like), copy = new State.Order();
                copy.id = firstId + i;
                copy.ownerId = o.ownerId;
                copy.roomModelId = o.roomModelId;
                copy.status = o.status;
                copy.number = o.number + i;
                copy.booked = o.booked;
                copy.checkIn = o.checkIn;
                copy.checkOut = o.checkOut;
                state.orders.add(copy);
            }
        }
    }

    @Test
    public void failedRefreshKeepsTheListGoing() {
        // Ten pending copies bring 全部订单 to twenty-one orders, two full pages and one row on page
        // three.
        tenMore(server.state);
        Main1Activity main = openMain1();
        tab(shown(main, R.id.mHomeContent).getView().findViewById(R.id.mainTabLayout), 3);
        RLPtrFrameLayout all = list(main);
        waitUntil("全部订单 page 1", () -> rows(all).size() == 10);
        scrollToEnd(all);
        waitUntil("page 2", () -> rows(all).size() == 20);
        StubServer down = server;
        down.stop();
        all.getRecyclerView().scrollBy(0, -100000);
        pull(all);
        waitUntil("the refresh fails", () -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        backUp(down);
        // The restarted server has only its seed orders, so the ten copies are added again to keep
        // page three.
        tenMore(server.state);
        // the two pages shown stay: loading more gives page 3, and a refresh can be pulled again
        scrollToEnd(all);
        // Page three follows the two shown pages, so the failed refresh left the page count where
        // it was.
        waitUntil("page 3", () -> rows(all).size() == 21);
        all.getRecyclerView().scrollBy(0, -100000);
        pull(all);
        // A second pull still works after the failed one and shows page one again.
        waitUntil("page 1 again", () -> rows(all).size() == 10);
    }

    @Test
    public void failedLoadMoreAsksForThatPageAgain() {
        // With ten copies, 待确认 has twelve rows, so page two holds two.
        tenMore(server.state);
        RLPtrFrameLayout list = list(openMain1());
        waitUntil("待确认 page 1", () -> rows(list).size() == 10);
        StubServer down = server;
        down.stop();
        scrollToEnd(list);
        waitUntil("page 2 fails", () -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        backUp(down);
        tenMore(server.state);
        // The small upward scroll lets the next scroll to the end count as reaching the end again.
        list.getRecyclerView().scrollBy(0, -100);
        scrollToEnd(list);
        // Twelve rows mean the failed page two was asked for again.
        waitUntil("page 2", () -> rows(list).size() == 12);
        assertEquals("没有更多数据了", footer(list));
    }

    @Test
    public void leavingBeforeAConfirmIsAnsweredDoesNotCrash() {
        login();
        // The controller is kept so the screen can be paused, stopped and destroyed by hand.
        ActivityController<Main1Activity> screen = Robolectric.buildActivity(Main1Activity.class).setup();
        RLPtrFrameLayout list = list(screen.get());
        waitUntil("待确认 is listed", () -> rows(list).size() == 2);
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that reach any thread's default handler are recorded instead of ending the
        // run, and the previous handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // the backend answers only once the screen is gone
            synchronized (server.state) {
                row(list, 0).findViewById(R.id.has_room_order).performClick();
                screen.pause().stop().destroy();
            }
            // The app gets up to two seconds to crash on the late answer, and the wait ends early
            // if it does.
            long end = System.currentTimeMillis() + 2000;
            waitUntil("the answer is in", () -> crash[0] != null || System.currentTimeMillis() > end);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(app);
        }
        assertNull(crash[0]);
    }

    @Test
    public void confirmOrRefuseFromRow() {
        synchronized (server.state) {
            // Moving 1011 to CFM adds it to 待确认, for three rows.
            server.state.order(1011).status = "CFM";
        }
        Main1Activity main = openMain1();
        RLPtrFrameLayout list = list(main);
        waitUntil("待确认 is listed", () -> rows(list).size() == 3);

        // the guest cancelled meanwhile: the backend refuses to confirm the stale row
        synchronized (server.state) {
            // 1002 is row 0, and cancelling it now makes the row stale.
            server.state.order(1002).status = "CAN";
        }
        row(list, 0).findViewById(R.id.has_room_order).performClick();
        waitUntil("the refusal is shown", () -> "订单已处理，无需再次确认".equals(ShadowToast.getTextOfLatestToast()));
        // The confirm dialog closes even though the backend refused.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The refusal leaves the list as it was; only the pull below drops 1002.
        assertEquals(3, rows(list).size());
        pull(list);
        waitUntil("the list is refreshed", () -> rows(list).size() == 2);

        row(list, 0).findViewById(R.id.has_room_order).performClick();
        waitUntil("1001 is confirmed", () -> rows(list).size() == 1 && "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming sets confirmResult to 1 on the backend and leaves 1001 in BKD.
        assertEquals("BKD", server.state.order(1001).status);
        assertEquals(1, server.state.order(1001).confirmResult);

        row(list, 0).findViewById(R.id.reject_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reasons = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("订单取消原因", "HO取消", "RO取消", "客人取消", "住客未到"), texts(reasons.getWindow().getDecorView()));
        ListView choices = reasons.findViewById(com.belnovel.framework.R.id.choice_window_listview);
        // Choosing the third reason, at position 2, records confirmResult 6 and cancels 1011.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        waitUntil("1011 is refused", () -> rows(list).isEmpty());
        assertEquals(6, server.state.order(1011).confirmResult);
        assertEquals("CAN", server.state.order(1011).status);
        assertFalse(reasons.isShowing());
        // With its last row gone, the list shows the empty state.
        assertTrue(texts(shown(main, R.id.mOrderContent).getView()).contains("暂无订单"));
    }
}
