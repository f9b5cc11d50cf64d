/*
 * Ignores which view was clicked and passes the stored MainActivity to the static
 * showConnectionHelp, so the help acts on that activity instance.
 */
package com.calvirel.hemotagpatient;

import android.view.View;

/**
 * Delegates to MainActivity.showConnectionHelp.
 */
final class MainButtonListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainButtonListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.showConnectionHelp(this.mainActivity);
    }
}
