/*
 * Stand-in for the SVGA player's replacements of an animation's images and texts: it keeps each
 * image url, text and text paint by the key it replaces.
 */
package com.opensource.svgaplayer;

import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {
    public final Map<String, String> images = new HashMap<>();
    public final Map<String, String> texts = new HashMap<>();
    public final Map<String, TextPaint> textPaints = new HashMap<>();

    public void setDynamicImage(String url, String forKey) {
        images.put(forKey, url);
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        texts.put(forKey, text);
        textPaints.put(forKey, textPaint);
    }
}
