package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.brinetec.aspectpro.MainActivity;
import com.brinetec.aspectpro.R;

/**
 * Settings screen that keeps dependent switches consistent and gates the flipping option on
 * MainActivity.isPremium.
 */
public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
  @Override
  public void onAttach (Context context)
  {
    super.onAttach (context);

    // Captured because inside the anonymous callback below, this refers to the callback rather
    // than the fragment.
    SettingsFragment fragment = this;

    // Built enabled; when invoked it commits a transaction on the activity's fragment manager that removes this fragment.
    androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed ()
      {
        // remove this fragment on back press
        androidx.fragment.app.FragmentManager manager = requireActivity().getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction ();
        transaction.remove (fragment);
        transaction.commit();
      }
    };

    requireActivity().getOnBackPressedDispatcher().addCallback (this, callback);
  }


  /**
   * Registers the preference change listener
   *
   * @param savedInstanceState
   */
  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    setHasOptionsMenu (true); // menu

    // Paired with the unregister in onDestroy; both must use the same preferences object, or changes keep
    // arriving after onDestroy.
    getPreferenceScreen ().getSharedPreferences ()
        .registerOnSharedPreferenceChangeListener (this);
  }

  @Override
  public void onDestroy ()
  {
    super.onDestroy ();

    getPreferenceScreen ().getSharedPreferences ()
        .unregisterOnSharedPreferenceChangeListener (this);
  }

  @Override
  public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key)
  {
    Preference changed = findPreference (key);

    // Keys without a preference on this screen give null and are ignored.
    if (null != changed)
    {
      // Turning a parent switch off forces its dependent switch off; turning it on leaves the
      // dependent alone. The casts assume both keys are SwitchPreferenceCompat.
      if (key.contentEquals (getString (R.string.ShadowCopyKey)))
      {
        if (!((SwitchPreferenceCompat) changed).isChecked ())
        {
          Preference other = findPreference (getString (R.string.MusicalPlayerKey));

          if (null != other)
            ((SwitchPreferenceCompat) other).setChecked (false);
        }
      }
      else
      if (key.contentEquals (getString (R.string.FlippingKey)))
      {
        if (!((SwitchPreferenceCompat) changed).isChecked ())
        {
          Preference other = findPreference (getString (R.string.AutorunFlippingKey));

          if (null != other)
            ((SwitchPreferenceCompat) other).setChecked (false);
        }
      }
    }
  }

  @Override
  public void onCreatePreferences (Bundle savedInstanceState, String rootKey)
  {
    addPreferencesFromResource (R.xml.pref_settings);

    getPreferenceScreen ().getSharedPreferences ();

    Preference flippingSettings = findPreference (getString (R.string.FlippingKey));

    if (null != flippingSettings)
    {
      // The switch state comes from MainActivity.flippingEnabled on every call, overriding the
      // stored value.
      boolean enabled = MainActivity.flippingEnabled;
      boolean premium = MainActivity.isPremium;

      // the setting is available in the premium version only
      flippingSettings.setEnabled (premium);

      ((SwitchPreferenceCompat) flippingSettings).setChecked (enabled);

      // Premium clears the icon; otherwise the pro_small_5 drawable is attached.
      if (MainActivity.isPremium)
      {
        flippingSettings.setIcon (null);
      }
      else
      {
        flippingSettings.setIcon (R.drawable.pro_small_5);
      }
    }
  }
}
