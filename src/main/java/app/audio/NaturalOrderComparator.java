/*
 * Orders strings by alternating runs of ASCII digits and other characters. Digit runs compare by
 * numeric value, other runs by String.compareTo, and the first differing run decides. If every
 * compared run ties, the difference in total length decides, so a prefix sorts first. A null
 * argument makes the comparison return 0.
 */
package app.audio;

import java.util.Comparator;

/**
 * Natural order comparator
 */

public class NaturalOrderComparator implements Comparator
{
  @Override
  public int compare (Object o1, Object o2)
  {
    String s1 = (String) o1;
    String s2 = (String) o2;

    int result = 0;

    if (null != s1 && null != s2)
    {
      int
          len1 = s1.length (),
          len2 = s2.length (),
          i1 = 0,
          i2 = 0;

      while (i1 < len1 && i2 < len2)
      {
        String
            s1Chunk = readChunk (s1, len1, i1),
            s2Chunk = readChunk (s2, len2, i2);

        i1 += s1Chunk.length ();
        i2 += s2Chunk.length ();

        if (isDigit (s1Chunk.charAt (0)) && isDigit (s2Chunk.charAt (0)))
        {
          // A digit run longer than a long can hold makes parseLong throw NumberFormatException
          // out of compare.
          if (Long.parseLong (s1Chunk) == Long.parseLong (s2Chunk))
          {
            // Equal values with different widths put the longer run first ("007" before "7").
            // Equal widths go on to the next run, so "Disc 1 Track 9" sorts before "Disc 1 Track 10".
            result = (s2Chunk.length () != s1Chunk.length ()) ?
                (s2Chunk.length () - s1Chunk.length ()) :
                  0;
          }
          else
          {
            long diff = Long.parseLong (s1Chunk) - Long.parseLong (s2Chunk);

            result = (diff < 0) ? -1 : (diff > 0) ? 1 : 0;
          }
        }
        else
        {
          // Case-sensitive UTF-16 comparison, so "B" sorts before "a".
          result = s1Chunk.compareTo (s2Chunk);
        }

        if (0 != result)
          break;
      }

      // "a1" against "a1b" ties on both runs, then gives 2 - 3 = -1.
      if (0 == result)
        result = (len1 - len2);
    }

    return result;
  }

  public final boolean isDigit (char ch)
  {
    return (ch >= 48 && ch <= 57);
  }

  /**
   * Returns the longest run starting at index that is of the same kind, digit or not, as its first
   * char; index must be below len.
   */
  public final String readChunk (String data, int len, int index)
  {
    StringBuilder chunk = new StringBuilder ();

    char ch = data.charAt (index);

    chunk.append (ch);
    ++index;

    if (isDigit (ch))
    {
      while (index < len)
      {
        ch = data.charAt (index);

        if (!isDigit (ch))
          break;

        chunk.append (ch);
        ++index;
      }
    }
    else
    {
      while (index < len)
      {
        ch = data.charAt (index);

        if (isDigit (ch))
          break;

        chunk.append (ch);
        ++index;
      }
    }

    return chunk.toString ();
  }
}
