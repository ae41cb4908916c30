/*
 * Robolectric tests for AgoraMediaPlayerKit, which answers calls with int codes and reports state
 * changes, positions and events to a registered MediaPlayerObserver. The observer here flattens
 * each notification into a string in heard. last() drains the main looper first, so posted
 * notifications are in heard before the newest one is read, and it answers "" when nothing was
 * heard. setUp registers that observer on a fresh kit and makes an empty a.mp4 in a temporary
 * folder to serve as the openable source.
 */
package io.agora.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import io.agora.mediaplayer.data.AudioFrame;
import io.agora.mediaplayer.data.VideoFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgoraMediaPlayerKitTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Entries are "STATE ERROR" pairs, "position n" or an event name, in order of arrival.
     */
    private final List<String> heard = new ArrayList<>();
    private final MediaPlayerObserver observer = new MediaPlayerObserver() {
        @Override
        public void onPlayerStateChanged(Constants.MediaPlayerState state, Constants.MediaPlayerError error) {
            heard.add(state + " " + error);
        }

        @Override
        public void onPositionChanged(long position) {
            heard.add("position " + position);
        }

        @Override
        public void onPlayerEvent(Constants.MediaPlayerEvent event) {
            heard.add(event.toString());
        }

        // Metadata is ignored and never reaches heard.
        @Override
        public void onMetaData(Constants.MediaPlayerMetadataType type, byte[] data) {
        }
    };
    private AgoraMediaPlayerKit kit;
    private String file;

    @Before
    public void setUp() throws Exception {
        kit = new AgoraMediaPlayerKit(RuntimeEnvironment.getApplication());
        kit.registerPlayerObserver(observer);
        file = temp.newFile("a.mp4").getPath();
    }

    private String last() {
        shadowOf(Looper.getMainLooper()).idle();
        return heard.isEmpty() ? "" : heard.get(heard.size() - 1);
    }

    @Test
    public void pauseReportsPausedAndState() {
        kit.open(file, 0);
        kit.play();
        assertEquals(0, kit.pause());
        // Pausing answers 0, reports PAUSED with no error, and getState then reads back 4.
        assertEquals("PLAYER_STATE_PAUSED PLAYER_ERROR_NONE", last());
        assertEquals(4, kit.getState());
    }

    @Test
    public void seekMovesPlayPositionAndFrameTimestamps() {
        List<Long> stamps = new ArrayList<>();
        kit.registerVideoFrameObserver(frame -> stamps.add(frame.timestamp));
        kit.open(file, 0);
        // last() drains the open notifications first, so after clearing, heard holds only what the
        // seek produces.
        last();
        heard.clear();
        assertEquals(0, kit.seek(1500));
        assertEquals(1500, kit.getPlayPosition());
        last();
        // A seek emits begin, the new position and complete, in that order.
        assertEquals(List.of("PLAYER_EVENT_SEEK_BEGIN", "position 1500", "PLAYER_EVENT_SEEK_COMPLETE"), heard);
        kit.play();
        // The first video frame after play carries the seek position 1500 as its timestamp, and
        // the empty file's duration is 0.
        assertEquals(List.of(1500L), stamps);
        assertEquals(0, kit.getDuration());
    }

    @Test
    public void streamsAnswerOnlyOnceASourceIsOpen() {
        // With no source open there are no streams, no info at index 0, and track selection
        // answers -1.
        assertEquals(0, kit.getStreamCount());
        assertNull(kit.getStreamInfo(0));
        assertEquals(-1, kit.selectAudioTrack(1));
        kit.open(file, 0);
        // The opened file reports two streams, so index 2 has no info; selecting track 1 answers 0
        // and track 0 answers -1.
        assertEquals(2, kit.getStreamCount());
        assertNotNull(kit.getStreamInfo(0));
        assertNotNull(kit.getStreamInfo(1));
        assertNull(kit.getStreamInfo(2));
        assertEquals(0, kit.selectAudioTrack(1));
        assertEquals(-1, kit.selectAudioTrack(0));
    }

    @Test
    public void openWithoutBluetoothRoutesToTheSpeaker() {
        // With Bluetooth reported as unsupported, opening turns the speakerphone on.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(0, kit.open(file, 0));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void muteAndPlayoutVolumeAreKept() {
        // A new kit starts unmuted with playout volume 100.
        assertFalse(kit.isMuted());
        assertEquals(0, kit.mute(true));
        assertTrue(kit.isMuted());
        assertEquals(100, kit.getPlayoutVolume());
        assertEquals(0, kit.adjustPlayoutVolume(40));
        assertEquals(40, kit.getPlayoutVolume());
    }

    @Test
    public void speedOptionAndLogFilterAreTaken() {
        assertEquals(0, kit.changePlaybackSpeed(Constants.MediaPlayerPlaySpeed.PLAYBACK_SPEED_150_PERCENT));
        assertEquals(0, kit.setPlayerOption("enable_search_metadata", 1));
        assertEquals(0, kit.setPlayerOption("enable_search_metadata", 0));
        assertEquals(0, kit.setLogFilter(0xffff));
    }

    @Test
    public void framesAreBlankAndStopAfterObserversUnregister() {
        List<VideoFrame> video = new ArrayList<>();
        List<AudioFrame> audio = new ArrayList<>();
        VideoFrameObserver videoObserver = video::add;
        AudioFrameObserver audioObserver = audio::add;
        kit.registerVideoFrameObserver(videoObserver);
        kit.registerAudioFrameObserver(audioObserver);
        kit.open(file, 0);
        kit.play();
        // 320 * 240 * 3 / 2 is 115200 bytes: a 76800-byte Y plane of 16, then 38400 chroma bytes
        // of 128, which is the blank I420 frame expected.
        byte[] i420 = new byte[320 * 240 * 3 / 2];
        Arrays.fill(i420, 0, 320 * 240, (byte) 16);
        Arrays.fill(i420, 320 * 240, i420.length, (byte) 128);
        assertArrayEquals(i420, video.get(0).bytes);
        assertEquals(i420.length, video.get(0).buffer.limit());
        // The first audio frame is 960 zero bytes.
        assertArrayEquals(new byte[480 * 2], audio.get(0).bytes);

        kit.unRegisterVideoFrameObserver(videoObserver);
        kit.unRegisterAudioFrameObserver(audioObserver);
        kit.unRegisterPlayerObserver(observer);
        // Drains before clearing, so the final check sees only what happens after unregistering.
        last();
        heard.clear();
        kit.play();
        assertEquals(1, video.size());
        assertEquals(1, audio.size());
        // Once all three observers are unregistered, play adds no frames and no notifications.
        assertEquals("", last());
    }

    @Test
    public void badSourcesAndPlayWithoutGoodOpenAreRefused() {
        // play before any open answers -3; an empty or null source answers -1 and notifies
        // nothing.
        assertEquals(-3, kit.play());
        assertEquals(-1, kit.open("", 0));
        assertEquals(-1, kit.open(null, 0));
        assertEquals("", last());
        // A missing file answers -2 and reports FAILED with URL_NOT_FOUND, and play stays refused
        // afterwards.
        assertEquals(-2, kit.open("file://" + temp.getRoot() + "/none.mp4", 0));
        assertEquals("PLAYER_STATE_FAILED PLAYER_ERROR_URL_NOT_FOUND", last());
        assertEquals(-3, kit.play());
        // A "file:" prefix without slashes is accepted.
        assertEquals(0, kit.open("file:" + file, 0));
        assertEquals("PLAYER_STATE_OPEN_COMPLETED PLAYER_ERROR_NONE", last());
        heard.clear();
        assertEquals(0, kit.open("https://example.com/a.mp4", 0));
        last();
        // An https source reports OPENING before OPEN_COMPLETED.
        assertEquals(List.of("PLAYER_STATE_OPENING PLAYER_ERROR_NONE", "PLAYER_STATE_OPEN_COMPLETED PLAYER_ERROR_NONE"), heard);
        assertEquals(0, kit.destroy());
        assertEquals(-3, kit.play());
        // After destroy, both play and getState answer -3.
        assertEquals(-3, kit.getState());
    }
}
