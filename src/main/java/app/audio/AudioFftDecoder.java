/*
 * Decodes a chosen time range of one audio channel into float samples and feeds overlapping
 * fixed-size sample blocks to a separate FFT thread that builds spectrogram data. The constructor
 * derives block sizes from params and picks the source: a raw content stream when params.cancelled
 * is set, a system AudioDecoder feeding pcmQueue, or the native FFmpeg decoder. runDecodeLoop
 * drives a run: it starts the source and a ProcessingTask thread, refills a float buffer through
 * readRaw or readDecoded, and puts copies of it on fftQueue, ending with a one-element {-1}
 * marker. The running flag is guarded by lock and shared with cancel(), which can stop the run
 * from another thread. Optionally each read batch is also written to outputStream as 16-bit PCM,
 * and finishWavFile patches the WAV header sizes afterwards.
 */
package app.audio;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brinetec.aspectpro.MainActivity;
import com.brinetec.aspectpro.R;
import com.brinetec.ffmpeg.FFmpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

// Класс, который по заданной части аудио-файла строит спектрограмму.
// Потоки:
//    fftThread: Thread - FFT-анализ блоков сэмплов из fftQueue
//    decoderThread: Thread - запускает декодер, который заполняет очередь байтов PCM (если включен useSystemDecoder)
//
public class AudioFftDecoder {

    /**
     * Scale factor 2^15 that writeWav uses to map float samples in [-1, 1) to signed 16-bit
     * values.
     */
    private static final double MaxShortValue = 32768.0;

    /**
     * Static, so it holds the FFT thread of the latest runDecodeLoop call across all instances;
     * cancel joins and clears it.
     */
    public static Thread fftThread;
    /**
     * Only cleared, by cancel, within this class.
     */
    public static Thread finishThread;

    public Context context;
    public ValueCallback listener;
    public ViewerHolder drawTarget;
    public ProcessingTask analyzer;
    /**
     * Number of FFT bins kept per frame, fftSize / 2 + 1; for fftSize 1024 that is 513.
     */
    public int halfFftSize;
    public int maxFrames;          // максимальное количество рисуемых fft-образов.
    public int fftSize;          // N: длина fft
    public int columnCount;
    public double durationSec;
    public int sampleRateHz;

    public int streamIndex;    // Номер канала (и потока для FFmpeg) + 1.
    public int fftOffset;     // Размер блока субкадров: wholeFrames * frameBytes
    public int fftChunks;       // Число блоков fftSize, покрывающих fftOffset (с округлением вверх)
    public int wholeFrames;     // Целая часть: число сэмплов / frameBytes / columnCount.
    public int remainderFrames; // Остаток: round(columnCount * (1 - дробная часть)).
    public int frameBytes;
    /**
     * It is 1 on the FFmpeg path, where the constructor fixes bytesPerSample at 4.
     */
    public int frameStride;      // channelCount, если не 1.
    public int decoderIndex;     // Индекс аудио дорожки + 1.
    /**
     * Bytes in one sample of one channel; on the raw path a bit width that is not a multiple of 8
     * is rounded up.
     */
    public int bytesPerSample;
    /**
     * Chooses the conversion in decodeChunk: 1 is integer PCM, 2 is native-order ints scaled by
     * 2^23, anything else is read as float or double.
     */
    public int pcmFormat;

    public long startSample; // смещение в сэмплах
    public long endSample;   // смещение в сэмплах
    /**
     * Running count of samples delivered so far, compared with startSample and endSample; on the
     * raw path it starts at startSample because the constructor already skipped those frames.
     */
    public long totalSamples;
    /**
     * True only when params.endTime > 0; only then do the startSample and endSample checks apply.
     */
    public boolean hasRange = false;
    /**
     * Set by an InterruptedException in runDecodeLoop or by cancel; combined with app flags it
     * decides whether the WAV copy is deleted.
     */
    public boolean interrupted = false;

    public boolean writeToFile;
    public FileOutputStream outputStream;
    public AudioFile params;

    // Буфер для FFT размером fftSize. Перезаписывается.
    public float[] fftInput;       // fftSize
    public float[] fftOutput;
    public float[] drawBuffer;     // maxFrames * (fftSize/2 + 1). It is a data for drawing.

    /**
     * Read and written only under lock through isRunning and setRunning, so the decode loop sees
     * cancel from other threads.
     */
    public boolean running;
    /**
     * Set when a source yields no more data, or when readDecoded passes endSample.
     */
    public boolean eof = false;
    /**
     * Makes cancel run only once per instance.
     */
    public boolean cancelled;

    /**
     * Leftover of the last decoded chunk; chunkPos is the next unread index and chunkLength its
     * size, kept between readDecoded calls.
     */
    public float[] chunk;
    public int chunkPos;
    public int chunkLength;

    /**
     * Monitor guarding running.
     */
    public final Object lock = new Object();

    // Queue of sample blocks for FFT: max 20 items.
    public ArrayBlockingQueue<float[]> fftQueue;
    /**
     * Set to 20 in runDecodeLoop; put blocks once the queue is full, so decoding waits for the FFT
     * thread to catch up.
     */
    public int fftQueueCapacity;

    // Queue of PCM bytes from the system decoder.
    public LinkedBlockingDeque<byte[]> pcmQueue;
    /**
     * Starts at 20, then readDecoded lowers it to the smallest remaining capacity seen after a
     * take, a low-water mark of queue free space.
     */
    public int pcmQueueCapacity;

    /**
     * fftCount and decodeCount are reset to zero at the start of each runDecodeLoop;
     * nativeReadCount counts native buffer reads.
     */
    public int fftCount;
    public int decodeCount;
    public int nativeReadCount;

    public Thread decoderThread;
    public ElapsedTimer timer;

    /**
     * The context must implement ValueCallback, since it is cast to it. With fftExponent 10,
     * fftSize is 1024 and halfFftSize 513. Opening or skipping the raw stream can throw
     * IOException.
     */
    public AudioFftDecoder(int fftExponent, int columns, int times, int streamIdx, int decoderIdx, FileOutputStream os, AudioFile params, Context context, Uri uri, ViewerHolder drawTarget) throws IOException {
        this.listener = (ValueCallback) context;
        this.drawTarget = drawTarget;
        this.context = context;
        columnCount = columns;
        maxFrames = times;
        streamIndex = streamIdx;
        decoderIndex = decoderIdx;
        fftSize = 1 << fftExponent;
        halfFftSize = fftSize / 2 + 1;
        writeToFile = os != null;
        outputStream = os;
        this.params = params;
        long skipBytes;

        // Bit width to bytes, e.g. 24 bits gives 3.
        bytesPerSample = this.params.outputBitWidth / 8;
        if (this.params.cancelled) {
            // Raw path rounds a partial byte up, so 12 bits give 2 bytes.
            if (this.params.outputBitWidth % 8 != 0) {
                bytesPerSample++;
            }
        } else if (!this.params.useSystemDecoder) {
            // The FFmpeg path delivers 4-byte float samples of one channel.
            bytesPerSample = 4;
        }
        pcmFormat = this.params.formatTag;
        // Length of the selected range when an end time is set, otherwise the whole file.
        durationSec = this.params.endTime > 0 ? this.params.endTime - this.params.startTime : this.params.durationSeconds;
        sampleRateHz = this.params.sampleRate;
        frameStride = this.params.useSystemDecoder || this.params.cancelled ? this.params.channelCount : 1;
        frameBytes = bytesPerSample * frameStride;
        // Worked example: 44100 Hz for 10 s with frameBytes 4 and 1000 columns gives 441000 / 4 /
        // 1000 = 110.25, so wholeFrames 110, remainderFrames round(1000 * 0.75) = 750 and
        // fftOffset 440.
        double samplesToFft = sampleRateHz * durationSec;
        long frames = (long) samplesToFft / frameBytes;
        double framesDouble = samplesToFft / frameBytes / columnCount;
        wholeFrames = (int) framesDouble;
        // Текущий размер образа для spectrogram:
        remainderFrames = framesDouble != wholeFrames ? (int) Math.round(columnCount * (1 - (framesDouble - wholeFrames))) : 0;
        // Размер блока субкадров:
        fftOffset = wholeFrames * frameBytes;
        // Ceiling division: fftOffset 440 with fftSize 1024 gives 1 chunk, fftOffset 2048 gives 2.
        fftChunks = fftOffset / fftSize + (fftOffset % fftSize > 0 ? 1 : 0);
        // Количество блоков frameBytes в одном FFT-блоке:
        int n = fftSize / frameBytes;

        // One row of halfFftSize bins for each of the maxFrames frames.
        drawBuffer = new float[maxFrames * halfFftSize];

        // Инициализация начальных значений:
        if (this.params.endTime > 0) {
            hasRange = true;
            // The start rounds down and the end rounds to nearest; at 44100 Hz, 1.5 s is sample
            // 66150.
            startSample = secondsToSamples(this.params.startTime, true);
            endSample = secondsToSamples(this.params.endTime, false);
        }
        if (this.params.cancelled) {
            // Raw path: no decoder, the content is read directly; params.count leading bytes are
            // skipped, then startSample whole frames, e.g. 44100 samples of 2-byte stereo is
            // 176400 bytes.
            this.params.listener = null;
            this.params.stream = context.getContentResolver().openInputStream(uri);
            this.params.stream.skip(this.params.count);
            if (hasRange && startSample > 0) {
                skipBytes = (long) startSample * bytesPerSample * frameStride;
                this.params.stream.skip(skipBytes);
            }
        } else if (this.params.useSystemDecoder) {
            // decoderIndex is 1-based, hence the subtraction.
            this.params.audioTrack = this.params.audioTrackIndexes.get(decoderIndex - 1);
            // The AudioDecoder kept in params.listener is later prepared and initialised by
            // runDecodeLoop and started by startDecoderThread.
            this.params.listener = new AudioDecoder(context, uri, this.params);
        }
        // Holds one FFT input block for runFft; the native FFT set up here is released with
        // deleteFFT at the end of runDecodeLoop.
        fftInput = new float[fftSize]; // for FFmpeg
        MainActivity.ffmpeg.createFFT(fftExponent);
    }

    // Конвертировать заданное время в смещение в сэмплах.
    public final long secondsToSamples(double time, boolean toRoundDown) {
        // Non-positive times map to sample 0; at 1000 Hz, 0.9996 s gives 999 when rounding down
        // and 1000 otherwise.
        if (time <= 0) {
            return 0;
        }
        double samples = 0.0;
        if (toRoundDown) {
            samples = Math.floor(time * sampleRateHz);
        } else {
            samples = Math.round(time * sampleRateHz);
        }
        return (long) samples;
    }

    public final void convertIntPcm(byte[] data, float[] results, int valueCount) {
        // Reads valueCount little-endian 32-bit ints and divides by 2^31 - 1, so 0x40000000
        // becomes about 0.5; data must hold at least valueCount * 4 bytes.
        float coeff = 0x80000000L - 1;
        int[] buf = new int[valueCount];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(buf);
        for (int i = 0; i < valueCount; i++) {
            results[i] = buf[i] / coeff;
        }
    }

    // Возвращает массив float-значений сэмплов из массива байтов 'data'
    // Если data.length == 0, то возвращает пустой массив.
    // Если data == null, возвращает null.
    // Внимание: возвращает значения канала из положения 'channelIndex',
    //            если число каналов > 1
    public final float[] decodeChunk(byte[] data, int channelIndex) {
        // channelIndex is 1-based; the selected channel is de-interleaved into buf before
        // conversion.
        float [] results = null;

        if (data == null) {
            return null;

        } else if (data.length == 0) {
            return new float[0];
        }
        // buf holds one channel's share; 4800 bytes of 16-bit stereo give buf 2400 bytes and 1200
        // samples.
        byte[] buf = new byte[data.length / frameStride];
        int samples = buf.length / bytesPerSample;
        // Выбрать канал сэмплов:
        if (frameStride > 1) {
            // Byte offset of the channel inside the first frame and the stride between frames;
            // channel 2 of 16-bit stereo starts at byte 2 and steps by 4.
            int src = (channelIndex - 1) * bytesPerSample;
            int step = frameStride * bytesPerSample;
            for (int i = 0; i < samples; i++) {
                int dst = i * bytesPerSample;
                for (int j = 0; j < bytesPerSample; j++) {
                    buf[dst + j] = data[src + i * step + j];
                }
            }
        }
        results = new float[samples];

        if (pcmFormat == 1) {
            // With one channel no de-interleaving happened, so the input bytes are used as they
            // are.
            if (frameStride == 1) {
                buf = data;
            }
            if (bytesPerSample == 1) {
                for (int i = 0; i < samples; i++) {
                    // 8-bit samples are treated as unsigned, so results stay in [0, 1).
                    results[i] = (buf[i] & 0xff) / 256.0f;
                }
            } else if (bytesPerSample == 3) {
                byte[] newBuf = new byte[samples * 4];
                // buf содержит данные 3-байтных PCM-сэмплов (24-битных).
                // Перераспределить и упаковать байты в newBuf как 4-байтные int, в старших разрядах.
                int len = buf.length / samples * samples;
                Arrays.fill(newBuf, (byte) 0);
                for (int i = 0; i < len; i++) {
                    // Maps input byte i to i + i/3 + 1: 0 to 1, 1 to 2, 2 to 3, 3 to 5, leaving
                    // byte 0 of each 4-byte group zero so the sample sits in the top 24 bits of a
                    // little-endian int.
                    int x = i / 3 + 1 + i;
                    newBuf[x] = buf[i];
                }
                convertIntPcm(newBuf, results, samples);
            } else if (bytesPerSample == 4) {
                convertIntPcm(buf, results, samples);

            } else {
                // Default is 16-bit signed little-endian, divided by 32768 into [-1, 1).
                float max = 32768.0f;
                short[] sBuf = new short[samples];
                ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sBuf);
                for (int i = 0; i < samples; i++) {
                    results[i] = sBuf[i] / max;
                }
            }
        } else if (pcmFormat == 2) {
            if (frameStride == 1) {
                buf = data;
            }
            // Divides by 2^23, so 4194304 becomes 0.5; byte order follows the platform.
            float max = 0x800000;
            int[] iBuf = new int[samples];
            ByteBuffer.wrap(buf).order(ByteOrder.nativeOrder()).asIntBuffer().get(iBuf);
            for (int i = 0; i < samples; i++) {
                results[i] = iBuf[i] / max;
            }

        } else {
            if (frameStride == 1) {
                buf = data;
            }

            // 4-byte samples are little-endian float32 copied as is; any other width is read as
            // 8-byte double and narrowed.
            if (bytesPerSample == 4) {
                float[] ff= new float[samples];
                ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(ff);
                System.arraycopy(ff, 0, results, 0, samples);

            } else { // иначе 8-байтные double
                double[] dd = new double[samples];
                ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get(dd);
                for (int i = 0; i < samples; i++) {
                    results[i] = (float) dd[i];
                }
            }
        }
        return results;
    }

    public final void runFft(float[] results, int fftOffset) {
        // Copies up to fftSize samples from the given offset; with 1500 samples and offset 1024
        // only 476 are copied and the rest of fftInput keeps values from the previous call.
        int remainder = fftSize;
        if (fftOffset < results.length) {
            if (fftOffset + fftSize > results.length) {
                remainder = results.length - fftOffset;
            }
            System.arraycopy(results, fftOffset, fftInput, 0, remainder);
            FFmpeg ffmpeg = MainActivity.ffmpeg;
            // Without a native instance nothing runs and fftOutput keeps its previous value.
            if (ffmpeg != null) {
                ffmpeg.execFFT(fftInput);
                fftOutput = MainActivity.ffmpeg.getResults();
            }
        }
    }

    public final boolean isRunning() {
        boolean v;
        // Synchronized read so another thread's setRunning(false) is seen by the decode loop.
        synchronized (lock) {
            v = running;
        }
        return v;
    }

    public final byte[] toLeBytes(long value) {
        // Low 32 bits in little-endian order; 0x12345678 becomes 78 56 34 12.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        bytes[2] = (byte) ((value >> 16) & 0xFF);
        bytes[3] = (byte) ((value >> 24) & 0xFF);
        return bytes;
    }

    public final void writeWav(float[] floats, int offset, int size) throws IOException {
        // Two bytes per sample, little-endian.
        ByteBuffer buf = ByteBuffer.allocate(size * 2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < size; i++) {
            float v = floats[offset + i] * (float) MaxShortValue;
            // Clamps after scaling: 1.0 becomes 32768 and is clamped to 32767, -0.5 becomes
            // -16384.
            short x = v <= -MaxShortValue ? Short.MIN_VALUE : v >= MaxShortValue - 1 ? Short.MAX_VALUE : (short) Math.round(v);
            buf.putShort(x);
        }
        byte[] b = buf.array();
        outputStream.write(b);
    }

    public final void runDecodeLoop() {
        interrupted = false;
        // Length of the sample buffer; it is zero when wholeFrames is zero, i.e. fewer than
        // frameBytes * columnCount samples, and then only an error is reported.
        int total = fftChunks * fftSize;
        if (total == 0) {
            reportError(new Exception("??"));
        } else {
            float[] results = new float[total];
            fftThread = null;
            // offset is the new samples per block modulo fftSize and carry the samples kept from
            // the previous buffer; fftOffset 440 with fftSize 1024 gives carry 584, so each block
            // keeps 584 old samples and reads 440 new ones.
            int offset = fftOffset % fftSize;
            int carry = (fftSize - offset) % fftSize;
            fftCount = 0;
            fftQueueCapacity = 20;
            fftQueue = new ArrayBlockingQueue<float[]>(fftQueueCapacity);
            String msg = fftQueue.getClass().getSimpleName();
            decodeCount = 0;
            nativeReadCount = 0;
            // Raw reading starts counting at startSample because those frames were skipped in the
            // constructor.
            totalSamples = params.cancelled ? startSample : 0;

            Exception exception = null;
            try {
                // Start decoding:
                if (!params.cancelled) {
                    if (params.useSystemDecoder) {
                        if (params.listener != null) {
                            int error = params.listener.prepare();
                            // Error codes 1 to 3 from prepare abort the run with the codec name in
                            // the message.
                            if (error == 1 || error == 2 || error == 3) {
                                String errorText = context.getString(R.string.cannot_create_decoder);
                                if (params != null) {
                                    errorText = "\n" + String.format(errorText, params.codecName);
                                }
                                throw new Exception(errorText);
                            }
                            // Bounded deque shared with the system decoder; readDecoded takes from
                            // it.
                            pcmQueueCapacity = 20;
                            pcmQueue = new LinkedBlockingDeque<byte[]>(pcmQueueCapacity);
                            params.listener.init(pcmQueue, total);
                            msg = pcmQueue.getClass().getSimpleName();
                            // running must be set before the decoder thread starts, otherwise
                            // readDecoded would return at once.
                            setRunning(true);
                            startDecoderThread();
                        }
                    } else {
                        params.listener = null;
                        // The native codec takes the 0-based track and the stream start takes the
                        // 0-based stream index; a non-zero result aborts the run.
                        if (MainActivity.ffmpeg.createCodec(params.path, decoderIndex - 1) != 0) {
                            throw new Exception(context.getString(R.string.error_open_decoder));
                        }
                        setRunning(true);
                        int start = MainActivity.ffmpeg.start(streamIndex - 1, 2048);
                        if (start != 0) {
                            throw new Exception(context.getString(R.string.start_decoder_error) + " (" + start + ")");
                        }
                    }
                }
                // Clears the leftover chunk state so a new run does not reuse samples from an
                // earlier one.
                chunkPos = 0;
                chunkLength = 0;
                eof = false;
                // Thread-FFt
                fftThread = new Thread(new ProcessingTask(this));
                fftThread.setName("FFt");
                fftThread.start();
                // count is how many samples to read this pass and readPos where writing starts;
                // the first pass fills the whole buffer.
                int count = total;
                int readPos = 0;
                int readOffset = 0;
                int processed = 0;
                int nRead;
                // Цикл декодирования:
                do {
                    if (!isRunning()) {
                        break;
                    }
                    if (params.cancelled) {
                        nRead = readRaw(results, readPos, count);
                    } else {
                        nRead = readDecoded(results, readPos, count);
                    }
                    // A negative read, or zero after the source ended, finishes the run with the
                    // end marker.
                    if (nRead < 0 || eof && nRead == 0) {
                        String info = String.format("NN=%d, nRead=%d, totSamples=%d, k=%d",
                                processed, nRead, readOffset, count);
                        fftQueue.put(new float[] { -1 });
                        break;
                    }
                    if (nRead == 0) {
                        // Zero without eof is retried; if running was cleared the next check
                        // breaks out.
                        continue;
                    }
                    readOffset += nRead;
                    // With a single chunk, the first block is queued several times, each copy
                    // taking fftOffset more samples than the last. With total 1024 and fftOffset 300,
                    // the copies hold 300, 600 and 900 samples, then 1200 > 1024 stops the loop
                    // and processed is 3.
                    if (processed == 0 && fftChunks == 1) {
                        // Первый блок подаётся несколько раз с нарастающим сдвигом offset:
                        while (true) {
                            int next = processed + 1;
                            int sub = fftOffset * next;
                            if (sub > total) {
                                break;
                            }
                            // Under 5 s each copy is right-aligned: with total 1024 and sub 300,
                            // positions 724 to 1023 hold the first 300 samples and the rest is
                            // -0.0.
                            if (durationSec < 5) {
                                float[] newBuff = new float[total]; // Создать новый
                                Arrays.fill(newBuff, -0.0f);        // Заполнить -0.0
                                System.arraycopy(results, 0, newBuff, total - sub, sub);
                                fftQueue.put(newBuff);              // ...и копировать в него старые сэмплы

                            } else {
                                fftQueue.put(Arrays.copyOf(results, total));
                            }
                            processed = next;
                        }
                    } else {
                        // A copy is queued because results is overwritten on the next pass.
                        fftQueue.put(Arrays.copyOf(results, total));
                        processed++;
                    }
                    // A short read means the source ran out, so the partial block already queued
                    // is followed by the end marker.
                    if (nRead < count) {
                        String info = String.format("NN=%d, nRead=%d, totSamples=%d, k=%d",
                                processed, nRead, readOffset, count);
                        fftQueue.put(new float[] { -1 });
                        break;
                    }
                    // Once processed reaches remainderFrames, the block grows by one frame for the
                    // rest of the run. fftOffset, fftChunks and offset are recomputed, the buffer
                    // grows with fftChunks, and the carried tail is resized to fftSize - offset.
                    if (remainderFrames > 0 && remainderFrames <= processed) {
                        // Continuing the constructor example, after 750 blocks wholeFrames becomes
                        // 111, fftOffset 444 and the carried tail 580.
                        wholeFrames++;
                        fftOffset = wholeFrames * frameBytes;
                        fftChunks = fftOffset / fftSize + (fftOffset % fftSize > 0 ? 1 : 0);
                        offset = fftOffset % fftSize;
                        remainderFrames = 0;
                        readPos = (fftSize - offset) % fftSize;
                        results = Arrays.copyOf(results, fftChunks * fftSize);
                    } else {
                        readPos = carry;
                    }
                    // Перенести хвост последнего блока в начало буфера:
                    for (int i = 0; i < readPos; ++i) {
                        // Uses total from before the update below, so the tail is taken from the
                        // end of the old buffer.
                        results[i] = results[total - readPos + i];
                    }
                    total = fftChunks * fftSize;
                    // Next read fills the buffer after the carried tail.
                    count = fftChunks * fftSize - readPos;
                    carry = readPos;
                } while (true);
                // A stop through running leaves the loop without a marker, so one is sent here.
                if (!isRunning()) {
                    // Послать сигнал завершения
                    fftQueue.put(new float[]{-1});
                }
                if (fftThread != null && fftThread.isAlive()) {
                    // Waits for the FFT thread to drain the queue before cleanup.
                    fftThread.join();
                }
                if (params != null) {
                    if (params.useSystemDecoder && params.listener != null) {
                        // An error recorded by the system decoder is reported here.
                        String error = params.listener.getError();
                        if (!TextUtils.isEmpty(error)) {
                            reportError(new IOException(error));
                            params.listener = null;
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory is turned into an IOException reported below.
                exception = new IOException("!");
            } catch (InterruptedException e) {
                msg = e.getClass().getSimpleName();
                // Marks an interrupted wait on a queue; no exception is reported for it.
                interrupted = true;
            } catch (Exception e){
                msg = e.getClass().getSimpleName();
                Log.getStackTraceString(e);
                String message = e.getMessage();
                // An out-of-space error gets its own message.
                if (message != null && message.toUpperCase().contains("ENOSPC")) {
                    e = new IOException("!!");
                }
                exception = e;
            } finally {
                // Under these app flags an interrupted run is also cancelled.
                if (interrupted && MainActivity.autorunFlipping && MainActivity.isPremium) {
                    if (params != null && params.progress != null) {
                        cancel();
                    }
                }
                if (writeToFile) {
                    try {
                        // Under the same conditions the WAV copy is deleted instead of finalised.
                        boolean cancel = interrupted && MainActivity.autorunFlipping && MainActivity.isPremium
                                && params != null && params.progress != null;
                        finishWavFile(cancel);
                    } catch (Exception e) {
                        // A copy that can't be finished fails the run, unless it already failed.
                        if (exception == null) exception = e;
                    }
                }
                // Stops the system decoder and drops its queue.
                if (pcmQueue != null) {
                    if (params != null && params.listener != null) {
                        params.listener.setRunning(false);
                    }
                    pcmQueue.clear();
                    pcmQueue = null;
                }
                if (fftQueue != null) {
                    fftQueue.clear();
                    fftQueue = null;
                }
                // The raw stream is closed here, whether the run succeeded or failed.
                if (params != null && params.cancelled && params.stream != null) {
                    try {
                        params.stream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            if (params != null) {
                FFmpeg ffmpeg = MainActivity.ffmpeg;
                if (ffmpeg != null) {
                    // The native codec exists only on the FFmpeg path; the FFT context is released
                    // either way.
                    if (!params.useSystemDecoder) {
                        ffmpeg.deleteCodec();
                    }
                    MainActivity.ffmpeg.deleteFFT();
                }
            }
            if (exception == null) {
                // Success is signalled by passing the current time to the listener.
                long clock = AppUtils.currentTime();

                // Сообщить завершение:
                if (listener != null) {
                    listener.onValue(clock);
                }
            } else {
                reportError(exception);
            }
        }
    }

    /**
     * Fills size samples starting at offset: first from the leftover chunk, then from new chunks.
     * Returns the count read, which is less than size when the source ends or running is cleared,
     * or -1 once past endSample.
     */
    public final int readDecoded(float[] buffer, int offset, int size) throws IOException, InterruptedException {
        int k2 = offset;
        int count = size;
        int available;

        // Если время пришло, выйти:
        if (hasRange && totalSamples > endSample) {
            return -1;
        }

        // Есть ли данные в предыдущем chunk ?
        available = chunkLength - chunkPos;
        // Leftover example: chunkLength 4096, chunkPos 3000 and size 440 copies 440 samples and
        // leaves chunkPos at 3440.
        if (chunk != null) {
            // Если данные ещё есть
            if (count <= available) {
                System.arraycopy(chunk, chunkPos, buffer, k2, count);
                chunkPos += count;
                if (writeToFile) {
                    writeWav(buffer, offset, count);
                }
                return count;

            } else if (available > 0) {
                System.arraycopy(chunk, chunkPos, buffer, k2, available);
                // Новый chunk: необходимы данные
                chunk = null;
                count -= available;
                k2 += available;
            }
        }

        // Работать, пока не наберётся буфер
        while (isRunning() && count > 0) {
            // Если декодер завершил свою работу
            if (eof) {
                break;
            }
            if (params.useSystemDecoder) {
                // take blocks until the decoder supplies bytes; streamIndex selects the channel.
                chunk = decodeChunk(pcmQueue.take(), streamIndex);
                if (pcmQueue.remainingCapacity() < pcmQueueCapacity) {
                    pcmQueueCapacity = pcmQueue.remainingCapacity();
                }

            } else {
                // The native decoder returns float samples directly.
                chunk = MainActivity.ffmpeg.readBuffer();
                nativeReadCount++;
            }
            chunkPos = 0;

            if (chunk == null) {
                chunkLength = 0;

            } else {
                chunkLength = chunk.length;
            }
            // A null or empty chunk marks the end of the input.
            if (chunkLength == 0) {
                eof = true;
                break;
            }

            totalSamples += chunkLength;

            if (hasRange) {
                // Chunks ending at or before startSample are dropped while seeking to the range.
                if (totalSamples <= startSample) {
                    // промотка до нужного места в файле
                    continue;

                } else if (totalSamples > endSample) {
                    // Если время пришло, выйти:
                    eof = true;
                } else {
                    // Keeps only the part after startSample: with startSample 10000 and a
                    // 4096-sample chunk ending at 12000, the last 2000 samples remain.
                    int skippedSamples = (int) (totalSamples - startSample);
                    if (skippedSamples < chunkLength) {
                        float[] chunk2 = new float[skippedSamples];
                        System.arraycopy(chunk, chunkLength - skippedSamples, chunk2,0, skippedSamples);
                        chunk = new float[skippedSamples];
                        System.arraycopy(chunk2, 0, chunk, 0, skippedSamples);
                        chunkLength = chunk.length;
                    }
                }
            }
            // Заполнить буфер
            int length = Math.min(count, chunkLength);
            System.arraycopy(chunk, chunkPos, buffer, k2, length);
            chunkPos += length;
            k2 += length;
            count -= length;
        }
        if (writeToFile) {
            // Writes only the samples actually read.
            writeWav(buffer, offset, size - count);
        }
        return size - count;
    }

    public final int readRaw(float[] buffer, int offset, int size) throws IOException {
        // size is in samples; each sample needs frameBytes bytes, so 440 samples of 16-bit stereo
        // request 1760 bytes.
        int total = size;
        byte data[] = null;
        int nRead;

        // Nothing is read once the count is not positive or the range end was passed.
        if (total <= 0 || hasRange && totalSamples > endSample) {
            return -1;
        }
        nRead = total * frameBytes;
        data = new byte[nRead];
        nRead = AppUtils.readFully(params.stream, data);
        if (nRead > 0) {
            // A partial frame at the end of the input is dropped.
            total = nRead / frameBytes;
            totalSamples += total;
            if (hasRange && totalSamples > endSample) {
                // Trims past endSample: totalSamples 10440 with endSample 10300 keeps 300 samples.
                total -= (int) (totalSamples - endSample);
            }
            float[] newBuff = decodeChunk(data, streamIndex);
            System.arraycopy(newBuff, 0, buffer, offset, total);
            if (writeToFile) {
                writeWav(buffer, offset, total);
            }
        } else {
            // No bytes read ends the input and returns -1.
            eof = true;
            total = -1;
        }
        return total;
    }

    public final void finishWavFile(boolean deleteFile) throws IOException {
        // Closes the output, then edits shadowCopy.wav in the app files directory. The standard
        // 44-byte WAV header stores the RIFF size at offset 4 and the data size at offset 40; an
        // 88244-byte file gets 88236 and 88200.
        if (writeToFile) {
            outputStream.close();
            MainActivity activity = (MainActivity) context;
            Objects.requireNonNull(activity);
            File path = context.getFilesDir();
            File file = new File(path, "shadowCopy.wav");
            if (file.exists()) {
                if (deleteFile) {
                    // Deleting discards the copy of a cancelled run instead of finalising it.
                    file.delete();

                } else {
                    RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
                    long size = accessFile.length() - 44;
                    accessFile.seek(4);
                    accessFile.write(toLeBytes(size + 44 - 8));
                    accessFile.seek(40);
                    accessFile.write(toLeBytes(size));
                    accessFile.close();
                }
            }
        }
    }

    public final void reportError(Exception exception) {
        // Errors reach the listener through the same onValue callback used for success, with an
        // Exception argument.
        if (listener != null) {
            exception.toString();
            listener.onValue(exception);
        }
    }

    public final void updateDrawing(int frames) {
        // Copies the first min(maxFrames, frames) rows; maxFrames 500, frames 700 and 513 bins
        // give 256500 floats, a snapshot the drawer keeps while drawBuffer changes.
        int min = Math.min(maxFrames, frames);
        int size = min * halfFftSize;
        float[] drawingData;

        if (drawTarget != null) {
            drawingData = Arrays.copyOf(drawBuffer, size);
            // Draw spectrogram:
            drawTarget.viewer.drawer.setDrawingData(drawingData);
        }
    }

    public final void setRunning(boolean b) {
        // Writes under lock to pair with isRunning.
        synchronized (lock) {
            running = b;
        }
    }

    public final void startDecoderThread() {
        // Needs params.listener set, which happens only on the system decoder path; resets the
        // decoder's input state and starts its codec on a thread named Decoder.
        decoderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioDecoder decoder = params.listener;
                decoder.inputEnded = false;
                decoder.bufferFill = 0;
                decoder.setRunning(true);
                decoder.codec.start();
            }
        });
        decoderThread.setName("Decoder");
        decoderThread.start();
    }

    public void cancel() {
        // Runs once; sets interrupted so runDecodeLoop applies the cancel rules in its cleanup.
        if (cancelled) return;
        cancelled = true;
        interrupted = true;
        try {
            if (params != null && params.listener != null) {
                params.listener.setRunning(false);
            }
            // Clearing the queue makes room for the end marker; offer never blocks, for the decode
            // loop may fill the freed room again once the FFT thread has stopped.
            setRunning(false);
            if (fftQueue != null) {
                fftQueue.clear();
                fftQueue.offer(new float[] { -1 });
            }
            if (fftThread != null && fftThread.isAlive()) {
                // Waits at most one second for the FFT thread to finish, then interrupts it if
                // still alive.
                fftThread.join(1000);
            }
            if (fftThread != null) {
                if (fftThread.isAlive()) {
                    fftThread.interrupt();
                }
                fftThread = null;
            }
        } catch (Exception e) {
            // Any failure while stopping is swallowed so cancel always returns.
            e.toString();
        } finally {
            finishThread = null;
        }
    }
}
