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
public class SettingsFragment extends b.q.f
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
  @Override
  public void J (Context context)
  {
    super.J (context);

    // Captured because inside the anonymous callback below, this refers to the callback rather
    // than the fragment.
    SettingsFragment fragment = this;

    // Built enabled; when invoked it commits a transaction on k0().n() that removes this fragment.
    b.a.b_2 callback = new b.a.b_2(true) {
      @Override
      public void a ()
      {
        // remove this fragment on back press
        b.l.b.q manager = k0().n();
        b.l.b.a_2 transaction = new b.l.b.a_2 (manager);
        transaction.n (fragment);
        transaction.c();
      }
    };

    k0().g_2.a (this, callback);
  }


  /**
   * Registers the preference change listener
   *
   * @param savedInstanceState
   */
  @Override
  public void M (Bundle savedInstanceState)
  {
    super.M (savedInstanceState);

    u0 (true); // menu

    // Paired with the unregister in Q; both must use the same preferences object, or changes keep
    // arriving after Q.
    W.g.i ()
        .registerOnSharedPreferenceChangeListener (this);
  }

  @Override
  public void Q ()
  {
    D = true;

    W.g.i ()
        .unregisterOnSharedPreferenceChangeListener (this);
  }

  @Override
  public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key)
  {
    Preference changed = b (key);

    // Keys without a preference on this screen give null and are ignored.
    if (null != changed)
    {
      // Turning a parent switch off forces its dependent switch off; turning it on leaves the
      // dependent alone. The casts assume both keys are SwitchPreferenceCompat.
      if (key.contentEquals (A (R.string.ShadowCopyKey)))
      {
        if (!((SwitchPreferenceCompat) changed).N)
        {
          Preference other = b (A (R.string.MusicalPlayerKey));

          if (null != other)
            ((SwitchPreferenceCompat) other).I (false);
        }
      }
      else
      if (key.contentEquals (A (R.string.FlippingKey)))
      {
        if (!((SwitchPreferenceCompat) changed).N)
        {
          Preference other = b (A (R.string.AutorunFlippingKey));

          if (null != other)
            ((SwitchPreferenceCompat) other).I (false);
        }
      }
    }
  }

  @Override
  public void x0 (Bundle savedInstanceState, String rootKey)
  {
    if (this.W == null)
      throw new RuntimeException ("This should be called after super.onCreate.");

    b.q.j manager = W;
    Context context = m ();
    PreferenceScreen oldScreen = W.g;

    manager.e = true;

    b.q.i
        preferenceInflater = new b.q.i (context, manager),
        inflater = preferenceInflater;

    XmlResourceParser parser = context.getResources ().getXml (R.xml.pref_settings);

    Preference rootPreferences;

    try
    {
      // The parser is closed even when inflation throws.
      rootPreferences = inflater.c (parser, oldScreen);
    }
    finally
    {
      parser.close();
    }

    PreferenceScreen
    preferenceScreen = (PreferenceScreen) rootPreferences;

    preferenceScreen.p (manager);

    if (null != manager.d)
      manager.d.apply ();

    manager.e = false;

    boolean attached = false;

    // Only a different screen is swapped in, and the old one gets t() before it is replaced.
    if (preferenceScreen != W.g)
    {
      if (null != W.g)
        W.g.t ();

      W.g = preferenceScreen;

      attached = true;
    }

    if (attached)
    {
      Y = true;

      // Posted only while no message 1 is queued, so repeated calls do not stack posts.
      if (Z && !b0.hasMessages (1))
        b0.obtainMessage (1).sendToTarget ();
    }

    W.g.i ();

    Preference flippingSettings = b (A (R.string.FlippingKey));

    if (null != flippingSettings)
    {
      // The switch state comes from MainActivity.flippingEnabled on every call, overriding the
      // stored value.
      boolean enabled = MainActivity.flippingEnabled;
      boolean premium = MainActivity.isPremium;

      // the setting is available in the premium version only
      if (flippingSettings.p != premium)
      {
        // n and m run only when p actually changes.
        flippingSettings.p = premium;
        flippingSettings.n (flippingSettings.G ());
        flippingSettings.m ();
      }

      ((SwitchPreferenceCompat) flippingSettings).I (enabled);

      // Premium clears k and j only when k is set; otherwise the pro_small_5 drawable is attached.
      if (MainActivity.isPremium)
      {
        if (null != flippingSettings.k)
        {
          flippingSettings.k = null;
          flippingSettings.j = 0;
          flippingSettings.m ();
        }
      }
      else
      {
        flippingSettings.E (R.drawable.pro_small_5);
      }
    }
  }
}
