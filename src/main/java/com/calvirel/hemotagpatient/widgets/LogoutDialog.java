/*
 * Confirms a logout. Yes tells the listener the session is cancelled, then starts the login screen
 * and finishes the host activity, while No only dismisses. The listener comes only through the
 * constructor, so whoever creates the dialog must supply it.
 */
package com.calvirel.hemotagpatient.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.LoginActivity;

/**
 * Asks before logging out. Yes tells the listener and goes back to the login screen.
 */
public class LogoutDialog extends DialogFragment implements DialogInterface.OnClickListener {
    final ProgressListener listener;

    public LogoutDialog(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog)
                .setMessage("Do you want to log out?")
                .setPositiveButton("Yes", this)
                .setNegativeButton("No", null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getActivity returns null once the fragment is detached, so this needs the dialog to
        // still be attached when Yes is clicked.
        Activity activity = getActivity();
        // The listener runs before the login is started, so whatever it stops is stopped while the
        // host is still alive.
        listener.onProgressCancelled();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // Finishing the host takes it off the back stack, so Back from the login cannot reopen it.
        activity.finish();
    }
}
