/*
 * Runnable that clicks the zoomInButton of the drawer held by the gesture listener.
 */
package app.audio;

public final class PerformClickTask implements Runnable {
	public final DrawerGestureListener holder;
	public PerformClickTask(DrawerGestureListener holder) {
		this.holder = holder;
	}
	@Override
	public final void run() {
		holder.drawer.zoomInButton.performClick();
	}
}
