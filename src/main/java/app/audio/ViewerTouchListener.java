package app.audio;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.brinetec.aspectpro.Viewer;

/**
 * Multi-touch events on the viewer go only to the scale detector, and single-pointer events go
 * only to the gesture detector; a second finger only cancels the gesture detector's gesture.
 */
public class ViewerTouchListener implements View.OnTouchListener {
    public final Viewer viewer;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public ViewerTouchListener(Viewer viewer, ScaleGestureDetector scaleDetector,
                               GestureDetector gestureDetector) {
        this.viewer = viewer;
        this.scaleDetector = scaleDetector;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        viewer.performClick();
        if (event.getPointerCount() > 1) {
            // A second finger cancels the gesture detector's gesture (no long press during a pinch).
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                gestureDetector.onTouchEvent(cancel);
                cancel.recycle();
            }
            scaleDetector.onTouchEvent(event);
        } else {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
