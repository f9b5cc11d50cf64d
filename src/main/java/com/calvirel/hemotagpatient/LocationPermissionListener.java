/*
 * Dialog button handler that asks LoginActivity.requestPermission for ACCESS_COARSE_LOCATION,
 * whichever button was pressed.
 */
package com.calvirel.hemotagpatient;

import android.Manifest;
import android.content.DialogInterface;

final class LocationPermissionListener implements DialogInterface.OnClickListener {
    final LoginActivity loginActivity;

    LocationPermissionListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoginActivity.requestPermission(this.loginActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
