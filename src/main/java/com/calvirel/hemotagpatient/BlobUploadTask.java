/*
 * Writes a capture file into the app's private files directory, uploads it to Azure Storage as a
 * block blob and then deletes the local copy, all on a background thread. doInBackground passes
 * its String arguments to uploadFile. uploadFile builds the file from the BLE connection and the
 * user fields of MainActivity, then uploads it under a clinic/patient path. uploadFile returns
 * "OK" or "FAIL", and onPostExecute reads that string on the main thread.
 */
package com.calvirel.hemotagpatient;

import android.os.AsyncTask;
import android.widget.Toast;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.ble.HemoTagBleManager;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobContainerPermissions;
import com.microsoft.azure.storage.blob.BlobContainerPublicAccessType;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

final class BlobUploadTask extends AsyncTask {
    final MainActivity mainActivity;

    BlobUploadTask(MainActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * Expects at least three strings, in this order: clinic name, patient name, file name. They
     * are read before the try, so a shorter array throws here and does not return "FAIL". At run
     * time params must be a real String[].
     */
    private String uploadFile(String... args) {
        String clinicName = args[0];
        String patientName = args[1];
        String fileName = args[2];
        String connectionString = String.format(this.mainActivity.getResources().getString(R.string.storage_connection), new Object[]{"YOUR_STORAGE_ACCOUNT", this.mainActivity.getResources().getString(R.string.blob_k)});
        String timeStamp = "timeStamp:" + (new SimpleDateFormat("yyyy_MM_dd_HH_mm")).format(new Date());
        String patientIdLine = "PatientId:" + this.mainActivity.email;

        String deviceInfo = "";
        // Each entry is added as a space followed by key:value, in the map's iteration order. For
        // example, Model=X and Rev=2 give " Model:X Rev:2".
        for (Map.Entry entry : (Set<Map.Entry>) this.mainActivity.bleConnection.getDeviceInfo().entrySet()) {
            String line = (String)entry.getKey() + ":" + (String)entry.getValue();
            deviceInfo = deviceInfo + " " + line;
        }

        String appVersion = " Patient_App_Version : " + "HT-App_Android_Pat_D02.02 ";

        try {
            File file = new File(this.mainActivity.getApplicationContext().getFilesDir(), fileName);
            FileOutputStream stream = new FileOutputStream(file);
            // Raw channel data is included only while MainActivity.keepRunning is set. Otherwise
            // the file holds only the text fields.
            if (MainActivity.keepRunning) {
                stream.write(this.mainActivity.bleConnection.readChannelData());
            }

            // The text fields are written back to back in the platform default charset, with no
            // separator: timestamp, user name, patient id, device info, app version, event log,
            // device name.
            byte[] bytes = timeStamp.getBytes();
            stream.write(bytes);
            bytes = this.mainActivity.userName.getBytes();
            stream.write(bytes);
            bytes = patientIdLine.getBytes();
            stream.write(bytes);
            bytes = deviceInfo.getBytes();
            stream.write(bytes);
            bytes = appVersion.getBytes();
            stream.write(bytes);
            bytes = this.mainActivity.bleConnection.getEventLog().getBytes();
            stream.write(bytes);
            bytes = ((HemoTagBleManager)this.mainActivity.bleConnection).deviceName.getBytes();
            stream.write(bytes);
            // Closed before the upload so every byte is flushed and file.length() gives the final
            // size.
            stream.close();
            CloudStorageAccount account = CloudStorageAccount.parse(connectionString);
            if (account.getBlobEndpoint() == null) {
                throw new IllegalArgumentException("No blob endpoint configured.");
            }

            if (account.getCredentials() == null) {
                throw new IllegalArgumentException("No credentials provided.");
            }

            CloudBlobContainer container = (new CloudBlobClient(account.getBlobEndpoint(), account.getCredentials())).getContainerReference("hemotag-blob");
            container.createIfNotExists();
            BlobContainerPermissions permissions = new BlobContainerPermissions();
            // Public access OFF keeps the container private. The permissions are uploaded on every
            // run, even when the container already existed.
            BlobContainerPublicAccessType access = BlobContainerPublicAccessType.OFF;
            permissions.setPublicAccess(access);
            container.uploadPermissions(permissions);
            // Spaces are removed from the folder names. For example, clinic "Main Clinic", patient
            // "A B" and file "f.bin" give "MainClinic/AB/f.bin".
            String blobPath = clinicName.replace(" ", "") + "/" + patientName.replace(" ", "") + "/" + fileName;
            try (FileInputStream input = new FileInputStream(file)) {
                container.getBlockBlobReference(blobPath).upload(input, file.length());
            }
            // Reached only after the upload returns, so a failed upload leaves the local file in
            // place.
            file.delete();
            return "OK";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return "FAIL";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.uploadFile((String[])params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String status = (String)result;
        // Only "FAIL" gives the user feedback. "OK" and any other value do nothing.
        switch(status) {
            case "OK":
                break;
            case "FAIL":
                Toast.makeText(this.mainActivity, "failed!!!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }
}
