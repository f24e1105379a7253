/*
 * ViewHolder that adds a generic findViewById, so callers get the view already cast to the type
 * they assign it to.
 */
package com.belnovel.framework.uikit.widget.ultra.superadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SuperViewHolder extends RecyclerView.ViewHolder {

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }
}
