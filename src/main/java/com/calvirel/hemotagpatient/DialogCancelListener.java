/*
 * Dialog button handler that only cancels the dialog it belongs to. The stored activity is not
 * used.
 */
package com.calvirel.hemotagpatient;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    DialogCancelListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
