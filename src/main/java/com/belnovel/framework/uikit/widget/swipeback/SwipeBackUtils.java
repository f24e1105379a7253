package com.belnovel.framework.uikit.widget.swipeback;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

public class SwipeBackUtils {

    /**
     * Makes the window translucent, so the activity below is drawn while this one slides away.
     * Before Android 11 this is only reachable through the hidden convertToTranslucent.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
            return;
        }
        try {
            for (Method method : Activity.class.getDeclaredMethods()) {
                if (method.getName().equals("convertToTranslucent")) {
                    method.setAccessible(true);
                    method.invoke(activity, new Object[method.getParameterTypes().length]);
                    return;
                }
            }
        } catch (Exception ignored) {
            // The page then stays opaque while it slides.
        }
    }
}
