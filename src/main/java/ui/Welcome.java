/*
 * Runs the launch splash only when this activity is the root of its task. On the first start
 * recorded in its preferences, it empties two message tables. It then picks what to show from the
 * application's webConfig map. A downloaded animation is shown with a skip countdown, limited per
 * day when a daily limit is set. Otherwise a downloaded start image or the bundled start drawable
 * is shown for one second. Each display path ends in onClick, which clears the handler's queue,
 * passes the "jpush" extra on to Login and finishes.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fn.DataBase;
import com.fn.FNApplication;
import com.fn.RW;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.yr.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Splash screen. It shows a configured start animation or image for a short time, then opens
 * Login and finishes, unless the user has left it first (pending timers are dropped at destroy).
 */
public class Welcome extends Activity
{
    /**
     * Skip label; it is looked up and made visible only when an animation plays.
     */
    TextView close;
    ImageView gif_image;
    /**
     * Built with no Looper argument while the activity is being constructed, so it binds to the
     * main thread and every posted runnable touches views there.
     */
    Handler handler=new Handler();
    private static final int PERMISSION_REQUESTCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) { // 判断当前activity是不是所在任务栈的根
            // A non-root instance does nothing else: no tables are cleared and Login is not
            // opened.
            finish();
        } else {
            // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            final FNApplication app = FNApplication.getContext();
            final SharedPreferences pref=getSharedPreferences("token0", Context.MODE_PRIVATE);
            // The flag defaults to true, so the wipe runs only while nothing has stored false. It
            // is committed before the deletes, so a failing delete is not retried on later starts.
            if(pref.getBoolean("token1",true) ){
                try {
                    pref.edit().putBoolean("token1",false).commit();
                    DataBase dataBase = new DataBase(Welcome.this);
                    SQLiteDatabase sdba = dataBase.getWritableDatabase();
                    sdba.execSQL("delete from new_msg");
                    sdba.execSQL("delete from im_msg");
                    sdba.close();
                }catch (SQLException e){
                    e.printStackTrace();
                }
            }

            setContentView(R.layout.play_gif);
            gif_image=(ImageView) findViewById(R.id.gif_image);
            // Stays true unless a downloaded start image is displayed; while true, the bundled
            // drawable is set below.
            boolean fl=true;
            if(app.webConfig!=null)
            {
                LinkedTreeMap<String,Object> info = (LinkedTreeMap) app.webConfig.get("config");
                LinkedTreeMap<String,Object> resourcesLt=(LinkedTreeMap) app.webConfig.get("resources");
                // Both config values pass through runJsCode, and the results are used as keys into
                // "resources". Each matched entry is a map holding a "url".
                LinkedTreeMap<String,Object> infoLs=(LinkedTreeMap) resourcesLt.get(FNApplication.runJsCode("" + info.get("topicGif"),""));
                    LinkedTreeMap<String, Object> imgLs = (LinkedTreeMap) resourcesLt.get(FNApplication.runJsCode("" + info.get("startImage"),""));
                if(infoLs!=null ) {//动态图片
                    // The cached file name is the URL's String.hashCode in decimal, so it may
                    // begin with a minus sign.
                    String urlmd5 = infoLs.get("url").hashCode() + "";
                    File destDir = getExternalFilesDir("accessory");
                    File file = new File(destDir, urlmd5);
                    // Gson parses JSON numbers here as Double; null or 0 means no daily limit, and
                    // the else branch handles that case.
                    Double ddd = (Double) info.get("topicGifTime");
                        if (ddd != null && ddd != 0) {
                            // Per-day show counts stored under "gif_cont", keyed by the yyyy-MM-dd
                            // date.
                            LinkedTreeMap<String, Integer> linMap = (LinkedTreeMap) RW.reanCurrencyBean(Welcome.this, "gif_cont", new TypeToken<LinkedTreeMap<String, Integer>>() {
                            }.getType());
                            int shownCount = 0;
                            if (linMap != null) {
                                Integer todayCount = linMap.get(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                shownCount = todayCount == null ? 0 : todayCount;
                            } else {
                                linMap = new LinkedTreeMap<>();
                            }
                            // With a limit of 2.0 and a stored count of 1, the animation plays and
                            // 2 is saved. On the next start 2.0 > 2 fails, so the code falls
                            // through to the bundled drawable. The start image is not tried,
                            // because it sits in the else-if branch.
                            if (file.exists()&& ddd > shownCount) {
                                    linMap.put(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shownCount + 1);
                                    RW.writeCurrencyBean(Welcome.this, linMap, "gif_cont");
                                    showPopu(file);

                                close=(TextView)findViewById(R.id.close);
                                close.setVisibility(View.VISIBLE);
                                // The countdown starts from secondsLeft = 3. Ticks at 1 to 4 seconds show 3,
                                // 2, 1 and 0, and the tick at 5 seconds opens Login.
                                handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        if (secondsLeft >= 0) {
                                            close.setText("跳过" + secondsLeft-- + "s");
                                            handler.postDelayed(this, 1000);
                                        } else {
                                            onClick(null);
                                            handler.removeCallbacks(this);
                                        }
                                    }
                                }, 1000);
                                // Returning skips the one-second timer at the end, so only the
                                // countdown leads to Login.
                                return;
                            }
                        } else {
                            // Without a limit, the animation plays whenever its file exists, with
                            // the same countdown.
                            if (file.exists()) {
                                showPopu(file);
                                close=(TextView)findViewById(R.id.close);
                                close.setVisibility(View.VISIBLE);
                                handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        if (secondsLeft >= 0) {
                                            close.setText("跳过" + secondsLeft-- + "s");
                                            handler.postDelayed(this, 1000);
                                        } else {
                                            onClick(null);
                                            handler.removeCallbacks(this);
                                        }
                                    }
                                }, 1000);
                                return;
                            }
                        }

                }else if(imgLs!=null){
                    String urlmd5 = imgLs.get("url").hashCode()+"";
                    File destDir = getExternalFilesDir("accessory");
                    File file = new File(destDir,urlmd5);
                    if (file.exists()){
                        fl=false;
                        showPopu(file);
                    }
                }
            }
            if(fl){
                gif_image.setImageResource(R.drawable.start);
            }
            // Default path: the image stays up for one second before Login opens.
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    onClick(null);
                    handler.removeCallbacks(this);
                }
            }, 1000);
        }
    }
    /**
     * Read and decremented by whichever countdown runnable was posted; only one of them is posted
     * per instance.
     */
    int secondsLeft=3;

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so no queued tick can call onClick on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The View argument is unused, which is why the timers pass null. Clearing the queue first
     * stops a pending countdown tick from opening Login a second time.
     */
    public void onClick(View v) {
        handler.removeCallbacksAndMessages(null);
        Intent it = new Intent(Welcome.this, Login.class);
        // The extra is null when the launching intent had none.
        it.putExtra("jpush", getIntent().getStringExtra("jpush"));
        startActivity(it);
        finish();
    }

    public void showPopu(final File giffile)
    {
        // Memory and disk caching are both skipped, so the file is decoded fresh on each start.
        Glide
                .with(this)
                .load(giffile)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new GlideDrawableImageViewTarget(this.gif_image, 1));
        // Starts or resumes the pending requests of this activity's request manager.
        Glide.with(this).onStart();
    }
}
