/*
 * Volley success callback for the login request, which acts only on a JSONObject result. It saves
 * the returned hemotag value, starts MainActivity with a Bundle built from the access token and
 * the login form fields, saves those fields to the default shared preferences and finishes
 * LoginActivity. A missing key makes getString throw before MainActivity starts; the catch then
 * clears loginInProgress and shows a toast.
 */
package com.calvirel.hemotagpatient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.calvirel.hemotagpatient.app.PatientApp;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginSuccessListener implements com.android.volley.Response.Listener {
    final LoginActivity loginActivity;

    LoginSuccessListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onResponse(Object result) {
        if (result instanceof JSONObject) {
            JSONObject res = (JSONObject) result;
            try {
                // The hemotag value is saved before access_token is read, so a response without a
                // token still stores it.
                PatientApp.savePreference("hemotag", res.getString("hemotag"), this.loginActivity.getApplicationContext());
                String accessToken = res.getString("access_token");
                Intent intent = new Intent(this.loginActivity, MainActivity.class);
                LoginActivity activity = this.loginActivity;
                String last4Char = activity.last4DigitField.getText().toString();
                String user = activity.emailField.getText().toString();
                String patientId = activity.patientIdField.getText().toString();
                String userName = user.substring(0, user.indexOf("@"));
                Bundle data = new Bundle();
                data.putString("RunningMode", "normal");
                data.putString("Last4char", last4Char);
                data.putString("UserName", userName);
                data.putString("PatientId", patientId);
                data.putString("AccessToken", accessToken);
                intent.putExtras(data);
                this.loginActivity.startActivity(intent);
                // loginInProgress is set to true only after MainActivity has been started.
                this.loginActivity.loginInProgress = true;
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.loginActivity.getApplicationContext()).edit();
                edit.putString("email", this.loginActivity.emailField.getText().toString());
                edit.putString("last4char", last4Char);
                edit.putString("patientid", patientId);
                edit.putString("newinstalled", "True");
                // commit writes the preferences synchronously, so they are stored before the
                // activity finishes.
                edit.commit();
                this.loginActivity.finish();
            } catch (JSONException e) {
                e.printStackTrace();
                this.loginActivity.loginInProgress = false;
                Toast.makeText(this.loginActivity, "An error has occourred during your login, please try again", Toast.LENGTH_LONG).show();
            }
        }
    }
}
