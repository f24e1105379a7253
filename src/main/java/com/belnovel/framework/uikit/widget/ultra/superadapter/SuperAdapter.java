/*
 * RecyclerView adapter for one row layout, with an optional single header view before the data and
 * an optional single footer view after it. The data list passed in is the same one the adapter
 * reads and changes. Header and footer use view types -1 and -2, are created from the stored views
 * and are never bound. Data rows use type 0, are inflated from the layout and are bound through
 * the subclass's onBind, which receives the adapter position.
 */
package com.belnovel.framework.uikit.widget.ultra.superadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 单一行布局的RecyclerView适配器，可加一个头部和一个尾部。
 * Positions count the header: the data index is the position minus one when a header is set.
 */
public abstract class SuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    private final Context mContext;
    private final List<T> mData;
    private final int mLayoutResId;
    private View mHeaderView;
    private View mFooterView;
    private OnItemClickListener mOnItemClickListener;

    public SuperAdapter(Context context, List<T> items, int layoutResId) {
        mContext = context;
        // The caller's list itself is stored, so replaceAll and addAll change that list too.
        mData = items;
        mLayoutResId = layoutResId;
    }

    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int index) {
        return mData.get(index);
    }

    public void replaceAll(List<T> items) {
        mData.clear();
        // addAll also notifies, so one refresh covers both the clear and the add.
        addAll(items);
    }

    public void addAll(List<T> items) {
        // A null list adds nothing but still triggers a refresh.
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        // There is only one header slot: a second call replaces the first view.
        mHeaderView = view;
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterView = view;
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private int getHeaderCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 3 items and a footer give 5 positions: 0 is the header, 1 to 3 are
        // items 0 to 2, and 4 is the footer.
        return getHeaderCount() + mData.size() + (mFooterView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        // A position past the data can only be the footer, since getItemCount adds at most one.
        return position - getHeaderCount() < mData.size() ? 0 : TYPE_FOOTER;
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same stored view is wrapped each time, with no inflation.
            return new SuperViewHolder(mHeaderView);
        }
        if (viewType == TYPE_FOOTER) {
            return new SuperViewHolder(mFooterView);
        }
        return new SuperViewHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(final SuperViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        if (viewType != 0) {
            // Header and footer carry no data, so they are not bound.
            return;
        }
        onBind(holder, viewType, position, getItem(position - getHeaderCount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so it stays correct after rows shift; it
                    // still includes the header.
                    mOnItemClickListener.onItemClick(v, viewType, holder.getLayoutPosition());
                }
            }
        });
    }
}
