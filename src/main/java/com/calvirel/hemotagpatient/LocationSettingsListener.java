/*
 * Dialog button handler that opens the system location source settings screen with startActivity,
 * so no result comes back to MainActivity.
 */
package com.calvirel.hemotagpatient;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    LocationSettingsListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.mainActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
