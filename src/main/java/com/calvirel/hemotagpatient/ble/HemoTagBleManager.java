package com.calvirel.hemotagpatient.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calvirel.hemotagpatient.device.Frame;
import com.calvirel.hemotagpatient.device.ProtocolParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Implementation for BleWorkerThread communication with the HemoTag.
 */
public final class HemoTagBleManager extends BleWorkerThread
        implements BluetoothAdapter.LeScanCallback
{
    // HemoTag Service UUIDs
    static final UUID SERVICE_UUID =
            UUID.fromString("f000aaa0-0451-4000-b000-000000000000");
    static final UUID NOTIFY_UUID =
            UUID.fromString("f000aaa1-0451-4000-b000-000000000000");
    private static final UUID COMMAND_UUID =
            UUID.fromString("f000aaa2-0451-4000-b000-000000000000");
    static final UUID DATA_UUID =
            UUID.fromString("f000aaa4-0451-4000-b000-000000000000");
    private static final UUID SENSOR_SERVICE_UUID =
            UUID.fromString("f000aa00-0451-4000-b000-000000000000");
    static final UUID SENSOR_DATA_UUID =
            UUID.fromString("f000aa01-0451-4000-b000-000000000000");
    // HemoTag Config UUIDs
    static final UUID CLIENT_CONFIG_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Writing this to the client config descriptor turns notifications off, the reverse of
     * ENABLE_VALUE.
     */
    private static final byte[] DISABLE_VALUE = {0, 0};
    // HemoTag Config values
    static final byte[] ENABLE_VALUE = {1, 0};
    /**
     * When true, connect only logs the attempt and never opens a GATT link, so gatt stays null.
     */
    static boolean skipConnect = false;
    static boolean ready = true;
    int filesRemaining;
    public BluetoothAdapter bluetoothAdapter;
    Handler handler;
    String eventLog = "";
    public String deviceName = "";
    private Context appContext;
    private BluetoothManager bluetoothManager;
    BluetoothGatt gatt;
    boolean eventModeActive;
    boolean resyncing;
    boolean transmitting;
    ProtocolParser packetStore;
    Map<Integer, List<Integer>> channelMap;
    Map sensorMap;
    /**
     * Built once per manager so the same instance can be posted for every scan timeout.
     */
    private Runnable scanTimeoutTask = new ScanTimeoutTask(this);
    private BluetoothGattCallback gattCallback = new TagGattCallback(this);

    private boolean paused;
    boolean closing;
    SystemInfo deviceInfo;
    boolean sendingFrame;
    /**
     * Starts at -1 so that no real sequence number matches before the first frame arrives.
     */
    int lastSequence;
    boolean acked;

    int retryCount;
    List pendingPackets;
    /**
     * Also -1 until a sequence is established, for the same reason as lastSequence.
     */
    int expectedSequence;

    /**
     * @param appContext      Context used for the Bluetooth service and the GATT connection
     * @param callbacks       Callback functions to receive responses from the HemoTag communication
     */
    public HemoTagBleManager(Context appContext, int transmissionMode, BleCallback callbacks)
    {
        super("HemoTagBleManagerImpl", transmissionMode, callbacks);
        sendingFrame = false;
        lastSequence = -1;
        expectedSequence = -1;
        resyncing = false;
        closing = false;
        retryCount = 0;
        pendingPackets = new ArrayList();
        channelMap = new HashMap();
        sensorMap = new HashMap();
        this.appContext = appContext;
        filesRemaining = 0;
        eventModeActive = false;
        acked = false;
        transmitting = false;
        paused = false;

        // initialize bluetooth
        bluetoothManager =
                (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on a device without Bluetooth, and scanning would then fail.
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Handler() binds to the looper of the constructing thread, which must have one; the scan
        // timeout runs there.
        handler = new Handler();
        deviceInfo = new SystemInfo();
    }

    /**
     * Helper to build a command characteristic (the value is a byte array with a single byte being
     * the command).
     *
     * @param value The single command byte.
     * @return The command characteristic.
     */
    private BluetoothGattCharacteristic buildCommandCharacteristic(byte value)
    {
        // Returns null when the service is absent, so callers write a null characteristic in that
        // case.
        BluetoothGattCharacteristic characteristic = null;
        BluetoothGattService service;
        service = gatt.getService(SERVICE_UUID);
        if (service != null)
        {
            // Assumes the command characteristic exists whenever the service does; otherwise
            // setValue throws.
            characteristic = service.getCharacteristic(COMMAND_UUID);
            byte[] data = new byte[1];
            data[0] = value;
            characteristic.setValue(data);
        }
        return characteristic;
    }

    /**
     * @return true if every byte of the given data is zero
     */
    static boolean isAllZeros(byte[] data)
    {
        boolean allZeros = true;
        // Scans every byte without stopping early; an empty array counts as all zeros.
        for (byte value : data)
        {
            if (value != 0)
            {
                allZeros = false;
            }
        }
        return allZeros;
    }

    /**
     * @return A readable name for a GATT connection state
     */
    static String connectionStateToString(int state)
    {
        String name;
        switch (state)
        {
            // Any other value is shown as its number.
            case BluetoothProfile.STATE_DISCONNECTED:
                name = "Disconnected";
                break;
            case BluetoothProfile.STATE_CONNECTING:
                name = "Connecting";
                break;
            case BluetoothProfile.STATE_CONNECTED:
                name = "Connected";
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                name = "Disconnecting";
                break;
            default:
                name = String.valueOf(state);
                break;
        }
        return name;
    }

    /**
     * Clears the transmitting flag of the given manager.
     *
     * @return always false
     */
    static boolean clearTransmitting(HemoTagBleManager manager)
    {
        manager.transmitting = false;
        // Returns false so a caller can clear the flag and pass the new value on in one
        // expression.
        return false;
    }

    /**
     * Sets the closing flag of the given manager.
     *
     * @return always true
     */
    static boolean markClosing(HemoTagBleManager manager)
    {
        manager.closing = true;
        return true;
    }

    /**
     * Marks the stored files as asked for, once per connection, and asks the tag for them when
     * its status counts any.
     */
    static void startFileTransfer(HemoTagBleManager manager)
    {
        manager.acked = true;
        if (manager.filesRemaining > 0)
        {
            manager.requestEkg();
        }
    }

    /**
     * Drops the frame in progress and sends a NACK command.
     */
    static void sendNack(HemoTagBleManager manager)
    {
        // The frame is dropped even when gatt is null.
        manager.packetStore.abortFrame();
        if (manager.gatt != null)
        {
            manager.gatt.writeCharacteristic(
                    manager.buildCommandCharacteristic(TagCommand.NACK.code));
            manager.eventLog = manager.eventLog + "nack/";
        }
    }

    /**
     * Drops the frame in progress and sends a resync acknowledge command.
     */
    static void sendResyncAck(HemoTagBleManager manager)
    {
        // Like a NACK, a resync ack drops the frame in progress before asking the device to go on.
        manager.packetStore.abortFrame();
        if (manager.gatt != null)
        {
            manager.gatt.writeCharacteristic(
                    manager.buildCommandCharacteristic(TagCommand.RESYNCK_ACK.code));
            manager.eventLog = manager.eventLog + "Resync/";
        }
    }

    /**
     * Sends an ACK command.
     */
    static void sendAck(HemoTagBleManager manager)
    {
        // Unlike NACK and resync, an ACK keeps the stored frames.
        if (manager.gatt != null)
        {
            manager.gatt.writeCharacteristic(
                    manager.buildCommandCharacteristic(TagCommand.ACK.code));
            manager.eventLog = manager.eventLog + "-ack ";
        }
    }

    /**
     * @return The received frames ordered by their key
     */
    private List getOrderedPackets()
    {
        List result;
        if (packetStore == null)
        {
            result = new ArrayList();
        } else
        {
            ProtocolParser protocolParser = packetStore;
            result = new ArrayList();
            // The TreeMap sorts frames by key so the output follows key order, not arrival order.
            Map sortedFrames = new TreeMap(protocolParser.frames);
            Iterator iterator = sortedFrames.values().iterator();
            while (iterator.hasNext())
            {
                Frame frame = (Frame) iterator.next();
                result.add(frame.index);
            }
        }
        // When packetStore is null, result is empty and so is the list below.
        List orderedPacketList = new ArrayList();
        Frame frame;
        // Each index is looked up again in the unsorted map, so the frame added is the one stored
        // under that index.
        for (Iterator keyIterator = result.iterator(); keyIterator.hasNext(); orderedPacketList.add(frame))
        {
            Integer key = (Integer) keyIterator.next();
            frame = (Frame) packetStore.frames.get(key);
        }
        return orderedPacketList;
    }

    /**
     * Wraps a Thread.sleep for half a second.
     */
    static void sleepHalfSecond()
    {
        try
        {
            // Blocks the calling thread; an interruption is printed and the wait ends early.
            Thread.sleep(500);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Helper used to stop scanning
     */
    @Override
    public final void stopScanning()
    {
        bluetoothAdapter.stopLeScan(this);
        callback.onScanStopped();
    }

    /**
     * Sets the transmission to either burst mode or capture mode (see TransmissionModes) and sends
     * the matching start command.
     *
     * @param mode A TransmissionModes value (i.e. TransmissionModes.BURST)
     */
    @Override
    public final void setTransmissionMode(int mode)
    {
        transmissionMode = mode;
        // A new parser is created for each start, so earlier frames are lost once a new
        // transmission begins.
        packetStore = new ProtocolParser();
        transmitting = true;
        BluetoothGattCharacteristic characteristic = null;
        TagCommand hemoTagCommands = null;
        if (transmissionMode == TransmissionModes.BURST)
        {
            hemoTagCommands = TagCommand.BURST_ALL;
        } else if (transmissionMode == TransmissionModes.CAPTURE)
        {
            hemoTagCommands = TagCommand.CAPTURE_ALL;
        }

        // A mode other than BURST or CAPTURE still sets transmitting and logs a start, but sends
        // no command.
        if (hemoTagCommands != null)
        {
            String.format("Command sent: %s \nValue: %02X", hemoTagCommands,
                    hemoTagCommands.code);
            if (gatt != null)
            {
                characteristic = buildCommandCharacteristic(hemoTagCommands.code);
                gatt.writeCharacteristic(characteristic);
            }
        } else
        {
            Log.e("HemoTag", "in startTransmission(): hemoTagCommands == null");
        }
        eventLog = this.eventLog + "StartToCapture/";
    }

    /**
     * Connect to the provided HemoTag device
     *
     * @param device The device to connect to
     */
    @Override
    public final void connect(BluetoothDevice device)
    {
        if (!skipConnect)
        {
            // autoConnect is false, so Android makes one direct connection attempt instead of
            // waiting for the device to show up.
            gatt = device.connectGatt(appContext, false, gattCallback);
        }
        eventLog = eventLog + "Connect/";
    }

    /**
     * Start scanning for BLE devices; the scan is stopped after [delay] milliseconds.
     *
     * @param delay The scan duration in milliseconds
     */
    @Override
    public final void startScan(Integer delay)
    {
        bluetoothAdapter.startLeScan(this);
        // A scan started again before the timeout drops the earlier timeout, so only the new
        // delay stops it.
        handler.removeCallbacks(scanTimeoutTask);
        handler.postDelayed(scanTimeoutTask, delay);
    }

    /**
     * Returns a byte[] containing all received frames with their headers.
     *
     * @return byte[] of all the frames in key order
     * @throws java.io.IOException
     */
    @Override
    public final byte[] readChannelData() throws IOException
    {
        ProtocolParser protocolParser = this.packetStore;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Gives no bytes if no transmission or EKG request has created packetStore yet.
        Map sortedFrames = new TreeMap(protocolParser == null ? new HashMap() : protocolParser.frames);
        Iterator iterator = sortedFrames.values().iterator();
        while (iterator.hasNext())
        {
            Frame frame = (Frame) iterator.next();
            // Each frame's header is written before its payload, so the output can be split back
            // into frames.
            out.write(frame.encodeWithHeader());
        }
        return out.toByteArray();
    }

    /**
     * Returns an byte[] containing only the data with the indicated channel number.
     *
     * @param channel Channel to get data for
     * @return Stored captured data for the indicated channel.
     */
    @Override
    public final byte[] readChannelDataFor(Integer channel)
    {
        byte[] channeldata = new byte[0];
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try
        {
            // Frames are visited in key order, so the channel's payloads are joined in that same
            // order.
            List orderedPacketList = this.getOrderedPackets();
            Iterator iterator = orderedPacketList.iterator();
            while (iterator.hasNext())
            {
                Frame frame = (Frame) iterator.next();
                if (frame.header.sensorIndex.equals(channel))
                {
                    byte[] payload = frame.getPayload();
                    byteOut.write(payload);
                }
            }
            channeldata = byteOut.toByteArray();
        } catch (IOException e)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("channelData> ");
            sb.append(e.getMessage());
        }
        return channeldata;
    }

    /**
     * Stops an ongoing data capture.
     */
    @Override
    public final void stopTransmission()
    {
        // Only the local flag is cleared; no command is sent to the device.
        transmitting = false;
    }

    /**
     * Teardown the HemoTag Bluetooth (BluetoothGatt) connection.
     */
    @Override
    public final void disconnect()
    {
        transmitting = false;
        if (gatt != null)
        {
            // Only disconnects; gatt is not closed or set to null here, so the same object stays
            // in use.
            gatt.disconnect();
        }
        eventLog = eventLog + "Disconnect/";
    }

    /**
     * Retrieves a Map containing SystemInfo values.
     *
     * @return A Map containing DeviceInfo values, or null if none were received.
     */
    @Override
    public final Map getDeviceInfo()
    {

        if (deviceInfo != null)
            if (!(deviceInfo.systemId == null && deviceInfo.serialNumber == null
                    && deviceInfo.modelNumber == null))
            {
                SystemInfo info = deviceInfo;
                // LinkedHashMap keeps the insertion order below, so entries are listed in a fixed
                // order.
                Map infoMap = new LinkedHashMap();
                if (info.name != null)
                {
                    infoMap.put("Name", info.name);
                }
                if (info.systemId != null)
                {
                    infoMap.put("System ID", SystemInfo.toHexString(info.systemId));
                }
                if (info.serialNumber != null)
                {
                    infoMap.put("Serial Number", SystemInfo.decodeAscii(info.serialNumber));
                }
                if (info.modelNumber != null)
                {
                    infoMap.put("Model Number", SystemInfo.decodeAscii(info.modelNumber));
                }
                if (info.address != null)
                {
                    infoMap.put("Address", info.address);
                }
                if (info.softwareRevision != null)
                {
                    infoMap.put("Software Version", SystemInfo.decodeAscii(info.softwareRevision));
                }
                if (info.hardwareRevision != null)
                {
                    infoMap.put("Hardware Version", SystemInfo.decodeAscii(info.hardwareRevision));
                }
                // -999 means the Bluetooth type was never set.
                if (info.deviceType != -999)
                {
                    infoMap.put("Bluetooth Type", SystemInfo.connectionTypeName(info.deviceType));
                }
                return infoMap;
            }
        return null;
    }

    /**
     * Returns the recorded event (log) for this device.
     *
     * @return A string containing the device log file.
     */
    @Override
    public final String getEventLog()
    {
        return eventLog;
    }

    /**
     * BLE Callback: passes each found device to the callback and logs HemoTag devices
     */
    @Override
    public final void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        // Every device found is reported, but only those whose name contains "HEMOTAG" are logged.
        callback.onDeviceFound(device);
        if (device != null && device.getName() != null && device.getName().contains("HEMOTAG"))
        {
            eventLog = eventLog + "Found Device:" + device.getAddress() + " RSSI: " + rssi;
        }
    }

    /**
     * Request an ECG from the HemoTag
     */
    public final void requestEkg()
    {
        packetStore = new ProtocolParser();
        transmitting = true;
        // Unlike setTransmissionMode, this calls gatt directly and throws if no connection has
        // been made.
        gatt.writeCharacteristic(buildCommandCharacteristic(TagCommand.SEND_EKG.code));
    }

    /**
     * Command sent to the HemoTag to revert to normal mode
     */
    public final void setNormalMode()
    {
        gatt.writeCharacteristic(buildCommandCharacteristic(TagCommand.NORMAL_MODE.code));
        // Only normal mode records filesRemaining; setEventMode leaves it unchanged.
        filesRemaining = 1;
    }

    /**
     * Command sent to the HemoTag to put into event mode
     */
    public final void setEventMode()
    {
        gatt.writeCharacteristic(buildCommandCharacteristic(TagCommand.EVENT_MODE.code));
    }

    /**
     * Close the connection to the HemoTag
     */
    public final void closeConnection()
    {
        gatt.writeCharacteristic(buildCommandCharacteristic(TagCommand.CLOSE_CONNECTION.code));
        eventLog = eventLog + "SendCloseConnectionCommand/";
        // The half-second pause gives the close command time to be sent before the caller goes on.
        sleepHalfSecond();
    }

}
