package com.belnovel.pms.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * adjustResize has no effect on a window drawn under a translucent status bar. This shrinks the
 * activity's content to the visible area while the soft keyboard covers part of it.
 */
public class AndroidAdjustResizeBugFix {

    public static void assistActivity(Activity activity) {
        final View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                int screenHeight = content.getRootView().getHeight();
                // A keyboard takes more than a quarter of the screen; anything less is a system bar.
                int height = screenHeight - visible.bottom > screenHeight / 4
                        ? visible.bottom - location[1] : ViewGroup.LayoutParams.MATCH_PARENT;
                ViewGroup.LayoutParams params = content.getLayoutParams();
                if (params.height != height) {
                    params.height = height;
                    content.requestLayout();
                }
            }
        });
    }
}
