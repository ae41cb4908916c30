/*
 * Stand-in for Agora's channel of a media relay (the RTC SDK is native code and is not rebuilt):
 * channel name, token and uid.
 */
package io.agora.rtc.video;

public class ChannelMediaInfo {
    public String channelName;
    public String token;
    public int uid;

    public ChannelMediaInfo(String channelName, String token, int uid) {
        this.channelName = channelName;
        this.token = token;
        this.uid = uid;
    }
}
