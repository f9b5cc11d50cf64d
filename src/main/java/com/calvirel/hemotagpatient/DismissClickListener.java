/*
 * Click handler that closes LoginActivity's shared popupDialog, the popup that HelpButtonListener
 * fills and shows.
 */
package com.calvirel.hemotagpatient;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final LoginActivity loginActivity;

    DismissClickListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.loginActivity.popupDialog.dismiss();
    }
}
