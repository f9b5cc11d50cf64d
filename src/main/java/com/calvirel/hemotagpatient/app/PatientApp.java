package com.calvirel.hemotagpatient.app;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * The application. It reads and writes the saved login values and tells whether the network and
 * Bluetooth can be used.
 */
public class PatientApp extends Application {

    /**
     * Returns the saved string, or null when the key was never stored.
     */
    public static String getPreference(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void savePreference(String key, String value, Context context) {
        // commit writes synchronously, so a getPreference right after returns the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no network. A known but unconnected
        // network also counts as unavailable.
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isBluetoothEnabled(Context context) {
        // getAdapter returns null on devices without Bluetooth, which counts as disabled.
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
