/*
 * A singleton that flattens a view tree into a list of click candidates, finds the one under a
 * touch point, and builds a view's offset and class-name path up to the root. findAllView starts
 * each pass by resetting hasListView, rootScrollView and currScrollY. isUsefulView reads
 * hasListView while the walk runs, so a view visited before any ListView is judged with it still
 * false. Views go in at the front, so children come ahead of their parents when matchTouchView
 * scans. Nothing here clears vieXPathParents; traverseNodeLocation only prepends to it, so it
 * builds up across calls.
 */
package com.belnovel.record.traceless;

import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.belnovel.record.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * description:  遍历视图树
 */

public class ViewsTree {

    private static ViewsTree instance;
    public ScrollView rootScrollView;
    /**
     * findAllView clears and returns this same list, so a later call also empties the list an
     * earlier caller still holds.
     */
    private final List<View> views = new ArrayList<>();

    protected ViewsTree() {
    }

    /**
     * Returns singleton class instance
     */
    public static ViewsTree getInstance() {
        if (instance == null) {
            synchronized (ViewsTree.class) {
                if (instance == null) {
                    instance = new ViewsTree();
                }
            }
        }
        return instance;
    }


    /**
     * 遍历以rootView为根节点的所有View
     */
    public List<View> findAllView(View rootView) {
        if (rootView != null) {

            rootScrollView = null;

            // Reset before the walk because addViewToViews sets this flag and isUsefulView reads
            // it during the walk.
            hasListView = false;
            views.clear();

            iteratorView(rootView);
            L.i("findAllView end---->views.size()=" + views.size());

            // Without a root ScrollView the scroll offset drops to zero. Otherwise it holds the
            // ScrollView's offset at this pass.
            if (rootScrollView == null) {
                currScrollY = 0;
            }

            return views;
        } else {
            return null;
        }
    }

    /**
     * 将所有子孙View放到队列中
     */
    private void iteratorView(View v) {
        if (v instanceof ViewGroup) {
            addViewToViews(v);
            final ViewGroup parent = (ViewGroup) v;

            // 高德地图包中的ScrollView不作为根ScrollView
            String packageName = parent.getClass().getPackage().toString();
            // This runs for each qualifying ScrollView, so the last one visited in the walk wins,
            // not the outermost.
            if (parent instanceof ScrollView && !packageName.contains("com.amap.api")) {
                this.hasRootScrollView((ScrollView) parent);
            }
            final int childCount = parent.getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                final View child = parent.getChildAt(childIndex);
                iteratorView(child);
            }
        } else {
            addViewToViews(v);
        }
    }

    /**
     * 将View加入进队列中
     */
    private void addViewToViews(View v) {
        // The match is on the simple class name, so any class whose name contains ListView, such
        // as ExpandableListView, sets the flag.
        if (v.getClass().getSimpleName().contains("ListView")) {
            hasListView = true;
            L.d("");
        }

        if (isUsefulView(v)) {
            // Prepending reverses the visit order: a root R with useful children A then B ends up
            // as [B, A, R].
            views.add(0, v);
        }

    }

    private int nodeTop = 0;
    private int nodeLeft = 0;
    public boolean hasListView = false;
    public int currScrollY = 0;
    public List<String> vieXPathParents = new ArrayList<>();

    public void hasRootScrollView(ScrollView scrollView) {
        rootScrollView = scrollView;
        // The offset is read, not listened for, so the screen's own scroll listener stays set.
        if (rootScrollView != null) {
            currScrollY = rootScrollView.getScrollY();
        }
    }

    /**
     * 获取当前点击的View，遍历节点树
     */

    public View matchTouchView(List<View> views, MotionEvent ev) {
        int[] location = new int[2];
        // The first hit is returned. Children sit before their parents in the list, so the
        // innermost useful view under the point wins.
        for (int i = 0; i < views.size(); i++) {

            View view = views.get(i);
            if (view.isShown()) {
                view.getLocationOnScreen(location);

                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);

                // Rechecked here because visibility, enabled state or listeners may have changed
                // since findAllView ran.
                if (rect.contains((int) ev.getX(), (int) ev.getY()) && isUsefulView(view)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * 判断有用的View节点
     * 1.可见
     * 2.可用
     * 3.有点击监听，或在含ListView的视图树中设置了Tag
     */
    private boolean isUsefulView(View view) {
        if (view == null) return false;

        // hasOnClickListeners exists only from API 15. Below that, a view qualifies only if it is
        // clickable, has a tag, and sits in a tree that has a ListView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (view.getVisibility() == View.VISIBLE && view.isEnabled() && (view.hasOnClickListeners() || (hasListView && view.getTag() != null))) {
                return true;
            } else {
                return false;
            }
        } else {
            if (view.getVisibility() == View.VISIBLE && view.isEnabled() && view.isClickable() && hasListView && view.getTag() != null) {
                return true;
            } else {
                return false;
            }
        }


    }


    /**
     * 获取点击节点的坐标
     * 遍历树形结构，累加距离
     */

    public int[] traverseNodeLocation(View view) {

        // Reset because traverseAllNodeXPath adds into these fields.
        nodeTop = 0;
        nodeLeft = 0;
        // 包括view本身坐标
        traverseAllNodeXPath(view, view.getParent());
        int[] location = {nodeLeft, nodeTop};

        return location;
    }

    /**
     * 遍历从View本身到RootView的节点
     * 累加各节点的距离确定位置，并记录节点路径
     */
    private void traverseAllNodeXPath(View fromView, ViewParent parent) {
        if (fromView == null) {
            return;
        }
        // getTop and getLeft are relative to the parent, so summing them up the chain gives the
        // offset from the top ancestor, without scroll or translation. Example: a button at top 40
        // inside a layout at top 100 gives nodeTop 140.
        nodeTop += fromView.getTop();
        nodeLeft += fromView.getLeft();

        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup pt = (ViewGroup) parent;
                // A class name gets an [index] suffix only when it has siblings. Example: the
                // third of three children that is a TextView becomes TextView[2].
                if (pt.getChildCount() > 1) {   // 如果具有兄弟节点
                    int childIndex = pt.indexOfChild(fromView);  //遍历节点下标      indexXPath
                    String itm = "" + fromView.getClass().getSimpleName() +
                            "[" + childIndex + "]";
                    vieXPathParents.add(0, itm +
                            "");
                } else {// 没有兄弟节点
                    String itm = "" + fromView.getClass().getSimpleName();
                    vieXPathParents.add(0, "" + itm +
                            "");
                }

                traverseAllNodeXPath(pt, pt.getParent());
            } else {
                // A parent that is not a ViewGroup ends the walk after adding the name with no
                // index. A null parent ends it with nothing added.
                vieXPathParents.add(0, "" + fromView.getClass().getSimpleName() +
                        "");
            }
        } else {
            return;
        }
    }


    public String getViewXPaht(List<String> vieXPathParents) {
        if (vieXPathParents != null && vieXPathParents.size() > 0) {
            StringBuffer sb = new StringBuffer();

            // Each segment is followed by a slash, so [FrameLayout, TextView[2]] gives
            // FrameLayout/TextView[2]/ with a trailing slash.
            for (int i = 0; i <= vieXPathParents.size() - 1; i++) {
                sb.append(vieXPathParents.get(i) + "" + '/');
            }
            return sb.toString();
        }
        return "";
    }
}
