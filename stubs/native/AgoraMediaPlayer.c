/*
 * Stand-in for the native library AgoraMediaPlayer, Agora's decoder and renderer (not served, not
 * rebuilt): a plain JNI player for io.agora.mediaplayer.internal.AgoraMediaPlayer. It keeps what
 * it is given, posts each state change and a seek's events to the static Java postEvent on the
 * calling thread, and when playing writes one blank I420 frame and one silent audio frame into the
 * player's direct buffers for the frame callbacks. An open source has two streams, the video and the
 * audio. Nothing is decoded or drawn.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define PLAYER_CLASS "io/agora/mediaplayer/internal/AgoraMediaPlayer"
#define MESSAGE_CLASS "io/agora/mediaplayer/internal/CallbackMessage"
#define STREAM_INFO_CLASS "io/agora/mediaplayer/data/MediaStreamInfo"
#define JNI(type, name) JNIEXPORT type JNICALL Java_io_agora_mediaplayer_internal_AgoraMediaPlayer_##name
/* The player of the Java object, or the answer when it has none (never set up, or destroyed). */
#define PLAYER(answer) struct player *p = get(env, thiz); if (!p) return answer

/* The ints of Constants.MediaPlayerState and Constants.MediaPlayerError. */
enum { STATE_IDLE, STATE_OPENING, STATE_OPEN_COMPLETED, STATE_PLAYING, STATE_PAUSED, STATE_STOPPED, STATE_FAILED };
enum { ERROR_NONE = 0, ERROR_INVALID_ARGUMENTS = -1, ERROR_URL_NOT_FOUND = -2, ERROR_INVALID_STATE = -3 };
/* The Java handler's message kinds, and the ints of Constants.MediaPlayerEvent. */
enum { PLAYER_STATE_CHANGED = 0, POSITION_CHANGED = 1, PLAYER_EVENT = 2 };
enum { PLAYER_EVENT_SEEK_BEGIN = 0, PLAYER_EVENT_SEEK_COMPLETE = 1 };
/* The streams of an open source: the blank video frames and the silent audio frames. */
enum { STREAM_VIDEO, STREAM_AUDIO, STREAM_COUNT };

/* The blank frame: I420 (a Y plane and two quarter-size chroma planes); the silent frame: 10 ms of
 * 16-bit mono PCM. */
enum { FRAME_FORMAT_I420 = 1, FRAME_WIDTH = 320, FRAME_HEIGHT = 240 };
enum { AUDIO_SAMPLE_RATE = 48000, AUDIO_SAMPLES = 480, AUDIO_BYTES_PER_SAMPLE = 2, AUDIO_CHANNELS = 1 };

struct option {
    char *key;
    int value;
    struct option *next;
};

struct player {
    jobject weak;                      /* global refs: the player's WeakReference and its buffers */
    jobject videoBuffer;
    jobject audioBuffer;
    jobject view;
    int state, position, volume, muted, speed, renderMode, logFilter;
    int videoCallback, audioCallback;
    struct option *options;
};

static jfieldID handle_field(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID id = (*env)->GetFieldID(env, cls, "mNativeMediaPlayerId", "J");
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

static struct player *get(JNIEnv *env, jobject thiz) {
    return (struct player *) (intptr_t) (*env)->GetLongField(env, thiz, handle_field(env, thiz));
}

/* Posts a message of the kind what; a state change also becomes the player's state. */
static void post_message(JNIEnv *env, struct player *p, int what, int state, int error, int value) {
    jclass message = (*env)->FindClass(env, MESSAGE_CLASS);
    jmethodID init = (*env)->GetMethodID(env, message, "<init>", "(IIII[BLjava/lang/Object;)V");
    jclass player = (*env)->FindClass(env, PLAYER_CLASS);
    jmethodID post = (*env)->GetStaticMethodID(env, player, "postEvent", "(L" MESSAGE_CLASS ";)V");
    jobject msg = (*env)->NewObject(env, message, init, what, state, error, value, NULL, p->weak);
    if (what == PLAYER_STATE_CHANGED)
        p->state = state;
    (*env)->CallStaticVoidMethod(env, player, post, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, player);
    (*env)->DeleteLocalRef(env, message);
}

/* Whether a source has opened: open completed, playing, paused or stopped. */
static int is_open(struct player *p) {
    return p->state >= STATE_OPEN_COMPLETED && p->state <= STATE_STOPPED;
}

/* The file that a source names: a path, or a file: url; NULL for a url of another scheme. */
static const char *local_path(const char *source) {
    if (strncmp(source, "file://", 7) == 0)
        return source + 7;
    if (strncmp(source, "file:", 5) == 0)
        return source + 5;
    return strstr(source, "://") ? NULL : source;
}

JNI(void, nativeSetupPlayer)(JNIEnv *env, jobject thiz, jobject weak, jobject context, jobject videoBuffer,
                             jobject audioBuffer) {
    struct player *p = calloc(1, sizeof *p);
    if (!p)
        return;
    p->weak = (*env)->NewGlobalRef(env, weak);
    p->videoBuffer = (*env)->NewGlobalRef(env, videoBuffer);
    p->audioBuffer = (*env)->NewGlobalRef(env, audioBuffer);
    p->state = STATE_IDLE;
    p->volume = 100;
    p->speed = 100;
    (*env)->SetLongField(env, thiz, handle_field(env, thiz), (jlong) (intptr_t) p);
}

JNI(jint, nativeDestory)(JNIEnv *env, jobject thiz) {
    PLAYER(ERROR_INVALID_STATE);
    while (p->options) {
        struct option *next = p->options->next;
        free(p->options->key);
        free(p->options);
        p->options = next;
    }
    (*env)->DeleteGlobalRef(env, p->weak);
    (*env)->DeleteGlobalRef(env, p->videoBuffer);
    (*env)->DeleteGlobalRef(env, p->audioBuffer);
    if (p->view)
        (*env)->DeleteGlobalRef(env, p->view);
    free(p);
    (*env)->SetLongField(env, thiz, handle_field(env, thiz), 0);
    return ERROR_NONE;
}

JNI(jint, nativeOpen)(JNIEnv *env, jobject thiz, jstring source, jlong startPos) {
    PLAYER(ERROR_INVALID_STATE);
    if (!source || (*env)->GetStringUTFLength(env, source) == 0)
        return ERROR_INVALID_ARGUMENTS;
    const char *chars = (*env)->GetStringUTFChars(env, source, NULL);
    const char *path = local_path(chars);
    int missing = path && access(path, F_OK) != 0;
    (*env)->ReleaseStringUTFChars(env, source, chars);
    if (missing) {
        post_message(env, p, PLAYER_STATE_CHANGED, STATE_FAILED, ERROR_URL_NOT_FOUND, 0);
        return ERROR_URL_NOT_FOUND;
    }
    p->position = (int) startPos;
    post_message(env, p, PLAYER_STATE_CHANGED, STATE_OPENING, ERROR_NONE, 0);
    post_message(env, p, PLAYER_STATE_CHANGED, STATE_OPEN_COMPLETED, ERROR_NONE, 0);
    return ERROR_NONE;
}

JNI(jint, nativePlay)(JNIEnv *env, jobject thiz) {
    PLAYER(ERROR_INVALID_STATE);
    if (!is_open(p))
        return ERROR_INVALID_STATE;
    post_message(env, p, PLAYER_STATE_CHANGED, STATE_PLAYING, ERROR_NONE, 0);
    jclass player = (*env)->FindClass(env, PLAYER_CLASS);
    if (p->videoCallback && !(*env)->ExceptionCheck(env)) {
        unsigned char *frame = (*env)->GetDirectBufferAddress(env, p->videoBuffer);
        memset(frame, 16, FRAME_WIDTH * FRAME_HEIGHT);                            /* Y: black */
        memset(frame + FRAME_WIDTH * FRAME_HEIGHT, 128, FRAME_WIDTH * FRAME_HEIGHT / 2); /* U, V: no colour */
        jmethodID onVideoFrame = (*env)->GetStaticMethodID(env, player, "onVideoFrame", "(Ljava/lang/Object;IIIIIJ)V");
        (*env)->CallStaticVoidMethod(env, player, onVideoFrame, p->weak, FRAME_FORMAT_I420, FRAME_WIDTH,
                                     FRAME_HEIGHT, FRAME_WIDTH, 0, (jlong) p->position);
        p = get(env, thiz); /* an observer may have destroyed the player */
    }
    if (p && p->audioCallback && !(*env)->ExceptionCheck(env)) {
        memset((*env)->GetDirectBufferAddress(env, p->audioBuffer), 0, AUDIO_SAMPLES * AUDIO_BYTES_PER_SAMPLE);
        jmethodID onAudioFrame = (*env)->GetStaticMethodID(env, player, "onAudioFrame", "(Ljava/lang/Object;IIIIJ)V");
        (*env)->CallStaticVoidMethod(env, player, onAudioFrame, p->weak, AUDIO_SAMPLES, AUDIO_SAMPLE_RATE,
                                     AUDIO_CHANNELS, AUDIO_BYTES_PER_SAMPLE, (jlong) p->position);
    }
    (*env)->DeleteLocalRef(env, player);
    return ERROR_NONE;
}

JNI(jint, nativePause)(JNIEnv *env, jobject thiz) {
    PLAYER(ERROR_INVALID_STATE);
    post_message(env, p, PLAYER_STATE_CHANGED, STATE_PAUSED, ERROR_NONE, 0);
    return ERROR_NONE;
}

JNI(jint, nativeStop)(JNIEnv *env, jobject thiz) {
    PLAYER(ERROR_INVALID_STATE);
    post_message(env, p, PLAYER_STATE_CHANGED, STATE_STOPPED, ERROR_NONE, 0);
    return ERROR_NONE;
}

JNI(jint, nativeGetState)(JNIEnv *env, jobject thiz) {
    PLAYER(ERROR_INVALID_STATE);
    return p->state;
}

JNI(jint, nativeSeek)(JNIEnv *env, jobject thiz, jlong newPos) {
    PLAYER(ERROR_INVALID_STATE);
    p->position = (int) newPos;
    post_message(env, p, PLAYER_EVENT, p->state, ERROR_NONE, PLAYER_EVENT_SEEK_BEGIN);
    post_message(env, p, POSITION_CHANGED, p->state, ERROR_NONE, p->position);
    post_message(env, p, PLAYER_EVENT, p->state, ERROR_NONE, PLAYER_EVENT_SEEK_COMPLETE);
    return ERROR_NONE;
}

JNI(jint, nativeGetPlayPosition)(JNIEnv *env, jobject thiz) {
    PLAYER(ERROR_INVALID_STATE);
    return p->position;
}

JNI(jint, nativeGetStreamCount)(JNIEnv *env, jobject thiz) {
    PLAYER(0);
    return is_open(p) ? STREAM_COUNT : 0;
}

JNI(jobject, nativeGetStreamInfo)(JNIEnv *env, jobject thiz, jint index) {
    PLAYER(NULL);
    if (!is_open(p) || index < 0 || index >= STREAM_COUNT)
        return NULL;
    jclass info = (*env)->FindClass(env, STREAM_INFO_CLASS);
    jobject stream = (*env)->NewObject(env, info, (*env)->GetMethodID(env, info, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, info);
    return stream;
}

JNI(jint, nativeSelectAudioTrack)(JNIEnv *env, jobject thiz, jint index) {
    PLAYER(ERROR_INVALID_STATE);
    return is_open(p) && index == STREAM_AUDIO ? ERROR_NONE : ERROR_INVALID_ARGUMENTS;
}

/* Nothing is decoded, so the length of the media is unknown: 0. */
JNI(jint, nativeGetDuration)(JNIEnv *env, jobject thiz) {
    PLAYER(ERROR_INVALID_STATE);
    return 0;
}

JNI(jint, nativeAdjustPlayoutVolume)(JNIEnv *env, jobject thiz, jint volume) {
    PLAYER(ERROR_INVALID_STATE);
    p->volume = volume;
    return ERROR_NONE;
}

JNI(jint, nativeGetPlayoutVolume)(JNIEnv *env, jobject thiz) {
    PLAYER(ERROR_INVALID_STATE);
    return p->volume;
}

JNI(jint, nativeMute)(JNIEnv *env, jobject thiz, jboolean mute) {
    PLAYER(ERROR_INVALID_STATE);
    p->muted = mute;
    return ERROR_NONE;
}

JNI(jboolean, nativeIsmuted)(JNIEnv *env, jobject thiz) {
    PLAYER(JNI_FALSE);
    return p->muted ? JNI_TRUE : JNI_FALSE;
}

JNI(jint, nativeChangePlaybackSpeed)(JNIEnv *env, jobject thiz, jint speed) {
    PLAYER(ERROR_INVALID_STATE);
    p->speed = speed;
    return ERROR_NONE;
}

JNI(jint, nativeSetRenderMode)(JNIEnv *env, jobject thiz, jint renderMode) {
    PLAYER(ERROR_INVALID_STATE);
    p->renderMode = renderMode;
    return ERROR_NONE;
}

JNI(jint, nativeSetview)(JNIEnv *env, jobject thiz, jobject view) {
    PLAYER(ERROR_INVALID_STATE);
    if (p->view)
        (*env)->DeleteGlobalRef(env, p->view);
    p->view = view ? (*env)->NewGlobalRef(env, view) : NULL;
    return ERROR_NONE;
}

JNI(jint, nativeSetLogFilter)(JNIEnv *env, jobject thiz, jint filter) {
    PLAYER(ERROR_INVALID_STATE);
    p->logFilter = filter;
    return ERROR_NONE;
}

JNI(jint, nativeSetPlayerOption)(JNIEnv *env, jobject thiz, jstring key, jint value) {
    PLAYER(ERROR_INVALID_STATE);
    if (!key)
        return ERROR_INVALID_ARGUMENTS;
    const char *chars = (*env)->GetStringUTFChars(env, key, NULL);
    struct option *o = p->options;
    while (o && strcmp(o->key, chars) != 0)
        o = o->next;
    if (!o && (o = calloc(1, sizeof *o)) != NULL) {
        o->key = strdup(chars);
        o->next = p->options;
        p->options = o;
    }
    (*env)->ReleaseStringUTFChars(env, key, chars);
    if (!o)
        return ERROR_INVALID_STATE;
    o->value = value;
    return ERROR_NONE;
}

JNI(jint, nativeEnableVideoFrameCallback)(JNIEnv *env, jobject thiz, jboolean enable) {
    PLAYER(ERROR_INVALID_STATE);
    p->videoCallback = enable;
    return ERROR_NONE;
}

JNI(jint, nativeEnableAudioFrameCallback)(JNIEnv *env, jobject thiz, jboolean enable) {
    PLAYER(ERROR_INVALID_STATE);
    p->audioCallback = enable;
    return ERROR_NONE;
}
