/*
 * Shows the splash layout for three seconds, then runs SplashNavigator on the main thread through
 * a Handler created in onCreate. Before that, the "newinstalled" preference is read once into
 * newInstalled, and SplashNavigator receives this activity.
 */
package com.calvirel.hemotagpatient;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.app.PatientApp;

public class SplashActivity extends AppCompatActivity {
    String newInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        // Read before the delayed post, so the value is already set when SplashNavigator runs
        // three seconds later.
        this.newInstalled = PatientApp.getPreference("newinstalled", this.getApplicationContext());
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The flag is set directly on the attributes object returned by getAttributes.
        attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        (new Handler()).postDelayed(new SplashNavigator(this), 3000L);
        // Toggle hide-navigation, fullscreen and immersive-sticky flags
        int uiFlags = this.getWindow().getDecorView().getSystemUiVisibility();
        uiFlags = uiFlags ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ^ View.SYSTEM_UI_FLAG_FULLSCREEN
                ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        this.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }
}
