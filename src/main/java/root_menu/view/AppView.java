/*
 * Builds the home page's app grid from the user's grouped module list: a title per non-empty
 * group, rows of four tiles, a themed icon per tile, and a badge with a server count or a NEW
 * mark. build recreates the views only when the theme or group contents change. markNewApps
 * compares the module tree with the apps saved as seen on this device, and syncCategories
 * republishes the marks by category. getBegNomber requests counts whose reply badgeHandler stores
 * in APPAdapter.begNomber before refreshing tiles and waiting adapters. Clicking a tile runs
 * openApp, which logs the use, clears its NEW mark and starts the matching screen.
 */
package root_menu.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.in.SignInActivity;
import app.outdoor.OutDoorActivity;

import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import constant.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adservice.AdServiceActivity;
import app.adservice.AdYjcActivity;
import app.adservice.NewsTest;
import app.namelist.NameList;
import app.news.News;
import app.notification.TongziActivity;
import app.selvinix.JJTongziActivity;
import app.selvinix.NewsJJ;
import app.tortetro.KjTongziActivity;
import app.tortetro.TorteTro;
import app.vote.VoteActivity;
import app.backlog.DaibanZuye;

import root_menu.APPAdapter;
import root_menu.AppManage;

import secondary.menu.PersonnelBean;
import secondary.menu.SecondaryAdapter;
import secondary.menu.SecondaryMenu;
import secondary.menu.personnelActivity;

import ui.AppChildView;

import web.Browser.WebBrowserY;
import web.Browser.X5Browser;

import wo.SetMobile;

/**
 * 主页第一页的应用九宫格：按 UserInfo.getNewmoduleList() 分组（"常用"在前），每组一个标题、每行4个应用，
 * 图标取主题图标，角标为 getAppQty.do 的数量或新应用的 NEW；点击打开对应模块。
 */
public class AppView extends LinearLayout {
    /**
     * Last constructed instance, set in the constructor; it is public and static, so code outside
     * this view can reach the current grid.
     */
    public static AppView appview;
    /** 新出现、还没打开过的应用：nativeName → 分类；存在 prefs "newAPP" 的 "newAPPdata"+手机号 */
    public static Map<String, String> newAPPdata = new HashMap<String, String>();
    /** 点击应用：被点视图的 tag 是该应用的模块数据 */
    public View.OnClickListener click;

    private final FNApplication app = FNApplication.getContext();
    /**
     * Preferences file "newAPP", holding both the NEW marks and the list of already-seen apps,
     * each keyed by the user's mobile number.
     */
    private final SharedPreferences sp;
    private final Gson gson = new Gson();
    /** nativeName → 图块 */
    private final Map<String, AppChildView> tiles = new HashMap<String, AppChildView>();
    /** 当前显示的分组内容，分组变了（如应用管理改了常用）才重建 */
    private String shown;
    /** 等角标数据回来后要刷新的二级菜单 */
    private final List<RecyclerView.Adapter> waiting = new ArrayList<RecyclerView.Adapter>();

    /**
     * Handles the getAppQty.do reply. Counts replace APPAdapter.begNomber only when the JSON has
     * code 200 (idText also accepts 200.0) and a map under data. On any other reply or a parse
     * error the old counts stay, but badges and waiting adapters are still refreshed and the queue
     * emptied, so no adapter stays queued after a failed request.
     */
    private final Handler badgeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LinkedTreeMap<String, Object> res = gson.fromJson(msg.obj + "", LinkedTreeMap.class);
                if (res != null && "200".equals(idText(res.get("code"))) && res.get("data") instanceof Map) {
                    APPAdapter.begNomber = (Map<String, Object>) res.get("data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshBadges();
            for (RecyclerView.Adapter a : waiting) {
                a.notifyDataSetChanged();
            }
            waiting.clear();
        }
    };

    public AppView(Context context) {
        super(context);
        appview = this;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF5F5F5);
        sp = context.getSharedPreferences("newAPP", Context.MODE_PRIVATE);
        // One listener shared by every tile; the tile's tag, set in newTile, carries the module
        // map that openApp reads.
        click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp((Map<String, Object>) v.getTag());
            }
        };
        // Fills the grid at once from whatever module list is already loaded.
        build();
    }

    /**
     * 取各应用的角标数量到 APPAdapter.begNomber，刷新本页角标；adapter（二级菜单，可为 null）随后也刷新。
     */
    public void getBegNomber(SecondaryAdapter adapter) {
        // build returns early when nothing changed, so calling this often only costs the signature
        // check.
        build();
        // 二级菜单可能已清掉某些 NEW 标记，重新整理给它用的分类表
        syncCategories();
        // Shows the counts already held while the new request is in flight.
        refreshBadges();
        // An adapter is queued at most once; badgeHandler empties the queue after each reply.
        if (adapter != null && !waiting.contains(adapter)) {
            waiting.add(adapter);
        }
        // The reply is delivered to badgeHandler.
        app.NetRequest2(Global.mapUrl.get("getAppQty.do"), 0, badgeHandler, "String");
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 2.0 dp(40) is 80, and at 1.5 dp(12.5)
     * is (int)(18.75 + 0.5) = 19.
     */
    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Gson 把整数读成 Double：12.0 写回 "12" */
    private static String idText(Object o) {
        // Whole-number Doubles lose the ".0": 12.0 becomes "12", 12.5 stays "12.5", a String
        // passes through unchanged and null becomes "null".
        if (o instanceof Double && (Double) o == Math.floor((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return String.valueOf(o);
    }

    /**
     * Any exception from reading the user info yields an empty map, so build shows an empty grid
     * instead of failing.
     */
    private Map<String, List<LinkedTreeMap<String, Object>>> groups() {
        try {
            return Global.userInfo.getNewmoduleList();
        } catch (Exception e) {
            return new HashMap<String, List<LinkedTreeMap<String, Object>>>();
        }
    }

    private void build() {
        Map<String, List<LinkedTreeMap<String, Object>>> groups = groups();
        // 换了主题也要重建，图标按新主题重新加载
        StringBuilder sig = new StringBuilder(BarterActivity.config == null ? "" : BarterActivity.config.getString("theme", "mrzt"));
        // The signature lists each group name with its nativeNames in map order after the theme,
        // e.g. theme "mrzt" with group A holding apps x and y gives "mrztA:x,y,;". Any change in
        // groups, order, members or theme makes it differ.
        for (Map.Entry<String, List<LinkedTreeMap<String, Object>>> g : groups.entrySet()) {
            sig.append(g.getKey()).append(':');
            for (LinkedTreeMap<String, Object> item : g.getValue()) {
                sig.append(item.get("nativeName")).append(',');
            }
            sig.append(';');
        }
        // An unchanged signature means the current views are still right, so both the rebuild and
        // the NEW-mark pass are skipped.
        if (sig.toString().equals(shown)) {
            return;
        }
        shown = sig.toString();
        removeAllViews();
        // tiles is cleared with the views so refreshBadges does not keep updating detached tiles.
        tiles.clear();
        // NEW marks are recomputed before tiles are created so the refreshBadges at the end
        // already sees them.
        markNewApps();
        // Running index over all tiles across every group, passed to the image loader as its flag
        // argument.
        int code = 0;
        for (Map.Entry<String, List<LinkedTreeMap<String, Object>>> g : groups.entrySet()) {
            // Empty groups get neither a title nor rows.
            if (g.getValue().isEmpty()) {
                continue;
            }
            TextView title = new TextView(getContext());
            title.setText(g.getKey());
            title.setTextColor(0xFF666666);
            title.setTextSize(14);
            title.setPadding(dp(12), dp(10), dp(12), dp(6));
            addView(title);
            LinearLayout row = null;
            List<LinkedTreeMap<String, Object>> items = g.getValue();
            for (int i = 0; i < items.size(); i++) {
                // A new white row starts at items 0, 4, 8 and so on.
                if (i % 4 == 0) {
                    row = new LinearLayout(getContext());
                    row.setBackgroundColor(0xFFFFFFFF);
                    addView(row);
                }
                // Zero width with weight 1 gives each tile a quarter of the row.
                row.addView(newTile(items.get(i), code++), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // Pads the last row with invisible weighted spacers so its tiles keep quarter width: 6
            // items leaves 6 % 4 = 2, adding spacers for i = 2 and 3; a multiple of 4 gives 0 and
            // adds none.
            for (int i = items.size() % 4; i > 0 && i < 4; i++) {
                row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
            }
        }
        refreshBadges();
    }

    /**
     * The tile shows the module text and a grey placeholder until its icon arrives, and is
     * registered in tiles under its nativeName so badges can find it; a repeated nativeName
     * replaces the earlier entry in tiles.
     */
    private AppChildView newTile(final LinkedTreeMap<String, Object> item, int code) {
        final AppChildView tile = new AppChildView(getContext());
        tile.setTag(item);
        tile.setOnClickListener(click);
        tile.name.setText(item.get("text") + "");
        setIcon(tile, new ColorDrawable(0xFFE0E0E0));
        String nativeName = item.get("nativeName") + "";
        tiles.put(nativeName, tile);
        String theme = BarterActivity.config == null ? "mrzt" : BarterActivity.config.getString("theme", "mrzt");
        // Themed icon address built from the server address, the current theme and the nativeName;
        // a missing module icon becomes an empty fallback.
        final String url = Global.IP + "/upload/appThemes/yr/" + theme + "/" + nativeName + ".png";
        final String icon = item.get("icon") == null ? "" : item.get("icon") + "";
        loadIcon(tile, url, icon, code);
        return tile;
    }

    /** 先取主题图标，取不到再用模块自带的 icon 地址 */
    private void loadIcon(final AppChildView tile, String url, final String fallback, final int code) {
        FNApplication.loader.downloadImage(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(final Bitmap bitmap, String imageUrl, int flag) {
                // On failure, retries once with the module's own icon when that starts with
                // "http"; the retry passes an empty fallback, so the chain stops there and the
                // placeholder remains.
                if (bitmap == null) {
                    if (fallback.startsWith("http")) {
                        loadIcon(tile, fallback, "", code);
                    }
                    return;
                }
                // The icon is applied through FNApplication.handler rather than inside the loader
                // callback.
                FNApplication.handler.post(new Runnable() {
                    public void run() {
                        setIcon(tile, new BitmapDrawable(getResources(), bitmap));
                    }
                });
            }
        }, code);
    }

    private void setIcon(AppChildView tile, Drawable d) {
        // setCompoundDrawables uses the drawable's existing bounds, so a 40dp square is set here;
        // for a DrawableTextView name the bounds are left as they are.
        if (!(tile.name instanceof DrawableTextView)) {
            d.setBounds(0, 0, dp(40), dp(40));
        }
        tile.name.setCompoundDrawables(null, d, null, null);
    }

    /** 角标：有数量显示数量，否则新应用显示 NEW */
    private void refreshBadges() {
        // A count wins over NEW: a count of 3.0 shows "3"; zero, a missing entry or a non-Double
        // value falls back to NEW if the app is still marked, otherwise the badge is hidden.
        for (Map.Entry<String, AppChildView> e : tiles.entrySet()) {
            TextView badge = e.getValue().badge_number;
            Object n = APPAdapter.begNomber == null ? null : APPAdapter.begNomber.get(e.getKey());
            if (n instanceof Double && (Double) n > 0) {
                badge.setText("" + ((Double) n).intValue());
                badge.setVisibility(VISIBLE);
            } else if (newAPPdata.containsKey(e.getKey())) {
                badge.setText(" NEW ");
                badge.setVisibility(VISIBLE);
            } else {
                badge.setVisibility(GONE);
            }
        }
    }

    /**
     * 读出保存的 NEW 标记；本机已见过的应用列表（"knownAPP"+手机号）之外的新应用加上 NEW，
     * 已不在模块里的去掉；再按分类整理到 APPAdapter.newAPPdata 给二级菜单用。第一次使用时不标 NEW。
     */
    private void markNewApps() {
        // current maps every app in the full module tree, not only the grouped list, to its
        // category.
        String mobile = Global.userInfo.getMobile();
        Map<String, String> current = new HashMap<String, String>();
        collect(Global.userInfo.getModuleList(), current);
        Map<String, String> saved = null;
        List<String> known = null;
        try {
            saved = gson.fromJson(sp.getString("newAPPdata" + mobile, null), new TypeToken<Map<String, String>>() {
            }.getType());
            known = gson.fromJson(sp.getString("knownAPP" + mobile, null), new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts from the saved marks so apps not yet opened keep NEW across rebuilds and
        // restarts.
        newAPPdata = saved == null ? new HashMap<String, String>() : new HashMap<String, String>(saved);
        for (Map.Entry<String, String> e : current.entrySet()) {
            // With no known list yet, the first run for this number, nothing is marked; afterwards
            // any app missing from the last saved list is marked, e.g. known [a, b] and current
            // {a, b, c} marks only c.
            if (known != null && !known.contains(e.getKey())) {
                newAPPdata.put(e.getKey(), e.getValue());
            }
        }
        // Drops marks for apps no longer in the module tree.
        newAPPdata.keySet().retainAll(current.keySet());
        // knownAPP is overwritten with the current set, so an app counts as new only on the first
        // build after it appears; its mark then persists in newAPPdata until opened.
        sp.edit().putString("newAPPdata" + mobile, gson.toJson(newAPPdata))
                .putString("knownAPP" + mobile, gson.toJson(new ArrayList<String>(current.keySet()))).commit();
        syncCategories();
    }

    /**
     * Inverts nativeName → category into category → names, e.g. {x: A, y: A, z: B} becomes {A: [x,
     * y], B: [z]}; APPAdapter.newAPPdata gets a fresh map on every call.
     */
    private static void syncCategories() {
        Map<String, Collection<String>> byCategory = new HashMap<String, Collection<String>>();
        for (Map.Entry<String, String> e : newAPPdata.entrySet()) {
            Collection<String> names = byCategory.get(e.getValue());
            if (names == null) {
                names = new ArrayList<String>();
                byCategory.put(e.getValue(), names);
            }
            names.add(e.getKey());
        }
        APPAdapter.newAPPdata = byCategory;
    }

    /** 模块树里所有非文件夹应用：nativeName → 分类 */
    private static void collect(List<LinkedTreeMap<String, Object>> modules, Map<String, String> out) {
        // A null list, such as a folder without Children, ends that branch. Folders are walked
        // recursively, and a repeated nativeName keeps the last category found.
        if (modules == null) {
            return;
        }
        for (LinkedTreeMap<String, Object> m : modules) {
            if (Boolean.TRUE.equals(m.get("isFolder"))) {
                collect((List<LinkedTreeMap<String, Object>>) m.get("Children"), out);
            } else if (m.get("nativeName") != null) {
                out.put(m.get("nativeName") + "", m.get("category") + "");
            }
        }
    }

    private void openApp(Map<String, Object> dat) {
        Context context = getContext();
        // Logs the use first, with the module id formatted into the saveAppRecord.do address;
        // idText turns a Gson id like 7.0 into "7". No reply handler is given.
        app.NetRequest2(String.format(Global.mapUrl.get("saveAppRecord.do"), idText(dat.get("id"))), 0, null, "String");
        String nativeName = "" + dat.get("nativeName");
        // Opening clears the NEW mark, saves it, republishes categories and refreshes badges;
        // nothing is written when the app had no mark.
        if (newAPPdata.remove(nativeName) != null) {
            sp.edit().putString("newAPPdata" + Global.userInfo.getMobile(), gson.toJson(newAPPdata)).commit();
            syncCategories();
            refreshBadges();
        }
        switch (nativeName) {
            // 后续步骤在这里加入各原生页面的 case（新闻、通知公告、我的邮箱、外勤管理、花名册、待办事项……）
            case "我的邮箱":
                context.startActivity(new Intent(context, app.mail.PostActivity.class));
                break;
            case "任务管理":
                context.startActivity(new Intent(context, app.task.TaskActivity.class));
                break;
            case "外勤管理":
            case "msign":
                context.startActivity(new Intent(context, SignInActivity.class));
                break;
            case "客户":
                context.startActivity(new Intent(context, OutDoorActivity.class));
                break;
            case "新闻":
            case "xw":
                context.startActivity(new Intent(context, News.class));
                break;
            // These cases pass their own nativeName to the shared screen as the "flag" extra.
            case "news_企业文化":
                context.startActivity(new Intent(context, News.class).putExtra("flag", nativeName));
                break;
            case "通知公告":
            case "gg":
                context.startActivity(new Intent(context, TongziActivity.class));
                break;
            case "花名册":
                context.startActivity(new Intent(context, NameList.class));
                break;
            case "锦江文化":
                context.startActivity(new Intent(context, NewsJJ.class).putExtra("flag", nativeName));
                break;
            case "锦江公告":
                context.startActivity(new Intent(context, JJTongziActivity.class).putExtra("flag", nativeName));
                break;
            case "科技文化":
                context.startActivity(new Intent(context, TorteTro.class).putExtra("flag", nativeName));
                break;
            case "科技公告":
                context.startActivity(new Intent(context, KjTongziActivity.class).putExtra("flag", nativeName));
                break;
            case "家平台":
                context.startActivity(new Intent(context, AdServiceActivity.class));
                break;
            case "行政服务":
                context.startActivity(new Intent(context, NewsTest.class));
                break;
            case "娱精彩":
                context.startActivity(new Intent(context, AdYjcActivity.class));
                break;
            case "投票平台":
                context.startActivity(new Intent(context, VoteActivity.class));
                break;
            case "待办事项":
                context.startActivity(new Intent(context, DaibanZuye.class));
                break;
            case "维护办理":
                context.startActivity(new Intent(context, app.rear.RepairActivity.class));
                break;
            case "应用管理":
                context.startActivity(new Intent(context, AppManage.class));
                break;
            case "修改手机号":
                context.startActivity(new Intent(context, SetMobile.class).putExtra("tel", Global.userInfo.getMobile()));
                break;
            default:
                // Only an isFolder of exactly Boolean true counts as a folder; anything else that
                // matched no case opens in a browser.
                if (Boolean.TRUE.equals(dat.get("isFolder"))) {
                    // 文件夹：displayType 为 1 的用树形列表，其余用二级九宫格（同 SecondaryAdapter）
                    if ("1".equals("" + dat.get("displayType"))) {
                        Intent intent = new Intent(context, personnelActivity.class);
                        // Children are round-tripped through JSON to turn the raw maps into a
                        // serializable list of PersonnelBean for the intent.
                        intent.putExtra("data", (Serializable) gson.fromJson(gson.toJson(dat.get("Children")),
                                new TypeToken<ArrayList<PersonnelBean>>() {
                                }.getType()));
                        intent.putExtra("medi", "" + dat.get("text"));
                        context.startActivity(intent);
                    } else {
                        // SecondaryMenu gets the folder through its static mapdata under the
                        // folder text and only that key through the intent, so two folders with
                        // the same text share one entry.
                        SecondaryMenu.mapdata.put("" + dat.get("text"), (LinkedTreeMap<String, Object>) dat);
                        Intent intent = new Intent(context, SecondaryMenu.class);
                        intent.putExtra("key", "" + dat.get("text"));
                        intent.putExtra("medi", "" + dat.get("text"));
                        context.startActivity(intent);
                    }
                    break;
                }
                // screenStatus "1" picks WebBrowserY; any other value, including a missing one,
                // picks X5Browser.
                Intent intent = new Intent(context, "1".equals("" + dat.get("screenStatus"))
                        ? WebBrowserY.class : X5Browser.class);
                intent.putExtra("medi", "" + dat.get("text"));
                intent.putExtra("weburl", "" + dat.get("url"));
                intent.putExtra("NativeHead", "" + dat.get("nativeHead"));
                context.startActivity(intent);
                break;
        }
    }
}
