package io.agora.mediaplayer;

import io.agora.mediaplayer.data.VideoFrame;

/**
 * Receives each decoded video frame on the native calling thread.
 */
public interface VideoFrameObserver {
    /**
     * Runs on the thread that delivered the frame, so long work here holds that thread.
     */
    void onFrame(VideoFrame videoFrame);
}
