/*
 * Turns gestures on a Viewer into player actions, reading shared static state from MainActivity. A
 * fling goes to the viewer's drawer when flipping is enabled. A long press opens a channel or
 * stream menu, or draws a marker line in the scale bar, depending on which frame rectangle holds
 * the touch. A single tap either clicks the name button through the error icon or toggles the
 * album info. A double tap in the scale bar refreshes the spectrum.
 */
package app.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brinetec.aspectpro.Drawer;
import com.brinetec.aspectpro.MainActivity;
import com.brinetec.aspectpro.Viewer;

/**
 * Listener for touch events
 */

public class ViewerGestureListener extends GestureDetector.SimpleOnGestureListener
{
  public final Viewer viewer;
  public final Context context;

  public ViewerGestureListener (Viewer viewer, Context context)
  {
    super ();

    this.viewer = viewer;
    this.context = context;
  }

  @Override
  public boolean onDown (MotionEvent event)
  {
    // Returning true claims the gesture; GestureDetector reports flings, long presses and taps
    // only after onDown does so.
    return true;
  }

  @Override
  public boolean onFling (MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
  {
    if (MainActivity.flippingEnabled)
    {
      if (viewer.isReady ())
        viewer.drawer.onFling (event1, event2, velocityX, velocityY);
    }

    return true;
  }

  @Override
  public void onLongPress (MotionEvent event)
  {
    // Long presses act only in these four player states.
    if (
          MainActivity.state == MainActivity.PlayerState.READY ||
          MainActivity.state == MainActivity.PlayerState.STOPPED ||
          MainActivity.state == MainActivity.PlayerState.FINISHED ||
          MainActivity.state == MainActivity.PlayerState.ERROR
        )
    {
      // The rectangles are tested in this order, and the first that contains the point wins.
      if (viewer.frame.timeRect.contains ((int) event.getX (), (int) event.getY ()))
      {
        viewer.showChannelMenu (context);
      }
      else
      if (viewer.frame.highlightRect.contains ((int) event.getX (), (int) event.getY ()))
      {
        viewer.showStreamMenu (context);
      }
      else
      if (viewer.frame.scaleBarRect.contains ((int) event.getX (), (int) event.getY ()))
      {
        if (viewer.drawer != null)
          if (viewer.isReady ())
          {
            Drawer drawer = viewer.drawer;
            // Offset from scaleBarRect.top; the marker bounds use this local y.
            float y = event.getY () - viewer.frame.scaleBarRect.top;

            // show a marker line at the pressed position
            if (!drawer.busy && !drawer.markerVisible)
            {
              Bitmap[] bitmaps = drawer.bitmaps;

              // A marker needs at least one bitmap and a finished drawing.
              if (bitmaps != null && bitmaps.length > 0 && drawer.isDrawn ())
              {
                drawer.overlay = drawer.getOverlay ();

                int top = (int) y;

                // The line and its background are one pixel high, span the drawer width and sit at
                // the pressed local y.
                drawer.markerLine.setBounds (0, top, drawer.width, top + 1);
                drawer.markerBackground.setBounds (0, top, drawer.width, top + 1);
                // Alpha 100 out of 255 leaves the background translucent.
                drawer.markerBackground.setAlpha (100);

                drawer.overlay.add (drawer.markerBackground);
                drawer.overlay.add (drawer.markerLine);

                // While this stays true, the check above skips further long presses, so only one
                // marker is added.
                drawer.markerVisible = true;

                ((MainActivity) drawer.context).markerShown = true;
              }
            }
          }
      }
    }
  }

  @Override
  public boolean onSingleTapUp (MotionEvent event)
  {
    OverlayRenderer overlay = viewer.frame;

    boolean iconHit = false;

    // The icon counts as hit only while the overlay is overridden and errorIcon holds this value.
    if (overlay.overridden && overlay.errorIcon == 128179)
    {
      Rect rect = overlay.errorIconRect;

      if (rect != null && rect.contains ((int) event.getX (), (int) event.getY ()))
        iconHit = true;
    }

    if (iconHit)
    {
      if (((MainActivity) viewer.context).nameButton != null &&
                                               ((MainActivity) viewer.context).nameButton.isClickable ())
      {
        // The click runs later on the main thread, through a task that is given this listener.
        new Handler (Looper.getMainLooper ()).post (new ButtonClickTask (this));
      }
    }
    else
    if (viewer.frame.titleRect.contains ((int) event.getX (), (int) event.getY ()))
    {
      // Flips a static flag and requests a redraw; postInvalidate may be called from any thread.
      MainActivity.showAlbumInfo = !MainActivity.showAlbumInfo;
      viewer.postInvalidate ();
    }

    return true;
  }

  @Override
  public boolean onDoubleTap (MotionEvent event)
  {
    if (viewer.frame.scaleBarRect.contains ((int) event.getX (), (int) event.getY ()))
    {
      // The refresh runs on the viewer's drawer.
      viewer.drawer.refreshSpectrum ();
    }

    return true;
  }

  @Override
  public boolean onDoubleTapEvent (MotionEvent event)
  {
    return true;
  }
}
