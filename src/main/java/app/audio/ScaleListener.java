/*
 * Turns a finished pinch on the drawer into a change of the spectrogram by handing the whole
 * gesture to a new ZoomListener on the drawer's viewer. Only onScaleEnd acts; the other two
 * callbacks just keep the detector tracking.
 */
package app.audio;

import android.view.ScaleGestureDetector;

import com.brinetec.aspectpro.Drawer;

/**
 * A pinch on the spectrogram changes its dB range: the pinch is handed to the viewer's
 * ZoomListener in spectrum mode.
 */
public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final Drawer drawer;

    public ScaleListener(Drawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false tells the detector the event was not consumed, so it keeps measuring
        // from the start of the pinch rather than step by step.
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // With no viewer attached, the pinch is dropped.
        if (drawer.viewer == null) return;
        // spectrumMode is true only for this call and is set to false afterwards, whatever value
        // it had before.
        drawer.viewer.spectrumMode = true;
        new ZoomListener(drawer.viewer).onScaleEnd(detector);
        drawer.viewer.spectrumMode = false;
    }
}
