/*
 * Declares the calls a player must offer. Nearly all return an int status; isMuted answers a
 * boolean, getStreamInfo an object, and the position and duration getters a long. The two
 * frame-observer unregister calls return nothing, unlike unRegisterPlayerObserver.
 */
package io.agora.mediaplayer.internal;

import android.view.View;

import io.agora.mediaplayer.AudioFrameObserver;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;
import io.agora.mediaplayer.VideoFrameObserver;
import io.agora.mediaplayer.data.MediaStreamInfo;

/**
 * What a media player offers: opening a source, playback control, audio settings, the video
 * view and the observers of events and frames.
 */
public interface IMediaPlayerKit {
    int setLogFilter(int logFilter);

    int mute(boolean muteState);

    boolean isMuted();

    int adjustPlayoutVolume(int volume);

    int getPlayoutVolume();

    /**
     * startPos is a long, like getPlayPosition, seek and getDuration, so positions and lengths
     * share one type.
     */
    int open(String source, long startPos);

    int setPlayerOption(String key, int value);

    int getState();

    int play();

    int pause();

    int stop();

    long getPlayPosition();

    int seek(long newPos);

    long getDuration();

    int getStreamCount();

    MediaStreamInfo getStreamInfo(int index);

    int selectAudioTrack(int index);

    int changePlaybackSpeed(Constants.MediaPlayerPlaySpeed speed);

    int setRenderMode(int renderMode);

    int setView(View view);

    int destroy();

    int registerPlayerObserver(MediaPlayerObserver observer);

    int unRegisterPlayerObserver(MediaPlayerObserver observer);

    int registerAudioFrameObserver(AudioFrameObserver observer);

    void unRegisterAudioFrameObserver(AudioFrameObserver observer);

    int registerVideoFrameObserver(VideoFrameObserver observer);

    void unRegisterVideoFrameObserver(VideoFrameObserver observer);
}
