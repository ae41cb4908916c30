/*
 * Gives a Java face to a native media player. Construction loads the native library once,
 * allocates two direct buffers, and hands native setup a weak reference to the player together
 * with those buffers. Most public methods forward straight to a native call and return its result.
 * Decoded audio and video frames arrive through the static `onAudioFrame` and `onVideoFrame`: each
 * copies the frame out of its shared buffer and delivers it synchronously to frame observers.
 * Player events arrive through `postEvent` and are queued on `InternalEventHandler`, which passes
 * them to player observers on the handler's looper. `destroy` detaches the handler, clears every
 * observer list, destroys the native player, drops the buffers and zeroes the player id, so later
 * queued messages are discarded.
 */
package io.agora.mediaplayer.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import io.agora.mediaplayer.AudioFrameObserver;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;
import io.agora.mediaplayer.VideoFrameObserver;
import io.agora.mediaplayer.data.AudioFrame;
import io.agora.mediaplayer.data.MediaStreamInfo;
import io.agora.mediaplayer.data.VideoFrame;
import io.agora.mediaplayer.utils.ToolUtil;
import io.agora.rtc2.internal.AgoraLog;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AgoraMediaPlayer implements IMediaPlayerKit {

    private static final String TAG = AgoraMediaPlayer.class.getSimpleName() + "[player]";

    private static volatile boolean mIsLibLoaded = false;
    /**
     * Message codes; `handleMessage` switches on these values, taken from
     * `CallbackMessage.getWhat`.
     */
    private static final int PLAYER_STATE_CHANGED = 0;
    private static final int POSITION_CHANGED = 1;
    private static final int PLAYER_EVENT = 2;
    private static final int META_DATA = 3;

    private InternalEventHandler mEventHandler;
    private View renderView = null;
    private Context mContext = null;
    public ByteBuffer audioBuffer = null;
    public ByteBuffer videoBuffer = null;
    /**
     * Guards `mEventHandler` between `postEvent` and `destroy`.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Capacity of the shared video buffer. `onVideoFrame` reads width * height * 3 / 2 bytes, so
     * that count must not exceed it. For example, 1920x1080 needs 3,110,400 bytes.
     */
    private static final int VIDEO_DEFAULT_BUFFER_SIZE = 3499200;
    /**
     * 8192 bytes. `onAudioFrame` reads frameCount * bytesPerSample bytes, for example 480 * 2 =
     * 960.
     */
    private static final int AUDIO_DEFAULT_BUFFER_SIZE = 4096 * 2;

    private List<VideoFrameObserver> mVideoFrameObservers;
    private List<AudioFrameObserver> mAudioFrameObservers;
    private List<MediaPlayerObserver> mPlayerObservers;

    private int mListenerContext;
    /**
     * Set by `loadLibraries` so the library loads once per process, whichever instance comes
     * first.
     */
    private static boolean isLoadNative;
    private long mNativeMediaDataSource;
    private long mNativeAndroidIO;
    public long mNativetestrId;
    /**
     * `handleMessage` drops every message while this is 0, and `destroy` sets it to 0.
     */
    public long mNativeMediaPlayerId;
    private native final int nativeSetLogFilter(int filter);
    private native final int nativeMute(boolean mute);
    private native final boolean nativeIsmuted();
    private native final int nativeAdjustPlayoutVolume(int volume);
    private native final int nativeGetPlayoutVolume();
    private native final int nativeAdjustPublishSignalVolume(int volume);
    private native final int nativeOpen(String src, long startPos);
    private native final int nativeSetPlayerOption(String key, int value);
    private native final int nativeGetState();
    private native final int nativePlay();
    private native final int nativePause();
    private native final int nativeStop();
    private native final int nativeGetPlayPosition();
    private native final int nativeSeek(long newPos);
    private native final int nativeGetDuration();
    private native final int nativeGetStreamCount();
    private native final MediaStreamInfo nativeGetStreamInfo(int index);
    private native final int nativeChangePlaybackSpeed(int speed);
    private native final int nativeConnect(String channelName, String token, String userId);
    private native final int nativeDisconnect();
    private native final int nativePublishAudio();
    private native final int nativeUnPublishAudio();
    private native final int nativePublishVideo();
    private native final int nativeUnPublishVideo();
    private native final int nativeSelectAudioTrack(int index);
    private native final int nativeSetRenderMode(int renderMode);
    private native final int nativeSetview(Object surface);
    private native final int nativeDestory();
    private native final int nativeEnableVideoFrameCallback(boolean enable);
    private native final int nativeEnableAudioFrameCallback(boolean enable);

    public static native int nativeSetupAvJniEnv();

    private native final void nativeSetupPlayer(Object mPlayer, Object mContext, ByteBuffer videoBuffer, ByteBuffer audioBuffer);

    private static void onAudioFrame(Object mediaPlayerPtr,
                                     int frameCount,
                                     int sampleRate,
                                     int channel,
                                     int bytesPerSample,
                                     long timestamp) {
        // The argument is cast to WeakReference, matching the object handed to
        // `nativeSetupPlayer`. Once the player has been collected, the frame is ignored.
        AgoraMediaPlayer agoraMediaPlayer = (AgoraMediaPlayer) ((WeakReference) mediaPlayerPtr).get();
        if (agoraMediaPlayer == null)
            return;

        // The byte count is frameCount * bytesPerSample; `channel` is not part of it. `limit`
        // throws if the count exceeds the buffer's capacity.
        int count = frameCount * bytesPerSample;
        byte[] readBufTmp = new byte[count];
        agoraMediaPlayer.audioBuffer.limit(count);
        // Tracing a count of 960 from position 0: `get` leaves position 960; `flip` sets limit 960
        // and position 0; `put` writes the same bytes back to position 960; the last `flip` again
        // gives limit 960 and position 0. The buffer therefore ends ready for the next read, which
        // needs position 0.
        agoraMediaPlayer.audioBuffer.get(readBufTmp);
        agoraMediaPlayer.audioBuffer.flip();
        agoraMediaPlayer.audioBuffer.put(readBufTmp);
        agoraMediaPlayer.audioBuffer.flip();
        AudioFrame audioFrame = new AudioFrame(agoraMediaPlayer.audioBuffer, readBufTmp, sampleRate, bytesPerSample, channel, frameCount, timestamp);

        // Observers run synchronously on the calling thread while the list lock is held. An
        // observer must not register or unregister from inside `onFrame`, because this loop
        // iterates the live list.
        synchronized (agoraMediaPlayer.mAudioFrameObservers) {
            for (AudioFrameObserver audioFrameObserver : agoraMediaPlayer.mAudioFrameObservers) {
                audioFrameObserver.onFrame(audioFrame);
            }
        }
    }

    private static void onVideoFrame(Object mediaPlayerPtr,
                                     int frameFormat,
                                     int width,
                                     int height,
                                     int yStride,
                                     int rotationMode,
                                     long timestamp) {
        AgoraMediaPlayer agoraMediaPlayer = (AgoraMediaPlayer) ((WeakReference) mediaPlayerPtr).get();

        if (agoraMediaPlayer == null)
            return;

        // A frame of width * height * 3 / 2 bytes. For example, 640x480 gives 460,800 bytes,
        // traced through the same limit, get, flip, put and flip steps as the audio path.
        int count = width * height * 3 / 2;
        byte[] readBufTmp = new byte[count];
        agoraMediaPlayer.videoBuffer.limit(count);
        agoraMediaPlayer.videoBuffer.get(readBufTmp);
        agoraMediaPlayer.videoBuffer.flip();
        agoraMediaPlayer.videoBuffer.put(readBufTmp);
        agoraMediaPlayer.videoBuffer.flip();
        VideoFrame videoFrame = new VideoFrame(frameFormat, agoraMediaPlayer.videoBuffer, readBufTmp, width, height, yStride, rotationMode, timestamp);

        synchronized (agoraMediaPlayer.mVideoFrameObservers) {
            for (VideoFrameObserver videoFrameObserver : agoraMediaPlayer.mVideoFrameObservers) {
                videoFrameObserver.onFrame(videoFrame);
            }
        }
    }

    /**
     * Turns a native callback message into a handler message whose `what` is the message's own
     * code and whose `obj` is the message itself.
     */
    private static void postEvent(CallbackMessage msgParam) {

        AgoraLog.i(TAG, "post_event:" + msgParam.getWhat() + " " + msgParam.getState() + " " + msgParam.getValue() + " " + msgParam.getError());
        if (msgParam.getNativePlayer() == null) {
            return;
        }

        AgoraMediaPlayer agoraMediaPlayer = (AgoraMediaPlayer) ((WeakReference) msgParam.getNativePlayer()).get();
        if (agoraMediaPlayer == null) {
            return;
        }
        // Checking `mEventHandler` and sending under the lock that `destroy` holds while nulling
        // it means no message can be queued after `destroy` has detached the handler.
        agoraMediaPlayer.lock.lock();
        if (agoraMediaPlayer.mEventHandler != null) {
            Message m = agoraMediaPlayer.mEventHandler.obtainMessage(msgParam.getWhat(), msgParam);
            agoraMediaPlayer.mEventHandler.sendMessage(m);
        }
        agoraMediaPlayer.lock.unlock();
    }

    /**
     * The first applicable branch wins. A thread with its own looper keeps it; otherwise the main
     * looper is used. The argument is consulted only when both of those are null. The method
     * always returns 0.
     */
    private int setLooper(Looper looper) {
        if (Looper.myLooper() != null) {
            mEventHandler = new InternalEventHandler(this, Looper.myLooper());
        } else if (Looper.getMainLooper() != null) {
            mEventHandler = new InternalEventHandler(this, Looper.getMainLooper());
        } else if (looper != null) {
            mEventHandler = null;
        } else {
            mEventHandler = new InternalEventHandler(this, Looper.getMainLooper());
        }

        return 0;
    }

    public AgoraMediaPlayer(Context context) {
        // The native library must be loaded before the first native call below.
        loadLibraries();
        AgoraLog.i(TAG, "fild id:" + mNativeMediaPlayerId + " " + mNativetestrId + " " + this);
        // Direct buffers are allocated before `nativeSetupPlayer`, which receives them alongside
        // the weak reference. The frame callbacks later read frames from these same buffers.
        videoBuffer = ByteBuffer.allocateDirect(VIDEO_DEFAULT_BUFFER_SIZE);
        audioBuffer = ByteBuffer.allocateDirect(AUDIO_DEFAULT_BUFFER_SIZE);

        nativeSetupPlayer(new WeakReference<AgoraMediaPlayer>(this), context, videoBuffer, audioBuffer);
        this.mContext = context;
        mVideoFrameObservers = new ArrayList();
        mAudioFrameObservers = new ArrayList();
        mPlayerObservers = new ArrayList();
        // The handler binds to the constructing thread's looper, falling back to the main looper,
        // so player events are delivered on that thread.
        setLooper(null);


    }

    /**
     * The method is synchronized and sets the flag before loading. Concurrent constructors
     * therefore load the library only once.
     */
    public static synchronized void loadLibraries() {
        if (!isLoadNative) {
            isLoadNative = true;
            System.loadLibrary("AgoraMediaPlayer");
            AgoraLog.i(TAG, "loadLibrary");
        }
    }

    @Override
    public int setLogFilter(int logFilter) {
        // The mask keeps bits 0-3 and bit 11. For example, 0xFFFF becomes 0x080F and 0x0010
        // becomes 0.
        return nativeSetLogFilter(logFilter & 0x080f);
    }

    @Override
    public int mute(boolean muteState) {
        return nativeMute(muteState);
    }

    @Override
    public boolean isMuted() {
        return nativeIsmuted();
    }

    @Override
    public int adjustPlayoutVolume(int volume) {
        return nativeAdjustPlayoutVolume(volume);
    }

    @Override
    public int getPlayoutVolume() {
        return nativeGetPlayoutVolume();
    }

    @Override
    public int open(String source, long startPos) {
        AudioManager mAudioManager = null;
        // Audio routing is skipped entirely when no context is available.
        if (mContext != null)
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        if (mAudioManager != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A wired headset, or a connected Bluetooth headset profile, turns the speakerphone
            // off. Otherwise it is turned on. This runs on every `open`, before the native open.
            if (mAudioManager.isWiredHeadsetOn() ||
                    (bluetoothAdapter != null && BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET))) {
                // using headset
                mAudioManager.setSpeakerphoneOn(false);
            } else {
                mAudioManager.setSpeakerphoneOn(true);
            }
        }
        AgoraLog.i(TAG, "startPos");
        AgoraLog.i(TAG, "[player_java] open fild id:" + mNativeMediaPlayerId + " " + mNativetestrId);
        return nativeOpen(source, startPos);
    }

    @Override
    public int setPlayerOption(String key, int value) {
        return nativeSetPlayerOption(key, value);
    }

    @Override
    public int getState() {
        return nativeGetState();
    }

    @Override
    public int play() {
        AgoraLog.i(TAG, "[player_java] play fild id:" + mNativeMediaPlayerId + " " + mNativetestrId);
        return nativePlay();
    }

    @Override
    public int pause() {
        return nativePause();
    }

    @Override
    public int stop() {
        return nativeStop();
    }

    @Override
    public long getPlayPosition() {
        return nativeGetPlayPosition();
    }

    @Override
    public int seek(long newPos) {
        return nativeSeek(newPos);
    }

    @Override
    public long getDuration() {
        return nativeGetDuration();
    }

    @Override
    public int getStreamCount() {
        return nativeGetStreamCount();
    }

    @Override
    public MediaStreamInfo getStreamInfo(int index) {
        return nativeGetStreamInfo(index);
    }

    @Override
    public int selectAudioTrack(int index) {
        return nativeSelectAudioTrack(index);
    }

    @Override
    public int changePlaybackSpeed(Constants.MediaPlayerPlaySpeed speed) {
        // The enum is converted to its integer code through `Constants` before reaching native
        // code.
        return nativeChangePlaybackSpeed(Constants.MediaPlayerPlaySpeed.getValue(speed));
    }

    @Override
    public int setRenderMode(int renderMode) {
        return nativeSetRenderMode(renderMode);
    }

    @Override
    public int setView(View view) {
        AgoraLog.i(TAG, "[player_java] setView id:" + mNativeMediaPlayerId + " " + mNativetestrId);
        // The view reference is kept until `destroy` clears it.
        renderView = view;
        return nativeSetview(view);
    }

    @Override
    public int destroy() {

        // Nulling the handler under the lock stops `postEvent` from queueing new messages.
        // Messages already queued are dropped in `handleMessage` once the id below is 0.
        lock.lock();
        mEventHandler = null;
        lock.unlock();
        renderView = null;
        synchronized (mPlayerObservers) {
            mPlayerObservers.clear();
        }
        synchronized (mAudioFrameObservers) {
            mAudioFrameObservers.clear();
        }
        synchronized (mVideoFrameObservers) {
            mVideoFrameObservers.clear();
        }


        // Native teardown runs after observers are cleared and before the shared buffers are
        // released.
        nativeDestory();
        if (audioBuffer != null) {
            audioBuffer.clear();
            audioBuffer = null;
        }
        if (videoBuffer != null) {
            videoBuffer.clear();
            videoBuffer = null;
        }
        mNativeMediaPlayerId = 0;
        return 0;
    }

    @Override
    public int registerPlayerObserver(MediaPlayerObserver observer) {
        synchronized (mPlayerObservers) {
            // Adding an observer that is already registered leaves the list unchanged. The method
            // always returns 0.
            if (!mPlayerObservers.contains(observer)) {
                mPlayerObservers.add(observer);
            }
        }

        return 0;
    }

    @Override
    public int unRegisterPlayerObserver(MediaPlayerObserver observer) {
        synchronized (mPlayerObservers) {
            if (mPlayerObservers.contains(observer)) {
                mPlayerObservers.remove(observer);
            }
        }

        return 0;
    }

    @Override
    public int registerAudioFrameObserver(AudioFrameObserver observer) {
        synchronized (mAudioFrameObservers) {
            if (!mAudioFrameObservers.contains(observer))
                mAudioFrameObservers.add(observer);


            // Native audio frame delivery is enabled on every successful registration, since the
            // list is non-empty at this point.
            if (mAudioFrameObservers.size() > 0)
                nativeEnableAudioFrameCallback(true);
        }

        return 0;
    }

    @Override
    public void unRegisterAudioFrameObserver(AudioFrameObserver observer) {
        synchronized (mAudioFrameObservers) {
            if (mAudioFrameObservers.contains(observer))
                mAudioFrameObservers.remove(observer);

            // Delivery is switched off once the list is empty, including when the removed observer
            // was never registered.
            if (mAudioFrameObservers.size() == 0)
                nativeEnableAudioFrameCallback(false);
        }
    }

    @Override
    public int registerVideoFrameObserver(VideoFrameObserver observer) {
        synchronized (mVideoFrameObservers) {
            if (!mVideoFrameObservers.contains(observer))
                mVideoFrameObservers.add(observer);

            // Same rule as for audio: video frame delivery is enabled whenever at least one
            // observer is registered.
            if (mVideoFrameObservers.size() > 0)
                nativeEnableVideoFrameCallback(true);
        }

        return 0;
    }

    @Override
    public void unRegisterVideoFrameObserver(VideoFrameObserver observer) {
        synchronized (mVideoFrameObservers) {
            if (mVideoFrameObservers.contains(observer))
                mVideoFrameObservers.remove(observer);

            // Video frame delivery stops when the last observer is removed.
            if (mVideoFrameObservers.size() == 0)
                nativeEnableVideoFrameCallback(false);
        }
    }

    /**
     * Holds the player weakly, so queued messages do not keep a discarded player alive.
     */
    private static class InternalEventHandler extends Handler {
        private final WeakReference<AgoraMediaPlayer> mWeakPlayer;

        public InternalEventHandler(AgoraMediaPlayer mp, Looper looper) {
            super(looper);
            mWeakPlayer = new WeakReference<AgoraMediaPlayer>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            AgoraMediaPlayer player = mWeakPlayer.get();
            // Messages for a collected or destroyed player are logged and dropped.
            if (player == null || player.mNativeMediaPlayerId == 0) {
                AgoraLog.w(TAG, "AgoraMediaPlayer went away with unhandled events");
                return;
            }

            CallbackMessage callback = (CallbackMessage) (msg.obj);
            List<MediaPlayerObserver> playerObserverList = new ArrayList<>();

            // The observer list is copied under its lock and iterated without it. Observers can
            // therefore register or unregister from inside a callback without disturbing this
            // loop.
            synchronized (player.mPlayerObservers) {
                playerObserverList.addAll(player.mPlayerObservers);
            }
            switch (msg.what) {
                case PLAYER_STATE_CHANGED:
                    for (MediaPlayerObserver playerObserver : playerObserverList) {
                        // Integer state and error codes are mapped to their enum types through
                        // `ToolUtil` before delivery.
                        playerObserver.onPlayerStateChanged(ToolUtil.getMediaPlayerStateFromInt(callback.getState()), ToolUtil.getMediaPlayerErrorFromInt(callback.getError()));
                    }
                    return;
                case POSITION_CHANGED:
                    for (MediaPlayerObserver playerObserver : playerObserverList) {
                        playerObserver.onPositionChanged(callback.getValue());
                    }
                    return;
                case META_DATA:
                    for (MediaPlayerObserver playerObserver : playerObserverList) {
                        playerObserver.onMetaData(ToolUtil.getMediaPlayerMetadataTypeFromInt(callback.getValue()), callback.getInfo());
                    }
                    return;
                case PLAYER_EVENT:
                    for (MediaPlayerObserver playerObserver : playerObserverList) {
                        playerObserver.onPlayerEvent(ToolUtil.getMediaPlayerEventFromInt(callback.getValue()));
                    }
                    return;
                default:
                    // Codes outside the four constants are only logged.
                    AgoraLog.e(TAG, "Unknown message type " + msg.what);
                    return;
            }
        }
    }


}
