package com.calvirel.hemotagpatient;

import android.content.DialogInterface;

/**
 * Dialog button of MainMessageHandler that restarts the data capture through its activity.
 */
final class RetryUploadClickListener implements DialogInterface.OnClickListener {

	final MainMessageHandler dialog;

	RetryUploadClickListener(MainMessageHandler dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id) {
		// Choosing this button sends the record again instead of closing the app, as message 404 does.
		MainActivity.keepRunning = true;
		dialog.mainActivity.startDataCapture();
	}

}
