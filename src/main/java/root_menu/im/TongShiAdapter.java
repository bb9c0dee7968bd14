/*
 * Flattens a DeptInfo tree into ListView rows with collapsible branches. The constructor walks the
 * tree once into a pre-order cache. The visible list is a filtered copy of that cache, rebuilt
 * whenever a branch's expand button toggles its flag. Each row is a recycled TongShiItem, indented
 * and shaded by the node's level.
 */
package root_menu.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bean.DeptInfo;

import com.fn.FNApplication;
import com.yr.R;

import java.util.ArrayList;
import java.util.List;

import root_menu.view.DrawableTextView;

public class TongShiAdapter extends BaseAdapter {
	FNApplication app = FNApplication.getContext();

	private List<DeptInfo> allsCache = new ArrayList<DeptInfo>();// 扔在这，放列表的所有数据

	/**
	 * alls is indexed by adapter position; getItem, getView and filterDeptInfo all read it with
	 * that same index.
	 */
	private List<DeptInfo> alls = new ArrayList<DeptInfo>();// 需要展示出来的，和cache的区别是只展示没有折叠的
	private Context con;

	public TongShiAdapter(Context con, DeptInfo rootDeptInfo) {
		this.con = con;
		addDeptInfo(rootDeptInfo);
	}

	/**
	 * Both lists are cleared first so no node of the previous tree stays cached or visible.
	 */
	public void setData(DeptInfo rootDeptInfo) {
		allsCache.clear();
		alls.clear();
		addDeptInfo(rootDeptInfo);
	}

	/**
	 * Pre-order walk: a parent is added before its children, so the root is always the first
	 * cached node.
	 */
	private void addDeptInfo(DeptInfo node) {
		// 不是根结点就加入列表
		if (node.getParent() != null) {
			alls.add(node);
		}
		// 添加到缓存中，无论是不是根结点都要添加
		allsCache.add(node);
		// 不是叶子结点就依次加入其子结点
		if (!node.isLeaf()) {
			for (DeptInfo n : node.getChildren()) {
				addDeptInfo(n);
			}
		}
	}

	/**
	 * Leaves are ignored. For a branch, the expanded flag is flipped and the full cache is
	 * refiltered to non-root nodes whose isParentCollapsed() returns true, then the list redraws.
	 * Because the filter reads the whole pre-order cache, rows keep tree order.
	 */
	public void filterDeptInfo(int position) {
		final DeptInfo n = alls.get(position);
		if (!n.isLeaf()) {
			n.setExpanded(!n.isExpanded());
			alls.clear();
			for (DeptInfo x : allsCache) {
				if (x.getParent() != null && x.isParentCollapsed()) {
					alls.add(x);
				}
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
	public View getView(final int position, View view, ViewGroup parent) {
		final DeptInfo n = alls.get(position);
		final TongShiItem v;
		if (view == null) {
			v = new TongShiItem(con);
		} else {
			v = (TongShiItem) view;
		}
		// Only the first visible row gets the head background.
		if (position == 0) {
			v.bg.setBackgroundResource(R.drawable.selector_head);
		} else {
			v.bg.setBackgroundResource(R.drawable.selector_second);
		}

		if ((n.getLevel()) > 1) {
			Drawable bd = con.getResources().getDrawable(R.drawable.next);
			v.tito.setCompoundDrawables(bd, null, null, null);
		} else {
			v.tito.setCompoundDrawables(null, null, null, null);
		}

		// Shows the department name with its person count in parentheses.
		v.tito.setText(n.getName() + "(" + n.getPsnQty() + ")");

		// Leaves show the enter icon on a non-clickable button; branches get an icon and a text
		// colour that match their expanded state.
		if (n.isLeaf()) {
			v.btn.setImageDrawable(con.getResources().getDrawable(
					R.drawable.jinru));
			v.btn.setClickable(false);
			v.tito.setTextColor(0xff000000);
		} else {
			v.btn.setClickable(true);
			if (n.isExpanded()) {
				v.tito.setTextColor(con.getResources()
						.getColor(R.color.main_color));
				v.btn.setImageResource(R.drawable.parent2);
			} else {
				v.tito.setTextColor(0xff000000);
				v.btn.setImageResource(R.drawable.parent1);
			}
			final TongShiItem item = v;
			// filterDeptInfo has already flipped n's flag, so the icon and colour are set for the
			// new state.
			v.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					filterDeptInfo(position);
					if (n.isExpanded()) {
						((ImageView) v1)
								.setImageResource(R.drawable.parent2);
						item.tito.setTextColor(con.getResources()
								.getColor(R.color.main_color));
					} else {
						((ImageView) v1)
								.setImageResource(R.drawable.parent1);
						item.tito.setTextColor(0xff323232);
					}
				}
			});
		}
		// Indent is 10 dp times (level + 1): level 1 gets 20 dp and level 2 gets 30 dp. The
		// background darkens by 0x111111 per level past 1, so level 1 stays 0xffffffff and level 3
		// becomes 0xffdddddd.
		v.tito.setPadding(app.dip2px(10) * (n.getLevel() + 1), 0, 0, 0);
		v.setBackgroundColor(0xffffffff - 0x111111 * (n.getLevel() - 1));
		return v;
	}

	/**
	 * Row view inflated from tong_shi_item; it keeps references to its background, label and
	 * button so getView can rebind recycled rows without lookups.
	 */
	class TongShiItem extends LinearLayout {

		View bg;
		public DrawableTextView tito;
		public ImageView btn;

		public TongShiItem(Context context) {
			super(context);
			inflate(context, R.layout.tong_shi_item, this);
			bg = findViewById(R.id.bg);
			tito = (DrawableTextView) findViewById(R.id.tito);
			btn = (ImageView) findViewById(R.id.btn);
		}
	}

}
