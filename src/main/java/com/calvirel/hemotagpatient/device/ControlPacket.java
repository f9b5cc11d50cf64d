/*
 * Parses a 16-byte control header from the sensor into numbered fields and checks it. The
 * constructor slices fixed byte ranges through FrameCodec and catches every error, so a short or
 * null array leaves the fields not yet reached at -1 and syncType null. isValid then requires the
 * length, the 0x55 0xAA sync bytes and a CRC8 matching byte 4. ProtocolParser builds one for each
 * packet it treats as a header, padding included.
 */
package com.calvirel.hemotagpatient.device;

import com.calvirel.hemotagpatient.protocol.codec.FrameCodec;

import java.util.Arrays;

/**
 * This class represents a parsed Control Packet.
 */

public final class ControlPacket {

	// byte[] raw bytes of the packet.
	byte[] raw;

	/**
	 * Byte layout: 0-1 sync, 2 sensor index, 3 sensor count, 4 control CRC8, 5-6 reserved, 7-8
	 * frame index, 9-10 frame count, 11-13 frame size, 14-15 data CRC16.
	 */
	public Integer syncPattern = -1,       // 16 bits
			sensorIndex = -1,       // 8 bits
			totalSensors = -1,      // 8 bits
			frameControlParity = -1,// 8 bits
			reserved = -1,          // 16 bits
			frameIndex = -1,        // 16 bits
			totalFramesPerRecord = -1, // 16 bits
			frameDataParity = -1;   // 16 bits
	public Long frameSize = -1L;   // 24 bits
	public PacketType syncType;

	private boolean valid = false;

	public ControlPacket(byte[] raw) {
		this.raw = raw;
		try {
			this.syncPattern = FrameCodec.
					decodeInteger(Arrays.copyOfRange(raw, 0, 2));
			// Masking keeps the byte unsigned: 0xFF becomes 255 rather than -1.
			this.sensorIndex = new Integer((int) raw[2] & 0xFF); // unsigned byte
			this.totalSensors = new Integer((int) raw[3] & 0xFF); // unsigned byte
			this.frameControlParity = new Integer((int) this.raw[4] & 0xFF); // unsigned byte
			this.reserved = 0xFFFF; // not read from the packet
			this.frameIndex = FrameCodec.decodeInteger(Arrays.copyOfRange(raw, 7, 9));
			new StringBuilder("the Frame Index is ").append(this.frameIndex)
			.append(" while the two byte is ")
			.append(Integer.toHexString((int) this.raw[11])).append("and ")
			.append(Integer.toHexString((int) this.raw[12]));
			this.totalFramesPerRecord = FrameCodec.decodeInteger(Arrays.copyOfRange(raw, 9, 11));
			this.frameSize = FrameCodec.decodeLong(Arrays.copyOfRange(raw, 11, 14));
			this.frameDataParity = FrameCodec.decodeInteger(Arrays.copyOfRange(raw, 14, 16));
			// The frame-control test runs first, so a header matching both tests counts as
			// FrameControlPacket.
			this.syncType = FrameCodec.isFrameControlHeader(this.raw) ? PacketType.FrameControlPacket:
					FrameCodec.isPaddingHeader(this.raw) ? PacketType.ResyncPacket :
							PacketType.Unknown;
		} catch (Throwable th) {

		}
	}

	private static void appendField(StringBuffer stringBuffer,
                                    String propertyName, Object value) {
		stringBuffer.append(propertyName);
		stringBuffer.append(": ");
		stringBuffer.append(value);
		stringBuffer.append("\n");
	}

	public final boolean isValid() {
		// Works on a copy so zeroing the CRC byte leaves raw, and therefore encodeWithHeader's
		// output, unchanged.
		byte[] editableRaw = this.raw.clone();
		if (this.raw.length > 7) {
			editableRaw[4] = 0; // control CRC section is always 0 when running CRC.
		}
		// Length is checked first; a wrong length short-circuits before the CRC is computed.
		return this.raw.length == 16
				&& FrameCodec.unsignedByte(this.raw[0]).intValue() == 0x55
				&& FrameCodec.unsignedByte(this.raw[1]).intValue() == 0xAA
				&& FrameCodec.checkCrc8(editableRaw, frameControlParity);
	}

	@Override
	public final String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		appendField(stringBuffer, "Sync Type", this.syncType);
		appendField(stringBuffer, "SyncPattern", this.syncPattern);
		appendField(stringBuffer, "SensorIndex", this.sensorIndex);
		appendField(stringBuffer, "TotalNumberOfSensors", this.totalSensors);
		appendField(stringBuffer, "FrameControlParity", this.frameControlParity);
		appendField(stringBuffer, "Reserved", this.reserved);
		appendField(stringBuffer, "FrameIndex", this.frameIndex);
		appendField(stringBuffer, "TotalFramesPerRecord", this.totalFramesPerRecord);
		appendField(stringBuffer, "FrameSize", this.frameSize);
		appendField(stringBuffer, "FrameDataParity", this.frameDataParity);
		return stringBuffer.toString();
	}

}
