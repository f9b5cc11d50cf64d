package com.calvirel.hemotagpatient;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

import calvirel.com.hemotagpatient.R;

/**
 * Asks before the HEMOTAG ID field is changed, offering originalId to revert to.
 */
final class IdTextWatcher implements TextWatcher {
    final LoginActivity loginActivity;
    final String originalId;

    IdTextWatcher(LoginActivity activity, String originalId) {
        this.loginActivity = activity;
        this.originalId = originalId;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // revertingId true skips exactly one prompt, then is cleared. RevertIdClickListener sets it
        // before writing the text back, so that write does not prompt again. While newInstall is
        // true, no prompt is shown.
        if (!this.loginActivity.revertingId) {
            if (!this.loginActivity.newInstall) {
                new AlertDialog.Builder(this.loginActivity, R.style.CustomAlertDialog).setMessage("Do you want to change the HEMOTAG ID?").setPositiveButton("Yes", new ConfirmIdClickListener(this)).setNegativeButton("No", new RevertIdClickListener(this)).show();
                return;
            }
            return;
        }
        this.loginActivity.revertingId = false;
    }
}
