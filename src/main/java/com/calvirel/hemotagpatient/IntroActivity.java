/*
 * Runs the first-launch walkthrough: a pager of three intro pages, a dot per page and one button.
 * The button's click either moves the pager on by one page or, from the last page, starts the
 * login screen and closes the intro. onPageChanged is what keeps the dots and the button label
 * matched to the page the pager shows.
 */
package com.calvirel.hemotagpatient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import calvirel.com.hemotagpatient.R;

/**
 * First-run introduction. Next moves through the pages; on the last page it opens the login.
 */
public class IntroActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The array's length sets the last page index used by both onPageChanged and onClick; with
     * three layouts the last index is 2.
     */
    int[] pageLayouts = {R.layout.intro_page1, R.layout.intro_page2, R.layout.intro_page3};
    ViewPager pager;
    ViewGroup indicator;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (ViewGroup) findViewById(R.id.pager_indicator);
        nextButton = (Button) findViewById(R.id.pager_button);
        nextButton.setOnClickListener(this);
        pager.setOnPageChangeListener(new IntroPageListener(this));
        pager.setAdapter(new IntroPagerAdapter(this));
    }

    // Lights the dot of the new page and shows "Start" on the last page.
    void onPageChanged(int oldPage, int newPage) {
        indicator.getChildAt(oldPage).setEnabled(false);
        indicator.getChildAt(newPage).setEnabled(true);
        nextButton.setText(newPage == pageLayouts.length - 1 ? "Start" : "Next");
    }

    @Override
    public void onClick(View view) {
        // With three pages, clicks on pages 0 and 1 advance one page, and a click on page 2 takes
        // the else branch to the login.
        if (pager.getCurrentItem() < pageLayouts.length - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing takes the intro off the back stack, so Back from the login does not return
            // to it.
            finish();
        }
    }
}
