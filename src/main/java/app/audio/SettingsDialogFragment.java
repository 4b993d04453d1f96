package app.audio;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinetec.aspectpro.R;

public class SettingsDialogFragment extends b.l.b.c_2 {

	@Override
	public void M(Bundle s) {
		super.M(s);
		int style = 1;
		int theme = 0;
		// Below API 23 a single theme is used. From API 23 the theme follows the orientation at
		// creation time, so a later rotation keeps the first choice.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			theme = R.style.DialogOld;
		} else {
			int orient = k0().getResources().getConfiguration().orientation;
			if (orient == Configuration.ORIENTATION_LANDSCAPE) {
				theme = R.style.DialogH;
			} else {
				theme = R.style.DialogV;
			}
		}
		// Style 1 is always stored.
		this.Z = style;
		if (theme != 0) {
			this.a0 = theme;
		}
	}

	@Override
	public View P(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.settings, container, false);

		// Display the settings fragment inside the dialog.
		b.l.b.q manager = l();
		b.l.b.y transaction = new b.l.b.a_2(manager);
		// SettingsFragment is placed into settings_container of the view inflated here, using the
		// manager returned by l().
		transaction.e(R.id.settings_container, new SettingsFragment());
		transaction.c();

		return view;
	}

	@Override
	public void e0(View view, Bundle savedInstanceState) {
	}

	@Override
	public void Q() {
		D = true;
	}
}
