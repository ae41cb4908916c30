package io.agora.mediaplayer;

/**
 * Receives the player's events on the looper that the player was made on.
 */
public interface MediaPlayerObserver {
    /**
     * For a missing file the tests see state 6 with error -2; on success the error is 0.
     */
    void onPlayerStateChanged(Constants.MediaPlayerState state, Constants.MediaPlayerError error);

    void onPositionChanged(long position);

    void onPlayerEvent(Constants.MediaPlayerEvent event);

    void onMetaData(Constants.MediaPlayerMetadataType type, byte[] data);
}
