// Stand-in for the maker's native FFmpeg wrapper, in Java: the FFT runs on commons-math3 and the
// decoder reads WAV/AIFF/AU through javax.sound.sampled.
package com.brinetec.ffmpeg;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class FFmpeg {

    // Lowest level returned, the bottom of the app's dB scale.
    private static final double MinDb = -120.0;

    private FastFourierTransformer transformer;
    private double[] window;
    private double scale;
    private float[] results;

    private AudioInputStream stream;
    private int channel;
    private int chunkSize;

    // Prepares a Hann-windowed FFT of 2^exponent points.
    public void createFFT(int exponent) {
        int n = 1 << exponent;
        window = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / n);
            sum += window[i];
        }
        // A full-scale sine (amplitude 1) gives 0 dB.
        scale = 2.0 / sum;
        results = new float[n / 2 + 1];
        transformer = new FastFourierTransformer(DftNormalization.STANDARD);
    }

    // Transforms samples in -1..1 into n/2 + 1 levels in dB, read by getResults.
    public void execFFT(float[] samples) {
        double[] data = new double[window.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = samples[i] * window[i];
        }
        Complex[] spectrum = transformer.transform(data, TransformType.FORWARD);
        for (int k = 0; k < results.length; k++) {
            double db = 20 * Math.log10(spectrum[k].abs() * scale);
            results[k] = (float) Math.max(MinDb, db);
        }
    }

    public float[] getResults() {
        return results;
    }

    public void deleteFFT() {
        transformer = null;
        window = null;
        results = null;
    }

    // Opens audio stream 'index' (0-based) of the file, as 16-bit signed little-endian PCM.
    // Returns 0 on success.
    public int createCodec(String path, int index) {
        if (index != 0) {
            return -2; // these files hold one audio stream
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
            AudioFormat src = in.getFormat();
            AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, src.getSampleRate(), 16,
                    src.getChannels(), src.getChannels() * 2, src.getSampleRate(), false);
            stream = src.matches(pcm) ? in : AudioSystem.getAudioInputStream(pcm, in);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    // Selects the channel (0-based) and the number of samples each readBuffer returns.
    // Returns 0 on success.
    public int start(int channel, int size) {
        if (stream == null) {
            return -1;
        }
        if (channel < 0 || channel >= stream.getFormat().getChannels()) {
            return -2;
        }
        this.channel = channel;
        chunkSize = size;
        return 0;
    }

    // Returns up to chunkSize samples (-1..1) of the chosen channel, or null at the end.
    public float[] readBuffer() throws IOException {
        int frameSize = stream.getFormat().getFrameSize();
        byte[] data = new byte[chunkSize * frameSize];
        int length = 0;
        while (length < data.length) {
            int n = stream.read(data, length, data.length - length);
            if (n < 0) {
                break;
            }
            length += n;
        }
        int frames = length / frameSize;
        if (frames == 0) {
            return null;
        }
        float[] samples = new float[frames];
        for (int i = 0; i < frames; i++) {
            int pos = i * frameSize + channel * 2;
            samples[i] = (short) ((data[pos] & 0xff) | (data[pos + 1] << 8)) / 32768.0f;
        }
        return samples;
    }

    public void deleteCodec() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
            stream = null;
        }
    }
}
