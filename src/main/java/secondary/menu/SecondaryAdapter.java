/*
 * Fills a grid of app tiles from untyped menu maps and opens the matching screen when a tile is
 * tapped. Binding puts each map on its tile as the view tag, sets the label, starts a themed icon
 * download and sets the badge from static tables in APPAdapter. The one click listener reads that
 * tag back, records the use and clears the tile's new mark in preferences. It then picks a target
 * by nativeName: a fixed screen, a tree or grid for folders, or a browser for links.
 */
package secondary.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.backlog.DaibanZuye;
import app.in.SignInActivity;
import app.mail.PostActivity;
import app.namelist.NameList;
import app.news.News;
import app.notification.TongziActivity;

import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.yr.R;

import constant.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import root_menu.APPAdapter;
import root_menu.view.AppView;

import tools.StringUtil;

import web.Browser.WebBrowserY;
import web.Browser.X5Browser;

public class SecondaryAdapter extends RecyclerView.Adapter<SecondaryAdapter.ViewHolder> {
    Context context;
    FNApplication app;
    SharedPreferences sp;
    /**
     * onClick casts each tag to LinkedTreeMap, so every map here must be one, as Gson builds for
     * untyped JSON objects.
     */
    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    public SecondaryAdapter(Context context, List<Map<String, Object>> data) {
        sp = context.getSharedPreferences("newAPP", Context.MODE_PRIVATE);
        this.context = context;
        this.data = data;
        app = FNApplication.getContext();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int input) {
        int position = input;
        final Map<String, Object> dat = data.get(position);
        // The shared click listener has no position, so this tag is its only way from a tile to
        // its data.
        holder.view.setTag(dat);

        final String key = dat.get("text").toString();
        final String nativeName = dat.get("nativeName").toString();
        // The URL is built from the server address, the theme saved in config (default "mrzt") and
        // nativeName; for example nativeName "gg" with the default theme ends in
        // /upload/appThemes/yr/mrzt/gg.png.
        String icon = Global.IP + "/upload/appThemes/yr/" + BarterActivity.config.getString("theme", "mrzt") + "/" + nativeName + ".png";
        holder.name.setText(key);
        if (!StringUtil.isNull(icon)) {
            FNApplication.loader.downloadImage(icon, new AsyncImageLoader.ImageCallback() {
                @Override
                public void onImageLoaded(final Bitmap bitmap, String imageUrl, final int flag) {
                    // Views may only be touched on the main thread, so the bitmap is set directly
                    // only when the callback already runs there.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        if (bitmap != null) {
                            holder.name.setCompoundDrawables(null, new BitmapDrawable(bitmap), null, null);
                        }
                    } else {
                        FNApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    // From another thread the bitmap itself is not used: the row
                                    // at flag + 1 is marked changed, so onBindViewHolder runs for
                                    // it again and asks the loader once more.
                                    SecondaryAdapter.this.notifyItemChanged(flag + 1);
                                }
                            }
                        });
                    }
                }
            }, input);
        }

        // Reset first, since a recycled holder may still show the previous tile's badge.
        holder.badge_number.setVisibility(View.GONE);

        // Reads the "NativeName" key, not the "nativeName" key read above.
        if (isNewApp((String) dat.get("NativeName"))) {
            holder.badge_number.setVisibility(View.VISIBLE);
            holder.badge_number.setText(" NEW ");
        }
        // This block decides the final state: a positive count shows the number, and any other
        // case hides the badge, also after the NEW step.
        if (APPAdapter.begNomber != null) {
            // Gson stores untyped JSON numbers as Double, hence the cast; a count of 3.0 shows as
            // "3".
            Double cont = (Double) APPAdapter.begNomber.get((String) dat.get("NativeName"));
            if (cont != null && cont > 0) {
                holder.badge_number.setVisibility(View.VISIBLE);
                holder.badge_number.setText("" + cont.intValue());
            } else {
                holder.badge_number.setVisibility(View.GONE);
            }
        } else {
            holder.badge_number.setVisibility(View.GONE);
        }


    }

    /**
     * True when any value in APPAdapter.newAPPdata contains the name; a name that StringUtil
     * counts as null returns false without a scan.
     */
    private boolean isNewApp(String nativeName) {
        if (!StringUtil.isNull(nativeName)) {
            for (String key : APPAdapter.newAPPdata.keySet()) {
                if (APPAdapter.newAPPdata.get(key).contains(nativeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied.
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.app_item, null));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        public TextView name;
        public TextView badge_number;
        public ImageView icon;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            name = (TextView) view.findViewById(R.id.name);
            badge_number = (TextView) view.findViewById(R.id.badge_number);
            view.setOnClickListener(onClick);
        }
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            // The tag is set in onBindViewHolder; a map of another type would throw
            // ClassCastException here.
            LinkedTreeMap<String, Object> dat = (LinkedTreeMap<String, Object>) v.getTag();
            // Records the use by formatting the tile's id into the saveAppRecord.do URL, before
            // any navigation.
            app.NetRequest2(String.format(Global.mapUrl.get("saveAppRecord.do"), dat.get("id")), 0, null, "String");

            // A tile opened once loses its new mark: the entry is removed from AppView.newAPPdata,
            // and the whole map is saved as JSON under a key tied to the user's mobile number.
            if (AppView.newAPPdata.keySet().contains(dat.get("nativeName"))) {
                AppView.newAPPdata.remove(dat.get("nativeName"));
                SharedPreferences.Editor editor = sp.edit();    //获取编辑器
                String json = new Gson().toJson(AppView.newAPPdata);
                editor.putString("newAPPdata" + Global.userInfo.getMobile(), json);
                editor.commit();            //提交修改
            }
            // Fixed names open built-in screens, and some pairs (a display name and a short code)
            // lead to the same screen; "news_企业文化" also passes its name as the "flag" extra.
            switch ("" + dat.get("nativeName").toString()) {
                case "news_企业文化":
                    Intent intent = new Intent(context, News.class);
                    intent.putExtra("flag", dat.get("nativeName").toString());
                    context.startActivity(intent);
                    break;
                case "通知公告":
                case "gg":
                    context.startActivity(new Intent(context, TongziActivity.class));
                    break;
                case "新闻":
                case "xw":
                    context.startActivity(new Intent(context, News.class));
                    break;
                case "我的邮箱":
                    context.startActivity(new Intent(context, PostActivity.class));
                    break;
                case "外勤管理":
                case "msign":
                    Intent sign = new Intent(context, SignInActivity.class);
                    context.startActivity(sign);
                    break;
                case "花名册":
                    context.startActivity(new Intent(context, NameList.class));
                    break;
                case "待办事项":
                    context.startActivity(new Intent(context, DaibanZuye.class));
                    break;
                default:
                    // Boolean.parseBoolean is true only for "true" in any case, so any other text
                    // falls to the link branch.
                    if (Boolean.parseBoolean(dat.get("isFolder").toString())) {
                        // A displayType of 1 opens the tree list. Any other number opens
                        // another grid level.
                        if (Integer.parseInt(dat.get("displayType").toString()) == 1) {
                            Intent intents = new Intent(context, personnelActivity.class);
                            // Children go out to JSON and back, so the untyped maps become
                            // PersonnelBean objects that travel as a Serializable extra; parent
                            // links are not set here.
                            intents.putExtra("data", (Serializable) new Gson().fromJson(new Gson().toJson(dat.get("Children")),
                                    new TypeToken<ArrayList<PersonnelBean>>() {
                                    }.getType()));
                            intents.putExtra("medi", dat.get("text").toString());
                            context.startActivity(intents);
                        } else {
                            Intent intents = new Intent(context, SecondaryMenu.class);
                            // The entry is put before launch and keyed by the tile text, which
                            // SecondaryMenu reads back through the "key" extra, so two folders
                            // with the same text share one entry.
                            SecondaryMenu.mapdata.put(dat.get("text").toString(), dat);
                            intents.putExtra("key", dat.get("text").toString());
                            intents.putExtra("medi", dat.get("text").toString());
                            context.startActivity(intents);
                        }
                    } else {
                        // Non-folders are links: screenStatus "1" opens WebBrowserY and any other
                        // value opens X5Browser, both with the same title, URL and header extras.
                        if ("1".equals(dat.get("screenStatus").toString())) {
                            Intent jumpurl = new Intent(context, WebBrowserY.class);
                            jumpurl.putExtra("medi", dat.get("text").toString());
                            jumpurl.putExtra("weburl", dat.get("url").toString());
                            jumpurl.putExtra("NativeHead", dat.get("nativeHead").toString());
                            context.startActivity(jumpurl);
                        } else {
                            Intent jumpurl = new Intent(context, X5Browser.class);
                            jumpurl.putExtra("medi", dat.get("text").toString());
                            jumpurl.putExtra("weburl", dat.get("url").toString());
                            jumpurl.putExtra("NativeHead", dat.get("nativeHead").toString());
                            context.startActivity(jumpurl);
                        }
                    }

            }

        }
    };
}
