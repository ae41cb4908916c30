package io.agora.mediaplayer;

import io.agora.mediaplayer.data.AudioFrame;

/**
 * Receives each decoded audio frame on the native calling thread.
 */
public interface AudioFrameObserver {
    /**
     * Runs on the thread that delivered the frame, so long work here holds that thread.
     */
    void onFrame(AudioFrame audioFrame);
}
