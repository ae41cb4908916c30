/*
 * Stand-in for the SVGA player's view (the renderer is not rebuilt): an ImageView whose
 * SVGADrawable plays `loops` rounds (0: endless) on the main looper, one second a round, with
 * onRepeat between rounds and onFinished after the last.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    /**
     * Rounds last one second and onStep never fires; the library times rounds by frame count and
     * rate.
     */
    private static final long ROUND_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable round = this::endRound;
    private int loops;
    private int played;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(new SVGADrawable(videoItem, new SVGADynamicEntity()));
    }

    public void startAnimation() {
        handler.removeCallbacks(round);
        if (getDrawable() instanceof SVGADrawable) {
            played = 0;
            handler.postDelayed(round, ROUND_MS);
        }
    }

    public void pauseAnimation() {
        handler.removeCallbacks(round);
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation(boolean clear) {
        handler.removeCallbacks(round);
        if (clear) {
            setImageDrawable(null);
        }
    }

    private void endRound() {
        played++;
        if (loops > 0 && played >= loops) {
            if (callback != null) {
                callback.onFinished();
            }
        } else {
            if (callback != null) {
                callback.onRepeat();
            }
            handler.postDelayed(round, ROUND_MS);
        }
    }
}
