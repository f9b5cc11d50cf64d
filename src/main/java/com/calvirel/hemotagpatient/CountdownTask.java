/*
 * Runs a capture countdown in the background. It sleeps one second per step and sends message 422
 * with the progress percentage to MainActivity's handler. At the end it stops connectBar's count,
 * and after a normal finish it sends message 423.
 */
package com.calvirel.hemotagpatient;

import android.os.AsyncTask;
import android.os.Message;

final class CountdownTask extends AsyncTask {
    private int remaining;
    final MainActivity mainActivity;

    CountdownTask(MainActivity activity) {
        this.mainActivity = activity;
    }

    // Counts down one second per step and reports the elapsed percentage
    private Boolean countdown(Integer... seconds) {
        boolean finished = false;
        // A start value of 0 skips the loop and returns finished, so the division below never runs
        // with a zero divisor.
        this.remaining = seconds[0];

        while(this.remaining > 0 && !this.isCancelled()) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With 5 seconds the steps are 20, 40, 60, 80, 100. With 30 seconds the first step is
            // 3 and the last is 100.
            int percent = (seconds[0] - this.remaining + 1) * 100 / seconds[0];
            this.mainActivity.handler.sendMessage(Message.obtain(null, 422, Integer.valueOf(percent)));
            this.remaining--;
        }

        if(this.remaining == 0 || this.isCancelled()) {
            finished = true;
        }

        if(finished) {
            this.mainActivity.connectBar.endCount();
        }

        return Boolean.valueOf(finished);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.countdown((Integer[])params);
    }

    @Override
    protected final void onCancelled() {
        // A cancelled task skips onPostExecute, so message 423 is sent only after a run that was
        // not cancelled.
        this.remaining = 0;
        this.mainActivity.connectBar.endCount();
    }

    @Override
    protected final void onPostExecute(Object result) {
        if(((Boolean)result).booleanValue()) {
            this.mainActivity.handler.sendMessage(Message.obtain(null, 423, null));
        }

    }
}
