/*
 * Holds its own item list: onCreateViewHolder inflates the one layout into a BaseAdapterHelper
 * kept by a private Holder and wires a row click that reports the holder's current adapter
 * position, and onBindViewHolder hands that helper, the item and its position to the subclass's
 * onUpdate.
 */
package com.classic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CommonAdapter's CommonRecyclerAdapter (com.classic.adapter): a RecyclerView
 * adapter over a list, each row inflated from one layout and bound in onUpdate through a
 * BaseAdapterHelper; a tap on a row goes to the OnItemClickListener.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position);
    }

    private final Context mContext;
    private final int mLayoutResId;
    private final List<T> mData = new ArrayList<T>();
    private OnItemClickListener mOnItemClickListener;

    public CommonRecyclerAdapter(Context context, int layoutResId) {
        mContext = context;
        mLayoutResId = layoutResId;
    }

    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseAdapterHelper helper = new BaseAdapterHelper(
                LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
        final RecyclerView.ViewHolder holder = new Holder(helper);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onUpdate(((Holder) holder).helper, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** Null for a position outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public List<T> getData() {
        return mData;
    }

    public void addAll(List<T> items) {
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final BaseAdapterHelper helper;

        Holder(BaseAdapterHelper helper) {
            super(helper.getView());
            this.helper = helper;
        }
    }
}
