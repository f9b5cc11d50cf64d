package com.calvirel.hemotagpatient;

import android.content.DialogInterface;

final class RevertIdClickListener implements DialogInterface.OnClickListener {
    final IdTextWatcher watcher;

    RevertIdClickListener(IdTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // newInstall is cleared so later edits prompt again. revertingId is set so the setText
        // below is ignored.
        this.watcher.loginActivity.newInstall = false;
        this.watcher.loginActivity.revertingId = true;
        // With no originalId the edited text stays.
        if (this.watcher.originalId != null) {
            this.watcher.loginActivity.last4DigitField.setText(this.watcher.originalId);
            return;
        }
    }
}
