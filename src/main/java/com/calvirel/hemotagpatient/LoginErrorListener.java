package com.calvirel.hemotagpatient;

/**
 * Resets loginInProgress on every error. Only 401 and 501 show a message; a missing response or
 * any other status leaves errorDisplay unchanged.
 */
final class LoginErrorListener implements com.a.a.u {
    final LoginActivity loginActivity;

    LoginErrorListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void a(com.a.a.aa error) {
        this.loginActivity.loginInProgress = false;
        com.a.a.m response = error.a;
        if (response != null && response.a == 401) {
            this.loginActivity.errorDisplay.setText("Invalid email or password");
            this.loginActivity.loginInProgress = false;
        }
        if (response != null && response.a == 501) {
            this.loginActivity.errorDisplay.setText("The server is down!");
            this.loginActivity.loginInProgress = false;
        }
    }
}
