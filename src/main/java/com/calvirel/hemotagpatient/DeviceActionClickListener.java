/*
 * On a click, calls requestEkg on the BLE connection cast to HemoTagBleManager. This happens only
 * when both the connection and the Bluetooth device are set; otherwise the click does nothing.
 */
package com.calvirel.hemotagpatient;

import android.view.View;

import com.calvirel.hemotagpatient.ble.HemoTagBleManager;

final class DeviceActionClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    DeviceActionClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.mainActivity.bleConnection != null && this.mainActivity.bluetoothDevice != null) {
            ((HemoTagBleManager)this.mainActivity.bleConnection).requestEkg();
        }

    }
}
