package com.calvirel.hemotagpatient;

import android.content.DialogInterface;

/**
 * The exit dialog's "Yes": ends the app the way the button does after an upload.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    ConfirmClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.finishCapture(this.mainActivity);
        MainActivity.showConnectionHelp(this.mainActivity);
    }
}
