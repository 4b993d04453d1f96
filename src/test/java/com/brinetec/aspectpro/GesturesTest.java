/*
 * Sends synthesized MotionEvents through the decor view of a MainActivity showing a generated 2.5
 * s tone, then checks the state the gestures leave. That covers the channel and stream menus,
 * time-selection zoom, band mode, palette and dB pinches, the font pinch, flinging between files,
 * the marker and time-axis label placement. touch turns points given relative to the Viewer into
 * window coordinates and keeps one down time for a whole gesture. press, doubleTap, drag and pinch
 * build gestures from touch and idle, which advances the main looper's clock so timed gesture
 * detection fires. reset clears the database and the static MainActivity and SpectrumColors fields
 * before and after every test, since they outlive each activity.
 */
package com.brinetec.aspectpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;

import app.audio.AudioFile;
import app.audio.SpectrumColors;

/** Gestures sent as MotionEvents to the real views of a shown 2.5 s stereo tone (-Dshots=DIR keeps screenshots). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class GesturesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity a;
    /**
     * Set on ACTION_DOWN and reused for every later event of the same gesture, so all events of
     * one gesture share a down time.
     */
    long downTime;

    @Before
    @After
    public void reset() throws Exception {
        BillingTest.freshDatabase();
        // These static fields keep their values across tests in one JVM, so each test starts them
        // from false and 0.
        MainActivity.showAlbumInfo = MainActivity.popupMode = MainActivity.flippingEnabled = false;
        MainActivity.seekOffset = SpectrumColors.maxDb = 0;
    }

    /** 8000 Hz, 16-bit stereo, a 1000 Hz tone on the left channel only. */
    static File wav(File dir, String name) throws Exception {
        // 20000 frames at 8000 Hz give 2.5 s.
        int n = 20000;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 4).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte PCM header: RIFF size 36 + data size, fmt chunk of 16, format 1, 2 channels,
        // 8000 Hz, byte rate 32000 (8000 * 4), block align 4, 16 bits, and data size n * 4 =
        // 80000.
        b.put("RIFF".getBytes()).putInt(36 + n * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(8000).putInt(32000).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 4);
        // sin(π i / 4) repeats every 8 samples, which is 8000 / 8 = 1000 Hz; the right channel is
        // always zero.
        for (int i = 0; i < n; i++) b.putShort((short) (12000 * Math.sin(Math.PI * i / 4))).putShort((short) 0);
        File f = new File(dir, name);
        Files.write(f.toPath(), b.array());
        return f;
    }

    void open(File f) throws Exception {
        Launch.registerMedia(RuntimeEnvironment.getApplication(), f, Uri.fromFile(f));
        show(Uri.fromFile(f));
    }

    void show(Uri uri) throws Exception {
        a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, uri, RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Launch.settle(a);
        // Every shown file must have finished decoding before a gesture is sent.
        assertEquals(MainActivity.PlayerState.FINISHED, MainActivity.state);
    }

    void idle(long ms) {
        // idleFor moves the looper's clock forward as well as running the tasks that come due, so
        // uptimeMillis in touch advances with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One event through the window, points given as x, y pairs in the Viewer's coordinates. */
    void touch(int action, float... p) {
        long now = SystemClock.uptimeMillis();
        if (action == ACTION_DOWN) downTime = now;
        int n = p.length / 2;
        int[] at = new int[2], ids = new int[n];
        // The viewer's offset in the window is added, so callers give points relative to the
        // viewer.
        a.viewer.getLocationInWindow(at);
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = i;
            coords[i] = new PointerCoords();
            coords[i].x = p[2 * i] + at[0];
            coords[i].y = p[2 * i + 1] + at[1];
        }
        // Pointer ids run from 0 to n - 1 in argument order, with no meta or button state, unit
        // precision, device 0, no edge flags, from a touchscreen source.
        MotionEvent e = obtain(downTime, now, action, n, ids, coords, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatching from the decor view takes the event through the whole hierarchy, including
        // any parent that intercepts it.
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A press held ms long; 800 ms is a long press. */
    void press(float x, float y, long ms) {
        touch(ACTION_DOWN, x, y);
        idle(ms);
        touch(ACTION_UP, x, y);
        // A long press is followed by 400 ms more; a short press by none, so the second tap of
        // doubleTap can still land inside the double-tap window.
        idle(ms > 100 ? 400 : 0);
    }

    void doubleTap(float x, float y) {
        press(x, y, 50);
        idle(100);
        // The second tap comes down 150 ms after the first, 50 ms held plus 100 ms apart.
        press(x, y, 50);
        idle(400);
    }

    /** A drag in 5 steps; fast = a fling. */
    void drag(float x0, float y0, float x1, float y1, boolean fast) {
        touch(ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 5; i++) {
            // 10 ms steps cover the drag in 50 ms, fast enough to be a fling; 60 ms steps take 300
            // ms.
            idle(fast ? 10 : 60);
            touch(ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        touch(ACTION_UP, x1, y1);
        idle(400);
    }

    /** Two fingers at x0 and x1 move vertically in 0.8 s from ya, yb to yc, yd. */
    void pinch(float x0, float x1, float ya, float yb, float yc, float yd) {
        touch(ACTION_DOWN, x0, ya);
        // The second pointer's index, 1, is shifted into the action, and both pointers are listed.
        touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), x0, ya, x1, yb);
        for (int i = 1; i <= 8; i++) {
            idle(100);
            touch(ACTION_MOVE, x0, ya + (yc - ya) * i / 8, x1, yb + (yd - yb) * i / 8);
        }
        // The second pointer lifts first with both still listed, then the first pointer lifts
        // alone.
        touch(ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), x0, yc, x1, yd);
        touch(ACTION_UP, x0, yc);
        idle(400);
    }

    /**
     * f is a fraction of the drawer's width or height from its left or top edge; 0.5 gives the
     * drawer's centre.
     */
    float dx(float f) { return a.drawer.getLeft() + f * a.drawer.getWidth(); }
    float dy(float f) { return a.drawer.getTop() + f * a.drawer.getHeight(); }

    void shot(String name) throws Exception {
        // Without -Dshots the images go to the temporary folder and are deleted after the test.
        Launch.screenshot(a, new File(System.getProperty("shots", tmp.getRoot().getPath()), name + ".png"));
    }

    @Test
    public void channelMenuDecodesThePickedChannel() throws Exception {
        open(wav(tmp.getRoot(), "tone.wav"));
        press(a.viewer.frame.timeRect.centerX(), a.viewer.frame.timeRect.centerY(), 800);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // A long press on the time area lists one entry per channel of the stereo file.
        assertEquals(2, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        Launch.settle(a);
        shot("channel");
        // Channels are numbered from 1, so the second menu item gives channel 2.
        assertEquals(2, a.viewer.audioFile.channel);
        assertEquals(2, a.viewer.frame.currentIndex);
        // Starts below any expected level; every value of the silent right channel must stay under
        // -60.
        float loudest = -200;
        for (float v : a.drawer.spectrumData) loudest = Math.max(loudest, v);
        assertTrue("the right channel is silent: " + loudest, loudest < -60);
    }

    @Test
    public void streamMenuDecodesThePickedStreamInItsFormat() throws Exception {
        // AIFF opens through FFmpeg, so the first stream uses that path while the second needs the
        // system decoder.
        File f = DecodingTest.write(tmp.newFile("two.aiff"), 1000, AudioFileFormat.Type.AIFF);
        Uri uri = Uri.fromFile(f);
        Launch.registerMedia(RuntimeEnvironment.getApplication(), f, uri);
        // A second audio stream, mono at 4000 Hz, that FFmpeg can't open and the device's decoder reads.
        MediaFormat second = MediaFormat.createAudioFormat("audio/mpeg", 4000, 1);
        second.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null), second, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), second, DecodingTest.tone(500));
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        show(uri);
        press(a.viewer.frame.timeRect.centerX(), a.viewer.frame.timeRect.centerY(), 800);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1)); // channel 2
        Launch.settle(a);
        // After the channel switch, the highlighted area is the one the test long-presses to get
        // the stream menu.
        Rect streams = a.viewer.frame.highlightRect;
        press(streams.centerX(), streams.centerY(), 800);
        menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        Launch.settle(a);
        AudioFile file = a.viewer.audioFile;
        assertEquals(MainActivity.PlayerState.FINISHED, MainActivity.state);
        assertEquals(4000, file.sampleRate);
        assertEquals(1, file.channelCount);
        // Picking the mono stream resets the channel to 1.
        assertEquals(1, file.channel);
        assertTrue(file.useSystemDecoder);
    }

    @Test
    public void timeSelectionZoomsInAndOut() throws Exception {
        open(wav(tmp.getRoot(), "tone.wav"));
        AudioFile file = a.viewer.audioFile;
        // A long press on the spectrogram starts a time selection, which the drawer reports as
        // zoomed.
        press(dx(0.9f), dy(0.8f), 800);
        assertTrue(a.drawer.zoomed);
        drag(dx(0.9f), dy(0.8f), dx(0.98f), dy(0.8f), false); // bottom half: the right edge
        a.skipForwardButton.performClick(); // 2 s to 2.5 s: under 1 s, refused
        // An end time of 0 means no time range has been applied to the file.
        assertEquals(0, file.endTime, 0);
        assertTrue(a.drawer.zoomed);
        a.skipBackwardButton.performClick();
        Launch.settle(a);
        // Skip backward while a selection is pending cancels it.
        assertFalse(a.drawer.zoomed);
        press(dx(0.45f), dy(0.8f), 800);
        drag(dx(0.45f), dy(0.8f), dx(0.75f), dy(0.8f), false);
        a.skipForwardButton.performClick(); // 1.1 s to 1.9 s: 1 s to 2 s
        Launch.settle(a);
        shot("time");
        assertEquals(1, file.startTime, 0);
        // The selection from 1.1 s to 1.9 s is applied as the range from 1 s to 2 s.
        assertEquals(2, file.endTime, 0);
        assertEquals(1, a.viewer.frame.startTime, 0); // the time axis
        assertEquals(2, a.viewer.frame.endTime, 0);
        a.skipBackwardButton.performClick();
        Launch.settle(a);
        // Skip backward after zooming restores the whole file, whose end time is stored as 0
        // again.
        assertEquals(0, file.endTime, 0);
        assertEquals(0, a.viewer.frame.endTime, 0);
    }

    @Test
    public void bandModeDoubleTapRebuildsTheBand() throws Exception {
        open(wav(tmp.getRoot(), "tone.wav"));
        a.skipForwardButton.performClick();
        // Skip forward with no time selection enters band mode instead.
        assertTrue(a.drawer.scrolling);
        float h = a.drawer.getHeight();
        drag(dx(0.8f), dy(0.9f), dx(0.8f), dy(0.9f) - 0.85f * h, false); // right half: bottom edge up
        drag(dx(0.2f), dy(0.1f), dx(0.2f), dy(0.1f) + 0.675f * h, false); // left half: band down
        // A double tap while a decoder still adds columns (held at the drawer's lock) is ignored.
        a.startDecoding();
        // Spins until the decoder has written its first column, sleeping so its thread can run.
        while (a.drawer.sampleCount == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        synchronized (a.drawer.lock) {
            doubleTap(a.viewer.frame.scaleBarRect.centerX(), a.viewer.frame.scaleBarRect.centerY());
        }
        Launch.settle(a);
        assertEquals(MainActivity.PlayerState.FINISHED, MainActivity.state);
        // The ignored double tap left band mode off.
        assertFalse(a.viewer.frame.scrolling);
        doubleTap(a.viewer.frame.scaleBarRect.centerX(), a.viewer.frame.scaleBarRect.centerY());
        Launch.settle(a);
        shot("band");
        assertTrue(a.viewer.frame.scrolling); // about 700..1300 Hz, rounded outwards to 100 Hz
        assertEquals(650, a.viewer.frame.minFrequency, 50);
        assertEquals(1350, a.viewer.frame.maxFrequency, 50);
        // The lower limit falls on a multiple of 100 Hz.
        assertEquals(0, a.viewer.frame.minFrequency % 100, 0);
    }

    @Test
    public void paletteCycleAndDbPinchOnTheSpectrogram() throws Exception {
        open(wav(tmp.getRoot(), "tone.wav"));
        SpectrumColors.Palette before = SpectrumColors.palette;
        doubleTap(dx(0.5f), dy(0.5f));
        // A double tap on the spectrogram moves to the next palette, wrapping from the last to the
        // first.
        assertEquals((before.ordinal() + 1) % SpectrumColors.paletteCount, SpectrumColors.palette.ordinal());
        pinch(dx(0.4f), dx(0.6f), dy(0.4f), dy(0.6f), dy(0), dy(1)); // spread: dB range down
        int once = SpectrumColors.maxDb;
        assertTrue(once < 0);
        pinch(dx(0.4f), dx(0.6f), dy(0.4f), dy(0.6f), dy(0), dy(1));
        // The second spread doubles the range and stops at -110: -30 would become -60.
        assertEquals(Math.max(2 * once, -110), SpectrumColors.maxDb);
        pinch(dx(0.4f), dx(0.6f), dy(0.02f), dy(0.98f), dy(0.4f), dy(0.6f)); // pinch: up again
        assertTrue(SpectrumColors.maxDb > -110 && SpectrumColors.maxDb <= 0);
        assertFalse("no time selection during a pinch", a.drawer.zoomed);
    }

    @Test
    public void fontPinchOnTheFrame() throws Exception {
        open(wav(tmp.getRoot(), "tone.wav"));
        Rect bar = a.viewer.frame.scaleBarRect; // the palette bar column
        // Spreading two fingers vertically inside the palette bar column grows the font to 18,
        // which the toast calls the maximum.
        pinch(bar.left + 5, bar.right - 5, dy(0.3f), dy(0.5f), dy(0), dy(1));
        assertFalse("no marker during a pinch", a.drawer.markerVisible);
        assertEquals(18, a.viewer.fontSize, 0);
        assertEquals(a.getString(R.string.fontMess, 18f, a.getString(R.string.fontMax)), ShadowToast.getTextOfLatestToast());
        Launch.settle(a);
        assertTrue("the spectrogram is decoded again at the new size", a.drawer.isDrawn());
        // The new size is also saved to the preferences.
        assertEquals(18, PreferenceManager.getDefaultSharedPreferences(a).getFloat(a.getString(R.string.fontSize), 0), 0);
    }

    @Test
    public void flingOpensNextAndPreviousFileInNaturalOrder() throws Exception {
        // In natural order the files run a1, a2, a10, so the file after a2 is a10; plain string
        // order would put a10 before a2.
        for (String n : new String[]{"a1.wav", "a10.wav"}) wav(tmp.getRoot(), n);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.FlippingKey), true).commit();
        open(wav(tmp.getRoot(), "a2.wav"));
        // A right-to-left fling asks for the next file; without premium it leaves a2 open.
        drag(dx(0.8f), dy(0.5f), dx(0.2f), dy(0.5f), true);
        Launch.settle(a);
        assertEquals("flipping is for premium users only", "a2.wav", new File(a.viewer.audioFile.path).getName());
        BillingTest.storePurchase(a);
        assertTrue(MainActivity.flippingEnabled);
        drag(dx(0.8f), dy(0.5f), dx(0.2f), dy(0.5f), true);
        Launch.settle(a);
        assertEquals("a10.wav", new File(a.viewer.audioFile.path).getName());
        // A left-to-right fling goes back to the previous file.
        drag(dx(0.2f), dy(0.5f), dx(0.8f), dy(0.5f), true);
        Launch.settle(a);
        assertEquals("a2.wav", new File(a.viewer.audioFile.path).getName());
        drag(dx(0.5f), dy(0.9f), dx(0.5f), dy(0.1f), true);
        assertTrue("an upward fling clicks zoom-in", a.drawer.scrolling);
    }

    @Test
    public void titleTapTogglesAlbumInfoAndPaletteBarShowsMarker() throws Exception {
        File f = wav(tmp.getRoot(), "tone.wav");
        // Gives the file album metadata for the title tap to show.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(f)), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        open(f);
        Rect title = a.viewer.frame.titleRect;
        press(title.centerX(), title.centerY(), 50);
        assertTrue(MainActivity.showAlbumInfo);
        Launch.draw(a);
        // Each 400 ms pause keeps the two title taps from being read as a double tap.
        idle(400);
        press(title.centerX(), title.centerY(), 50);
        Launch.draw(a);
        assertFalse(MainActivity.showAlbumInfo);
        idle(400);
        Rect bar = a.viewer.frame.scaleBarRect;
        press(bar.centerX(), bar.top + 100, 800);
        assertTrue(a.drawer.markerVisible);
        // The marker's top is the press's offset below the bar's top, 100 here.
        assertEquals(100, a.drawer.markerLine.getBounds().top);
        a.playPauseButton.performClick();
        a.stopButton.performClick(); // clears the drawer's overlay, and the marker with it
        press(bar.centerX(), bar.top + 50, 800);
        assertTrue(a.drawer.markerVisible);
        assertEquals("the marker shows again", 50, a.drawer.markerLine.getBounds().top);
    }

    @Test
    public void timeAxisLabelsStandAtTheirTimes() throws Exception {
        open(wav(tmp.getRoot(), "tone.wav")); // 2.5 s
        float[] label = new float[1];
        // A Canvas subclass intercepts drawText to record the horizontal centre of the "0:02"
        // label while the viewer draws.
        a.viewer.draw(new Canvas(Bitmap.createBitmap(a.viewer.getWidth(), a.viewer.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("0:02")) label[0] = x + paint.measureText(text) / 2;
                super.drawText(text, x, y, paint);
            }
        });
        // 2 s of a 2.5 s file lies at 0.8 of the drawer's width, within 3 px.
        assertEquals(dx(0.8f), label[0], 3);
    }
}
