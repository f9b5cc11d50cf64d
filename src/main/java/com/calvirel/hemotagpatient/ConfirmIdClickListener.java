/*
 * Positive-button handler for the ID-change prompt. Setting newInstall on the login activity makes
 * IdTextWatcher stop prompting on later edits of the ID field.
 */
package com.calvirel.hemotagpatient;

import android.content.DialogInterface;

final class ConfirmIdClickListener implements DialogInterface.OnClickListener {
    final IdTextWatcher watcher;

    ConfirmIdClickListener(IdTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.watcher.loginActivity.newInstall = true;
    }
}
