/*
 * Shows three help pages in a pager that reuses the intro's pager layout, with a row of dots for
 * the pages and one button relabelled Close. onPageChanged takes the old and new page index and
 * leaves only the new page's dot enabled. Any click on the button finishes the activity, which
 * returns the user to the activity that started it.
 */
package com.calvirel.hemotagpatient;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import calvirel.com.hemotagpatient.R;

/**
 * Capture help pages, shown over the dimmed main screen. Close returns to it.
 */
public class HelpActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Page layouts in display order; the indicator view group needs at least as many children,
     * because onPageChanged looks dots up by page index.
     */
    int[] pageLayouts = {R.layout.help_page1, R.layout.help_page2, R.layout.help_page3};
    ViewGroup indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        indicator = (ViewGroup) findViewById(R.id.pager_indicator);
        Button closeButton = (Button) findViewById(R.id.pager_button);
        closeButton.setText("Close");
        closeButton.setOnClickListener(this);
        pager.setOnPageChangeListener(new HelpPageListener(this));
        pager.setAdapter(new HelpPagerAdapter(this));
    }

    /**
     * Both indexes must be valid child positions in indicator, because getChildAt returns null
     * outside that range. The old dot is cleared before the new one is set, so a change to the
     * same page still leaves its dot enabled.
     */
    void onPageChanged(int oldPage, int newPage) {
        indicator.getChildAt(oldPage).setEnabled(false);
        indicator.getChildAt(newPage).setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
