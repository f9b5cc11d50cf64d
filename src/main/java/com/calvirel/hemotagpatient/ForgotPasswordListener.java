/*
 * Builds the reset address by appending password-reset to the server_url resource and opens it
 * with a view intent, which the system hands to whatever app handles that link.
 */
package com.calvirel.hemotagpatient;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import calvirel.com.hemotagpatient.R;

/**
 * Opens the server's password reset page in the browser.
 */
final class ForgotPasswordListener implements View.OnClickListener {
    final LoginActivity loginActivity;

    ForgotPasswordListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The suffix is joined with no separator, so the server_url value must already end with a
        // slash for the path to form.
        String url = this.loginActivity.getResources().getString(R.string.server_url) + "password-reset";
        this.loginActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
