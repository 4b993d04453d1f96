/*
 * Runnable that clicks the activity's manButton through performClick when run, so the click can be
 * posted.
 */
package app.audio;

import com.brinetec.aspectpro.MainActivity;

public final class ActivityButtonClick implements Runnable {
	public final MainActivity activity;
	public ActivityButtonClick(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		activity.manButton.performClick();
	}
}
