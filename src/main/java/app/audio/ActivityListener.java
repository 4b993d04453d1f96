package app.audio;

import com.brinetec.aspectpro.MainActivity;

/**
 * Adds no methods of its own; it only keeps the MainActivity it is given.
 */
public final class ActivityListener implements b.b.i.n0.c_2 {
	public final MainActivity activity;

	public ActivityListener(MainActivity activity) {
		this.activity = activity;
	}
}
