/*
 * Reassembles a record from sensor packets fed in one at a time. addPacket appends every packet to
 * a byte buffer, then steers it by state: a valid control header opens a Frame keyed by its frame
 * index, later packets fill that frame, and a padding header from any state starts a resync that
 * skips packets. Each call returns a Response describing the step, or null mid-resync. frames and
 * expectedFrames are shared across calls, and the record is complete only when the frame count
 * matches and every stored frame is complete.
 */
package com.calvirel.hemotagpatient.device;

import com.calvirel.hemotagpatient.protocol.codec.FrameCodec;
import com.calvirel.hemotagpatient.protocol.response.AcknowledgeResponse;
import com.calvirel.hemotagpatient.protocol.response.CodedPayloadResponse;
import com.calvirel.hemotagpatient.protocol.response.DataResponse;
import com.calvirel.hemotagpatient.protocol.response.FlagResponse;
import com.calvirel.hemotagpatient.protocol.response.OkResponse;
import com.calvirel.hemotagpatient.protocol.response.PayloadResponse;
import com.calvirel.hemotagpatient.protocol.response.Response;
import com.calvirel.hemotagpatient.protocol.response.TextResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

/**
 * <p>
 * This class stores data captured from the Sensor and makes it available in a
 * raw format.
 */

public final class ProtocolParser {

	private static String TAG = "HemoTagProtocol";

	/**
	 * Set from the first valid header's total frame count; stays -1 until then.
	 */
	private int expectedFrames = -1;

	private ProtocolStatus state = ProtocolStatus.INIT;

	private Integer currentFrameIndex = 0;

	private Integer resyncCount = 0;

	private ByteArrayOutputStream buffer;

	public HashMap frames;

	public ProtocolParser() {
		this.expectedFrames = -1;
		this.state = ProtocolStatus.INIT;
		this.currentFrameIndex = 0;
		this.resyncCount = 0;
		this.frames = new HashMap();
		this.buffer = new ByteArrayOutputStream();
	}

	/**
	 * An empty map counts as complete.
	 */
	private boolean allFramesComplete() {
		boolean complete = true;
		for (Frame frame : (Collection<Frame>) this.frames.values()) {
			if (!frame.isComplete()) {
				complete = false;
				break;
			}
		}
		return complete;
	}

	public final Response addPacket(byte[] packetData) {
		try {
			this.buffer.write(packetData);
		} catch (Exception e) {
			e.getMessage();
		}
		// Checked before the state, so a padding header restarts the resync count even mid-frame
		// or mid-resync.
		if (FrameCodec.isPaddingHeader(packetData)) {
			this.state = ProtocolStatus.RESYNC;
			this.resyncCount = 1;
			return new CodedPayloadResponse(new ControlPacket(packetData));
		} else if (this.state == ProtocolStatus.INIT
				|| this.state == ProtocolStatus.FRAME_ENDED) {
			ControlPacket packet = new ControlPacket(packetData);
			String.format("CRC8: %d", FrameCodec.crc8(packet.raw));
			if (packet.isValid()) {
				if (this.state == ProtocolStatus.INIT) {
					// Only the first header sets the expected count; later headers' counts are
					// ignored.
					this.expectedFrames = packet.totalFramesPerRecord;
				}
				this.currentFrameIndex = packet.frameIndex;
				// A repeated frame index replaces the stored frame, so frames.size counts distinct
				// indexes.
				this.frames.put(this.currentFrameIndex, new Frame(packet, this.currentFrameIndex));
				this.state = ProtocolStatus.FRAME_STARTED;
				return new PayloadResponse(packet, this.currentFrameIndex);
			}
			return new TextResponse("ControlPacket is Invalid.");
		} else if (this.state == ProtocolStatus.FRAME_STARTED) {
			DataPacket dataPacket = new DataPacket(packetData);
			Frame frame = (Frame) this.frames.get(this.currentFrameIndex);
			frame.chunks.add(dataPacket);
			if (frame.isComplete()) {
				// Completion needs the frame count, every stored frame complete and this frame's
				// CRC16; a bad last frame gets a false FlagResponse like any other.
				boolean isCompleteProtocol = this.frames.size() == this.expectedFrames
						&& allFramesComplete() && frame.isCrcValid();
				if (isCompleteProtocol) {
					this.state = ProtocolStatus.COMPLETE;
					try {
						this.buffer.close();
					} catch (Exception e2) {
					}
					return new AcknowledgeResponse(this.currentFrameIndex);
				}

				this.state = ProtocolStatus.FRAME_ENDED;
				try {
					String.format("CRC16: %d",
							FrameCodec.crc16(((Frame) this.frames.get(this.currentFrameIndex))
									.encodeWithHeader()));
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				return new FlagResponse(this.currentFrameIndex, frame.isCrcValid());
			}
			return new DataResponse(dataPacket, this.currentFrameIndex);
		} else if (this.state == ProtocolStatus.RESYNC) {
			this.resyncCount = this.resyncCount + 1;
			// The padding packet counts as 1, so five more packets are swallowed before the parser
			// waits for a header again.
			if (this.resyncCount == 6) {
				this.resyncCount = 0;
				this.state = ProtocolStatus.FRAME_ENDED;
				return new OkResponse();
			}
			return null;
		} else if (this.state == ProtocolStatus.COMPLETE) {
			return new TextResponse("Cannot add packets after COMPLETE stage.");
		} else {
			return new TextResponse("ProtocolStatus implementation not recognized.");
		}
	}

	/**
	 * Drops the current frame so a resent header with the same index can start it afresh; its
	 * index no longer counts toward expectedFrames.
	 */
	public final void abortFrame() {
		this.state = ProtocolStatus.FRAME_ENDED;
		this.frames.remove(this.currentFrameIndex);
	}

}
