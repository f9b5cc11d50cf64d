/*
 * Volley error callback for the login request. It clears loginInProgress so another attempt can
 * start, and it writes a message to errorDisplay only for HTTP 401 or 501.
 */
package com.calvirel.hemotagpatient;

final class LoginErrorListener implements com.android.volley.Response.ErrorListener {
    final LoginActivity loginActivity;

    LoginErrorListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        this.loginActivity.loginInProgress = false;
        com.android.volley.NetworkResponse response = error.networkResponse;
        // networkResponse is null when no HTTP response arrived, such as on a timeout. Then, and
        // for any other status, the error text is left unchanged.
        if (response != null && response.statusCode == 401) {
            this.loginActivity.errorDisplay.setText("Invalid email or password");
            this.loginActivity.loginInProgress = false;
        }
        if (response != null && response.statusCode == 501) {
            this.loginActivity.errorDisplay.setText("The server is down!");
            this.loginActivity.loginInProgress = false;
        }
    }
}
