/*
 * Runnable that performs a click on the drawer's zoomOutButton when run.
 */
package app.audio;

import com.brinetec.aspectpro.Drawer;

public final class DrawerClickTask implements Runnable {
	public final Drawer drawer;
	public DrawerClickTask(Drawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public final void run() {
		drawer.zoomOutButton.performClick();
	}
}
