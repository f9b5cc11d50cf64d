package com.calvirel.hemotagpatient;

import com.calvirel.hemotagpatient.ble.HemoTagBleManager;

/**
 * Repeats the EKG request; onNextFile posts it with a 3000 ms delay.
 */
final class DelayedRetryRunnable implements Runnable {
    final DeviceEventThread owner;

    DelayedRetryRunnable(DeviceEventThread thisThread) {
        this.owner = thisThread;
    }

    @Override
    public final void run() {
        ((HemoTagBleManager) this.owner.activity.bleConnection).requestEkg();
    }
}
