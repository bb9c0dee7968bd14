/*
 * Turns off swipe paging: both touch hooks return false, so the pager never claims a gesture,
 * children still get their own touches, and pages change only through setCurrentItem.
 */
package root_menu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页的 ViewPager：不能滑动翻页，只由底部标签 setCurrentItem 切换。
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
