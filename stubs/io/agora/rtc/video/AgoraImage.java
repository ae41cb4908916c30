/*
 * Stand-in for Agora's image of a transcoding layout (the RTC SDK is native code and is not
 * rebuilt): its url, place and size.
 */
package io.agora.rtc.video;

public class AgoraImage {
    public String url;
    public int x;
    public int y;
    public int width;
    public int height;
}
