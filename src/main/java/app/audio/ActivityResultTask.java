/*
 * Replays a stored intent into MainActivity.onActivityResult with request code 2 and result
 * Activity.RESULT_OK (-1).
 */
package app.audio;

import android.content.Intent;

import com.brinetec.aspectpro.MainActivity;

public class ActivityResultTask implements Runnable {
	
	public final MainActivity activity;
	public final Intent intent;
	
	public ActivityResultTask(MainActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	
	@Override
	public void run() {
		// Runs on whatever thread executes this task, so callers must post it to the main thread
		// if the activity needs that.
		activity.onActivityResult(2, -1, intent);
	}
	
}
