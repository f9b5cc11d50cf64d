package com.calvirel.hemotagpatient.device;

/**
 * Holds one data packet's bytes, which Frame stores as a chunk.
 */
public final class DataPacket {

	private final int PACKET_SIZE = 16;

	byte[] data;

	public DataPacket(byte[] data) {
		this.data = data;
	}

}
