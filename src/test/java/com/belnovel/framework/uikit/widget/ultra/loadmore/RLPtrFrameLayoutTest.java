/*
 * Checks load-more on a laid-out list of 40 rows. Scrolling to the end asks once, and scrolling
 * there again while that load is pending asks nothing. After changeLoadMoreState(4), further ends
 * ask nothing, and setLoadMoreEnabled(true) lets the next end ask again.
 */
package com.belnovel.framework.uikit.widget.ultra.loadmore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperAdapter;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Load-more asks once per end reached and stops after changeLoadMoreState(4) until re-enabled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RLPtrFrameLayoutTest {
    /**
     * An array, so the anonymous listener can increment the count.
     */
    private final int[] loads = {0};

    @Test
    public void loadMoreStopsWhenNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RLPtrFrameLayout list = new RLPtrFrameLayout(activity, null);
        list.setOnRefreshOrLoadMoreListener(new RLPtrFrameLayout.OnRefreshOrLoadMoreListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                loads[0]++;
            }
        });
        list.setAdapter(new SuperAdapter<String>(activity, new ArrayList<>(Collections.nCopies(40, "row")), android.R.layout.simple_list_item_1) {
            public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, String item) {
                ((TextView) holder.itemView).setText(item);
            }
        }, true);
        // The list is measured and laid out at a fixed 320 by 470 so the RecyclerView has a
        // viewport to scroll in. Without layout, scrollBy would not move it.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);

        toEnd(list);
        assertEquals(1, loads[0]);
        toEnd(list); // still loading: no second request
        assertEquals(1, loads[0]);
        list.changeLoadMoreState(4);
        toEnd(list);
        assertEquals(1, loads[0]);
        list.setLoadMoreEnabled(true);
        toEnd(list);
        assertEquals(2, loads[0]);
    }

    private static void toEnd(RLPtrFrameLayout list) {
        // Moving up a little first means the following scroll reaches the end anew each time,
        // rather than resting at an end already reached.
        list.getRecyclerView().scrollBy(0, -50);
        list.getRecyclerView().scrollBy(0, 100000);
    }
}
