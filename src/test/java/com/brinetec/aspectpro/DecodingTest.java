/*
 * Tests opening an audio file through MainActivity's VIEW intent on each decoding path: the direct
 * WAV read, FFmpeg for AIFF, and the device's MediaExtractor and MediaCodec, shadowed here. Tone
 * files are built with javax.sound.sampled, registered with Launch.registerMedia, opened, and left
 * to settle. loudestBin then finds the peak in drawer.spectrumData, which it reads as consecutive
 * columns of 2049 values. assertToneAt converts a frequency to a bin of a 4096-point FFT at RATE.
 * Other tests check the error banner text, and the WAV header and reuse of the shadow copy.
 */
package com.brinetec.aspectpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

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
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import app.audio.AudioFile;

/** Opening a file in the main screen, on each decoding path, its errors and the shadow copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class DecodingTest {
    /**
     * The sample rate of every synthesized file, and the divisor in the frequency-to-bin
     * conversion.
     */
    static final int RATE = 8000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** 2 s of 16-bit stereo PCM, little-endian, with a tone of the given frequency on the left. */
    static byte[] tone(int frequency) {
        // 2 s at RATE gives 16000 frames of 4 bytes each (two 16-bit channels), so the buffer
        // holds 64000 bytes.
        ByteBuffer pcm = ByteBuffer.allocate(RATE * 2 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < RATE * 2; i++) {
            // Amplitude 16000 stays within the short range; the second short of each frame, the
            // right channel, is always zero.
            pcm.putShort((short) (16000 * Math.sin(2 * Math.PI * frequency * i / RATE))).putShort((short) 0);
        }
        return pcm.array();
    }

    static File write(File file, int frequency, AudioFileFormat.Type type) throws Exception {
        byte[] pcm = tone(frequency);
        AudioFormat format = new AudioFormat(RATE, 16, 2, true, false);
        // The frame count is the byte count over 4, one 16-bit stereo frame each: 64000 / 4 =
        // 16000 frames.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 4), type, file);
        return file;
    }

    static MainActivity open(File file) throws Exception {
        Uri uri = Uri.fromFile(file);
        Launch.registerMedia(RuntimeEnvironment.getApplication(), file, uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Launch.settle(activity);
        return activity;
    }

    /** The FFT bin with the highest mean level over the spectrogram's columns. */
    static int loudestBin(Drawer drawer) {
        // spectrumData holds 2049 values per column, so integer division gives the number of whole
        // columns; any trailing partial column is ignored.
        int columns = drawer.sampleCount / 2049;
        assertTrue("no spectrogram rows", columns > 0);
        int loudest = 0;
        double[] sum = new double[2049];
        for (int c = 0; c < columns; c++)
            for (int k = 0; k < 2049; k++) sum[k] += drawer.spectrumData[c * 2049 + k];
        // The strict comparison keeps the lower bin on a tie.
        for (int k = 0; k < 2049; k++) if (sum[k] > sum[loudest]) loudest = k;
        return loudest;
    }

    static void assertToneAt(MainActivity activity, int frequency) {
        assertEquals(MainActivity.PlayerState.FINISHED, MainActivity.state);
        // Expected bin = frequency * 4096 / RATE, allowing one bin either way: 1000 Hz gives bin
        // 512, 1500 Hz gives 768, and 500 Hz gives 256.
        assertEquals(frequency * 4096 / RATE, loudestBin(activity.drawer), 1);
    }

    /** A mono 1 kHz tone of the given length and bit depth. */
    static File mono(File file, int bits, int samples) throws Exception {
        int bytes = bits / 8;
        byte[] pcm = new byte[samples * bytes];
        for (int i = 0; i < samples; i++) {
            // The amplitude 1 << (bits - 2) is half of full scale: 16384 for 16 bits and 4194304
            // for 24 bits.
            int v = (int) (Math.sin(2 * Math.PI * 1000 * i / RATE) * (1 << (bits - 2)));
            // Writes the low byte first, matching the little-endian format declared below
            // (bigEndian false).
            for (int b = 0; b < bytes; b++) pcm[i * bytes + b] = (byte) (v >> (8 * b));
        }
        AudioFormat format = new AudioFormat(RATE, bits, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, samples), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    @Test
    public void rawWavIsReadDirectly() throws Exception {
        File wav = write(folder.newFile("tone.wav"), 1000, AudioFileFormat.Type.WAVE);
        MainActivity activity = open(wav);
        // The test takes cancelled being true as the mark of the direct read.
        assertTrue(activity.viewer.audioFile.cancelled);
        assertToneAt(activity, 1000);
        // Kept to compare with the column count of the same file read through a content stream.
        int columns = activity.drawer.sampleCount / 2049;

        // A content stream that hands out at most 1000 bytes a read gives the same spectrogram.
        Uri uri = Uri.parse("content://media.test/tone.wav");
        // The supplier opens a new stream each time it is called.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FilterInputStream(new java.io.FileInputStream(wav)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws java.io.IOException {
                        // Caps every read at 1000 bytes, so the reader has to loop over short
                        // reads to get the whole file.
                        return super.read(b, off, Math.min(len, 1000));
                    }
                };
            } catch (java.io.FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so the missing file is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri,
                RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Launch.settle(activity);
        assertToneAt(activity, 1000);
        // The same column count shows that the short reads still reached the end of the stream.
        assertEquals(columns, activity.drawer.sampleCount / 2049);
    }

    @Test
    public void blocksOfWholeFftSizesAndGrowingBlocksAreRead() throws Exception {
        MainActivity activity = open(write(folder.newFile("tone.wav"), 1000, AudioFileFormat.Type.WAVE));
        // The column count the viewer uses for the first file sizes the two files below, so that
        // each column gets a known step.
        int width = activity.viewer.decoder.columnCount;
        // Each column steps exactly 4096 samples: one FFT block, nothing carried over.
        activity = open(mono(folder.newFile("step.wav"), 16, 4096 * width));
        assertToneAt(activity, 1000);
        assertEquals(width, activity.drawer.sampleCount / 2049);
        // 24-bit: the step of 4095 samples grows to 4098 halfway, which takes two FFT blocks.
        activity = open(mono(folder.newFile("grow.wav"), 24, 4096 * width + width / 2));
        assertToneAt(activity, 1000);
        float[] data = activity.drawer.spectrumData;
        // Compares bin 1500, which is well away from the tone's bin 512, near the start and near
        // the end. Columns taken from two FFT blocks must stay within 6 of the columns taken from
        // one.
        assertEquals(data[10 * 2049 + 1500], data[(width - 10) * 2049 + 1500], 6);
    }

    @Test
    public void aiffGoesThroughFFmpeg() throws Exception {
        MainActivity activity = open(write(folder.newFile("tone.aiff"), 1500, AudioFileFormat.Type.AIFF));
        AudioFile file = activity.viewer.audioFile;
        // Neither the direct read nor the system decoder was used, which leaves FFmpeg.
        assertFalse(file.cancelled || file.useSystemDecoder);
        assertToneAt(activity, 1500);
    }

    @Test
    public void otherFilesGoThroughTheSystemDecoder() throws Exception {
        // A format that FFmpeg cannot open: the device's extractor and codec decode it.
        File file = folder.newFile("tone.mp3");
        // 8192 zero bytes under an .mp3 name, which FFmpeg cannot open.
        Files.write(file.toPath(), new byte[8192]);
        MediaFormat track = MediaFormat.createAudioFormat("audio/mpeg", RATE, 2);
        // 2000000 µs is 2 s, the length of tone(500).
        track.setLong(MediaFormat.KEY_DURATION, 2000000L);
        // The track is added twice: with no samples for the content-uri source, and with the tone
        // for the file-path source, which is the one that feeds the decoder.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(file), null), track, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), track, tone(500));
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> out.put(in)));
        MainActivity activity = open(file);
        assertTrue(activity.viewer.audioFile.useSystemDecoder);
        assertToneAt(activity, 500);

        // The file itself holds no track at the index the content view gave: the decoder can't start.
        File other = folder.newFile("other.mp3");
        Files.write(other.toPath(), new byte[8192]);
        // For this file the uri source lists a video track first and the audio track at index 1,
        // while the path source holds only the audio track, at index 0.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(other), null), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(other), null), track, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(other.getPath()), track, tone(500));
        activity = open(other);
        assertEquals(MainActivity.PlayerState.ERROR, MainActivity.state);
        // The banner text doubles as the failure message, so a mismatch shows what was displayed.
        assertTrue(activity.viewer.frame.overrideText,
                activity.viewer.frame.overrideText.contains(activity.getString(R.string.cannot_create_decoder, "audio/mpeg")));
    }

    @Test
    public void unreadableFilesShowTheErrorBanner() throws Exception {
        // The file is never created, so opening it fails before any decoding starts.
        MainActivity activity = open(new File(folder.getRoot(), "missing.wav"));
        assertEquals(MainActivity.PlayerState.ERROR, MainActivity.state);
        assertTrue(activity.viewer.frame.overridden);
        assertEquals(activity.getString(R.string.cannot_open_file), activity.viewer.frame.overrideText);

        File text = folder.newFile("x.wav");
        // A .wav name over plain text, so the file opens but its format is rejected.
        Files.write(text.toPath(), "not a wave file".getBytes());
        activity = open(text);
        assertEquals(activity.getString(R.string.format_not_supported), activity.viewer.frame.overrideText);
    }

    @Test
    public void shadowCopyIsWrittenThenRead() throws Exception {
        // commit writes the preference synchronously, so it is in place before the activity is
        // built.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.ShadowCopyKey), true).commit();
        {
            MainActivity activity = open(write(folder.newFile("tone.wav"), 1000, AudioFileFormat.Type.WAVE));
            File copy = new File(activity.getFilesDir(), "shadowCopy.wav");
            try (RandomAccessFile wav = new RandomAccessFile(copy, "r")) {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                wav.readFully(header.array());
                // RIFF size at offset 4 is the file length minus 8; channel count at 22 is 1;
                // sample rate at 24 is RATE; data size at 40 is the length minus the 44-byte
                // header.
                assertEquals(wav.length() - 8, header.getInt(4));
                assertEquals(1, header.getShort(22));
                assertEquals(RATE, header.getInt(24));
                assertEquals(wav.length() - 44, header.getInt(40));
                // At least RATE * 2 = 16000 bytes of sample data after the header.
                assertTrue(wav.length() > 44 + RATE * 2);
            }
            // Closing the subscription screen shows the same view again, from the copy.
            activity.findViewById(R.id.btn_name).performClick();
            // Runs the pending main-thread work that shows the subscription screen before back is
            // pressed.
            shadowOf(Looper.getMainLooper()).idle();
            activity.getOnBackPressedDispatcher().onBackPressed();
            Launch.settle(activity);
            // The reopened view must come from the copy's uri, not from the original file.
            assertEquals(Uri.fromFile(copy), activity.viewer.shadowUri);
            assertToneAt(activity, 1000);
        }
    }
}
