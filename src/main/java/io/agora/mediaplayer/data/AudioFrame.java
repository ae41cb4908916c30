/*
 * Holds one PCM audio frame as public final fields, set once by the constructor. The constructor
 * keeps the given buffer and byte array as passed, without copying either, so later changes to
 * them show in the frame. toString reports counts, format and timestamp but none of the sample
 * data.
 */
package io.agora.mediaplayer.data;

import java.nio.ByteBuffer;

/**
 * One PCM audio frame: the player's direct buffer and a copy of its bytes.
 */
public class AudioFrame {
    public final ByteBuffer buffer;
    public final byte[] bytes;
    public final int sampleRate;
    public final int bytesPerSample;
    public final int channels;
    public final int samplesPerChannel;
    public final long timestamp;

    public AudioFrame(ByteBuffer buffer, byte[] bytes, int sampleRate, int bytesPerSample, int channels,
                      int samplesPerChannel, long timestamp) {
        this.buffer = buffer;
        this.bytes = bytes;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;
        this.channels = channels;
        this.samplesPerChannel = samplesPerChannel;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "AudioFrame{" + samplesPerChannel + " samples, " + sampleRate + " Hz, " + channels + " channels, "
                + bytesPerSample + " bytes per sample, timestamp " + timestamp + "}";
    }
}
