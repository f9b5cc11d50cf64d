/*
 * Ignores which view was clicked. Each click makes one call to the static attemptLogin with the
 * stored activity.
 */
package com.calvirel.hemotagpatient;

import android.view.View;

/**
 * Hands the click to LoginActivity.attemptLogin.
 */
final class LoginClickListener implements View.OnClickListener {
    final LoginActivity loginActivity;

    LoginClickListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity.attemptLogin(this.loginActivity);
    }
}
