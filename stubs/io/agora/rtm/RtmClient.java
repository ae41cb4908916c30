/*
 * Stand-in for Agora's RTM SDK (not served): a client of the in-process service that every
 * client of the process with the same app id shares. Callbacks run on the calling thread.
 */
package io.agora.rtm;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Logins, peer messages, member counts and media ids are shared only among clients of this process
 * with the same app id, not through Agora's servers, so a peer elsewhere is never online here.
 */
public class RtmClient {
    final RtmService service;
    final List<RtmChannel> channels = new ArrayList<>();
    private final RtmClientListener listener;
    String userId;

    private RtmClient(RtmService service, RtmClientListener listener) {
        this.service = service;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("empty app id");
        }
        return new RtmClient(RtmService.of(appId), listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        List<Consumer<RtmClient>> waiting;
        synchronized (service) {
            if (userId == null || userId.isEmpty()) {
                RtmService.fail(callback, 3, "empty uid");
                return;
            } else if (this.userId != null) {
                RtmService.fail(callback, 8, "already logged in");
                return;
            } else if (service.online.containsKey(userId)) {
                RtmService.fail(callback, 9, "uid already online");
                return;
            }
            this.userId = userId;
            service.online.put(userId, this);
            waiting = service.offlineMessages.remove(userId);
        }
        RtmService.succeed(callback, null);
        if (waiting != null) {
            waiting.forEach(delivery -> delivery.accept(this));
        }
    }

    public void logout(ResultCallback<Void> callback) {
        if (userId == null) {
            RtmService.fail(callback, 102, "not logged in");
            return;
        }
        for (RtmChannel channel : channels) {
            channel.drop();
        }
        channels.clear();
        synchronized (service) {
            service.online.remove(userId);
        }
        userId = null;
        RtmService.succeed(callback, null);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text, 1);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        if (userId == null) {
            RtmService.fail(callback, 102, "not logged in");
            return;
        }
        RtmClient peer;
        synchronized (service) {
            peer = service.online.get(peerId);
            if (peer == null && options != null && options.enableOfflineMessaging) {
                String from = userId;
                service.offlineMessages.computeIfAbsent(peerId, id -> new ArrayList<>()).add(to -> to.receive(message, from));
                RtmService.succeed(callback, null);
                return;
            }
        }
        if (peer == null) {
            RtmService.fail(callback, 3, "peer offline");
            return;
        }
        peer.receive(message, userId);
        RtmService.succeed(callback, null);
    }

    private void receive(RtmMessage message, String peerId) {
        if (message instanceof RtmImageMessage) {
            listener.onImageMessageReceivedFromPeer((RtmImageMessage) message, peerId);
        } else {
            listener.onMessageReceived(message, peerId);
        }
    }

    /**
     * Unlike Agora's SDK, which uploads the file to Agora's servers, this keeps the bytes in the
     * shared service under a new media id, so downloadMediaToFile finds only media kept by clients
     * of this process.
     */
    public void createImageMessageByUploading(String filePath, RtmRequestId requestId, ResultCallback<RtmImageMessage> callback) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException | RuntimeException e) {
            RtmService.fail(callback, 4, "cannot read " + filePath);
            return;
        }
        RtmService.succeed(callback, new RtmImageMessage(service.keep(bytes)));
    }

    public void downloadMediaToFile(String mediaId, String filePath, RtmRequestId requestId, ResultCallback<Void> callback) {
        byte[] bytes;
        synchronized (service) {
            bytes = service.media.get(mediaId);
        }
        if (bytes == null) {
            RtmService.fail(callback, 4, "unknown media id " + mediaId);
            return;
        }
        try {
            Files.write(new File(filePath).toPath(), bytes);
        } catch (IOException | RuntimeException e) {
            RtmService.fail(callback, 5, "cannot write " + filePath);
            return;
        }
        RtmService.succeed(callback, null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback) {
        List<RtmChannelMemberCount> counts = new ArrayList<>();
        for (String channelId : channelIds) {
            if (channelId.isEmpty()) {
                RtmService.fail(callback, 3, "empty channel id");
                return;
            }
            counts.add(new RtmChannelMemberCount(channelId, service.members(channelId).size()));
        }
        RtmService.succeed(callback, counts);
    }

    public void release() {
        if (userId != null) {
            logout(null);
        }
    }
}
