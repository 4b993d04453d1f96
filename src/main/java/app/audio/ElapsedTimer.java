/*
 * Reports wall-clock milliseconds elapsed since the object was created.
 */
package app.audio;

public class ElapsedTimer
{
  public long
      startTime = System.currentTimeMillis ();

  public long elapsedMillis ()
  {
    return (System.currentTimeMillis () - startTime);
  }
}
