/*
 * Hosts a media browser that swaps fragments into one container and keeps a static in-memory
 * SQLite index for scanned files. onCreate opens that index, creates its files table and shows a
 * MediaGridFragment. scanMedia then runs a MediaScanner on a new thread and posts a
 * FileListUpdater for the shown grid to the main looper. The media type is read from default
 * shared preferences on create and written back on destroy, when the index is also closed.
 */
package com.brinetec.aspectpro.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.scan.list.FileListUpdater;
import app.scan.list.FragmentNavigator;
import app.scan.list.MediaGridFragment;
import app.scan.list.MediaScanner;
import app.scan.list.ScanIndex;

import com.brinetec.aspectpro.R;

import java.text.DecimalFormat;
import java.util.Objects;

public class ScanActivity extends AppCompatActivity implements FragmentNavigator {
  public static final String TAG = ScanActivity.class.getName();
  public static ScanActivity instance;

  /* Database for scan */
  public static ScanIndex tempDatabase = new ScanIndex();

  /**
   * Parses a byte count and scales it by powers of 1000, picking the unit by the number of
   * thousand-groups. For example, 1500000 gives log10 6.18 / 3, truncated to 2 groups, so 1.5 with
   * units[2]. Values of 0 or below return 0 with units[0], and a non-numeric value makes
   * Long.parseLong throw. file_size_units needs an entry for every group count reached.
   */
  static public String formatFileSize(Context context, String value) {
    long v = Long.parseLong(value);
    final String[] units = context.getResources().getStringArray(R.array.file_size_units);
    if (v <= 0) {
      return "0 " + units[0];
    }
    int digitGroups = (int) (Math.log10(v) / Math.log10(1000));
    return new DecimalFormat("#,##0.##").format(v / Math.pow(1000, digitGroups)) + " " + units[digitGroups];
  }

  @Override
  public void showFragment(Fragment fragment, boolean addToBackstack) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.media_browser_container, fragment);
    if (addToBackstack) {
      // A transaction that disallows the back stack throws here rather than being added.
      if (!ft.isAddToBackStackAllowed()) {
        throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
      }
      ft.addToBackStack(null);
    }
    // commit schedules the transaction rather than applying it immediately.
    ft.commit();
  }

  @Override
  public void onBackPressed() {
    FragmentManager fm = getSupportFragmentManager();
    fm.getBackStackEntryCount();
    // Pops the top back-stack entry when there is one; otherwise defers to the back-pressed dispatcher.
    if (fm.getBackStackEntryCount() > 0) {
      fm.popBackStack();
    } else {
      getOnBackPressedDispatcher().onBackPressed();
    }
  }

  /* Scans MediaStore into the files table on scanThread, then fills the shown grid from it. */
  public void scanMedia() {
    // scanThread is replaced on each call. The updater is posted right after start, without
    // waiting for the thread, so it can run before the scan ends.
    scanThread = new Thread(new MediaScanner(this));
    scanThread.start();
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.media_browser_container);
    // The update is posted only when the container currently holds a MediaGridFragment.
    if (fragment instanceof MediaGridFragment) {
      new Handler(Looper.getMainLooper()).post(new FileListUpdater((MediaGridFragment) fragment));
    }
  }

  ////// LIFECYCLE ////////////////////////////////////////////////

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    setContentView(R.layout.aspro_scan_activity);

    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // The value stays 1 when preferences are unavailable or the key is unset.
    mediaType = 1;
    if (preferences != null) {
      mediaType = preferences.getInt(getString(R.string.mediaType), 1);
    }

    /* Create temporary in-memory database for the scan */
    ScanIndex index = tempDatabase;
    Objects.requireNonNull(index);
    Cursor cursor = null;
    try {
      // ":memory:" keeps the index only in RAM, so its rows are lost once onDestroy closes it. If
      // opening throws, the exception is swallowed and the check below decides.
      index.database = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
      cursor = index.database.rawQuery("select sqlite_version() AS sqlite_version", null);
      if (cursor.moveToNext()) {
        cursor.getString(0);
      }
    } catch (Exception e) {
      e.toString();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    boolean success = index.database != null;
    // A null database skips table creation and only shows the toast; the grid is still shown.
    if (!success) {
      Toast.makeText(this, "Can not create temp DB", Toast.LENGTH_LONG).show();
    } else {
      // folder, fname and ext use NOCASE, so comparisons on them ignore letter case.
      tempDatabase.database.execSQL("create table " + "files (_id INTEGER," +
          "folder TEXT COLLATE NOCASE," +
          "fname TEXT COLLATE NOCASE," +
          "ext TEXT COLLATE NOCASE," +
          "mime_type TEXT," +
          "format INTEGER," +
          "media_type INTEGER," +
          "size INTEGER," +
          "duration INTEGER)");
    }

    // Passing false keeps the first fragment off the back stack, so Back from it goes to the
    // dispatcher in onBackPressed.
    showFragment(new MediaGridFragment(), false);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The static ScanIndex outlives this activity; only its database is closed, and the next
    // onCreate opens a new one.
    ScanIndex index = tempDatabase;
    if (index != null) {
      SQLiteDatabase database = index.database;
      if (database != null && database.isOpen())
        index.database.close();
    }
    if (preferences != null) {
      // mediaType is saved under the key read in onCreate. apply writes asynchronously, then
      // commit writes synchronously.
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(getString(R.string.mediaType), mediaType);
      editor.apply();
      editor.commit();
    }
  }

  //////////// VARIABLES ////////////////////////////////////////////////

  public SharedPreferences preferences;
  public Thread scanThread;
  public int mediaType;
}
