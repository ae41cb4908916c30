/*
 * Stand-in for Agora's RTM service (not served): one in-process server for each app id, shared by
 * every RtmClient of the process with that app id. Callbacks run on the calling thread.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

class RtmService {
    private static final Map<String, RtmService> SERVICES = new HashMap<>();

    final Map<String, RtmClient> online = new HashMap<>();
    final Map<String, List<Consumer<RtmClient>>> offlineMessages = new HashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    final Map<String, List<RtmChannel>> joined = new HashMap<>();
    private int lastMediaId;

    static synchronized RtmService of(String appId) {
        return SERVICES.computeIfAbsent(appId, id -> new RtmService());
    }

    synchronized String keep(byte[] bytes) {
        String mediaId = "media-" + ++lastMediaId;
        media.put(mediaId, bytes);
        return mediaId;
    }

    static void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, description));
        }
    }

    static <T> void succeed(ResultCallback<T> callback, T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    synchronized List<RtmChannel> members(String channelId) {
        return new ArrayList<>(joined.getOrDefault(channelId, new ArrayList<>()));
    }
}
