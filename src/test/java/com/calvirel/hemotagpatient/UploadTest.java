/*
 * Runs the app end to end in Robolectric. It logs in through LoginActivity against a local Backend
 * on the port of the app's server URL and opens MainActivity from the intent the login started. A
 * Tag holding one stored file is then powered on, and the record taken off it must reach the
 * backend as one reading and the storage account as a blob and a queue message. One test uploads
 * directly; the other takes the network away so the upload fails, then restores it and retries
 * from the dialog.
 */
package com.calvirel.hemotagpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import calvirel.com.hemotagpatient.R;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.queue.CloudQueue;
import com.microsoft.azure.storage.queue.CloudQueueMessage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubs.Backend;
import stubs.Phone;
import stubs.Tag;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private Backend backend;
    private Tag tag;

    private MainActivity main;
    private CloudBlockBlob blob;
    private CloudQueue queue;

    @Before
    public void setUp() throws Exception {
        // These flags are static, so they would carry over from an earlier test in the same
        // process.
        MainActivity.collecting = false;
        MainActivity.keepRunning = false;
        Phone.setUp(true, true, true);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // false starts the backend working, not answering 501 to everything.
        backend = Backend.start(Uri.parse(login.getString(R.string.server_url)).getPort(), false);
        tag = new Tag("ab12");
        // The tag holds one record to take off.
        tag.storedFiles = 1;
        login.emailField.setText("jane.doe@example.com");
        login.passwordField.setText("heart2026");
        login.last4DigitField.setText("ab12");
        login.submitButton.performClick();
        assertTrue(Phone.waitFor(login::isFinishing, 10));
        // Built from the login's started intent so MainActivity gets what the login passed on.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Storage outlives a test: each starts with no blob and no queue message.
        String connection = String.format(main.getString(R.string.storage_connection), "YOUR_STORAGE_ACCOUNT", main.getString(R.string.blob_k));
        CloudStorageAccount account = CloudStorageAccount.parse(connection);
        // The name ends in 1, the id the fresh backend gives its first reading; AppStart builds
        // the same path from the readings count.
        blob = account.createCloudBlobClient().getContainerReference("hemotag-blob").getBlockBlobReference("ContosoClinic/JaneDoe/1.bin");
        blob.deleteIfExists();
        queue = account.createCloudQueueClient().getQueueReference("hemotagqueue");
        // Clearing a queue that does not exist fails in the storage library, so it is checked
        // first.
        if (queue.exists()) {
            queue.clear();
        }
    }

    @After
    public void tearDown() {
        // Idling the main looper runs any main-thread work still queued before the backend goes
        // away.
        tag.powerOff();
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    private void takeTheRecordOff() {
        // Two seconds of main-looper time let the app's queued work for the newly powered tag run.
        tag.powerOn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // Waits for "Done", then checks the one reading on the backend, the blob and the queue message.
    private void assertUploaded() throws Exception {
        assertTrue(Phone.waitFor(() -> main.exiting, 30));
        assertEquals("Done! Please press button to exit", main.statusText.getText().toString());
        assertEquals("Done", main.topText.getText().toString());

        // Reading ids start at 1, so the single reading is under key 1; its data is a JSON array
        // whose first element holds the samples.
        assertEquals(1, backend.readings.size());
        JSONArray samples = new JSONArray(backend.readings.get(1)).getJSONArray(0);
        assertEquals(7500, tag.lastRecord.length);
        assertEquals(tag.lastRecord.length, samples.length());
        for (int i = 0; i < samples.length(); i++) {
            // Exact match: each sample is the raw value over 65536, as in the codec test where
            // 0x8000 gives 0.5.
            assertEquals(tag.lastRecord[i] / 65536.0, samples.getDouble(i), 0);
        }
        blob.downloadAttributes();
        // 188 * 96 is 18048 bytes.
        assertTrue(blob.getProperties().getLength() > 188 * 96);
        boolean queued = false;
        // Peeking reads up to 32 messages without taking them off the queue.
        for (CloudQueueMessage message : queue.peekMessages(32)) {
            queued |= message.getMessageContentAsString().equals("ContosoClinic/JaneDoe/1.bin");
        }
        assertTrue(queued);
    }

    @Test
    public void recordIsUploadedToTheBackendAndStorage() throws Exception {
        takeTheRecordOff();
        assertUploaded();
    }

    @Test
    public void failedUploadOffersARetry() throws Exception {
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the upload fails, and the backend must stay empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        takeTheRecordOff();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload failed, retry or exit the Hemotag App?", shadowOf(failed).getMessage());
        assertTrue(backend.readings.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The positive button retries; the full check then passes as in the first test.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertUploaded();
    }
}
