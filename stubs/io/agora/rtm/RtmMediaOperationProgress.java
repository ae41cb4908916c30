/*
 * Stand-in for Agora's RTM SDK (not served): media upload or download progress, named by the client listener.
 */
package io.agora.rtm;

public class RtmMediaOperationProgress {
}
