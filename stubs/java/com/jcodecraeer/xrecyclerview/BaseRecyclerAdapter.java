package com.jcodecraeer.xrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the list adapter of the app's XRecyclerView fork (not in the published library):
 * one row layout per item of the caller's own list, filled by convert(); the click listeners go on
 * the row view, so they read the item back from the tag convert() sets.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    private final List<T> data;
    private final int layoutId;
    private final View.OnClickListener itemClick;
    private final View.OnLongClickListener itemLongClick;

    public BaseRecyclerAdapter(List<T> data, int layoutId, View.OnClickListener itemClick,
                               View.OnLongClickListener itemLongClick) {
        this.data = data;
        this.layoutId = layoutId;
        this.itemClick = itemClick;
        this.itemLongClick = itemLongClick;
    }

    public abstract void convert(BaseRecyclerHolder holder, T item);

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (itemClick != null) {
            row.setOnClickListener(itemClick);
        }
        if (itemLongClick != null) {
            row.setOnLongClickListener(itemLongClick);
        }
        return new BaseRecyclerHolder(row);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
