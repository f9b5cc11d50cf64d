package com.calvirel.hemotagpatient;

import android.os.AsyncTask;
import android.os.Message;

import calvirel.com.hemotagpatient.R;

import com.b.a.a.c.a;
import com.b.a.a.c_2;

/**
 * Posts the uploaded blob path to a storage queue, then reports 410 on success or 420 on failure
 * to the handler.
 */
final class QueueMessageTask extends AsyncTask {
    final MainActivity mainActivity;

    private QueueMessageTask(MainActivity activity) {
        this.mainActivity = activity;
    }

    QueueMessageTask(MainActivity activity, byte unused) {
        this(activity);
    }

    private String sendQueueMessage(String... args) {
        String connectionString = String.format("DefaultEndpointsProtocol=https;AccountName=%s;AccountKey=%s", new Object[]{"YOUR_STORAGE_ACCOUNT", this.mainActivity.getResources().getString(R.string.queue_k)});

        String result;
        try {
            String clinicName = args[0];
            String patientName = args[1];
            String fileName = args[2];
            c_2 account = c_2.a(connectionString);
            // Needs a queue endpoint, not a blob endpoint.
            if (account.b == null) {
                throw new IllegalArgumentException("No queue endpoint configured.");
            }

            if (account.c == null) {
                throw new IllegalArgumentException("No credentials provided.");
            }

            // Only credentials that can sign a request are accepted
            com.b.a.a.w credentials = account.c;
            if (!(credentials.getClass().equals(com.b.a.a.x.class) || credentials.getClass().equals(com.b.a.a.z.class))) {
                throw new IllegalArgumentException("CloudBlobClient, CloudQueueClient and CloudTableClient require credentials that can sign a request.");
            }

            a queue = (new com.b.a.a.c.f(account.b, account.c)).a("hemotagqueue");
            queue.a();
            // The message body is the path used for the blob upload.
            queue.a(new com.b.a.a.c.g(clinicName.replace(" ", "") + "/" + patientName.replace(" ", "") + "/" + fileName));

            // Iterates queue.b() and calls b() on each message.
            for (com.b.a.a.c.g message : (Iterable<com.b.a.a.c.g>) queue.b()) {
                String tag = MainActivity.TAG;
                message.b();
            }

            String tag = MainActivity.TAG;
            queue.b.a.toString();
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
        String tag;
        switch(status) {
            case "OK":
                tag = MainActivity.TAG;
                this.mainActivity.handler.sendMessage(Message.obtain(null, 410, null));
                break;
            case "FAIL":
                tag = MainActivity.TAG;
                this.mainActivity.handler.sendMessage(Message.obtain(null, 420, null));
                break;
            default:
                break;
        }

    }
}
