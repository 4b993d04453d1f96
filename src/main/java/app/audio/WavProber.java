/*
 * Checks whether a content uri holds a usable WAVE file and fills an AudioFile with its header
 * values. probe opens the stream, reads exactly item.buffer.length bytes and requires the riff tag
 * in the first four bytes. It then calls findDataChunk, which parses the fmt fields at their
 * standard little-endian offsets and walks the chunk list to the data chunk. findDataChunk leaves
 * chunkSize and byteRate in static fields that probe reads afterwards, so two probes running at
 * once can mix values. errorResult turns every outcome into an OptionItem and records the
 * LoadResult on the item.
 */
package app.audio;

import android.content.Context;
import android.net.Uri;

import com.brinetec.aspectpro.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Probing WAVE file size, frequency, bit depth
 */

public class WavProber
{
  // Header fields of the last probed file.
  public static int fmtSize, channels, rate, byteRate, bits, chunkSize;
  public static short formatTag;
  public static String chunkId;

  public static int findDataChunk (AudioFile item)
  {
    int result = 0;

    try
    {
      ByteBuffer.wrap (item.buffer, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt ();

      // Offsets follow the canonical header: fmt chunk size at 16, format tag at 20, channels at
      // 22, sample rate at 24, byte rate at 28 and bits per sample at 34.
      fmtSize = ByteBuffer.wrap (item.buffer, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt ();

      new String (item.buffer, 8, 4, Charset.defaultCharset());

      new String (item.buffer, 12, 4, Charset.defaultCharset());

      formatTag = ByteBuffer.wrap (item.buffer, 20, 2).order (ByteOrder.LITTLE_ENDIAN).getShort ();
      // 0xFFFE read as a signed short is -2; in that case the tag is read again from offset 44.
      if (formatTag == -2)
      {
        formatTag = ByteBuffer.wrap (item.buffer, 44, 2).order(ByteOrder.LITTLE_ENDIAN).getShort ();
      }

      item.formatTag = formatTag;

      item.channelCount = channels = ByteBuffer.wrap (item.buffer, 22, 2).order (ByteOrder.LITTLE_ENDIAN).getShort ();

      short bits = ByteBuffer.wrap (item.buffer, 34, 2).order (ByteOrder.LITTLE_ENDIAN).getShort ();

      WavProber.bits = bits;

      item.bitWidth = bits;
      item.outputBitWidth = bits;

      ByteBuffer.wrap (item.buffer, 32, 2).order (ByteOrder.LITTLE_ENDIAN).getShort ();

      byteRate = ByteBuffer.wrap (item.buffer, 28, 4).order (ByteOrder.LITTLE_ENDIAN).getInt ();

      item.sampleRate = rate = ByteBuffer.wrap (item.buffer, 24, 4).order (ByteOrder.LITTLE_ENDIAN).getInt ();

      // The fmt body starts at 20, so fmtSize + 20 is the next chunk header. With fmtSize 16 the
      // search starts at 36, and a data header there gives 44.
      int offset = fmtSize + 20;

      do
      {
        chunkId = new String (item.buffer, offset, 4, Charset.defaultCharset ());

        chunkSize = ByteBuffer.wrap (item.buffer, offset+4, 4).order (ByteOrder.LITTLE_ENDIAN).getInt ();

        if (chunkId.equalsIgnoreCase ("data"))
          return (offset + 8);

        // Skips the 8-byte header and the body, so a 26-byte chunk at 36 moves the search to 70.
        // The loop keeps each header inside the buffer, and any out-of-range read is caught,
        // giving 0.
        offset += (StrictMath.abs (chunkSize) + 8);
      }
      while (offset <= (item.buffer.length-8));

    }
    catch (Exception e) {}

    // 0 means no data chunk was found in the buffer or parsing failed.
    return result;
  }

  /**
   * Probes the WAVE header of the given file
   *
   * @param context
   * @param uri
   * @param item
   *
   * @return
   */

  public static OptionItem probe (Context context, Uri uri, AudioFile item)
  {
    InputStream input;

    final AudioFile.LoadResult ERROR_BAD_FORMAT = AudioFile.LoadResult.BadFormat;
    final AudioFile.LoadResult ERROR_PERMISSION_DENIED = AudioFile.LoadResult.PermissionDenied;
    final AudioFile.LoadResult ERROR_NOT_FOUND = AudioFile.LoadResult.NotFound;
    final AudioFile.LoadResult ERROR_FORMAT_UNSUPPORTED = AudioFile.LoadResult.FormatUnsupported;

    byte mark [] = {(byte) 0xB6, (byte) 0xED, (byte) 0xFF, (byte) 0xF6};

    try
    {
      input = context.getContentResolver ().openInputStream (uri);

      if (input == null)
        return errorResult (item, ERROR_NOT_FOUND);
    }
    catch (SecurityException e)
    {
      e.toString ();

      return errorResult (item, ERROR_PERMISSION_DENIED);
    }
    catch (IOException e)
    {
      e.toString ();

      return errorResult (item, ERROR_NOT_FOUND);
    }

    try
    {
      int
          available = input.available (),
          read = AppUtils.readFully (input, item.buffer);

      // A file shorter than the buffer is reported as bad format.
      if (read < item.buffer.length)
        return errorResult (item, ERROR_BAD_FORMAT);

      item.cancelled = false;

      String strChunk = new String (item.buffer, 0, 4, Charset.defaultCharset ());

      // The riff string comes from resources; without it the file is reported as unsupported.
      if (!strChunk.contains (context.getString (R.string.riff)))
        return errorResult (item, ERROR_FORMAT_UNSUPPORTED);

      item.cancelled = true;

      int count = findDataChunk(item);

      item.count = count;

      // A tag still -2 after the second read is treated as 0x01.
      if (item.formatTag == -2)
        item.formatTag = 0x01;

      if (count == 0)
        return errorResult (item, ERROR_FORMAT_UNSUPPORTED);

      // Only tags 0x01 (integer PCM) and 0x03 (IEEE float) go on.
      if (item.formatTag != 0x01 && item.formatTag != 0x03)
        return errorResult (item, ERROR_FORMAT_UNSUPPORTED);

      // chunkSize still holds the data chunk size from the successful search. Duration divides it by
      // the value read at byte 28: 1,764,000 / 176,400 = 10.0 s.
      item.dataSize = chunkSize;

      // This is floating-point division, so a byteRate of 0 gives infinity or NaN rather than an
      // exception.
      item.durationSeconds = (double) chunkSize / byteRate;

      // When bytes 72 to 75 equal mark, the file is rejected with the probably_dts_file message
      // instead of the generic one.
      if (Arrays.equals (Arrays.copyOfRange (item.buffer, 72, 76), mark))
      {
        item.loadResult = ERROR_FORMAT_UNSUPPORTED;

        return new OptionItem (R.string.probably_dts_file);
      }
    }
    catch (Exception e)
    {
      return errorResult (item, ERROR_BAD_FORMAT);
    }
    finally
    {
      try
      {
        // Runs on every return after the stream opened, including the early ones inside the try.
        input.close ();
      }
      catch (IOException ignore) {}
    }

    return errorResult (item, AudioFile.LoadResult.OK);
  }

  public static OptionItem errorResult (AudioFile item, AudioFile.LoadResult loadResult)
  {
    item.loadResult = loadResult;

    int ordinal = loadResult.ordinal ();

    // The message is chosen by ordinal: 1 and 2 give cannot_open_file, 3 to 5 give
    // format_not_supported, and any other gives 0. Reordering LoadResult therefore changes the
    // messages.
    int message = (ordinal != 1 && ordinal != 2) ?
        ((ordinal != 3 && ordinal != 4 && ordinal != 5) ? 0 : R.string.format_not_supported) :
          R.string.cannot_open_file;

    return new OptionItem (message, loadResult.name ());
  }
}
