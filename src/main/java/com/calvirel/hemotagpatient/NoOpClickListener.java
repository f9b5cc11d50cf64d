/*
 * Dialog button handler that does nothing, so its button only closes the dialog, as Android dialog
 * buttons do on their own.
 */
package com.calvirel.hemotagpatient;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final LoginActivity loginActivity;

    NoOpClickListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
