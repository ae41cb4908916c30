package io.agora.mediaplayer;

import android.content.Context;

import io.agora.mediaplayer.internal.AgoraMediaPlayer;

/**
 * The player kit's entry point: the internal player built on a Context, so every call goes
 * straight to it.
 */
public class AgoraMediaPlayerKit extends AgoraMediaPlayer {
    /**
     * Adds no state of its own; all behaviour is the internal player's.
     */
    public AgoraMediaPlayerKit(Context context) {
        super(context);
    }
}
