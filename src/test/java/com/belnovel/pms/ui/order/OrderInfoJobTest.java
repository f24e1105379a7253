/*
 * Robolectric tests of OrderInfoActivity, opened either from a 待确认 row in Main1 or directly with
 * the dcOrderId extra, against the stub backend's orders 1001 and 1002. They check the texts
 * shown, the confirm or refuse result recorded on the backend order, the dial intents started by
 * the call buttons, and the countdown in R.id.time up to the backend's automatic cancellation.
 * Login and list lookups are shared with OrderJobsTest.
 */
package com.belnovel.pms.ui.order;

import static com.belnovel.pms.ui.fragments.main1.OrderJobsTest.list;
import static com.belnovel.pms.ui.fragments.main1.OrderJobsTest.row;
import static com.belnovel.pms.ui.fragments.main1.OrderJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belnovel.framework.uikit.widget.ultra.loadmore.RLPtrFrameLayout;
import com.belnovel.pms.JobSupport;
import com.belnovel.pms.R;
import com.belnovel.pms.ui.fragments.main1.OrderJobsTest;
import com.belnovel.stubserver.State;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order detail: what it shows, confirm or refuse, calls, the auto-cancel countdown. */
public class OrderInfoJobTest extends JobSupport {

    /**
     * Gathers, through texts, every text in the activity's window.
     */
    static List<String> shown(OrderInfoActivity info) {
        return texts(info.getWindow().getDecorView());
    }

    /** Starts the detail as a row does, for a user logged in. */
    static OrderInfoActivity open(long order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("dcOrderId", order);
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
        // Waits for the order number taken from the backend, which shows that the order has been
        // loaded and bound.
        waitUntil("the order is shown", () -> shown(info).contains("订单号：" + server.state.order(order).number));
        return info;
    }

    static List<String> timer(OrderInfoActivity info) {
        // The countdown's texts; the tests expect five of them, with index 2 reading "00" early in
        // the countdown test.
        return texts(info.findViewById(R.id.time));
    }

    @Test
    public void detailFromRowThenRefuse() {
        RLPtrFrameLayout list = list(OrderJobsTest.openMain1());
        // Two rows are expected under 待确认, and the first of them opens order 1002.
        waitUntil("待确认 is listed", () -> rows(list).size() == 2);
        row(list, 0).performClick();
        OrderInfoActivity info = next(OrderInfoActivity.class);
        State.Order o = server.state.order(1002);
        waitUntil("the order is shown", () -> shown(info).contains("订单号：" + o.number));
        List<String> shown = shown(info);
        // The dates are joined by an em dash and followed by tabs and the night count, matching
        // how the screen lays them out.
        String dates = o.checkIn.format(State.DATE) + "—" + o.checkOut.format(State.DATE) + "\t\t1晚";
        for (String text : new String[] {"待确认", "家庭套房\t(海景公寓)", "两室一厅\t\t1间", dates, "\t\t￥588.00", "房费\t\t￥588.00",
                "陈静\t\t139****0002", "4000000000", "拒绝", "有房"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        assertEquals(View.GONE, info.findViewById(R.id.return_order_room_money).getVisibility());
        List<String> left = timer(info);
        assertEquals(5, left.size());
        // Advancing the looper's clock by two seconds must change the countdown's texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(left + " then " + timer(info), !left.equals(timer(info)));

        // the guest's phone is masked while the order awaits confirmation
        info.findViewById(R.id.order_tell).performClick();
        // A masked phone only shows a toast, so no dial activity is started.
        assertEquals("客人手机号已隐藏，暂不能拨打", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        info.findViewById(R.id.reject_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ListView choices = reasons.findViewById(com.belnovel.framework.R.id.choice_window_listview);
        // Picks the first refusal reason in the choice dialog's list.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        waitUntil("the refusal is shown", () -> shown(info).contains("已取消"));
        // A refusal records confirmResult 5, shows the refund, and blanks the guest's phone.
        assertEquals(5, o.confirmResult);
        assertTrue(shown(info).contains("退款\t\t￥588.00"));
        assertTrue(shown(info).contains("陈静\t\t"));
        assertEquals(View.GONE, info.findViewById(R.id.order_bottom_rl).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.order_time_rl).getVisibility());
    }

    @Test
    public void acceptThenCallGuestAndSupport() {
        OrderJobsTest.login();
        OrderInfoActivity info = open(1001);
        info.findViewById(R.id.has_room_order).performClick();
        waitUntil("the order is confirmed", () -> shown(info).contains("已确认"));
        // A confirmation records confirmResult 1 and reveals the full phone number.
        assertEquals(1, server.state.order(1001).confirmResult);
        assertTrue(shown(info).contains("刘洋\t\t13900000001"));
        assertEquals(View.GONE, info.findViewById(R.id.order_bottom_rl).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.order_time_rl).getVisibility());

        info.findViewById(R.id.order_tell).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The call opens the dialer with a tel: URI rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        info.findViewById(R.id.cjia_tell).performClick();
        assertEquals("tel:4000000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void countdownEndShowsTheAutoCancel() {
        OrderJobsTest.login();
        synchronized (server.state) {
            // The booking time is set so that a full day since booking ends three seconds from
            // now, when the countdown should run out.
            server.state.order(1001).booked = LocalDateTime.now().minusDays(1).plusSeconds(3);
        }
        OrderInfoActivity info = open(1001);
        assertEquals("00", timer(info).get(2));
        try {
            // The wall clock must really pass the deadline, since idling the looper advances only
            // the looper's clock, not LocalDateTime.now().
            Thread.sleep(3500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil("the order is auto-cancelled", () -> shown(info).contains("已取消"));
        // The backend records the automatic cancellation as status CAN.
        assertEquals("CAN", server.state.order(1001).status);
    }
}
