/*
 * Browses colleagues by organisation and department, with a breadcrumb bar. parens holds the
 * breadcrumb names, with index 0 for the node on screen and higher indices for its ancestors.
 * mapData maps each name to its node, either an OverallBean organisation or a DeptInfo department;
 * both come in the starting intent. Tapping a department opens LianXiRenActivity for its people
 * after possibly pushing a crumb. Tapping an organisation fetches its department tree and rebuilds
 * the breadcrumbs from its ancestors. setAdapter cuts the breadcrumbs back to a named crumb and
 * shows that node; crumb clicks and the contact activity's result both reach it.
 */
package root_menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.DeptInfo;
import bean.OverallBean;
import bean.WrapDeptInfo;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import root_menu.im.LianXiRenActivity;
import root_menu.im.TongShiAdapter;
import root_menu.im.TongShiAdapter1;
import root_menu.view.FlowLayout;

import tools.StringUtil;

public class TongShiChildActivity extends BarterActivity {
    private ListView listView;
    private TongShiAdapter adapter1;
    private TongShiAdapter1 adapter2;
    private FlowLayout nabi;
    /**
     * Breadcrumb names with the current node first; setNaVi draws them in reverse.
     */
    private String[] parens;
    /**
     * True when the latest department click pushed a crumb, so onActivityResult knows whether the
     * earlier node sits at index 1 or 0.
     */
    private boolean pushed;
    /**
     * Crumb name to node map; its values are DeptInfo or OverallBean, and setAdapter picks the
     * adapter by that type.
     */
    Map mapData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tong_shi_child_activity);
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.list_view);
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        ((TextView) findViewById(R.id.medi)).setText("同事");//设置标题

        initListView();
    }

    void initListView() {
        Intent intent = getIntent();
        // "Value" must hold a Map and "Paren" a non-empty array whose first name is a key of that
        // map, since the first screen is built from it.
        mapData = (Map) intent.getSerializableExtra("Value");
        nabi = (FlowLayout) findViewById(R.id.nabi);
        parens = intent.getStringArrayExtra("Paren");
        setNaVi();
        DeptInfo di = (DeptInfo) mapData.get(parens[0]);
        adapter1 = new TongShiAdapter(this, di);
        listView.setAdapter(adapter1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Rows are either DeptInfo departments or OverallBean organisations; anything that
                // is not a DeptInfo is cast to OverallBean.
                final Object in = parent.getItemAtPosition(position);
                if (in instanceof DeptInfo) {
                    DeptInfo info = ((DeptInfo) in);
                    final String pk_dept = info.getPk_dept();
                    final String name = info.getName();
                    // A department without pk_dept ignores the tap.
                    if (pk_dept != null) {
                        final Intent intent = new Intent(TongShiChildActivity.this, LianXiRenActivity.class);
                        intent.putExtra("url", String.format(Global.mapUrl.get("getPsnList.do"), pk_dept));
                        // Reset on every department click so that it describes only this click.
                        pushed = false;
                        // A leaf pushes its parent department as the new crumb and a non-leaf
                        // pushes itself; the push is skipped when the name already equals the
                        // current crumb or fails StringUtil.isNull.
                        if (info.isLeaf()) {
                            final String parentName = info.getParent().getName();
                            if (!parens[0].equals(parentName) && !StringUtil.isNull(parentName)) {
                                // Prepends by copying into an array one longer: parens
                                // ["A","Root"] with parent "B" becomes ["B","A","Root"].
                                String[] temp = new String[parens.length + 1];
                                System.arraycopy(parens, 0, temp, 1, parens.length);
                                parens = temp;
                                parens[0] = parentName;
                                mapData.put(parentName, info.getParent());
                                pushed = true;
                            }
                            intent.putExtra("name", name);
                        } else {
                            if (!parens[0].equals(name) && !StringUtil.isNull(name)) {
                                String[] temp = new String[parens.length + 1];
                                System.arraycopy(parens, 0, temp, 1, parens.length);
                                parens = temp;
                                parens[0] = name;
                                mapData.put(name, info);
                                pushed = true;
                            }
                            intent.putExtra("name", name);
                        }
                        // The updated breadcrumbs go along to the contact activity;
                        // onActivityResult restores the shown node when it returns.
                        intent.putExtra("Paren", parens);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    final OverallBean node = (OverallBean) in;
                    String pk = node.getPk_org();
                    if (!StringUtil.isNull(pk)) {
                        // All view and toast work from this callback is posted through
                        // app.handler.
                        app.NetRequest(String.format(Global.mapUrl.get("getDept.do"), pk), 0, new IRequestCallback() {

                            @Override
                            public void success(Object response, int type) {
                                try {
                                    WrapDeptInfo wdi = new Gson().fromJson((String) response, WrapDeptInfo.class);
                                    if ("200".equals(wdi.getCode() + "")) {
                                        List<DeptInfo> deptList = wdi.getData();
                                        // An empty department list either reports no people for a
                                        // leaf organisation or, for a non-leaf, clicks the row's
                                        // own button, which is why the row view is cast to
                                        // TongShiAdapter1.Overall.
                                        if (deptList.size() == 0) {
                                            if (node.isLeaf()) {
                                                app.handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(TongShiChildActivity.this, "当前结点没有人", Toast.LENGTH_LONG).show();
                                                    }
                                                }, 0);
                                            } else {
                                                app.handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TongShiAdapter1.Overall v = (TongShiAdapter1.Overall) view;
                                                        v.btn.performClick();
                                                    }
                                                }, 0);
                                            }
                                        } else {
                                            // Wraps the list in a root DeptInfo and links the
                                            // parents down the tree before it is shown.
                                            DeptInfo di = new DeptInfo(deptList);
                                            setParent(di, null);
                                            // The old breadcrumbs are dropped entirely; getParen
                                            // refills mapData with this organisation's ancestors.
                                            mapData.clear();
                                            if (node.isLeaf()) {
                                                // A leaf organisation becomes the current crumb
                                                // under its shortname, with its ancestors behind it.
                                                parens = getParen(node, 1, TongShiChildActivity.this.mapData);
                                                mapData.put(node.getShortname(), di);
                                                parens[0] = node.getShortname();
                                            } else {
                                                // For a non-leaf, which needs at least one child
                                                // here, starting getParen from the first child puts
                                                // the organisation itself at index 1 as an
                                                // OverallBean, while index 0 holds its department
                                                // tree under the shortname plus a suffix; tapping
                                                // the index 1 crumb then lists the organisation's
                                                // children again.
                                                OverallBean first = node.getChildren().get(0);
                                                parens = getParen(first, 1, TongShiChildActivity.this.mapData);
                                                mapData.put(node.getShortname() + "本部", di);
                                                parens[0] = node.getShortname() + "本部";
                                            }
                                            // Built here but attached only in the posted runnable,
                                            // together with the redrawn breadcrumb bar.
                                            adapter1 = new TongShiAdapter(TongShiChildActivity.this, di);

                                            app.handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listView.setAdapter(adapter1);
                                                    setNaVi();
                                                }
                                            }, 0);
                                        }

                                    } else {
                                        app.handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(TongShiChildActivity.this, "获取单元组织列表失败", Toast.LENGTH_LONG).show();
                                            }
                                        }, 0);
                                        Log.e("Z", "获取单元组织列表失败" + response);
                                    }
                                } catch (Exception e) {
                                    app.handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(TongShiChildActivity.this, "同事单元组织数据异常", Toast.LENGTH_LONG).show();
                                        }
                                    }, 0);
                                    Log.e("Z", "同事单元组织数据异常" + response);
                                }
                            }
                        });
                    } else {
                        app.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TongShiChildActivity.this, "当前结点没有人", Toast.LENGTH_LONG).show();
                            }
                        }, 0);
                    }
                }
            }
        });
    }

    public void setNaVi() {
        nabi.removeAllViews();
        // Draws from the last index down, so the root comes first and the current node last:
        // ["B","A","Root"] shows "Root > A > B".
        for (int i = parens.length - 1, y = 0; i >= y; i--) {
            TextView v = new TextView(this);
            final String str = parens[i];
            // Only the current crumb is plain text; every ancestor is underlined, coloured and
            // clickable.
            if (i == 0) {
                v.setTextColor(getResources().getColor(R.color.laterpress));
                v.setText(str);
            } else {
                SpannableString spannableStr = new SpannableString(str + " > ");
                // The spans cover just the name and not the " > " separator.
                spannableStr.setSpan(new UnderlineSpan(), 0, str.length(), 0);
                spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 0, str.length(), 0);
                v.setText(spannableStr);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // str is captured per crumb, so each tap returns to that crumb's node.
                        setAdapter(str);
                    }
                });
            }
            nabi.addView(v);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 200 names the crumb to return to in "flag". Any other result goes back to
        // the node that was current before the click.
        if (resultCode == 200) {
            String name = data.getStringExtra("flag");
            setAdapter(name);
        } else {
            // After a push, ["B","A","Root"] returns to "A"; without a push, index 0 redraws the
            // node that was already current.
            setAdapter(parens[pushed ? 1 : 0]);
        }
    }

    public void setAdapter(String key) {
        // Crumbs before the match are removed from mapData, then parens is cut to start at the
        // match: key "A" on ["B","A","Root"] drops "B" and leaves ["A","Root"].
        for (int i = 0; i < parens.length; i++) {
            if (parens[i].equals(key)) {
                parens = Arrays.copyOfRange(parens, i, parens.length);
                break;
            } else {
                mapData.remove(parens[i]);
            }
        }
        setNaVi();

        Object obj = mapData.get(key);
        if (obj instanceof OverallBean) {
            // Organisations get TongShiAdapter1, with the third argument true only when the
            // shortname equals this literal; departments get TongShiAdapter.
            adapter2 = new TongShiAdapter1(this, (OverallBean) obj, "示例控股".equals(((OverallBean) obj).getShortname()));
            listView.setAdapter(adapter2);
        } else {
            adapter1 = new TongShiAdapter(this, (DeptInfo) obj);
            listView.setAdapter(adapter1);
        }
    }

    /**
     * Walks the whole tree depth-first, linking each child to its parent and marking every node
     * expanded; the root gets a null parent.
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
     * Climbs the parent chain recursively, sizing the array on the way up and filling it on the
     * way down. The climb stops at a null parent or one whose name fails StringUtil.isNull. For
     * node N with parent P, grandparent G and no parent above G, getParen(N,1) returns [null, P,
     * G] with shortnames and puts P and G into mapData; slot 0 is left for the caller.
     */
    public String[] getParen(OverallBean node, int length, Map mapData) {
        OverallBean pa = node.getParent();
        String[] paren;
        if (pa == null || StringUtil.isNull(pa.getName())) {
            paren = new String[length];
        } else {
            paren = getParen(pa, length + 1, mapData);
            paren[length] = pa.getShortname();
            mapData.put(pa.getShortname(), pa);
        }
        return paren;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
        }
    }
}
