/*
 * Keeps a static list of activities in the order callers add them with addActivity and remove them
 * with removeActivity. The last entry counts as the top activity, and removeAllActivity finishes
 * every entry and then empties the list.
 */
package com.belnovel.framework.uikit.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有存活的Activity
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity, Class<?> cls) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity, as on exit.
     */
    public static void removeAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public static boolean isActivityExist(Class<?> cls) {
        for (Activity activity : activities) {
            // Matches the exact runtime class, so an instance of a subclass of cls does not count.
            if (activity.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    /**
     * The activity added last, or null when none is alive.
     */
    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
