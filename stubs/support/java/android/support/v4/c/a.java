package android.support.v4.c;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat (obfuscated name kept): the permission check.
 */
public class a {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
