/*
 * Page transformer that swings each partly visible page about its edge next to the neighbouring
 * page, like cube faces.
 */
package ui.widget;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class Vpanm implements ViewPager.PageTransformer
{
    @Override
    @SuppressLint("NewApi")
    public void transformPage(View view, float position)
    {
        if (position < 1 && position > -1)
        {
            // At position -0.5 the pivot is the right edge and the rotation is -45 degrees.
            view.setPivotX(position < 0 ? view.getWidth() : 0);
            view.setPivotY(view.getHeight() * 0.5f);
            view.setRotationY(position * 90);
        }
    }
}
