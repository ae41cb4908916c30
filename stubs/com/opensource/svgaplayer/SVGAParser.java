/*
 * Stand-in for the SVGA player's parser (the SVGA player library is not served). It reads the
 * whole input and completes with an SVGAVideoEntity when the data is an SVGA container, a zip
 * (SVGA 1) or zlib-compressed (SVGA 2), which it opens or inflates through; empty data, other
 * data or a read error calls onError.
 */
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {
    public static final Companion Companion = new Companion();
    private static final SVGAParser shared = new SVGAParser();

    public static final class Companion {
        public SVGAParser shareParser() {
            return shared;
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public void init(Context context) {
        // The stand-in keeps no cache, so it needs nothing from the context.
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        InputStream inputStream;
        try {
            inputStream = url.openStream();
        } catch (IOException e) {
            callback.onError();
            return;
        }
        decodeFromInputStream(inputStream, url.toString(), callback, true);
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream) {
        boolean container;
        try {
            container = isContainer(inputStream.readAllBytes());
        } catch (IOException e) {
            container = false;
        } finally {
            if (closeInputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    // closed as far as it goes
                }
            }
        }
        // Answers synchronously with an empty entity; the library parses on a background thread
        // and answers with the decoded movie.
        if (container) {
            callback.onComplete(new SVGAVideoEntity());
        } else {
            callback.onError();
        }
    }

    private static boolean isContainer(byte[] data) throws IOException {
        boolean zip = false;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                in.readAllBytes();
                zip = true;
            }
        }
        if (!zip) {
            // Throws on empty, cut-short or other data.
            new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
        }
        return true;
    }
}
