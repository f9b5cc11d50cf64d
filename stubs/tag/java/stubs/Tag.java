/*
 * Plays a BLE tag on Robolectric's Bluetooth shadows, with every event posted to the main looper,
 * so nothing reaches the app until that looper runs. Being found, connecting, reading, writing and
 * notifying are all played out by this code itself.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntUnaryOperator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the HEMOTAG ECG tag (the device can't be had), played over Robolectric's Bluetooth
 * shadows on the main looper. It advertises while on and unconnected, serves its GATT services and
 * device information, notifies its 7-byte status as its state changes, takes one-byte commands,
 * and records its ECG input for the capture time, then sends the record as encrypted frames, one
 * frame per ACK, again on NACK. Its inputs are the public fields and the methods below.
 */
public final class Tag {
    private static final UUID SERVICE = uuid("f000aaa0"), NOTIFY = uuid("f000aaa1"), COMMAND = uuid("f000aaa2"),
            DATA = uuid("f000aaa4"), CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            DEVICE_INFO = sig(0x180a);
    private static final int ACK = 0x01, NACK = 0x02, RESYNC_ACK = 0x03, BURST_ALL = 0x09, EVENT_MODE = 0x0f,
            NORMAL_MODE = 0x10, SEND_EKG = 0x11, CLOSE_CONNECTION = 0x00;
    // The key the firmware encrypts its NOTIFY packets with.
    private static final byte[] KEY = "HEMOTAG-ECG-0001".getBytes(StandardCharsets.US_ASCII);

    public final String address;
    public final BluetoothDevice device;
    public int sampleRate = 250;
    public int captureSeconds = 30;
    // The ECG input: sample number -> 16-bit unsigned sample.
    public IntUnaryOperator ecg = i -> 32768 + (int) (9000 * Math.exp(-Math.pow(i % 200 - 100, 2) / 18.0))
            + (int) (1200 * Math.sin(i / 32.0));
    public int storedFiles;
    public String battery = "high";
    public boolean eventMode;
    // The link drops as soon as it is made, before its services can be discovered.
    public boolean dropsLink;
    // Frames sent corrupted once (the app NACKs them) and frames broken off by a resync once.
    public final Set<Integer> corruptOnce = new HashSet<>(), resyncOnce = new HashSet<>();
    // What the tag has been told and has done, for whoever watches it.
    public final List<Integer> commands = new ArrayList<>();
    public int framesSent;
    public int[] lastRecord;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private boolean on;
    private boolean electrodes;
    private int channels = 0x03;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private List<byte[]> frames;
    private int frame;
    private boolean sendingStored;

    public Tag(String id) {
        String hex = id.toUpperCase();
        address = "C4:BE:84:5E:" + hex.substring(0, 2) + ":" + hex.substring(2);
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName("HEMOTAG " + hex);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        service.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        String[] values = {address.replace(":", ""), "HT5T-" + hex, "HEMOTAG 5T", "2.1.0", "B"};
        int[] numbers = {0x2a23, 0x2a25, 0x2a24, 0x2a28, 0x2a27};
        for (int i = 0; i < numbers.length; i++) {
            BluetoothGattCharacteristic value = characteristic(sig(numbers[i]), BluetoothGattCharacteristic.PROPERTY_READ);
            value.setValue(i == 0 ? HexFormat.of().parseHex(values[0]) : values[i].getBytes(StandardCharsets.US_ASCII));
            info.addCharacteristic(value);
        }
    }

    public void powerOn() {
        on = true;
        updateStatus();
        advertise();
    }

    // Says it is switching off, then drops the connection and stops advertising.
    public void powerOff() {
        notifyStatus(96);
        on = false;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    public void attachElectrodes(boolean attached) {
        electrodes = attached;
        notifyStatus(0);
        notifyStatus(attached ? 88 : 89);
    }

    public void setBattery(String level) {
        battery = level;
        notifyStatus(0);
    }

    // A channel (1 or 2) stops working: a fatal error in the status.
    public void failChannel(int channel) {
        channels &= ~channel;
        notifyStatus(0);
    }

    // The tag lacks one device-information value, given by its 16-bit number.
    public void leaveOutInfo(int number) {
        info.getCharacteristics().remove(info.getCharacteristic(sig(number)));
    }

    public boolean isConnected() {
        return gatt != null;
    }

    private void advertise() {
        if (on && gatt == null) {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                // Each pass delivers the same scan result straight to every registered
                // LeScanCallback, with a fixed RSSI of -60 and an empty scan record. A real
                // Android scan reports the measured RSSI and the advertised bytes.
                scan.onLeScan(device, -60, new byte[0]);
            }
            handler.postDelayed(this::advertise, 1000);
        }
    }

    // A new GATT client: serve it through a callback that also hears the commands it writes.
    private void accept(BluetoothGatt client) {
        ShadowBluetoothGatt shadow = shadowOf(client);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Commands());
        gatt = client;
        if (dropsLink) {
            handler.post(() -> {
                shadow.notifyConnection(address);
                shadow.notifyDisconnection(address);
            });
            return;
        }
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(info);
        if (on) {
            handler.post(() -> shadow.notifyConnection(address));
        }
    }

    private byte[] status(int event) {
        int bits = (eventMode ? 0x80 : 0) | ("low".equals(battery) ? 0x40 : 0) | ("high".equals(battery) ? 0x20 : 0)
                | (electrodes ? 0x10 : 0) | channels;
        return new byte[]{(byte) bits, 0, 0, 0, 0, (byte) storedFiles, (byte) event};
    }

    // The readable status carries no event; notifications carry theirs.
    private void updateStatus() {
        service.getCharacteristic(DATA).setValue(status(0));
    }

    private void notifyStatus(int event) {
        notify(DATA, status(event));
        updateStatus();
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (gatt != null && Arrays.equals(characteristic.getDescriptor(CLIENT_CONFIG).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    private void command(int code) {
        commands.add(code);
        if (code == BURST_ALL) {
            handler.postDelayed(() -> send(record(sampleRate * captureSeconds), false), captureSeconds * 1000L);
        } else if (code == SEND_EKG && frames == null && storedFiles > 0) {
            send(record(sampleRate * captureSeconds), true);
        } else if ((code == ACK || code == RESYNC_ACK || code == NACK) && frames != null) {
            frame += code == ACK ? 1 : 0;
            if (frame < frames.size()) {
                sendFrame();
            } else {
                storedFiles -= sendingStored ? 1 : 0;
                frames = null;
            }
        } else if (code == EVENT_MODE || code == NORMAL_MODE) {
            eventMode = code == EVENT_MODE;
            notifyStatus(0);
        } else if (code == CLOSE_CONNECTION) {
            frames = null;
        }
    }

    // Records the ECG input and cuts it into frames of at most 40 samples (80 bytes).
    private List<byte[]> record(int count) {
        lastRecord = new int[count];
        List<byte[]> payloads = new ArrayList<>();
        for (int start = 0; start < count; start += 40) {
            byte[] payload = new byte[Math.min(40, count - start) * 2];
            for (int i = 0; i < payload.length / 2; i++) {
                int sample = ecg.applyAsInt(start + i) & 0xFFFF;
                lastRecord[start + i] = sample;
                payload[2 * i] = (byte) (sample >> 8);
                payload[2 * i + 1] = (byte) sample;
            }
            payloads.add(payload);
        }
        return payloads;
    }

    private void send(List<byte[]> record, boolean stored) {
        sendingStored = stored;
        frames = record;
        frame = 0;
        sendFrame();
    }

    // One frame: the 16-byte header, then five 16-byte data packets, each encrypted.
    private void sendFrame() {
        byte[] payload = frames.get(frame);
        int index = frame + 1, size = 16 + payload.length, dataCrc = crc(payload, 16, 0x1021);
        byte[] header = {0x55, (byte) 0xAA, 6, 1, 0, (byte) 0xFF, (byte) 0xFF, (byte) (index >> 8), (byte) index,
                (byte) (frames.size() >> 8), (byte) frames.size(), (byte) (size >> 16), (byte) (size >> 8), (byte) size,
                (byte) (dataCrc >> 8), (byte) dataCrc};
        header[4] = (byte) crc(header, 8, 0x07);
        byte[] data = Arrays.copyOf(payload, 80);
        if (corruptOnce.remove(index)) {
            data[0] ^= 0x5A;
        }
        handler.post(() -> {
            framesSent++;
            notify(NOTIFY, encrypt(header));
            boolean resync = resyncOnce.remove(index);
            for (int i = 0; i < 5; i++) {
                if (resync && i == 2) {
                    // A resync: a packet of 0xCC, then five filler packets.
                    byte[] padding = new byte[16];
                    Arrays.fill(padding, (byte) 0xCC);
                    notify(NOTIFY, encrypt(padding));
                    for (int j = 0; j < 5; j++) {
                        notify(NOTIFY, encrypt(new byte[16]));
                    }
                    return;
                }
                notify(NOTIFY, encrypt(Arrays.copyOfRange(data, 16 * i, 16 * i + 16)));
            }
        });
    }

    // CRC of the given width and polynomial, most significant bit first, starting from 0.
    private static int crc(byte[] bytes, int width, int polynomial) {
        int crc = 0, top = 1 << (width - 1), mask = (1 << width) - 1;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << (width - 8);
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & top) != 0 ? (crc << 1) ^ polynomial : crc << 1) & mask;
            }
        }
        return crc;
    }

    private static byte[] encrypt(byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, 0));
        return characteristic;
    }

    private static UUID uuid(String prefix) {
        return UUID.fromString(prefix + "-0451-4000-b000-000000000000");
    }

    private static UUID sig(int number) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", number));
    }

    /**
     * Hands every GATT event on to the app's callback and hears the commands written to COMMAND.
     */
    private final class Commands extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt client, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED && client == gatt) {
                gatt = null;
                frames = null;
                handler.post(Tag.this::advertise);
            }
            app.onConnectionStateChange(client, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt client, int status) {
            app.onServicesDiscovered(client, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt client, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(client, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt client, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(client, characteristic, status);
            if (characteristic.getUuid().equals(DATA) && electrodes && channels == 0x03) {
                handler.post(() -> notifyStatus(88));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt client, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(client, characteristic, status);
            if (characteristic.getUuid().equals(COMMAND)) {
                int code = characteristic.getValue()[0] & 0xFF;
                handler.post(() -> command(code));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt client, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(client, characteristic);
        }
    }
}
