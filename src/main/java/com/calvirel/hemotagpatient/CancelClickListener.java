/*
 * Dialog button handler that cancels the dialog whose button was pressed; the stored LoginActivity
 * reference plays no part in the click.
 */
package com.calvirel.hemotagpatient;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final LoginActivity loginActivity;

    CancelClickListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
