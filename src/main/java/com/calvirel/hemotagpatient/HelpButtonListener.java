package com.calvirel.hemotagpatient;

import android.view.View;

import calvirel.com.hemotagpatient.R;

final class HelpButtonListener implements View.OnClickListener {
    final LoginActivity loginActivity;

    HelpButtonListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Fills the shared popup with the ID hint; the fullscreen flag then hides the status bar while it
        // shows.
        this.loginActivity.popupImage.setImageResource(R.drawable.pic_id_180);
        this.loginActivity.popupMessage.setText("Enter the HEMOTAG ID number found on the side of the box and on your individual HEMOTAG device.");
        this.loginActivity.popupDialog.show();
        this.loginActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
