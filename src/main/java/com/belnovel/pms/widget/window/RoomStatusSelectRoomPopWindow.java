/*
 * Shows a popup that lists room models grouped by unit name. It sits just below an anchor view and
 * spans the screen width. The six-argument openRoomInfoPopup stores the list, the selected index
 * and both listeners, then calls the two-argument form, which inflates the layout, binds views
 * through initView then setView, and sizes and shows a new PopupWindow. The adapter shows a unit
 * header only where the unit name changes from the previous row, colors the row at
 * currRoomModelIndex blue, and on a tap dismisses the popup before reporting the chosen model and
 * its position. The two-argument form reads fields set earlier, so without a prior six-argument
 * call it shows an empty list with index 0.
 */
package com.belnovel.pms.widget.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnovel.framework.uikit.utils.ScreenUtil;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperAdapter;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperViewHolder;
import com.belnovel.pms.R;
import com.belnovel.pms.net.model.RoomModel;

import java.util.ArrayList;

/**
 * 房态页选择房型的弹窗
 */

@SuppressLint("NewApi")
public class RoomStatusSelectRoomPopWindow {

    private Activity activity = null;
    private PopupWindow popupWindow = null;


    private View contentLayout;

    private RecyclerView recyclerView;
    private ImageView closeImage;

    /**
     * Starts as an empty list so setView can bind an adapter before any caller list is stored; the
     * six-argument openRoomInfoPopup replaces the reference with the caller's list.
     */
    private ArrayList<RoomModel> roomModels = new ArrayList<>();

    /**
     * Position of the selected room model; its row text is blue and setView scrolls to it when the
     * value is zero or more.
     */
    private int currRoomModelIndex;


    private PopupWindow.OnDismissListener dismissListener;

    /**
     * Read when a row is tapped; while it is null, a tap neither dismisses the popup nor reports
     * anything.
     */
    public OnChangeRMListener onChangeRMListener;

    public interface OnChangeRMListener {
        void onChangeRM(RoomModel bean,int index);
    }


    public RoomStatusSelectRoomPopWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call overwrites both listeners, the list and the index before building the popup, so a
     * later call with different arguments fully replaces the earlier selection state.
     */
    public void openRoomInfoPopup(View rooview, View parent,
                                  ArrayList<RoomModel> roomModels, int currRoomModelIndex,
                                  OnChangeRMListener listener,
                                  PopupWindow.OnDismissListener dismissListener) {
        this.onChangeRMListener = listener;
        this.dismissListener = dismissListener;
        this.roomModels = roomModels;
        this.currRoomModelIndex = currRoomModelIndex;
        openRoomInfoPopup(rooview, parent);
    }

    /**
     * Inflates a fresh layout and creates a new PopupWindow on every call, so popupWindow always
     * refers to the most recently opened one.
     */
    public void openRoomInfoPopup(View rooview, View parent) {
        // 利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ViewGroup menuView = (ViewGroup) inflater.inflate(
                R.layout.window_roomstatus_select_room, null, true);
        initView(menuView);
        setView();

        WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int   w    =   metrics.widthPixels;
        // Height is the screen height minus the anchor's bottom edge minus 49dp. For example, a
        // 1920 px screen, a bottom of 300 and a density of 3 (49dp = 147 px) give 1473 px.
        // getBottom is measured relative to the anchor's parent.
        int   h = metrics.heightPixels-rooview.getBottom()-ScreenUtil.dp2px(activity,49);


        // 让popupwindow view 这个组件填充的范围是 PopupWindow本身
        popupWindow = new PopupWindow(menuView, w, h);
        // 设置背景后点击外部区域才能关闭弹窗
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Registers a no-op dismiss listener, which the caller's listener replaces below when one
        // was supplied.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // 设置popupwindow出现和消失动画
        popupWindow.setAnimationStyle(R.style.popwindow_anim_from_fade_style);
        popupWindow.isOutsideTouchable();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The x offset is 0 and the y offset is the anchor's bottom, so the popup's top edge
        // starts where the anchor ends, matching the height computed above.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, rooview.getBottom());
        // The caller's listener is attached after the popup is shown, replacing the no-op one.
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
        popupWindow.update();
    }

    /**
     * 初始化一些控件
     */
    public void initView(View view) {
        contentLayout = view.findViewById(R.id.roomstatus_rootview);
        recyclerView = (RecyclerView) view.findViewById(R.id.roomstatus_room_list);


    }

    public void setView() {

       // Must run after initView, which assigns recyclerView; the adapter is built over the
       // current roomModels reference.
       recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
       recyclerView.setAdapter(new RommListAdapter(activity, roomModels, R.layout.item_recycle_roomstatus_room));

        // A negative index skips scrolling, and since no layoutPosition is negative, no row gets
        // the blue color either.
        if (currRoomModelIndex >= 0) {
            recyclerView.scrollToPosition(currRoomModelIndex);
        }
    }



    /**
     * Inner, non-static class so onBind can reach currRoomModelIndex, onChangeRMListener, activity
     * and dismiss of the enclosing popup.
     */
    public class RommListAdapter extends SuperAdapter<RoomModel> {

        public RommListAdapter(Context context, ArrayList<RoomModel> items, int layoutResId) {
            super(context, items, layoutResId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int layoutPosition, final RoomModel item) {
            TextView titleText = (TextView) holder
                    .findViewById(R.id.item_roomstatus_innname);
            TextView contentText = (TextView) holder
                    .findViewById(R.id.item_roomstatus_roomname);
            View line = holder.findViewById(R.id.view_line);

            // The tag marks the row kind: 1 for the first row, 2 for a row that starts a new unit,
            // 3 for a row continuing the previous unit. For units A, A, B the tags are 1, 3, 2,
            // with headers and lines shown on rows 0 and 2.
            if (layoutPosition == 0) {
                titleText.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                titleText.setText(item.unitName);
                holder.itemView.setTag(1);
            } else if (TextUtils.equals(item.unitName, getItem(layoutPosition - 1).unitName)) {
                titleText.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                holder.itemView.setTag(3);
            } else {
                titleText.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                titleText.setText(item.unitName);
                holder.itemView.setTag(2);
            }
            contentText.setText(item.roomModelName);
            holder.itemView.setContentDescription(item.unitName);
            // Only the room-name text reacts to taps, not the whole row or the header.
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChangeRMListener != null) {
                        // The popup is dismissed before the callback runs, so the dismiss listener
                        // fires ahead of onChangeRM.
                        dismiss();
                        onChangeRMListener.onChangeRM(item,layoutPosition);
                    }
                }
            });
            // Compares against the index given when the popup opened; choosing a row does not move
            // the highlight, since a tap only dismisses.
            if (currRoomModelIndex == layoutPosition) {
                contentText.setTextColor(activity.getResources().getColor(R.color.blue_04));
            } else {
                contentText.setTextColor(activity.getResources().getColor(R.color.gray_04));
            }
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isshow() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }
}
