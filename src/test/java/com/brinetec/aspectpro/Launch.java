/*
 * Starts MainActivity on a file, or ScanActivity on a folder when the activity property is scan,
 * under Robolectric on the desktop JVM. launch sets the screen qualifiers and registers what a
 * device's media framework would report for the file. It then builds the activity, and settle
 * pumps the main looper and draws frames until decoding is over. The result is printed as STATE,
 * ERROR and SCREEN lines, the last naming a PNG of the decor view. settle reads the static
 * MainActivity.state between rounds, so it relies on the activity updating that field.
 */
package com.brinetec.aspectpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import com.brinetec.aspectpro.scan.ScanActivity;

/**
 * The start: plays the host's part for the app. Run as
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dfile=/path/song.wav
 * (-Dactivity=scan -Dfile=/folder for the media browser, -Dqualifiers=... for another screen).
 * Not part of the test suite: its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        // Qualifiers must be set before any activity is built so that resources resolve for that
        // screen; the default is an 800 by 480 dp landscape screen.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w800dp-h480dp-land"));
        Context context = RuntimeEnvironment.getApplication();
        // Made absolute so that the file Uri and the data-source paths registered below carry the
        // full path.
        File file = new File(System.getProperty("file", "")).getAbsoluteFile();
        Activity activity;
        if ("scan".equals(System.getProperty("activity"))) {
            // The browser reads its files through FakeMediaStore, so the folder is registered
            // there rather than with the media shadows.
            FakeMediaStore.register(file);
            activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        } else {
            Uri uri = Uri.fromFile(file);
            // This must come before the activity is built, because its extractor and player look
            // up what is registered for this Uri and path.
            registerMedia(context, file, uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, MainActivity.class);
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        }
        settle(activity);
        if (activity instanceof MainActivity) {
            Viewer viewer = ((MainActivity) activity).viewer;
            System.out.println("STATE " + MainActivity.state);
            // When the frame reports overridden, its overrideText is printed as the error line.
            if (viewer.frame.overridden) System.out.println("ERROR " + viewer.frame.overrideText);
        }
        System.out.println("SCREEN " + screenshot(activity, new File("target/screen.png")).getAbsolutePath());
    }

    /** What a device's media framework would know of the file. */
    static void registerMedia(Context context, File file, Uri uri) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            float rate = format.getFormat().getSampleRate();
            // Frames divided by the sample rate give seconds, then scaled to microseconds: 8000
            // frames at 8000 Hz give 1000000 µs.
            long durationUs = (long) (format.getFrameLength() / rate * 1e6);
            MediaFormat track = MediaFormat.createAudioFormat("audio/" + format.getType().getExtension(),
                    (int) rate, format.getFormat().getChannels());
            track.setLong(MediaFormat.KEY_DURATION, durationUs);
            // The same track is added under the Uri with a context and under the bare path, so an
            // extractor matches whichever form the app passes; the empty byte array gives it no
            // sample data.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, null), track, new byte[0]);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), track, new byte[0]);
            // The player shadow gets the duration in milliseconds and a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                    new ShadowMediaPlayer.MediaInfo((int) (durationUs / 1000), 0));
        } catch (Exception e) {
            // A file the host's sound API cannot parse only produces a message, and the launch
            // goes on without media info.
            System.out.println("no media info for " + file + ": " + e);
        }
    }

    /** Runs the main looper and draws frames, as a device does, until decoding ended (60 s at most). */
    static void settle(Activity activity) throws Exception {
        // Because && binds tighter than ||, the first 11 rounds always run; only after them do the
        // 60 s deadline and the state test decide. The loop then continues while decoding, or
        // while a MainActivity is still initializing.
        long end = System.currentTimeMillis() + 60000;
        int rounds = 0;
        do {
            // Idling first runs posted work, drawing runs layout-driven code, the sleep lets
            // background threads advance in real time, and the second idle delivers what they
            // posted back.
            shadowOf(Looper.getMainLooper()).idle();
            draw(activity);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while (rounds++ < 10 || System.currentTimeMillis() < end && (MainActivity.state == MainActivity.PlayerState.DECODING
                || activity instanceof MainActivity && MainActivity.state == MainActivity.PlayerState.INITIALIZING));
    }

    static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap fails on a zero width or height, so the decor view must already be laid
        // out, which setup and idling provide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static File screenshot(Activity activity, File out) throws Exception {
        Bitmap bitmap = draw(activity);
        // Creates the target folder when it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
