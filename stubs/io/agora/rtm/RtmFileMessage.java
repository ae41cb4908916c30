/*
 * Stand-in for Agora's RTM SDK (not served): a file message, named by the listeners.
 */
package io.agora.rtm;

public class RtmFileMessage {
}
