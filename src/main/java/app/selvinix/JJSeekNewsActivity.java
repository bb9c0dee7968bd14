/*
 * Searches news by keyword and shows the hits in a list that grows a page at a time. A search from
 * onClick sends a type 2 request for items 0 to 10, and scrolling to the end sends a type 1
 * request for the next range. Both replies reach the shared callback, which replaces the list for
 * type 2 and appends to it for type 1. When the flag extra is present it selects the
 * getCommonList.do address, with flag as the first argument; otherwise getAllNewsList.do is used.
 * key keeps the last search term so that later pages ask for the same words, and tapping a row
 * opens its detail page and clears its new mark.
 */
package app.selvinix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.selvinix.JJWrapNewsInfo.NewsInfo;

import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.List;

import root_menu.view.ClearEditText;

import tools.StringUtil;

import web.Browser.X5Browser;

public class JJSeekNewsActivity extends BarterActivity {
	private XRecyclerView xListView;
	private ClearEditText Editkey;
	String flag;
	private BaseRecyclerAdapter adapter;
	/**
	 * The adapter reads this list directly, so each change to it is followed by an adapter notify
	 * call. Its size also gives the start of the next page.
	 */
	public List<NewsInfo> data = new ArrayList<NewsInfo>();
	String key;

	/**
	 * Handles replies for both request types. The reply may arrive off the UI thread, so all work
	 * is posted with runOnUiThread, and any open progress dialog is closed first.
	 */
	IRequestCallback callback = new IRequestCallback() {

		@Override
		public void success(final Object str, final int type) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (app.mDialog != null && app.mDialog.isShowing()) {
						app.mDialog.cancel();
					}
					JJWrapNewsInfo wni;
					switch (type) {
					case 1:
						try {
							wni = new Gson().fromJson((String) str,JJWrapNewsInfo.class);
							// The code is compared as a string, so it matches whether it parses as
							// a number or as text. A body that fails to parse, or has no data,
							// throws into the catch below and shows the same failure toast.
							if ("200".equals(""+ wni.getCode())) {
								int i = data.size();
								data.addAll(wni.getData());
								// Positions are shifted by 2 for the refresh row and the divider
								// header added in onCreate. With 10 items held and 10 arriving,
								// rows 12 to 21 are inserted.
								adapter.notifyItemRangeInserted(i + 2,
										wni.getData().size());
							} else {
								Toast.makeText(JJSeekNewsActivity.this,
										"获取新闻列表失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							Toast.makeText(JJSeekNewsActivity.this,
									"获取新闻列表失败", Toast.LENGTH_SHORT).show();
						} finally {
							// This runs on success and on failure, so the load-more footer stops
							// spinning either way.
							xListView.loadMoreComplete();
						}
						break;
					case 2:
						try {
							wni = new Gson().fromJson((String) str, JJWrapNewsInfo.class);
							if ("200".equals("" + wni.getCode())) {
								// Type 2 is a new search, so the earlier hits are dropped before
								// the new page is added.
								data.clear();
								data.addAll(wni.getData());
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(JJSeekNewsActivity.this,
										"获取新闻列表失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							Toast.makeText(JJSeekNewsActivity.this,
									"获取新闻列表失败", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}
				}
			});

		}
	};

	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.name_list);
		super.onCreate(bundle);
		flag = getIntent().getStringExtra("flag");
		TextView titlem = (TextView) findViewById(R.id.medi);
		titlem.setText("搜索新闻");
		Button left = (Button) findViewById(R.id.left);
		// 剪切图片
		Drawable drawable = getResources().getDrawable(R.drawable.selector_back);
		// setCompoundDrawables draws with the bounds as given, so the icon needs these 48 by 20 dp
		// bounds to have any size.
		drawable.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		// 这里跟Css的盒子模型一样
		left.setCompoundDrawables(drawable, null, null, null);
		Editkey = (ClearEditText) findViewById(R.id.key);
		Editkey.setHint("输入新闻关键字搜索");
		xListView = (XRecyclerView) findViewById(R.id.xListView);
		// A 1 dp light grey strip becomes the first header row, and it is one of the two rows
		// counted ahead of the items in notify positions.
		View head = new View(this);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, app.dip2px(1));
		head.setLayoutParams(para);
		head.setBackgroundColor(0xffdddddd);
		xListView.addHeaderView(head);
		xListView.setEmptyView(findViewById(R.id.hint_view));
		LinearLayoutManager Linear = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		xListView.setHasFixedSize(true);
		xListView.setLayoutManager(Linear);
		// Only load-more is used here, because a fresh list comes from the search button.
		xListView.setPullRefreshEnabled(false);
		xListView.setLoadingMoreProgressStyle(7);
		xListView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The next page starts at the number of items held. With 10 loaded it asks for 10
				// to 20, using the last search term.
				if (flag != null) {
					app.NetRequest(String.format(
							Global.mapUrl.get("getCommonList.do"), flag,
							data.size(), (data.size() + 10), key),1,callback);
				} else {
					app.NetRequest(String.format(
							Global.mapUrl.get("getAllNewsList.do"), data.size(),
							(data.size() + 10), key), 1, callback);
				}
			}
		});
		adapter = new BaseRecyclerAdapter<NewsInfo>(data,
				R.layout.bulletin_child_item, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The tag is the item that convert bound to this row.
							NewsInfo x = (NewsInfo) v.getTag();
							Intent intent = new Intent(JJSeekNewsActivity.this,
									X5Browser.class);
							intent.putExtra("NativeHead", "1");
							intent.putExtra("medi", "新闻");
							intent.putExtra("weburl", x.getDetailUrl());
							startActivity(intent);
							if (x.isNewflag()) {
								x.setNewflag(false);
								// Redraws the row in grey, using the same +2 offset as inserts.
								adapter.notifyItemChanged(data.indexOf(x) + 2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null) {
			public void convert(BaseRecyclerHolder holder, NewsInfo item) {
				TextView title = (TextView) holder.getView(R.id.tito);
				TextView time = (TextView) holder.getView(R.id.time);
				title.setText(item.getTitle());
				if (item.isNewflag()) {
					title.setTextColor(Color.BLACK);
				} else {
					title.setTextColor(Color.GRAY);
				}
				time.setText(item.getSendtime());
				// Stores the item on the row view so the click listener can read it back.
				holder.itemView.setTag(item);
			}
		};
		xListView.setAdapter(adapter);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.get_verify:
			String s = Editkey.getText().toString();
			// An empty box clears the term and the list without sending a request, which leaves
			// the empty view showing.
			if (StringUtil.isNull(s)) {
				key = "";
				data.clear();
				adapter.notifyDataSetChanged();
				return;
			}
			// The callback closes this dialog when the reply arrives.
			app.showProgress(this, "加载中..", false);
			if (flag != null) {
				// A new search goes out as type 2, so its results replace the current list.
				app.NetRequest(String.format(
						Global.mapUrl.get("getCommonList.do"), flag, 0, 10, s),
						2, callback);
			} else {
				app.NetRequest(String.format(
						Global.mapUrl.get("getAllNewsList.do"), 0, 10, s), 2,
						callback);
			}
			// key is set after the request goes out, and later load-more requests reuse it.
			key = s;
			break;
		}
	}
}
