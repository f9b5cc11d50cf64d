/*
 * On a click, shows a new LogoutDialog built with the main activity, through the support fragment
 * manager and with the tag "logout".
 */
package com.calvirel.hemotagpatient;

import android.view.View;

import com.calvirel.hemotagpatient.widgets.LogoutDialog;

final class LogoutClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    LogoutClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        (new LogoutDialog(this.mainActivity)).show(this.mainActivity.getSupportFragmentManager(), "logout");
    }
}
