/*
 * Stand-in for Agora's RTM SDK (not served): a channel of the in-process service. A message sent
 * to it reaches the listener of every other member that has joined it.
 */
package io.agora.rtm;

import java.util.ArrayList;

/**
 * Unlike Agora's RTM service, joining or leaving never fires onMemberJoined, onMemberLeft or
 * onMemberCountUpdated on other members, and a sent message reaches them synchronously before
 * onSuccess.
 */
public class RtmChannel {
    private final RtmClient client;
    private final String id;
    private final RtmChannelListener listener;
    private boolean isJoined;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmService.fail(callback, 102, "not logged in");
        } else if (isJoined) {
            RtmService.fail(callback, 5, "already joined");
        } else {
            synchronized (client.service) {
                client.service.joined.computeIfAbsent(id, key -> new ArrayList<>()).add(this);
            }
            isJoined = true;
            client.channels.add(this);
            RtmService.succeed(callback, null);
        }
    }

    public void leave(ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmService.fail(callback, 102, "not logged in");
        } else if (!isJoined) {
            RtmService.fail(callback, 1, "not joined");
        } else {
            release();
            RtmService.succeed(callback, null);
        }
    }

    public void release() {
        if (isJoined) {
            drop();
            client.channels.remove(this);
        }
    }

    void drop() {
        synchronized (client.service) {
            client.service.joined.get(id).remove(this);
        }
        isJoined = false;
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmService.fail(callback, 102, "not logged in");
        } else if (!isJoined) {
            RtmService.fail(callback, 1, "not joined");
        } else {
            RtmChannelMember from = new RtmChannelMember(client.userId, id);
            for (RtmChannel member : client.service.members(id)) {
                if (member == this) {
                    continue;
                }
                if (message instanceof RtmImageMessage) {
                    member.listener.onImageMessageReceived((RtmImageMessage) message, from);
                } else {
                    member.listener.onMessageReceived(message, from);
                }
            }
            RtmService.succeed(callback, null);
        }
    }
}
