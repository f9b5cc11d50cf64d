package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone around the app, on Robolectric's shadows: its Bluetooth, GPS, the
 * location permission, and a media player that knows the app's tones. Its main thread runs
 * while waitFor waits for what the network or the tag does.
 */
public final class Phone {

    public static void setUp(boolean bluetooth, boolean gps, boolean locationPermission) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(gps);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        if (locationPermission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Every tone lasts 150 ms and is ready at once, whatever its file, unlike a real player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    // Runs the main looper until the condition holds; false when it did not within the seconds.
    public static boolean waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
