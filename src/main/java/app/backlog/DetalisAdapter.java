/*
 * Serves a caller-owned list of DetailsView pages to a ViewPager, one page per entry. Each page
 * view is its own key object.
 */
package app.backlog;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 明细翻页：每条明细一页。
 */
public class DetalisAdapter extends PagerAdapter {
    private List<DetailsView> views;

    public DetalisAdapter(List<DetailsView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Adds the stored view to the container and returns that same view as the key, so
     * isViewFromObject can compare by identity and destroyItem can cast the key back to a View.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
