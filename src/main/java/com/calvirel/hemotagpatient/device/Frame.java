/*
 * Gathers the data packets that follow one control header and rebuilds the frame from them.
 * ProtocolParser adds chunks directly to the list, isComplete decides from the header's frameSize
 * when enough have arrived, and getPayload and encodeWithHeader trim the last chunk so the output
 * length follows frameSize.
 */
package com.calvirel.hemotagpatient.device;

import com.calvirel.hemotagpatient.protocol.codec.FrameCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class Frame {

	private final int CHUNK_SIZE = 16;

	public final ControlPacket header;

	public final Integer index;

	final ArrayList chunks;

	public Frame(ControlPacket header, Integer index) {
		this.chunks = new ArrayList();
		this.header = header;
		this.index = index;
	}

	public final boolean isCrcValid() {
		return FrameCodec.checkCrc16(getPayload(), header.frameDataParity);
	}

	private int nextChunkIndex() {
		return this.chunks.size() + 1;
	}

	public final boolean isComplete() {
		// the header and the data packets count together in groups of six
		boolean isFrameComplete = this.chunks.size() > 0 && nextChunkIndex()
				% 6 == 0;
		// Counts the header as one 16-byte slot: 5 chunks give index 6, so 96 bytes, and the frame
		// is complete if frameSize is at most 96.
		long framePayloadBytes = nextChunkIndex() * 16;
		return isFrameComplete && (framePayloadBytes >= this.header.frameSize);
	}

	public final byte[] encodeWithHeader() throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		long remainingBytes = header.frameSize - (long) CHUNK_SIZE;
		outputStream.write(this.header.raw);
		Iterator it = this.chunks.iterator();
		while (it.hasNext()) {
			DataPacket chunk = (DataPacket) it.next();
			int bytesToWrite = remainingBytes >= 16 ? CHUNK_SIZE : (int) remainingBytes;
			outputStream.write(chunk.data, 0, bytesToWrite);
			remainingBytes -= bytesToWrite;
		}
		return outputStream.toByteArray();
	}

	public final byte[] getPayload() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// frameSize is treated as including the header, so frameSize 40 leaves 24 data bytes: 16
		// from the first chunk, 8 from the second, then the loop stops.
		long remainingBytes = this.header.frameSize - (long) CHUNK_SIZE;
		Iterator it = this.chunks.iterator();
		while (it.hasNext()) {
			DataPacket chunk = (DataPacket) it.next();
			int bytesToWrite;
			if (remainingBytes >= (long) this.CHUNK_SIZE) {
				bytesToWrite = CHUNK_SIZE;
			} else {
				if (remainingBytes < 1) {
					break;
				}
				bytesToWrite = (int) remainingBytes;
			}
			outputStream.write(chunk.data, 0, bytesToWrite);
			remainingBytes -= bytesToWrite;
		}
		return outputStream.toByteArray();
	}
}
