package io.agora.mediaplayer.data;

/**
 * Describes one stream of the opened media, as answered by getStreamInfo.
 */
public class MediaStreamInfo {
}
