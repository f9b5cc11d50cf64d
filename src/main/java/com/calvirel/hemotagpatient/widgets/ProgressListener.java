package com.calvirel.hemotagpatient.widgets;

/**
 * Told when the user gives up the session.
 */
public interface ProgressListener {

    /**
     * LogoutDialog calls this on Yes, before the login screen opens.
     */
    void onProgressCancelled();
}
