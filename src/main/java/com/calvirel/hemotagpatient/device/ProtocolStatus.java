package com.calvirel.hemotagpatient.device;

/**
 * States of ProtocolParser's machine, set by its constructor, addPacket and abortFrame.
 */
enum ProtocolStatus {
	INIT, FRAME_STARTED, FRAME_ENDED, COMPLETE, RESYNC
}
