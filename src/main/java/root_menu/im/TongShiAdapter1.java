/*
 * Flattens an OverallBean organization tree into ListView rows with collapsible branches. It works
 * like TongShiAdapter, but labels rows with the short name and drops the root by its position
 * instead of by its parent. The visible list is rebuilt from a pre-order cache whenever a branch
 * toggles. The row class is public so the activity can trigger a row's expand button.
 */
package root_menu.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bean.OverallBean;

import com.fn.FNApplication;
import com.yr.R;

import java.util.ArrayList;
import java.util.List;

import root_menu.view.DrawableTextView;

public class TongShiAdapter1 extends BaseAdapter {
	FNApplication app = FNApplication.getContext();

	private List<OverallBean> allsCache = new ArrayList<OverallBean>();// 扔在这，放列表的所有数据

	private List<OverallBean> alls = new ArrayList<OverallBean>();// 需要展示出来的，和cache的区别是只展示没有折叠的
	private Context con;

	/**
	 * With isFirst, the root is removed from the cache, since it is always the first cached node.
	 * The root is marked expanded before the initial filter fills the visible list.
	 */
	public TongShiAdapter1(Context con, OverallBean rootOverallBean, boolean isFirst) {
		this.con = con;
		addOverallBean(rootOverallBean);
		if(isFirst){
			allsCache.remove(0);
		}
		rootOverallBean.setExpanded(true);
		for (OverallBean x : allsCache) {
			if (x.isParentCollapsed()) {
				alls.add(x);
			}
		}
	}

	/**
	 * Pre-order walk: every node, root included, goes into the cache, and only the filter decides
	 * visibility.
	 */
	private void addOverallBean(OverallBean node) {
		allsCache.add(node);
		if (!node.isLeaf()) {
			for (OverallBean n : node.getChildren()) {
				addOverallBean(n);
			}
		}
	}

	/**
	 * Same toggle-and-refilter as TongShiAdapter but without a parent check; the root stays hidden
	 * only because the constructor removed it from the cache when isFirst was true.
	 */
	public void filterOverallBean(int position) {
		final OverallBean n = alls.get(position);
		if (!n.isLeaf()) {
			n.setExpanded(!n.isExpanded());
			alls.clear();
			for (OverallBean x : allsCache) {
				if (x.isParentCollapsed()) {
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

	/**
	 * Public so TongShiActivity can cast a clicked row to it and call performClick on btn.
	 */
	public class Overall extends LinearLayout {

		View bg;
		public DrawableTextView tito;
		public ImageView btn;

		public Overall(Context context) {
			super(context);
			inflate(context, R.layout.tong_shi_item, this);
			bg = findViewById(R.id.bg);
			tito = (DrawableTextView) findViewById(R.id.tito);
			btn = (ImageView) findViewById(R.id.btn);
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final OverallBean n = alls.get(position);
		final Overall v;
		if (view == null) {
			v = new Overall(con);
		} else {
			v = (Overall) view;
		}

		if ((n.getLevel()) > 1) {
			Drawable bd = con.getResources().getDrawable(R.drawable.next);
			v.tito.setCompoundDrawables(bd, null, null, null);
		} else {
			v.tito.setCompoundDrawables(null, null, null, null);
		}
		// Only the first visible row gets the head background.
		if (position == 0) {
			v.bg.setBackgroundResource(R.drawable.selector_head);
		} else {
			v.bg.setBackgroundResource(R.drawable.selector_second);
		}
		// Only the short name is shown, with no person count.
		v.tito.setText(n.getShortname());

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
			final Overall overall = v;
			// Clicking toggles the node at this position; n's flag is already flipped when the
			// button and label are restyled.
			v.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					filterOverallBean(position);
					if (n.isExpanded()) {
						((ImageView) v1)
								.setImageResource(R.drawable.parent2);
						overall.tito.setTextColor(con.getResources()
								.getColor(R.color.main_color));
					} else {
						((ImageView) v1)
								.setImageResource(R.drawable.parent1);
						overall.tito.setTextColor(0xff323232);
					}
				}
			});
		}
		// Same level-based indent and shading as TongShiAdapter: level 2 gets 30 dp of padding and
		// a 0xffeeeeee background.
		v.tito.setPadding(app.dip2px(10) * (n.getLevel() + 1), 0, 0, 0);
		v.setBackgroundColor(0xffffffff - 0x111111 * (n.getLevel() - 1));
		return v;
	}

}
