/*
 * Stand-in for Agora's RTM SDK (not served): how many members have joined a channel.
 */
package io.agora.rtm;

public class RtmChannelMemberCount {
    private final String channelId;
    private final int memberCount;

    RtmChannelMemberCount(String channelId, int memberCount) {
        this.channelId = channelId;
        this.memberCount = memberCount;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
