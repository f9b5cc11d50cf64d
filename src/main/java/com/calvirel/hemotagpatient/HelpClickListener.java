/*
 * On a click, lays a black overlay with alpha 127 of 255 (about half opacity) over the window. It
 * then starts HelpActivity for a result, with request code 5 and the "layout" extra set to 222.
 */
package com.calvirel.hemotagpatient;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

final class HelpClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    HelpClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Dim the screen behind the help activity
        ViewGroup rootView = (ViewGroup)this.mainActivity.getWindow().getDecorView().getRootView();
        ColorDrawable overlay = new ColorDrawable(Color.BLACK);
        // Sized to the root view's dimensions at click time.
        overlay.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
        overlay.setAlpha(127);
        rootView.getOverlay().add(overlay);
        Intent intent = new Intent(this.mainActivity, HelpActivity.class);
        intent.putExtra("layout", 222);
        this.mainActivity.startActivityForResult(intent, 5);
    }
}
