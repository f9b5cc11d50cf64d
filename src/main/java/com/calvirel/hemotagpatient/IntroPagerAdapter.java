/*
 * Builds IntroActivity's ViewPager pages from the layout IDs in the activity's pageLayouts array,
 * inflating one page for each position. The page View is returned as the pager's key, which is why
 * isViewFromObject compares references and destroyItem casts the key back to a View to detach it.
 */
package com.calvirel.hemotagpatient;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class IntroPagerAdapter extends PagerAdapter {
    final IntroActivity introActivity;
    private LayoutInflater inflater;

    public IntroPagerAdapter(IntroActivity introActivity) {
        this.introActivity = introActivity;
        this.inflater = (LayoutInflater) introActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // A null pageLayouts gives a count of 0, so the pager never calls instantiateItem.
        if (this.introActivity.pageLayouts != null) {
            return this.introActivity.pageLayouts.length;
        }
        return 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without attaching it, then added to the container once.
        View view = this.inflater.inflate(this.introActivity.pageLayouts[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
