/*
 * Calls IntroActivity.onPageChanged with the previously selected page and the new one, starting
 * from page 0, then records the new page.
 */
package com.calvirel.hemotagpatient;

import android.support.v4.view.ViewPager;

final class IntroPageListener extends ViewPager.SimpleOnPageChangeListener {
    int currentPage = 0;
    final IntroActivity introActivity;

    IntroPageListener(IntroActivity activity) {
        this.introActivity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        this.introActivity.onPageChanged(this.currentPage, position);
        this.currentPage = position;
    }
}
