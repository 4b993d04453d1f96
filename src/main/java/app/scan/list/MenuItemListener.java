/*
 * Handles toolbar menu clicks for MediaGridFragment. Rescan asks ScanActivity.instance to scan
 * again. The three mode items store the chosen mode in both the fragment and the activity, trigger
 * a rescan and retitle the toolbar. Search is consumed with no action.
 */
package app.scan.list;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.brinetec.aspectpro.R;
import com.brinetec.aspectpro.scan.ScanActivity;

public class MenuItemListener implements Toolbar.OnMenuItemClickListener {
   @NonNull
   public final MediaGridFragment fragment;
   @NonNull
   public final Toolbar toolbar;

   public MenuItemListener(@NonNull MediaGridFragment fragment, @NonNull Toolbar toolbar) {
     this.fragment = fragment;
     this.toolbar = toolbar;
   }

   public boolean onMenuItemClick(@NonNull MenuItem menuItem) {
     switch (menuItem.getItemId()) {
       case R.id.media_scan_menu_rescan: {
         if (ScanActivity.instance != null) {
           ScanActivity.instance.scanMedia();
         }
         return true;
       }
       case R.id.media_audio_only:
       case R.id.media_video_only:
       case R.id.media_audio_video: {
         final String[] modeLabels = fragment.modeLabels;
         // The audio item maps to 1, video to 2 and the combined item to 3, matching the order of
         // modeLabels.
         fragment.mediaMode =
             menuItem.getItemId() == R.id.media_audio_only ? 1
           : menuItem.getItemId() == R.id.media_video_only ? 2 : 3;
         final int mode = fragment.mediaMode;
         if (ScanActivity.instance != null) {
           ScanActivity activity = ScanActivity.instance;
           // Set before scanMedia is called, so a scan that reads mediaType sees the new mode.
           activity.mediaType = mode;
           activity.scanMedia();
         }
         toolbar.setTitle(modeLabels[mode - 1]);
         return true;
       }
       case R.id.search_menu_item: {
         return true;
       }
     }
     // Returning false leaves unhandled items unconsumed.
     return false;
   }

}
