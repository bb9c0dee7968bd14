/*
 * Turns a list of maps into RecyclerView rows showing each map's "title" and "content", and shows
 * one placeholder row when the list is empty. getItemCount and getItemViewType agree on this: an
 * empty list counts as one item of the empty type. For that item, onCreateViewHolder builds an
 * EmptyHolder and onBindViewHolder fills it with placeholder text.
 */
package app.task.infragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yr.R;

import java.util.List;
import java.util.Map;

/**
 * item的adapter
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Held by reference, so changes the caller makes to this list appear once the adapter is
   * notified.
   */
  private List<Map<String, Object>> messages;
  private Context context;

  /**
   * View type of the placeholder row shown when messages is empty.
   */
  private int EMPTY_ITEM = 0;

  private int DEFAULT_ITEM = 1;

  public MessageAdapter(List<Map<String, Object>> messages, Context context) {
    this.messages = messages;
    this.context = context;
  }

  @Override
  public long getItemId(int position) {
    return super.getItemId(position);
  }

  @Override
  public int getItemViewType(int position) {

    // The type depends only on whether the list is empty, not on position, so all rows in one
    // state share a single type.
    return messages.size() == 0 ? EMPTY_ITEM : messages.size() > 0 ? DEFAULT_ITEM : super.getItemViewType(position);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    RecyclerView.ViewHolder holder;
    // The placeholder type inflates task_inprogress_item and message rows inflate
    // task_inprogress_item2. The placeholder is wrapped in EmptyHolder, message rows in MessageHolder.
    if (i == EMPTY_ITEM) {

      View emptyView = LayoutInflater.from(context).inflate(R.layout.task_inprogress_item, viewGroup, false);

      holder = new EmptyHolder(emptyView);
    } else {

      View itemView = LayoutInflater.from(context).inflate(R.layout.task_inprogress_item2, viewGroup, false);
      holder = new MessageHolder(itemView);
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
    if (viewHolder instanceof EmptyHolder) {

      EmptyHolder emptyHolder = (EmptyHolder) viewHolder;
      emptyHolder.textView.setText("暂无数据");

    } else if (viewHolder instanceof MessageHolder) {

      MessageHolder messageHolder = (MessageHolder) viewHolder;
      // Each map needs non-null "title" and "content" values, because toString is called on both.
      Map<String, Object> map = messages.get(i);
      String title = map.get("title").toString();
      String content = map.get("content").toString();
      messageHolder.titleTextView.setText(title);
      messageHolder.contentTextView.setText(content);
    }

  }

  @Override
  public int getItemCount() {
    // Reports one row for an empty list so the placeholder appears: 0 messages give 1 row, 3
    // messages give 3.
    return messages.size() > 0 ? messages.size() : 1;
  }

  public class MessageHolder extends RecyclerView.ViewHolder {
    private TextView titleTextView;
    private TextView contentTextView;

    public MessageHolder(@NonNull View itemView) {
      super(itemView);
      titleTextView = itemView.findViewById(R.id.title);
      contentTextView = itemView.findViewById(R.id.content);
    }
  }

  public class EmptyHolder extends RecyclerView.ViewHolder {
    private TextView textView;

    public EmptyHolder(@NonNull View itemView) {
      super(itemView);
      // The placeholder reuses the subject text view of the task row layout.
      textView = itemView.findViewById(R.id.progress_subject);
    }
  }

}
