package com.calvirel.hemotagpatient;

import android.content.DialogInterface;

/**
 * Dialog button that forwards to a synthetic accessor on MainActivity.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    ConfirmClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.access$3600(this.mainActivity);
    }
}
