package com.belnovel.framework.uikit.widget.statusbar.compat;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ResourceUtils {

    /**
     * Returns the colour value of a colour resource.
     */
    public static int getColorId(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
