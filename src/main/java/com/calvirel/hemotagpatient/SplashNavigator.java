/*
 * Leaves the splash screen. When SplashActivity.newInstalled is non-null it opens LoginActivity;
 * otherwise it opens IntroActivity with the extra "layout" set to 111. In both cases the splash
 * activity then finishes, so Back does not return to it.
 */
package com.calvirel.hemotagpatient;

import android.content.Intent;

final class SplashNavigator implements Runnable {
    final SplashActivity splashActivity;

    SplashNavigator(SplashActivity activity) {
        this.splashActivity = activity;
    }

    @Override
    public final void run() {
        if (this.splashActivity.newInstalled != null) {
            this.splashActivity.startActivity(new Intent(this.splashActivity, LoginActivity.class));
        } else {
            Intent intent = new Intent(this.splashActivity, IntroActivity.class);
            intent.putExtra("layout", 111);
            this.splashActivity.startActivity(intent);
        }
        this.splashActivity.finish();
    }
}
