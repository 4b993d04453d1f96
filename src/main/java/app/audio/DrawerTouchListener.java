package app.audio;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;


/**
 * Multi-touch events go only to the scale detector, and single-pointer events go only to the
 * gesture detector; a second finger only cancels the gesture detector's gesture.
 */
public class DrawerTouchListener implements View.OnTouchListener {


    public final View drawer; // the drawer, or the viewer for ViewerTouchListener
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;


    public DrawerTouchListener(View d, ScaleGestureDetector scaleDetector,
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
                // A second finger cancels the gesture detector's gesture, so no long press or
                // tap fires during a pinch.
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    gestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                }
                scaleDetector.onTouchEvent(event);
            }
            else {

                gestureDetector.onTouchEvent(event);
            }

        // Every event is consumed whatever the detectors return.
        return true;
    }
}
