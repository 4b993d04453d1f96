/*
 * Holds everything known about one opened track in public fields that the probes, the viewer, the
 * frame and MainActivity read and write directly, with no checks or copies. MainActivity.openFile
 * creates a fresh instance and fills it in three steps: WavProber.probe first, then probeMedia for
 * formats that the probe rejects, then readTags. When the user picks another stream, the stream
 * and channel fields are changed in place. buildWavHeader is the only logic, and it turns
 * sampleRate into a header for 16-bit mono data.
 */
package app.audio;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * One opened track: what the probe or the media extractor found in the file, the span and channel
 * being shown, and the open input while the raw WAV path reads it.
 */
public class AudioFile {

    /** Probe results. WavProber.errorResult picks its message by ordinal, so the order is kept. */
    public enum LoadResult {
        OK, NotFound, PermissionDenied, BadFormat, FormatUnsupported
    }

    public String path;             // file system path, or the uri's path
    /**
     * Allocated once per instance, so its length limits how much of the file's head is available
     * to the probe.
     */
    public byte[] buffer = new byte[4096]; // head of the file read by WavProber
    public LoadResult loadResult = LoadResult.OK;
    public int count;               // offset of the first PCM byte of a WAV file
    public int dataSize;            // size of the WAV data chunk in bytes

    public boolean cancelled;       // true: raw WAV PCM is read directly from the file
    public boolean useSystemDecoder;
    public boolean isGoogleCodec;
    public boolean isReady;
    public boolean isVideo;

    public int sampleRate;
    public int channelCount;
    public int bitWidth;
    public int outputBitWidth;
    public int formatTag;           // WAV format tag: 1 integer PCM, 3 float
    public int bitRate;
    public String codecName;        // mime type of the system decoder, or the format's name

    public double durationSeconds;
    public double startTime;        // start of the shown span in seconds
    public double endTime;          // end of the shown span; 0 shows the whole file
    public double volume;           // length of the shown span; 0 is the whole file

    /**
     * Counts from 1, like decoderIndex below.
     */
    public int channel = 1;         // shown channel, from 1
    /**
     * Counts from 1: probeMedia reads entry decoderIndex - 1 of audioTrackIndexes, and an index
     * beyond the list makes probeMedia return false.
     */
    public int decoderIndex = 1;    // shown audio stream, from 1
    /**
     * Number of audio streams that probeMedia found; it stays 1 for files that probeMedia never
     * handled.
     */
    public int audioTrackCount = 1;
    public int audioTrack;          // extractor track of the shown stream
    /**
     * Extractor track numbers of the audio tracks only, in extractor order; for tracks video 0,
     * audio 1, audio 2 the list is [1, 2].
     */
    public ArrayList<Integer> audioTrackIndexes = new ArrayList<>();

    public String title;
    public String album;
    public String artist;
    public String genre;
    public String year;
    public String cdTrackNumber;
    public String subtitle;
    public Bitmap albumArt;

    public String extra;            // error text shown instead of the spectrum
    public int errorIcon;           // code point of the icon shown with extra

    public InputStream stream;      // raw path: the open file
    public AudioDecoder listener;   // system decoder path
    public Object progress;

    /** The 44-byte header of a 16-bit mono WAV file at this sample rate with dataLength bytes. */
    public byte[] buildWavHeader(long dataLength) {
        // Little-endian, as RIFF requires; a ByteBuffer is big-endian unless told otherwise.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes, that is 36 header bytes plus the
        // data, so 1000 data bytes give 1036; the int casts keep only the low 32 bits of larger
        // lengths.
        header.put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVE".getBytes());
        // fmt chunk of 16 bytes, format 1 (integer PCM), 1 channel.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        // Byte rate is sampleRate × 2 bytes per mono 16-bit frame, with block align 2; at 44100 Hz
        // that is 88200 bytes per second.
        header.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }
}
