/*
 * Shows the user's task list in three radio tabs and opens a tapped task in a web view, an
 * external app or a detail screen. onCreate wires the views and then calls getTaskSysType. When
 * the type list arrives, the first type becomes the filter and listView.setRefreshing(true) fires
 * onRefresh, which sends the list request (code 0) and, on the first tab, a count request (code 1)
 * through the shared callback. The callback stores the whole result in list, and geneItems copies
 * it into items, the adapter's backing list, ten rows at a time. Tab changes, the search dialog
 * and onRestart all reload by setting filter fields, showing the progress dialog and calling
 * setRefreshing(true) again.
 */
package app.backlog;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.fn.YDialog;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import tools.StringUtil;

import web.Browser.X5Browser;

import widget.DaibanDialog;

/**
 * 待办事项页面
 */
public class DaibanZuye extends BarterActivity {

    /**
     * First tab button. Its label is rewritten with the pending count from the code-1 response.
     */
    RadioButton tabTodo;
    /**
     * read is the tab indicator, slid under the selected tab by a TranslateAnimation in
     * onCheckedChanged.
     */
    View read, popupMenuView;
    XRecyclerView listView;
    YDialog dialog;
    /**
     * list holds every task from the last code-0 response, and items holds only what is displayed.
     * The adapter was built on items, so items must be changed in place, never reassigned.
     */
    List<TaskBean> list = new ArrayList<>();
    List<TaskBean> items = new ArrayList<>();
    BaseRecyclerAdapter adapter;
    /**
     * Selected tab, read by onRefresh to choose which requests to send. It starts at VALUB1 to
     * match the first tab.
     */
    private Enum_Type Type = Enum_Type.VALUB1;

    PopupWindow popup;
    //类型
    String taskSysType;
    /**
     * Keyword filter from the search dialog, stored trimmed and formatted into the list URL. It is
     * empty until the user searches.
     */
    String title = "";
    /**
     * Default type, set from the first entry returned by getTaskSysType. A tab change resets
     * taskSysType to it, dropping any type picked in the search dialog while keeping title.
     */
    String alltaskSysType;

    /**
     * True only while the first tab is selected. It becomes dataType "0" (otherwise "2") for
     * external apps and is passed on to DaibanChildActivity.
     */
    boolean isbacklog = true;//标记是否为待办

    /**
     * Shared handler for the list requests. type is the request code passed to NetRequest: 0 is
     * the task list, 1 is the pending count.
     */
    IRequestCallback callback = new IRequestCallback() {
        @Override
        public void success(Object str, int type) {
            // Any response closes the progress dialog first. The field is not nulled here;
            // geneItems does that.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            switch (type) {
                case 0:
                    try {
                        Log.e("Z", "str:" + str);
                        // The (String) cast and any Gson failure land in the catch below, which
                        // empties the list.
                        TaskWrapBean twb = new Gson().fromJson((String) str, TaskWrapBean.class);
                        // The code is compared as text, so a numeric 200 also matches. Only a
                        // "200" reply replaces list.
                        if ("200".equals("" + twb.getCode())) {
                            list = twb.getData();
                            // If rows are already shown, flag true resets to the first page. If
                            // items is empty, flag false appends from index 0. With 25 tasks, both
                            // paths show tasks 0–9.
                            geneItems(items.size() != 0);
                        }
                    } catch (Exception e) {
                        // On a parse failure the screen is reset to empty, which also stops the
                        // refresh spinner and closes the dialog.
                        list.clear();
                        geneItems(true);
                        Log.e("Z", "待办异常返回值" + str);
                    }
                    break;
                case 1:
                    try {
                        // Parsing into an untyped LinkedTreeMap makes Gson return every JSON
                        // number as a Double. That is why taskQty is cast to double and then to
                        // int: 7 arrives as 7.0 and the label becomes "待办事项(7)".
                        LinkedTreeMap<String, Object> data = new Gson().fromJson("" + str, LinkedTreeMap.class);
                        if ("200".equals("" + data.get("code"))) {
                            LinkedTreeMap<String, Object> wbb = (LinkedTreeMap<String, Object>) data.get("data");
                            //切换到主线程更新待办数量
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    double cont = (double) wbb.get("taskQty");
                                    tabTodo.setText("待办事项(" + (int) cont + ")");
                                }
                            });
                            // The same label is set a second time through FNApplication.handler.
                            // The Runnable removes itself from that handler once it has run.
                            FNApplication.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    double cont = (double) wbb.get("taskQty");
                                    tabTodo.setText("待办事项(" + (int) cont + ")");
                                    FNApplication.handler.removeCallbacks(this);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("Z", "最新待办数量异常" + e);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.daiban);
        super.onCreate(savedInstanceState);

        tabTodo = findViewById(R.id.T);
        ((TextView) findViewById(R.id.medi)).setText("待办事项");
        Button left = findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables uses the drawable's existing bounds, so they must be set first.
        // app.dip2px converts the dp sizes to pixels.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        Button right = findViewById(R.id.right);
        // The text ends in two spaces. The last one is covered by the search icon span below, and
        // the other separates the word from the icon.
        SpannableString spannableString = new SpannableString("查询  ");
        Drawable drawable = getResources().getDrawable(R.drawable.search111); // 获取图片
        drawable.setBounds(0, 0, app.dip2px(18), app.dip2px(18));
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // The span covers only the final character (length-1 to length), replacing that space with
        // the icon.
        spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        right.setText(spannableString);
        right.setPadding(0, 0, app.dip2px(10), 0);

        read = findViewById(R.id.read);
        RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The animations end at 0, w and 2w for the first, second and third tab, always
                // starting from 2w, and setFillAfter keeps the end position. With w = 120 px,
                // choosing the second tab leaves the indicator offset by 120 px.
                int w = read.getWidth();
                TranslateAnimation animation = null;
                // The progress dialog opened here is closed by the callback or by geneItems once
                // the reload finishes.
                showProgress("数据加载中..", false);
                switch (checkedId) {
                    case R.id.T:
                        Type = Enum_Type.VALUB1;
                        animation = new TranslateAnimation(2 * w, 0, 0, 0);
                        isbacklog = true;//待办
                        break;
                    case R.id.Tys:
                        Type = Enum_Type.VALUB2;
                        animation = new TranslateAnimation(2 * w, w, 0, 0);
                        isbacklog = false;
                        break;
                    case R.id.Tyz:
                        Type = Enum_Type.VALUB3;
                        animation = new TranslateAnimation(2 * w, 2 * w, 0, 0);
                        isbacklog = false;
                        break;
                }
                taskSysType = alltaskSysType;
                // setRefreshing(true) makes XRecyclerView call onRefresh, which sends the requests
                // for the Type just set.
                listView.setRefreshing(true);
                animation.setFillAfter(true);
                read.startAnimation(animation);
            }
        });


        listView = findViewById(R.id.listView);
        // The hint view is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.hint_view));
        LinearLayoutManager Linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(Linear);
        listView.setRefreshProgressStyle(22);
        listView.setLoadingMoreProgressStyle(7);
        listView.setArrowImageView(R.drawable.xlistview_arrow0);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override//刷新监听
            public void onRefresh() {
                // Each case fills a URL template from Global.mapUrl with String.format. The list
                // template takes a status letter, taskSysType and title, and every case reuses
                // request code 0, so all tabs go through the same parsing path.
                switch (Type) {
                    case VALUB1:
                        app.NetRequest(String.format(Global.mapUrl.get("getTaskList.do"), "T", taskSysType, title), 0, callback);
                        // Only the first tab also asks for the pending count, as request code 1.
                        app.NetRequest(String.format(Global.mapUrl.get("getLastTask.do0"), taskSysType, title), 1, callback);
                        break;
                    case VALUB2:
                        app.NetRequest(String.format(Global.mapUrl.get("getTaskList.do"), "Y", taskSysType, title), 0, callback);
                        break;
                    case VALUB3:
                        app.NetRequest(String.format(Global.mapUrl.get("getTaskList.do"), "F", taskSysType, title), 0, callback);
                        break;
                }
            }

            @Override//加载监听
            public void onLoadMore() {
                // Load-more sends no request; it takes the next page from the list already held in
                // memory.
                geneItems(false);
            }
        });

        adapter = new BaseRecyclerAdapter<TaskBean>(items, R.layout.daiban_item
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the bound TaskBean, set at the end of convert.
                TaskBean bean = (TaskBean) v.getTag();
                String url = bean.getMurl();
                // A task without murl is handled by its asCode: three known codes start a specific
                // external app's HomeActivity by explicit component with a JSON "param" extra, and
                // any other code opens DaibanChildActivity.
                if (StringUtil.isNull(url)) {
                    if (bean.getAsCode().equals("JJOA")) {
                        ComponentName componetName = new ComponentName(
                                "com.seeyon.mobile.android.appjj",
                                "com.seeyon.mobile.android.appjj.HomeActivity");
                        try {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setComponent(componetName);
                            LinkedHashMap<String, String> param = new LinkedHashMap<>();
                            param.put("username", Global.userInfo.getCode());
                            param.put("token", bean.getToken());
                            param.put("fromurl", "BeliJj");
                            param.put("jjoa", "oa");
                            param.put("flowId", bean.getPk_task());
                            // dataType is "0" on the first tab and "2" on the other two.
                            if (isbacklog) {
                                param.put("dataType", "0");
                            } else {
                                param.put("dataType", "2");
                            }
                            param.put("memberId", bean.getPk_taskuser());
                            intent.putExtra("param", new JSONObject(param).toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "可以在这里提示用户没有找到应用程序，或者是做其他的操作！", Toast.LENGTH_SHORT).show();
                            Uri uri = Uri
                                    .parse("https://portal.example:9109/oa/jjoa.html");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else if (bean.getAsCode().equals("YROA")) {
                        ComponentName componetName = new ComponentName(
                                "com.seeyon.mobile.android.appyr",
                                "com.seeyon.mobile.android.appyr.HomeActivity");
                        try {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setComponent(componetName);
                            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                            linkedHashMap.put("fromurl", "BeliYr");
                            linkedHashMap.put("flowId", bean.getPk_task());
                            if (isbacklog) {
                                linkedHashMap.put("dataType", "0");
                            } else {
                                linkedHashMap.put("dataType", "2");
                            }
                            linkedHashMap.put("memberId", bean.getPk_taskuser());
                            linkedHashMap.put("username", Global.userInfo.getCode());
                            linkedHashMap.put("token", bean.getToken());
                            intent.putExtra("param", new JSONObject(linkedHashMap).toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "可以在这里提示用户没有找到应用程序，或者是做其他的操作！", Toast.LENGTH_SHORT).show();
                            Uri uri = Uri
                                    .parse("https://portal.example:9109/oa/yroa.html");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else if (bean.getAsCode().equals("ZJOA")) {
                        ComponentName componetName = new ComponentName(
                                "com.seeyon.mobile.android.appzj",
                                "com.seeyon.mobile.android.appzj.HomeActivity");
                        try {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setComponent(componetName);
                            LinkedHashMap<String, String> param = new LinkedHashMap<>();
                            param.put("username", Global.userInfo.getCode());
                            param.put("token", bean.getToken());
                            param.put("fromurl", "BeliZj");
                            param.put("flowId", bean.getPk_task());
                            if (isbacklog) {
                                param.put("dataType", "0");
                            } else {
                                param.put("dataType", "2");
                            }
                            param.put("memberId", bean.getPk_taskuser());
                            intent.putExtra("param", new JSONObject(param).toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "可以在这里提示用户没有找到应用程序，或者是做其他的操作！", Toast.LENGTH_SHORT).show();
                            Uri uri = Uri
                                    .parse("https://portal.example:9109/oa/zjoa.html");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } else {
                        Intent i = new Intent(DaibanZuye.this, DaibanChildActivity.class);
                        // The extra key is spelled "isBccklog"; the receiving activity must read
                        // exactly this key. Passing the bean as an extra requires TaskBean to be
                        // Serializable or Parcelable.
                        i.putExtra("isBccklog", isbacklog);
                        i.putExtra("TaskBean", bean);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(DaibanZuye.this, X5Browser.class);
                    i.putExtra("medi", bean.getBillTypeName());
                    i.putExtra("weburl", url);
                    // NativeHead is "0" when the URL itself contains "NativeHead" and "1"
                    // otherwise.
                    i.putExtra("NativeHead", url.contains("NativeHead")?"0":"1");
                    i.putExtra("zoom",true);
                    startActivity(i);
                }
            }
        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, TaskBean bean) {
                String ng = bean.getSenderman();
                String task = bean.getTaskTag();
                TextView form1 = (TextView) holder.getView(R.id.form1);
                TextView yue_shi = (TextView) holder.getView(R.id.yue_shi);
                TextView lai_yang = (TextView) holder.getView(R.id.lai_yang);
                TextView form = (TextView) holder.getView(R.id.form);
                TextView time = (TextView) holder.getView(R.id.time);
                TextView type_name = (TextView) holder.getView(R.id.type_name);
                TextView code = (TextView) holder.getView(R.id.code);
                // The tag label is hidden when the task has no tag.
                if (StringUtil.isNull(task)) {
                    yue_shi.setVisibility(View.GONE);
                } else {
                    yue_shi.setVisibility(View.VISIBLE);
                    yue_shi.setText(task);
                }
                lai_yang.setText("[" + bean.getAsCodeName() + "]");
                // Without a drafter, form1 shows the previous handler and form is hidden. With a
                // drafter, form1 shows the drafter and form shows the previous handler. For
                // example, an empty drafter and previous user "A" give form1 = "来自:A" with form
                // GONE.
                if (StringUtil.isNull(ng)) {
                    String lz = bean.getPreUser();
                    form.setVisibility(View.GONE);
                    if (StringUtil.isNull(lz)) {
                        form1.setVisibility(View.GONE);
                    } else {
                        form1.setVisibility(View.VISIBLE);
                        form1.setText("来自:" + lz);
                    }
                } else {
                    form1.setVisibility(View.VISIBLE);
                    form1.setText("拟稿人:" + ng);
                    String lz = bean.getPreUser();
                    if (StringUtil.isNull(lz)) {
                        form.setVisibility(View.GONE);
                    } else {
                        form.setVisibility(View.VISIBLE);
                        form.setText("来自:" + lz);
                    }
                }
                time.setText(bean.getSendtime());
                type_name.setText(bean.getBillTypeName());
                code.setText(bean.getTitle());
                // The click listener above reads this tag to know which task was tapped.
                holder.itemView.setTag(bean);
            }
        };
        listView.setAdapter(adapter);


        //初始化事项类型
        getTaskSysType();
    }

    /**
     * 初始化事项类型
     */
    public void getTaskSysType() {
        showProgress("数据加载中..", false);
        // This request has its own callback, so its code 0 does not collide with the list
        // callback's code 0.
        app.NetRequest(Global.mapUrl.get("getTaskSysType.do"), 0, new IRequestCallback() {
            @Override
            public void success(Object str, int type) {
                try {
                    TaskSysType wbb = new Gson().fromJson((String) str, TaskSysType.class);
                    if (wbb != null) {
                        if (wbb.code == 200) {
                            // The first returned type becomes both the current and the default
                            // filter. An empty data list throws here, so no list load starts
                            // and the catch below closes the progress dialog.
                            taskSysType = alltaskSysType = wbb.data.get(0).id;
                            //正常返回触发刷新功能 加载待办数据
                            runOnUiThread(() -> listView.setRefreshing(true));
                            //设置弹窗数据源
                            mShowSpinnerData = wbb.data;
                            // Logs the first type id, which was just copied into taskSysType.
                            Log.e("wqwq", mShowSpinnerData.get(0).id);
                        } else {
                            //失败就关闭刷新动作和进度框
                            geneItems(true);
                        }
                    } else {
                        geneItems(true);
                    }
                } catch (Exception e) {
                    geneItems(true);
                    Log.e("Z", "最新待办数量异常" + e);
                }
            }
        });

    }


    /**
     * Gson target for the type list response. Each Item's id becomes taskSysType, and the list
     * feeds DaibanDialog's choices.
     */
    public class TaskSysType {

        int code;
        int status;
        String msg;
        List<Item> data;

        public class Item {

            String id;
            String text;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }

    /**
     * The left title button closes the screen and the right one opens the search dialog.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.right:
                showDialog();
                break;
        }
    }

    /**
     * flag true replaces items with the first ten entries of list; false appends the next ten
     * after those already shown. Both paths then stop the refresh and load-more spinners and close
     * the progress dialog. Everything runs through runOnUiThread because the callbacks may arrive
     * on another thread.
     */
    private void geneItems(boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    items.clear();
                    // With 25 tasks this shows entries 0–9. With 4 it shows all four, and with
                    // none it clears the view.
                    if (list.size() >= 10) {
                        items.addAll(list.subList(0, 10));
                    } else {
                        if (list.size() > 0) {
                            items.addAll(list);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    int i = items.size();
                    // Paging with 25 tasks: at i = 10, 25 ≥ 20 adds entries 10–19. At i = 20 it
                    // adds the remaining 5. At i = 25 nothing is added.
                    if (list.size() >= i + 10) {
                        items.addAll(list.subList(i, i + 10));
                        adapter.notifyItemRangeInserted(i + 1, 10);
                    } else {
                        if (i < list.size()) {
                            items.addAll(list.subList(i, list.size()));
                            adapter.notifyItemRangeInserted(i + 1, list.size() - i);
                        }
                    }
                }

                // Both completions are called whichever action started the load, so any spinner
                // stops.
                listView.refreshComplete();
                listView.loadMoreComplete();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    // Nulling the field makes the isShowing checks skip the dialog already closed.
                    dialog = null;
                }
            }
        });
    }

    public void showProgress(String hint, boolean isCloce) {
        // Each call replaces the dialog field with a new YDialog, which the callback or geneItems
        // later closes. isCloce goes to setCancel, and every call here passes false.
        dialog = new YDialog(this);
        dialog.setHint(hint);
        dialog.setCancel(isCloce, null);
        dialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to this screen, the list is reloaded only when the first tab is selected.
        if (Enum_Type.VALUB1 == Type) {
            showProgress("数据加载中..", false);
            //正常返回触发刷新功能 加载待办数据
            listView.setRefreshing(true);
        }
    }

    /**
     * Takes the type id from the clicked view's tag, reloads with it, and dismisses popup if one
     * is open.
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showProgress("数据加载中..", false);
            taskSysType = (String) v.getTag();
            listView.setRefreshing(true);
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
        }
    };
    /**
     * 查询弹窗的事项类型数据源
     */
    private List<TaskSysType.Item> mShowSpinnerData = new ArrayList<>();

    private void showDialog() {
        // On confirm, the chosen type and the trimmed keyword become the filters and the current
        // tab reloads.
        DaibanDialog.newInstance(this, mShowSpinnerData)
                .setLeftOnClick((select, keyword) -> {
                    showProgress("数据加载中..", false);
                    taskSysType = select.getId();
                    title = keyword.trim();
                    listView.setRefreshing(true);
        }).show();
    }

    /**
     * In order these match the radio buttons T, Tys and Tyz in onCheckedChanged.
     */
    enum Enum_Type {
        VALUB1, VALUB2, VALUB3
    }
}
