package android.support.v4.b;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat (obfuscated name kept): the rationale check
 * and the permission request, always with request code 1.
 */
public class a {

    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void a(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
