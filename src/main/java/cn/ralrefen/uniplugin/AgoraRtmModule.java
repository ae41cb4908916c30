/*
 * Connects the Agora RTM messaging SDK to a Weex JavaScript page. Each @JSMethod passes its
 * arguments to one client or channel call. Results return as global events fired on the module's
 * Weex instance. Each event carries a map under the key detail, holding code and message, plus
 * errorCode and errorDescription on failure. Only createInstance and createChannel answer through
 * the JSCallback passed to them. One RtmClient and one RtmChannel live in fields, so
 * createInstance must run before any other method, and createChannel before join, leave,
 * sendMessage or sendImageMessage. Incoming peer and channel text and image messages are pushed to
 * the page as global events by the listeners registered when client and channel are created.
 */
package cn.ralrefen.uniplugin;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmChannelMemberCount;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmRequestId;
import io.agora.rtm.SendMessageOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgoraRtmModule extends WXModule {
    /**
     * Set by createInstance and then read by every other exposed method without a null check. A
     * call made before createInstance therefore throws NullPointerException.
     */
    private RtmClient rtmClient;
    /**
     * Null until createChannel runs. The upload callback in sendImageMessage reads this field only
     * when the upload finishes. A createChannel call made in between sends that image to the newer
     * channel.
     */
    private RtmChannel rtmChannel;

    /**
     * Builds a client for options.appid with a listener that relays peer text and image messages
     * as global events. It answers through callback with code 0 on success or -1 on failure. Any
     * exception is caught and reported as code -1 rather than thrown to JavaScript, including the
     * NullPointerException from a null options object.
     */
    @JSMethod
    public void createInstance(JSONObject options, JSCallback callback) {
        Map<String, Object> messageMap = new HashMap<>();
        try {
            // The old client is set aside and released only after the new one exists. If
            // RtmClient.createInstance throws, the assignment never happens and rtmClient still
            // points at the old client, which is not released.
            RtmClient previous = this.rtmClient;
            this.rtmClient = RtmClient.createInstance(
                    mWXSDKInstance.getContext(),
                    options.getString("appid"),
                    new RtmClientListener() {
                        @Override
                        public void onConnectionStateChanged(int state, int reason) {
                        }

                        @Override
                        public void onTokenExpired() {
                        }

                        @Override
                        public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
                            // Peer text payload: uid is the sender's id and messageData is the
                            // message text.
                            Map<String, Object> messageMap = new HashMap<>();
                            messageMap.put("code", 0);
                            messageMap.put("message", "接收到私聊消息");
                            messageMap.put("uid", peerId);
                            messageMap.put("messageData", rtmMessage.getText());
                            messageMap.put("messageType", rtmMessage.getMessageType());
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("detail", messageMap);
                            // Listener events go out as global events, not through the
                            // createInstance callback. Pages must listen for these event names to
                            // receive messages.
                            mWXSDKInstance.fireGlobalEventCallback("onMessageReceived", resultMap);
                        }

                        @Override
                        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String peerId) {
                            Map<String, Object> messageMap = new HashMap<>();
                            messageMap.put("code", 0);
                            messageMap.put("message", "接收到私聊图片消息");
                            messageMap.put("uid", peerId);
                            // The event carries only the media id and thumbnail. The full image
                            // can be fetched by passing this mediaId to downloadMediaToFile.
                            messageMap.put("mediaId", rtmImageMessage.getMediaId());
                            messageMap.put("thumbnail", rtmImageMessage.getThumbnail());
                            messageMap.put("messageType", rtmImageMessage.getMessageType());
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("detail", messageMap);
                            mWXSDKInstance.fireGlobalEventCallback("onImageMessageReceivedFromPeer", resultMap);
                        }

                        @Override
                        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {
                        }

                        @Override
                        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
                        }

                        @Override
                        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
                        }

                        @Override
                        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
                        }
                    }
            );
            if (previous != null) {
                previous.release();
            }
            messageMap.put("code", 0);
            messageMap.put("message", "createInstance成功");
        } catch (Exception e) {
            messageMap.put("code", -1);
            messageMap.put("message", "createInstance错误");
        }
        // invokeAndKeepAlive leaves the JS callback usable after this call, where a plain invoke
        // lets Weex discard it after one use.
        callback.invokeAndKeepAlive(messageMap);
    }

    /**
     * Logs in with options.token and options.uid. The callback parameter is never invoked; the
     * outcome arrives only as the onLoginSuccess or onLoginFailure global event.
     */
    @JSMethod
    public void login(JSONObject options, JSCallback callback) {
        rtmClient.login(options.getString("token"), options.getString("uid"), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "login成功");
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onLoginSuccess", resultMap);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> messageMap = new HashMap<>();
                // Failure payloads also carry code 0. Pages tell success from failure by the event
                // name and by the presence of errorCode.
                messageMap.put("code", 0);
                messageMap.put("message", "login失败");
                messageMap.put("errorCode", errorInfo.getErrorCode());
                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onLoginFailure", resultMap);
            }
        });
    }

    /**
     * Logs the current client out. As with login, the JSCallback is not used, and the outcome
     * arrives as onLogoutSuccess or onLogoutFailure.
     */
    @JSMethod
    public void logout(JSCallback callback) {
        rtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "logout成功");
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onLogoutSuccess", resultMap);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "logout失败");
                messageMap.put("errorCode", errorInfo.getErrorCode());
                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onLogoutFailure", resultMap);
            }
        });
    }

    /**
     * Creates a channel object for options.channelId and replies through callback with code 0 and
     * the id the SDK reports for the channel. This does not join the channel; join must be called
     * afterwards.
     */
    @JSMethod
    public void createChannel(JSONObject options, JSCallback callback) {
        // Each call replaces rtmChannel, so join, leave and sendMessage always act on the most
        // recently created channel. The earlier channel object is released first.
        if (rtmChannel != null) {
            rtmChannel.release();
        }
        // The listener relays channel text and image messages only. Member-count, attribute, file
        // and member join or leave notifications are received and ignored.
        rtmChannel = rtmClient.createChannel(options.getString("channelId"), new RtmChannelListener() {
            @Override
            public void onMemberCountUpdated(int i) {
            }

            @Override
            public void onAttributesUpdated(List<RtmChannelAttribute> list) {
            }

            @Override
            public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember member) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "接收到频道消息");
                messageMap.put("uid", member.getUserId());
                // channelId comes from the sending member, so a page listening on
                // onChannelMessageReceived can tell which channel a message arrived on.
                messageMap.put("channelId", member.getChannelId());
                messageMap.put("messageData", rtmMessage.getText());
                messageMap.put("messageType", rtmMessage.getMessageType());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onChannelMessageReceived", resultMap);
            }

            @Override
            public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember member) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "接收到频道图片消息");
                // Unlike the channel text event, this payload has no channelId field.
                messageMap.put("uid", member.getUserId());
                messageMap.put("mediaId", rtmImageMessage.getMediaId());
                messageMap.put("thumbnail", rtmImageMessage.getThumbnail());
                messageMap.put("messageType", rtmImageMessage.getMessageType());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onChannelImageMessageReceived", resultMap);
            }

            @Override
            public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember member) {
            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
            }
        });
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("code", 0);
        messageMap.put("channelId", rtmChannel.getId());
        callback.invokeAndKeepAlive(messageMap);
    }

    /**
     * Sends options.message as text to the peer options.uid. Both delivery flags default to false.
     * For example, {sendMessageOptions: {enableOfflineMessaging: true}} sends with offline
     * messaging on and historical messaging off. The result arrives as onSendMessageToPeerSuccess
     * or onSendMessageToPeerFailure.
     */
    @JSMethod
    public void sendMessageToPeer(JSONObject options) {
        RtmMessage rtmMessage = rtmClient.createMessage(options.getString("message"));
        JSONObject sendMessageOptions = options.getJSONObject("sendMessageOptions");
        SendMessageOptions messageOptions = new SendMessageOptions();
        // A missing sendMessageOptions object or key leaves that option off.
        messageOptions.enableOfflineMessaging = sendMessageOptions != null && sendMessageOptions.getBooleanValue("enableOfflineMessaging");
        messageOptions.enableHistoricalMessaging = sendMessageOptions != null && sendMessageOptions.getBooleanValue("enableHistoricalMessaging");
        rtmClient.sendMessageToPeer(options.getString("uid"), rtmMessage, messageOptions, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "sendMessageToPeer成功");
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onSendMessageToPeerSuccess", resultMap);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "sendMessageToPeer失败");
                messageMap.put("errorCode", errorInfo.getErrorCode());
                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onSendMessageToPeerFailure", resultMap);
            }
        });
    }

    /**
     * Works in two asynchronous steps. First the file at options.filePath is uploaded to produce
     * an image message. Only if the upload succeeds is that message sent to options.uid. A failed
     * upload fires onCreateImageMessageByUploadingFailure and nothing is sent. The send result
     * fires the same event names as sendMessageToPeer, so pages cannot tell text sends from image
     * sends by event.
     */
    @JSMethod
    public void sendImageMessageToPeer(JSONObject options) {
        rtmClient.createImageMessageByUploading(
                options.getString("filePath"),
                new RtmRequestId(System.currentTimeMillis()),
                new ResultCallback<RtmImageMessage>() {
                    @Override
                    public void onSuccess(RtmImageMessage rtmImageMessage) {
                        // options.uid is read inside the upload callback, after the upload
                        // completes. The send passes null as SendMessageOptions, whereas
                        // sendMessageToPeer always builds an options object.
                        rtmClient.sendMessageToPeer(options.getString("uid"), rtmImageMessage, null, new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Map<String, Object> messageMap = new HashMap<>();
                                messageMap.put("code", 0);
                                messageMap.put("message", "sendMessageToPeer成功");
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("detail", messageMap);
                                mWXSDKInstance.fireGlobalEventCallback("onSendMessageToPeerSuccess", resultMap);
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                Map<String, Object> messageMap = new HashMap<>();
                                messageMap.put("code", 0);
                                messageMap.put("message", "sendMessageToPeer失败");
                                messageMap.put("errorCode", errorInfo.getErrorCode());
                                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("detail", messageMap);
                                mWXSDKInstance.fireGlobalEventCallback("onSendMessageToPeerFailure", resultMap);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Map<String, Object> messageMap = new HashMap<>();
                        messageMap.put("code", 0);
                        messageMap.put("message", "createImageMessageByUploading失败");
                        messageMap.put("errorCode", errorInfo.getErrorCode());
                        messageMap.put("errorDescription", errorInfo.getErrorDescription());
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("detail", messageMap);
                        mWXSDKInstance.fireGlobalEventCallback("onCreateImageMessageByUploadingFailure", resultMap);
                    }
                }
        );
    }

    /**
     * Joins the channel currently held in rtmChannel, so createChannel must have run first. The
     * result arrives as onJoinSuccess or onJoinFailure.
     */
    @JSMethod
    public void join() {
        rtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "joinChannel成功");
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onJoinSuccess", resultMap);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "joinChannel失败");
                messageMap.put("errorCode", errorInfo.getErrorCode());
                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onJoinFailure", resultMap);
            }
        });
    }

    /**
     * Leaves rtmChannel but keeps the object in the field, so join can be called on it again. The
     * object is released only when createChannel replaces it.
     */
    @JSMethod
    public void leave() {
        rtmChannel.leave(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "leaveChannel成功");
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onLeaveChannelSuccess", resultMap);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "leaveChannel失败");
                messageMap.put("errorCode", errorInfo.getErrorCode());
                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onLeaveChannelFailure", resultMap);
            }
        });
    }

    /**
     * Builds the text message through the client and sends it on the current channel, so both
     * createInstance and createChannel must have run. The result arrives as onSendMessageSuccess
     * or onSendMessageFailure.
     */
    @JSMethod
    public void sendMessage(JSONObject options) {
        RtmMessage rtmMessage = rtmClient.createMessage(options.getString("message"));
        rtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "sendMessage成功");
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onSendMessageSuccess", resultMap);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "sendMessage失败");
                messageMap.put("errorCode", errorInfo.getErrorCode());
                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onSendMessageFailure", resultMap);
            }
        });
    }

    /**
     * Starts an image upload and a text send together. The text send below does not wait for the
     * upload, so the text can reach the channel before the image. A failed upload does not stop
     * the text send.
     */
    @JSMethod
    public void sendImageMessage(JSONObject options) {
        rtmClient.createImageMessageByUploading(
                options.getString("filePath"),
                new RtmRequestId(System.currentTimeMillis()),
                new ResultCallback<RtmImageMessage>() {
                    @Override
                    public void onSuccess(RtmImageMessage rtmImageMessage) {
                        // rtmChannel is read here when the upload completes, not when
                        // sendImageMessage was called.
                        rtmChannel.sendMessage(rtmImageMessage, new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Map<String, Object> messageMap = new HashMap<>();
                                messageMap.put("code", 0);
                                messageMap.put("message", "sendMessage成功");
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("detail", messageMap);
                                mWXSDKInstance.fireGlobalEventCallback("onSendMessageSuccess", resultMap);
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                Map<String, Object> messageMap = new HashMap<>();
                                messageMap.put("code", 0);
                                messageMap.put("message", "sendMessage失败");
                                messageMap.put("errorCode", errorInfo.getErrorCode());
                                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("detail", messageMap);
                                mWXSDKInstance.fireGlobalEventCallback("onSendMessageFailure", resultMap);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Map<String, Object> messageMap = new HashMap<>();
                        messageMap.put("code", 0);
                        messageMap.put("message", "createImageMessageByUploading失败");
                        messageMap.put("errorCode", errorInfo.getErrorCode());
                        messageMap.put("errorDescription", errorInfo.getErrorDescription());
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("detail", messageMap);
                        mWXSDKInstance.fireGlobalEventCallback("onCreateImageMessageByUploadingFailure", resultMap);
                    }
                }
        );
        // Also sends the accompanying text message to the channel
        RtmMessage rtmMessage = rtmClient.createMessage(options.getString("message"));
        // This send and the image send fire the same event names. A call where both succeed
        // produces two onSendMessageSuccess events, with nothing to show which message each one
        // belongs to.
        rtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "sendMessage成功");
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onSendMessageSuccess", resultMap);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "sendMessage失败");
                messageMap.put("errorCode", errorInfo.getErrorCode());
                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onSendMessageFailure", resultMap);
            }
        });
    }

    /**
     * Downloads the media named by options.mediaId to options.filePath. The mediaId can be one
     * delivered in an image-message event. The result arrives as onDownloadMediaToFileSuccess or
     * onDownloadMediaToFileFailure.
     */
    @JSMethod
    public void downloadMediaToFile(JSONObject options) {
        rtmClient.downloadMediaToFile(
                options.getString("mediaId"),
                options.getString("filePath"),
                new RtmRequestId(System.currentTimeMillis()),
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Map<String, Object> messageMap = new HashMap<>();
                        messageMap.put("code", 0);
                        messageMap.put("message", "downloadMediaToFile成功");
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("detail", messageMap);
                        mWXSDKInstance.fireGlobalEventCallback("onDownloadMediaToFileSuccess", resultMap);
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Map<String, Object> messageMap = new HashMap<>();
                        messageMap.put("code", 0);
                        messageMap.put("message", "downloadMediaToFile失败");
                        messageMap.put("errorCode", errorInfo.getErrorCode());
                        messageMap.put("errorDescription", errorInfo.getErrorDescription());
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("detail", messageMap);
                        mWXSDKInstance.fireGlobalEventCallback("onDownloadMediaToFileFailure", resultMap);
                    }
                });
    }

    public void queryPeersOnlineStatus() {
    }

    /**
     * options.channelIds is one comma-separated string. For example, "room1,room2" becomes the
     * list [room1, room2]. Spaces are kept, so "room1, room2" asks about " room2". String.split
     * drops trailing empty parts, so "room1," yields just [room1]. A missing key throws
     * NullPointerException at the split.
     */
    @JSMethod
    public void getChannelMemberCount(JSONObject options) {
        String[] channelIds = options.getString("channelIds").split(",");
        rtmClient.getChannelMemberCount(Arrays.asList(channelIds), new ResultCallback<List<RtmChannelMemberCount>>() {
            @Override
            public void onSuccess(List<RtmChannelMemberCount> list) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "getChannelMemberCount成功");
                // The SDK's RtmChannelMemberCount objects are placed in the payload as they are.
                // How they appear on the JavaScript side depends on the bridge's serialization.
                messageMap.put("memberCount", list);
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onGetChannelMemberCountSuccess", resultMap);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> messageMap = new HashMap<>();
                messageMap.put("code", 0);
                messageMap.put("message", "getChannelMemberCount失败");
                messageMap.put("errorCode", errorInfo.getErrorCode());
                messageMap.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("detail", messageMap);
                mWXSDKInstance.fireGlobalEventCallback("onGetChannelMemberCountFailure", resultMap);
            }
        });
    }

    /**
     * Releases only the client. rtmChannel is not released here, and both fields keep their
     * references after the call.
     */
    @JSMethod
    public void release() {
        rtmClient.release();
    }
}
