/*
 * Each method walks its enum's values() and returns the first constant whose int matches, e.g.
 * getMediaPlayerErrorFromInt(-3) gives PLAYER_ERROR_INVALID_STATE. An unmatched int, such as 7 for
 * a state, gives null. Callers must check for null before using the result, since switching on a
 * null enum throws NullPointerException.
 */
package io.agora.mediaplayer.utils;

import io.agora.mediaplayer.Constants;

/**
 * Turns the ints that native code posts back into the player's enums; an int that names none
 * gives null.
 */
public class ToolUtil {
    public static Constants.MediaPlayerState getMediaPlayerStateFromInt(int value) {
        for (Constants.MediaPlayerState state : Constants.MediaPlayerState.values()) {
            if (Constants.MediaPlayerState.getValue(state) == value) {
                return state;
            }
        }
        return null;
    }

    public static Constants.MediaPlayerError getMediaPlayerErrorFromInt(int value) {
        for (Constants.MediaPlayerError error : Constants.MediaPlayerError.values()) {
            if (Constants.MediaPlayerError.getValue(error) == value) {
                return error;
            }
        }
        return null;
    }

    public static Constants.MediaPlayerEvent getMediaPlayerEventFromInt(int value) {
        for (Constants.MediaPlayerEvent event : Constants.MediaPlayerEvent.values()) {
            if (Constants.MediaPlayerEvent.getValue(event) == value) {
                return event;
            }
        }
        return null;
    }

    public static Constants.MediaPlayerMetadataType getMediaPlayerMetadataTypeFromInt(int value) {
        for (Constants.MediaPlayerMetadataType type : Constants.MediaPlayerMetadataType.values()) {
            if (Constants.MediaPlayerMetadataType.getValue(type) == value) {
                return type;
            }
        }
        return null;
    }
}
