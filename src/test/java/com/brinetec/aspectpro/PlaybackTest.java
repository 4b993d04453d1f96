/*
 * Tests playback on MainActivity for a written WAV tone. The play-pause and stop buttons drive an
 * AudioPlayer whose MediaPlayer shadow is inspected. The selector's cursor bounds show where the
 * playhead was drawn. Time passes only through advance, which moves the main looper's clock, so
 * the shadow player's position and the cursor follow that simulated clock.
 */
package com.brinetec.aspectpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;

import app.audio.AudioPlayer;

/** Playback of the shown file through the main screen's buttons, with its cursor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class PlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ShadowMediaPlayer.State playerState(MainActivity activity) {
        // Reaches the MediaPlayer inside the activity's player, so this works only while player is
        // an AudioPlayer.
        return shadowOf(((AudioPlayer) activity.player).mediaPlayer).getState();
    }

    static Rect cursor(MainActivity activity) {
        return activity.selector.cursorDrawable.getBounds();
    }

    MainActivity showTone() throws Exception {
        return DecodingTest.open(DecodingTest.write(folder.newFile("tone.wav"), 1000, AudioFileFormat.Type.WAVE));
    }

    @Test
    public void playPauseStopAndCompletion() throws Exception {
        MainActivity activity = showTone();
        int width = activity.drawer.getWidth();
        activity.playPauseButton.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(activity));
        assertTrue(activity.playing);
        assertEquals(View.VISIBLE, activity.stopButton.getVisibility());
        advance(500);
        int x = cursor(activity).left;
        // After 500 ms the cursor sits near a quarter of the drawer width, within a twentieth of
        // it; for an 800 px drawer that is 200 ± 40.
        assertEquals(width / 4.0, x, width / 20.0);

        activity.playPauseButton.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState(activity));
        advance(500);
        // While paused, the cursor must stay put however much time passes.
        assertEquals(x, cursor(activity).left);

        activity.stopButton.performClick();
        // Stop drops both the player and the selector, so the next click builds new ones.
        assertNull(activity.player);
        assertNull(activity.selector);

        // Played to its end, the whole file stops and the play icon returns.
        activity.playPauseButton.performClick();
        // 2500 ms runs past the file's end, so the completion handling runs.
        advance(2500);
        assertFalse(activity.playing);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, playerState(activity));
        assertEquals(View.INVISIBLE, activity.stopButton.getVisibility());
    }

    @Test
    public void aSelectionPlaysInALoop() throws Exception {
        MainActivity activity = showTone();
        // Span bounds are in seconds: 0.5 to 1.5 s is 500 to 1500 ms on the player.
        activity.viewer.audioFile.startTime = 0.5;
        activity.viewer.audioFile.endTime = 1.5;
        activity.playPauseButton.performClick();
        MediaPlayer player = ((AudioPlayer) activity.player).mediaPlayer;
        advance(100);
        // Playback starts at the span's start, so 100 ms later the position is about 600 ms.
        assertEquals(600, player.getCurrentPosition(), 100);
        // 1200 ms from 600 reaches 1800, past the 1500 end, so the position stays within the span
        // only if playback sought back.
        advance(1200);
        // Past the end of the span the playhead seeks back to its start.
        assertTrue(activity.playing);
        assertTrue(player.getCurrentPosition() < 1500);
        assertTrue(player.getCurrentPosition() >= 500);
    }
}
