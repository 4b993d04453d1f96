/*
 * Handles toolbar navigation clicks for MediaGridFragment by fetching the fragment's activity at
 * click time and calling onBackPressed, doing nothing while the fragment is detached.
 */
package app.scan.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Navigation bar back button clicked handler.
 */
public class BackNavClickListener implements View.OnClickListener {

	@NonNull
	public final MediaGridFragment fragment;

	public BackNavClickListener(@NonNull MediaGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		final AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
		if (activity != null) {
			activity.onBackPressed();
		}
	}
}
