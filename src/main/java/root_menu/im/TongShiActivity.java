/*
 * Shows a colleague directory as a collapsible tree list, with the data source chosen by the
 * "isTeacher" intent extra. With "t" it fetches the organization tree into OverallBean nodes shown
 * by TongShiAdapter1; with any other value it fetches the department tree into DeptInfo nodes
 * shown by TongShiAdapter. Each fetched tree is first walked by setParent, which links children to
 * parents and sets the initial expanded flags the adapters read. Tapping a department row that has
 * a pk_dept opens LianXiRenActivity with a person-list URL. Tapping an organization row fetches
 * that organization's departments, then opens TongShiChildActivity with a breadcrumb built by
 * getParen, toggles the row, or shows a toast.
 */
package root_menu.im;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.galtador.GaltaDorActivity;

import bean.DeptInfo;
import bean.OverallBean;
import bean.WrapDeptInfo;
import bean.WrapOverallBean;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import root_menu.TongShiChildActivity;

import tools.StringUtil;

public class TongShiActivity extends BarterActivity {

	/**
	 * Only one of the two adapters is assigned in a given instance, depending on the isTeacher
	 * extra.
	 */
	private TongShiAdapter tsa;
	private TongShiAdapter1 oa;
	private ListView addres_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tong_shi_activity);
		super.onCreate(savedInstanceState);
		Button left = (Button) findViewById(R.id.left);
		Drawable img = getResources().getDrawable(R.drawable.selector_back);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here; the
		// 48×20 dp size is converted to pixels by app.dip2px.
		img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(img, null, null, null);

		TextView medi = (TextView) findViewById(R.id.medi);
		addres_list = (ListView) findViewById(R.id.list_view);
		// The header is added as not selectable. Click positions count it, and getItemAtPosition
		// below maps those positions back to tree nodes.
		addres_list.addHeaderView(
				android.view.View.inflate(this, R.layout.tong_shi_head, null),
				null, false);
		String s = getIntent().getStringExtra("isTeacher");
		if ("t".equals(s)) {
			medi.setText("集团同事");
			app.NetRequest(Global.mapUrl.get("getOrgs.do"), 0,
					new IRequestCallback() {

						@Override
						public void success(Object str, int type) {
							try {
								WrapOverallBean wob = new Gson().fromJson(
										(String) str, WrapOverallBean.class);
								// The reply code is compared as text with "200"; the first element
								// of the data list is used as the tree root.
								if ("200".equals(wob.getCode() + "")) {
									OverallBean ob = wob.getData().get(0);
									setParent(ob, null);
									oa = new TongShiAdapter1(TongShiActivity.this,
											ob, true);
									// The adapter is attached one second later through
									// FNApplication.handler; a non-200 reply only logs and leaves
									// the list without an adapter.
									FNApplication.handler
											.postDelayed(new Runnable() {
												@Override
												public void run() {
													addres_list.setAdapter(oa);
												}
											}, 1000);
								} else {
									Log.e("Z", "获取所有组织失败" + str);
								}
							} catch (Exception e) {
								// Any parse or access failure, such as get(0) on an empty data
								// list, still attaches an adapter, built on an empty root.
								oa = new TongShiAdapter1(TongShiActivity.this,
										new OverallBean(
												new ArrayList<OverallBean>()), true);
								FNApplication.handler
										.postDelayed(new Runnable() {
											@Override
											public void run() {
												addres_list.setAdapter(oa);
											}
										}, 1000);
								Log.e("Z", "获取所有组织异常：" + str);
							}

						}
					});
		} else {
			medi.setText("单位同事");

			// The department reply's list becomes the children of a new DeptInfo root;
			// TongShiAdapter keeps that root out of the visible rows because its parent is null.
			app.NetRequest(String.format(Global.mapUrl.get("getDept.do"),""), 0,
					new IRequestCallback() {

						@Override
						public void success(Object str, int type) {
							try {
								WrapDeptInfo wdi = new Gson().fromJson(
										(String) str, WrapDeptInfo.class);
								if ("200".equals(wdi.getCode() + "")) {
									List<DeptInfo> deptList = wdi.getData();
									DeptInfo di = new DeptInfo(deptList);
									setParent(di, null);
									tsa = new TongShiAdapter(
											TongShiActivity.this, di);
									FNApplication.handler
											.postDelayed(new Runnable() {
												@Override
												public void run() {
													addres_list.setAdapter(tsa);
												}
											}, 1000);
								} else {
									Log.e("Z", "获取单元组织列表失败" + str);
								}
							} catch (Exception e) {
								tsa = new TongShiAdapter(TongShiActivity.this,
										new DeptInfo(
												new ArrayList<DeptInfo>()));
								FNApplication.handler
										.postDelayed(new Runnable() {
											@Override
											public void run() {
												addres_list.setAdapter(tsa);
											}
										}, 1000);
								Log.e("Z", "获取单元组织列表异常:" + str);
							}
						}
					});
		}

		addres_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are DeptInfo or OverallBean depending on the attached adapter; anything
				// that is not a DeptInfo is cast to OverallBean.
				Object in = parent.getItemAtPosition(position);
				if (in instanceof DeptInfo) {
					DeptInfo inf = (DeptInfo) in;
					String pk_dept = inf.getPk_dept();
					String name = inf.getName();
					// Tapping a department row without a pk_dept does nothing.
					if (pk_dept != null) {
						Intent intent = new Intent(TongShiActivity.this,
								LianXiRenActivity.class);
						intent.putExtra(
								"url",
								String.format(
										Global.mapUrl.get("getPsnList.do"),
										pk_dept));
						intent.putExtra("name", name);
						startActivity(intent);
					}
				} else {
					final OverallBean node = (OverallBean) in;
					String pk = node.getPk_org();
					// Organization nodes without a pk cannot be queried, so only a toast is shown.
					if(StringUtil.isNull(pk)) {
						showToast("当前结点没有人");
				    }else{
				    	app.NetRequest(
								String.format(Global.mapUrl.get("getDept.do"),pk), 0,
								new IRequestCallback() {
									@Override
									public void success(Object str, int type) {
										try {
											WrapDeptInfo wdi = new Gson()
													.fromJson((String) str,
															WrapDeptInfo.class);
											if ("200".equals(wdi.getCode() + "")) {
												List<DeptInfo> deptList = wdi
														.getData();
												// If there are no departments, a leaf just gets a
												// toast, while a branch is toggled by clicking its
												// row's expand button on the UI thread; that cast
												// needs the tapped view to be a
												// TongShiAdapter1.Overall.
												if (deptList.size() == 0) {
												  if(node.isLeaf()){
													  showToast("当前结点没有人");
												  }else{
													  runOnUiThread(new Runnable() {
														  @Override
														  public void run() {
															  TongShiAdapter1.Overall v = (TongShiAdapter1.Overall)view;
													    	  v.btn.performClick();
														  }
													  });
											     }
												} else {
													DeptInfo di = new DeptInfo(
															deptList);
													setParent(di, null);
													Intent in = new Intent(
															TongShiActivity.this,
															TongShiChildActivity.class);
                                                    Map mapData = new HashMap();
                                                    String[] list;
													// A leaf's breadcrumb keeps index 0 for the node and
													// puts its ancestors from index 1. A branch starts
													// getParen from its first child, so index 1 becomes
													// the node itself and index 0 holds its short name
													// with 本部 appended. In mapData each ancestor name
													// maps to its OverallBean and the index 0 name maps
													// to the department tree di; a repeated name keeps
													// only the last value put.
													if(node.isLeaf()){
														list = getParen(node, 1,mapData);
														list[0] = node.getShortname();
														mapData.put( node.getShortname(), di);
													}else{
														list = getParen(node.getChildren().get(0), 1,mapData);
														list[0] = node.getShortname()+"本部";
														mapData.put( node.getShortname()+"本部", di);
													}
													in.putExtra("Paren", list);
													in.putExtra("Value", (Serializable) mapData);
													startActivity(in);
												}
											} else {
												showToast("获取单元组织列表失败");
												Log.e("Z", "获取单元组织列表失败"
														+ str);
											}
										} catch (Exception e) {
											showToast("同事单元组织数据异常");
											Log.e("Z", "同事单元组织数据异常" + str);
										}
									}
								});

				    }
				}
			}

		});
	}

	/**
	 * Works from any thread: on the main looper the toast is shown at once; otherwise the same
	 * toast is posted through runOnUiThread.
	 */
	void showToast(final String s) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(TongShiActivity.this, s, Toast.LENGTH_SHORT).show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TongShiActivity.this, s, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * Builds the breadcrumb by recursing up the parent chain. length is the slot this call's node
	 * occupies. The array is allocated once a parent is null or has an empty name, and each return
	 * writes the parent's short name one slot up and records it in mapData. Example: for N under P
	 * under R, where R's parent is null, getParen(N,1) calls getParen(P,2), which calls
	 * getParen(R,3). That call allocates 3 slots, the returns fill [2]=R and [1]=P, and [0] is
	 * left for the caller.
	 */
	public String[] getParen(OverallBean node,int length, Map mapData) {
		String[] paren;
		OverallBean pa = node.getParent();
		if (pa == null || StringUtil.isNull(pa.getName())) {
			paren = new String[length];
		}else{
			paren = getParen(pa,(length+1), mapData);
			paren[length]= pa.getShortname();
			mapData.put(pa.getShortname(), pa);
		}
		return paren;
	}

	/**
	 * R.id.left closes the screen and R.id.seek opens GaltaDorActivity; other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.seek:
			startActivity(new Intent(this, GaltaDorActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Recursively links each node to its parent and marks every DeptInfo expanded; the root is
	 * passed a null parent, and that null parent is how TongShiAdapter recognizes it.
	 */
	void setParent(DeptInfo di, DeptInfo parent) {
		di.setParent(parent);
		di.setExpanded(true);
		List<DeptInfo> x = di.getChildren();
		for (int i = 0; i < x.size(); i++) {
			setParent(x.get(i), di);
		}
	}

	/**
	 * Same walk for organizations, but every node starts collapsed.
	 */
	void setParent(OverallBean di, OverallBean parent) {
		di.setParent(parent);
		di.setExpanded(false);
		List<OverallBean> x = di.getChildren();
		for (int i = 0; i < x.size(); i++) {
			setParent(x.get(i), di);
		}
	}

}
