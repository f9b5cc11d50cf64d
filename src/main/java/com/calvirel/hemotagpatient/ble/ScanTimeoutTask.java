/*
 * Runnable that the manager posts after starting a scan; running it stops the LE scan and reports
 * onScanStopped.
 */
package com.calvirel.hemotagpatient.ble;

/**
 * HemoTag Bluetooth Timeout Task
 */
final class ScanTimeoutTask
        implements Runnable
{
    final HemoTagBleManager manager;

    ScanTimeoutTask(HemoTagBleManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        manager.stopScanning();
    }
}
