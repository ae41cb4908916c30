/*
 * Robolectric tests for the SvgaPlayer component, with fireEvent overridden to record only event
 * types in events and with init's answers collected in results. Animations come from temporary
 * files: svga() writes zlib-compressed bytes that SVGAParser accepts, and start passes a url or
 * path option and then drains the main looper. idle(ms) advances the looper clock, which is what
 * lets the view's one-second rounds end. view() reads the SVGAImageView that init adds as the host
 * view's first child, so init must run before it.
 */
package cn.ralrefen.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SvgaPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    private SvgaPlayer player;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass drops params and keeps only the event type, so tests compare
        // event names in firing order.
        player = new SvgaPlayer(new WXSDKInstance(activity), null, new BasicComponentData("ref")) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                events.add(type);
            }
        };
        // Builds the host view that init fills and that view() and the view-count check read.
        player.createView();
    }

    private void init(int loops) {
        // Passes {"loops":n}; results::add receives the answer map.
        player.init(JSON.parseObject("{\"loops\":" + loops + "}"), results::add);
    }

    private File svga() throws IOException {
        File file = tmp.newFile();
        // DeflaterOutputStream writes zlib data, which the parser inflates and accepts as an SVGA
        // 2 container.
        try (OutputStream out = new DeflaterOutputStream(new FileOutputStream(file))) {
            out.write("movie".getBytes());
        }
        return file;
    }

    private void start(String key, Object value) {
        JSONObject options = new JSONObject();
        options.put(key, value);
        start(options);
    }

    private void start(JSONObject options) {
        player.startAnimation(options);
        // idle(0) runs the tasks due now without moving the clock, so parse results land but no
        // one-second round ends.
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private SVGAImageView view() {
        return (SVGAImageView) player.getHostView().getChildAt(0);
    }

    @Test
    public void initAddsTheViewAndAnswers() {
        init(1);
        assertEquals(1, player.getHostView().getChildCount());
        assertEquals(0, ((Map<?, ?>) results.get(0)).get("code"));
    }

    @Test
    public void startFromFileUrlCompletes() throws IOException {
        init(1);
        start("url", svga().toURI().toString());
        // Only the parse completion shows, since with the clock unmoved the single round has not
        // ended.
        assertEquals(List.of("onComplete"), events);
        assertTrue(view().getDrawable() instanceof SVGADrawable);
    }

    @Test
    public void startFromFilePathCompletes() throws IOException {
        init(1);
        start("path", "file://" + svga().getAbsolutePath());
        assertEquals(List.of("onComplete"), events);
    }

    @Test
    public void fileThatIsNotSvgaFiresOnError() throws IOException {
        init(1);
        File file = tmp.newFile();
        // Plain text is neither a zip nor zlib data, so parsing fails.
        Files.writeString(file.toPath(), "not an animation");
        start("url", file.toURI().toString());
        assertEquals(List.of("onError"), events);
    }

    @Test
    public void imagesAndTextsReachTheDrawable() throws IOException {
        init(1);
        // One image and one text replacement; red 255, green 0 and blue 0 must give Color.RED, and
        // size 24 must give a 24f text size.
        start(JSON.parseObject("{\"path\":\"file://" + svga().getAbsolutePath() + "\","
                + "\"images\":[{\"imgFileUrl\":\"http://h/a.png\",\"imgForKey\":\"avatar\"}],"
                + "\"texts\":[{\"text\":\"Hi\",\"textForKey\":\"name\",\"red\":255,\"green\":0,\"blue\":0,\"size\":24}]}"));
        SVGADrawable drawable = (SVGADrawable) view().getDrawable();
        assertEquals("http://h/a.png", drawable.dynamicItem.images.get("avatar"));
        assertEquals("Hi", drawable.dynamicItem.texts.get("name"));
        assertEquals(Color.RED, drawable.dynamicItem.textPaints.get("name").getColor());
        assertEquals(24f, drawable.dynamicItem.textPaints.get("name").getTextSize(), 0f);
    }

    @Test
    public void twoLoopsFinishAfterTwoRounds() throws IOException {
        init(2);
        start("url", svga().toURI().toString());
        // At 1000 ms the first of two rounds ends in onRepeat, which adds no event; at 2000 ms the
        // second ends in onFinished.
        idle(1000);
        assertEquals(List.of("onComplete"), events);
        idle(1000);
        assertEquals(List.of("onComplete", "onFinished"), events);
    }

    @Test
    public void pauseFiresOnPause() throws IOException {
        init(1);
        start("url", svga().toURI().toString());
        player.pauseAnimation();
        idle(0);
        assertEquals(List.of("onComplete", "onPause"), events);
    }

    @Test
    public void stopHaltsAndClears() throws IOException {
        init(1);
        start("url", svga().toURI().toString());
        // Stop cancels the pending round, so even after 3000 ms no onFinished appears, and the
        // drawable is cleared.
        player.stopAnimation();
        idle(3000);
        assertEquals(List.of("onComplete"), events);
        assertNull(view().getDrawable());
    }

    @Test
    public void setCacheInstallsHttpCache() {
        player.setCache();
        // 128L << 20 is 134217728 bytes, 128 MiB.
        assertEquals(128L << 20, HttpResponseCache.getInstalled().maxSize());
    }

    @Test
    public void onlyWholeSvgaContainersComplete() throws IOException {
        init(1);
        File zip = tmp.newFile();
        // A zip holding one movie.spec entry counts as an SVGA 1 container and completes.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("movie.spec"));
            out.write("{}".getBytes());
        }
        start("url", zip.toURI().toString());
        File empty = tmp.newFile();
        start("url", empty.toURI().toString());
        File cut = tmp.newFile();
        byte[] whole = Files.readAllBytes(svga().toPath());
        // Dropping the last four bytes cuts the zlib stream short, so inflating it fails.
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length - 4));
        start("url", cut.toURI().toString());
        start("url", new File(tmp.getRoot(), "missing.svga").toURI().toString());
        // The zip completes, while the empty file, the cut file and the missing file, which cannot
        // be opened, each fail.
        assertEquals(List.of("onComplete", "onError", "onError", "onError"), events);
    }
}
