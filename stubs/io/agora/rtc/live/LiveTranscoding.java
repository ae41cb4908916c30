/*
 * Stand-in for Agora's live transcoding layout (the RTC SDK is native code and is not rebuilt):
 * the output size, bitrates, background image and the users placed in it.
 */
package io.agora.rtc.live;

import io.agora.rtc.video.AgoraImage;

import java.util.ArrayList;

public class LiveTranscoding {
    public int width;
    public int height;
    public int videoBitrate;
    public int videoFramerate;
    public int audioBitrate;
    public int audioChannels;
    public AgoraImage backgroundImage;
    private ArrayList<TranscodingUser> users = new ArrayList<>();

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int audioChannel;
    }

    public void setUsers(ArrayList<TranscodingUser> users) {
        this.users = new ArrayList<>(users);
    }
}
