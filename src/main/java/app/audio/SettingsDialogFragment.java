/*
 * Dialog fragment that chooses its theme from the API level and orientation. It then inflates the
 * settings layout and places a new SettingsFragment into settings_container.
 */
package app.audio;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinetec.aspectpro.R;

public class SettingsDialogFragment extends androidx.fragment.app.DialogFragment {

	@Override
	public void onCreate(Bundle s) {
		super.onCreate(s);
		// Style 1 is DialogFragment.STYLE_NO_TITLE.
		int style = 1;
		int theme = 0;
		// Below API 23, DialogOld is used whatever the orientation; otherwise landscape gets
		// DialogH and any other orientation gets DialogV.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			theme = R.style.DialogOld;
		} else {
			int orient = requireActivity().getResources().getConfiguration().orientation;
			if (orient == Configuration.ORIENTATION_LANDSCAPE) {
				theme = R.style.DialogH;
			} else {
				theme = R.style.DialogV;
			}
		}
		// setStyle has to run in onCreate, before the dialog is built, for the style and theme to
		// take effect.
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.settings, container, false);

		// Display the settings fragment inside the dialog.
		androidx.fragment.app.FragmentManager manager = getChildFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
		// SettingsFragment is placed into settings_container of the view inflated here, using the
		// manager returned by getChildFragmentManager().
		transaction.replace(R.id.settings_container, new SettingsFragment());
		transaction.commit();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
