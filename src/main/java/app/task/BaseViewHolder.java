/*
 * Wraps a BaseAdapterHelper as a RecyclerView view holder: the helper's view becomes the item
 * view, and the helper stays available through the getter.
 */
package app.task;

import android.support.v7.widget.RecyclerView;

import com.classic.adapter.BaseAdapterHelper;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private BaseAdapterHelper mAdapterHelper;

    public BaseViewHolder(BaseAdapterHelper adapterHelper) {
        super(adapterHelper.getView());
        this.mAdapterHelper = adapterHelper;
    }

    public BaseAdapterHelper getAdapterHelper() {
        return mAdapterHelper;
    }

}
