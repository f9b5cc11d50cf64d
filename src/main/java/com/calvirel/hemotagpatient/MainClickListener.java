/*
 * Holds only the activity given at construction. Every click, whatever the view, makes the same
 * static call.
 */
package com.calvirel.hemotagpatient;

import android.view.View;

/**
 * Delegates to MainActivity.showConnectionHelp.
 */
final class MainClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.showConnectionHelp(this.mainActivity);
    }
}
