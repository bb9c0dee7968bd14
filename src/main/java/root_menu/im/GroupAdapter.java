/*
 * Lists group names in an adapter backed directly by the shared Global.GroupDataList. getCount,
 * getItem and getView all read that list through one accessor, and each row shows only the group's
 * name.
 */
package root_menu.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Group;

import com.yr.R;

import constant.Global;

import java.util.List;

/**
 * 群组列表：每次都从 Global.GroupDataList 读（该列表会被整个替换），行号即列表下标。
 */
public class GroupAdapter extends BaseAdapter {
    private final Context context;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the global list itself on every call rather than a copy held here, so when that list
     * is replaced the adapter sees the new one at its next redraw.
     */
    private List<Group> groups() {
        return Global.GroupDataList;
    }

    @Override
    public int getCount() {
        return groups() == null ? 0 : groups().size();
    }

    @Override
    public Group getItem(int position) {
        return groups().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_item, null);
        }
        Group group = getItem(position);
        ((TextView) convertView.findViewById(R.id.group_item_name)).setText(group.getgName());
        return convertView;
    }
}
