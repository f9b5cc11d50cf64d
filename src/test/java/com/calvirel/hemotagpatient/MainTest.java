/*
 * Tests MainActivity under Robolectric against a simulated tag from the Tag class. It covers
 * finding the tag by its id, connection status, device info, fatal errors and the collect button's
 * checks before capture. It also covers the timed capture, moving a stored record off the tag,
 * help, logout and the popup screen. setUp resets MainActivity's static flags, which outlive any
 * one activity and would carry over between tests, and sets all three phone checks to pass.
 * tearDown powers the tag off and drains the main looper. Time moves only when idle() advances the
 * looper clock, so each step that waits on the tag idles first.
 */
package com.calvirel.hemotagpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.app.PatientApp;
import com.calvirel.hemotagpatient.widgets.DeviceInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.Phone;
import stubs.Tag;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Tag tag;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        MainActivity.collecting = false;
        MainActivity.keepRunning = false;
        MainActivity.deviceIdEntered = false;
        Phone.setUp(true, true, true);
        // The tag's id ab12 matches the Last4char extra open() passes, so it is the tag the
        // activity should connect to.
        tag = new Tag("ab12");
    }

    @After
    public void tearDown() {
        tag.powerOff();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity open() {
        Intent intent = new Intent().putExtra("RunningMode", "normal").putExtra("Last4char", "ab12")
                .putExtra("PatientId", "P-7").putExtra("UserName", "jane.doe").putExtra("AccessToken", "none");
        // setup() takes the activity through create, start and resume; the controller is kept so a
        // test can pause and resume it later.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private MainActivity connected() {
        MainActivity main = open();
        tag.powerOn();
        // Two seconds of looper time let the scan find the powered tag and the connection finish.
        idle(2);
        return main;
    }

    private static int imageOf(android.widget.ImageView view) {
        // Reads the resource id the drawable was made from, so images are compared by id, not by
        // pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void findsTheTagByItsIdConnectsAndListsItsInfo() {
        // A tag with another id that is powered on first is reported as found but never connected.
        // Once it powers off, 20 idle seconds clear the indicator text.
        Tag other = new Tag("cd34");
        other.powerOn();
        MainActivity main = open();
        idle(1);
        assertEquals("Found: HEMOTAGCD34", main.indicatorText.getText().toString());
        assertTrue(!other.isConnected());
        other.powerOff();
        idle(20);
        assertEquals("", main.indicatorText.getText().toString());

        tag.powerOn();
        idle(2);
        assertTrue(tag.isConnected());
        assertEquals("Found: HEMOTAGAB12", main.indicatorText.getText().toString());
        assertEquals("Connected", main.topText.getText().toString());
        assertEquals("Please check ECG electrodes", main.bottomText2.getText().toString());
        assertEquals("EKG Status: Not Detected", main.ekgText.getText().toString());
        // The battery icon follows the level the tag reports; switching to low changes the icon
        // with no reconnect.
        assertEquals(R.drawable.battery_high, imageOf(main.batteryIcon));
        tag.setBattery("low");
        // idle(0) runs only what is already queued, which is enough for a tag notification to
        // reach the screen.
        idle(0);
        assertEquals(R.drawable.battery_low, imageOf(main.batteryIcon));

        main.systemInfoIcon.performClick();
        idle(0);
        DeviceInfoDialog info = (DeviceInfoDialog) main.getSupportFragmentManager().findFragmentByTag("DeviceInfo");
        // Nine entries in a fixed order, each a name, then space, newline and space, then the
        // value. The System ID and Address end in the tag's id bytes AB 12.
        assertEquals(java.util.Arrays.asList("Name \n HEMOTAG AB12", "System ID \n C4 BE 84 5E AB 12 ",
                "Serial Number \n HT5T-AB12", "Model Number \n HEMOTAG 5T", "Address \n C4:BE:84:5E:AB:12",
                "Software Version \n 2.1.0", "Hardware Version \n B", "Bluetooth Type \n LE",
                "App Version \n HT-App_Android_Pat_D02.02"), info.infoList);
        // The adapter count matches the list, showing the dialog wrapped infoList itself.
        assertEquals(9, info.infoAdapter.getCount());
    }

    @Test
    public void tagWithoutASerialNumberIsSetUpAndListsTheRest() {
        // Leaving out 0x2a25 removes only the Serial Number entry; the other entries such as
        // Hardware Version are still read.
        tag.leaveOutInfo(0x2a25);
        tag.eventMode = true;
        MainActivity main = connected();
        java.util.Map info = main.bleConnection.getDeviceInfo();
        assertTrue(!info.containsKey("Serial Number"));
        assertEquals("B", info.get("Hardware Version"));
        // The tag was also switched out of event mode during the same setup.
        assertTrue(!tag.eventMode);
    }

    @Test
    public void linkThatDropsBeforeDiscoveryIsMadeAgain() {
        // dropsLink makes the tag drop the link before discovery, so the first connect ends in
        // Hemotag Off. Two more seconds after clearing it let the app connect again by itself.
        tag.dropsLink = true;
        MainActivity main = connected();
        assertEquals("Hemotag Off", main.topText.getText().toString());
        tag.dropsLink = false;
        idle(2);
        assertEquals("Connected", main.topText.getText().toString());
    }

    @Test
    public void statusShowsStartThenConnectedFatalErrorsAndPowerOff() {
        MainActivity main = connected();
        // Electrodes on shows Start and EKG On; taking them off goes back to Connected and Not
        // Detected.
        tag.attachElectrodes(true);
        idle(0);
        assertEquals("Start", main.topText.getText().toString());
        assertEquals("EKG Status: On", main.ekgText.getText().toString());
        tag.attachElectrodes(false);
        idle(0);
        assertEquals("Connected", main.topText.getText().toString());
        assertEquals("EKG Status: Not Detected", main.ekgText.getText().toString());

        // A fault on channel 2 opens the popup with a message naming that channel.
        tag.failChannel(2);
        idle(0);
        assertTrue(main.popupDialog.isShowing());
        assertTrue(main.popupMessage.getText().toString().startsWith("Hemotag device has fatal error on channel 2."));

        // Power-off shows Hemotag Off and Device not Found while an LE scan callback stays
        // registered for when the tag returns.
        tag.powerOff();
        idle(0);
        assertEquals("Hemotag Off", main.topText.getText().toString());
        assertEquals("Device not Found", main.indicatorText.getText().toString());
        assertTrue(!shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void tagInEventModeIsSwitchedToNormalOnce() {
        tag.eventMode = true;
        connected();
        tag.setBattery("mid");
        idle(0);
        assertTrue(!tag.eventMode);
        // Command 0x10 is sent exactly once, even after a later battery notification.
        assertEquals(1, java.util.Collections.frequency(tag.commands, 0x10));
    }

    @Test
    public void fatalErrorsNameTheFailedChannels() {
        MainActivity main = open();
        DeviceEventThread events = new DeviceEventThread(main, "events");
        // Each call replaces ekgMessage: 0x12 gives channel 1, then 0x10 gives channel 1 & 2, and
        // powerOn stays true throughout.
        events.onFatalError((byte) 0x12);
        assertTrue(main.ekgMessage.startsWith("Hemotag device has fatal error on channel 1."));
        events.onFatalError((byte) 0x10);
        assertTrue(main.ekgMessage.startsWith("Hemotag device has fatal error on channel 1 & 2."));
        assertTrue(main.powerOn);
    }

    @Test
    public void buttonExplainsWhatKeepsTheCaptureFromStarting() {
        // Each check is failed in turn, and each click shows its own popup. The first flag off
        // gives pic_ble_180, the second the GPS alert, and no tag the power prompt. With
        // deviceIdEntered set it gives pic_id_180, then missing electrodes, then pic_lay_180.
        Phone.setUp(false, true, true);
        MainActivity main = open();
        main.collectButton.performClick();
        assertEquals(R.drawable.pic_ble_180, imageOf(main.popupImage));
        Phone.setUp(true, false, true);
        main.collectButton.performClick();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Phone.setUp(true, true, true);
        controller.pause().resume();
        // Clicking the top text while no tag is on shows the power-button prompt.
        main.topText.performClick();
        assertEquals("Please press the HEMOTAG power button to turn it on.", main.popupMessage.getText().toString());
        MainActivity.deviceIdEntered = true;
        main.collectButton.performClick();
        assertEquals(R.drawable.pic_id_180, imageOf(main.popupImage));

        tag.powerOn();
        idle(2);
        main.collectButton.performClick();
        assertEquals("Check to make sure ECG electrodes are connected.", main.popupMessage.getText().toString());
        tag.attachElectrodes(true);
        idle(0);
        main.collectButton.performClick();
        assertEquals(R.drawable.pic_lay_180, imageOf(main.popupImage));
    }

    /**
     * Connects, attaches electrodes, clicks collect and dismisses the popup through its cancel
     * text, after which the capture is running.
     */
    private MainActivity capturing() {
        MainActivity main = connected();
        tag.attachElectrodes(true);
        idle(0);
        main.collectButton.performClick();
        main.popupCancelText.performClick();
        idle(0);
        return main;
    }

    @Test
    public void startCountsTheCaptureDownOnTheRingUntilTheTagIsNotReady() {
        MainActivity main = capturing();
        assertEquals(View.VISIBLE, main.connectBar.getVisibility());
        // Command 0x09 is among those the tag received once the capture started.
        assertTrue(tag.commands.contains(0x09));
        // The ring counts down from 30 off the main thread, so the test polls with waitFor until
        // it reads 29 instead of idling.
        assertTrue(Phone.waitFor(() -> main.connectBar.getStopWatchValue() == 29, 5));
        assertEquals("Capturing", main.topText.getText().toString());
        assertEquals("Capturing Patient Data. Please do not talk or move", main.statusText.getText().toString());

        tag.attachElectrodes(false);
        idle(0);
        assertEquals("Connected", main.topText.getText().toString());
        assertEquals(View.INVISIBLE, main.connectBar.getVisibility());
        // Taking the electrodes off cancels the capture task, hides the ring and puts the
        // stopwatch back at 30.
        assertEquals(30, main.connectBar.getStopWatchValue());
        assertTrue(main.dataCaptureTask.isCancelled());
    }

    @Test
    public void storedRecordIsTakenOffTheTagFrameByFrame() throws Exception {
        // One stored file, with frames 3 and 188 corrupted once and frame 7 needing one resync.
        tag.storedFiles = 1;
        tag.corruptOnce.add(3);
        tag.corruptOnce.add(188);
        tag.resyncOnce.add(7);
        MainActivity main = open();
        // Before any connection both reads return empty arrays, not null.
        assertEquals(0, main.bleConnection.readChannelDataFor(6).length);
        assertEquals(0, main.bleConnection.readChannelData().length);
        tag.powerOn();
        idle(2);
        // The record holds 7500 samples, each expected as two bytes in channel 6's data.
        assertEquals(7500, tag.lastRecord.length);
        byte[] channel = main.bleConnection.readChannelDataFor(6);
        for (int i = 0; i < tag.lastRecord.length; i++) {
            // Sample i is rebuilt big-endian from bytes 2i and 2i+1; e.g. bytes 0x01 and 0x2C give
            // 300.
            assertEquals(tag.lastRecord[i], ((channel[2 * i] & 0xFF) << 8) | (channel[2 * i + 1] & 0xFF));
        }
        // 188 + 3 expects one extra frame for each of the three one-time faults on frames 3, 188
        // and 7.
        assertEquals(188 + 3, tag.framesSent);
        // Commands 0x02 and 0x03 were sent, and the tag's stored file count fell to 0.
        assertTrue(tag.commands.contains(0x02) && tag.commands.contains(0x03));
        assertEquals(0, tag.storedFiles);
        assertEquals("Transferring", main.topText.getText().toString());
        assertTrue(main.statusText.getText().toString().startsWith("Transferring data to the phone."));
        assertTrue(MainActivity.keepRunning);
        // A next file asked for before any payload has given the frame count shows no progress yet.
        new DeviceEventThread(main, "events").onNextFile();
        idle(0);
        assertEquals("Transferring", main.topText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpOpensOverADimmedScreenThatClearsOnReturn() {
        MainActivity main = open();
        View root = main.getWindow().getDecorView().getRootView();
        // Samples one pixel before help opens, to compare the dimmed screen against.
        int before = pixel(root);
        main.findViewById(R.id.btn_help).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Help is started for a result with request code 5 and a layout extra of 222.
        assertEquals(5, started.requestCode);
        assertEquals(222, started.intent.getIntExtra("layout", 0));
        // The red channel must fall to about half, with 10 levels of slack; e.g. a starting 240
        // allows at most 129.
        assertTrue(Color.red(pixel(root)) < Color.red(before) / 2 + 10);

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started.intent).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            TextView text = (TextView) LaunchTest.shownPage(pager);
            assertTrue(text.getText().toString().startsWith((page + 1) + "."));
            // The laid-out text fits within the view's height, so no help page's text is cut off.
            assertTrue(text.getLayout().getHeight() <= text.getHeight());
            for (int dot = 0; dot < 3; dot++) {
                assertEquals(dot == page, help.indicator.getChildAt(dot).isEnabled());
            }
        }
        help.findViewById(R.id.pager_button).performClick();
        assertTrue(help.isFinishing());
        // Delivering a result for the help request clears the dim, restoring the first pixel
        // value.
        shadowOf(main).receiveResult(started.intent, 0, null);
        assertEquals(before, pixel(root));
    }

    private static int pixel(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The pixel 4 px in from the bottom-left corner of a full render of the window.
        return bitmap.getPixel(4, root.getHeight() - 4);
    }

    @Test
    public void logoutClosesTheTagAndReturnsToTheLogin() {
        MainActivity main = connected();
        main.findViewById(R.id.main_logout).performClick();
        idle(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to log out?", shadowOf(confirm).getMessage());
        // Yes sends 0x00 to the tag, drops the link, stores an empty patientid and returns to the
        // login.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(tag.commands.contains(0x00));
        assertTrue(!tag.isConnected());
        assertEquals("", PatientApp.getPreference("patientid", main));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popupShowsTheImageOfItsLayoutAndClosesWithItsResult() {
        // Layout 5 shows popup_lay and closes with result 5, while layout 2 shows popup_id and
        // closes with 0, so the result code depends on the layout.
        PopupActivity lay = Robolectric.buildActivity(PopupActivity.class, new Intent().putExtra("layout", 5)).setup().get();
        assertEquals(R.drawable.popup_lay_240_240, imageOf((android.widget.ImageView) lay.findViewById(R.id.popup_image)));
        lay.findViewById(R.id.btn_close_popup).performClick();
        assertEquals(5, shadowOf(lay).getResultCode());
        PopupActivity id = Robolectric.buildActivity(PopupActivity.class, new Intent().putExtra("layout", 2)).setup().get();
        assertEquals(R.drawable.popup_id_240_240, imageOf((android.widget.ImageView) id.findViewById(R.id.popup_image)));
        id.findViewById(R.id.btn_close_popup).performClick();
        assertTrue(id.isFinishing());
        assertEquals(0, shadowOf(id).getResultCode());
    }
}
