/*
 * Dialog button handler that requests the coarse location permission through
 * MainActivity.requestPermission, whichever button or dialog triggered it.
 */
package com.calvirel.hemotagpatient;

import android.Manifest;
import android.content.DialogInterface;

final class LocationPermissionClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    LocationPermissionClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.requestPermission(this.mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
