/*
 * Runs the tag's setup sequence after connection and turns its notifications and reads into events
 * on the shared manager. Service discovery resets a step counter. Each step starts one
 * asynchronous GATT operation, and the matching completion callback (onDescriptorWrite or
 * onCharacteristicRead) advances to the next, so setup steps run one after another. Status frames
 * on the data characteristic are decoded bit by bit into error, electrode, capture, mode, battery
 * and channel events. Encrypted packets on the notify characteristic are decrypted, assembled by
 * the manager's packet store and answered with ack, nack or resync-ack.
 */
package com.calvirel.hemotagpatient.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.calvirel.hemotagpatient.crypto.Decryptor;
import com.calvirel.hemotagpatient.protocol.response.AcknowledgeResponse;
import com.calvirel.hemotagpatient.protocol.response.CodedPayloadResponse;
import com.calvirel.hemotagpatient.protocol.response.DataResponse;
import com.calvirel.hemotagpatient.protocol.response.FlagResponse;
import com.calvirel.hemotagpatient.protocol.response.OkResponse;
import com.calvirel.hemotagpatient.protocol.response.PayloadResponse;
import com.calvirel.hemotagpatient.protocol.response.Response;
import com.calvirel.hemotagpatient.protocol.response.TextResponse;
import com.calvirel.hemotagpatient.protocol.codec.FrameCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Handles callback from {@link android.bluetooth.BluetoothGatt}.
 */
final class TagGattCallback extends BluetoothGattCallback {

    // 0: notify characteristic, 1: data characteristic, 2..6: device info reads, 7: data read
    private int state = 0;
    /**
     * Every event goes out through its callback, and the flags, counters, eventLog and deviceInfo
     * written here are fields of this shared manager, read elsewhere in it.
     */
    final HemoTagBleManager controller;

    TagGattCallback(HemoTagBleManager controller) {
        this.controller = controller;
    }

    /**
     * The step counter only moves forward here; onServicesDiscovered is the only place it returns
     * to 0.
     */
    private void advanceState() {
        state++;
    }

    /**
     * Starts the operation for the current step: 0 and 1 write notification descriptors, 2..6 read
     * device info, and 7 reads the data characteristic. Steps 0 and 1 advance through
     * onDescriptorWrite, and 2..7 through onCharacteristicRead. A null gatt starts nothing.
     */
    private void runCurrentState(final BluetoothGatt gatt) {
        if(gatt != null) {
            if(state == 0) {
                // Step 0 acts only while the static ready flag is set, which a disconnect does.
                // When it is false no operation is started here, so no completion callback moves
                // the sequence on.
                if (HemoTagBleManager.ready) {
                    enableNotification(gatt,
                            HemoTagBleManager.SERVICE_UUID, HemoTagBleManager.NOTIFY_UUID);
                    controller.eventModeActive = false;
                    HemoTagBleManager.ready = false;
                }
            }else if (state == 1) {
                enableNotification(gatt, HemoTagBleManager.SERVICE_UUID,
                        HemoTagBleManager.DATA_UUID);
            }
            else if (state >= 2 && state <= 6) {
                // States 2..6 map to CHARACTERISTICS[0..4]. For example, state 4 reads index 2,
                // MODEL_NUMBER, so the array order is the read order. A value the tag lacks is
                // skipped.
                if (!readCharacteristicFrom(gatt, SystemInfo.DEVICE_INFO_SERVICE,
                        SystemInfo.CHARACTERISTICS[state - 2])) {
                    // Skipping recurses: if several values are missing in a row, each is passed
                    // over at once. A miss at step 6 goes straight to the step-7 data read.
                    advanceState();
                    runCurrentState(gatt);
                }
            }
            else if (state == 7) {
                // Last step. Both completion handlers advance only while state is below 7, so
                // nothing moves past it.
                readCharacteristicFrom(gatt, HemoTagBleManager.SERVICE_UUID,
                        HemoTagBleManager.DATA_UUID);
            }
        }
    }

    /**
     * Starts an asynchronous read. The value arrives in onCharacteristicRead, which also advances
     * the setup sequence. Returns false, with no read, when the tag lacks the service or the
     * characteristic.
     */
    private static boolean readCharacteristicFrom(BluetoothGatt gatt,
                                               UUID serviceUUID,
                                               UUID characteristicUUID) {
        final BluetoothGattService service = gatt
                .getService(serviceUUID);
        if (service == null) {
            String.format("The tag failed to send %s", serviceUUID);
        } else {
            BluetoothGattCharacteristic Char = service
                    .getCharacteristic(characteristicUUID);
            if (Char == null) {
                String
                        .format("The tag failed to send %s", characteristicUUID);
            } else {
                // Read the characteristic from tag
                gatt.readCharacteristic(Char);
                return true;
            }
        }
        return false;
    }

    /**
     * Example: for "10110010" the loop visits indices 7 down to 4 and collects 1, 3 and 4, the
     * positions of the zeros counted from 1 at the right end. Indices 0..3 are never examined.
     */
    private static void findZeroBitIndices(String binaryString) {
        List<Integer> zeroBitIndices = new ArrayList<Integer>();

        // Start from the right (lowest bit)
        int bitPosition = binaryString.length() - 1;

        // Traverse the binary string from right to left
        for (int i = bitPosition; i >=4; i--) {
            // Check if the bit at the current index is '0'
            if (binaryString.charAt(i) == '0') {
                // Add the position of the '0' bit to the list
                zeroBitIndices.add(binaryString.length() - i);
            }
        }

        // Convert the list to an integer array
        Integer[] indicesArray = zeroBitIndices.toArray(new Integer[0]);
    }




    /**
     * Sets local notification delivery first, then writes ENABLE_VALUE to the client configuration
     * descriptor so the tag itself starts sending. The completion of that write arrives in
     * onDescriptorWrite, which advances the setup step.
     */
    private static void enableNotification(BluetoothGatt gatt, UUID serviceUUID, UUID characteristicUUID) {

        BluetoothGattCharacteristic characteristic = gatt.getService(serviceUUID).getCharacteristic(characteristicUUID);

        if(characteristic == null) {
            String.format("app fails to send %s", characteristicUUID);
        }

        gatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                HemoTagBleManager.CLIENT_CONFIG_UUID);
        descriptor.setValue(HemoTagBleManager.ENABLE_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Routes by characteristic. Data-characteristic values are plain status frames, and only
     * 7-byte ones are decoded. Notify-characteristic values are encrypted protocol packets. A null
     * value is only logged.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if(data == null) {
            Log.w("HemoTag", "Error obtaining characteristic value");
        }
        else {
            String hex = FrameCodec.toHexString(data);
            if (characteristic.getUuid().equals(HemoTagBleManager.DATA_UUID)) {
                int totalBytes = data.length;
                if (totalBytes == 7) {
                    // Each status frame's hex is appended to deviceName on a new line, so
                    // deviceName grows with every frame received.
                    controller.deviceName = controller.deviceName + "\n" + hex;
                    String binaryString = FrameCodec.toBinaryString(characteristic.getValue()[0]);
                    // Byte 0's low two bits must both be set: 0x83 & 0x03 is 3 and passes, while
                    // 0x81 gives 1 and reports a fatal error. closing stays true on this path,
                    // which blocks ReadyToCapture below for this and later notifications; only a
                    // status read clears it.
                    if ((data[0] & 0x03)!=3) {
                        // Fatal hardware error reported in the status byte
                        controller.closing = true;
                        controller.callback.onFatalError(data[0]);
                        controller.eventLog = controller.eventLog + "FatalHWError/";
                    }

                    // Byte 6 selects at most one event: 0 electrode state, 88 ready, 89 not ready,
                    // 96 disconnected; other values raise none. Ready fires only while
                    // eventModeActive is false, so repeated 88 frames report once until an 89
                    // frame or a disconnect clears the flag.
                    if(data[6]==0){
                        boolean attached = binaryString.charAt(3)=='1';
                        controller.callback.onElectrodesChanged(attached);
                    }
                    else if(!controller.eventModeActive && data[6]==88 && !controller.closing) {
                        //The tag is ready to capture
                        controller.eventModeActive = true;
                        controller.callback.onReadyToCapture();
                        controller.eventLog = controller.eventLog + "ReadyToCapture/";
                    }
                    else if(data[6]==89) {
                        //The tag is not ready to capture
                        controller.eventModeActive = false;
                        controller.callback.onNotReadyToCapture();
                        controller.eventLog = controller.eventLog + "NotReadyToCapture/";
                    }
                    else if(data[6]==96){
                        controller.callback.onDisconnected();
                    }
                    findZeroBitIndices(binaryString);
                    int channelNum = 0;
                    // After a mode command write, onCharacteristicWrite sets sendingFrame and
                    // expectedSequence, and character 0 of the status bits is compared with it. A
                    // match reports the mode and ends the wait. A mismatch calls the setter for
                    // the expected mode again, so this repeats on each status frame until the tag
                    // reports that mode.
                    if(controller.sendingFrame) {
                        int sequence = binaryString.charAt(0) == '0' ? 0 : 1;
                        if(sequence == controller.expectedSequence){
                            controller.callback.onModeChanged(sequence);
                            controller.sendingFrame = false;
                        }
                        else{
                            if(controller.expectedSequence == 1){
                                controller.setEventMode();
                            }
                            else{
                                controller.setNormalMode();
                            }

                        }
                    }
                    // retryCount rises once per 7-byte frame and is the key into channelMap, so
                    // each frame stores its own channel list.
                    controller.retryCount++;
                    // Worked example: "00011010" visits indices 7..4 and adds 2 and 4 for the ones
                    // at indices 6 and 4. It then adds 6 because character 3 is '1', storing [2,
                    // 4, 6].
                    List<Integer> channelInfo = new ArrayList<Integer>();

                    // Start from the right (lowest bit)
                    int bitPosition = binaryString.length() - 1;

                    // Traverse the binary string from right to left
                    for (int j = bitPosition; j >= 4; j--) {
                        // Check if the bit at the current index is '1'
                        if (binaryString.charAt(j) == '1') {
                            // Add the position of the '1' bit to the list
                            channelInfo.add(binaryString.length() - j);
                        }
                    }
                    if(binaryString.charAt(3)=='1'){
                        channelInfo.add(6);
                    }
                    controller.channelMap.put(controller.retryCount, channelInfo);

                    // Character 2 takes precedence over character 1, giving 1, then -1, otherwise
                    // 0. onBatteryLevel is called for every frame, including 0.
                    if(binaryString.charAt(2)=='1'){
                        channelNum = 1;
                    }
                    else if(binaryString.charAt(1)=='1') {
                        channelNum = -1;
                    }
                    controller.callback.onBatteryLevel(channelNum);
                }
            }
            else if (characteristic.getUuid().equals(HemoTagBleManager.NOTIFY_UUID)) {
                // Every notify packet is decrypted, but it reaches the packet store only while
                // transmitting is set; otherwise it is dropped.
                byte[] decrypted = Decryptor.decrypt(data);
                if (controller.transmitting){
                    // addPacket returns a Response subtype. A null or unlisted result matches no
                    // instanceof branch and gets no reply.
                    Response response = controller.packetStore.addPacket(decrypted);
                    if (response instanceof PayloadResponse) {
                        PayloadResponse res = (PayloadResponse) response;
                        // Both branches log the packet code. An invalid payload is answered with a
                        // nack and never reaches onMessage.
                        if(!res.payload.isValid()){
                            String log ="ControlPacket: #"+res.code + " ";
                            controller.eventLog = controller.eventLog + log;
                            HemoTagBleManager.sendNack(controller);
                        }
                        else {
                            String log ="ControlPacket: #"+res.code + " ";
                            controller.eventLog = controller.eventLog + log;
                            controller.callback.onMessage(res);
                        }
                    }
                    else if (response instanceof CodedPayloadResponse) {
                        // no action for this response type
                    }
                    else if(response instanceof DataResponse) {
                        // A DataResponse is reported to the callback as an acknowledgement from
                        // the tag.
                        controller.callback.onAckReceived();
                    }
                    else if (response instanceof OkResponse) {
                        HemoTagBleManager.sendResyncAck(controller);
                    }
                    else if(response instanceof FlagResponse) {
                        // onNackReceived runs after both branches. On a true flag it also runs
                        // immediately after sendAck.
                        final FlagResponse res = (FlagResponse) response;
                        if(res.flag) {
                            HemoTagBleManager.sendAck(controller);
                            controller.callback.onNackReceived();
                        }
                        else {
                            HemoTagBleManager.sendNack(controller);
                        }
                        controller.callback.onNackReceived();
                    }
                    else if(response instanceof  TextResponse) {
                        final TextResponse res = (TextResponse) response;
                        controller.callback.onPacket(res);
                    }
                    else if(response instanceof  AcknowledgeResponse) {
                        final AcknowledgeResponse res = (AcknowledgeResponse) response;
                        if(res.flag) {
                            HemoTagBleManager.sendAck(controller);
                            // filesRemaining counts the files still to send, taken from byte 5 of the
                            // status read. With 3 files, the third acknowledged frame brings it to
                            // 0 and triggers onLastFileReceived; otherwise onNextFile asks for the next file.
                            controller.filesRemaining--;
                            if(controller.filesRemaining <= 0){
                                controller.callback.onLastFileReceived();
                            }
                            else
                                controller.callback.onNextFile();
                        }
                        else {
                            // A false flag is nacked without decrementing filesRemaining, so the
                            // count of remaining files is unchanged.
                            HemoTagBleManager.sendNack(controller);
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles completed reads: data-characteristic status and data frames, then device-info
     * values; SENSOR_DATA_UUID reads are ignored. Whatever was read and whatever the status, a
     * step below 7 then advances the setup sequence.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
        byte[] data = characteristic.getValue();
        String hex = FrameCodec.toHexString(data);
        if(!characteristic.getUuid().equals(HemoTagBleManager.SENSOR_DATA_UUID)){
            if(characteristic.getUuid().equals(HemoTagBleManager.DATA_UUID)){
                // A padding header means the tag has nothing yet, and the read is repeated below.
                // Setup reaches this read at step 7, so the advance at the end is skipped and the
                // repeated read is the only pending setup operation.
                if (!FrameCodec.isPaddingHeader(data)) {
                    int totalBytes = data.length;
                    if (totalBytes == 7) {
                        String binaryString = FrameCodec.toBinaryString(characteristic.getValue()[0]);
                        if ((data[0] & 0x03)!=3) {
                            // Fatal hardware error reported in the status byte
                            controller.closing = true;
                            controller.callback.onFatalError(data[0]);
                        }else{
                            // Unlike the notification path, a healthy status read clears closing,
                            // so ReadyToCapture can fire again.
                            controller.closing = false;
                        }
                        if(data[6]==0){
                            boolean attached = binaryString.charAt(3)=='1';
                            controller.callback.onElectrodesChanged(attached);
                        }
                        else if(!controller.eventModeActive && data[6]==88 && !controller.closing) {
                            //The tag is ready to capture
                            controller.eventModeActive = true;
                            controller.callback.onReadyToCapture();
                            controller.eventLog = controller.eventLog + "ReadyToCapture/";
                        }
                        else if(data[6]==89) {
                            //The tag is not ready to capture
                            controller.eventModeActive = false;
                            controller.callback.onNotReadyToCapture();
                            controller.eventLog = controller.eventLog + "NotReadyToCapture/";
                        }
                        else if(data[6]==96){
                            controller.callback.onDisconnected();
                        }
                        findZeroBitIndices(binaryString);
                        // Character 0 is the mode bit: lastSequence records it as 0 or 1, and
                        // onCharReceived gets the character itself.
                        int sequence = binaryString.charAt(0) == '0' ? 0 : 1;
                        controller.lastSequence = sequence;
                        controller.callback.onCharReceived(binaryString.charAt(0));
                        int channelNum = 0;
                        if(binaryString.charAt(2)=='1'){
                            channelNum = 1;
                        }
                        else if(binaryString.charAt(1)=='1') {
                            channelNum = -1;
                        }
                        controller.callback.onBatteryLevel(channelNum);
                        // Until acked is set, a status read starts the file transfer with byte 5
                        // as the file count. The byte is signed, so 0x82 gives -126, and the first
                        // acknowledged file then triggers onLastFileReceived.
                        if(!controller.acked) {
                            controller.filesRemaining = data[5];
                            HemoTagBleManager.startFileTransfer(controller);
                        }
                    }else if(totalBytes == 15) {
                        String binaryString = FrameCodec.toBinaryString(characteristic.getValue()[0]);
                        findZeroBitIndices(binaryString);
                        int sequence = binaryString.charAt(0) == '0' ? 0 : 1;
                        controller.lastSequence = sequence;
                        controller.callback.onCharReceived(binaryString.charAt(0));
                        controller.callback.onDataReceived(Arrays.copyOfRange(data, 7, 15));

                    }
                }else{
                    // No data yet, send another read
                    gatt.readCharacteristic(characteristic);
                }
            }else{
                // Device-info values are stored as raw bytes, which SystemInfo.decodeAscii or
                // toHexString can render. An unmatched UUID stores nothing.
                byte[] value = characteristic.getValue();
                if (characteristic.getUuid().equals(SystemInfo.SERIAL_NUMBER)) {
                    controller.deviceInfo.serialNumber = value;
                } else if (characteristic.getUuid().equals(SystemInfo.MODEL_NUMBER)) {
                    controller.deviceInfo.modelNumber = value;
                } else if (characteristic.getUuid().equals(SystemInfo.SYSTEM_ID)) {
                    controller.deviceInfo.systemId = value;
                } else if (characteristic.getUuid().equals(SystemInfo.HARDWARE_REVISION)) {
                    controller.deviceInfo.hardwareRevision = value;
                } else if (characteristic.getUuid().equals(SystemInfo.SOFTWARE_REVISION)) {
                    controller.deviceInfo.softwareRevision = value;
                }
            }
        }
        // This advance, together with the one in onDescriptorWrite, is what moves setup along;
        // state never exceeds 7.
        if (state < 7) {
            advanceState();
            runCurrentState(gatt);
        }
    }


    /**
     * Only successful writes count. When the first byte is a mode command, sendingFrame and
     * expectedSequence (1 for EVENT_MODE, 0 for NORMAL_MODE) set up the check done on the next
     * status notification.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
        if (status == BluetoothGatt.GATT_SUCCESS) {
            characteristic.getValue();
            if (characteristic.getValue()[0]== TagCommand.EVENT_MODE.code || characteristic.getValue()[0]== TagCommand.NORMAL_MODE.code) {
                controller.sendingFrame = true;
                if(characteristic.getValue()[0]== TagCommand.EVENT_MODE.code){
                    controller.expectedSequence = 1;
                }
                else if (characteristic.getValue()[0]== TagCommand.NORMAL_MODE.code) {
                    controller.expectedSequence = 0;
                }
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // skipConnect is static: the first connected report runs setup, and later ones are ignored
        // until a disconnect clears it.
        if (newState==BluetoothGatt.STATE_CONNECTED && !HemoTagBleManager.skipConnect) {
            HemoTagBleManager.skipConnect = true;
            final BluetoothDevice device = controller.gatt.getDevice();
            controller.deviceInfo.name = device.getName();
            controller.deviceInfo.address = device.getAddress();
            controller.deviceInfo.deviceType = device.getType();
            controller.callback.onConnected();
            HemoTagBleManager.sleepHalfSecond();
            // discoverServices returns false when discovery cannot start, e.g. when the link has
            // dropped; the disconnect callback then follows.
            gatt.discoverServices();

        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            // Disconnect resets the per-link state. lastSequence -1 marks no mode known, ready
            // lets the next connection's step 0 enable notifications again, and eventModeActive
            // false lets a later 88 frame report ready.
            HemoTagBleManager.skipConnect = false;
            controller.lastSequence = -1;
            controller.callback.onDisconnected();
            // A closed BluetoothGatt cannot be reused, so a later connection needs a new one.
            gatt.close();
            HemoTagBleManager.clearTransmitting(controller);
            controller.eventModeActive = false;
            HemoTagBleManager.ready = true;
            controller.eventLog = controller.eventLog + "Disconnect/";
        }
    }

    /**
     * Called after each notification descriptor write from steps 0 and 1. The step advances
     * whatever the status.
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                        int status) {
        if (state < 7) {
            advanceState();
            runCurrentState(gatt);
        }
    }

    @Override
    public final void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        // Setup starts only when the tag's own service is present. Resetting state to 0 makes a
        // repeated discovery begin the sequence from the start.
        if (gatt.getService(HemoTagBleManager.SERVICE_UUID) != null && gatt.getServices().size() != 0) {
            state = 0;
            runCurrentState(gatt);
        }
    }
}
