/*
 * Holds one video frame's format, size, stride, rotation and timestamp with its data, as public
 * final fields set once by the constructor. The buffer and array are stored as passed, not copied.
 * toString prints a line such as "VideoFrame{format 1, 320x240, ..." without any pixel data.
 */
package io.agora.mediaplayer.data;

import java.nio.ByteBuffer;

/**
 * One video frame (I420): the player's direct buffer and a copy of its bytes.
 */
public class VideoFrame {
    public final int format;
    public final ByteBuffer buffer;
    public final byte[] bytes;
    public final int width;
    public final int height;
    public final int yStride;
    public final int rotation;
    public final long timestamp;

    public VideoFrame(int format, ByteBuffer buffer, byte[] bytes, int width, int height, int yStride,
                      int rotation, long timestamp) {
        this.format = format;
        this.buffer = buffer;
        this.bytes = bytes;
        this.width = width;
        this.height = height;
        this.yStride = yStride;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "VideoFrame{format " + format + ", " + width + "x" + height + ", yStride " + yStride
                + ", rotation " + rotation + ", timestamp " + timestamp + "}";
    }
}
