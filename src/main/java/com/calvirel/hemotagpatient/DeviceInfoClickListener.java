/*
 * On a click, fills a new DeviceInfoDialog with the BLE connection's device info plus an "App
 * Version" entry. It then shows the dialog and sets the window fullscreen.
 */
package com.calvirel.hemotagpatient;

import android.view.View;

import com.calvirel.hemotagpatient.widgets.DeviceInfoDialog;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

final class DeviceInfoClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    DeviceInfoClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        DeviceInfoDialog dialog = new DeviceInfoDialog();
        Map info = this.mainActivity.bleConnection.getDeviceInfo();
        // The entry is put into the map object that getDeviceInfo returned, before the dialog
        // receives it.
        info.put("App Version", "HT-App_Android_Pat_D02.02");
        dialog.infoMap = info;
        Iterator iterator = info.entrySet().iterator();

        // Add each entry to the list once, then show the dialog
        while(true) {
            String line;
            do {
                do {
                    if (!iterator.hasNext()) {
                        dialog.show(this.mainActivity.getSupportFragmentManager(), "DeviceInfo");
                        MainActivity activity = this.mainActivity;
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        return;
                    }

                    Entry entry = (Entry)iterator.next();
                    // Key and value are split over two lines, so key "Rev" and value "2" give "Rev
                    // \n 2". A line that is already in infoList is skipped.
                    line = (String)entry.getKey() + " \n " + (String)entry.getValue();
                } while(dialog.infoList.contains(line));

                dialog.infoList.add(line);
            } while(dialog.infoAdapter == null);

            // The adapter is notified only when it exists. Without an adapter, the lines are only
            // collected for the dialog.
            dialog.infoAdapter.notifyDataSetChanged();
        }
    }
}
