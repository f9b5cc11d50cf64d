package android.support.v4.app;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's DialogFragment: the platform one, shown with a(fm, tag).
 */
public class DialogFragment extends android.app.DialogFragment {

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
