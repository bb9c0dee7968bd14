/*
 * Lets the user choose and order the modules shown in the "常用" (frequently used) grid. The top
 * DraggableGridView shows the current frequent modules, and below it one four-column list is added
 * for each category of Global.userInfo.allAppList. Tapping a badge in the grid or in a list moves
 * a module out of or into the grid through one shared listener. The poem list mirrors the grid's
 * children in order, so each add, remove or drag updates both. Icons are themed from a cached
 * theme JSON file when one loads, and on pause the final order is stored on each module and sent
 * to the server.
 */
package root_menu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.yr.R;

import constant.Global;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import root_menu.view.DraggableGridView;
import root_menu.view.DrawableTextView;
import root_menu.view.NoEventList;

import tools.StringUtil;

public class AppManage extends BarterActivity {
    DraggableGridView dgv;
    /**
     * Theme map read from the cached theme JSON, mapping a module's nativeName to an icon version.
     * When it is null, each icon falls back to the module's own icon URL.
     */
    LinkedTreeMap<String, String> maptheme;
    LinearLayout root_view;
    /**
     * Category adapters keyed by the allAppList key, so a toggle can refresh the list whose key
     * matches the tapped module's "category".
     */
    Map<String, BaseRecyclerAdapter> mapAdapter = new HashMap<>();
    /**
     * Module maps in the same order as dgv's children; an index into this list is used as a child
     * index into dgv.
     */
    ArrayList<LinkedTreeMap<String, Object>> poem = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.app_manage_activity);
        super.onCreate(savedInstanceState);
        if (app.webConfig != null) {
            try {
                // The theme entry is picked by the saved "theme" preference, defaulting to "mrzt";
                // a missing entry throws, the exception is caught below, and maptheme stays null.
                LinkedTreeMap<String, Object> resources = (LinkedTreeMap<String, Object>) app.webConfig.get("resources");
                if (resources != null) {
                    LinkedTreeMap<String, Object> selecttheme = (LinkedTreeMap<String, Object>) resources.get("theme_cfg_" + config.getString("theme", "mrzt"));
                    // The cached theme file is named by the url's String hashCode; the app's
                    // "accessory" external files directory is tried first, then the external
                    // storage root.
                    File cof = new File(app.getExternalFilesDir("accessory"), selecttheme.get("url").hashCode() + "");
                    String themeStr;
                    if (cof.exists()) {
                        themeStr = readFromFile(cof);
                    } else {
                        File cof1 = new File(Environment.getExternalStorageDirectory(), selecttheme.get("url").hashCode() + "");
                        themeStr = readFromFile(cof1);
                    }
                    // Gson returns null for a null string, so when readFromFile fails maptheme
                    // stays null and plain icons are used.
                    maptheme = new Gson().fromJson(themeStr, LinkedTreeMap.class);
                }
            } catch (Exception e) {
                Log.e("Z", "主题配置异常：", e);
            }
        }
        ((TextView) findViewById(R.id.medi)).setText("应用管理");
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws nothing without bounds, so the back icon is sized to 48×20 dp
        // converted to pixels.
        img.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
        left.setCompoundDrawables(img, null, null, null);
        root_view = (LinearLayout) findViewById(R.id.root_view);
        dgv = (DraggableGridView) findViewById(R.id.vgv);
        // innitView needs root_view and dgv, which are looked up just above.
        setListeners();
        innitView();
    }

    /**
     * Reads the file with one read call into a buffer sized to the file length and decodes it as
     * UTF-8. Any exception, such as a missing file, is swallowed and null is returned.
     */
    public static String readFromFile(File file) {
        String s = null;
        try {
            int len = (int) file.length();
            FileInputStream FS = new FileInputStream(file);
            byte[] temp = new byte[len];
            FS.read(temp, 0, len);
            FS.close();
            s = new String(temp, 0, len, "utf-8");
        } catch (Exception e) {
        }
        return s;
    }

    private void innitView() {
        // The grid is filled from the "常用" module list first, then one section per category is
        // appended in the map's iteration order.
        initDraggableGridView(Global.userInfo.newmoduleList.get("常用"));
        for (Map.Entry<String, List<LinkedTreeMap<String, Object>>> entry : Global.userInfo.allAppList.entrySet()) {
            initList(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Adds one grid cell per module with a minus badge for removal. The badge is tagged with the
     * module map so the shared listener can find it, and the module is appended to poem to keep
     * index parity with dgv.
     */
    public void initDraggableGridView(List<LinkedTreeMap<String, Object>> listData) {
        for (final LinkedTreeMap<String, Object> child : listData) {
            View view = View.inflate(this, R.layout.app_manage_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            img.setTag(child);
            img.setOnClickListener(listen);
            img.setImageDrawable(getResources().getDrawable(R.drawable.minus));
            final DrawableTextView tito1 = (DrawableTextView) view.findViewById(R.id.tito1);
            tito1.setText("" + child.get("text"));
            if (maptheme != null) {
                // With a theme version for this nativeName the themed URL is built. Without one,
                // the module's own icon URL is downloaded, or the default mryy drawable is shown
                // if that URL is blank.
                String ver = maptheme.get(child.get("nativeName"));
                if (ver == null) {
                    if (!StringUtil.isNull("" + child.get("icon"))) {
                        FNApplication.loaderimg.downloadImage("" + child.get("icon"), 0, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Bitmap bitmap = (Bitmap) msg.obj;
                                if (bitmap == null) {
                                    // A null bitmap means the download failed, so the default icon
                                    // is shown instead.
                                    tito1.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                                } else {
                                    tito1.setCompoundDrawables(null, new BitmapDrawable(bitmap), null, null);
                                }
                            }
                        });

                    } else {
                        tito1.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                    }
                } else {
                    // Example: theme "mrzt", nativeName "mail" and version "3" give Global.IP +
                    // "/upload/appThemes/yr/mrzt/mail.png?ver=3", so a new version yields a
                    // different URL.
                    String url = Global.IP + "/upload/appThemes/yr/" + config.getString("theme", "mrzt") + "/" + child.get("nativeName") + ".png" + "?ver=" + ver;
                    FNApplication.loaderimg.downloadImage(url, 0, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            if (bitmap == null) {
                                tito1.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                            } else {
                                tito1.setCompoundDrawables(null, new BitmapDrawable(bitmap), null, null);
                            }
                        }
                    });
                }
            } else {
                setBitmap("" + child.get("icon"), tito1);
            }
            // View and poem are appended together so that grid child i corresponds to poem.get(i).
            dgv.addView(view);
            poem.add(child);
        }
    }

    /**
     * Builds one category section: a title over a four-column list of that category's modules. The
     * adapter is stored under the category key so a later toggle can refresh it.
     */
    public void initList(String key, List<LinkedTreeMap<String, Object>> listData) {
        View childView = View.inflate(this, R.layout.app_manage_mode, null);
        final TextView name = (TextView) childView.findViewById(R.id.name);
        name.setText(key);
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        NoEventList recyclerview = (NoEventList) childView.findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The gap comes from a dimension resource; only right and bottom offsets are set, so
            // cells get no left or top gap.
            int space = (int) AppManage.this.getResources().getDimension(R.dimen.text_size_seven_dip);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = space;
                outRect.bottom = space;
            }
        });

        //关闭加载更多
        recyclerview.setLoadingMoreEnabled(false);
        //不显示下拉刷新的view
        recyclerview.setPullRefreshEnabled(false);
        //关闭列表动画
        recyclerview.setLayoutAnimation(null);
        recyclerview.setItemAnimator(null);
        // Rows bind like grid cells but with the tianjia (add) badge. The badge goes to the same
        // listener, which adds or removes according to the module's "commonly" value.
        BaseRecyclerAdapter<LinkedTreeMap<String, Object>> adapter = new BaseRecyclerAdapter<LinkedTreeMap<String, Object>>(listData, R.layout.app_manage_item, null, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, LinkedTreeMap<String, Object> item) {
                ImageView img = (ImageView) holder.getView(R.id.img);
                img.setTag(item);
                img.setOnClickListener(listen);
                img.setImageDrawable(getResources().getDrawable(R.drawable.tianjia));
                final DrawableTextView tito1 = (DrawableTextView) holder.getView(R.id.tito1);
                tito1.setText("" + item.get("text"));
                if (maptheme != null) {
                    String ver = maptheme.get(item.get("nativeName"));
                    if (ver == null) {
                        if (!StringUtil.isNull("" + item.get("icon"))) {
                            FNApplication.loaderimg.downloadImage("" + item.get("icon"), 0, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Bitmap bitmap = (Bitmap) msg.obj;
                                    if (bitmap == null) {
                                        tito1.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                                    } else {
                                        tito1.setCompoundDrawables(null, new BitmapDrawable(bitmap), null, null);
                                    }
                                }
                            });

                        } else {
                            tito1.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                        }
                    } else {
                        String url = Global.IP + "/upload/appThemes/yr/" + config.getString("theme", "mrzt") + "/" + item.get("nativeName") + ".png" + "?ver=" + ver;
                        FNApplication.loaderimg.downloadImage(url, 0, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Bitmap bitmap = (Bitmap) msg.obj;
                                if (bitmap == null) {
                                    tito1.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                                } else {
                                    tito1.setCompoundDrawables(null, new BitmapDrawable(bitmap), null, null);
                                }
                            }
                        });
                    }
                } else {
                    setBitmap("" + item.get("icon"), tito1);
                }
            }

        };
        mapAdapter.put(key, adapter);
        recyclerview.setAdapter(adapter);
        root_view.addView(childView);
    }

    /**
     * Icon loader used when no theme is loaded. msg.obj must be a Bitmap or null; any other object
     * is logged and the view is left as it was. A blank url shows the default mryy drawable
     * without downloading.
     */
    public void setBitmap(String url, final TextView textview) {
        if (!StringUtil.isNull(url)) {
            FNApplication.loaderimg.downloadImage(url, 0, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.obj == null || msg.obj instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        if (bitmap == null) {
                            textview.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                        } else {
                            textview.setCompoundDrawables(null, new BitmapDrawable(bitmap), null, null);
                        }
                    } else {
                        Log.e("Z", "异常数据：" + msg.obj);
                    }
                }
            });
        } else {
            textview.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
        }
    }

    private void setListeners() {
        // Keeps poem in step with a drag by removing the module at oldIndex and reinserting it at
        // newIndex; both branches do the same. Example: moving [A,B,C] from 0 to 2 gives [B,C] and
        // then [B,C,A].
        dgv.setOnRearrangeListener(new DraggableGridView.OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                LinkedTreeMap<String, Object> word = poem.remove(oldIndex);
                if (oldIndex < newIndex)
                    poem.add(newIndex, word);
                else
                    poem.add(newIndex, word);
            }
        });
    }

    /**
     * Shared badge listener that reads the tapped module from the view tag. A "commonly" value of
     * "常用" means the module is in the grid and is removed; otherwise it is added.
     */
    View.OnClickListener listen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final LinkedTreeMap<String, Object> nodule = (LinkedTreeMap<String, Object>) view.getTag();
            if ("常用".equals(nodule.get("commonly"))) {
                // With fewer than 5 children the removal is refused, so the grid keeps at least 4
                // modules.
                if (dgv.getChildCount() < 5) {
                    Toast.makeText(AppManage.this, "最少保留4个应用", Toast.LENGTH_LONG).show();
                    return;
                }
                // The grid child is found by the module's poem index, which relies on poem
                // matching dgv's child order. Removing the "commonly" key marks the module as not
                // frequent.
                View Pview = dgv.getChildAt(poem.indexOf(nodule));
                dgv.removeView(Pview);
                poem.remove(nodule);
                nodule.remove("commonly");
            } else {
                // More than 11 children means 12 are already shown, so the add is refused and the
                // grid is capped at 12.
                if (dgv.getChildCount() > 11) {
                    Toast.makeText(AppManage.this, "最多添加12个应用", Toast.LENGTH_LONG).show();
                    return;
                }
                View newView = View.inflate(AppManage.this, R.layout.app_manage_item, null);
                ImageView img = (ImageView) newView.findViewById(R.id.img);
                img.setTag(nodule);
                // The new badge reuses this listener, so tapping it again removes the module.
                img.setOnClickListener(this);
                img.setImageDrawable(getResources().getDrawable(R.drawable.minus));
                final DrawableTextView tito1 = (DrawableTextView) newView.findViewById(R.id.tito1);
                tito1.setText("" + nodule.get("text"));
                if (maptheme != null) {
                    String ver = maptheme.get(nodule.get("nativeName"));
                    if (ver == null) {
                        if (!StringUtil.isNull("" + nodule.get("icon"))) {
                            FNApplication.loaderimg.downloadImage("" + nodule.get("icon"), 0, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Bitmap bitmap = (Bitmap) msg.obj;
                                    if (bitmap == null) {
                                        tito1.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                                    } else {
                                        tito1.setCompoundDrawables(null, new BitmapDrawable(bitmap), null, null);
                                    }
                                }
                            });

                        } else {
                            tito1.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                        }
                    } else {
                        String url = Global.IP + "/upload/appThemes/yr/" + config.getString("theme", "mrzt") + "/" + nodule.get("nativeName") + ".png" + "?ver=" + ver;
                        FNApplication.loaderimg.downloadImage(url, 0, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Bitmap bitmap = (Bitmap) msg.obj;
                                if (bitmap == null) {
                                    tito1.setCompoundDrawables(null, getResources().getDrawable(R.drawable.mryy), null, null);
                                } else {
                                    tito1.setCompoundDrawables(null, new BitmapDrawable(bitmap), null, null);
                                }
                            }
                        });
                    }
                } else {
                    setBitmap("" + nodule.get("icon"), tito1);
                }
                dgv.addView(newView);
                poem.add(nodule);
                // The "常用" mark makes the next tap on this module a removal.
                nodule.put("commonly", "常用");
            }
            // After either change, setmoderData is called on the shared user info. The list for
            // the module's "category" is then refreshed, and if no adapter has that key nothing is
            // refreshed.
            Global.userInfo.setmoderData();
            BaseRecyclerAdapter adpter = mapAdapter.get(nodule.get("category"));
            if (adpter != null) {
                adpter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The left button finishes the screen; other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Runs on every pause, not only on exit. Each module's position is written as its
        // categorySort string, and ids are joined with a trailing comma (ids 7 and 3 give "7,3,").
        // The result is formatted into the addPersonalModule.do URL template and sent.
        super.onPause();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < poem.size(); i++) {
            LinkedTreeMap<String, Object> cele = poem.get(i);
            cele.put("categorySort", i + "");
            id.append(cele.get("id") + ",");
        }
        app.NetRequest2(String.format(Global.mapUrl.get("addPersonalModule.do"), id.toString()), 0, null, "String");
    }
}
