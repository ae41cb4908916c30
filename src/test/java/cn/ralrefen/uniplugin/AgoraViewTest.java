/*
 * Tests AgoraView components against each other within one process. Each view is built on a shared
 * WXSDKInstance and created with an appid at once. Its fireEvent records "ref type detail-json",
 * so the events one view causes in another can be checked. Every call answers into the single
 * field answer through cb, so each assertion reads the answer of the latest call. events() idles
 * the main looper before copying and clearing the record, so each check sees only what happened
 * since the one before. After each test, every view made is asked to leave its channel.
 */
package cn.ralrefen.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;

import io.agora.rtc.IRtcEngineEventHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AgoraViewTest {
    /**
     * JUnit makes a new test object per test, so each test gets its own instance, shared by all of
     * that test's views.
     */
    private final WXSDKInstance instance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    private final List<AgoraView> views = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Map<?, ?> answer;
    /**
     * The answer is cast to Map, so an answer of any other kind would throw ClassCastException
     * inside the call being tested.
     */
    private final JSCallback cb = data -> answer = (Map<?, ?>) data;

    private AgoraView view(String ref, String appid) {
        AgoraView view = new AgoraView(instance, null, new BasicComponentData(ref)) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                // Only the detail part of the params is recorded, which is what the expected
                // strings compare against.
                events.add(ref + " " + type + " " + JSON.toJSONString(params.get("detail")));
            }
        };
        view.createView();
        // create runs right away, so every view this returns has already answered; an empty appid
        // makes that answer a failure.
        view.create(o("{appid:'" + appid + "'}"), cb);
        views.add(view);
        return view;
    }

    private AgoraView view(String ref) {
        return view(ref, "app");
    }

    private static JSONObject o(String json) {
        return JSON.parseObject(json);
    }

    private Object code() {
        return answer.get("code");
    }

    /**
     * Every join uses the channel "room", so all views in a test meet in one channel.
     */
    private void join(AgoraView view, int uid) {
        view.joinChannel(o("{channelName:'room',uid:" + uid + "}"), cb);
    }

    private List<String> events() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>(events);
        events.clear();
        return seen;
    }

    // Two views in one channel, events of the joins taken.
    private AgoraView[] pair() {
        // a joins as uid 11 and b as uid 22; the join events are taken before returning, so
        // callers see only their own events.
        AgoraView a = view("a");
        AgoraView b = view("b");
        join(a, 11);
        join(b, 22);
        events();
        return new AgoraView[] {a, b};
    }

    @After
    public void leave() {
        for (AgoraView view : views) {
            // This overwrites answer and also runs for views that were destroyed or never joined.
            view.leaveChannel(cb);
        }
    }

    @Test
    public void createAnswersAndHandlerEventsReachThePage() throws Exception {
        // An empty appid fails; a second create on the same view then succeeds, and its success
        // answer carries no code key.
        AgoraView a = view("a", "");
        assertEquals("RtcEngine create失败", answer.get("message"));
        a.create(o("{appid:'app'}"), cb);
        assertEquals("RtcEngine create成功", answer.get("message"));
        assertNull(code());
        // Reflection reaches the private rtcEngine field and the engine's handler field, so the
        // test can call handler callbacks as the engine would; renaming either field breaks this
        // test.
        Field field = AgoraView.class.getDeclaredField("rtcEngine");
        field.setAccessible(true);
        Object engine = field.get(a);
        field = engine.getClass().getDeclaredField("handler");
        field.setAccessible(true);
        IRtcEngineEventHandler handler = (IRtcEngineEventHandler) field.get(engine);
        handler.onTokenPrivilegeWillExpire("t1");
        handler.onConnectionLost();
        // Each handler call becomes one page event, in call order.
        assertEquals(List.of("a onTokenPrivilegeWillExpire {\"token\":\"t1\"}", "a onConnectionLost {\"connectionLost\":true}"), events());
    }

    @Test
    public void enablingAndDisablingMediaReachesTheOtherView() {
        // Each of a's calls gives one event at b, in the same order: disabling gives state 0 with
        // reason 5, enabling gives state 2 with reason 6.
        AgoraView a = pair()[0];
        a.disableAudio(cb);
        a.enableAudio(cb);
        a.enableVideo(cb);
        a.disableVideo(cb);
        // Only the last call's answer is checked.
        assertEquals(0, code());
        assertEquals(List.of("b onRemoteAudioStateChanged {\"uid\":11,\"reason\":5,\"state\":0}",
                "b onRemoteAudioStateChanged {\"uid\":11,\"reason\":6,\"state\":2}",
                "b onRemoteVideoStateChanged {\"uid\":11,\"reason\":6,\"state\":2}",
                "b onRemoteVideoStateChanged {\"uid\":11,\"reason\":5,\"state\":0}"), events());
    }

    @Test
    public void setVideoEncoderConfiguration() {
        view("a").setVideoEncoderConfiguration(o("{width:640,height:360,mirrorMode:0}"), cb);
        assertEquals(0, code());
    }

    @Test
    public void clientRoleAndChannelProfileAnswerTheirCodes() {
        AgoraView a = view("a");
        // Role 1 is accepted and role 3 is rejected with -2; channel profiles 1 and 3 answer the
        // same way.
        a.setClientRole(1, cb);
        assertEquals(0, code());
        a.setClientRole(3, cb);
        assertEquals(-2, code());
        a.setChannelProfile(o("{profile:1}"), cb);
        assertEquals(0, code());
        a.setChannelProfile(o("{profile:3}"), cb);
        assertEquals(-2, code());
    }

    @Test
    public void localVideoAndPreview() {
        AgoraView a = view("a");
        a.setupLocalVideo(o("{channelName:'room',uid:0}"), cb);
        // setupLocalVideo puts a SurfaceView as the host view's first child.
        assertTrue(a.getHostView().getChildAt(0) instanceof SurfaceView);
        a.setLocalRenderMode(o("{renderMode:1,mirrorMode:0}"), cb);
        a.startPreview(cb);
        a.stopPreview(cb);
        assertEquals(0, code());
    }

    @Test
    public void remoteVideoForAJoinedUser() {
        AgoraView a = view("a");
        join(a, 11);
        join(view("b"), 22);
        // contains rather than equals, because the joins also produce connection and join events.
        assertTrue(events().contains("a onUserJoined {\"uid\":22}"));
        a.setupRemoteVideo(o("{channelName:'room',uid:22}"), cb);
        assertTrue(a.getHostView().getChildAt(0) instanceof SurfaceView);
        a.setRemoteRenderMode(o("{uid:22,renderMode:1,mirrorMode:0}"), cb);
        assertEquals(0, code());
    }

    @Test
    public void beautyEffectAnswersOnlyWhenEnabled() {
        AgoraView a = view("a");
        a.setBeautyEffectOptions(o("{enabled:true,contrastLevel:1,lightening:0.7,smoothness:0.5,redness:0.1}"), cb);
        assertEquals(0, code());
        // Clearing answer first lets the next assertion prove that a disabled effect makes no
        // callback at all.
        answer = null;
        a.setBeautyEffectOptions(o("{enabled:false}"), cb);
        assertNull(answer);
    }

    @Test
    public void twoViewsJoinAndLeaveOneChannel() {
        AgoraView a = view("a");
        AgoraView b = view("b");
        // Only b enables video, so a gets a remote video event for 22, but b gets none for 11.
        b.enableVideo(cb);
        join(a, 11);
        join(b, 22);
        // The joiner's own events come first, then b's arrival is reported to a, then a is
        // reported to b.
        assertEquals(List.of("a onConnectionStateChanged {\"reason\":1,\"state\":3}",
                "a onJoinChannelSuccess {\"uid\":11,\"channelName\":\"room\"}",
                "b onConnectionStateChanged {\"reason\":1,\"state\":3}",
                "b onJoinChannelSuccess {\"uid\":22,\"channelName\":\"room\"}",
                "a onUserJoined {\"uid\":22}",
                "a onRemoteAudioStateChanged {\"uid\":22,\"reason\":0,\"state\":2}",
                "a onRemoteVideoStateChanged {\"uid\":22,\"reason\":0,\"state\":2}",
                "b onUserJoined {\"uid\":11}",
                "b onRemoteAudioStateChanged {\"uid\":11,\"reason\":0,\"state\":2}"), events());
        // Advancing 2500 ms makes the expected totalDuration 2, so the duration is counted in
        // whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        b.leaveChannel(cb);
        assertEquals(0, code());
        // a sees 22 go offline with reason 0; b gets its leave event, then connection state 1 with
        // reason 5.
        assertEquals(List.of("a onUserOffline {\"uid\":22,\"reason\":0}",
                "b onLeaveChannel {\"totalDuration\":2,\"users\":2}",
                "b onConnectionStateChanged {\"reason\":5,\"state\":1}"), events());
    }

    @Test
    public void renewToken() {
        view("a").renewToken(o("{token:'t2'}"), cb);
        assertEquals(0, code());
    }

    @Test
    public void connectionState() {
        AgoraView a = view("a");
        a.getConnectionState(cb);
        // Before any join the state is 1; after joining it is 3, and uid 0 is accepted.
        assertEquals(1, answer.get("connectionState"));
        join(a, 0);
        a.getConnectionState(cb);
        assertEquals(3, answer.get("connectionState"));
    }

    @Test
    public void adjustPlaybackSignalVolume() {
        // 200 is accepted while 401 is rejected in the invalid-arguments test.
        view("a").adjustPlaybackSignalVolume(o("{volume:200}"), cb);
        assertEquals(0, code());
    }

    @Test
    public void transcodingAndPublishing() {
        AgoraView a = pair()[0];
        // One transcoding user at uid 22 answers 0 and fires a single update event; the stream url
        // then has to be added before it can be removed.
        a.setLiveTranscoding(o("{audioChannels:1,audioBitrate:48,width:360,height:640,backgroundImageUrl:'u',"
                + "backgroundImageX:0,backgroundImageY:0,backgroundImageWidth:9,backgroundImageHeight:9,videoBitrate:400,"
                + "videoFramerate:15,users:[{uid:22,x:0,y:0,zOrder:1,audioChannel:0,width:360,height:640}]}"), cb);
        assertEquals(0, code());
        assertEquals(List.of("a onTranscodingUpdated {\"update\":true}"), events());
        a.addPublishStreamUrl(o("{url:'rtmp://h/live',transcodingEnabled:true}"), cb);
        assertEquals(0, code());
        a.removePublishStreamUrl(o("{url:'rtmp://h/live'}"), cb);
        assertEquals(0, code());
    }

    @Test
    public void startAudioMixingOfAnExistingFile() throws Exception {
        File file = File.createTempFile("mix", ".mp3");
        file.deleteOnExit();
        // fluentPut adds the path of a file that exists, so the answer is 0; a path to no file
        // answers -2.
        view("a").startAudioMixing(o("{loopback:false,replace:false,cycle:1}").fluentPut("filePath", file.getPath()), cb);
        assertEquals(0, code());
    }

    @Test
    public void volumeIndicationEveryIntervalUntilStopped() {
        AgoraView a = pair()[0];
        // With interval 100, one report arrives after 100 ms: the volume map keyed by uid, with
        // "0" for the local user and 22 for the remote user, followed by 22 as active speaker.
        // Interval 0 then stops reports, so 500 ms bring no events.
        a.enableAudioVolumeIndication(o("{interval:100,smooth:3,reportVad:true}"), cb);
        assertEquals(0, code());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("a onAudioVolumeIndication {\"0\":1,\"22\":0}", "a onActiveSpeaker {\"uid\":22}"), events());
        a.enableAudioVolumeIndication(o("{interval:0,smooth:3,reportVad:true}"), cb);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(), events());
    }

    @Test
    public void speakerphoneFollowsTheLastSetting() {
        AgoraView a = view("a");
        // The code of isSpeakerphoneEnabled carries the setting: 0 after the default is set to
        // speaker, -1 after speakerphone is turned off, so the later setting wins.
        a.setDefaultAudioRoutetoSpeakerphone(o("{defaultSpeaker:true}"), cb);
        a.isSpeakerphoneEnabled(cb);
        assertEquals(0, code());
        a.setEnableSpeakerphone(o("{enableSpeaker:false}"), cb);
        a.isSpeakerphoneEnabled(cb);
        assertEquals(-1, code());
    }

    @Test
    public void channelMediaRelay() {
        AgoraView a = view("a");
        // Starting answers 0; the relay then reports state 1, state 2 and event code 3, and
        // stopping reports state 0. The stop answer is not checked.
        a.startChannelMediaRelay(o("{srcChannelName:'room',destChannelName:'r2',uid:3}"), cb);
        assertEquals(0, code());
        a.stopChannelMediaRelay(cb);
        assertEquals(List.of("a onChannelMediaRelayStateChanged {\"code\":0,\"state\":1}",
                "a onChannelMediaRelayStateChanged {\"code\":0,\"state\":2}", "a onChannelMediaRelayEvent {\"code\":3}",
                "a onChannelMediaRelayStateChanged {\"code\":0,\"state\":0}"), events());
    }

    @Test
    public void muteLocalAudioStreamReachesTheOtherView() {
        // b muting itself reaches a as state 0 with reason 5 for uid 22.
        pair()[1].muteLocalAudioStream(o("{muted:true}"), cb);
        assertEquals(0, code());
        assertEquals(List.of("a onRemoteAudioStateChanged {\"uid\":22,\"reason\":5,\"state\":0}"), events());
    }

    @Test
    public void destroyLeavesTheChannelAndLaterCallsAnswerMinus7() {
        AgoraView b = pair()[1];
        // destroy removes the host view and shows b to a as offline; after that, a join answers
        // -7.
        b.destroy();
        assertNull(b.getHostView());
        assertEquals(List.of("a onUserOffline {\"uid\":22,\"reason\":0}"), events());
        join(b, 22);
        assertEquals(-7, code());
    }

    @Test
    public void invalidArgumentsAnswerMinus2() {
        AgoraView a = view("a");
        // Each bad input answers -2 and fires no event: an empty channel or token, zero width,
        // volume 401, an empty url or one never added, a missing file, and a relay without
        // destChannelName.
        a.joinChannel(o("{channelName:'',uid:0}"), cb);
        assertEquals(-2, code());
        a.setVideoEncoderConfiguration(o("{width:0,height:360,mirrorMode:0}"), cb);
        assertEquals(-2, code());
        a.setLiveTranscoding(o("{audioChannels:1,audioBitrate:48,width:0,height:640,backgroundImageX:0,backgroundImageY:0,"
                + "backgroundImageWidth:9,backgroundImageHeight:9,videoBitrate:400,videoFramerate:15,users:[]}"), cb);
        assertEquals(-2, code());
        a.adjustPlaybackSignalVolume(o("{volume:401}"), cb);
        assertEquals(-2, code());
        a.renewToken(o("{token:''}"), cb);
        assertEquals(-2, code());
        a.addPublishStreamUrl(o("{url:'',transcodingEnabled:false}"), cb);
        assertEquals(-2, code());
        a.removePublishStreamUrl(o("{url:'rtmp://never/added'}"), cb);
        assertEquals(-2, code());
        a.startAudioMixing(o("{filePath:'/no/such.mp3',loopback:false,replace:false,cycle:1}"), cb);
        assertEquals(-2, code());
        a.startChannelMediaRelay(o("{srcChannelName:'room',uid:3}"), cb);
        assertEquals(-2, code());
        assertEquals(List.of(), events());
    }
}
