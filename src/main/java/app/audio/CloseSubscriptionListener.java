/*
 * Click handler that tells the given SubscriptionFragment to close. It passes the fragment's own
 * context and whatever fragment its activity's manager holds under SubscriptionFragment's class
 * name, which may be null if none is found.
 */
package app.audio;

import android.view.View;

public final class CloseSubscriptionListener implements View.OnClickListener {
	public final SubscriptionFragment fragment;

	public CloseSubscriptionListener(SubscriptionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Closes using the fragment's context and a lookup keyed by SubscriptionFragment's class
		// name.
		fragment.closeFragment(fragment.context, fragment.requireActivity().getSupportFragmentManager().findFragmentByTag(SubscriptionFragment.class.getName()));
	}
}
