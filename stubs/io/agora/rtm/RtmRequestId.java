/*
 * Stand-in for Agora's RTM SDK (not served): the id of an upload or download request.
 */
package io.agora.rtm;

public class RtmRequestId {
    private final long id;

    public RtmRequestId(long id) {
        this.id = id;
    }
}
