package android.support.v7.a;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's activity base (obfuscated name kept). It is a plain
 * Activity; d() hands out the FragmentManager that the app's dialogs are shown on.
 */
public class s extends Activity {

    public FragmentManager d() {
        return getFragmentManager();
    }
}
