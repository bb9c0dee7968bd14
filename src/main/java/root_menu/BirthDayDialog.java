/*
 * Shows a birthday popup with a user code and an image loaded from a server path. Callers start it
 * through newInstance, which packs both values as intent extras that onCreate reads back. The
 * image is fetched asynchronously and applied on the main thread.
 */
package root_menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.yr.R;

import constant.Global;

import tools.StringUtil;

public class BirthDayDialog extends BarterActivity {

    private static final String KEY_USERCODE = "usercode";
    private static final String KEY_IMG = "img";

    private String mUsercode;
    private String mImg;

    public FNApplication app;

    /**
     * 启动生日弹窗
     */
    public static void newInstance(Activity activity, String usercode, String img) {
        Intent intent = new Intent(activity, BirthDayDialog.class);  //这里写的是启动的activity
        intent.putExtra(KEY_USERCODE, usercode);
        intent.putExtra(KEY_IMG, img);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birth_pindo2);
        // A missing usercode extra gives null, which the name view shows as empty text.
        mUsercode = getIntent().getStringExtra(KEY_USERCODE);
        // The extra is appended to Global.IP, so it must be a path relative to that prefix. The
        // emptiness check below is made on the extra itself, not on the concatenated URL.
        String imgExtra = getIntent().getStringExtra(KEY_IMG);
        mImg = Global.IP + imgExtra;

        TextView name = (TextView) findViewById(R.id.name_tv);
        final ImageView img = (ImageView) findViewById(R.id.view);
        name.setText(mUsercode);
        if(!StringUtil.isNull(imgExtra)){
            FNApplication.loader.downloadImage(mImg,new AsyncImageLoader.ImageCallback(){
                @Override
                public void onImageLoaded(final Bitmap bitmap, String imageUrl,int flag) {

                    // The callback may run off the main thread. On the main thread the bitmap is
                    // set directly, even when null. Elsewhere it is posted to
                    // FNApplication.handler and applied only when it is non-null.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        img.setImageBitmap(bitmap);
                    } else {
                        FNApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(bitmap!=null){
                                    img.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            },0);
        }
    }

    /**
     * Only the cansel view closes the popup; other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cansel:
                finish();
                break;
        }
    }
}
