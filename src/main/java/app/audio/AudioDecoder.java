/*
 * Opens one audio track with MediaExtractor, decodes it with MediaCodec in asynchronous callback
 * mode, and regroups the decoded bytes into chunks that are put on a blocking queue. A caller
 * constructs it, calls prepare, then calls init with the queue and chunk size. The callbacks use
 * outputQueue and chunkBuffer, so init must run before any output arrives. A consumer reads chunks
 * until it takes a zero-length array, which finishCodec puts on the queue when decoding ends,
 * fails or is cancelled. Another thread cancels through setRunning(false); the flag is shared
 * under lock and checked at the next input callback.
 */
package app.audio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

/**
 * Audio decoder feeding decoded chunks into a blocking queue
 */

public class AudioDecoder
{
  public static final String
      TAG = "c.a.a.o";

  public Context context;
  public Uri uri;
  public String path;

  /**
   * Consumer side of the decoder: every chunk and the final zero-length marker go here.
   */
  public BlockingQueue<byte[]> outputQueue;
  /**
   * Partial chunk being filled; its length, set by init, is the normal chunk size.
   */
  public byte[] chunkBuffer;
  /**
   * Count of valid bytes at the start of chunkBuffer. Between calls it stays below
   * chunkBuffer.length, because a full buffer is enqueued and reset at once.
   */
  public int bufferFill;

  public MediaCodec codec;
  public MediaExtractor extractor;
  public AudioFile trackInfo;

  /**
   * Empty means no error. finishCodec stops the codec only while this is empty, and the error
   * handlers set it before finishing.
   */
  public String errorMessage = "";
  /**
   * Set once the end-of-stream flag has been queued; later input callbacks then do nothing.
   */
  public boolean inputEnded = false;
  public boolean running = true;
  public final Object lock = new Object ();

  /**
   * queuedChunks and queuedBytes count what reached the queue, while decodedBytes and
   * decodedBuffers count codec output before chunking.
   */
  public int queuedBytes = 0;
  public int queuedChunks = 0;
  public int decodedBytes = 0;
  public int decodedBuffers = 0;


  public AudioDecoder (Context context, Uri uri, AudioFile trackInfo)
  {
    this.context = context;
    this.uri = uri;
    this.trackInfo = trackInfo;

    path = trackInfo.path;
  }

  public String getError ()
  {
    return errorMessage;
  }

  /**
   * Returns 0 on success, 1 when neither path nor uri opens, 2 when the decoder cannot be created
   * and 3 when configure fails; a track that cannot be selected also gives 1. The file path is
   * tried before the content uri.
   */
  public int prepare ()
  {
    // A fresh extractor is made on each call; it is released by finishCodec or at end of input.
    extractor = new MediaExtractor ();

    int result = 0;

    MediaFormat mediaFormat = null;
    boolean allright = false;

    // The file path, when present, is tried first; any failure falls through to the content uri.
    if (!TextUtils.isEmpty (path))
    {
      try
      {
        extractor.setDataSource (path);

        allright = true;
      }
      catch (Exception e)
      {
        e.toString ();
      }
    }

    if (!allright)
    {
      try
      {
        extractor.setDataSource (context, uri, null);

        allright = true;
      }
      catch (Exception e)
      {
        e.toString ();
      }
    }

    if (!allright)
    {
      result = 1; // phase 1
    }

    if (0 == result)
    {
      try
      {
        errorMessage = "";

        // audioTrack is a track index into the extractor. An invalid one makes prepare return 1 at
        // once, so the later phases do not run.
        mediaFormat = extractor.getTrackFormat (trackInfo.audioTrack);

        extractor.selectTrack (trackInfo.audioTrack);
      }
      catch (Exception e)
      {
        e.toString ();

        return 1; // phase 1: no such track
      }
    }

    if (0 == result)
    {
      try
      {
        codec = MediaCodec.createDecoderByType (trackInfo.codecName);

        // MediaCodec requires the callback to be set before configure for asynchronous mode.
        codec.setCallback (codecCallback);

      }
      catch (Exception e)
      {
        e.toString ();

        result = 2; // phase 2
      }
    }

    if (0 == result)
    {
      try
      {
        // No output surface, no crypto and flags 0, so output is read back as byte buffers.
        codec.configure (mediaFormat, null, null, 0);
      }
      catch (Exception e)
      {
        e.toString ();

        result = 3; // phase 3
      }
    }

    return result;
  }

  public void init (BlockingQueue<byte[]> queue, int bufferSize)
  {
    outputQueue = queue;
    chunkBuffer = new byte [bufferSize];
  }

  public void setRunning (boolean value)
  {
    synchronized (lock)
    {
      running = value;
    }
  }

  public final void enqueue (byte[] buffer) throws InterruptedException
  {
    // A copy is queued because chunkBuffer is reused right after. put blocks while the queue is
    // full, holding up the codec callback until the consumer takes a chunk.
    outputQueue.put (Arrays.copyOf (buffer, buffer.length)); // blocking

    ++ queuedChunks;

    queuedBytes += buffer.length;
  }

  public MediaCodec.Callback codecCallback = new MediaCodec.Callback ()
  {
    final private void failWith (MediaCodec codec, Exception e)
    {
      // The message is "!? " plus the exception text, which makes it non-empty, so finishCodec
      // skips stop.
      errorMessage = new StringBuilder ("!? ").append (e.toString()).toString();

      finishCodec (codec, false);
    }

    // Always sends the zero-length marker, stops running and releases the extractor. The codec is
    // stopped only when stopCodec is true and no error is recorded, and released in any case.
    final private void finishCodec (MediaCodec codec, boolean stopCodec)
    {
      try
      {
        // sending stop marker
        outputQueue.put (new byte[0]); // blocking
      }
      catch (Exception e) {}
      finally
      {
        // When an error was recorded before finishing, the codec is released without stop.
        if (stopCodec && errorMessage.isEmpty ())
        {
          codec.stop ();
        }
        codec.release ();

        setRunning (false);
        extractor.release ();
      }
    }

    /**
     * MediaCodec exception
     *
     * @param codec
     * @param e
     */

    @Override
    public void onError (MediaCodec codec, MediaCodec.CodecException e)
    {
      e.toString();

      errorMessage = "!? Crash";

      finishCodec (codec, false);
    }

    @Override
    public void onInputBufferAvailable (MediaCodec codec, int index)
    {
      boolean cancelled;

      synchronized (lock)
      {
        // Read under lock because setRunning is called from another thread.
        cancelled = !running;
      }

      if (cancelled)
      {
        // Cancellation still sends the end marker, so a waiting consumer is released.
        finishCodec (codec, true);
      }
      else
      if (!inputEnded)
      {
        try
        {
          ByteBuffer inputBuffer = codec.getInputBuffer (index);

          if (!inputEnded)
          {
            // Reads the current sample into the input buffer at offset 0; a negative count means
            // the extractor has no more samples.
            int bytesRead = extractor.readSampleData (inputBuffer, 0);

            if (bytesRead >= 0)
            {
              // The extractor's sample time is passed as presentation time, and advance moves on
              // only after the sample is queued.
              codec.queueInputBuffer (index, 0, bytesRead, extractor.getSampleTime (), 0);

              extractor.advance ();
            }
            // no more sample data
            else
            {
              // An empty buffer carrying the end-of-stream flag tells the codec no input follows;
              // the output side finishes when that flag comes back.
              codec.queueInputBuffer (index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

              inputEnded = true;

              extractor.release ();
            }
          }
          else
            codec.queueInputBuffer (index, 0, 0, 0L, 0);

        }
        catch (OutOfMemoryError e)
        {
          e.toString();

          // Out-of-memory is recorded as "!", so finishCodec releases the codec without stopping
          // it.
          errorMessage = "!";

          finishCodec (codec, true);
        }
        catch (Exception e)
        {
          e.toString();

          failWith (codec, e);
        }
      }
    }

    @Override
    public void onOutputBufferAvailable (MediaCodec codec, int index, MediaCodec.BufferInfo info)
    {
      ByteBuffer outputBuffer = codec.getOutputBuffer (index);

      try
      {
        // Empty output buffers skip copying but still get the end-of-stream check below.
        if (info.size > 0)
        {
          byte [] buffer = new byte [info.size];

          outputBuffer.get (buffer);

          appendToBuffer (buffer);

          decodedBytes += info.size;
          ++ decodedBuffers;
        }

        // Any partial chunk is flushed before finishCodec sends the zero-length marker, so the
        // consumer gets all the data first.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
        {
          if (bufferFill > 0)
          {
            enqueue (Arrays.copyOf (chunkBuffer, bufferFill));
          }

          finishCodec (codec, true);
        }
        else
        {
          outputBuffer.clear ();

          // The buffer is handed back without rendering. This is skipped on end of stream, since
          // the codec is released there.
          codec.releaseOutputBuffer (index, false);
        }
      }
      catch (OutOfMemoryError e)
      {
        e.toString ();

        errorMessage = "!";

        finishCodec (codec, true);
      }
      catch (Exception e)
      {
        e.toString ();

        failWith (codec, e);
      }
    }

    /**
     * Output format change is ignored
     *
     * @param codec
     * @param format
     */

    @Override
    public void onOutputFormatChanged (MediaCodec codec, MediaFormat format)
    {
      String message = "OUTPUT_FORMAT_CHANGED - ignored, New format " + format;
    }

    // Packs codec outputs of any size into chunks. Take a 4096-byte chunk with bufferFill at 3000.
    // Adding 500 bytes fits, and bufferFill becomes 3500. Adding 2000 bytes takes the last branch:
    // 1096 bytes complete the chunk, it is enqueued, and 904 bytes move to the start. Adding 5000
    // bytes exceeds the chunk, so the pending 3000 bytes go out first and the 5000 are queued as
    // one oversized chunk.
    private void appendToBuffer (byte[] data) throws InterruptedException
    {
      int len = data.length;
      int free = chunkBuffer.length - bufferFill;

      if (len <= free)
      {
        System.arraycopy (data, 0, chunkBuffer, bufferFill, len);

        if ((bufferFill += len) == chunkBuffer.length)
        {
          enqueue (chunkBuffer);

          bufferFill = 0;
        }
      }
      else
      if (len > chunkBuffer.length)
      {
        if (bufferFill > 0)
        {
          enqueue (Arrays.copyOf (chunkBuffer, bufferFill));

          bufferFill = 0;
        }

        enqueue (data);
      }
      else
      {
        System.arraycopy (data, 0, chunkBuffer, bufferFill, free);

        enqueue (chunkBuffer);

        bufferFill = len - free;

        System.arraycopy (data, free, chunkBuffer, 0, bufferFill);
      }
    }
  };
}
