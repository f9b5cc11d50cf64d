/*
 * Dialog button handler that opens the system location settings screen, whichever button was
 * pressed. LoginActivity is not finished and stays beneath that screen.
 */
package com.calvirel.hemotagpatient;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LoginLocationSettingsListener implements DialogInterface.OnClickListener {
    final LoginActivity loginActivity;

    LoginLocationSettingsListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.loginActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
