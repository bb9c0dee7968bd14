/*
 * Binds a list of chat messages to a RecyclerView, where each message is a Gson-parsed map. Each
 * row shows the sender's name and avatar, an optional time header and a body whose form depends on
 * the message status code. The constructor computes today's midnight. It then fills headImg, which
 * maps an id to a name and avatar string, either from the global friend list or, for a group, from
 * an asynchronous member request that refreshes the whole list when it returns. onBindViewHolder
 * picks the time label by comparing each message with the one before it and passes everything to
 * ViewHolder.setData. setData chooses the right or left side, setLeftOrRight renders text, voice,
 * picture or rich-text bodies, and the setImg overloads fetch pictures through the application's
 * image loader.
 */
package root_menu.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.im.bean.Friend;
import com.ralvevan.im.bean.WrapFriend;
import com.fn.AsyncImageLoader;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.yr.R;

import constant.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tools.StringUtil;

import web.Browser.X5Browser;

public class IMMessageAdapter extends RecyclerView.Adapter<IMMessageAdapter.ViewHolder> {
    Context ctx;
    List<LinkedTreeMap<String, Object>> msgList = new ArrayList<>();
    View.OnClickListener onclick;
    View.OnLongClickListener onLongClick;
    /**
     * Maps a user id to one string holding the user name and the avatar URL joined by a single
     * space; setData splits it back on spaces, taking the name as the first part and the URL as
     * the second.
     */
    HashMap<String, String> headImg;
    FNApplication app;
    /**
     * Epoch milliseconds of today's midnight in the default time zone, set once in the
     * constructor; it stays 0 if parsing fails and is not recomputed while the adapter lives.
     */
    long thistime;

    public IMMessageAdapter(Context context, String Groupid, List<LinkedTreeMap<String, Object>> msg) {
        try {
            // Formats today's date, appends a zero time and parses it back with the full-precision
            // pattern to get midnight; for example, any moment of the day yields that same day's
            // 00:00:00.000.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String data = sdf.format(new Date()) + " 00:00:00:000";
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            thistime = sdf.parse(data).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        app = FNApplication.getContext();
        this.headImg = new HashMap<>();
        // With no group id the avatars come at once from Global.FriendsDataList; otherwise they
        // arrive after construction, so rows bound earlier show the default avatar until the
        // posted refresh.
        if (Groupid == null) {
            for (Friend id : Global.FriendsDataList) {
                headImg.put(id.getId(), id.getuName() + " " + id.getuHeadImg());
            }
        } else {
            setDrawableGroup(Groupid);
        }
        // The caller's list is kept by reference, so items the caller adds later are counted by
        // getItemCount once a notify is issued.
        this.msgList = msg;
        this.ctx = context;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);

    }

    public void setOnclick(View.OnClickListener onclick) {
        this.onclick = onclick;
    }

    public void setOnLongClick(View.OnLongClickListener onLongClick) {
        this.onLongClick = onLongClick;
    }

    /**
     * Fills the URL template for getGroupsMembers.do with the group id and requests it. On a code
     * of 200 it adds each member to headImg and posts notifyDataSetChanged to
     * FNApplication.handler. Any other code posts a toast saying the group member avatars could
     * not be fetched.
     */
    void setDrawableGroup(String Groupid) {
        app.NetRequest(String.format(Global.mapUrl.get("getGroupsMembers.do"), Groupid), 0, new IRequestCallback() {
            @Override
            public void success(Object response, int type) {
                try {
                    WrapFriend wf = new Gson().fromJson((String) response, WrapFriend.class);
                    // The code is compared as text, so both a numeric and a string 200 match.
                    if (wf != null && "200".equals("" + wf.getCode())) {
                        for (Friend f : wf.getData()) {
                            headImg.put(f.getId(), f.getuName() + " " + f.getuHeadImg());
                        }
                        FNApplication.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        }, 0);
                    } else {
                        FNApplication.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ctx, "获取群成员头像失败", Toast.LENGTH_SHORT).show();
                            }
                        }, 0);
                    }
                } catch (Exception e) {
                    // Parse or cast failures are only logged, so neither the refresh nor the toast
                    // is shown in that case.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same char_item layout, which holds both the left and right
        // variants; setLeftOrRight hides the unused side.
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.char_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinkedTreeMap<String, Object> msg = msgList.get(position);
        String Time = "";
        try {
            Time = "yyyy-MM-dd HH:mm:ss:SSS";
            SimpleDateFormat sdf = new SimpleDateFormat(Time);
            // Both timestamps are parsed from creationtime with the yyyy-MM-dd HH:mm:ss:SSS
            // pattern; a value in any other form throws ParseException and the row gets no time
            // label.
            long msgtime = sdf.parse(msg.get("creationtime") + "").getTime();
            // The first row is compared against 0, so its gap always exceeds ten minutes and it
            // always shows a time.
            long flagtime = position > 0 ? sdf.parse(msgList.get(position - 1).get("creationtime") + "").getTime() : 0;
            // A label is shown only when this message is more than 600000 ms (ten minutes) from
            // the previous one; for example, 10:00 then 10:05 gives no label on the second row,
            // while 10:00 then 10:11 gives one.
            if (Math.abs(flagtime - msgtime) > 600000) {
                // Messages after today's midnight show only HH:mm, those in the 24 hours before it
                // show 昨天 (yesterday) with the time, and older ones show the full date.
                if (msgtime - thistime > 0) {
                    Time = "HH:mm";
                } else if (msgtime + 24 * 3600 * 1000 - thistime > 0) {
                    Time = "昨天 HH:mm";
                } else {
                    Time = "yyyy年MM月dd日 HH:mm";
                }
                sdf = new SimpleDateFormat(Time);
                Time = sdf.format(new Date(msgtime));
                flagtime = msgtime;
            } else {
                Time = "";
            }
        } catch (ParseException e) {
            Time = "";
        }
        // Only the part of msg before the first #@bl; marker is shown. status is cast to double
        // because Gson stores JSON numbers as Double in a LinkedTreeMap.
        holder.setData(Time, msg.get("fromid") + "", (msg.get("msg") + "").split("#@bl;")[0], (double) msg.get("status"), msg.get("filepath") + "", position);
        // The whole message map is tagged on both content views so that the click and long-click
        // listeners can read it from the view they receive.
        holder.content1.setTag(msg);
        holder.content2.setTag(msg);
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    long flagtime;

    public class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        public TextView content1;
        public TextView content2;
        public TextView Viewtime;
        public TextView Viewname1;
        public TextView Viewname2;
        FrameLayout layout;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.Viewtime = (TextView) view.findViewById(R.id.textview_time);
            this.Viewname1 = (TextView) view.findViewById(R.id.name1);
            this.content1 = (TextView) view.findViewById(R.id.textview_content1);
            this.content2 = (TextView) view.findViewById(R.id.textview_content2);
            this.Viewname2 = (TextView) view.findViewById(R.id.name2);
            this.layout = (FrameLayout) view.findViewById(R.id.fu_wen);
            // Listeners are attached only when a holder is created, so setOnclick and
            // setOnLongClick must be called before the first rows are bound.
            if (onclick != null) {
                this.content1.setOnClickListener(onclick);
                this.content2.setOnClickListener(onclick);
            }
            if (onLongClick != null) {
                this.content1.setOnLongClickListener(onLongClick);
                this.content2.setOnLongClickListener(onLongClick);
            }
        }

        /**
         * Rows whose fromid equals the logged-in user's usercode use the second name and content
         * pair, the outgoing voice icon and the user's own name and avatar. All other rows use the
         * first pair, the incoming voice icon and the entry from headImg. Any exception is only
         * logged, which can leave the row partly bound.
         */
        public void setData(final String Time, String id, final String content, double msgType, final String FilePath, final int position) {
            try {
                if (Global.userInfo.getUsercode().equals(id)) {
                    setLeftOrRight(Viewname2, Viewname1, content2, content1, msgType, FilePath, content, R.drawable.chatto_voice_playing_f3, position);
                    setImg(Global.userInfo.getuHeadImg(), Viewname2, position);
                    Viewname2.setText(Global.userInfo.getName());
                } else {
                    setLeftOrRight(Viewname1, Viewname2, content1, content2, msgType, FilePath, content, R.drawable.chatfrom_voice_playing_f3, position);
                    String s = headImg.get(id);
                    if (!StringUtil.isNull(s)) {
                        // For example, the string "name url" splits into the name and the avatar
                        // URL; a name alone gives one part, and the default avatar is used.
                        String[] sz = s.split(" ");
                        Viewname1.setText(sz[0]);
                        if (sz.length > 1) {
                            setImg(sz[1], Viewname1, position);
                        } else {
                            setImg(null, Viewname1, position);
                        }
                    } else {
                        setImg(null, Viewname1, position);
                    }
                }
                Viewtime.setText(Time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The first pair of views is the visible side and the second pair is always hidden. Status
         * codes strictly between 999 and 20000 are treated as 216, so 1500 renders as rich text.
         * Codes 216 and 217 show the fu_wen frame in place of the text bubble and the name.
         */
        void setLeftOrRight(TextView TVname1, TextView TVname2, final TextView TVcontent1, final TextView TVcontent2, double msgType, final String FilePath, final String content, int resID, final int position) {
            if (msgType > 999 && msgType < 20000) {
                msgType = 216;
            }
            if (msgType == 216 || msgType == 217) {
                TVcontent1.setVisibility(View.GONE);
                TVname1.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
                TVcontent1.setVisibility(View.VISIBLE);
                TVname1.setVisibility(View.VISIBLE);
            }
            TVcontent2.setVisibility(View.GONE);
            TVname2.setVisibility(View.GONE);
            // 204 and 210 show a 30dp voice icon, 203 and 209 load a picture, 216 and 217 parse
            // content as JSON, and any other code shows content as text after app.MatchingImage.
            switch ((int) msgType) {
                case 204:
                case 210: //音频
                    // setBounds is needed because setCompoundDrawables draws a drawable only at
                    // the bounds already set on it.
                    Drawable img = ctx.getResources().getDrawable(resID);
                    img.setBounds(0, 0, app.dip2px(30), app.dip2px(30));
                    TVcontent1.setCompoundDrawables(null, null, img, null);
                    TVcontent1.setText("");
                    break;
                case 209://图片
                case 203:
                    TVcontent1.setCompoundDrawables(null, null, null, null);
                    TVcontent1.setText("[图片]");
                    // The placeholder text [图片] (picture) stays until a bitmap is applied on the
                    // main thread.
                    app.loader.downloadImage(FilePath, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap bitmap, String imageUrl, int flag) {
                            //断言当前线程是UI线程 Looper即消息队的轮询
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                BitmapDrawable bm = new BitmapDrawable(null, bitmap);
                                // The longer side is scaled to 150dp and the aspect ratio is kept;
                                // for example, a 400x200 bitmap gets bounds 150dp wide and 75dp
                                // high.
                                double width = bitmap.getWidth();
                                double height = bitmap.getHeight();
                                if (width > height) {
                                    bm.setBounds(0, 0, app.dip2px(150), (int) (height / width * app.dip2px(150)));
                                } else {
                                    bm.setBounds(0, 0, (int) (width / height * app.dip2px(150)), app.dip2px(150));
                                }
                                TVcontent1.setCompoundDrawables(bm, null, null, null);
                                TVcontent1.setText("");
                            } else {
                                app.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null) {
                                            notifyItemChanged(position + 2);
                                        }
                                    }
                                });
                            }
                        }
                    }, position);
                    break;
                case 216:
                case 217:
                    // content is the rich-text JSON. Its style field selects one of the fu_wen
                    // frame's three children by index: 0 for default, 1 for style2 and 2 for an
                    // html frame whose first child is a WebView.
                    LinkedTreeMap<String, Object> fuWenBen = new Gson().fromJson(content, LinkedTreeMap.class);
                    if (fuWenBen != null) {
                        RelativeLayout defaultView = (RelativeLayout) layout.getChildAt(0);
                        RelativeLayout style2View = (RelativeLayout) layout.getChildAt(1);
                        FrameLayout htmlView = (FrameLayout) layout.getChildAt(2);
                        WebView webView = (WebView) htmlView.getChildAt(0);
                        // Links tapped inside the WebView open in X5Browser; returning true stops
                        // the WebView from navigating by itself.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                Intent intent = new Intent(ctx, X5Browser.class);
                                intent.putExtra("weburl", url);
                                ctx.startActivity(intent);
                                return true;
                            }
                        });
                        // body.list holds the article entries: the default style shows the first
                        // entry's text as the abstract, and style2 renders every entry.
                        List<LinkedTreeMap<String, Object>> childmap_array = (List<LinkedTreeMap<String, Object>>) ((LinkedTreeMap) fuWenBen.get("body")).get("list");
                        // A style outside these three cases leaves the frame's children with
                        // whatever visibility the recycled row last had.
                        switch (fuWenBen.get("style") + "") {
                            case "default":
                                defaultView.setVisibility(View.VISIBLE);
                                style2View.setVisibility(View.GONE);
                                htmlView.setVisibility(View.GONE);
                                TextView tv = (TextView) defaultView.findViewById(R.id.title);
                                tv.setText(fuWenBen.get("title") + "");
                                TextView tm = (TextView) defaultView.findViewById(R.id.time);
                                tm.setText((fuWenBen.get("time") + "").split(" ")[0]);
                                final ImageView im = (ImageView) defaultView.findViewById(R.id.img);

                                // imgheight is shared by all rows. The first image measured sets
                                // it to half its width, giving a 2:1 frame; for example, a
                                // measured width of 600px gives a height of 300px. Until then,
                                // each bind adds a pre-draw listener that applies the height.
                                if (imgheight == 0) {
                                    ViewTreeObserver vto = im.getViewTreeObserver();
                                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            if (imgheight == 0) {
                                                int width = im.getMeasuredWidth();
                                                imgheight = width / 2;
                                                ViewGroup.LayoutParams params = im.getLayoutParams();
                                                params.height = imgheight;
                                                im.setLayoutParams(params);
                                            }
                                            // Returning true lets the draw pass go on; the
                                            // listener stays registered but does nothing once
                                            // imgheight is set.
                                            return true;
                                        }
                                    });
                                } else {
                                    ViewGroup.LayoutParams params = im.getLayoutParams();
                                    // Later binds size the image directly to twice imgheight by
                                    // imgheight, for example 600 by 300.
                                    params.width = imgheight * 2;
                                    params.height = imgheight;
                                    im.setLayoutParams(params);
                                }

                                setImg(fuWenBen.get("img") + "", im, position);
                                defaultView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            String url = fuWenBen.get("link") + "";
                                            if (!StringUtil.isNull(url)) {
                                                Intent intent = new Intent(ctx, X5Browser.class);
                                                // NativeHead is passed as "0" when the link contains
                                                // NativeHead=0 and as "1" otherwise.
                                                intent.putExtra("NativeHead", url.contains("NativeHead=0") ? "0" : "1");
                                                intent.putExtra("weburl", url);
                                                ctx.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                TextView abstract0 = (TextView) defaultView.findViewById(R.id.abstract0);
                                abstract0.setText(childmap_array.get(0).get("text") + "");
                                break;
                            case "html":
                                defaultView.setVisibility(View.GONE);
                                style2View.setVisibility(View.GONE);
                                htmlView.setVisibility(View.VISIBLE);
                                // The html field is loaded as a UTF-8 HTML string with no base
                                // URL.
                                webView.loadDataWithBaseURL(null, fuWenBen.get("html") + "", "text/html", "utf-8", null);
                                break;
                            case "style2":
                                defaultView.setVisibility(View.GONE);
                                htmlView.setVisibility(View.GONE);
                                style2View.setVisibility(View.VISIBLE);

                                final ImageView img0 = (ImageView) style2View.findViewById(R.id.img0);
                                if (imgheight == 0) {
                                    ViewTreeObserver vto = img0.getViewTreeObserver();
                                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            if (imgheight == 0) {
                                                int width = img0.getMeasuredWidth();
                                                imgheight = width / 2;
                                                ViewGroup.LayoutParams params = img0.getLayoutParams();
                                                params.height = imgheight;
                                                img0.setLayoutParams(params);
                                            }
                                            return true;
                                        }
                                    });
                                } else {
                                    ViewGroup.LayoutParams params = img0.getLayoutParams();
                                    params.width = imgheight * 2;
                                    params.height = imgheight;
                                    img0.setLayoutParams(params);
                                }
                                TextView biao_ti = (TextView) style2View.findViewById(R.id.biao_ti);
                                // This local layout shadows the holder's field of the same name
                                // and is the entry container inside style2.
                                LinearLayout layout = (LinearLayout) style2View.findViewById(R.id.list);
                                setImg(fuWenBen.get("img") + "", img0, position);
                                style2View.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            String url = fuWenBen.get("link") + "";
                                            if (!StringUtil.isNull(url)) {
                                                Intent intent = new Intent(ctx, X5Browser.class);
                                                intent.putExtra("NativeHead", url.contains("NativeHead=0") ? "0" : "1");
                                                intent.putExtra("weburl", url);
                                                ctx.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                biao_ti.setText(fuWenBen.get("title") + "");
                                // Entry rows in a recycled holder are reused: extras beyond the
                                // list size are removed from the end and missing ones are
                                // inflated. For example, 2 existing children and 4 entries reuse 2
                                // rows and inflate 2.
                                while (childmap_array.size() < layout.getChildCount()) {
                                    layout.removeViewAt(layout.getChildCount() - 1);
                                }
                                for (int i = 0; i < childmap_array.size(); i++) {
                                    final LinkedTreeMap<String, Object> item = childmap_array.get(i);
                                    View child;
                                    if (i < layout.getChildCount()) {

                                        child = layout.getChildAt(i);
                                    } else {
                                        child = View.inflate(ctx, R.layout.char_item_fu_wen_item, null);
                                        layout.addView(child);
                                    }
                                    child.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                String url = item.get("link") + "";
                                                if (!StringUtil.isNull(url)) {
                                                    Intent intent = new Intent(ctx, X5Browser.class);
                                                    intent.putExtra("NativeHead", url.contains("NativeHead=0") ? "0" : "1");
                                                    intent.putExtra("weburl", url);
                                                    ctx.startActivity(intent);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    ((TextView) child.findViewById(R.id.text)).setText(item.get("text") + "");
                                    setImg(item.get("img") + "", (ImageView) child.findViewById(R.id.img), position);
                                }
                                break;
                        }
                    }
                    break;
                default: {
                    // Plain text is passed through app.MatchingImage, and any voice or picture
                    // drawable left by a recycled row is cleared.
                    TVcontent1.setText(app.MatchingImage(new SpannableString(content)));
                    TVcontent1.setCompoundDrawables(null, null, null, null);
                }
                break;
            }

        }

        /**
         * An empty URL shows the banner drawable. Otherwise the loader is asked for the URL with
         * position as its flag. A callback on the main thread sets the bitmap at once; a callback
         * on any other thread with a non-null bitmap only posts an item refresh based on that
         * flag.
         */
        void setImg(String url, final ImageView icon, final int position) {
            if (StringUtil.isNull(url)) {
                icon.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.banner));
            } else {
                app.loader.downloadImage(url, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(final Bitmap bitmap, String imageUrl, int flag) {
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            icon.setImageBitmap(bitmap);
                        } else {
                            app.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        notifyItemChanged(flag + 2);
                                    }
                                }
                            });
                        }
                    }
                }, position);
            }
        }

        /**
         * Avatar variant: the picture becomes the bottom compound drawable of the name TextView,
         * cropped to a circle by app.getcircleBitmap and sized 50dp. An empty URL uses the women
         * drawable at the same size.
         */
        void setImg(String url, final TextView icon, final int position) {
            if (StringUtil.isNull(url)) {
                Drawable Leftimg = ctx.getResources().getDrawable(R.drawable.women);
                Leftimg.setBounds(0, 0, app.dip2px(50), app.dip2px(50));
                icon.setCompoundDrawables(null, null, null, Leftimg);
            } else {
                app.loader.downloadImage(url, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(final Bitmap bitmap, String imageUrl, int flag) {
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            BitmapDrawable bm = new BitmapDrawable(app.getcircleBitmap(bitmap));
                            bm.setBounds(0, 0, app.dip2px(50), app.dip2px(50));
                            icon.setCompoundDrawables(null, null, null, bm);
                        } else {
                            app.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        notifyItemChanged(flag + 2);
                                    }
                                }
                            });
                        }
                    }
                }, position);
            }
        }
    }

    /**
     * Image height in pixels shared by all rich-text rows; it is 0 until the first image is
     * measured in setLeftOrRight.
     */
    int imgheight;
}
