/*
 * Hosts an SVGA animation inside a Weex component and exposes playback control to JavaScript. The
 * host view is an empty RelativeLayout. `init` adds the SVGAImageView to it and attaches the
 * callback. `startAnimation` then decodes a file from a URL or a local path through the shared
 * parser. When decoding completes, `parseCompletion` applies any image and text replacements
 * through one shared dynamic entity and starts playback. Pause, finish, completion and error are
 * reported to JavaScript as events carrying a detail map with a message, posted to the main
 * looper.
 */
package cn.ralrefen.uniplugin;

import android.content.Context;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SvgaPlayer extends WXComponent<RelativeLayout> {
    private RelativeLayout relativeLayout;
    private SVGAImageView animationView;

    /**
     * Image replacements from the latest `startAnimation` call. `parseCompletion` reads this field
     * only when decoding finishes, so a second call made before the first parse completes changes
     * what the first parse applies.
     */
    private JSONArray images;

    /**
     * Text replacements, read by `parseCompletion` in the same way as `images`.
     */
    private JSONArray texts;

    /**
     * Attached to the view in `init`. Pause and finish become the `onPause` and `onFinished`
     * events; repeat and per-frame steps are ignored.
     */
    SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onPause() {
            Map<String, String> detail = new HashMap<String, String>();
            detail.put("message","动画播放暂停");
            final Map<String, Object> data = new HashMap<String, Object>();
            data.put("detail", detail);

            // Posting to the main looper makes `fireEvent` run on the UI thread, whatever thread
            // the player calls back on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SvgaPlayer.this.fireEvent("onPause", data);
                }
            });
        }

        @Override
        public void onFinished() {
            Map<String, String> detail = new HashMap<String, String>();
            detail.put("message","动画播放结束");
            final Map<String, Object> data = new HashMap<String, Object>();
            data.put("detail", detail);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SvgaPlayer.this.fireEvent("onFinished", data);
                }
            });
        }

        @Override
        public void onRepeat() {

        }

        @Override
        public void onStep(int frame, double percentage) {

        }
    };


    public SvgaPlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        relativeLayout.setLayoutParams(params);
        return relativeLayout;
    }

    @JSMethod
    public void init(JSONObject options, JSCallback callback) {
        // `init` must run before `startAnimation`, `pauseAnimation` or `stopAnimation`, since they
        // all use `animationView`. Each call creates another view and adds it to the layout.
        animationView = new SVGAImageView(getContext());
        animationView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // `getInteger` returns an Integer that is unboxed here, so `options` must contain `loops`.
        animationView.setLoops(options.getInteger("loops"));
        animationView.setCallback(svgaCallback);
        relativeLayout.addView(animationView);

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("code", 0);
        result.put("message", "初始化成功");
        // Reports success with code 0. The keep-alive form leaves the callback usable after this
        // invocation.
        callback.invokeAndKeepAlive(result);
    }

    @JSMethod
    public void startAnimation(JSONObject options) {

        try {
            // The shared parser is initialised with this component's context on every call, before
            // any decode.
            SVGAParser parser = SVGAParser.Companion.shareParser();
            parser.init(getContext());

            String url = options.getString("url");
            String path = options.getString("path");
            images = options.getJSONArray("images");
            texts = options.getJSONArray("texts");
            // A non-empty `url` takes precedence over `path`. If both are null or empty, nothing
            // is decoded and no event is fired.
            if (url != null && url.length() > 0) {
                parser.decodeFromURL(new URL(url), parseCompletion);

            } else if (path != null && path.length() > 0) {
                // strip the 7-character "file://" scheme prefix when it is there
                String realPath = path.startsWith("file://") ? path.substring(7) : path;
                File file = new File(realPath);
                // The stripped path serves both as the file to open and as the parser's cache key.
                // A missing file throws FileNotFoundException, which the catch below turns into an
                // error event.
                parser.decodeFromInputStream(new FileInputStream(file), realPath, parseCompletion, true);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Both failure paths go through `parseCompletion.onError`, so JavaScript receives the
            // same `onError` event as for a failed decode.
            parseCompletion.onError();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            parseCompletion.onError();
        }

    }

    /**
     * Created once and never replaced or cleared here, so keys set by earlier parses stay on the
     * entity for later ones.
     */
    private SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();

    SVGAParser.ParseCompletion parseCompletion = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(final SVGAVideoEntity videoItem) {

            // For example, one image entry and no texts sets this flag to true and plays through a
            // drawable built with the dynamic entity. With both lists empty or null, the plain
            // video item is set instead.
            boolean hasReplacements = false;
            if (images != null && images.size() > 0) {
                addImages();
                hasReplacements = true;
            }
            if (texts != null && texts.size() > 0) {
                addTexts();
                hasReplacements = true;
            }
            if (hasReplacements) {
                SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                animationView.setImageDrawable(drawable);
            }
            if (!hasReplacements) {
                animationView.setVideoItem(videoItem);
            }
            // Playback starts in both branches, before `onComplete` is posted.
            animationView.startAnimation();

            Map<String, String> detail = new HashMap<String, String>();
            detail.put("message","解析SVGA完成");
            final Map<String, Object> data = new HashMap<String, Object>();
            data.put("detail", detail);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SvgaPlayer.this.fireEvent("onComplete", data);
                }
            });
        }

        @Override
        public void onError() {
            System.out.println("error");
            Map<String, String> detail = new HashMap<String, String>();
            detail.put("message","解析SVGA错误");
            final Map<String, Object> data = new HashMap<String, Object>();
            data.put("detail", detail);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SvgaPlayer.this.fireEvent("onError", data);
                }
            });
        }
    };

    private void addTexts() {
        // Each entry needs `red`, `green`, `blue` and `size`, because all four are unboxed to int.
        // `text` is drawn for the layer named by `textForKey`.
        int size = texts.size();
        for (int i = 0; i < size; i++) {
            JSONObject item = texts.getJSONObject(i);
            String text = item.getString("text");
            String textForKey = item.getString("textForKey");
            Integer red = item.getInteger("red");
            Integer green = item.getInteger("green");
            Integer blue = item.getInteger("blue");
            Integer textSize = item.getInteger("size");
            TextPaint textPaint = new TextPaint();
            // `Color.rgb` builds an opaque colour. For example, red 255, green 0, blue 0 gives
            // 0xFFFF0000.
            textPaint.setColor(Color.rgb(red, green, blue));
            textPaint.setTextSize(textSize);
            dynamicEntity.setDynamicText(text, textPaint, textForKey);
        }
    }

    private void addImages() {
        // Each entry binds the `imgFileUrl` string to the layer named by `imgForKey` on the shared
        // entity.
        int size = images.size();
        for (int i = 0; i < size; i++) {
            JSONObject item = images.getJSONObject(i);
            String imgFileUrl = item.getString("imgFileUrl");
            String imgForKey = item.getString("imgForKey");
            dynamicEntity.setDynamicImage(imgFileUrl, imgForKey);
        }
    }

    @JSMethod
    public void pauseAnimation() {
        // Relies on `init` having created the view.
        animationView.pauseAnimation();
    }

    @JSMethod
    public void stopAnimation() {
        animationView.stopAnimation(true);
    }

    @JSMethod
    public void setCache() {
        // The cache lives in an `http` subfolder of the application cache directory.
        File httpCacheDir = new File(getContext().getApplicationContext().getCacheDir(),
                "http");
        try {
            // The limit 1024 * 1024 * 128 is 134,217,728 bytes. If installation fails, the
            // IOException is only printed and playback continues without the cache.
            HttpResponseCache.install(httpCacheDir, 1024 * 1024 * 128);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
