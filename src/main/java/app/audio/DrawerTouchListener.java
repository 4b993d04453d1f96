package app.audio;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.brinetec.aspectpro.Drawer;

/**
 * Multi-touch events go only to the scale detector, and single-pointer events go only to the
 * gesture detector. No event reaches both.
 */
public class DrawerTouchListener implements View.OnTouchListener {


    public final Drawer drawer;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;


    public DrawerTouchListener(Drawer d, ScaleGestureDetector scaleDetector,
                               GestureDetector gestureDetector){

        drawer = d;
        this.scaleDetector = scaleDetector;
        this.gestureDetector = gestureDetector;

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // performClick runs for every touch event, including each move.
        drawer.performClick();


        if (event.getPointerCount() > 1) {
                scaleDetector.onTouchEvent(event);
            }
            else {

                gestureDetector.onTouchEvent(event);
            }

        // Every event is consumed whatever the detectors return.
        return true;
    }
}
