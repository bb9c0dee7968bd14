/*
 * Shows a colleague directory as an organisation tree and lets the user drill into it. On create
 * it fetches the whole tree, links every node to its parent and hands the root to a
 * TongShiAdapter1 list adapter. Tapping a department row opens its member list. Tapping an
 * organisation row fetches that organisation's departments and, if there are any, opens a child
 * screen with a breadcrumb path and a map from each path name to its node. getParen builds that
 * path by walking parent links, so setParent must have run on the tree first.
 */
package app.task;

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
import root_menu.im.LianXiRenActivity;
import root_menu.im.TongShiAdapter;
import root_menu.im.TongShiAdapter1;

import tools.StringUtil;

public class SelectActivity extends BarterActivity {
    private ListView addres_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_activity);
        super.onCreate(savedInstanceState);
        Button left = findViewById(R.id.left);
        Drawable img = this.getResources().getDrawable(R.drawable.selector_back);
        // 这一步必须要做,否则不会显示.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        TextView medi = findViewById(R.id.medi);
        addres_list = findViewById(R.id.list_view);
        // The header is not selectable, but the click positions still count it; getItemAtPosition
        // resolves them through the header-wrapping adapter, so each position maps to the right
        // item.
        addres_list.addHeaderView(View.inflate(this, R.layout.tong_shi_head, null), null, false);
        medi.setText("集团同事");

        // getCode() is turned into text before being compared with 200, and only the first element
        // of data is used as the tree root.
        app.NetRequest(Global.mapUrl.get("getOrgs.do"), 0, new IRequestCallback() {
            @Override
            public void success(Object result, int id) {
                try {
                    WrapOverallBean wob = new Gson().fromJson((String) result, WrapOverallBean.class);
                    if ("200".equals(wob.getCode() + "")) {
                        OverallBean ob = wob.getData().get(0);
                        // Parents are linked and every organisation starts collapsed before the
                        // adapter sees the tree.
                        setParent(ob, null);
                        overallAdapter = new TongShiAdapter1(SelectActivity.this, ob, true);
                        // The adapter is attached through app.handler after a 1000 ms delay rather
                        // than directly inside the callback.
                        app.handler.postDelayed(new Runnable() {
                            public void run() {
                                addres_list.setAdapter(overallAdapter);
                            }
                        }, 1000);

                    } else {
                        Log.e("Z", "获取所有组织失败" + result);
                    }
                } catch (Exception e) {
                    // Any failure still gives the list an adapter, built on an empty root node, so
                    // the screen shows an empty tree. This includes an empty data list, where
                    // get(0) throws.
                    overallAdapter = new TongShiAdapter1(SelectActivity.this, new OverallBean(new ArrayList<OverallBean>()), true);
                    app.handler.postDelayed(new Runnable() {
                        public void run() {
                            addres_list.setAdapter(overallAdapter);
                        }
                    }, 1000);
                    Log.e("Z", "获取所有组织异常：" + result);
                }
            }
        });

        addres_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object in = parent.getItemAtPosition(position);
                // Rows are either departments (DeptInfo) or organisations (OverallBean).
                // Departments open the member list directly, while organisations need a further
                // request.
                if (in instanceof DeptInfo) {
                    DeptInfo inf = (DeptInfo) in;
                    String pk_dept = inf.getPk_dept();
                    String name = inf.getName();
                    // A department without a key is ignored; otherwise its key fills the
                    // getPsnList.do URL template passed to the next screen.
                    if (pk_dept != null) {
                        Intent intent = new Intent(SelectActivity.this, LianXiRenActivity.class);
                        intent.putExtra("url", String.format(Global.mapUrl.get("getPsnList.do"), pk_dept));
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }
                } else {
                    final OverallBean node = (OverallBean) in;
                    String pk = node.getPk_org();
                    // An organisation without a key gets the same "no one here" toast as an empty
                    // leaf.
                    if (!StringUtil.isNull(pk)) {
                        app.NetRequest(String.format(Global.mapUrl.get("getDept.do"), pk), 0, new IRequestCallback() {
                            @Override
                            public void success(Object result, int id) {
                                try {
                                    WrapDeptInfo wdi = new Gson().fromJson((String) result, WrapDeptInfo.class);
                                    if ("200".equals(wdi.getCode() + "")) {
                                        List<DeptInfo> list = wdi.getData();
                                        // An empty department list on a leaf means nobody is
                                        // there. On a non-leaf, the row's own button is clicked on
                                        // the UI thread, handing the tap to whatever that button
                                        // does in the adapter.
                                        if (list.size() == 0) {
                                            if (node.isLeaf()) {
                                                showToast("当前结点没有人");
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The tapped row view must be a
                                                        // TongShiAdapter1.Overall for this cast to succeed.
                                                        TongShiAdapter1.Overall v = (TongShiAdapter1.Overall) view;
                                                        v.btn.performClick();
                                                    }
                                                });
                                            }
                                        } else {
                                            // The departments are wrapped in one root DeptInfo and
                                            // linked with every level expanded.
                                            DeptInfo di = new DeptInfo(list);
                                            setParent(di, null);
                                            Intent in = new Intent(SelectActivity.this, TongShiChildActivity.class);
                                            Map mapData = new HashMap();
                                            String list1[];
                                            // Breadcrumb example: a leaf L under P under an
                                            // unnamed root gives ["L", "P"]. A non-leaf N under P
                                            // starts from N's first child, giving ["N本部", "N",
                                            // "P"], so slot 0 names the department set being
                                            // opened in both branches.
                                            if (node.isLeaf()) {
                                                list1 = getParen(node, 1, mapData);
                                                list1[0] = node.getShortname();
                                                // mapData already holds each named ancestor under
                                                // its short name from getParen; the name in slot 0
                                                // is added here, pointing at the wrapped
                                                // departments.
                                                mapData.put(node.getShortname(), di);
                                            } else {
                                                list1 = getParen(node.getChildren().get(0), 1, mapData);
                                                list1[0] = node.getShortname() + "本部";
                                                mapData.put(node.getShortname() + "本部", di);
                                            }
                                            in.putExtra("Paren", list1);
                                            // HashMap is Serializable, which lets the whole map
                                            // travel as one extra.
                                            in.putExtra("Value", (Serializable) mapData);
                                            startActivity(in);
                                        }

                                    } else {
                                        showToast("获取单元组织列表失败");
                                        Log.e("Z", "获取单元组织列表失败" + result);
                                    }
                                } catch (Exception e) {
                                    showToast("同事单元组织数据异常");
                                    Log.e("Z", "同事单元组织数据异常" + result);
                                }
                            }
                        });
                    } else {
                        showToast("当前结点没有人");
                    }
                }
            }
        });
    }


    /**
     * The network callback may arrive off the main thread, so the toast is posted to the UI thread
     * unless this call is already on the main looper.
     */
    void showToast(final String s) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(SelectActivity.this, s, Toast.LENGTH_SHORT).show();
        } else {
            SelectActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SelectActivity.this, s, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    private TongShiAdapter tongShiAdapter;
    /**
     * Written by the organisation request callback and read by the delayed runnable that attaches
     * it.
     */
    private TongShiAdapter1 overallAdapter;


    /**
     * Recurses up to the topmost named ancestor, then fills the array on the way back. The array
     * length is one more than the number of named ancestors, slot "length" gets the parent's short
     * name, and slot 0 is left for the caller. Each named ancestor is also put into m under its
     * short name, so ancestors sharing a short name overwrite each other. Climbing stops at the
     * first parent that is null or has an empty name.
     */
    public String[] getParen(OverallBean node, int length, Map m) {
        OverallBean pa = node.getParent();
        String[] paren;
        if (pa != null && !StringUtil.isNull(pa.getName())) {
            paren = getParen(pa, length + 1, m);
            paren[length] = pa.getShortname();
            m.put(pa.getShortname(), pa);
        } else {
            paren = new String[length];
        }
        return paren;
    }

    /**
     * left closes this screen, seek starts GaltaDorActivity, and other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.seek:
                startActivity(new Intent(this, GaltaDorActivity.class));
                break;
        }
    }

    /**
     * Links a department subtree recursively: the root gets the given parent (null at the top),
     * and every node is marked expanded.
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
     * Same linking for organisations, except every node starts collapsed.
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
