/*
 * Reports each page change to HelpActivity.onPageChanged as the previous and the new index, then
 * stores the new index. The first selection reports 0 as the previous index.
 */
package com.calvirel.hemotagpatient;

import android.support.v4.view.ViewPager;

final class HelpPageListener extends ViewPager.SimpleOnPageChangeListener {
    int page;
    final HelpActivity helpActivity;

    HelpPageListener(HelpActivity activity) {
        this.helpActivity = activity;
        this.page = 0;
    }

    @Override
    public final void onPageSelected(int position) {
        this.helpActivity.onPageChanged(this.page, position);
        this.page = position;
    }
}
