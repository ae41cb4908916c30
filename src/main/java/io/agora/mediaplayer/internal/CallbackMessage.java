package io.agora.mediaplayer.internal;

/**
 * An event that native code posts to the player: its kind (what), the state, error and value
 * ints, optional info bytes, and the player's weak reference.
 */
public class CallbackMessage {
    /**
     * All fields are set once. info is kept as the given array, not copied, so later changes to
     * that array show through getInfo.
     */
    private final int what;
    private final int state;
    private final int error;
    private final int value;
    private final byte[] info;
    private final Object nativePlayer;

    public CallbackMessage(int what, int state, int error, int value, byte[] info, Object nativePlayer) {
        this.what = what;
        this.state = state;
        this.error = error;
        this.value = value;
        this.info = info;
        this.nativePlayer = nativePlayer;
    }

    public int getWhat() {
        return what;
    }

    public int getState() {
        return state;
    }

    public int getError() {
        return error;
    }

    public int getValue() {
        return value;
    }

    public byte[] getInfo() {
        return info;
    }

    public Object getNativePlayer() {
        return nativePlayer;
    }
}
