/*
 * Adds nothing to DrawerTouchListener: it only passes the viewer and both detectors to that
 * constructor, so the viewer's touches are handled by the same code as the drawer's.
 */
package app.audio;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import com.brinetec.aspectpro.Viewer;

/**
 * Touches on the viewer's frame go to its detectors the same way as those on the drawer.
 */
public class ViewerTouchListener extends DrawerTouchListener {
    public ViewerTouchListener(Viewer viewer, ScaleGestureDetector scaleDetector,
                               GestureDetector gestureDetector) {
        super(viewer, scaleDetector, gestureDetector);
    }
}
