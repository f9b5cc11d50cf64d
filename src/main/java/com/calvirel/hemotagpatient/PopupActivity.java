/*
 * Shows a fixed-size popup whose image is chosen by the integer "layout" extra (1 to 6), and
 * closes when the close button is pressed. Only layout 5 reports back, with result code 5, so a
 * caller using startActivityForResult can tell that popup apart.
 */
package com.calvirel.hemotagpatient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import calvirel.com.hemotagpatient.R;

public class PopupActivity extends AppCompatActivity implements View.OnClickListener {
    private int layout = 0;

    @Override
    public void onClick(View view) {
        // Other layouts finish without setting a result, so the caller gets the default canceled
        // result.
        if (this.layout == 5) {
            this.setResult(5, new Intent());
        }

        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toggle hide-navigation, fullscreen and immersive-sticky flags
        int uiFlags = this.getWindow().getDecorView().getSystemUiVisibility();
        // XOR flips each flag, so a flag that was already set is cleared instead of kept.
        uiFlags = uiFlags ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ^ View.SYSTEM_UI_FLAG_FULLSCREEN
                ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        this.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        this.setContentView(R.layout.activity_popup);
        // Fixed window size in pixels.
        this.getWindow().setLayout(720, 780);
        Button closeButton = (Button)this.findViewById(R.id.btn_close_popup);
        // The null checks cover a layout that lacks these views.
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        ImageView image = (ImageView)this.findViewById(R.id.popup_image);
        Bundle extras = this.getIntent().getExtras();
        // With no extras or no "layout" key, layout stays 0. No case matches, so the image keeps
        // whatever the layout file sets.
        if (extras != null && extras.containsKey("layout")) {
            this.layout = extras.getInt("layout");
        }

        switch(this.layout) {
            case 1:
                if (image != null) {
                    image.setImageResource(R.drawable.popup_data_warning_240_240);
                }
                break;
            case 2:
                if (image != null) {
                    image.setImageResource(R.drawable.popup_id_240_240);
                }
                break;
            case 3:
                if (image != null) {
                    image.setImageResource(R.drawable.popup_ble_warning_240_240);
                }
                break;
            case 4:
                if (image != null) {
                    image.setImageResource(R.drawable.popup_ekg_wr_240_240);
                }
                break;
            case 5:
                if (image != null) {
                    image.setImageResource(R.drawable.popup_lay_240_240);
                }
                break;
            case 6:
                if (image != null) {
                    image.setImageResource(R.drawable.img_help3_240_new);
                }
                break;
            default:
                break;
        }

    }
}
