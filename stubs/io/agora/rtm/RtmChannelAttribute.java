/*
 * Stand-in for Agora's RTM SDK (not served): a channel attribute, named by the channel listener.
 */
package io.agora.rtm;

public class RtmChannelAttribute {
}
