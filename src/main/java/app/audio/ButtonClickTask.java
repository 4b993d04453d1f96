/*
 * Runnable that clicks nameButton on the viewer's context, which must be a MainActivity or the
 * cast fails.
 */
package app.audio;

import com.brinetec.aspectpro.MainActivity;

public final class ButtonClickTask implements Runnable {
	public final ViewerGestureListener holder;
	public ButtonClickTask(ViewerGestureListener holder) {
		this.holder = holder;
	}
	@Override
	public final void run() {
		((MainActivity) holder.viewer.context).nameButton.performClick();
	}
}
