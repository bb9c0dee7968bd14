/*
 * Binds MyLiveList rows into a RecyclerView: a title of corp name in brackets plus subject, a
 * source line with sender and progress percent, and a time. Edit mode decides whether each row
 * shows a check icon, whose image follows the item's select flag. A row click hands its position
 * and the whole list to the listener. notifyAdapter and setEditMode both rebind every row.
 */
package app.task.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 待审核进度列表：编辑模式（1）下每行前显示选择框，点击行交给 OnItemClickListener。
 */
public class MineRadioAdapter extends RecyclerView.Adapter<MineRadioAdapter.ViewHolder> {
    /**
     * Mode 0 hides the check icon; any other value shows it.
     */
    private static final int MYLIVE_MODE_CHECK = 0;
    private final Context context;
    private List<MyLiveList> mMyLiveList = new ArrayList<>();
    private int mEditMode = MYLIVE_MODE_CHECK;
    private OnItemClickListener mOnItemClickListener;

    public MineRadioAdapter(Context context) {
        this.context = context;
    }

    /** isAdd 为 false 时改用传入的列表，否则追加。 */
    public void notifyAdapter(List<MyLiveList> myLiveList, boolean isAdd) {
        // With isAdd false the caller's list itself is kept, so a later append adds into that same
        // list.
        if (!isAdd) {
            this.mMyLiveList = myLiveList;
        } else {
            this.mMyLiveList.addAll(myLiveList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so select flags changed through it show after the next rebind.
     */
    public List<MyLiveList> getMyLiveList() {
        return mMyLiveList;
    }

    public void setEditMode(int editMode) {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the position argument.
        MyLiveList item = mMyLiveList.get(holder.getAdapterPosition());
        holder.mTvTitle.setText("[ " + item.getCorpName() + " ] " + item.getSubject());
        holder.mTvSource.setText(item.getSenderName() + "  汇报进度 " + item.getFinishRat() + "%");
        holder.mTvTime.setText(item.getCreateTime());
        holder.mCheckBox.setVisibility(mEditMode == MYLIVE_MODE_CHECK ? View.GONE : View.VISIBLE);
        holder.mCheckBox.setImageResource(item.isSelect() ? R.drawable.ic_checked : R.drawable.ic_uncheck);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The position is read at click time; getAdapterPosition gives -1 (NO_POSITION) if
                // the row was removed before layout.
                mOnItemClickListener.onItemClickListener(holder.getAdapterPosition(), mMyLiveList);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMyLiveList.size();
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, List<MyLiveList> myLiveList);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mCheckBox;
        final TextView mTvTitle, mTvSource, mTvTime;

        ViewHolder(View itemView) {
            super(itemView);
            mCheckBox = itemView.findViewById(R.id.check_box);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvSource = itemView.findViewById(R.id.tv_source);
            mTvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
