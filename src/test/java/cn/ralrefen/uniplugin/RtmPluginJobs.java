/*
 * Abstract Robolectric suite that drives an RTM plug-in only through reflection and checks the
 * events and callback answers it produces. A subclass supplies create(ref), and its plug-in must
 * report each event to record, which stores "ref name" in names and the event's detail in details
 * at the same index. setUp hosts two clients "a" and "b" on one random app id and logs them in as
 * alice and bob, so every test starts with both online and with their two login events already
 * recorded. call invokes a method by name, drains the main looper and returns the first callback
 * answer, and event reads back the latest detail of a named event.
 */
package cn.ralrefen.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The RTM jobs, run the same way through the module (global events) and the component (component
 * events): two clients "a" (uid alice) and "b" (uid bob) on one app id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RtmPluginJobs {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * names and details grow together, so index i of each describes the same event; event depends
     * on that pairing.
     */
    protected final List<String> names = new ArrayList<>();
    protected final List<JSONObject> details = new ArrayList<>();
    /**
     * Answers delivered to JSCallback arguments during one call; call clears it first so only that
     * call's answers are returned.
     */
    private final List<JSONObject> callbacks = new ArrayList<>();
    protected Activity activity;
    /**
     * A fresh random id for each test instance; a third client joins the same app by reusing it.
     */
    private final String appId = UUID.randomUUID().toString();
    private Object a;
    private Object b;

    /** Creates the plug-in as the host does; its events are recorded as "ref name" with their detail. */
    protected abstract Object create(String ref);

    /**
     * Round-trips params through fastjson so the detail becomes a JSONObject whatever map or bean
     * types it held; a missing "detail" key stores null, which keeps both lists the same length.
     */
    protected void record(String ref, String name, Map<String, Object> params) {
        names.add(ref + " " + name);
        details.add(JSON.parseObject(JSON.toJSONString(params)).getJSONObject("detail"));
    }

    @Before
    public void setUp() {
        // Activity set up by Robolectric, left in a protected field for subclasses that host the
        // plug-ins in it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        a = create("a");
        b = create("b");
        // Each client gets an instance on the shared app id before it logs in, always with an
        // empty token.
        call(a, "createInstance", options("appid", appId));
        call(b, "createInstance", options("appid", appId));
        call(a, "login", options("token", "", "uid", "alice"));
        call(b, "login", options("token", "", "uid", "bob"));
    }

    /**
     * Invokes every public method with that name, overloads included, and does nothing if none
     * matches. Parameters fill in order: each JSCallback slot gets a collector, and every other
     * slot takes the next of args. Returns null when nothing answered.
     */
    private JSONObject call(Object plugin, String method, Object... args) {
        callbacks.clear();
        for (Method m : plugin.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                Object[] values = new Object[m.getParameterCount()];
                int next = 0;
                for (int i = 0; i < values.length; i++) {
                    // For example login(JSONObject, JSCallback) with args {options} becomes
                    // {options, collector}; the collector converts the answer with JSON.toJSON
                    // before keeping it.
                    values[i] = m.getParameterTypes()[i] == JSCallback.class
                            ? (JSCallback) data -> callbacks.add((JSONObject) JSON.toJSON(data)) : args[next++];
                }
                try {
                    m.invoke(plugin, values);
                } catch (ReflectiveOperationException e) {
                    // Wraps reflective failures, including exceptions thrown by the plug-in
                    // method, so the test fails and shows the cause.
                    throw new AssertionError(e);
                }
            }
        }
        // Runs whatever the plug-in posted to the main looper, so asynchronous events and answers
        // are recorded before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return callbacks.isEmpty() ? null : callbacks.get(0);
    }

    /**
     * Builds a JSONObject from alternating keys and values, e.g. options("uid", "bob") gives
     * {"uid":"bob"}; keys must be Strings and a repeated key keeps its last value.
     */
    private static JSONObject options(Object... pairs) {
        JSONObject options = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            options.put((String) pairs[i], pairs[i + 1]);
        }
        return options;
    }

    private JSONObject event(String refAndName) {
        // lastIndexOf returns the newest occurrence, so an event that fired twice yields its
        // latest detail; null means it never fired.
        int i = names.lastIndexOf(refAndName);
        return i < 0 ? null : details.get(i);
    }

    /**
     * A text from a to bob; offline selects enableOfflineMessaging, and historical messaging is
     * always off.
     */
    private JSONObject peerMessage(String text, boolean offline) {
        return options("uid", "bob", "message", text, "sendMessageOptions",
                options("enableOfflineMessaging", offline, "enableHistoricalMessaging", false));
    }

    private String image() throws Exception {
        File file = folder.newFile();
        // Three known bytes, which the download test compares with the copy it writes.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file.getPath();
    }

    /**
     * Both clients create the same channel id before either joins, so each join finds its own
     * channel object ready.
     */
    private void joinBoth(String channelId) {
        call(a, "createChannel", options("channelId", channelId));
        call(b, "createChannel", options("channelId", channelId));
        call(a, "join");
        call(b, "join");
    }

    @Test
    public void createInstanceAnswersCodeZeroOrMinusOneForAnEmptyAppId() {
        Object c = create("c");
        // The same client answers twice: code 0 for the shared app id, then -1 for an empty one.
        assertEquals(0, call(c, "createInstance", options("appid", appId)).getIntValue("code"));
        assertEquals(-1, call(c, "createInstance", options("appid", "")).getIntValue("code"));
    }

    @Test
    public void loginAndLogout() {
        // The login success recorded in setUp is still in names, because nothing clears the lists
        // before a test.
        assertNotNull(event("a onLoginSuccess"));
        call(a, "logout");
        assertNotNull(event("a onLogoutSuccess"));
        // Logging out a second time, once already logged out, reports failure.
        call(a, "logout");
        assertNotNull(event("a onLogoutFailure"));
    }

    @Test
    public void failingLoginsFireOnLoginFailure() {
        Object c = create("c");
        call(c, "createInstance", options("appid", appId));
        call(c, "login", options("token", "", "uid", ""));
        call(c, "login", options("token", "", "uid", "bob"));
        call(b, "login", options("token", "", "uid", "carol"));
        // Indices 0 and 1 hold the two setUp logins, so 2 to 4 are the failures: an empty uid, a
        // uid bob already holds, and b logging in again as carol while online.
        assertEquals(List.of("c onLoginFailure", "c onLoginFailure", "b onLoginFailure"), names.subList(2, 5));
    }

    @Test
    public void peerTextReachesThePeer() {
        call(a, "sendMessageToPeer", peerMessage("hi bob", false));
        JSONObject received = event("b onMessageReceived");
        assertEquals("alice", received.getString("uid"));
        assertEquals("hi bob", received.getString("messageData"));
        assertNotNull(event("a onSendMessageToPeerSuccess"));
        // Without sendMessageOptions the text still arrives, and event returns this second
        // delivery.
        call(a, "sendMessageToPeer", options("uid", "bob", "message", "no options"));
        assertEquals("no options", event("b onMessageReceived").getString("messageData"));
    }

    @Test
    public void peerTextToAnOfflinePeerFailsUnlessKeptForItsLogin() {
        call(b, "logout");
        // With bob logged out, a text not kept for offline delivery fails at once.
        call(a, "sendMessageToPeer", peerMessage("lost", false));
        assertNotNull(event("a onSendMessageToPeerFailure"));
        call(a, "sendMessageToPeer", peerMessage("kept", true));
        // A text kept for offline delivery is not delivered while bob is away, only when bob logs
        // in again.
        assertNull(event("b onMessageReceived"));
        call(b, "login", options("token", "", "uid", "bob"));
        assertEquals("kept", event("b onMessageReceived").getString("messageData"));
    }

    @Test
    public void peerImageReachesThePeerAndAMissingFileFails() throws Exception {
        call(a, "sendImageMessageToPeer", options("uid", "bob", "filePath", image()));
        assertNotNull(event("b onImageMessageReceivedFromPeer").getString("mediaId"));
        // A path in the temporary folder that was never created, so the upload step fails.
        call(a, "sendImageMessageToPeer", options("uid", "bob", "filePath", folder.getRoot() + "/none"));
        assertNotNull(event("a onCreateImageMessageByUploadingFailure"));
    }

    @Test
    public void channelCreateJoinAndLeave() {
        // createChannel answers with the id of the channel it made.
        assertEquals("room", call(a, "createChannel", options("channelId", "room")).getString("channelId"));
        call(a, "join");
        assertNotNull(event("a onJoinSuccess"));
        call(a, "leave");
        assertNotNull(event("a onLeaveChannelSuccess"));
    }

    @Test
    public void channelCallsFailWhenNotJoinedOrAlreadyJoined() {
        call(a, "createChannel", options("channelId", "room"));
        call(a, "leave");
        call(a, "sendMessage", options("message", "nobody hears"));
        call(a, "join");
        call(a, "join");
        // The setUp logins take indices 0 and 1, and the expected list leaves no room for an event
        // from createChannel.
        assertEquals(List.of("a onLeaveChannelFailure", "a onSendMessageFailure", "a onJoinSuccess", "a onJoinFailure"),
                names.subList(2, 6));
    }

    @Test
    public void channelTextReachesTheOtherMemberWithItsChannelId() {
        joinBoth("room");
        call(a, "sendMessage", options("message", "hi all"));
        JSONObject received = event("b onChannelMessageReceived");
        assertEquals("room", received.getString("channelId"));
        assertEquals("alice", received.getString("uid"));
        assertEquals("hi all", received.getString("messageData"));
        // The sender does not receive its own channel message.
        assertNull(event("a onChannelMessageReceived"));
    }

    @Test
    public void channelImageArrivesWithItsText() throws Exception {
        joinBoth("room");
        call(a, "sendImageMessage", options("filePath", image(), "message", "a photo"));
        assertNotNull(event("b onChannelImageMessageReceived").getString("mediaId"));
        // An image with text reaches the other member as an image event plus a separate text
        // message.
        assertEquals("a photo", event("b onChannelMessageReceived").getString("messageData"));
    }

    @Test
    public void downloadWritesTheReceivedMediaAndAnUnknownIdFails() throws Exception {
        call(a, "sendImageMessageToPeer", options("uid", "bob", "filePath", image()));
        // bob downloads the media id from his own receive event and must get back the bytes {1, 2,
        // 3}.
        String mediaId = event("b onImageMessageReceivedFromPeer").getString("mediaId");
        File copy = new File(folder.getRoot(), "copy");
        call(b, "downloadMediaToFile", options("mediaId", mediaId, "filePath", copy.getPath()));
        assertNotNull(event("b onDownloadMediaToFileSuccess"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        call(b, "downloadMediaToFile", options("mediaId", "unknown", "filePath", copy.getPath()));
        assertNotNull(event("b onDownloadMediaToFileFailure"));
    }

    @Test
    public void channelMemberCountForEachIdAndAnEmptyIdFails() {
        // A channel named "a", unrelated to client a; "a,b" asks for two ids, and "b" counts 0
        // because nobody created or joined it.
        joinBoth("a");
        call(a, "getChannelMemberCount", options("channelIds", "a,b"));
        assertEquals(JSON.parseArray("[{\"channelId\":\"a\",\"memberCount\":2},{\"channelId\":\"b\",\"memberCount\":0}]"),
                event("a onGetChannelMemberCountSuccess").getJSONArray("memberCount"));
        call(a, "getChannelMemberCount", options("channelIds", ""));
        assertNotNull(event("a onGetChannelMemberCountFailure"));
    }

    @Test
    public void releaseTakesTheClientOffline() {
        // After b releases, bob is offline, so a's text to him fails.
        call(b, "release");
        call(a, "sendMessageToPeer", peerMessage("gone", false));
        assertNotNull(event("a onSendMessageToPeerFailure"));
    }
}
