/*
 * Tests the media-player component on a Robolectric Activity. Each test gets a fresh player whose
 * fireEvent override records "type json" in events instead of reaching a page, while every
 * callback answer goes to answers as JSON text. Calls post their state events to the main looper,
 * so a test idles it before checking. Files come from a temporary folder, which gives both an
 * existing source and a missing one.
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
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AgoraMediaPlayerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    private AgoraMediaPlayer player;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass keeps the real player and only changes where events go, so events
        // holds them in the order the player fires them.
        player = new AgoraMediaPlayer(new WXSDKInstance(activity), null, new BasicComponentData("ref")) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                events.add(type + " " + JSON.toJSONString(params));
            }
        };
        player.createView();
        // init answers before any test step runs, so its answer sits at index 0, which the destroy
        // test relies on.
        player.init(data -> answers.add(JSON.toJSONString(data)));
    }

    /**
     * Idles before reading, then returns the newest answer, so the result is open's own answer
     * even if open answers only once the looper runs.
     */
    private String open(String url) {
        player.open(new JSONObject(Map.of("url", url)), data -> answers.add(JSON.toJSONString(data)));
        shadowOf(Looper.getMainLooper()).idle();
        return answers.get(answers.size() - 1);
    }

    /**
     * Builds the expected event text, e.g. state(6, -2) gives onPlayerStateChanged with detail
     * state 6 and error -2.
     */
    private static String state(int state, int error) {
        return "onPlayerStateChanged {\"detail\":{\"state\":" + state + ",\"error\":" + error + "}}";
    }

    @Test
    public void initPutsSurfaceInHostViewAndAnswers() {
        assertEquals(1, player.getHostView().getChildCount());
        assertTrue(player.getHostView().getChildAt(0) instanceof SurfaceView);
        assertEquals("{\"code\":0,\"message\":\"init成功\"}", answers.get(0));
    }

    @Test
    public void openOfExistingFileAnswersZeroAndReportsOpenCompleted() throws Exception {
        assertEquals("{\"code\":0,\"message\":\"open成功\"}", open(temp.newFile("a.mp4").getPath()));
        // An existing file reports opening (1), then open completed (2), both with error 0.
        assertEquals(List.of(state(1, 0), state(2, 0)), events);
    }

    @Test
    public void openOfMissingFileReportsFailed() {
        // A missing file answers -2 and reports only failed (6) with error -2, with no opening
        // state before it.
        assertEquals("{\"code\":-2,\"message\":\"open失败\"}", open(temp.getRoot() + "/none.mp4"));
        assertEquals(List.of(state(6, -2)), events);
    }

    @Test
    public void playReportsPlayingAndFramesReachObservers() throws Exception {
        open(temp.newFile("a.mp4").getPath());
        // Frame observers print to System.out, so output is captured while play runs and restored
        // in finally, even if play throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            player.play(data -> answers.add(JSON.toJSONString(data)));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        assertEquals("{\"code\":0,\"message\":\"play成功\"}", answers.get(answers.size() - 1));
        // Index 2, because open already recorded two events.
        assertEquals(state(3, 0), events.get(2));
        String lines = printed.toString("UTF-8");
        // Only the start of each frame's toString is checked, so at least one video frame and one
        // audio frame of these formats must be printed during play.
        assertTrue(lines, lines.contains("video onFrame :VideoFrame{format 1, 320x240"));
        assertTrue(lines, lines.contains("audio onFrame :AudioFrame{480 samples"));
    }

    @Test
    public void stopReportsStopped() throws Exception {
        open(temp.newFile("a.mp4").getPath());
        player.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // The third event, after open's two, must be stopped (5).
        assertEquals(state(5, 0), events.get(2));
    }

    @Test
    public void destroyDropsQueuedEventsAndLaterCallsFail() throws Exception {
        // destroy comes before the looper idles, so the events open posted are still queued, and
        // the test expects none of them to reach fireEvent.
        player.open(new JSONObject(Map.of("url", temp.newFile("a.mp4").getPath())), data -> { });
        player.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
        player.play(data -> answers.add(JSON.toJSONString(data)));
        // Index 1, because init answered at 0 and open's callback drops its answer; -3 is the
        // invalid-state error.
        assertEquals("{\"code\":-3,\"message\":\"play失败\"}", answers.get(1));
        assertNull(player.getHostView());
    }

    @Test
    public void destroyBeforeInitReleasesTheHostView() {
        // A player that never ran init must still give up its host view on destroy.
        AgoraMediaPlayer fresh = new AgoraMediaPlayer(new WXSDKInstance(player.getContext()), null, new BasicComponentData("fresh"));
        fresh.createView();
        fresh.destroy();
        assertNull(fresh.getHostView());
    }
}
