/*
 * Wraps a voice and video RTC engine as a Weex component that script code drives through annotated
 * methods. The script must call create first, because it builds the engine held in rtcEngine that
 * every other method uses. The video setup methods then add renderer views to the RelativeLayout
 * made in initComponentHostView. Each method passes its JSON options to one engine call and
 * returns the integer result through the callback as a map with code and message, where code 0
 * means success. Engine events go the other way: the handler given at creation packs its arguments
 * into a detail map and fires a component event on the main thread, and destroy releases the
 * engine.
 */
package cn.ralrefen.uniplugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.AgoraImage;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.ChannelMediaInfo;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The host view is a RelativeLayout, and renderer surfaces for local and remote video are stacked
 * into it as children. rtcEngine stays null until create succeeds, and videoView holds only the
 * most recently created renderer surface.
 */
public class AgoraView extends WXComponent<RelativeLayout> {
    //布局控件
    private RelativeLayout relativeLayout;
    //RtcEngine对象
    private RtcEngine rtcEngine;
    //SurfaceView视图（渲染视频画面）
    private SurfaceView videoView = null;
    /**
     * Weex builds the component from the page instance, parent container and component data. No
     * engine or view is made here, and the host view comes later from initComponentHostView.
     */
    public AgoraView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
    //创建控件
    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        //创建布局控件
        relativeLayout = new RelativeLayout(context);
        //设置布局参数
        ViewGroup.LayoutParams viewGroupLayoutParams = new RelativeLayout.LayoutParams(100, 100);
        // The 100 by 100 size is in pixels, as Android layout params take. The layout is kept in
        // relativeLayout so that setupLocalVideo and setupRemoteVideo can add children to it
        // later.
        relativeLayout.setLayoutParams(viewGroupLayoutParams);
        return relativeLayout;
    }
    /**
     * uiThread = true makes Weex run create on the UI thread. It builds the engine from
     * options.appid with a handler that forwards selected engine callbacks as component events. On
     * success the reply holds only a message. If RtcEngine.create throws, the reply holds code 0
     * with a failure message, so code 0 here does not signal success the way it does in the other
     * methods.
     */
    @JSMethod(uiThread = true)
    public void create(JSONObject options, JSCallback callback) {
        // One reply map is filled by whichever branch runs and is sent once, after the try block.
        Map<String, Object> map = new HashMap<>();
        try {
            // The anonymous handler below stays with the engine for its lifetime. Each override
            // builds its payload on the calling thread and defers only fireEvent to the main
            // looper.
            rtcEngine = RtcEngine.create(getContext(), options.getString("appid"), new IRtcEngineEventHandler() {
                // Every handler produces the same shape: an inner map of the callback's arguments
                // wrapped under the key detail. For example, channel "room1" with uid 42 gives
                // detail {channelName: "room1", uid: 42}. The elapsed argument is dropped here.
                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("channelName", channel);
                    map1.put("uid", uid);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    // Posting to a Handler on the main looper moves fireEvent onto the main
                    // thread, whichever thread the engine calls this handler on. eventData is
                    // effectively final, which the anonymous Runnable needs in order to capture
                    // it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onJoinChannelSuccess", eventData);
                        }
                    });

                }

                // Only the joining user's uid is forwarded, and elapsed is dropped.
                @Override
                public void onUserJoined(int uid, int elapsed) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("uid", uid);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onUserJoined",  eventData);
                        }
                    });
                }
                // state and reason go to the script as the engine's raw integers, with no
                // translation. elapsed is dropped.
                @Override
                public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("uid", uid);
                    map1.put("state", state);
                    map1.put("reason", reason);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onRemoteVideoStateChanged", eventData);
                        }
                    });
                }
                // Works like onRemoteVideoStateChanged but for remote audio: raw state and reason
                // integers plus uid, without elapsed.
                @Override
                public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("uid", uid);
                    map1.put("state", state);
                    map1.put("reason", reason);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onRemoteAudioStateChanged", eventData);
                        }
                    });
                }
                // Only totalDuration and users are read from the RtcStats object, and no other
                // statistics are forwarded.
                @Override
                public void onLeaveChannel(RtcStats stats) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("totalDuration", stats.totalDuration);
                    map1.put("users", stats.users);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onLeaveChannel", eventData);
                        }
                    });
                }
                // reason is the engine's raw integer for why the user went offline.
                @Override
                public void onUserOffline(int uid, int reason) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("uid", uid);
                    map1.put("reason", reason);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onUserOffline", eventData);
                        }
                    });
                }
                // The engine gives no arguments here, so detail carries the constant update: true.
                @Override
                public void onTranscodingUpdated() {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("update", true);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onTranscodingUpdated", eventData);
                        }
                    });
                }

                // The token about to expire is passed back, and the script can answer by sending a
                // fresh token to renewToken.
                @Override
                public void onTokenPrivilegeWillExpire(String token) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("token", token);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onTokenPrivilegeWillExpire", eventData);
                        }
                    });
                }

                // Both values are the engine's raw connection state and reason integers.
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("state", state);
                    map1.put("reason", reason);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onConnectionStateChanged", eventData);
                        }
                    });
                }

                // This callback has no arguments, so detail carries the constant connectionLost:
                // true.
                @Override
                public void onConnectionLost() {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("connectionLost", true);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onConnectionLost", eventData);
                        }
                    });
                }

                // detail maps each speaker's uid, turned into a string so it can serve as a JSON
                // key, to that speaker's vad value. totalVolume and per-speaker volume are not
                // sent. For speakers uid 0 with vad 1 and uid 1234 with vad 0, detail is {"0": 1,
                // "1234": 0}. A repeated uid keeps its last entry, and an empty array gives an
                // empty detail.
                @Override
                public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                    Map<String, Object> map1 = new HashMap<>();
                    for (AudioVolumeInfo speaker : speakers){
                        map1.put(speaker.uid + "",  speaker.vad);
                    }
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onAudioVolumeIndication", eventData);
                        }
                    });
                }

                // Only the uid of the current active speaker is forwarded.
                @Override
                public void onActiveSpeaker(int uid) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("uid", uid);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onActiveSpeaker", eventData);
                        }
                    });
                }

                // Reports the relay started by startChannelMediaRelay as the engine's raw state
                // and code integers.
                @Override
                public void onChannelMediaRelayStateChanged(int state, int code) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("state", state);
                    map1.put("code", code);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onChannelMediaRelayStateChanged", eventData);
                        }
                    });
                }

                // The single code is the engine's raw relay event integer.
                @Override
                public void onChannelMediaRelayEvent(int code) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("code", code);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", map1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onChannelMediaRelayEvent", eventData);
                        }
                    });
                }
            });
            // This line runs only when RtcEngine.create returned without throwing.
            map.put("message", "RtcEngine create成功");
        } catch (Exception e) {
            map.put("code", 0);
            map.put("message", "RtcEngine create失败");
        }
        // invokeAndKeepAlive leaves the script callback registered after this call, so the bridge
        // does not discard it. Each method in this class invokes it at most once per call.
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Most methods below share one pattern. They call the engine once, then put the returned int
     * into code with a message ending in 成功 for 0 or 失败 otherwise. Because code is passed back
     * unchanged, a negative engine error reaches the script as it is.
     */
    @JSMethod
    public void enableVideo(JSCallback callback) {
        //enableVideo
        int code = rtcEngine.enableVideo();
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "enableVideo成功");
        } else {
            map.put("code", code);
            map.put("message", "enableVideo失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Follows the same pattern as enableVideo, using the engine's disableVideo result.
     */
    @JSMethod
    public void disableVideo(JSCallback callback) {
        //disableVideo
        int code = rtcEngine.disableVideo();
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "disableVideo成功");
        } else {
            map.put("code", code);
            map.put("message", "disableVideo失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Follows the same pattern as enableVideo, using the engine's enableAudio result.
     */
    @JSMethod
    public void enableAudio(JSCallback callback) {
        //enableAudio
        int code = rtcEngine.enableAudio();
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "enableAudio成功");
        } else {
            map.put("code", code);
            map.put("message", "enableAudio失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Follows the same pattern as enableVideo, using the engine's disableAudio result.
     */
    @JSMethod
    public void disableAudio(JSCallback callback) {
        //disableAudio
        int code = rtcEngine.disableAudio();
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "disableAudio成功");
        } else {
            map.put("code", code);
            map.put("message", "disableAudio失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Only width, height and mirrorMode come from options. The frame rate is fixed at 15 fps, the
     * bitrate argument at 0 and the orientation at fixed portrait. For example, width 640 and
     * height 360 request 640x360 encoding at 15 fps in fixed portrait mode.
     */
    @JSMethod
    public void setVideoEncoderConfiguration(JSONObject options, JSCallback callback) {
        //setVideoEncoderConfiguration 视频配置
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(options.getInteger("width"), options.getInteger("height")),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        );
        // This is set on the public field after construction because the constructor call above
        // takes no mirror value.
        configuration.mirrorMode = options.getInteger("mirrorMode");
        int code = rtcEngine.setVideoEncoderConfiguration(configuration);
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setVideoEncoderConfiguration成功");
        } else {
            map.put("code", code);
            map.put("message", "setVideoEncoderConfiguration失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * roleNum goes straight through as the engine's role integer. Note that the reply messages say
     * setClient rather than setClientRole.
     */
    @JSMethod
    public void setClientRole(int roleNum, JSCallback callback) {
        //setClientRole
        int code = rtcEngine.setClientRole(roleNum);
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setClient成功");
        } else {
            map.put("code", code);
            map.put("message", "setClient失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Each call creates a new SurfaceView, adds it to the layout and stores it in videoView,
     * replacing the earlier reference. Views added by earlier calls stay in the layout. The view
     * is added before the engine call, so it stays attached even when the reply reports failure.
     */
    @JSMethod
    public void setupLocalVideo(JSONObject options, JSCallback callback) {
        //setupLocalVideo 本地视频
        videoView = RtcEngine.CreateRendererView(getContext());
        // The media overlay flag places this surface above other SurfaceViews in the window, so a
        // later-added renderer can draw over an earlier one.
        videoView.setZOrderMediaOverlay(true);
        relativeLayout.addView(videoView);
        // If reading the options throws JSONException the code is -1, so the callback reports
        // failure.
        int code = 0;
        try {
            // The canvas binds the view to a channel name and uid in hidden render mode, which
            // scales the video to fill the view and crops what overflows.
            code = rtcEngine.setupLocalVideo(new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, options.getString("channelName"), options.getInteger("uid")));
        } catch (JSONException e) {
            e.printStackTrace();
            code = -1;
        }
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setupLocalVideo成功");
        } else {
            map.put("code", code);
            map.put("message", "setupLocalVideo失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * renderMode and mirrorMode are raw engine integers, and they apply to the local view bound by
     * setupLocalVideo.
     */
    @JSMethod
    public void setLocalRenderMode(JSONObject options, JSCallback callback) {
        //setLocalRenderMode 本地渲染模式
        int code = rtcEngine.setLocalRenderMode(options.getInteger("renderMode"), options.getInteger("mirrorMode"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setLocalRenderMode成功");
        } else {
            map.put("code", code);
            map.put("message", "setLocalRenderMode失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Runs the same steps as setupLocalVideo but binds the canvas to a remote uid. videoView is
     * shared with the local path, so afterwards it points at this remote view.
     */
    @JSMethod
    public void setupRemoteVideo(JSONObject options, JSCallback callback) {
        //setupRemoteVideo  远程视频（onUserJoined）
        videoView = RtcEngine.CreateRendererView(getContext());
        // Uses the same overlay flag as the local view, so the surface added last is drawn on top.
        videoView.setZOrderMediaOverlay(true);
        relativeLayout.addView(videoView);
        // As with setupLocalVideo, a JSONException gives code -1 and the callback reports
        // failure.
        int code = 0;
        try {
            // A uid that matches no remote user still returns whatever code the engine gives, and
            // the view stays attached either way.
            code = rtcEngine.setupRemoteVideo(new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, options.getString("channelName"), options.getInteger("uid")));
        } catch (JSONException e) {
            e.printStackTrace();
            code = -1;
        }
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setupRemoteVideo成功");
        } else {
            map.put("code", code);
            map.put("message", "setupRemoteVideo失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * uid selects which remote user's rendering changes. renderMode and mirrorMode are raw engine
     * integers.
     */
    @JSMethod
    public void setRemoteRenderMode(JSONObject options, JSCallback callback) {
        //setRemoteRenderMode 远程渲染模式
        int code = rtcEngine.setRemoteRenderMode(options.getInteger("uid"), options.getInteger("renderMode"), options.getInteger("mirrorMode"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setRemoteRenderMode成功");
        } else {
            map.put("code", code);
            map.put("message", "setRemoteRenderMode失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Starts the local camera preview, which renders into the view bound by setupLocalVideo.
     */
    @JSMethod
    public void startPreview(JSCallback callback) {
        //startPreview 开始视频预览
        int code = rtcEngine.startPreview();
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "startPreview成功");
        } else {
            map.put("code", code);
            map.put("message", "startPreview失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Stops the preview started by startPreview and replies with the usual code and message.
     */
    @JSMethod
    public void stopPreview(JSCallback callback) {
        //stopPreview 结束视频预览
        int code = rtcEngine.stopPreview();
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "stopPreview成功");
        } else {
            map.put("code", code);
            map.put("message", "stopPreview失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Acts only when options.enabled is true. In that case it turns on beauty effects built from
     * contrastLevel as an integer and lightening, smoothness and redness as floats. When enabled
     * is false, no engine call is made and the callback is never invoked.
     */
    @JSMethod
    public void setBeautyEffectOptions(JSONObject options, JSCallback callback) {
        //setBeautyEffectOptions 美颜
        if(options.getBoolean("enabled") == true) {
            int code = rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(options.getInteger("contrastLevel"), options.getFloat("lightening"),  options.getFloat("smoothness"), options.getFloat("redness")));
            Map<String, Object> map = new HashMap<>();
            if(code == 0) {
                map.put("code", code);
                map.put("message", "setBeautyEffectOptions成功");
            } else {
                map.put("code", code);
                map.put("message", "setBeautyEffectOptions失败");
            }
            callback.invokeAndKeepAlive(map);
        }
    }
    /**
     * profile is passed through as the engine's raw channel profile integer.
     */
    @JSMethod
    public void setChannelProfile(JSONObject options, JSCallback callback) {
        //setChannelProfile 频道通信模式
        int code = rtcEngine.setChannelProfile(options.getInteger("profile"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setChannelProfile成功");
        } else {
            map.put("code", code);
            map.put("message", "setChannelProfile失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * token, channelName and uid come from options, while the optional info argument is always the
     * fixed string "Extra Optional Data". A code of 0 means the request was accepted; the actual
     * join arrives later as the onJoinChannelSuccess event.
     */
    @JSMethod
    public void joinChannel(JSONObject options, JSCallback callback) {
        //joinChannel 加入频道
        int code = rtcEngine.joinChannel(options.getString("token"), options.getString("channelName"), "Extra Optional Data", options.getInteger("uid"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "joinChannel成功");
        } else {
            map.put("code", code);
            map.put("message", "joinChannel失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * The final call statistics arrive afterwards through the onLeaveChannel event. Note that the
     * success message is spelled leaveChannele.
     */
    @JSMethod
    public void leaveChannel(JSCallback callback) {
        //leaveChannel 离开频道
        int code = rtcEngine.leaveChannel();
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "leaveChannele成功");
        } else {
            map.put("code", code);
            map.put("message", "leaveChannel失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * volume is passed through as the engine's raw integer.
     */
    @JSMethod
    public void adjustPlaybackSignalVolume(JSONObject options, JSCallback callback) {
        //adjustPlaybackSignalVolume 调节播放音量
        int code = rtcEngine.adjustPlaybackSignalVolume(options.getInteger("volume"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "adjustPlaybackSignalVolume成功");
        } else {
            map.put("code", code);
            map.put("message", "adjustPlaybackSignalVolume失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Copies flat option keys onto a LiveTranscoding: audio channels and bitrate, canvas size,
     * video bitrate and frame rate, and a background image whose url, position and size come from
     * the backgroundImage keys. Each element of users becomes one TranscodingUser. For example,
     * users [{uid: 1, x: 0, y: 0, width: 360, height: 640, zOrder: 1, audioChannel: 0}] places one
     * 360x640 user at the top-left corner.
     */
    @JSMethod
    public void setLiveTranscoding(JSONObject options, JSCallback callback) {
        //setLiveTranscoding 直播转码
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.audioChannels = options.getInteger("audioChannels");
        transcoding.audioBitrate = options.getInteger("audioBitrate");
        transcoding.width = options.getInteger("width");
        transcoding.height = options.getInteger("height");
        AgoraImage backgroundImage = new AgoraImage();
        backgroundImage.url = options.getString("backgroundImageUrl");
        backgroundImage.x = options.getInteger("backgroundImageX");
        backgroundImage.y = options.getInteger("backgroundImageY");
        backgroundImage.width = options.getInteger("backgroundImageWidth");
        backgroundImage.height = options.getInteger("backgroundImageHeight");
        transcoding.backgroundImage = backgroundImage;
        transcoding.videoBitrate = options.getInteger("videoBitrate");
        transcoding.videoFramerate = options.getInteger("videoFramerate");
        JSONArray jsonArray = options.getJSONArray("users");
        ArrayList<LiveTranscoding.TranscodingUser> transcodingUsers = new ArrayList<>();
        // toJavaList turns each array element into a JSONObject so its keys can be read with
        // getInteger. An empty users array produces an empty user list.
        for (JSONObject item : jsonArray.toJavaList(JSONObject.class)) {
            LiveTranscoding.TranscodingUser transcodingUser = new LiveTranscoding.TranscodingUser();
            transcodingUser.uid = item.getInteger("uid");
            transcodingUser.x = item.getInteger("x");
            transcodingUser.y = item.getInteger("y");
            transcodingUser.zOrder = item.getInteger("zOrder");
            transcodingUser.audioChannel = item.getInteger("audioChannel");
            transcodingUser.width = item.getInteger("width");
            transcodingUser.height = item.getInteger("height");
            transcodingUsers.add(transcodingUser);
        }
        // setUsers installs the built list as the transcoding layout's users before the engine
        // receives the object.
        transcoding.setUsers(transcodingUsers);
        int code = rtcEngine.setLiveTranscoding(transcoding);
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setLiveTranscoding成功");
        } else {
            map.put("code", code);
            map.put("message", "setLiveTranscoding失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * When transcodingEnabled is true, the stream pushed to url uses the layout set by
     * setLiveTranscoding.
     */
    @JSMethod
    public void addPublishStreamUrl(JSONObject options, JSCallback callback) {
        //addPublishStreamUrl 推流
        int code = rtcEngine.addPublishStreamUrl(options.getString("url"), options.getBoolean("transcodingEnabled"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "addPublishStreamUrl成功");
        } else {
            map.put("code", code);
            map.put("message", "addPublishStreamUrl失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Stops the stream that addPublishStreamUrl started for the same url.
     */
    @JSMethod
    public void removePublishStreamUrl(JSONObject options, JSCallback callback) {
        //removePublishStreamUrl 停止推流
        int code = rtcEngine.removePublishStreamUrl(options.getString("url"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "removePublishStreamUrl成功");
        } else {
            map.put("code", code);
            map.put("message", "removePublishStreamUrl失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * The token is typically the fresh one sent in reply to the onTokenPrivilegeWillExpire event.
     */
    @JSMethod
    public void renewToken(JSONObject options, JSCallback callback) {
        //renewToken 刷新token
        int code = rtcEngine.renewToken(options.getString("token"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "renewToken成功");
        } else {
            map.put("code", code);
            map.put("message", "renewToken失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * Unlike the other methods, the reply holds only the engine's raw state integer under
     * connectionState, with no code or message.
     */
    @JSMethod
    public void getConnectionState(JSCallback callback) {
        //getConnectionState 获取连接状态
        int connectionState = rtcEngine.getConnectionState();
        Map<String, Object> map = new HashMap<>();
        map.put("connectionState", connectionState);
        callback.invokeAndKeepAlive(map);
    }
    /**
     * filePath, loopback, replace and cycle are passed to the engine in that order, with the
     * Boolean and Integer values unboxed.
     */
    @JSMethod
    public void startAudioMixing(JSONObject options, JSCallback callback) {
        //startAudioMixing 开始混音
        int code = rtcEngine.startAudioMixing(options.getString("filePath"), options.getBoolean("loopback"), options.getBoolean("replace"), options.getInteger("cycle"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "startAudioMixing成功");
        } else {
            map.put("code", code);
            map.put("message", "startAudioMixing失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * interval, smooth and reportVad configure the reports, which then arrive as
     * onAudioVolumeIndication events.
     */
    @JSMethod
    public void enableAudioVolumeIndication(JSONObject options, JSCallback callback) {
        //enableAudioVolumeIndication 启用音量提示
        int code = rtcEngine.enableAudioVolumeIndication(options.getInteger("interval"), options.getInteger("smooth"), options.getBoolean("reportVad"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "enableAudioVolumeIndication成功");
        } else {
            map.put("code", code);
            map.put("message", "enableAudioVolumeIndication失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * defaultSpeaker chooses the speakerphone or the earpiece as the default audio route.
     */
    @JSMethod
    public void setDefaultAudioRoutetoSpeakerphone(JSONObject options, JSCallback callback) {
        //setDefaultAudioRoutetoSpeakerphone 设置默认扬声器
        int code = rtcEngine.setDefaultAudioRoutetoSpeakerphone(options.getBoolean("defaultSpeaker"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setDefaultAudioRoutetoSpeakerphone成功");
        } else {
            map.put("code", code);
            map.put("message", "setDefaultAudioRoutetoSpeakerphone失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * enableSpeaker switches the current audio output to the speakerphone when true.
     */
    @JSMethod
    public void setEnableSpeakerphone(JSONObject options, JSCallback callback) {
        //setEnableSpeakerphone 手机扬声器
        int code = rtcEngine.setEnableSpeakerphone(options.getBoolean("enableSpeaker"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "setEnableSpeakerphone成功");
        } else {
            map.put("code", code);
            map.put("message", "setEnableSpeakerphone失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * The engine returns a boolean, which is turned into code 0 when the speakerphone is enabled
     * and -1 when it is not. Here -1 is not an engine error code.
     */
    @JSMethod
    public void isSpeakerphoneEnabled(JSCallback callback) {
        //isSpeakerphoneEnabled 扬声器是否启用
        boolean speakerphoneEnabled = rtcEngine.isSpeakerphoneEnabled();
        Map<String, Object> map = new HashMap<>();
        if(speakerphoneEnabled){
            map.put("code", 0);
            map.put("message", "扬声器已启用");
        } else {
            map.put("code", -1);
            map.put("message", "扬声器未启用");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * The source channel is built from srcChannelName and srcToken with uid 0. One destination is
     * registered, keyed by destChannelName, with destToken and options.uid. Progress comes back
     * through the onChannelMediaRelayStateChanged and onChannelMediaRelayEvent events.
     */
    @JSMethod
    public void startChannelMediaRelay(JSONObject options, JSCallback callback) {
        //startChannelMediaRelay 跨频道媒体流转发
        ChannelMediaRelayConfiguration configuration = new ChannelMediaRelayConfiguration();
        configuration.setSrcChannelInfo(new ChannelMediaInfo(options.getString("srcChannelName"), options.getString("srcToken"), 0));
        configuration.setDestChannelInfo(options.getString("destChannelName"), new ChannelMediaInfo(options.getString("destChannelName"), options.getString("destToken"), options.getInteger("uid")));
        int code = rtcEngine.startChannelMediaRelay(configuration);
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "startChannelMediaRelay成功");
        } else {
            map.put("code", code);
            map.put("message", "startChannelMediaRelay失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    //updateChannelMediaRelay 更新跨频道媒体流转发（暂时没有效果）
    @JSMethod
    public void updateChannelMediaRelay() {
    }
    /**
     * Ends the relay begun by startChannelMediaRelay and replies with the usual code and message.
     */
    @JSMethod
    public void stopChannelMediaRelay(JSCallback callback) {
        //stopChannelMediaRelay 停止跨频道媒体流转发
        int code = rtcEngine.stopChannelMediaRelay();
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "stopChannelMediaRelay成功");
        } else {
            map.put("code", code);
            map.put("message", "stopChannelMediaRelay失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * muted true stops sending local audio, and false resumes it.
     */
    @JSMethod
    public void muteLocalAudioStream(JSONObject options, JSCallback callback) {
        //muteLocalAudioStream 本地音频流静音/取消
        int code = rtcEngine.muteLocalAudioStream(options.getBoolean("muted"));
        Map<String, Object> map = new HashMap<>();
        if(code == 0) {
            map.put("code", code);
            map.put("message", "muteLocalAudioStream成功");
        } else {
            map.put("code", code);
            map.put("message", "muteLocalAudioStream失败");
        }
        callback.invokeAndKeepAlive(map);
    }
    /**
     * destroy is exposed to script and is also run by Weex when the component is removed. The
     * static RtcEngine.destroy releases the engine before the base class tears down the component.
     * rtcEngine still holds the old reference afterwards, so create must run again before any
     * other engine method is used.
     */
    @Override
    @JSMethod
    public void destroy(){
        RtcEngine.destroy();
        super.destroy();
    }
    /**
     * These lifecycle hooks only forward to the base class, so the engine is neither paused nor
     * released on activity pause or destroy.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }
    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }
}
