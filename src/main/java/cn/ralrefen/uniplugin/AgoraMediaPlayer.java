/*
 * Exposes an Agora media player to Weex pages as a component whose host view holds the player's
 * video. init builds the player kit, gives it a SurfaceView inside the host layout and registers
 * observers. open and play forward to the kit and report back through a callback map: code 0 means
 * success, and any other code means failure. Player state changes are sent to JS as
 * onPlayerStateChanged events. The frame, position, event and metadata callbacks only print to
 * standard output.
 */
package cn.ralrefen.uniplugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import io.agora.mediaplayer.AgoraMediaPlayerKit;
import io.agora.mediaplayer.AudioFrameObserver;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;
import io.agora.mediaplayer.VideoFrameObserver;
import io.agora.mediaplayer.data.AudioFrame;
import io.agora.mediaplayer.data.VideoFrame;

import java.util.HashMap;
import java.util.Map;

/**
 * Component whose host view holds the player's video surface. init must run before open, play
 * or stop, since those use the player created there.
 */
public class AgoraMediaPlayer extends WXComponent<RelativeLayout> {
    /**
     * Stays null until init runs, and open, play and stop all use it; destroy checks it for null.
     */
    private AgoraMediaPlayerKit agoraMediaPlayerKit;
    /**
     * Kept as a field so that init can add the video surface to the same host view.
     */
    private RelativeLayout relativeLayout;

    public AgoraMediaPlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);

    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        relativeLayout = new RelativeLayout(context);
        // A fixed layout of 100 by 100 pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        relativeLayout.setLayoutParams(layoutParams);
        return relativeLayout;
    }

    /**
     * Runs on the UI thread because it creates a SurfaceView and adds it to the view hierarchy.
     */
    @JSMethod(uiThread = true)
    public void init(JSCallback callback){
        agoraMediaPlayerKit = new AgoraMediaPlayerKit(getContext());
        SurfaceView videoSurface = new SurfaceView(getContext());
        // The player draws its video into this surface, and adding the surface to the host layout
        // shows it inside the component.
        agoraMediaPlayerKit.setView(videoSurface);
        relativeLayout.addView(videoSurface);
        agoraMediaPlayerKit.setRenderMode(2);
        agoraMediaPlayerKit.registerPlayerObserver(new MediaPlayerObserver() {
            @Override
            public void onPlayerStateChanged(Constants.MediaPlayerState state, Constants.MediaPlayerError error) {
                System.out.println("agoraMediaPlayerKit onPlayerStateChanged:" + state + " " + error);
                // Turns both enums into int codes so the JS event carries plain numbers.
                int stateCode = Constants.MediaPlayerState.getValue(state);
                int errorCode = Constants.MediaPlayerError.getValue(error);

                Map<String, Object> map = new HashMap<>();
                map.put("state", stateCode);
                map.put("error", errorCode);
                // The event payload has the form {detail: {state, error}}.
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("detail", map);
                // Posts fireEvent to the main looper, so the event is sent from the main thread
                // whichever thread delivers this callback.
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onPlayerStateChanged", eventData);
                    }
                });
            }

            @Override
            public void onPositionChanged(long position) {
                System.out.println("agoraMediaPlayerKit onPositionChanged:" + position);
            }

            @Override
            public void onPlayerEvent(Constants.MediaPlayerEvent event) {
                System.out.println("agoraMediaPlayerKit onEvent:" + event);
            }

            @Override
            public void onMetaData(Constants.MediaPlayerMetadataType type, byte[]  data) {
                // new String(data) decodes the bytes with the platform default charset.
                System.out.println("agoraMediaPlayerKit onMetaData " + new String(data));
            }
        });
        // The frame observers only log each frame, so no frame data reaches JS.
        agoraMediaPlayerKit.registerVideoFrameObserver(new VideoFrameObserver() {
            @Override
            public void onFrame(VideoFrame videoFrame) {
                System.out.println("agoraMediaPlayerKit video onFrame :" + videoFrame);
            }
        });
        agoraMediaPlayerKit.registerAudioFrameObserver(new AudioFrameObserver() {
            @Override
            public void onFrame(AudioFrame audioFrame) {
                System.out.println("agoraMediaPlayerKit audio onFrame :" + audioFrame);
            }
        });
        Map<String, Object> map = new HashMap<>();
        map.put("code", 0);
        map.put("message", "init成功");
        // Success is reported only after every observer is registered. invokeAndKeepAlive leaves
        // the callback open for later calls.
        callback.invokeAndKeepAlive(map);
    }

    @JSMethod
    public void open(JSONObject options, JSCallback callback) {
        // Takes the "url" option. A result of 0 gives {code: 0} with a success message, and any
        // other result, for example -2, gives {code: -2} with a failure message.
        int result = agoraMediaPlayerKit.open(options.getString("url"), 0L);
        Map<String, Object> map = new HashMap<>();
        if (result == 0) {
            map.put("code", result);
            map.put("message", "open成功");
        } else {
            map.put("code", result);
            map.put("message", "open失败");
        }
        callback.invokeAndKeepAlive(map);
    }

    @JSMethod
    public void play(JSCallback callback) {
        // Uses the same rule as open: 0 is success, and any other value is passed back as the
        // failure code.
        int result = agoraMediaPlayerKit.play();
        Map<String, Object> map = new HashMap<>();
        if (result == 0) {
            map.put("code", result);
            map.put("message", "play成功");
        } else {
            map.put("code", result);
            map.put("message", "play失败");
        }
        callback.invokeAndKeepAlive(map);
    }

    /**
     * Has no callback, so JS gets no result from stopping.
     */
    @JSMethod
    public void stop() {
        agoraMediaPlayerKit.stop();
    }

    @Override
    @JSMethod
    public void destroy() {
        // The null check lets destroy run even if init never created the player.
        if (agoraMediaPlayerKit != null) {
            agoraMediaPlayerKit.destroy();
        }
        // The player is released first, then the component's own teardown runs.
        super.destroy();
    }

    /**
     * These lifecycle hooks only call the base class and add no player handling.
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
