/*
 * Exercises LoginActivity under Robolectric against a local Backend started on the port of the
 * server_url resource. Phone sets the phone's state for the GPS and location permission checks.
 * Each test opens the screen with open() and submits with fill(). It then polls for the background
 * reply or idles the main looper before checking the message shown, the activity started and the
 * preferences stored. The backend is stopped after each test so the next one can bind the same
 * port.
 */
package com.calvirel.hemotagpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.app.PatientApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Backend backend;

    private LoginActivity open(boolean serverDown) throws Exception {
        // The port is read from the same resource the app sends to, so the Backend receives the
        // app's own requests.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        backend = Backend.start(port, serverDown);
        // All three phone checks are set to pass, so a valid form reaches the network request.
        Phone.setUp(true, true, true);
        return Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * Sets all four fields, with the patient id always P-7, then clicks submit; the click alone
     * runs the checks and sends.
     */
    private static void fill(LoginActivity login, String email, String password, String id) {
        login.emailField.setText(email);
        login.passwordField.setText(password);
        login.last4DigitField.setText(id);
        login.patientIdField.setText("P-7");
        login.submitButton.performClick();
    }

    @After
    public void stopBackend() {
        // backend stays null when Backend.start threw before open() could finish.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void signInOpensTheMainScreenWithItsExtrasAndStoresTheLogin() throws Exception {
        LoginActivity login = open(false);
        fill(login, "jane.doe@example.com", "heart2026", "ab12");
        // The reply is handled off the test thread, so Phone.waitFor polls with a limit of 10
        // until the login finishes.
        assertTrue(Phone.waitFor(login::isFinishing, 10));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Bundle extras = main.getExtras();
        assertEquals("normal", extras.getString("RunningMode"));
        assertEquals("ab12", extras.getString("Last4char"));
        // The expected user name is the part of the email before the @ sign.
        assertEquals("jane.doe", extras.getString("UserName"));
        assertEquals("P-7", extras.getString("PatientId"));
        assertEquals(36, extras.getString("AccessToken").length());
        // The id is stored upper-cased, ab12 becoming AB12, and newinstalled is set to True, which
        // LaunchTest shows sends later launches straight to the login.
        assertEquals("AB12", PatientApp.getPreference("hemotag", login));
        assertEquals("True", PatientApp.getPreference("newinstalled", login));
        assertEquals("jane.doe@example.com", PatientApp.getPreference("email", login));
    }

    @Test
    public void rejectedAndFailedSignInsShowTheirMessages() throws Exception {
        LoginActivity login = open(false);
        fill(login, "jane.doe@example.com", "wrong", "ab12");
        assertTrue(Phone.waitFor(() -> login.errorDisplay.length() > 0, 10));
        assertEquals("Invalid email or password", login.errorDisplay.getText().toString());
        // The first backend is stopped here so the second open() can bind the same port; the
        // @After method then stops only the second.
        backend.stop();

        LoginActivity second = open(true);
        fill(second, "jane.doe@example.com", "heart2026", "ab12");
        assertTrue(Phone.waitFor(() -> second.errorDisplay.length() > 0, 10));
        assertEquals("The server is down!", second.errorDisplay.getText().toString());
        // The failed request leaves loginInProgress false, so the form can be submitted again.
        assertFalse(second.loginInProgress);
    }

    @Test
    public void formChecksStopTheRequest() throws Exception {
        LoginActivity login = open(false);
        // A three-character id, ab1, is rejected before any request, with an alert dialog instead
        // of the error line.
        fill(login, "jane.doe@example.com", "heart2026", "ab1");
        // Idling runs the posted work so the dialog exists when getLatestAlertDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HEMOTAG ID needs to be 4 digits!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // An email of two spaces counts as empty, so the required-field message shows and nothing
        // is sent.
        fill(login, "  ", "heart2026", "ab12");
        assertEquals("Username and Passwork are required", login.errorDisplay.getText().toString());
        // Neither of the two rejected submits started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void phoneChecksAskForNetworkGpsAndPermission() throws Exception {
        LoginActivity login = open(false);
        // With no active network info, isNetworkAvailable returns false.
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Turning the second flag off makes the GPS check fail as well, so one submit shows both
        // the network popup and the GPS alert.
        Phone.setUp(true, false, true);
        fill(login, "jane.doe@example.com", "heart2026", "ab12");
        assertTrue(login.popupDialog.isShowing());
        assertTrue(login.popupMessage.getText().toString().startsWith("Please make sure you are connected"));
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", shadowOf(gps).getMessage());
        // Yes on the GPS alert opens the system location settings, checked by the intent's action
        // string.
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(login).getNextStartedActivity().getAction());

        // Now only the permission check fails, so the submit asks for coarse location first.
        Phone.setUp(true, true, false);
        fill(login, "jane.doe@example.com", "heart2026", "ab12");
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        // A result of -1 is PackageManager.PERMISSION_DENIED, so the user is treated as refusing
        // and a toast lists what was denied.
        login.onRequestPermissionsResult(1, asked, new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You denied below permissions"));
    }

    @Test
    public void helpersExplainTheIdResetThePasswordAndGuardTheSavedId() throws Exception {
        // Both preferences are stored before the activity is created, so it starts from a saved id
        // of ab12, which the change check below restores.
        PatientApp.savePreference("newinstalled", "True", RuntimeEnvironment.getApplication());
        PatientApp.savePreference("last4char", "ab12", RuntimeEnvironment.getApplication());
        LoginActivity login = open(false);
        // The help button shows the shared popup with the id explanation, and the cancel text
        // hides it.
        login.macHelpButton.performClick();
        assertTrue(login.popupDialog.isShowing());
        assertTrue(login.popupMessage.getText().toString().startsWith("Enter the HEMOTAG ID"));
        login.cancelText.performClick();
        assertFalse(login.popupDialog.isShowing());

        // The forgot-password button opens server_url plus password-reset in a view intent.
        login.forgetPasswordButton.performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(login.getString(R.string.server_url) + "password-reset", browser.getDataString());

        // Typing over the saved id raises the confirm dialog at once, with no submit.
        login.last4DigitField.setText("cd34");
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to change the HEMOTAG ID?", shadowOf(change).getMessage());
        // No puts the saved ab12 back into the field and leaves no dialog showing.
        change.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ab12", login.last4DigitField.getText().toString());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void rotationSwapsTheLayoutAndKeepsTheFormWorking() throws Exception {
        LoginActivity login = open(false);
        // A copy of the current configuration with only the orientation changed. Calling
        // onConfigurationChanged directly swaps rootView without recreating the activity.
        Configuration landscape = new Configuration(login.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        login.onConfigurationChanged(landscape);
        assertEquals(login.landscapeLayout, login.rootView);
        fill(login, "jane.doe@example.com", "heart2026", "ab12");
        // A sign-in still completes from the landscape layout, so the fields the activity reads
        // are the landscape ones.
        assertTrue(Phone.waitFor(login::isFinishing, 10));

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        login.onConfigurationChanged(portrait);
        assertEquals(login.portraitLayout, login.rootView);
        // Back in portrait, the help button field points at a view in the attached tree, not one
        // left over from the landscape layout.
        assertTrue(login.macHelpButton.isAttachedToWindow());
    }
}
