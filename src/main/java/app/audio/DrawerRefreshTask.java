/*
 * Runnable that rebuilds the drawer's bitmaps while holding drawer.lock, then marks the viewer's
 * frame not visible and asks the viewer to redraw.
 */
package app.audio;

import com.brinetec.aspectpro.Drawer;

public final class DrawerRefreshTask implements Runnable {
	public final Drawer drawer;
	public DrawerRefreshTask(Drawer drawer) {
		this.drawer = drawer;
	}

	@Override public final void run() {
		synchronized (drawer.lock) {
			// While the frame is scrolling, bitmaps are built from the current binned data rather
			// than fully rebuilt.
			if (drawer.viewer.getFrame().scrolling) {
				drawer.buildBitmaps(drawer.binCount, drawer.binnedData);
			} else {
				drawer.rebuildBitmaps();
			}
		}
		drawer.viewer.getFrame().visible = false;
		drawer.viewer.postInvalidate();
	}
}
