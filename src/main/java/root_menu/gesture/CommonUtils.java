package root_menu.gesture;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 手势页面用的小工具。
 */
public class CommonUtils {

    /** 让视图左右抖动一下（提示错误） */
    public static void startShakeAnim(Context context, View view) {
        float d = 8 * context.getResources().getDisplayMetrics().density;
        TranslateAnimation shake = new TranslateAnimation(-d, d, 0, 0);
        shake.setInterpolator(new CycleInterpolator(4));
        shake.setDuration(400);
        view.startAnimation(shake);
    }
}
