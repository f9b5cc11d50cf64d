/*
 * Runs the data-capture screen for one tag. onCreate reads the login extras, turns the 4-character
 * tag ID into boundAddress and wires the buttons. Each onResume that finds no connection builds a
 * new HemoTagBleManager with a DeviceEventThread callback and starts a scan. Flags such as
 * connected, powerOn, readyToCapture, captureStarted and exiting are read by showConnectionHelp,
 * which picks the popup that tells the user what blocks capture or ends the process. When the
 * progress ring reports cancellation, startDataCapture launches a PatientSyncThread, or sends
 * message 420 to MainMessageHandler when there is no network.
 */
package com.calvirel.hemotagpatient;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.app.PatientApp;
import com.calvirel.hemotagpatient.ble.BleCallback;
import com.calvirel.hemotagpatient.ble.BleWorkerThread;
import com.calvirel.hemotagpatient.device.ble.Constants;
import com.calvirel.hemotagpatient.ble.HemoTagBleManager;
import com.calvirel.hemotagpatient.ble.TransmissionModes;
import com.calvirel.hemotagpatient.widgets.MyProgressBar;
import com.calvirel.hemotagpatient.widgets.ProgressListener;

import java.util.HashSet;

public class MainActivity extends AppCompatActivity implements ProgressListener {

    static String TAG = MainActivity.class.getName();
    /**
     * These three flags are static, so every instance shares them and they outlive a recreated
     * activity in the same process.
     */
    static boolean collecting = false;
    static boolean deviceIdEntered = false;
    static boolean keepRunning = false;
    boolean uploadOk = true;
    TextView topText;
    TextView bottomText1;
    TextView bottomText2;
    TextView statusText;
    TextView indicatorText;
    ImageButton collectButton;
    MyProgressBar connectBar;
    ImageView batteryIcon;
    ImageView divideIcon;
    private ImageView logoutButton;
    ImageView systemInfoIcon;
    Handler handler;
    Dialog popupDialog;
    TextView popupMessage;
    TextView popupCancelText;
    ImageView popupImage;
    String email;
    String boundAddress;
    String patientId;
    String userName;
    String clinicName;
    /**
     * DEVICE_5T gives a 30-second countdown on the ring; any other type gives 5.
     */
    int deviceType = Constants.DEVICE_5T;
    String accessToken;
    MediaPlayer beep1Player;
    private MediaPlayer beep2Player;
    MediaPlayer beep2AltPlayer;
    MediaPlayer beep1AltPlayer;
    TextView ekgText;
    private Button helpButton;
    Vibrator vibrator;
    /**
     * Set to 1 when the "RunningMode" extra is "event", otherwise 0; mode 0 builds the popup and
     * the guided button flow.
     */
    int runningMode;
    Boolean ekgDetected = false;
    String patientName;
    String ekgMessage;
    CountdownTask dataCaptureTask;
    boolean connected = false;
    boolean electrodesAttached = false;
    boolean discoveryStarted = false;
    /**
     * Wrapper around the Bluetooth API.
     */
    BleWorkerThread bleConnection;
    BluetoothDevice bluetoothDevice = null;
    int previousState;
    boolean exiting = false;
    private BleCallback bleCallback;
    boolean readyToCapture = false;
    boolean captureStarted = false;
    boolean powerOn = false;
    private MediaPlayer ekgOffPlayer;
    private TextView welcomeText;
    private boolean pendingStop = false;
    private boolean idleState = true;
    int retryCount = 0;
    HashSet seenDevices = new HashSet();
    private Toast toast = null;

    // Exits when requested, otherwise tells the user what keeps the data capture from starting.
    static void showConnectionHelp(MainActivity activity) {
        // exiting is checked first, so once it is set every call ends the process whatever the
        // connection state; System.exit stops the process without running the usual activity
        // callbacks.
        if (activity.exiting) {
            // The cast holds because onResume only ever builds a HemoTagBleManager; bleConnection
            // must already have been set by onResume.
            BluetoothAdapter bluetoothAdapter = ((HemoTagBleManager) activity.bleConnection).bluetoothAdapter;
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
                activity.disconnectDevice();
            }
            System.exit(0);
        } else if (activity.connected) {
            // Once a capture has started, a connected device gets no popup.
            if (!activity.captureStarted) {
                // The cases are checked in this order: ready to capture, then powered on (which
                // shows ekgMessage), then the electrode prompt; ekgDetected is set only in the
                // first case.
                if (activity.readyToCapture) {
                    activity.ekgDetected = true;
                    activity.popupImage.setImageResource(R.drawable.pic_lay_180);
                    activity.popupMessage.setText("Please ensure the patient is ready, laying flat on the back. Do not talk or move until the 30 seconds of data capturing is completed.");
                    activity.popupDialog.show();
                } else if (activity.powerOn) {
                    activity.popupImage.setImageResource(R.drawable.pic_poweron_180_new);
                    activity.popupMessage.setText(activity.ekgMessage);
                    activity.popupDialog.show();
                } else {
                    activity.popupImage.setImageResource(R.drawable.pic_ekg_180);
                    activity.popupMessage.setText("Check to make sure ECG electrodes are connected.");
                    activity.popupDialog.show();
                }
            }
        } else if (!PatientApp.isBluetoothEnabled(activity)) {
            activity.popupImage.setImageResource(R.drawable.pic_ble_180);
            activity.popupMessage.setText("Please check the Bluetooth is turned on in setting and connect the HEMOTAG to Hemoapp to capture data");
            activity.popupDialog.show();
        } else if (!((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new LocationSettingsListener(activity))
                    .setNegativeButton("No", new DialogCancelListener(activity));
            builder.create().show();
        } else {
            Context applicationContext = activity.getApplicationContext();
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                    builder.setTitle("Permission Needed")
                            .setMessage("Location permission is needed for BLE connection for Android 6.0 above phones.")
                            .setPositiveButton(android.R.string.ok, new LocationPermissionClickListener(activity));
                    builder.create().show();
                } else {
                    requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            } else if (deviceIdEntered) {
                activity.popupImage.setImageResource(R.drawable.pic_id_180);
                activity.popupMessage.setText("Please make sure the Hemotag id is input correctly or turn the device on.");
                activity.popupDialog.show();
            } else {
                activity.popupImage.setImageResource(R.drawable.pic_poweron_180_new);
                activity.popupMessage.setText("Please press the HEMOTAG power button to turn it on.");
                activity.popupDialog.show();
            }
        }
    }

    // After the upload, the next press of the button ends the app.
    static void finishCapture(MainActivity activity) {
        // Setting the flag is all this does; the exit happens in showConnectionHelp on the next
        // press.
        activity.exiting = true;
    }

    // Puts the ring back to its start: empty, showing the full count of seconds.
    static void resetUi(MainActivity activity) {
        // Example: with DEVICE_5T the ring restarts empty at 30; with any other type it restarts
        // at 5.
        activity.connectBar.reset();
        activity.connectBar.setTextMode(1);
        activity.connectBar.setStopWatchValue(activity.deviceType == Constants.DEVICE_5T ? 30 : 5);
    }

    static void requestPermission(MainActivity activity, String permission) {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(activity,
                new String[]{permission}, 1);
    }

    /**
     * With Bluetooth off no scan starts; otherwise 20000 is passed unchanged to startScan.
     */
    final void startConnect() {
        if (PatientApp.isBluetoothEnabled(this))
            bleConnection.startScan(20000);
    }

    final void disconnectDevice() {
        // Nothing happens until a device has been found; with no bluetoothDevice there is nothing
        // to close.
        if (bleConnection != null && bluetoothDevice != null) {
            ((HemoTagBleManager) bleConnection).closeConnection();
            try {
                bleConnection.disconnect();
            } catch (Exception e) {
                // A failed disconnect is not rethrown; it becomes message 406 with no payload for
                // MainMessageHandler.
                this.handler.sendMessage(Message
                        .obtain(null, 406, null));
            }
        }
    }

    @Override
    public final void onProgressCancelled() {
        // Unless the app is on its way out, cancellation starts the upload. The stored patient ID
        // is then blanked, so the login screen next prefills an empty patient ID field.
        if (!exiting)
            startDataCapture();
        PatientApp.savePreference("patientid", "", this.getApplicationContext());
        if (bleConnection != null) {
            if (bluetoothDevice != null) {
                ((HemoTagBleManager) bleConnection).closeConnection();
            }
            disconnectDevice();
        }
    }

    public final void startDataCapture() {
        // Both outcomes need a manager, and with none nothing happens. With a network, each call
        // starts a new PatientSyncThread; without one, message 420 is posted.
        if (bleConnection != null) {
            if (((PatientApp) getApplication()).isNetworkAvailable()) {
                new PatientSyncThread(this).start();
            } else {
                this.handler.sendMessage(Message.obtain(null, 420, null));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 clears the overlay on the window's root view; other results change
        // nothing here.
        if (requestCode == 5) {
            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();
            viewGroup.getOverlay().clear();
        }
    }

    @Override
    public void onBackPressed() {
        // "No" has no listener and only closes the dialog.
        new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setTitle(null)
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new ConfirmClickListener(this))
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // As on the login screen, XOR flips each flag from the decor view's current value.
        uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        // The sounds are loaded once per activity; each beep resource backs two separate players.
        ekgOffPlayer = MediaPlayer.create(this, R.raw.ekgoff);
        beep1Player = MediaPlayer.create(this, R.raw.beep1);
        beep2Player = MediaPlayer.create(this, R.raw.beep2);
        beep2AltPlayer = MediaPlayer.create(this, R.raw.beep2);
        beep1AltPlayer = MediaPlayer.create(this, R.raw.beep1);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        welcomeText = (TextView) findViewById(R.id.main_welcome);
        topText = (TextView) findViewById(R.id.button_toptext);
        bottomText1 = (TextView) findViewById(R.id.button_bottomtxt1);
        bottomText2 = (TextView) findViewById(R.id.button_bottomtxt2);
        collectButton = (ImageButton) findViewById(R.id.main_collect_btn);
        helpButton = (Button) findViewById(R.id.btn_help);
        statusText = (TextView) findViewById(R.id.main_statustext);
        indicatorText = (TextView) findViewById(R.id.main_indicator);
        logoutButton = (ImageView) (findViewById(R.id.main_logout));
        connectBar = (MyProgressBar) findViewById(R.id.main_connect_bar);
        ekgText = (TextView) findViewById(R.id.main_ekgtext);
        batteryIcon = (ImageView) findViewById(R.id.main_battery_icon);
        divideIcon = (ImageView) findViewById(R.id.imgview_divide);
        systemInfoIcon = (ImageView) findViewById(R.id.main_system_info);
        systemInfoIcon.setVisibility(View.INVISIBLE);

        connectBar.setStopWatchValue(deviceType == Constants.DEVICE_5T ? 30 : 5);
        // getExtras() and the RunningMode and Last4char keys must be present: Bundle.getString
        // gives null for a missing key, and the equals or toUpperCase call on that null then
        // throws.
        runningMode = getIntent().getExtras().getString("RunningMode").equals("event") ? 1 : 0;
        String last4Char = getIntent().getExtras().getString("Last4char").toUpperCase();
        patientId = getIntent().getExtras().getString("PatientId");
        // Example: "a1b2" becomes "A1B2" and then "A1:B2". Fewer than two characters would throw;
        // the login screen only lets exactly four through.
        boundAddress = last4Char
                .substring(0, 2) + ":" + last4Char.substring(2);

        userName = getIntent().getExtras().getString("UserName");
        accessToken = getIntent().getExtras().getString("AccessToken");
        email = PatientApp.getPreference("email", getApplicationContext());
        connectBar.setTextMode(1);
        welcomeText.setText("Hello: " + userName);
        ekgText.setText("EKG Status: Not Detected");
        batteryIcon.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        dataCaptureTask = new CountdownTask(this);
        // In mode 0 the popup exists and the collect button goes through MainButtonListener. In
        // event mode popupDialog and its views stay null, and the button is bound straight to a
        // StartCaptureClickListener, the same class the popup's cancel text uses in mode 0.
        if (runningMode == 0) {
            popupDialog = new Dialog(this);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupDialog.setContentView(R.layout.custom_layout1);
            popupImage = (ImageView) popupDialog.findViewById(R.id.imageview_popup);
            popupMessage = (TextView) popupDialog.findViewById(R.id.nameTxtt);
            popupCancelText = (TextView) popupDialog.findViewById(R.id.cancelTxt);
            collectButton.setOnClickListener(new MainButtonListener(this));
            topText.setOnClickListener(new MainClickListener(this));
            popupCancelText.setOnClickListener(new StartCaptureClickListener(this));
            helpButton.setOnClickListener(new HelpClickListener(this));
            collectButton.setSoundEffectsEnabled(false);
        } else {
            collectButton.setOnClickListener(new StartCaptureClickListener(this));
        }
        logoutButton.setOnClickListener(new LogoutClickListener(this));
        systemInfoIcon.setOnClickListener(new DeviceInfoClickListener(this));
        // The handler is created last; disconnectDevice and startDataCapture both post to it.
        handler = new MainMessageHandler(this);
        previousState = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast and the disconnect below rely on bleConnection having been set, which the first
        // onResume does because connected starts false.
        BluetoothAdapter bluetoothAdapter = ((HemoTagBleManager) bleConnection).bluetoothAdapter;
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        // The tag is let go as well, for the next screen to connect. exiting keeps the 406 that
        // follows from scanning again here, so collecting is cleared now.
        exiting = true;
        collecting = false;
        bleConnection.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This handling matches the login screen, with a shorter denial message.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                StringBuffer sb = new StringBuffer();
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sb.append("You granted below permissions, you can do the action again to use the permission : ");
                } else {
                    sb.append("You denied below permissions : ");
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
        collectButton.setSoundEffectsEnabled(false);
        // Each resume while disconnected stops the scan of the manager it had, then builds a new
        // callback and a new manager and starts a new scan. A connected session keeps its
        // existing manager.
        if (!connected) {
            if (bleConnection != null) {
                ((HemoTagBleManager) bleConnection).bluetoothAdapter.stopLeScan((HemoTagBleManager) bleConnection);
            }
            // The new DeviceEventThread gets this activity and a name string, and becomes the
            // callback handed to the new manager.
            bleCallback = new DeviceEventThread(this, "ReadDataFragment HemotagBleCallbackManager");
            // With the mode fixed to BURST, bleConnection is always a HemoTagBleManager, which
            // every cast in this class relies on.
            int transmissionMode = TransmissionModes.BURST;
            bleConnection = transmissionMode == TransmissionModes.BURST ?
                    new HemoTagBleManager(this, deviceType, bleCallback) : null;
            startConnect();
            // The loading panel is shown again with each new scan.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        }
        // This replaces the whole visibility value with FULLSCREEN alone, dropping the other flags
        // set in onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

}
