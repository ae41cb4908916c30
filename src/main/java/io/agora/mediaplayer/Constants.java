/*
 * Gives each player state, error, event, metadata type and playback speed the int that native code
 * uses for it. Each enum keeps its int in a private field, read through a static getValue that
 * takes the constant as its argument, e.g. MediaPlayerState.getValue(PLAYER_STATE_PLAYING) gives
 * 3. ToolUtil maps ints back to constants by scanning values(). Passing null to any getValue
 * throws NullPointerException.
 */
package io.agora.mediaplayer;

/**
 * The player's states, errors, events, metadata types and playback speeds, each with the int
 * that native code uses for it.
 */
public class Constants {
    public enum MediaPlayerState {
        PLAYER_STATE_IDLE(0),
        PLAYER_STATE_OPENING(1),
        PLAYER_STATE_OPEN_COMPLETED(2),
        PLAYER_STATE_PLAYING(3),
        PLAYER_STATE_PAUSED(4),
        PLAYER_STATE_STOPPED(5),
        PLAYER_STATE_FAILED(6);

        private final int value;

        MediaPlayerState(int value) {
            this.value = value;
        }

        public static int getValue(MediaPlayerState state) {
            return state.value;
        }
    }

    public enum MediaPlayerError {
        /**
         * Errors are zero for success and negative otherwise, the same ints the player test
         * expects as answer codes: -2 for a missing file and -3 for a call after destroy.
         */
        PLAYER_ERROR_NONE(0),
        PLAYER_ERROR_INVALID_ARGUMENTS(-1),
        PLAYER_ERROR_URL_NOT_FOUND(-2),
        PLAYER_ERROR_INVALID_STATE(-3);

        private final int value;

        MediaPlayerError(int value) {
            this.value = value;
        }

        public static int getValue(MediaPlayerError error) {
            return error.value;
        }
    }

    public enum MediaPlayerEvent {
        PLAYER_EVENT_SEEK_BEGIN(0),
        PLAYER_EVENT_SEEK_COMPLETE(1),
        PLAYER_EVENT_SEEK_ERROR(2);

        private final int value;

        MediaPlayerEvent(int value) {
            this.value = value;
        }

        public static int getValue(MediaPlayerEvent event) {
            return event.value;
        }
    }

    public enum MediaPlayerMetadataType {
        PLAYER_METADATA_TYPE_UNKNOWN(0),
        PLAYER_METADATA_TYPE_SEI(1);

        private final int value;

        MediaPlayerMetadataType(int value) {
            this.value = value;
        }

        public static int getValue(MediaPlayerMetadataType type) {
            return type.value;
        }
    }

    /** Playback speeds in percent of the normal speed. */
    public enum MediaPlayerPlaySpeed {
        /**
         * Speeds are percents of the normal rate, so ORIGINAL is 100 and the 50 percent speed
         * plays at half the rate.
         */
        PLAYBACK_SPEED_50_PERCENT(50),
        PLAYBACK_SPEED_75_PERCENT(75),
        PLAYBACK_SPEED_ORIGINAL(100),
        PLAYBACK_SPEED_125_PERCENT(125),
        PLAYBACK_SPEED_150_PERCENT(150),
        PLAYBACK_SPEED_200_PERCENT(200);

        private final int value;

        MediaPlayerPlaySpeed(int value) {
            this.value = value;
        }

        public static int getValue(MediaPlayerPlaySpeed speed) {
            return speed.value;
        }
    }
}
