/*
 * Posts a queue message naming an uploaded capture to the Azure Storage queue "hemotagqueue". The
 * message is clinic/patient/file with spaces removed, the same path form BlobUploadTask uses for
 * the blob. sendQueueMessage runs in the background and returns "OK" or "FAIL". onPostExecute
 * turns that into message 410 or 420 on MainActivity's handler.
 */
package com.calvirel.hemotagpatient;

import android.os.AsyncTask;
import android.os.Message;

import calvirel.com.hemotagpatient.R;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageCredentials;
import com.microsoft.azure.storage.StorageCredentialsAccountAndKey;
import com.microsoft.azure.storage.StorageCredentialsSharedAccessSignature;
import com.microsoft.azure.storage.queue.CloudQueue;
import com.microsoft.azure.storage.queue.CloudQueueClient;
import com.microsoft.azure.storage.queue.CloudQueueMessage;

final class QueueMessageTask extends AsyncTask {
    final MainActivity mainActivity;

    QueueMessageTask(MainActivity activity) {
        this.mainActivity = activity;
    }

    private String sendQueueMessage(String... args) {
        // Uses the same storage_connection format as the blob upload, but the second argument is
        // the queue_k resource.
        String connectionString = String.format(this.mainActivity.getResources().getString(R.string.storage_connection), new Object[]{"YOUR_STORAGE_ACCOUNT", this.mainActivity.getResources().getString(R.string.queue_k)});

        String result;
        try {
            // The arguments are read inside the try, so fewer than three become "FAIL" rather than
            // a crash.
            String clinicName = args[0];
            String patientName = args[1];
            String fileName = args[2];
            CloudStorageAccount account = CloudStorageAccount.parse(connectionString);
            if (account.getQueueEndpoint() == null) {
                throw new IllegalArgumentException("No queue endpoint configured.");
            }

            if (account.getCredentials() == null) {
                throw new IllegalArgumentException("No credentials provided.");
            }

            // Only credentials that can sign a request are accepted
            StorageCredentials credentials = account.getCredentials();
            // Compares exact classes, so a subclass of either credential type is rejected too. The
            // exception is caught below and gives "FAIL".
            if (!(credentials.getClass().equals(StorageCredentialsAccountAndKey.class) || credentials.getClass().equals(StorageCredentialsSharedAccessSignature.class))) {
                throw new IllegalArgumentException("CloudBlobClient, CloudQueueClient and CloudTableClient require credentials that can sign a request.");
            }

            CloudQueue queue = (new CloudQueueClient(account.getQueueEndpoint(), account.getCredentials())).getQueueReference("hemotagqueue");
            queue.createIfNotExists();
            // For example, clinic "Main Clinic", patient "A B" and file "f.bin" give the message
            // text "MainClinic/AB/f.bin".
            queue.addMessage(new CloudQueueMessage(clinicName.replace(" ", "") + "/" + patientName.replace(" ", "") + "/" + fileName));

            // Peeks at up to 32 messages and reads each one as text.
            for (CloudQueueMessage message : queue.peekMessages(32)) {
                // The text is discarded. Peeking does not dequeue messages or change their
                // visibility.
                message.getMessageContentAsString();
            }

            result = "OK";
        } catch (Throwable e) {
            e.printStackTrace();
            result = "FAIL";
        }

        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.sendQueueMessage((String[])params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String status = (String)result;
        switch(status) {
            case "OK":
                this.mainActivity.handler.sendMessage(Message.obtain(null, 410, null));
                break;
            case "FAIL":
                this.mainActivity.handler.sendMessage(Message.obtain(null, 420, null));
                break;
            default:
                break;
        }

    }
}
