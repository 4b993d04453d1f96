/*
 * Acts on a pinch only when it ends. In spectrum mode, the vertical span change shifts
 * SpectrumColors.maxDb by multiples of 10 within -110 to 0, and the drawer redraws if the value
 * changed. Otherwise a zoomable viewer is zoomed by the scale factor.
 */
package app.audio;

import android.view.ScaleGestureDetector;

import com.brinetec.aspectpro.Viewer;

/**
 * Zoom listener
 */

public class ZoomListener implements ScaleGestureDetector.OnScaleGestureListener
{
  public final Viewer viewer;

  public ZoomListener (Viewer viewer)
  {
    this.viewer = viewer;
  }

  @Override
  public boolean onScaleBegin (ScaleGestureDetector detector)
  {
    return true;
  }

  @Override
  public boolean onScale (ScaleGestureDetector detector)
  {
    // Returning false lets the detector keep accumulating, so at the end the factor and the
    // previous span cover the whole pinch.
    return false;
  }

  @Override
  public void onScaleEnd (ScaleGestureDetector detector)
  {
    float ratio = detector.getScaleFactor ();

    // A factor of exactly 1 means the pinch did not change the span, so nothing happens.
    if (ratio != 1.0)
    {
      if (viewer.spectrumMode)
      {
        if (viewer.frame != null && viewer.drawer != null && viewer.isReady ())
        {
          OverlayRenderer overlay = viewer.frame;

          float
              spanChangeY = detector.getCurrentSpanY () - detector.getPreviousSpanY ();

          // The vertical span change is scaled to the dB range, pushed 5 away from zero and cut to
          // a multiple of 10. With a 60 px change, scaleBarHeight 600 and |minDb| 120: 12 becomes
          // 17, then 10.
          double
              ratioFactor = spanChangeY / overlay.scaleBarHeight * Math.abs (SpectrumColors.minDb);

          int
              step = (ratioFactor < 0) ? -5 : 5;

          ratioFactor += step;

          // Integer division truncates toward zero, so a negative -17 also becomes -10.
          int stepAmplitude = (10 * ((int) Math.floor (ratioFactor) / 10));

          int currentDbValue = SpectrumColors.maxDb - stepAmplitude;

          // The result is clamped to -110..0; for example, maxDb -50 with a step of 10 gives -60.
          if (currentDbValue > 0)
            currentDbValue = 0;
          else
          if (currentDbValue < -110)
            currentDbValue = -110;

          boolean dbChanged = (currentDbValue != SpectrumColors.maxDb);

          SpectrumColors.maxDb = currentDbValue;
          int
              dbValue = Math.abs (currentDbValue);

          // dbStep is 11 at -10 dB, 12 at 0 dB and 10 otherwise.
          if (dbValue == 10)
            SpectrumColors.dbStep = 11;
          else
          if (dbValue == 0)
            SpectrumColors.dbStep = 12;
          else
            SpectrumColors.dbStep = 10;

          if (dbChanged)
          {
            // The spectrum is redrawn only when maxDb actually moved.
            viewer.drawer.cycleMode (false);
          }
        }
      }
      else
      if (viewer.zoomable)
      {
        viewer.applyZoom (ratio);
      }
    }
  }
}
