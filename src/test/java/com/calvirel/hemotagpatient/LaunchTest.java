/*
 * Drives the start-up flow under Robolectric. launch() creates the splash activity, advances the
 * main looper clock three seconds and returns the intent the splash started. Tests check that a
 * first run opens the intro, and that the login opens once the newinstalled preference exists.
 * They also walk the intro pages by button and by swipe. shownPage is shared with MainTest to find
 * which pager page is on screen.
 */
package com.calvirel.hemotagpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvirel.hemotagpatient.app.PatientApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // idleFor moves the paused main looper clock forward and runs each task that falls due, so
        // a splash delay of up to three seconds has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheIntroWithItsLayoutExtra() {
        Intent next = launch();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check instead of matching.
        assertEquals(111, next.getIntExtra("layout", 0));
    }

    @Test
    public void laterRunsGoStraightToTheLogin() {
        // The flag is stored before the splash is built, so its launch check sees it.
        PatientApp.savePreference("newinstalled", "True", RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void introPagesMoveByButtonAndSwipeAndEndInTheLogin() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        assertTrue(intro.indicator.getChildAt(0).isEnabled());
        assertFalse(intro.indicator.getChildAt(1).isEnabled());
        assertFalse(intro.indicator.getChildAt(2).isEnabled());
        // One click on page 0 moves to page 1, and the dot asserts below check that onPageChanged
        // moved the lit dot from 0 to 1.
        intro.nextButton.performClick();
        assertEquals(1, intro.pager.getCurrentItem());
        assertFalse(intro.indicator.getChildAt(0).isEnabled());
        assertTrue(intro.indicator.getChildAt(1).isEnabled());
        assertFalse(intro.indicator.getChildAt(2).isEnabled());
        assertTrue(((TextView) shownPage(intro.pager)).getText().toString().startsWith("Log in"));

        long now = SystemClock.uptimeMillis();
        // The swipe starts at x=300, moves left 70 px per step to 230, 160, 90 and 20 by 80 ms,
        // then lifts at 20 at 100 ms. The 280 px drag is far and fast enough for ViewPager to move
        // one page.
        intro.pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int step = 1; step <= 4; step++) {
            intro.pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, 300 - 70 * step, 200, 0));
        }
        intro.pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 20, 200, 0));
        // The swipe from page 1 lands on page 2, the last, so the button label becomes Start.
        assertEquals(2, intro.pager.getCurrentItem());
        assertTrue(((TextView) shownPage(intro.pager)).getText().toString().startsWith("Capture"));
        assertEquals("Start", intro.nextButton.getText().toString());

        // On the last page the click starts the login and finishes the intro instead of advancing.
        intro.nextButton.performClick();
        assertTrue(intro.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    // The page that the pager has scrolled into view: its scroll moves on when it is drawn, here once
    // the scroll's time is over.
    static View shownPage(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = pager.getRootView();
        // Drawing the whole root into a bitmap of its own size makes the pager apply its scroll;
        // the pixels are never read.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < pager.getChildCount(); i++) {
            // With no page margin, a page is on screen when its left edge equals the pager's
            // scroll; e.g. with pages W wide, page 2 starts at 2W.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Null means no page lines up with the scroll, such as while a scroll has not settled.
        return null;
    }
}
