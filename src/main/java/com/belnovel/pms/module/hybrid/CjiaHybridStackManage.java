package com.belnovel.pms.module.hybrid;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live hybrid pages, oldest first. Pages add themselves when created and remove themselves
 * when destroyed.
 */
public class CjiaHybridStackManage {

    private static final CjiaHybridStackManage stackManage = new CjiaHybridStackManage();
    private final List<Activity> activities = new ArrayList<>();

    public static CjiaHybridStackManage instance() {
        return stackManage;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes the count top-most hybrid pages, or all of them when fewer are open.
     */
    public void popAcBackCount(int count) {
        for (int i = activities.size() - 1; i >= 0 && count > 0; i--, count--) {
            activities.get(i).finish();
        }
    }
}
