/*
 * Exposes a real-time messaging client and one channel to a Weex page as a component: JS methods
 * drive the SDK, and most results come back as component events. createInstance must run first to
 * build the shared rtmClient, followed by login. createChannel builds the shared rtmChannel, which
 * join, leave, sendMessage and sendImageMessage then act on. Incoming peer and channel messages,
 * and the outcome of each asynchronous call, are packed into a map under "detail" and fired on the
 * main thread. Only createInstance and createChannel answer through the JS callback, and both do
 * so synchronously.
 */
package cn.ralrefen.uniplugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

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

public class AgoraRtm extends WXComponent<RelativeLayout> {
    /**
     * Host view built in initComponentHostView and returned to Weex.
     */
    private RelativeLayout relativeLayout;
    /**
     * Shared client, replaced by createInstance. Every other method that uses it dereferences it
     * without a null check, so createInstance has to succeed first.
     */
    private RtmClient rtmClient;
    /**
     * Current channel, replaced by createChannel. join, leave and both channel send methods read
     * it at call time, so createChannel must come before them.
     */
    private RtmChannel rtmChannel;

    /**
     * Constructor with the signature Weex uses for registered components; it only forwards to the
     * superclass.
     */
    public AgoraRtm(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        // The view is kept in the field as well as returned as the host view.
        relativeLayout = new RelativeLayout(context);
        // RelativeLayout.LayoutParams take pixel sizes, so the host starts as a fixed 100 by 100
        // pixel box.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        relativeLayout.setLayoutParams(layoutParams);
        return relativeLayout;
    }

    /**
     * Builds the shared client from options "appid" and wires its listener so that peer text and
     * image messages become component events. The JS callback receives the creation result.
     */
    @JSMethod
    public void createInstance(JSONObject options, JSCallback callback) {
        // Result for the JS callback: {"code":0,...} when creation succeeds, {"code":-1,...} when
        // anything in the try block throws, including a null options object.
        Map<String, Object> map = new HashMap<>();
        try {
            // Any exception from createInstance, such as an invalid appid, is turned into code -1
            // instead of propagating to the bridge; rtmClient is then left at its previous value.
            // On success the previous client is released.
            RtmClient previous = rtmClient;
            // The listener belongs to this new client, so peer-message events keep flowing only
            // through whichever client is current.
            rtmClient = RtmClient.createInstance(getContext(), options.getString("appid"), new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int i, int i1) {

                }

                @Override
                public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
                    // Payload for a peer text message: uid is the sender's peer id, messageData is
                    // the text, and messageType is the SDK's type value.
                    Map<String, Object> _map = new HashMap<>();
                    _map.put("code", 0);
                    _map.put("message", "接收到私聊消息");
                    _map.put("uid", peerId);
                    _map.put("messageData", rtmMessage.getText());
                    _map.put("messageType", rtmMessage.getMessageType());
                    Map<String, Object> data = new HashMap<>();
                    // Weex hands this map to the JS listener, which reads the fields under detail.
                    // Every event in this class uses the same wrapping.
                    data.put("detail", _map);
                    // SDK callbacks may arrive off the main thread, so the event is posted to the
                    // main looper and fireEvent runs there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onMessageReceived", data);
                        }
                    });
                }

                @Override
                public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String peerId) {
                    // Image payloads carry a mediaId rather than the full image. JS can pass that
                    // id to downloadMediaToFile to fetch the file, while the thumbnail travels
                    // inline.
                    Map<String, Object> _map = new HashMap<>();
                    _map.put("code", 0);
                    _map.put("message", "接收到私聊图片消息");
                    _map.put("uid", peerId);
                    _map.put("mediaId", rtmImageMessage.getMediaId());
                    _map.put("thumbnail", rtmImageMessage.getThumbnail());
                    _map.put("messageType", rtmImageMessage.getMessageType());
                    Map<String, Object> data = new HashMap<>();
                    data.put("detail", _map);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("onImageMessageReceivedFromPeer", data);
                        }
                    });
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
                public void onTokenExpired() {

                }

                @Override
                public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

                }
            });
            if (previous != null) {
                previous.release();
            }
            map.put("code", 0);
            map.put("message", "createInstance成功");
        } catch (Exception e) {
            map.put("code", -1);
            map.put("message", "createInstance错误");
        }
        // invokeAndKeepAlive leaves the JS callback registered after the call. Here it is invoked
        // once per createInstance, on both the success and the exception path.
        callback.invokeAndKeepAlive(map);
    }

    public void queryPeersOnlineStatus() {

    }

    /**
     * Logs the current client in with options "token" and "uid"; a missing key reaches the SDK as
     * null from getString. The outcome is reported only through the onLoginSuccess and
     * onLoginFailure events, not through callback.
     */
    @JSMethod
    public void login(JSONObject options, JSCallback callback) {
        rtmClient.login(options.getString("token"), options.getString("uid"), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // Success payloads hold only code and a fixed message text.
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "login成功");
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                // A fresh Handler on the main looper is made for each event; it exists only to hop
                // threads before fireEvent.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onLoginSuccess", data);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "login失败");
                // Failure payloads add the SDK error code and description next to the fixed
                // message text.
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onLoginFailure", data);
                    }
                });
            }
        });
    }

    /**
     * Logs the current client out. As with login, the result arrives only as onLogoutSuccess or
     * onLogoutFailure.
     */
    @JSMethod
    public void logout(JSCallback callback) {
        rtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "logout成功");
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onLogoutSuccess", data);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "logout失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onLogoutFailure", data);
                    }
                });
            }
        });
    }

    /**
     * Creates the shared channel named by options "channelId" on the current client, so
     * createInstance must have succeeded first. Channel messages get their own event names,
     * onChannelMessageReceived and onChannelImageMessageReceived, so JS can tell them apart from
     * peer messages.
     */
    @JSMethod
    public void createChannel(JSONObject options, JSCallback callback) {
        // Releases any earlier channel before replacing it, so events from the old channel stop.
        if (rtmChannel != null) {
            rtmChannel.release();
        }
        rtmChannel = rtmClient.createChannel(options.getString("channelId"), new RtmChannelListener() {
            @Override
            public void onMemberCountUpdated(int i) {

            }

            @Override
            public void onAttributesUpdated(List<RtmChannelAttribute> list) {

            }

            @Override
            public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "接收到频道消息");
                // uid and channelId both come from the sending member, so the payload identifies
                // who sent the message and where.
                _map.put("uid", rtmChannelMember.getUserId());
                _map.put("channelId", rtmChannelMember.getChannelId());
                _map.put("messageData", rtmMessage.getText());
                _map.put("messageType", rtmMessage.getMessageType());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onChannelMessageReceived", data);
                    }
                });
            }

            @Override
            public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
                // Unlike the text case, the image payload carries no channelId, only the sender's
                // uid, mediaId and thumbnail.
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "接收到频道图片消息");
                _map.put("uid", rtmChannelMember.getUserId());
                _map.put("mediaId", rtmImageMessage.getMediaId());
                _map.put("thumbnail", rtmImageMessage.getThumbnail());
                _map.put("messageType", rtmImageMessage.getMessageType());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onChannelImageMessageReceived", data);
                    }
                });
            }

            @Override
            public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

            }

            @Override
            public void onMemberJoined(RtmChannelMember rtmChannelMember) {

            }

            @Override
            public void onMemberLeft(RtmChannelMember rtmChannelMember) {

            }
        });
        // Answers the JS callback synchronously with the id the new channel reports, e.g. options
        // {"channelId":"room1"} yields {"code":0,"channelId":"room1"}.
        Map<String, Object> _map = new HashMap<>();
        _map.put("code", 0);
        _map.put("channelId", rtmChannel.getId());
        callback.invokeAndKeepAlive(_map);
    }

    /**
     * Joins whichever channel createChannel created last. The result comes back as onJoinSuccess
     * or onJoinFailure rather than through a callback.
     */
    @JSMethod
    public void join() {
        rtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "joinChannel成功");
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onJoinSuccess", data);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "joinChannel失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onJoinFailure", data);
                    }
                });
            }
        });
    }

    /**
     * Leaves the current channel without releasing it; the rtmChannel field keeps pointing at the
     * same object.
     */
    @JSMethod
    public void leave() {
        rtmChannel.leave(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "leaveChannel成功");
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onLeaveChannelSuccess", data);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "leaveChannel失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onLeaveChannelFailure", data);
                    }
                });
            }
        });
    }

    /**
     * Builds a text message from options "message" using the client, then sends it on the current
     * channel, so both createInstance and createChannel must have run. Results come back as
     * onSendMessageSuccess or onSendMessageFailure.
     */
    @JSMethod
    public void sendMessage(JSONObject options) {
        RtmMessage rtmMessage = rtmClient.createMessage(options.getString("message"));
        rtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "sendMessage成功");
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onSendMessageSuccess", data);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "sendMessage失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onSendMessageFailure", data);
                    }
                });
            }
        });
    }

    @JSMethod
    public void sendImageMessage(JSONObject options) {
        // The first stage uploads the local file at filePath and yields an image message. The
        // request id is taken from the millisecond clock.
        rtmClient.createImageMessageByUploading(options.getString("filePath"), new RtmRequestId(System.currentTimeMillis()), new ResultCallback<RtmImageMessage>() {
            @Override
            public void onSuccess(RtmImageMessage rtmImageMessage) {
                // rtmChannel is read when the upload finishes. The image therefore goes to
                // whatever channel is current at that moment, which may not be the one that was
                // current when sendImageMessage was called.
                rtmChannel.sendMessage(rtmImageMessage, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Map<String, Object> _map = new HashMap<>();
                        _map.put("code", 0);
                        _map.put("message", "sendMessage成功");
                        Map<String, Object> data = new HashMap<>();
                        data.put("detail", _map);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the same event names as the text send below, so JS cannot
                                // tell from the event alone which of the two sends succeeded.
                                fireEvent("onSendMessageSuccess", data);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Map<String, Object> _map = new HashMap<>();
                        _map.put("code", 0);
                        _map.put("message", "sendMessage失败");
                        _map.put("errorCode", errorInfo.getErrorCode());
                        _map.put("errorDescription", errorInfo.getErrorDescription());
                        Map<String, Object> data = new HashMap<>();
                        data.put("detail", _map);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                fireEvent("onSendMessageFailure", data);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "createImageMessageByUploading失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Upload failures have their own event name, distinct from a failed send,
                        // and in that case no image is sent.
                        fireEvent("onCreateImageMessageByUploadingFailure", data);
                    }
                });
            }
        });
        // The text under "message" is sent to the channel as well, independently of the image upload
        RtmMessage rtmMessage = rtmClient.createMessage(options.getString("message"));
        // This send is issued right after the upload starts, without waiting for it. Its event may
        // therefore arrive before or after the image's.
        rtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "sendMessage成功");
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onSendMessageSuccess", data);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "sendMessage失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onSendMessageFailure", data);
                    }
                });
            }
        });
    }

    /**
     * Sends a text message straight to one peer through the client. No channel is needed, only a
     * prior createInstance.
     */
    @JSMethod
    public void sendMessageToPeer(JSONObject options) {
        // Text comes from options "message"; the recipient is options "uid", read below.
        RtmMessage rtmMessage = rtmClient.createMessage(options.getString("message"));

        // getJSONObject returns null when sendMessageOptions is missing; a missing object or key
        // leaves that option off.
        JSONObject sendMessageOptions = options.getJSONObject("sendMessageOptions");
        SendMessageOptions messageOptions = new SendMessageOptions();
        // For example, {"sendMessageOptions":{"enableOfflineMessaging":true}} gives offline true
        // and historical false, because getBooleanValue treats a missing key as false.
        messageOptions.enableOfflineMessaging = sendMessageOptions != null && sendMessageOptions.getBooleanValue("enableOfflineMessaging");
        messageOptions.enableHistoricalMessaging = sendMessageOptions != null && sendMessageOptions.getBooleanValue("enableHistoricalMessaging");

        // Results come back as onSendMessageToPeerSuccess or onSendMessageToPeerFailure, the same
        // events the image variant uses.
        rtmClient.sendMessageToPeer(options.getString("uid"), rtmMessage, messageOptions, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "sendMessageToPeer成功");
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onSendMessageToPeerSuccess", data);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "sendMessageToPeer失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onSendMessageToPeerFailure", data);
                    }
                });
            }
        });
    }

    /**
     * Same two-stage pattern as sendImageMessage, with a peer as target. It uploads filePath first
     * and sends the resulting image only if the upload succeeds; no text message goes with it.
     */
    @JSMethod
    public void sendImageMessageToPeer(JSONObject options) {
        // The request id again comes from the millisecond clock.
        rtmClient.createImageMessageByUploading(options.getString("filePath"), new RtmRequestId(System.currentTimeMillis()), new ResultCallback<RtmImageMessage>() {
            @Override
            public void onSuccess(RtmImageMessage rtmImageMessage) {
                // options is captured by the callback, so "uid" is read only after the upload
                // succeeds. Unlike sendMessageToPeer, null is passed in place of send options.
                rtmClient.sendMessageToPeer(options.getString("uid"), rtmImageMessage, null, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Map<String, Object> _map = new HashMap<>();
                        _map.put("code", 0);
                        _map.put("message", "sendMessageToPeer成功");
                        Map<String, Object> data = new HashMap<>();
                        data.put("detail", _map);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                fireEvent("onSendMessageToPeerSuccess", data);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Map<String, Object> _map = new HashMap<>();
                        _map.put("code", 0);
                        _map.put("message", "sendMessageToPeer失败");
                        _map.put("errorCode", errorInfo.getErrorCode());
                        _map.put("errorDescription", errorInfo.getErrorDescription());
                        Map<String, Object> data = new HashMap<>();
                        data.put("detail", _map);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                fireEvent("onSendMessageToPeerFailure", data);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "createImageMessageByUploading失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Shares its event name with the channel image upload, so JS cannot tell
                        // which method's upload failed.
                        fireEvent("onCreateImageMessageByUploadingFailure", data);
                    }
                });
            }
        });
    }

    /**
     * Downloads the media named by options "mediaId" to the local path options "filePath". mediaId
     * can be one delivered in an onImageMessageReceivedFromPeer or onChannelImageMessageReceived
     * event.
     */
    @JSMethod
    public void downloadMediaToFile(JSONObject options) {
        // The request id is taken from the millisecond clock, as in the uploads.
        rtmClient.downloadMediaToFile(options.getString("mediaId"), options.getString("filePath"), new RtmRequestId(System.currentTimeMillis()), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "downloadMediaToFile成功");
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onDownloadMediaToFileSuccess", data);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "downloadMediaToFile失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onDownloadMediaToFileFailure", data);
                    }
                });
            }
        });
    }

    /**
     * Asks the server for member counts of several channels in one request; these need not be
     * channels this component created or joined.
     */
    @JSMethod
    public void getChannelMemberCount(JSONObject options) {
        // channelIds is a single comma-separated string. A missing key gives null, and the split
        // below then throws before any SDK call.
        String joinedChannelIds = options.getString("channelIds");
        // split keeps spaces and drops trailing empty strings: "a, b," becomes ["a", " b"], and an
        // empty string becomes one empty id.
        String[] channelIds = joinedChannelIds.split(",");
        rtmClient.getChannelMemberCount(Arrays.asList(channelIds), new ResultCallback<List<RtmChannelMemberCount>>() {
            @Override
            public void onSuccess(List<RtmChannelMemberCount> rtmChannelMemberCounts) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "getChannelMemberCount成功");
                // The SDK's count objects go into the payload as they are, without conversion.
                _map.put("memberCount", rtmChannelMemberCounts);
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onGetChannelMemberCountSuccess", data);
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Map<String, Object> _map = new HashMap<>();
                _map.put("code", 0);
                _map.put("message", "getChannelMemberCount失败");
                _map.put("errorCode", errorInfo.getErrorCode());
                _map.put("errorDescription", errorInfo.getErrorDescription());
                Map<String, Object> data = new HashMap<>();
                data.put("detail", _map);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("onGetChannelMemberCountFailure", data);
                    }
                });
            }
        });
    }

    /**
     * Releases the client held in rtmClient. The field itself keeps pointing at it, and rtmChannel
     * is left as it is.
     */
    @JSMethod
    public void release() {
        rtmClient.release();
    }
}
