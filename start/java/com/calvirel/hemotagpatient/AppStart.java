/*
 * Drives the app by hand from a command line: main passes its arguments through the start.args
 * property, runs start as a JUnit test and exits with 1 on any failure. start walks through
 * splash, intro pages and login. With fewer than three arguments it stops after login, marks the
 * app as installed and launches again. Otherwise it logs in, switches a Tag on, runs a collection
 * and, once the app is exiting, reads the upload back from storage. Every step goes through tap,
 * type, idle or show, which advance the main looper so posted work runs; show keeps the screen and
 * toasts counters across calls.
 */
package com.calvirel.hemotagpatient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.app.PatientApp;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.queue.CloudQueueMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.Backend;
import stubs.Phone;
import stubs.Tag;

/**
 * Starts the app in Robolectric from the manifest's launcher activity and goes through it as a
 * person would. Each screen's visible texts are printed and the screen is saved as a PNG under
 * target/screens. Arguments: [email password HEMOTAG-ID].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Relative to the working directory; start empties it before each run.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Compared with ==, so only a field with exactly this input type is masked; one with any extra
     * flag prints in clear.
     */
    private static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    /**
     * Pre-incremented in show, so the first PNG is numbered 01.
     */
    private int screen;
    /**
     * How many toasts have been printed so far; the login wait compares against it to catch a new
     * one.
     */
    private int toasts;

    public static void main(String[] args) {
        // JUnitCore.runClasses takes no arguments, so they travel in a system property, joined by
        // spaces and split again in start.
        System.setProperty("start.args", String.join(" ", args));
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // With no arguments the empty property splits into one empty string, so args.length is 1
        // and the short path below runs.
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        SCREENS.mkdirs();
        for (File old : SCREENS.listFiles()) {
            old.delete();
        }
        Phone.setUp(true, true, true);
        // Listens on the port of the app's server URL so the app's requests reach this backend.
        Backend backend = Backend.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort(), false);

        Activity intro = launch();
        // If launch returns something other than IntroActivity the loop does nothing; otherwise
        // each tap either finishes the intro or moves the pager on.
        while (intro instanceof IntroActivity && !intro.isFinishing()) {
            tap(intro.findViewById(R.id.pager_button));
            if (!intro.isFinishing()) {
                // the pager scrolls to the next page in the time it takes, as it is drawn
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                show("Intro, next page", intro);
            }
        }
        LoginActivity login = (LoginActivity) next(intro);
        show("Login", login);
        // Without email, password and ID no login is tried; the preference a first login would
        // leave is set, and the app is launched again to show where it starts then.
        if (args.length < 3) {
            System.out.println("\n(The \"newinstalled\" preference is now set, as after a first login, and the app starts again.)");
            PatientApp.savePreference("newinstalled", "True", RuntimeEnvironment.getApplication());
            launch();
            return;
        }
        type(login.emailField, args[0]);
        type(login.passwordField, args[1]);
        type(login.last4DigitField, args[2]);
        tap(login.submitButton);
        // Stops waiting at the first of three events or after 15: the login finishes, an error
        // text appears, or a toast beyond those already printed shows up. A login that has not
        // finished is shown again with its error, and the run ends.
        Phone.waitFor(() -> login.isFinishing() || login.errorDisplay.length() > 0 || ShadowToast.shownToastCount() > toasts, 15);
        if (!login.isFinishing()) {
            show("Login", login);
            return;
        }
        MainActivity main = (MainActivity) next(login);
        show("Main", main);

        // The tag is given the ID typed at login.
        Tag tag = new Tag(args[2]);
        System.out.println("\n(The HEMOTAG stand-in \"" + tag.device.getName() + "\" at " + tag.address + " is switched on.)");
        tag.powerOn();
        idle(2);
        show("Main, tag connected", main);
        tap(main.systemInfoIcon);
        show("Device info", main);
        // show draws every showing dialog, so the info dialog is closed before the next screen.
        ShadowDialog.getLatestDialog().dismiss();
        System.out.println("\n(The ECG electrodes are attached to the tag.)");
        tag.attachElectrodes(true);
        show("Main, ready", main);
        tap(main.collectButton);
        show("Lay-flat popup", main);
        // Closing the popup goes on to capture; the wait ends once the stopwatch reads under 30,
        // or after 5.
        tap(main.popupCancelText);
        Phone.waitFor(() -> main.connectBar.getStopWatchValue() < 30, 5);
        show("Capturing", main);
        // Up to 40 for the capture task to reach FINISHED, then 30 seconds of looper time for the
        // record to come off the tag.
        Phone.waitFor(() -> main.dataCaptureTask.getStatus() == AsyncTask.Status.FINISHED, 40);
        show("Capture counted down", main);
        idle(30);
        show("Record taken off the tag", main);
        // Exiting means the upload went through; a showing alert is the failure dialog, which is
        // printed and left as it is.
        Phone.waitFor(() -> main.exiting || ShadowAlertDialog.getLatestAlertDialog().isShowing(), 60);
        show("Upload", main);
        if (main.exiting) {
            // Spaces are dropped from the clinic and patient names. The file is numbered by the
            // readings count, which after one upload is that reading's id, giving
            // clinic/patient/1.bin.
            String path = main.clinicName.replace(" ", "") + "/" + main.patientName.replace(" ", "") + "/" + backend.readings.size() + ".bin";
            CloudStorageAccount account = CloudStorageAccount.parse(String.format(main.getString(R.string.storage_connection),
                    "YOUR_STORAGE_ACCOUNT", main.getString(R.string.blob_k)));
            CloudBlockBlob blob = account.createCloudBlobClient().getContainerReference("hemotag-blob").getBlockBlobReference(path);
            blob.downloadAttributes();
            System.out.println("\n(Read back from the storage emulator: blob hemotag-blob/" + path + ", "
                    + blob.getProperties().getLength() + " bytes; queue hemotagqueue holds:)");
            for (CloudQueueMessage message : account.createCloudQueueClient().getQueueReference("hemotagqueue").peekMessages(32)) {
                System.out.println("  " + message.getMessageContentAsString());
            }
            System.out.println("\n> tap Collect: the app ends.");
            // Once the app is exiting, Collect ends it.
            main.collectButton.performClick();
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Prints the text, masked for password fields, with the field's hint as its name, then sets
     * the text and runs the posted main-thread work.
     */
    private void type(EditText field, String text) {
        System.out.println("\n> type \"" + (field.getInputType() == PASSWORD ? "*".repeat(text.length()) : text)
                + "\" into " + field.getHint());
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Starts the launcher activity, shows the splash, and follows it after its 3 s.
    private Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // SplashActivity is built directly, with the package's launch intent from the manifest.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        show("Splash", splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity next = next(splash);
        show(next.getClass().getSimpleName(), next);
        return next;
    }

    // Brings up the activity that the given one started.
    private Activity next(Activity from) {
        // Robolectric removes the intent it returns, so each started activity is followed once.
        // The class named in it is loaded and taken through create, start and resume by setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void tap(View view) {
        System.out.println("\n> tap " + label(view));
        view.performClick();
        // Runs the work the click posted, so the next screen reflects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(View view) {
        // Buttons are TextViews and show their quoted text; other views use their content
        // description.
        return view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : view.getContentDescription().toString();
    }

    // Prints what the screen shows (the activity, then each dialog over it) and saves it as a PNG.
    void show(String title, Activity activity) {
        // Posted work runs first so the drawing and the printed texts are current.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("\n== " + title + " (" + activity.getClass().getSimpleName() + ")");
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        print(decor, "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  -- dialog");
                View view = dialog.getWindow().getDecorView();
                print(view, "    ");
                // Each showing dialog gets a half-transparent black layer (alpha 128 of 255) and
                // is drawn centred: a 600-pixel-wide dialog on a 1080-pixel bitmap starts 240
                // pixels in.
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                canvas.save();
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // Prints one line per toast shown since the last show and brings the counter up to date.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Runs of non-word characters in the title become a dash, so screen 3 "Main, tag
        // connected" is saved as 03-Main-tag-connected.png.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++screen, title.replaceAll("\\W+", "-")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("  [saved " + file + "]");
    }

    private static void print(View view, String indent) {
        // Hidden views and views with no part on screen print nothing, and neither do their
        // children.
        if (view.getVisibility() != View.VISIBLE || !view.getLocalVisibleRect(new Rect())) {
            return;
        }
        String name = view.getClass().getSimpleName();
        // EditText is checked first because it is also a TextView; an empty one prints its hint in
        // brackets.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            String text = edit.getInputType() == PASSWORD ? "*".repeat(edit.length()) : edit.getText().toString();
            System.out.println(indent + name + ": " + (edit.length() > 0 ? text : "[" + edit.getHint() + "]"));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // A drawable made from a resource prints that resource's name; any other prints
            // "image".
            System.out.println(indent + name + ": " + (id > 0 ? view.getResources().getResourceEntryName(id) : "image"));
        } else if (view instanceof ViewGroup) {
            // Children print at the same indent, so the tree comes out flat.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (!(view instanceof TextView)) {
            System.out.println(indent + name + (view.isEnabled() ? "" : " (off)"));
        }
    }
}
