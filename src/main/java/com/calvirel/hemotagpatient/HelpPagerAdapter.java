/*
 * Supplies ViewPager pages for HelpActivity by inflating one layout for each entry of the
 * activity's pageLayouts array. The inflated View itself serves as the key object handed back to
 * the pager, so isViewFromObject is an identity test and destroyItem removes that same view.
 */
package com.calvirel.hemotagpatient;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class HelpPagerAdapter extends PagerAdapter {
    final HelpActivity helpActivity;
    private LayoutInflater inflater;

    public HelpPagerAdapter(HelpActivity helpActivity) {
        this.helpActivity = helpActivity;
        this.inflater = (LayoutInflater) helpActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // A null array gives zero pages, so instantiateItem is never asked to index into it.
        if (this.helpActivity.pageLayouts != null) {
            return this.helpActivity.pageLayouts.length;
        }
        return 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false and then calling addView attaches the page to the
        // container once.
        View view = this.inflater.inflate(this.helpActivity.pageLayouts[position], container, false);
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
