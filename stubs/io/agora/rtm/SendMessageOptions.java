/*
 * Stand-in for Agora's RTM SDK (not served): options of a message sent to a peer.
 */
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
