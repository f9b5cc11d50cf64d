package com.calvirel.hemotagpatient;

import android.support.v4.view.cs;

/**
 * Tracks the current intro page so the activity gets both the old and the new position.
 */
final class IntroPageListener implements cs {
    int currentPage = 0;
    final IntroActivity introActivity;

    IntroPageListener(IntroActivity activity) {
        this.introActivity = activity;
    }

    @Override // android.support.v4.view.cs
    public final void a(int position) {
        // The old position is passed before currentPage is updated.
        this.introActivity.onPageChanged(this.currentPage, position);
        this.currentPage = position;
    }
}
