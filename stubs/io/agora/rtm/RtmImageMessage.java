/*
 * Stand-in for Agora's RTM SDK (not served): an image message (type 4) that names uploaded media by id.
 */
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
    private final String mediaId;

    RtmImageMessage(String mediaId) {
        super("", 4);
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    /**
     * Always empty here, unlike the SDK's thumbnail.
     */
    public byte[] getThumbnail() {
        return new byte[0];
    }
}
