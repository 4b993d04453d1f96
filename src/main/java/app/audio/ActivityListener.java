package app.audio;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.brinetec.aspectpro.MainActivity;

/**
 * Hands a click on the main menu to the activity's options handling.
 */
public final class ActivityListener implements PopupMenu.OnMenuItemClickListener {
	public final MainActivity activity;

	public ActivityListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return activity.onOptionsItemSelected(item);
	}
}
