/*
 * Robolectric tests drive MainActivity's settings and help dialogs as a user would, by clicking
 * views and then draining the main looper. Before each test the database is reset, the static
 * premium flag is cleared and a new activity is built that has already received its
 * stored-purchase answer. openSettings returns the preference fragment inside the dialog, tap
 * clicks a list row by its visible title, and pref reads the switch behind a key. Tests act
 * through the rows and check the preferences and MainActivity's static flags.
 */
package com.brinetec.aspectpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.audio.SettingsDialogFragment;
import app.audio.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    MainActivity activity;

    /**
     * Runs the same BillingTest.freshDatabase as start after each test too, so the next test, in
     * this class or another, begins from it.
     */
    @After
    public void closeDatabase() throws Exception {
        BillingTest.freshDatabase();
    }

    @Before
    public void start() throws Exception {
        BillingTest.freshDatabase();
        // A static field, so it would keep whatever an earlier test in the same JVM left; it is
        // cleared before the activity is built.
        MainActivity.isPremium = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wait for the stored-purchase answer, so it can't overwrite what a test sets later.
        for (int i = 0; i < 100 && activity.mainVm.purchaseStatus.getValue() == null; i++) {
            // The loop runs at most 100 rounds of 20 ms, about two seconds, each draining the main
            // looper; if no answer comes, the loop just ends and the assertion below still runs.
            Thread.sleep(20);
            idle();
        }
        assertFalse(MainActivity.isPremium);
    }

    /**
     * Runs every task queued on the paused main looper, so work that a click posts (fragment
     * transactions, preference listeners) is done before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the settings button; returns the SettingsFragment shown inside the dialog. */
    SettingsFragment openSettings() {
        activity.findViewById(R.id.btn_settings).performClick();
        // The dialog fragment is added by a transaction, so its tag only finds it after the looper
        // is drained.
        idle();
        SettingsDialogFragment dialog = (SettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return (SettingsFragment) dialog.getChildFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps the row of the switch titled titleRes, as a user would. */
    static void tap(SettingsFragment settings, int titleRes) {
        // Only rows the RecyclerView has laid out are its children, so a row outside the view is
        // not found and the test fails.
        RecyclerView list = settings.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            if (title.getText().toString().equals(settings.getString(titleRes))) {
                // Clicking the row goes through the preference's own click handling, which leaves
                // a disabled switch unchanged, as flippingIsForPremiumOnly checks.
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("no row " + settings.getString(titleRes));
    }

    /**
     * findPreference is generic, so its type comes from this return type; a key whose preference
     * is not a SwitchPreferenceCompat throws ClassCastException here.
     */
    static SwitchPreferenceCompat pref(SettingsFragment settings, int keyRes) {
        return settings.findPreference(settings.getString(keyRes));
    }

    @Test
    public void dialogShowsSwitchesAndDependentsFollow() throws Exception {
        // A stored purchase makes this run premium, so the flipping switch starts enabled and
        // without the icon that a non-premium run shows.
        BillingTest.storePurchase(activity);
        SettingsFragment settings = openSettings();
        assertEquals(4, settings.getListView().getChildCount());
        for (int key : new int[]{R.string.ShadowCopyKey, R.string.MusicalPlayerKey, R.string.FlippingKey, R.string.AutorunFlippingKey})
            assertFalse(pref(settings, key).isChecked());
        assertTrue(pref(settings, R.string.FlippingKey).isEnabled());
        assertNull(pref(settings, R.string.FlippingKey).getIcon());

        // Each parent is switched on before its dependent; switching the parent off again clears
        // the dependent.
        tap(settings, R.string.ShadowCopyTitle);
        tap(settings, R.string.MusicalPlayerTitle);
        assertTrue(pref(settings, R.string.MusicalPlayerKey).isChecked());
        tap(settings, R.string.ShadowCopyTitle);
        assertFalse(pref(settings, R.string.MusicalPlayerKey).isChecked());

        tap(settings, R.string.FlippingTitle);
        tap(settings, R.string.AutorunFlippingTitle);
        assertTrue(pref(settings, R.string.AutorunFlippingKey).isChecked());
        tap(settings, R.string.FlippingTitle);
        assertFalse(pref(settings, R.string.AutorunFlippingKey).isChecked());

        // Back closes the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismissing also removes the dialog fragment, so the tag lookup then gives null.
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("settings"));
    }

    @Test
    public void switchReachesMainActivity() {
        SettingsFragment settings = openSettings();
        // No purchase is stored here; the switch values reach MainActivity's static fields once
        // the tap's looper tasks run.
        tap(settings, R.string.ShadowCopyTitle);
        tap(settings, R.string.MusicalPlayerTitle);
        assertTrue(MainActivity.makeShadowCopy);
        assertTrue(MainActivity.musicalPlayer);
        // The forced change of the dependent switch reaches the activity too.
        tap(settings, R.string.ShadowCopyTitle);
        assertFalse(MainActivity.makeShadowCopy);
        assertFalse(MainActivity.musicalPlayer);
    }

    @Test
    public void flippingIsForPremiumOnly() throws Exception {
        SettingsFragment settings = openSettings();
        SwitchPreferenceCompat flipping = pref(settings, R.string.FlippingKey);
        assertFalse(flipping.isEnabled());
        assertNotNull(flipping.getIcon());
        tap(settings, R.string.FlippingTitle);
        assertFalse(flipping.isChecked());
        assertFalse(MainActivity.flippingEnabled);

        // The dialog really shows the switches over the main screen.
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // NATIVE graphics mode gives the decor a real size and real drawing; the PNG is written
        // only when the settings.png system property names a file.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String out = System.getProperty("settings.png");
        if (out != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(out));
    }

    @Test
    public void helpOpens() {
        activity.findViewById(R.id.btn_man).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        HelpView help = find(dialog.getWindow().getDecorView(), HelpView.class);
        assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first view of the type, starting with the given view and
     * visiting children in order; it gives null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
