/*
 * Draws each marker's icon, or a red dot when it has none, on a plain coloured area instead of map
 * tiles, converting points with `BaiduMap`'s screen projection.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain area with the markers drawn where their
 * coordinates fall (child 0), over which lie the SDK's logo (child 1) and zoom buttons (child 2),
 * which the code may remove or hide. A tap on the area is a map click at that point.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Area area = new Area(context);
        map = new BaiduMap(area);
        addView(area, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(label(context, "百度地图"), new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.LEFT));
        addView(label(context, "＋  －"), new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.RIGHT));
    }

    private static TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(12, 8, 12, 8);
        tv.setTextColor(Color.DKGRAY);
        return tv;
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here, whereas the SDK's `MapView` needs them to pause,
     * resume and release its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private class Area extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX, downY;

        Area(Context context) {
            super(context);
            setBackgroundColor(0xFFEAF0E4);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (MarkerOptions m : map.markers) {
                float[] p = map.toScreen(m.position, getWidth(), getHeight());
                Bitmap icon = m.icon == null ? null : BitmapFactory.decodeResource(getResources(), m.icon.resId);
                if (icon != null) {
                    canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), paint);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(p[0], p[1], 12, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                downY = e.getY();
            } else if (e.getAction() == MotionEvent.ACTION_UP
                    && Math.abs(e.getX() - downX) < touchSlop && Math.abs(e.getY() - downY) < touchSlop) {
                performClick();
                if (map.clickListener != null) {
                    LatLng point = map.fromScreen(e.getX(), e.getY(), getWidth(), getHeight());
                    map.clickListener.onMapClick(point);
                }
            }
            return true;
        }
    }
}
