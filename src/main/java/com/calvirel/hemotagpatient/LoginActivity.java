/*
 * Runs the sign-in screen. onCreate loads the portrait layout, inflates the landscape one and
 * builds a reusable popup, and initViews binds the form and prefills it from saved preferences. A
 * press of submit goes through a LoginClickListener to attemptLogin. attemptLogin checks the
 * 4-character tag ID, warns when there is no network, and asks for GPS and coarse location
 * permission before it posts the trimmed username and password. The request goes onto the Volley
 * queue of the shared AppState, which is built on first use with an SslPinnedHurlStack.
 */
package com.calvirel.hemotagpatient;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.app.PatientApp;
import com.calvirel.hemotagpatient.app.AppState;
import com.calvirel.hemotagpatient.app.SslPinnedHurlStack;
import com.calvirel.hemotagpatient.network.BaseRequest;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {
    EditText emailField;
    EditText passwordField;
    EditText last4DigitField;
    EditText patientIdField;
    Button submitButton;
    Button macHelpButton;
    Button forgetPasswordButton;
    TextView errorDisplay;
    View rootView;
    View.OnClickListener submitListener;
    View landscapeLayout;
    View portraitLayout;
    Boolean loginInProgress = false;
    Boolean newInstall = false;
    Boolean revertingId = false;
    Dialog popupDialog;
    TextView popupMessage;
    TextView cancelText;
    ImageView popupImage;

    // Validates the form, checks connectivity, GPS and location permission, then sends the sign-in request.
    static void attemptLogin(LoginActivity activity) {
        // The cast works only because the application object is a PatientApp; its
        // isNetworkAvailable is used below.
        PatientApp app = (PatientApp) activity.getApplicationContext();
        // Only the length is checked, not the content: "A1B2" passes, while "A1B" or "A1B2C" stops
        // here with a dialog and nothing else runs. MainActivity later splits this value after its
        // second character into "A1:B2".
        if (activity.last4DigitField.getText().toString().length() != 4) {
            new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                    .setMessage("HEMOTAG ID needs to be 4 digits!")
                    .setPositiveButton("Ok", new NoOpClickListener(activity))
                    .show();
        } else {
            // With no network the wifi popup shows, but the method goes on to the GPS and
            // permission checks below.
            if (!app.isNetworkAvailable()) {
                activity.popupImage.setImageResource(R.drawable.pic_wifi_180);
                activity.popupMessage.setText("Please make sure you are connected to wifi or cellular data to log in and keep the connection on for the duration of HEMOTAG data collection");
                activity.popupDialog.show();
            }
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // GPS and permission are handled one at a time: when GPS is off only that dialog
            // shows, and the permission is not asked for on this press.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new LoginLocationSettingsListener(activity))
                        .setNegativeButton("No", new CancelClickListener(activity));
                builder.create().show();
            } else if (!hasPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // The rationale dialog shows when the system reports the user has refused before;
                // otherwise the system prompt is raised straight away.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                            .setTitle("Permission Needed")
                            .setMessage("Location permission is needed for BLE connection for Android 6.0 above phones.")
                            .setPositiveButton(android.R.string.ok, new LocationPermissionListener(activity))
                            .show();
                } else {
                    requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
            // Both checks run again because the dialogs and the permission prompt above return at
            // once without waiting for the user. The request therefore goes out only if GPS and
            // permission already held at this press; after granting, the user must press submit
            // again.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && hasPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !activity.loginInProgress) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(activity.emailField.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(activity.last4DigitField.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(activity.patientIdField.getWindowToken(), 0);
                String userName = activity.emailField.getText().toString().trim();
                String password = activity.passwordField.getText().toString().trim();
                // Trimming comes first, so a username of only spaces counts as empty and no
                // request is sent.
                if (!"".equals(userName) && !"".equals(password)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("username", userName);
                    params.put("password", password);
                    // "sign-in" is appended straight to the server_url resource, so that resource
                    // supplies any separating slash.
                    String url = activity.getResources().getString(R.string.server_url) + "sign-in";
                    BaseRequest request = new BaseRequest(1, url, params,
                            new LoginSuccessListener(activity), new LoginErrorListener(activity));
                    // The shared AppState and its queue are created lazily on the first
                    // attempt that gets this far. Later attempts reuse the same instances.
                    if (AppState.instance == null) {
                        AppState.instance = new AppState(activity);
                    }
                    AppState manager = AppState.instance;
                    // The queue is made once on the application context, so it does not keep this
                    // activity alive, and every later request reuses the same pinned stack.
                    if (manager.requestQueue == null) {
                        SslPinnedHurlStack stack = new SslPinnedHurlStack(manager);
                        manager.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(manager.context.getApplicationContext(), stack);
                    }
                    manager.requestQueue.add(request);
                } else {
                    activity.errorDisplay.setText("Username and Passwork are required");
                }
            }
        }
    }

    static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    static void requestPermission(LoginActivity activity, String permission) {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(activity,
                new String[]{permission}, 1);
    }

    /**
     * Called from onCreate and after each orientation change. setContentView swaps the view tree,
     * so every field found here must be looked up again or it would point into the detached
     * layout. The submit listener is made once and shared by both layouts.
     */
    private void initViews() {
        String cachedEmail;
        String cached4Digit;
        String cachedId;

        if (submitListener == null) {
            submitListener = new LoginClickListener(this);
        }
        cachedEmail = PatientApp.getPreference("email", getApplicationContext());
        cached4Digit = PatientApp.getPreference("last4char", getApplicationContext());
        cachedId = PatientApp.getPreference("patientid", getApplicationContext());
        // newInstall is true only when no "newinstalled" preference is stored.
        if (PatientApp.getPreference("newinstalled", getApplicationContext()) != null)
            newInstall = false;
        else newInstall = true;
        emailField = (EditText) findViewById(R.id.login_email);
        passwordField = (EditText) findViewById(R.id.login_password);
        last4DigitField = (EditText) findViewById(R.id.login_last4digit_mac);
        patientIdField = (EditText) findViewById(R.id.login_patientid);
        errorDisplay = (TextView) findViewById(R.id.login_errordisplay);
        rootView = findViewById(R.id.login_root);
        submitButton = (Button) findViewById(R.id.login_submit);
        submitButton.setOnClickListener(submitListener);
        // Any stored value, even an empty string, replaces the field's text; only a missing
        // preference leaves it as it is.
        if (cachedEmail != null)
            emailField.setText(cachedEmail);
        if (cached4Digit != null)
            last4DigitField.setText(cached4Digit);
        if (cachedId != null)
            patientIdField.setText(cachedId);
        // Each call adds another IdTextWatcher to the ID field it just found, given the tag ID
        // that was stored when the call began.
        last4DigitField.addTextChangedListener(new IdTextWatcher(this, cached4Digit));
    }

    /**
     * When this callback runs, the activity is kept rather than recreated, so the layout swap is
     * done here by hand; orientations other than landscape or portrait change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //checks the orientation of the screen

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(landscapeLayout);
            initViews();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(portraitLayout);
            initViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        portraitLayout = findViewById(R.id.login_root);
        // Inflated with no parent, this layout stays detached until the first switch to landscape.
        landscapeLayout = getLayoutInflater().inflate(R.layout.activity_login_land, null);
        // One dialog is built here and reused; attemptLogin only changes its image and text before
        // showing it.
        popupDialog = new Dialog(this);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.setContentView(R.layout.custom_layout1);
        popupImage = (ImageView) popupDialog.findViewById(R.id.imageview_popup);
        popupMessage = (TextView) popupDialog.findViewById(R.id.nameTxtt);
        cancelText = (TextView) popupDialog.findViewById(R.id.cancelTxt);

        forgetPasswordButton = (Button) findViewById(R.id.btn_forget_password);
        macHelpButton = (Button) findViewById(R.id.btn_mac_id_help);
        forgetPasswordButton.setOnClickListener(new ForgotPasswordListener(this));
        macHelpButton.setOnClickListener(new HelpButtonListener(this));
        cancelText.setOnClickListener(new DismissClickListener(this));
        initViews();

        // The Bluetooth warning goes to both a toast and errorDisplay; onResume refreshes the text
        // each time.
        if (!PatientApp.isBluetoothEnabled(this)) {
            Toast.makeText(this, "You need to open your bluetooth.", Toast.LENGTH_LONG).show();
            errorDisplay.setText("You need to open your bluetooth.");
        }
        getApplicationContext();
        final View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // XOR flips each flag from its current state: from a visibility of 0 all three end up set,
        // but a flag that was already set would be cleared.
        uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the one requestPermission uses, is handled. The wording follows
        // grantResults[0] alone, and the names are joined with commas, so a single permission
        // gives no comma.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                StringBuffer sb = new StringBuffer();
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sb.append("You granted below permissions, you can do the action again to use the permission : ");
                } else {
                    sb.append("You denied below permissions which are needed for your app to run  : ");
                }
                if (permissions != null) {
                    for (int i = 0, size = permissions.length; i < size; i++) {
                        sb.append(permissions[i]);
                        if (i < size - 1) {
                            sb.append(",");
                        }
                    }

                }
                Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With Bluetooth on the text is cleared, which also removes any earlier "required"
        // message.
        if (!PatientApp.isBluetoothEnabled(this))
            errorDisplay.setText("You need to open your bluetooth.");
        else
            errorDisplay.setText("");

        // This replaces the whole visibility value with FULLSCREEN alone, so the hide-navigation
        // and immersive flags set in onCreate do not carry over after a resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
