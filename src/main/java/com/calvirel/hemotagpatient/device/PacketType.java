package com.calvirel.hemotagpatient.device;

/**
 * Kinds a ControlPacket's bytes can be classified as; Unknown when neither test matches.
 */
public enum PacketType {
	Unknown, FrameControlPacket, ResyncPacket
}
