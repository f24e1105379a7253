package com.belnovel.framework.uikit.widget.ultra.superadapter;

import android.view.View;

public interface OnItemClickListener {

    /**
     * @param position the adapter position, which counts a header view
     */
    void onItemClick(View itemView, int viewType, int position);
}
