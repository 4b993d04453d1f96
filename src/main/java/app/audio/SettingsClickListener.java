package app.audio;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
	public final SubscriptionFragment fragment;

	public SettingsClickListener(SubscriptionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Closes using the fragment's context and a lookup keyed by SubscriptionFragment's class
		// name.
		fragment.closeFragment(fragment.context, fragment.k0().n().I(SubscriptionFragment.class.getName()));
	}
}
