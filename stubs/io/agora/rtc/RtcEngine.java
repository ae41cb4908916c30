/*
 * Stand-in for Agora's RTC engine (the SDK is native media code talking to Agora's cloud and is not
 * rebuilt). The engines of this process share in-process channels: members of one channel hear
 * of each other's joining, leaving and media, as the SDK's callbacks tell. Codes are the SDK's:
 * 0 success, -2 invalid argument, -7 destroyed engine, -17 a join while in a channel. No camera,
 * microphone or network is used; what the other calls are given is kept.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.ChannelMediaInfo;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike Agora's SDK, which calls its event handler later on a thread of its own, every callback
 * here runs synchronously inside the call that causes it, on the calling thread; only volume
 * reports go through the main looper. Channels exist only in this process's static map, so only
 * engines created in this process ever meet.
 */
public class RtcEngine {
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static RtcEngine current;
    private static int lastAssignedUid = 1000;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;
    private String channel;
    private int uid;
    private long joinedAt;
    private String token;
    private boolean audioEnabled = true;
    private boolean audioMuted;
    private boolean videoEnabled;
    private Runnable volumeIndication;
    private int role = 2;
    private int profile;
    private int playbackVolume = 100;
    private VideoEncoderConfiguration encoderConfiguration;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private final Map<Integer, int[]> renderModes = new HashMap<>();
    private boolean previewing;
    private BeautyOptions beautyOptions;
    private LiveTranscoding transcoding;
    private final Set<String> publishUrls = new HashSet<>();
    private String mixingFile;
    private boolean defaultSpeaker;
    private Boolean speaker;
    private ChannelMediaRelayConfiguration relay;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("an app id is needed");
        }
        current = new RtcEngine(handler);
        return current;
    }

    public static synchronized void destroy() {
        if (current != null) {
            if (current.channel != null) {
                current.leave();
            }
            current.mainHandler.removeCallbacks(current.volumeIndication);
            current.destroyed = true;
            current = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    private int check(boolean valid) {
        return destroyed ? -7 : valid ? 0 : -2;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        int code = check(!empty(channelName));
        if (code != 0 || channel != null) {
            return code != 0 ? code : -17;
        }
        List<RtcEngine> members = channels.computeIfAbsent(channelName, name -> new ArrayList<>());
        this.token = token;
        channel = channelName;
        // A uid of 0 gets the next number after 1000, counted per process (1001, then 1002), where
        // Agora's server would pick it.
        uid = optionalUid != 0 ? optionalUid : ++lastAssignedUid;
        joinedAt = SystemClock.elapsedRealtime();
        // State 3 and onJoinChannelSuccess are reported before joinChannel returns 0, not later
        // once a server has answered as in Agora's SDK.
        handler.onConnectionStateChanged(3, 1);
        handler.onJoinChannelSuccess(channel, uid, 0);
        for (RtcEngine other : members) {
            other.handler.onUserJoined(uid, 0);
            showMedia(other);
            handler.onUserJoined(other.uid, 0);
            other.showMedia(this);
        }
        members.add(this);
        return 0;
    }

    // Tells the member `to` that this engine's audio and video, those that are on, are decoding.
    private void showMedia(RtcEngine to) {
        if (audioOn()) {
            to.handler.onRemoteAudioStateChanged(uid, 2, 0, 0);
        }
        if (videoEnabled) {
            to.handler.onRemoteVideoStateChanged(uid, 2, 0, 0);
        }
    }

    public int leaveChannel() {
        if (destroyed) {
            return -7;
        }
        if (channel != null) {
            IRtcEngineEventHandler.RtcStats stats = leave();
            handler.onLeaveChannel(stats);
            handler.onConnectionStateChanged(1, 5);
        }
        return 0;
    }

    private IRtcEngineEventHandler.RtcStats leave() {
        List<RtcEngine> members = channels.get(channel);
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = members.size();
        members.remove(this);
        if (members.isEmpty()) {
            channels.remove(channel);
        }
        channel = null;
        for (RtcEngine other : members) {
            other.handler.onUserOffline(uid, 0);
        }
        return stats;
    }

    public int getConnectionState() {
        return channel != null ? 3 : 1;
    }

    private boolean audioOn() {
        return audioEnabled && !audioMuted;
    }

    // Sets this engine's audio or video; when that turns it on or off in a channel, the others
    // hear of it (2 decoding, reason 6 unmuted / 0 stopped, reason 5 muted).
    private int setMedia(boolean audio, boolean enabled, boolean muted) {
        if (destroyed) {
            return -7;
        }
        boolean was = audio ? audioOn() : videoEnabled;
        if (audio) {
            audioEnabled = enabled;
            audioMuted = muted;
        } else {
            videoEnabled = enabled;
        }
        boolean on = audio ? audioOn() : videoEnabled;
        if (channel != null && on != was) {
            for (RtcEngine other : channels.get(channel)) {
                if (other != this && audio) {
                    other.handler.onRemoteAudioStateChanged(uid, on ? 2 : 0, on ? 6 : 5, 0);
                } else if (other != this) {
                    other.handler.onRemoteVideoStateChanged(uid, on ? 2 : 0, on ? 6 : 5, 0);
                }
            }
        }
        return 0;
    }

    public int enableAudio() {
        return setMedia(true, true, audioMuted);
    }

    public int disableAudio() {
        return setMedia(true, false, audioMuted);
    }

    public int muteLocalAudioStream(boolean muted) {
        return setMedia(true, audioEnabled, muted);
    }

    public int enableVideo() {
        return setMedia(false, true, false);
    }

    public int disableVideo() {
        return setMedia(false, false, false);
    }

    public int setClientRole(int role) {
        int code = check(role == 1 || role == 2);
        if (code == 0) {
            this.role = role;
        }
        return code;
    }

    public int setChannelProfile(int profile) {
        int code = check(profile >= 0 && profile <= 2);
        if (code == 0) {
            this.profile = profile;
        }
        return code;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        int code = check(configuration.dimensions.width > 0 && configuration.dimensions.height > 0);
        if (code == 0) {
            encoderConfiguration = configuration;
        }
        return code;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        int code = check(true);
        if (code == 0) {
            localCanvas = canvas;
        }
        return code;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        int code = check(true);
        if (code == 0) {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return code;
    }

    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        return setRemoteRenderMode(0, renderMode, mirrorMode);
    }

    // The local user's modes are kept under uid 0.
    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) {
        int code = check(true);
        if (code == 0) {
            renderModes.put(uid, new int[] {renderMode, mirrorMode});
        }
        return code;
    }

    public int startPreview() {
        int code = check(true);
        if (code == 0) {
            previewing = true;
        }
        return code;
    }

    public int stopPreview() {
        int code = check(true);
        if (code == 0) {
            previewing = false;
        }
        return code;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        int code = check(true);
        if (code == 0) {
            beautyOptions = enabled ? options : null;
        }
        return code;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        int code = check(volume >= 0 && volume <= 400);
        if (code == 0) {
            playbackVolume = volume;
        }
        return code;
    }

    public int renewToken(String token) {
        int code = check(!empty(token));
        if (code == 0) {
            this.token = token;
        }
        return code;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        int code = check(transcoding.width > 0 && transcoding.height > 0);
        if (code == 0) {
            this.transcoding = transcoding;
            if (channel != null) {
                handler.onTranscodingUpdated();
            }
        }
        return code;
    }

    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        int code = check(!empty(url));
        if (code == 0) {
            publishUrls.add(url);
        }
        return code;
    }

    public int removePublishStreamUrl(String url) {
        return check(!destroyed && publishUrls.remove(url));
    }

    // A file given by a local path must exist; a url ("scheme://...") is taken as it is.
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        int code = check(filePath != null && (filePath.contains("://") || new File(filePath).isFile()));
        if (code == 0) {
            mixingFile = filePath;
        }
        return code;
    }

    // Every interval ms on the main looper while in a channel: one AudioVolumeInfo for each
    // member whose audio is on (uid 0 for the local user), then the first such remote uid as the
    // active speaker. An interval of 0 or less stops it.
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        if (destroyed) {
            return -7;
        }
        mainHandler.removeCallbacks(volumeIndication);
        volumeIndication = null;
        if (interval > 0) {
            volumeIndication = new Runnable() {
                @Override
                public void run() {
                    if (channel != null) {
                        indicateVolumes(reportVad);
                    }
                    mainHandler.postDelayed(this, interval);
                }
            };
            mainHandler.postDelayed(volumeIndication, interval);
        }
        return 0;
    }

    private void indicateVolumes(boolean reportVad) {
        List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
        int activeSpeaker = 0;
        for (RtcEngine member : channels.get(channel)) {
            if (member.audioOn()) {
                IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                info.uid = member == this ? 0 : member.uid;
                // Here vad is 1 for the local user whenever reportVad is set and its audio is on,
                // AudioVolumeInfo carries no volume and totalVolume is always 0, whereas Agora
                // reports measured volumes and sets vad from detected voice.
                info.vad = member == this && reportVad ? 1 : 0;
                speakers.add(info);
                activeSpeaker = activeSpeaker == 0 ? info.uid : activeSpeaker;
            }
        }
        handler.onAudioVolumeIndication(speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), 0);
        if (activeSpeaker != 0) {
            handler.onActiveSpeaker(activeSpeaker);
        }
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        int code = check(true);
        if (code == 0) {
            defaultSpeaker = defaultToSpeaker;
        }
        return code;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        int code = check(true);
        if (code == 0) {
            speaker = enabled;
        }
        return code;
    }

    public boolean isSpeakerphoneEnabled() {
        return speaker != null ? speaker : defaultSpeaker;
    }

    public int startChannelMediaRelay(ChannelMediaRelayConfiguration configuration) {
        ChannelMediaInfo src = configuration.getSrcChannelMediaInfo();
        boolean valid = src != null && !empty(src.channelName) && !configuration.getDestChannelMediaInfos().isEmpty();
        for (ChannelMediaInfo dest : configuration.getDestChannelMediaInfos().values()) {
            valid = valid && dest != null && !empty(dest.channelName);
        }
        int code = check(valid);
        if (code == 0) {
            // States 1 and 2 and event 3 are reported at once, inside this call, and nothing
            // reaches the destination channels; Agora's SDK reports them over time as the relay
            // connects.
            relay = configuration;
            handler.onChannelMediaRelayStateChanged(1, 0);
            handler.onChannelMediaRelayStateChanged(2, 0);
            handler.onChannelMediaRelayEvent(3);
        }
        return code;
    }

    public int stopChannelMediaRelay() {
        int code = check(true);
        if (code == 0) {
            relay = null;
            handler.onChannelMediaRelayStateChanged(0, 0);
        }
        return code;
    }
}
