package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter: makes and removes the page views that
 * ViewPager shows. a(container, object) removes a page.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void a(ViewGroup container, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
