/*
 * Shows a tree of PersonnelBean nodes as an indented ListView whose folders open and shut. The
 * constructor caches every node once. filterCommReportcl flips a folder and rebuilds the shown
 * rows from that cache in tree order. getView styles each row as a leaf or as a folder.
 */
package secondary.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fn.FNApplication;
import com.yr.R;

import java.util.ArrayList;
import java.util.List;

public class PersonnelAdapter extends BaseAdapter{
    private Context con;
    /**
     * Every node, root included, in depth-first pre-order; alls holds only the rows shown, and
     * list positions index alls.
     */
    private List<PersonnelBean> allsCache=new ArrayList<PersonnelBean>();
    private List<PersonnelBean> alls=new ArrayList<PersonnelBean>();

    public PersonnelAdapter(Context con, PersonnelBean rootCommReportcl){
        this.con=con;
        addCommReportcl(rootCommReportcl);
    }
    /**
     * Nodes whose parent link is null are left out of the shown rows, so parent links must be set
     * before construction; every non-root node starts shown whatever its expanded flag.
     */
    private void addCommReportcl(PersonnelBean node){
        if(node.getParent()!=null)
            alls.add(node);
        allsCache.add(node);
        if(!node.isLeaf()){
            for(PersonnelBean n:node.getChildren())
                addCommReportcl(n);
        }
    }
    public void filterCommReportcl(int position){
        PersonnelBean n=alls.get(position);
        // Leaves (null or empty children) ignore the call, even when the data marks them as
        // folders.
        if(!n.isLeaf()){
            n.setExpanded(!n.isExpanded());
            alls.clear();
            for(PersonnelBean x:allsCache){
                // isParentCollapsed is true only when every ancestor is expanded, so collapsing
                // drops the whole subtree, and reopening restores inner folders as they were left.
                if((x.getParent()!=null)&&(x.isParentCollapsed()))
                    alls.add(x);
            }
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return alls.size();
    }
    @Override
    public Object getItem(int position) {
        return alls.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every style below is set again on each call.
        if (convertView == null)
            convertView = new TextView(con);
        TextView tv=(TextView) convertView;
        tv.setTextColor(Color.BLACK);
        PersonnelBean n=alls.get(position);
        //设置tv
        
        tv.setText("  "+n.getText());  
        tv.setSingleLine();
        tv.setGravity(Gravity.CENTER_VERTICAL);
        //设置图标
        if(n.isLeaf()){
            Drawable img = con.getResources().getDrawable(R.drawable.dept_package);
            img.setBounds(0, 0, 30, 30);
            tv.setCompoundDrawables(img, null, null, null);
            tv.setTextSize(15);
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, FNApplication.getContext().dip2px(35)));
        }else{
            Drawable img = con.getResources().getDrawable(n.isExpanded()?R.drawable.dept_triangle_down:R.drawable.dept_triangle_right);
            img.setBounds(0, 0, 20, 20);
            tv.setCompoundDrawables(null, null, img, null);
            tv.setTextSize(16);
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, FNApplication.getContext().dip2px(40)));
        }
        //设置层次
        tv.setPadding(n.getLevel()*35, 0, 35, 0);
        return convertView;
    }

}
