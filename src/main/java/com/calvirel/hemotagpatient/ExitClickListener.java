/*
 * Dialog button handler that shuts the app down: it stops Bluetooth discovery and disconnects the
 * device when an adapter exists, then ends the process.
 */
package com.calvirel.hemotagpatient;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import com.calvirel.hemotagpatient.ble.HemoTagBleManager;

final class ExitClickListener implements DialogInterface.OnClickListener {

	final MainMessageHandler dialog;

	ExitClickListener(MainMessageHandler dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id) {
		BluetoothAdapter bluetoothAdapter = ((HemoTagBleManager) dialog.mainActivity.bleConnection).bluetoothAdapter;
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
			dialog.mainActivity.disconnectDevice();
		}
		// Runs even when no adapter is present, in which case the disconnect is skipped.
		System.exit(0);
	}

}
